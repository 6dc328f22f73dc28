/*
 * Reacts to a connectivity broadcast by reading the NetworkInfo extra from the intent. When that
 * network is connected and is Wi-Fi or mobile data, it shows a short toast, logs the event, marks
 * the WVA as new and calls setupWVA on the main anchor. Any other case, including a missing
 * NetworkInfo or a disconnected network, only toasts and logs.
 */
package com.quatelin.mdcclient.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;

public class WifiReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		RMLogger logger = RMLogger.getInstance();
		NetworkInfo networkInfo = null;
		
		networkInfo = intent.getExtras().getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO); 
			
		if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
			Toast.makeText(context, "RMMobile Connected to Wi-Fi!", Toast.LENGTH_SHORT).show();
			logger.f(this, "RMMobile Connected to Wifi!");
			// The new flag is set before setupWVA runs, so setupWVA already sees it as true; the
			// data branch below uses the same order.
			MainAnchorPoint.getAnchor().setWVANew(true);
			MainAnchorPoint.getAnchor().setupWVA();
		}	
		else if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			Toast.makeText(context, "RMMobile Connected to Data!", Toast.LENGTH_SHORT).show();
			logger.f(this, "RMMobile Connected to Data!");
			MainAnchorPoint.getAnchor().setWVANew(true);
			MainAnchorPoint.getAnchor().setupWVA();
		}
		else
		{
			Toast.makeText(context, "RMMobile Not Connected to Wi-Fi or Data!", Toast.LENGTH_SHORT).show();
			logger.f(this, "RMMobile Not Connected to Wifi or Data!");
		}
	}
}
