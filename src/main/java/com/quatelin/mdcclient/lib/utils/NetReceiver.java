/*
 * Reacts to a broadcast by redoing WVA setup whenever the active network is connected. It then
 * starts time sync and connectivity checks, but only if the anchor is past its first loading and
 * no driver is logged in.
 */
package com.quatelin.mdcclient.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;

/**
 * This receiver reacts to connectivity changes and restarts
 * the connectivity checks through the anchor point.
 */

public class NetReceiver extends BroadcastReceiver {
    RMLogger logger = RMLogger.getInstance();
    MainAnchorPoint anchorPoint = MainAnchorPoint.getAnchor();
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // isDeviceOnline reaches the connectivity service through
            // RMMobileActivity.currentActivity; any failure there is caught below and logged.
            if(RMConnectivityStatusUtils.isDeviceOnline())
            {
                anchorPoint.setWVANew(true);
                anchorPoint.setupWVA();
            }
            // WVA setup above still runs during first loading; only the checks below are skipped.
            if(anchorPoint.isFirstLoadingIn()) {
                return;
            }
            //if we are not logged in startTimeSyncAndConnectivityChecks()
            if(!anchorPoint.isDriverLoggedIn()) {
                anchorPoint.startTimeSyncAndConnectivityChecks();
            }
        }
        catch(Exception exception){
            exception.printStackTrace();
            logger.e(this, "RMMobile - Error establishing NetReceiver check");
        }
    }
}
