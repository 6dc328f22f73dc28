/*
 * Tracks wired headset plugging from headset-plug broadcasts, caching the latest state and
 * microphone value and passing each update to an optional listener. The constructor reads the
 * current sticky broadcast once, so the getters report a value before any new event arrives.
 */
package com.milalia.eptt.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.jcommon.Debugger;

public class HeadsetReceiver extends BroadcastReceiver {

    private static final String TAG = "HR";

    public static final int HEADSET_STATE_UNPLUGGED = 0;
    public static final int HEADSET_STATE_PLUGGED = 1;

    private int state;
    private int microphone;
    private Listener listener;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Debugger.i(TAG, "onReceive");
        // A null intent, such as when no sticky headset broadcast exists yet, leaves both fields
        // unchanged; they start at 0, which is unplugged.
        if (intent == null) {
            return;
        }

        // Missing extras fall back to unplugged and 0.
        state = intent.getIntExtra("state", HEADSET_STATE_UNPLUGGED);
        microphone = intent.getIntExtra("microphone", 0);

        Debugger.i(TAG, "onReceive: state:" + state + ", mic: " + microphone);

        if (listener != null) {
            listener.headsetState(state, microphone);
        }
    }

    public HeadsetReceiver(final Context context) {

        // Register sticky broadcast get the initial state.
        // In case we are started/restarted when headset has
        // been already plugged and will send no more headset plugged events.
        final Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // This runs before setListener can be called, so the first call only caches the values.
        onReceive(context, intent);
    }

    public int getState() {
        return state;
    }

    public int getMicrophone() {
        return microphone;
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        public void headsetState(final int state, final int microphone);
    }
}
