// Stand-in for the PTT engine's com.milalia.eptt.core.common.ContactList (list type 0).
package com.milalia.eptt.core.common;

public class ContactList extends List {
    public static class Entry extends List.Entry {
        public String username, firstName, lastName;

        public String getFullyQualifiedName() {
            return username;
        }
    }

    public ContactList() {
        type = 0;
    }
}
