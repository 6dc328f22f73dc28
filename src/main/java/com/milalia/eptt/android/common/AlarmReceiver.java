package com.milalia.eptt.android.common;

import android.content.BroadcastReceiver;

/**
 * Base of the receiver that RealUtil's RTC alarm targets; the subclass hands the alarm to util.
 */
public abstract class AlarmReceiver extends BroadcastReceiver {
    protected static RealUtil util;

    public static void setUtil(RealUtil realUtil) {
        util = realUtil;
    }
}
