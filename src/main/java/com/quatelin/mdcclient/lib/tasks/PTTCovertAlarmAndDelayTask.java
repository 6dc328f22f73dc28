/*
 * Sends a covert-alarm canned message, then blocks PTT calls for 60 seconds. onPreExecute
 * disallows PTT, run sleeps for the delay, and onPostExecute allows PTT again.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.lib.objects.CannedMessage;

public class PTTCovertAlarmAndDelayTask extends AsyncTaskImpl {
	/**
	 * Time in ms that PTT stays disallowed.
	 */
	public static final int DELAY_TIMEOUT = 60000;
	
	public PTTCovertAlarmAndDelayTask() {
        // The canned message is sent and the bridge's covert-alarm flag is cleared during
        // construction, before the task is ever started.
        new CannedMessageTask(new CannedMessage(MainAnchorPoint.getAnchor(),
				MainAnchorPoint.getAnchor().getEventTimeInfo(), -1,
				"?CovertAlarm")).execute();
        ESChatBridge.getInstance().setShouldActivateCovertAlarm(false);
	}
	
	@Override
	public void onPreExecute() {
	    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
	        RMLogger.getInstance().log(this, "Disabling PTT calls for 60 seconds", RMLogger.DEBUG_CAT_FLOW);
	    }
		ESChatBridge.getInstance().setPTTAllowed(false);
	}
	
	@Override
	public void run() throws Exception {
		Thread.sleep(DELAY_TIMEOUT);
	}
	
	@Override
	public void onPostExecute(Void v) {
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
            RMLogger.getInstance().log(this, "Re-enabling PTT calls after 60 seconds", RMLogger.DEBUG_CAT_FLOW);
        }
		ESChatBridge.getInstance().setPTTAllowed(true);
	}
}
