// Stand-in for the PTT engine's com.milalia.eptt.core.common.FeatureKeyInt: names and valid values of the int feature keys.
package com.milalia.eptt.core.common;

public class FeatureKeyInt {
    static final String[] NAMES = { "FK_DEFAULT_VIEW", "FK_LOC_TRACKING_SAMPLE_PERIOD", "FK_LOC_TRACKING_REPORT_PERIOD",
            "FK_RESERVED", "FK_MESSAGE_PURGE_TIME" };

    public static String getName(int i) {
        return Names.get(NAMES, i);
    }

    /** Negative values are not valid for any of these keys. */
    public static int getValidValue(int index, int value) {
        return Math.max(0, value);
    }
}
