// Stand-in for the PTT engine's debug log (com.milalia.eptt.core.platform.Debug): debugN joins its N+1 values into one log line.
package com.milalia.eptt.core.platform;

import android.util.Log;

public class Debug {
    private static final String TAG = "CORE";

    private static void log(int level, Object... a) {
        StringBuilder sb = new StringBuilder();
        for (Object o : a) {
            sb.append(o);
        }
        Log.println(level <= 2 ? Log.WARN : Log.DEBUG, TAG, sb.toString());
    }

    public static void debug0(int level, Object... a) { log(level, a); }
    public static void debug1(int level, Object... a) { log(level, a); }
    public static void debug2(int level, Object... a) { log(level, a); }
    public static void debug3(int level, Object... a) { log(level, a); }
    public static void debug4(int level, Object... a) { log(level, a); }
    public static void debug5(int level, Object... a) { log(level, a); }
    public static void debug6(int level, Object... a) { log(level, a); }
    public static void debug7(int level, Object... a) { log(level, a); }

    public static void exception(Throwable t) {
        Log.w(TAG, t);
    }
}
