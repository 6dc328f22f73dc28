// Stand-in for the PTT engine's com.milalia.eptt.core.common.GroupList (list type 1). Group names are
// fully qualified: "name@owner" personal, "name%owner" member, plain enterprise.
package com.milalia.eptt.core.common;

public class GroupList extends List {
    public static class Entry extends List.Entry {
        public String name;
        /** 0 personal, 1 member, 2 enterprise */
        public int groupType = 2;

        public String getFullyQualifiedName() {
            return name;
        }
    }

    public GroupList() {
        type = 1;
    }

    /** Sets each entry's group type from its qualified name. */
    public void updateGroupTypes() {
        for (List.Entry e : entries) {
            if (e instanceof Entry && ((Entry) e).name != null) {
                String n = ((Entry) e).name;
                ((Entry) e).groupType = n.indexOf('%') > 0 ? 1 : n.indexOf('@') > 0 ? 0 : 2;
            }
        }
    }
}
