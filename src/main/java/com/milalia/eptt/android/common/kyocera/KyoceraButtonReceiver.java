/*
 * Maps Kyocera push-to-talk broadcasts that carry a KeyEvent extra onto the inherited listener.
 * Key-down reports a press and key-up reports a release. Speaker-key broadcasts are matched by the
 * same filter but are only logged.
 */
package com.milalia.eptt.android.common.kyocera;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.milalia.eptt.android.common.GenericButtonReceiver;
import com.milalia.eptt.jcommon.Debugger;

/**
 * Intercepts Kyocera hardware button presses.
 */
public class KyoceraButtonReceiver extends GenericButtonReceiver {

    private static final String TAG = "KBR";
    
    private IntentFilter intentFilter = new IntentFilter();
    {
        // The filter lists three push-to-talk actions and two speaker actions. onReceive compares
        // against the same strings.
        intentFilter.addAction("android.intent.action.PHONE_DC_KEY");
        intentFilter.addAction("com.kyocera.android.intent.action.PHONE_PTT_KEY");
        intentFilter.addAction("com.kodiak.intent.action.PTT_BUTTON");
        intentFilter.addAction("android.intent.action.PHONE_SPEAKER_KEY");
        intentFilter.addAction("com.kyocera.android.intent.action.PHONE_SPEAKER_KEY");
    }
    
    @Override
    public IntentFilter getIntentFilter() { return intentFilter; }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        KeyEvent event = null;
        
        Debugger.i(TAG, "onReceive: " + context + ", " + intent);
        
        // The extra must be a KeyEvent. An intent with no extras or another type there leaves
        // event null and is ignored.
        if (bundle != null && bundle.get(Intent.EXTRA_KEY_EVENT) instanceof KeyEvent) {
            event = (KeyEvent) bundle.get(Intent.EXTRA_KEY_EVENT);
        }
        
        // Actions are compared case-insensitively. A matching action with no key event is dropped.
        if (event != null && (
                action.equalsIgnoreCase("android.intent.action.PHONE_DC_KEY")
                || action.equalsIgnoreCase("com.kyocera.android.intent.action.PHONE_PTT_KEY")
                || action.equalsIgnoreCase("com.kodiak.intent.action.PTT_BUTTON")
                )
            ) {
            // Only ACTION_DOWN and ACTION_UP are mapped, and nothing is reported while no listener
            // is set.
            if (listener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                listener.buttonPress();
                
            } else if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
                listener.buttonRelease();
            }
            
        } else if (event != null && (
                action.equalsIgnoreCase("android.intent.action.PHONE_SPEAKER_KEY")
                || action.equalsIgnoreCase("com.kyocera.android.intent.action.PHONE_SPEAKER_KEY")
                )
            ) {
            // The speaker key is recognised but triggers no listener call.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Debugger.i(TAG, "onReceive: TODO speaker button down");
                
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                Debugger.i(TAG, "onReceive: TODO speaker button up");
            }
        }
    }

    @Override
    public boolean debounceEvents() {
        // Kyocera events report true here, whereas SavoxPTT reports false.
        return true;
    }
    
}
