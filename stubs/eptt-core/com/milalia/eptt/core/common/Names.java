// Part of the PTT engine stand-in: name lookup shared by the engine's constant classes.
package com.milalia.eptt.core.common;

class Names {
    static String get(String[] names, int i) {
        return i >= 0 && i < names.length ? names[i] : "Unknown(" + i + ")";
    }
}
