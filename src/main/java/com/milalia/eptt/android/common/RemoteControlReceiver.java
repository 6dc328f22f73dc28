/*
 * Turns headset media-button broadcasts into press and release calls on one registered Listener,
 * using static state shared by every receiver instance. Headset type 1 is a two-pulse headset: a
 * key-up with no open measuring window reports a press and opens a 550 ms window, and a second
 * key-up inside that window closes it and reports a release. Any other type toggles between press
 * and release on each key-up. The code uses util and listener directly in the type 1 and
 * MEDIA_NEXT paths, so setUtil and registerListener are expected to be called before media-button
 * broadcasts arrive.
 */
package com.milalia.eptt.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.milalia.eptt.core.platform.Util;
import com.milalia.eptt.jcommon.Debugger;

public class RemoteControlReceiver extends BroadcastReceiver {
    public static final String TAG = "RCR";
    
    /**
     * Window length in milliseconds. It is used for the timer, for the stale-window check on
     * key-up and for the early-expiry check.
     */
    private static final int TWOPULSE_MEASURE_TIMEOUT = 550;
    
    private static final int MEASURE_STATE_IDLE = 0;
    private static final int MEASURE_STATE_BUSY = 1;
    
    /**
     * These fields are static so that timer, window and pressed state persist across every
     * receiver instance and the timer callback.
     */
    private static MeasureTimer measureTimer = new MeasureTimer();
    private static long measureTimerStart = 0;
    private static int measureState = MEASURE_STATE_IDLE;
    private static boolean statePressed = false;

    private static Listener listener;
    private static RealUtil util;
    /**
     * Only the value 1 selects two-pulse handling. Every other value, including the default 0,
     * selects toggle mode.
     */
    private static int type;
    
    public static interface Listener {
        public void buttonPress();
        public void buttonRelease();
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

        Debugger.i(TAG, new StringBuilder(String.valueOf(type)).append(" onRecieve remote control stuff: ").append(intent.getAction()).toString());
        
        if (intent.getAction() == Intent.ACTION_MEDIA_BUTTON) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int keyCode = event.getKeyCode();
            int action = event.getAction();
            long eventTime = event.getEventTime();
            long downTime = event.getDownTime();
            
            Debugger.i(TAG, new StringBuilder(String.valueOf(type)).append(" key event").append(" code=").append(keyCode).append(", action=").append(action).append(", ts=").append(eventTime).append(", dt=").append(downTime).toString());

            switch (keyCode) {
            // There is no check on the key action, so both the down and the up event of this key
            // run this branch. The second pass finds statePressed false and reports nothing more.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                // type 1: two pulse headset
                if (type == 1) {
                    measureState = MEASURE_STATE_IDLE;
                    util.cancelTimer(measureTimer);
                    if (statePressed) {
                        statePressed = false;
                        listener.buttonRelease();
                    }
                }
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Only ACTION_UP is acted on inside; key-down events of these keys change no
                // state.
                processHeadsetButtonEvent(action, eventTime, downTime);
                break;
            }
        }
    }

    /**
     * Query if current headset type is two pulse or default
     */
    public static int getHeadsetType() {
        return type;
    }

    public static void setHeadsetType(int type) {
        RemoteControlReceiver.type = type;
        Debugger.i(TAG, "setHeadsetType=" + type);
    }
    
    public static void registerListener(Listener l) {
        listener = l;
    }
    
    public static void setUtil(RealUtil u) {
        util = u;
    }
    
    private void processHeadsetButtonEvent(int action, long timestamp, long downtime) {
        if (listener == null) {
            return;
        }
        
        if (action == KeyEvent.ACTION_UP) {
            
            Debugger.i(TAG, new StringBuilder(String.valueOf(type)).append(" processHeadsetButtonEvent: ts=").append(timestamp).append(", ms=").append(measureState).append(", bs=").append(statePressed).toString());
                        
            if (type == 1) {
                // two pulse headset implementation

                if ((measureState == MEASURE_STATE_BUSY) 
                        && (util.getTimeMs() - measureTimerStart > TWOPULSE_MEASURE_TIMEOUT)) {
                    // This handles a window whose timer never fired. For example, start=1000 and a
                    // key-up at 1700 gives 700 > 550, so the window is discarded and this pulse
                    // opens a new one.
                    Debugger.w(TAG, "Forcing idle state because timer did not expire fast enough");
                    measureState = MEASURE_STATE_IDLE;
                    util.cancelTimer(measureTimer);
                }
                
                // Example: a key-up at t=1000 sets BUSY and start=1000, schedules the timer and
                // reports a press. A key-up at t=1300 is 300 ms later, so it falls to the else
                // branch and reports a release.
                if (measureState == MEASURE_STATE_IDLE) {
                    measureState = MEASURE_STATE_BUSY;
                    measureTimerStart = util.getTimeMs();
                    util.scheduleTimer(measureTimer, TWOPULSE_MEASURE_TIMEOUT);
                    if (!statePressed) {
                        statePressed = true;
                        listener.buttonPress();
                    }
                } else { // == MEASURE_STATE_BUSY
                    // A second pulse inside the window always closes it. The release is only
                    // reported if a press is still outstanding.
                    measureState = MEASURE_STATE_IDLE;
                    util.cancelTimer(measureTimer);
                    if (statePressed) {
                        statePressed = false;
                        listener.buttonRelease();
                    }
                }
                
            } else {

                // default headset (toggle option)
                
                if (statePressed) {
                    Debugger.i(TAG, "Default button release");
                    listener.buttonRelease();
                } else {
                    Debugger.i(TAG, "Default button press");
                    listener.buttonPress();
                }
                // In toggle mode, pulses alternate: the first reports a press, the next a release,
                // and so on.
                statePressed = !statePressed;
            }
        }
    }
    
    private static void processMeasureTimerExpired() {
        Debugger.i(TAG, new StringBuilder(String.valueOf(type)).append(" processMeasureTimerExpired: ms=").append(measureState).append(", bs=").append(statePressed).toString());
        // Expiry never reports a release. It only closes the window, so the press stays active
        // until a second pulse arrives in a later window or MEDIA_NEXT arrives.
        if ((type == 1) && (measureState == MEASURE_STATE_BUSY)) {
            // If the timer fires before 550 ms have passed, the window stays open and the check is
            // retried 100 ms later.
            if (util.getTimeMs() - measureTimerStart < TWOPULSE_MEASURE_TIMEOUT) {
                Debugger.w(TAG, new StringBuilder(String.valueOf(type)).append(" measure timer expired too early. wait").toString());
                util.scheduleTimer(measureTimer, 100);
            } else {
                measureState = MEASURE_STATE_IDLE;
                util.cancelTimer(measureTimer);
            }
        }
    }
    
    /**
     * There is one shared instance, so cancelTimer on measureTimer cancels whichever schedule is
     * pending.
     */
    private static final class MeasureTimer extends Util.Timer {
        @Override
        public void expired() {
            processMeasureTimerExpired();
        }
    }
}
