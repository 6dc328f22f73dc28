// Stand-in for the PTT engine's com.milalia.eptt.core.common.FeatureKeyString: Feature key strings (featureKeyStrings indexes).
package com.milalia.eptt.core.common;

public class FeatureKeyString {
    static final String[] NAMES = { "FK_TOOLBAR_EMERGENCY_CALL", "FK_TOOLBAR_REQUEST_TO_TALK" };

    public static String getName(int i) {
        return Names.get(NAMES, i);
    }
}
