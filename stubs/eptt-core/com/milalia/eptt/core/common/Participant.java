// Stand-in for the PTT engine's com.milalia.eptt.core.common.Participant: one party of a call.
package com.milalia.eptt.core.common;

public class Participant {
    /** Participant states; 1 and 2 are in the call. */
    public static class State {
        static final String[] NAMES = { "Idle", "Joined", "Talking", "Left" };

        public static String getName(int i) {
            return Names.get(NAMES, i);
        }
    }

    public String name, firstName, lastName;
    public int state;

    public Participant(String name, int state) {
        this.name = name;
        this.state = state;
    }
}
