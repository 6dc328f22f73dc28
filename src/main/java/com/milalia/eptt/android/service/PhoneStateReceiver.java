/*
 * Forwards phone call state changes to the inherited listener: off-hook as answeredCall, ringing
 * as incomingCall, and idle as callIdle. Each ACTION_PHONE_STATE_CHANGED broadcast replaces the
 * PhoneStateListener registered by the previous one.
 */
package com.milalia.eptt.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.milalia.eptt.android.common.GenericPhoneStateReceiver;
import com.milalia.eptt.jcommon.Debugger;

public class PhoneStateReceiver extends GenericPhoneStateReceiver {
    private static final String TAG = "PSR";
    private int lastState = -1;
    private PhoneStateListener psl;

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (psl != null) {
            // Unregisters the previous listener first, so at most one listener made here stays
            // registered at a time.
            telephony.listen(psl, PhoneStateListener.LISTEN_NONE);
        }
        // lastState is kept across the listeners made here, so a state already reported is
        // forwarded only once.
        psl = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                if (state != lastState) {
                    Debugger.i(TAG, "CallStateChange: " + state);
                    if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        Debugger.i(TAG, "incomingNumber : " + incomingNumber);
                        // Off-hook is reported as answeredCall whether or not it followed ringing.
                        listener.answeredCall(incomingNumber);
                    } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                        Debugger.i(TAG, "incomingNumber : " + incomingNumber);
                        listener.incomingCall(incomingNumber);
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        listener.callIdle();
                    }
                    lastState = state;
                }
            }
        };
        telephony.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
