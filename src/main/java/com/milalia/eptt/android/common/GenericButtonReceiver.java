package com.milalia.eptt.android.common;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * A PTT button that reports through broadcasts (meta-data "genericButtonReceiver" and
 * "genericButtonReceiver2"); CoreService registers it for getIntentFilter().
 */
public abstract class GenericButtonReceiver extends BroadcastReceiver {
    protected GenericPttButton.Listener listener;

    public void registerListener(GenericPttButton.Listener listener) {
        this.listener = listener;
    }

    public abstract IntentFilter getIntentFilter();

    public abstract boolean debounceEvents();
}
