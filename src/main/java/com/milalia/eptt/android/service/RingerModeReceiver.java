/*
 * Passes the new ringer mode from RINGER_MODE_CHANGED broadcasts to a single registered listener.
 */
package com.milalia.eptt.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Forwards RINGER_MODE_CHANGED broadcasts to its listener.
 */
public class RingerModeReceiver extends BroadcastReceiver {
    public interface Listener {
        void ringerModeChange(int ringerMode);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without the ringer-mode extra, or arriving before setListener, are dropped,
        // so the NORMAL default below is never actually returned.
        if (listener != null && intent.hasExtra(AudioManager.EXTRA_RINGER_MODE)) {
            listener.ringerModeChange(intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL));
        }
    }
}
