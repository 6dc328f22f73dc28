/*
 * Hands each alarm intent to the inherited util when it is set. Otherwise, if
 * CoreServiceStates.running is true, it starts CoreService instead. When neither holds, the alarm
 * is only logged.
 */
package com.milalia.eptt.android.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends com.milalia.eptt.android.common.AlarmReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.w("ESCHAT", "AR: onReceive: " + context + ", " + intent + ", " + CoreServiceStates.running);

        if (util != null) {
            util.handleAlarmIntent(intent);
        } else if (CoreServiceStates.running) {
            Log.w("ESCHAT","AR: alarm received with NULL util, starting CoreService");
            context.startService(new Intent(context, CoreService.class));
        }
    }
}
