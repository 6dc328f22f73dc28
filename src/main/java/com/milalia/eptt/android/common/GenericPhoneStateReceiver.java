package com.milalia.eptt.android.common;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Reports cellular call states to CoreService; the device's own one may be named by meta-data
 * "genericPhoneStateReceiver".
 */
public abstract class GenericPhoneStateReceiver extends BroadcastReceiver {
    public interface Listener {
        void incomingCall(String number);

        void answeredCall(String number);

        void callIdle();
    }

    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract IntentFilter getIntentFilter();
}
