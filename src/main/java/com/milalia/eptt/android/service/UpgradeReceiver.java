/*
 * Starts CoreService after a package broadcast whose data string contains this app's package name,
 * ignoring broadcasts for other packages.
 */
package com.milalia.eptt.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {

        if (!intent.getDataString().contains(ctx.getApplicationContext().getPackageName())) {
            return;
        }

        Log.i("ESCHAT", "UpgradeReceiver: onReceive");

        ctx.startService(new Intent(ctx, CoreService.class));
    }
}
