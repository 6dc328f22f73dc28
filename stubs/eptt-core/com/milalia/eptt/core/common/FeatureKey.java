// Stand-in for the PTT engine's com.milalia.eptt.core.common.FeatureKey: names of the 22 boolean feature keys.
package com.milalia.eptt.core.common;

public class FeatureKey {
    public static final String[] FEATURE_KEYS = { "FK_REPORT_LOCATION", "FK_SHOW_MAP", "FK_ALLOW_USER_DEACTIVATE",
            "FK_ALLOW_LM_CONTACTS", "FK_ALLOW_LM_GROUPS", "FK_ENABLE_PM_STATS", "FK_ENABLE_ACT", "FK_MESSAGING",
            "FK_ADHOC_BROADCAST_CALL", "FK_ALLOW_LOCATION_DISABLE", "FK_FORCE_DUTY_MODE", "FK_SHOW_CONTACTS",
            "FK_SHOW_GROUPS", "FK_SHOW_RECENT", "FK_SHOW_SETTINGS", "FK_SENT_MESSAGE_STATUS", "FK_ALLOW_VOICE_RECORD",
            "FK_ALLOW_REFRESH", "FK_ALLOW_DND", "FK_LOC_TRACKING_ENABLED", "FK_ALLOW_PTT", "FK_SEND_DEBUG_LOG" };

    public static String getName(int i) {
        return Names.get(FEATURE_KEYS, i);
    }
}
