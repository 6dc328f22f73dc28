// Stand-in for the PTT engine's com.milalia.eptt.core.common.MessagingResult: Messaging result types.
package com.milalia.eptt.core.common;

public class MessagingResult {
    static final String[] NAMES = { "Success", "Failure", "Timeout" };

    public static String getName(int i) {
        return Names.get(NAMES, i);
    }
}
