/*
 * Handles commands sent by intent in an "rmpcommand" string extra, which IntentService runs on a
 * worker thread one intent at a time. A relogin command resends login data and then the runs
 * manifest to RMPay through the anchor.
 */
package com.quatelin.mdcclient.rmpay;

import android.app.IntentService;
import android.content.Intent;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.permanentstorage.ConfigData;

public class CommandService extends IntentService {
	private static final String COMMAND_COUPONS = "couponList";
	private static final String COMMAND_RELOGIN = "relogin";

	public CommandService() {
		super(CommandService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String command = intent.getStringExtra("rmpcommand"); 
		RMLogger.getInstance().logFlow(getClass(), "recieved command from RMPay: " + command);
		
		// Calling equals on the constant lets a missing extra (null command) fall through without
		// error, and any unknown command is only logged.
		if (COMMAND_RELOGIN.equals(command)) {
			sendLogin();
			resendManifest();
		} else if (COMMAND_COUPONS.equals (command)) {
			// coupon list commands are recognised but not acted upon
		}
	}

	private void sendLogin() {
		ConfigData configData = MainAnchorPoint.getAnchor().getConfigData();
		// Both resends use this same gate, so nothing is sent unless demand or fixed RMDP
		// notification is enabled in the config.
		if (configData.isNotifyRMDPDemandEnabled() || configData.isNotifyRMDPFixedEnabled()) {
    	RMLogger.getInstance().logFlow(getClass(), "Re-sending Login data"); 
          MainAnchorPoint.getAnchor().notifyDemandRmpay(65);
		}
	}
	
	private void resendManifest() {
        // send the runs manifest to RMPay
        ConfigData configData = MainAnchorPoint.getAnchor()
                .getConfigData();
        if (configData.isNotifyRMDPDemandEnabled() || configData.isNotifyRMDPFixedEnabled()) {
    		RMLogger.getInstance().logFlow(getClass(), "Re-sending manifest");
            MainAnchorPoint.getAnchor().notifyDemandRmpay(
                    3);
        }
	}
	
}
