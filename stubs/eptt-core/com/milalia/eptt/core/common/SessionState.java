// Stand-in for the PTT engine's com.milalia.eptt.core.common.SessionState: Session states: 4 registered, 0/1 unregistered.
package com.milalia.eptt.core.common;

public class SessionState {
    static final String[] NAMES = { "Idle", "Unregistered", "Provisioning", "Registering", "Registered", "Refreshing", "Updating", "Syncing", "Ready" };

    public static String getName(int i) {
        return Names.get(NAMES, i);
    }
}
