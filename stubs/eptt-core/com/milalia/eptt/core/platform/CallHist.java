// Stand-in for the PTT engine's call history interface (com.milalia.eptt.core.platform.CallHist), implemented by CoreObserver.
package com.milalia.eptt.core.platform;

public interface CallHist {
    class Entry {
        public String[] participants, firstNames, lastNames;
        public int callType, duration, endReason;
        public boolean missed, mobileOriginated;
        public long timestamp;
    }
    boolean addEntry(Entry entry);
}
