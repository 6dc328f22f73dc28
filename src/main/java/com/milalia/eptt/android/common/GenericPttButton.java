package com.milalia.eptt.android.common;

/**
 * A hardware PTT button plug-in (meta-data "genericPttButton"), loaded through its public
 * no-argument constructor.
 */
public interface GenericPttButton {
    interface Listener {
        void buttonPress();

        void buttonRelease();
    }

    void registerListener(Listener listener);

    /** True when the button's events must be debounced. */
    boolean debounceEvents();
}
