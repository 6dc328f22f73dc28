/*
 * Sends a time-sync request for one device about every ten seconds on its own thread until kill()
 * is called. run() calls perform() in a loop and checks the kill flag only at the top of each
 * pass. perform() builds a time-sync request for the stored device ID and queues it on the
 * anchor's outbound message manager, then sleeps for ten seconds. Any exception from perform() is
 * logged and the loop carries on.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.TimeSyncRequestMessage;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class FallbackConnectionCheckThread extends Thread {

	private String m_DeviceID;
	/**
	 * Volatile so that a kill() call from another thread is seen by run(). Because the flag is
	 * read only between passes, stopping can take up to one full perform(), including its
	 * ten-second sleep.
	 */
	private volatile boolean m_Kill = false;
	
	
	
	public FallbackConnectionCheckThread(String deviceId) {
		m_DeviceID = deviceId;
	}
	

	@Override
	public void run() {
		while(true) {
			if(m_Kill)
				break;
			try {
				perform();
			} catch (Exception e) {
				if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)) {
					RMLogger.getInstance().log(this, "failed to get TSR in fallback mode.  retrying...",
							RMLogger.DEBUG_CAT_FLOW);
				}
			}
			
		}
	}

	public void perform() throws Exception, WirelessClientException {

		if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)) {
			RMLogger.getInstance().log(this, "Using TimeSync in FallbackMode", RMLogger.DEBUG_CAT_FLOW);
		}

		if (m_DeviceID == null) {
			if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)) {
				RMLogger.getInstance().log(
						this,
						"Unable to execute TimeSync - deviceId is null; configData has not been initialized.",
						RMLogger.DEBUG_CAT_WARN);
			}
			// This is thrown before anything is queued and before the sleep, so run() starts the
			// next attempt straight away.
			throw new WirelessClientException(
					"Unable to execute TimeSync - deviceId is null; configData has not been initialized.");
		}

		// 1024 is the time sync request message type
		HeaderInfo headerInfo = new HeaderInfo(m_DeviceID, MessageFormatter.CMD_TIMESYNC_REQUEST_MSGCODE,
				MessageFormatter.getNextMessageTag(), true);
		TimeSyncRequestMessage timeSyncRequestMessage = new TimeSyncRequestMessage(
				MainAnchorPoint.getAnchor(), headerInfo);

		timeSyncRequestMessage.setRequiresImmediateSend(false);

		if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)) {
			RMLogger.getInstance().log(
					this,
					"Sending TimeSync request message: " + timeSyncRequestMessage.formatGPSInfo()
							+ " in FallbackMode", RMLogger.DEBUG_CAT_WARN);
		}

		if (!MainAnchorPoint.getAnchor().getOutboundMsgMgr()
				.enqueueOutboundMsg(timeSyncRequestMessage, false)) {
			throw new WirelessClientException("Unable to queue outbound message.");
		}

		// Paces successful sends at one request per ten seconds.
		Thread.sleep(10000);
	}

	public void kill() {
		if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)) {
			RMLogger.getInstance().log(this, "Terminating FallbackConnection thread.",
					RMLogger.DEBUG_CAT_INFO);
		}
		m_Kill = true;
	}
}
