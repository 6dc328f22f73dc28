/*
 * Forwards each Debugger line to logcat, keeping its tag; Debugger's priorities 4, 5 and 6 equal
 * Log.INFO, WARN and ERROR.
 */
package com.milalia.eptt.android.common;

import android.util.Log;

import com.milalia.eptt.jcommon.Debugger;

/**
 * Mirrors every debug line to logcat.
 */
public class DebuggerObserver implements Debugger.Observer {
    @Override
    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
