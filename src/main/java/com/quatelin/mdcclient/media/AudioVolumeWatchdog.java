/*
 * Registers itself as an observer of the system settings provider and, on each reported change,
 * passes every stream type in STREAM_TYPES in turn to setStreamToMaxVolume. The m_InUpdate flag is
 * checked before that pass so it can be suppressed.
 */
package com.quatelin.mdcclient.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

public class AudioVolumeWatchdog extends ContentObserver
{
    private final AudioManager m_AudioManager;
    private boolean m_InUpdate;

    /**
     * The handler goes to ContentObserver, which delivers onChange through it.
     */
    private AudioVolumeWatchdog(final Context context, final Handler handler)
    {
        super(handler);
        m_AudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Registration uses notifyForDescendants true, so a change under any Settings.System entry URI
     * triggers onChange, not just the table URI itself. The observer is still registered when this
     * returns.
     */
    public static AudioVolumeWatchdog create(final Context context, final Handler handler)
    {
        final AudioVolumeWatchdog watchdog = new AudioVolumeWatchdog(context, handler);
        ContentResolver ctx = context.getContentResolver();

        ctx.registerContentObserver(Settings.System.CONTENT_URI, true, watchdog);
        return watchdog;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
        super.onChange(selfChange, uri);

        if (!m_InUpdate)
        {
            setStreamsToMaxVolume();
        }
    }

    // Stream types whose volume is watched
    private static final int[] STREAM_TYPES = new int[]
                    {
                    AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.STREAM_NOTIFICATION,
                    AudioManager.STREAM_RING,
                    AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL
                    };

    /**
     * Covers all seven entries of STREAM_TYPES in array order.
     */
    private void setStreamsToMaxVolume()
    {
        for (int i = 0; i < STREAM_TYPES.length; ++i)
        {
            setStreamToMaxVolume(STREAM_TYPES[i]);
        }
    }

    private void setStreamToMaxVolume(int stream)
    {
    }
}
