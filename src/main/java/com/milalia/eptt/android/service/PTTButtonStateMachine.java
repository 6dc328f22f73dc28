/*
 * Turns raw PTT key presses and releases into listener callbacks and debounced floor requests and
 * releases on call 0. pressed and released update the button state and post FloorDebouncer
 * runnables on a Handler, while the floor* and call* methods record server floor events and call
 * start and end in shared flags that those runnables read. In toggle mode, enabled by the
 * configuration's pttToggle flag unless AndroidDevice.isSonim() is true, one press and release
 * latches the button and the next pair unlatches it. setListener must be called before any event,
 * because the listener is used without a null check.
 */
package com.milalia.eptt.android.service;

import android.os.Handler;

import com.milalia.eptt.android.common.AndroidDevice;
import com.milalia.eptt.android.common.RealVoice;
import com.milalia.eptt.core.api.Call;
import com.milalia.eptt.core.api.CallManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.jcommon.Debugger;

/**
 * This is the central state machine for the Push-To-Talk button.
 */
public class PTTButtonStateMachine {
    private static final String TAG = "PTTBSM";

    /**
     * Called synchronously from the event methods, on the thread that delivers each key or floor
     * event.
     */
    interface Listener {
        public boolean pttButtonPressed();
        public void pttButtonReleased();
        public void pttButtonHeldInEmergency();
    }

    public static enum PTTButtonState { PRESSED, RELEASED }

    // Use a small delay before issuing Request Floor events,
    // in order to discard accidental keypresses.
    private static final long FLOOR_REQ_DEBOUNCE_DELAY = 100;
    /**
     * How long, measured from keyDownTime, a press must last while emergency call delivery is
     * incomplete before pttButtonHeldInEmergency fires.
     */
    private static final long FLOOR_REQ_DEBOUNCE_EMERGENCY_DELAY = 2000;
    /**
     * A press within this window cancels the pending release, e.g. a release at t=0 and a press at
     * t=300 ms remove floorReleaser, so the floor is kept.
     */
    private static final long FLOOR_REL_DEBOUNCE_DELAY = 500;

    private PTTButtonState state = PTTButtonState.RELEASED;
    /**
     * Zero means no press is being timed; it is set by the first pressed call and cleared by
     * released and resetKeyDownTime.
     */
    private long keyDownTime;

    private CallManager cm;
    private RealVoice voice;
    private CoreService serv = null;
    /**
     * In toggle mode, true once the first release after a press has latched the button; the next
     * release or a floor deny or revoke unlatches it.
     */
    private boolean lockActionTriggered = false;
    private Listener listener = null;
    private FloorDebouncer floorRequester = new FloorDebouncer(true);
    private FloorDebouncer floorReleaser = new FloorDebouncer(false);
    /**
     * A Handler made with no arguments binds to the Looper of the constructing thread, so the
     * debouncers run on that thread, which must have a Looper.
     */
    private final Handler handler = new Handler();
    private boolean hasFloor = false;
    private boolean requestingFloor = false;
    /**
     * A press schedules a floor request only while this is true; the listener is still notified
     * when it is false.
     */
    private boolean inCall = false;

    PTTButtonStateMachine(CoreService serv, CallManager cm, RealVoice voice) {
        this.serv = serv;
        this.cm = cm;
        this.voice = voice;
    }

    void setListener(Listener l) {
        listener = l;
    }

    public PTTButtonState getState() {
        return state;
    }

    void callStart() {
        inCall = true;
    }

    void callEnded() {
        Configuration conf = serv.getConfig();
        // The ternary is evaluated last, so this is pttToggle.use only when the device check is
        // false and a configuration exists, and false otherwise.
        boolean toggleMode = !AndroidDevice.isSonim() && conf != null ? conf.pttToggle.use : false;

        inCall = false;
        // Let's cancel any scheduled callbacks just in case.
        handler.removeCallbacks(floorRequester);
        handler.removeCallbacks(floorReleaser);
        // A latched toggle press would outlive the call, so it is dropped and reported as a
        // release; no floor release is posted.
        if (toggleMode && state == PTTButtonState.PRESSED) {
            hasFloor = false;
            requestingFloor = false;
            lockActionTriggered = false;
            state = PTTButtonState.RELEASED;
            listener.pttButtonReleased();
        }
    }

    public void floorRequest() {
        // Only sets the flag; the actual request is made by FloorDebouncer.
        requestingFloor = true;
    }

    void floorGrant() {
        hasFloor = true;
        requestingFloor = false;
    }

    void floorTaken() {
        hasFloor = false;
    }

    void floorIdle() {
        hasFloor = false;
        voice.playFloorIdle();
    }

    void floorDeny() {
        hasFloor = false;
        requestingFloor = false;
        voice.playFloorDeny();
        Configuration conf = serv.getConfig();
        boolean toggleMode = !AndroidDevice.isSonim() && conf != null ? conf.pttToggle.use : false;

        // If latched, a deny ends the latch at once; if the key is still held, it primes
        // lockActionTriggered so the coming release unlatches instead of latching.
        if (toggleMode && state ==  PTTButtonState.PRESSED) {
            if (lockActionTriggered){
                lockActionTriggered = false;
                state = PTTButtonState.RELEASED;
                Debugger.i(TAG, "unlock change detected");
                listener.pttButtonReleased();
            } else {
                lockActionTriggered = true;
            }
        }
    }

    void floorRevoke() {
        hasFloor = false;
        requestingFloor = false;
        voice.playFloorRevoke();
        Configuration conf = serv.getConfig();
        boolean toggleMode = !AndroidDevice.isSonim() && conf != null ? conf.pttToggle.use : false;
        // Same latch handling as floorDeny.
        if (toggleMode && state ==  PTTButtonState.PRESSED) {
            if (lockActionTriggered){
                lockActionTriggered = false;
                state = PTTButtonState.RELEASED;
                Debugger.i(TAG, "unlock change detected");
                listener.pttButtonReleased();
            } else {
                lockActionTriggered = true;
            }
        }
    }


    /*
     * Repeated press events while the button is already pressed are ignored.
     */
    public void pressed() {
        pressed(true);
    }

    public void pressed(boolean debounce) {
        boolean change = state != PTTButtonState.PRESSED;
        boolean emergencyCallDeliveryComplete = serv.isEmergencyCallDeliveryComplete();
        // Kept from the first press so repeated press events from a held key measure from the
        // first one.
        if (keyDownTime <= 0) {
            keyDownTime = System.currentTimeMillis();
        }
        Debugger.i(TAG, "PTT key pressed debounce=" + debounce + ", change="+change+", "+emergencyCallDeliveryComplete+", "+keyDownTime);
        if (change) {
            if (emergencyCallDeliveryComplete) {
                Debugger.i(TAG, "change detected");
                state = PTTButtonState.PRESSED;
                if (inCall) {
                    Debugger.i(TAG, "inCall floorRequest");
                    // Cancel any previous idle requests
                    handler.removeCallbacks(floorReleaser);
                    if (debounce) {
                        handler.postDelayed(floorRequester, FLOOR_REQ_DEBOUNCE_DELAY);
                    } else {
                        handler.post(floorRequester);
                    }
                }
                listener.pttButtonPressed();
            } else if (!emergencyCallDeliveryComplete && keyDownTime > 0 && System.currentTimeMillis() - keyDownTime > FLOOR_REQ_DEBOUNCE_EMERGENCY_DELAY) {
                listener.pttButtonHeldInEmergency();
            }
        }
    }

    public void released() {
        released(true);
    }

    public void released(boolean debounce) {
        boolean floorReleased = false;
        Debugger.i(TAG, "PTT key released, debounce=" + debounce);

        Configuration conf = serv.getConfig();
        boolean toggleMode = !AndroidDevice.isSonim() && conf != null ? conf.pttToggle.use : false;
        boolean change = this.state != PTTButtonState.RELEASED;
        // Cleared even when the state does not change, so the next press starts a new timing.
        keyDownTime = 0;

        if (change) {
            if (!toggleMode) {
                Debugger.i(TAG, "change detected");
                state = PTTButtonState.RELEASED;
                floorReleased = true;
                listener.pttButtonReleased();
            } else {
                if (lockActionTriggered){
                    lockActionTriggered = false;
                    state = PTTButtonState.RELEASED;
                    floorReleased = true;
                    Debugger.i(TAG, "unlock change detected");
                    listener.pttButtonReleased();
                } else {
                    // First release in toggle mode: the state stays PRESSED and no floor release
                    // is posted.
                    lockActionTriggered = true;
                }
            }
        }

        if (floorReleased == true) {
            // Cancel any previous floor request possibly scheduled.
            handler.removeCallbacks(floorRequester);
            if (debounce) {
                // Debounce using postDelayed.
                handler.postDelayed(floorReleaser, FLOOR_REL_DEBOUNCE_DELAY);
            } else {
                // Release NOW.
                handler.post(floorReleaser);
            }
        }
    }

    void resetKeyDownTime() {
        keyDownTime = 0;
    }

    /**
     * Requests or releases the floor when run, unless it is already in the desired state.
     */
    private class FloorDebouncer implements Runnable {
        private boolean request;

        public FloorDebouncer(boolean req) {
            request = req;
        }

        @Override
        public void run() {
            // Requests only when the floor is not held, and releases when the floor is held or a
            // request is still pending; if call 0 does not exist, nothing is sent.
            if (request && !hasFloor) {
                Debugger.i(TAG, "Requesting Floor");
                Call call = cm.getCall(0);
                if (call != null) {
                    requestingFloor = true;
                    call.floorRequest();
                }
            } else if (!request && (hasFloor || requestingFloor)) {
                Debugger.i(TAG, "Releasing Floor");
                requestingFloor = false;
                Call call = cm.getCall(0);
                if (call != null) {
                    call.floorRelease();
                }
            } else {
                Debugger.i(TAG, "Floor already in desired state " + request + "==" + hasFloor + "/" + requestingFloor);
            }
        }
    }
}
