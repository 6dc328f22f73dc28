// Stand-in for the PTT engine's com.milalia.eptt.core.common.CallEndReason: Call end reasons (0..17) as CoreObserver counts them.
package com.milalia.eptt.core.common;

public class CallEndReason {
    static final String[] NAMES = { "Normal", "Unreachable", "UserEnded", "Failed", "CallFailed", "NoAnswer", "Rejected", "Busy", "Timeout", "DndOn", "Cancelled", "CellularCallPriority", "NetworkLost", "ServerEnded", "Preempted", "IncomingIgnored", "FloorTimeout", "SessionLost" };

    public static String getName(int i) {
        return Names.get(NAMES, i);
    }
}
