// Stand-in for the PTT engine's com.milalia.eptt.core.common.CallState: Call states: 0 idle, 1-3 setting up, 4 established.
package com.milalia.eptt.core.common;

public class CallState {
    static final String[] NAMES = { "Idle", "Originating", "Alerting", "Connecting", "Established", "Ending" };

    public static String getName(int i) {
        return Names.get(NAMES, i);
    }
}
