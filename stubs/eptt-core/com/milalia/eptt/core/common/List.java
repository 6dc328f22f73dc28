// Stand-in for the PTT engine's com.milalia.eptt.core.common.List: a contact, group or group member list.
// Field names are the JSON list format (ListParser); subclasses are loaded by name.
package com.milalia.eptt.core.common;

public abstract class List implements Cloneable {
    /** 0 contacts, 1 groups, 3 group members */
    public int type;
    public String name;
    public Entry[] entries = new Entry[0];

    public abstract static class Entry {
        public int id, dId, presence;
        public boolean dnd;

        public abstract String getFullyQualifiedName();

        public boolean isDndOn() {
            return dnd;
        }

        public int getPresence() {
            return presence;
        }
    }

    public interface ListIterator {
        boolean hasNext();
        Entry next();
    }

    public Entry getEntry(String fqn) {
        for (Entry e : entries) {
            if (e != null && e.getFullyQualifiedName() != null && e.getFullyQualifiedName().equals(fqn)) {
                return e;
            }
        }
        return null;
    }

    public int getEntryCount() {
        return entries.length;
    }

    public ListIterator iterator() {
        return new ListIterator() {
            int i;

            public boolean hasNext() {
                return i < entries.length;
            }

            public Entry next() {
                return entries[i++];
            }
        };
    }

    public String getFullyQualifiedName(Entry e) {
        return e.getFullyQualifiedName();
    }

    /** A copy with its own entry array (the entries are shared). */
    public List clone() {
        try {
            List l = (List) super.clone();
            l.entries = entries.clone();
            return l;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
