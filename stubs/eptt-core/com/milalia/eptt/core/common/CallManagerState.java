// Stand-in for the PTT engine's com.milalia.eptt.core.common.CallManagerState: Call manager states (LoginTask looks for Idle and Busy).
package com.milalia.eptt.core.common;

public class CallManagerState {
    static final String[] NAMES = { "Unregistered", "Idle", "Busy" };

    public static String getName(int i) {
        return Names.get(NAMES, i);
    }
}
