package com.milalia.eptt.jcommon;

import com.milalia.eptt.core.platform.Util;
import com.milalia.eptt.core.platform.Voice;

import java.util.LinkedList;

/**
 * Emergency burst: while set on the voice, it receives the recorder's blobs and keeps them, so
 * recording can start before the floor is granted. When the core then starts recording
 * (startVoiceDelivery), the kept blobs are handed to the core's observer one per timer tick, and
 * then the live ones, until recording has ended and all are delivered.
 */
public class EmergencyVoice implements Voice.Observer {
    private static final String TAG = "EV";
    /** One 20 ms frame per blob frame; blobs go out a little faster than they are recorded. */
    private static final int DELIVERY_TICK_MS = 60;

    public interface Listener {
        void voiceRecordError(int result);

        void voiceRecordComplete();

        void voiceDeliveryComplete();
    }

    private final Voice voice;
    private final Util util;
    private Listener listener;
    private Voice.Observer core;
    private final LinkedList<Voice.VoiceBlob> blobs = new LinkedList<Voice.VoiceBlob>();
    private boolean recordDone, delivering, quit;

    private final Util.Timer deliveryTimer = new Util.Timer() {
        {
            name = "EmergencyDelivery";
        }

        @Override
        public void expired() {
            deliverNext();
        }
    };

    public EmergencyVoice(Voice voice, Util util) {
        this.voice = voice;
        this.util = util;
    }

    public void registerListener(Listener listener) {
        this.listener = listener;
    }

    public void registerObserver(Voice.Observer core) {
        this.core = core;
    }

    public synchronized int startVoiceDelivery() {
        Debugger.i(TAG, "startVoiceDelivery: " + blobs.size() + " blobs kept");
        delivering = true;
        util.scheduleTimer(deliveryTimer, DELIVERY_TICK_MS);
        return 0;
    }

    /** The core ends its floor cycle once it hears recordComplete. */
    public int stopVoiceDelivery() {
        Debugger.i(TAG, "stopVoiceDelivery");
        synchronized (this) {
            delivering = false;
            util.cancelTimer(deliveryTimer);
        }
        if (core != null) {
            core.recordComplete();
        }
        return 0;
    }

    public synchronized void quit() {
        quit = true;
        delivering = false;
        util.cancelTimer(deliveryTimer);
        for (Voice.VoiceBlob b : blobs) {
            voice.freeVoiceBlob(b);
        }
        blobs.clear();
    }

    private void deliverNext() {
        Voice.VoiceBlob blob;
        boolean done;
        synchronized (this) {
            if (!delivering || quit) {
                return;
            }
            blob = blobs.poll();
            done = blob == null && recordDone;
            if (!done) {
                util.scheduleTimer(deliveryTimer, DELIVERY_TICK_MS);
            }
        }
        if (blob != null && core != null) {
            core.recordedVoiceBlob(blob);
            core.voiceBlobBurstComplete();
        }
        if (done && listener != null) {
            listener.voiceDeliveryComplete();
        }
    }

    @Override
    public synchronized void recordedVoiceBlob(Voice.VoiceBlob blob) {
        if (quit) {
            voice.freeVoiceBlob(blob);
            return;
        }
        blobs.add(blob);
    }

    @Override
    public void voiceBlobBurstComplete() {
    }

    @Override
    public void recordComplete() {
        synchronized (this) {
            recordDone = true;
        }
        if (listener != null) {
            listener.voiceRecordComplete();
        }
    }

    @Override
    public void error(int code, String msg) {
        Debugger.w(TAG, "error: " + code + ", " + msg);
        if (listener != null) {
            listener.voiceRecordError(code);
        }
    }
}
