// Stand-in for the PTT engine's com.milalia.eptt.core.common.Helpers.
package com.milalia.eptt.core.common;

public class Helpers {
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b != null) {
            for (byte x : b) {
                sb.append(String.format("%02x", x));
            }
        }
        return sb.toString();
    }
}
