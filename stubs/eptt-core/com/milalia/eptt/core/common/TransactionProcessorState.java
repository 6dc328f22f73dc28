// Stand-in for the PTT engine's com.milalia.eptt.core.common.TransactionProcessorState: Web transaction processor states.
package com.milalia.eptt.core.common;

public class TransactionProcessorState {
    static final String[] NAMES = { "Idle", "Busy", "Waiting" };

    public static String getName(int i) {
        return Names.get(NAMES, i);
    }
}
