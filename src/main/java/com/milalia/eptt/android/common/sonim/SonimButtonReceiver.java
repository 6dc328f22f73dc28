/*
 * Turns the handset's dedicated PTT key broadcasts into press and release calls on the listener
 * held by GenericButtonReceiver. The constructor builds a filter for the key-down and key-up
 * actions. Whoever registers the receiver is expected to use getIntentFilter, and onReceive then
 * maps each broadcast to buttonPress or buttonRelease.
 */
package com.milalia.eptt.android.common.sonim;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.GenericButtonReceiver;
import com.milalia.eptt.jcommon.Debugger;

public class SonimButtonReceiver extends GenericButtonReceiver {
    private static final String TAG = "SBR";
    private IntentFilter intentFilter;

    public SonimButtonReceiver() {
        super();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.sonim.intent.action.PTT_KEY_DOWN");
        intentFilter.addAction("com.sonim.intent.action.PTT_KEY_UP");
    }

    @Override
    public IntentFilter getIntentFilter() {
        /* Intent filter to listen for the specific Sonim PTT button intents */
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debugger.i(TAG, "Broadcast recieved: " + intent.getAction());
        if (super.listener != null) {
            // Dropping the 24-character "com.sonim.intent.action." prefix leaves "PTT_KEY_DOWN" or
            // "PTT_KEY_UP". Any other action matches neither branch and is ignored.
            String action = intent.getAction().substring(24); // strip off the com.sonim.intent.action.
            if (action.equalsIgnoreCase("PTT_KEY_DOWN")) {
                super.listener.buttonPress();
            } else if (action.equalsIgnoreCase("PTT_KEY_UP")) {
                super.listener.buttonRelease();
            }
        }
    }

    @Override
    public boolean debounceEvents() {
        /* Sonim PTT button intents are debounced */
        return true;
    }
}
