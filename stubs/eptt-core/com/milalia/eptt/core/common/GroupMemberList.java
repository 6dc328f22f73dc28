// Stand-in for the PTT engine's com.milalia.eptt.core.common.GroupMemberList (list type 3): the members of group id.
package com.milalia.eptt.core.common;

public class GroupMemberList extends List {
    public static class Entry extends List.Entry {
        public String username, firstName, lastName;

        public String getFullyQualifiedName() {
            return username;
        }
    }

    public int id;

    public GroupMemberList() {
        type = 3;
    }

    public Entry getEntry(int index) {
        return (Entry) entries[index];
    }
}
