/*
 * Identifies the handset from Build.MANUFACTURER and Build.MODEL. Each public check passes a fixed
 * manufacturer, and sometimes a model code, to one shared matcher.
 */
package com.milalia.eptt.android.common;

import android.os.Build;

/**
 * Device checks for the handsets whose audio or buttons need special handling.
 */
public class AndroidDevice {
    /**
     * A null argument matches anything. The manufacturer must match in full, ignoring case. The
     * model only has to appear inside the upper-cased Build.MODEL, so model codes must be given in
     * upper case. A null Build.MODEL fails any model test.
     */
    private static boolean is(String manufacturer, String model) {
        return (manufacturer == null || manufacturer.equalsIgnoreCase(Build.MANUFACTURER))
                && (model == null || (Build.MODEL != null && Build.MODEL.toUpperCase().contains(model)));
    }

    public static boolean isSonim() {
        return is("Sonim", null);
    }

    public static boolean isSonimXP5700() {
        return is("Sonim", "XP5700");
    }

    public static boolean isSamsung() {
        return is("samsung", null);
    }

    public static boolean isCasioCommando4G() {
        return is("CASIO", "C811");
    }

    public static boolean isKyoceraBrigadier() {
        return is("KYOCERA", "E6782");
    }

    public static boolean isKyoceraHydroXtrm() {
        return is("KYOCERA", "C6522");
    }

    public static boolean isKyoceraHydroLife() {
        return is("KYOCERA", "C6530");
    }

    public static boolean isLg() {
        return is("LGE", null);
    }

    public static boolean isZebra() {
        return is("Zebra Technologies", null);
    }
}
