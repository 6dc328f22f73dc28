/*
 * Loads stored list messages on a background thread at startup and then starts communication. run
 * asks a ListMessageHelper for five list types in one call. Each non-null result, taken by its
 * position in the array, is parsed into a ListItemsMessage and passed to the config data. A
 * missing entry logs a warning. Only when the read returned a non-null array does the thread then
 * start the communication listener and load unsent outbound messages, in that order. If readTypes
 * returns null, nothing further happens and communication is not started here.
 */
package com.quatelin.mdcclient.threadtasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.device.ListMessageHelper;
import com.quatelin.mdcclient.protocol.messages.ListItemsMessage;

public class SplashLoadScreen extends Thread {
	private MainAnchorPoint m_AnchorPoint;

	public SplashLoadScreen(MainAnchorPoint mainAnchorPoint) {
		super();
		m_AnchorPoint = mainAnchorPoint;
		this.setName(getClass().getSimpleName());
	}
	
	@Override
	public void run() {//LOAD CANNED MESSAGES HERE
		// The helper is built with type 16; its getType value is what the error logs below print.
		ListMessageHelper helper = new ListMessageHelper(m_AnchorPoint, 16);
		// The branches below read results by position in this request order: 0 canned messages, 1
		// no-show reasons, 2 payment types, 3 break types, 4 prompts.
		String[] cannedMsgs = helper.readTypes(new int[]{	
							16, //canned messages
							32, //no show reasons
							64, //payment types
							128, //break types
							256 //prompts
		});
		
		if(cannedMsgs != null){
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
				RMLogger.logOutput(
						getClass().getSimpleName(),
						"Loaded messages",
						RMLogger.DEBUG_CAT_FLOW);
			}
			
			try{
				// The length checks cover a shorter result; an array of length 2 loads canned
				// messages and no-show reasons and logs warnings for the other three.
				if(cannedMsgs.length > 0 && cannedMsgs[0] != null)
					m_AnchorPoint.getConfigData().updateConfigListMessages(new ListItemsMessage(cannedMsgs[0], m_AnchorPoint, false));
				else
					if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
						RMLogger.logOutput(getClass().getSimpleName(), "Canned messages loaded null or empty", RMLogger.DEBUG_CAT_WARN);
					}
				if(cannedMsgs.length > 1 && cannedMsgs[1] != null)
					m_AnchorPoint.getConfigData().updateConfigListMessages(new ListItemsMessage(cannedMsgs[1], m_AnchorPoint, false));
				else
					if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
						RMLogger.logOutput(getClass().getSimpleName(), "No show reasons loaded null or empty", RMLogger.DEBUG_CAT_WARN);
					}
				if(cannedMsgs.length > 2 && cannedMsgs[2] != null)
					m_AnchorPoint.getConfigData().updateConfigListMessages(new ListItemsMessage(cannedMsgs[2], m_AnchorPoint, false));
				else
					if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
						RMLogger.logOutput(getClass().getSimpleName(), "Payment types loaded null or empty", RMLogger.DEBUG_CAT_WARN);
					}
				if(cannedMsgs.length > 3 && cannedMsgs[3] != null)
					m_AnchorPoint.getConfigData().updateConfigListMessages(new ListItemsMessage(cannedMsgs[3], m_AnchorPoint, false));
				else
					if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
						RMLogger.logOutput(getClass().getSimpleName(), "Break types loaded null or empty", RMLogger.DEBUG_CAT_WARN);
					}
				if(cannedMsgs.length > 4 && cannedMsgs[4] != null)
					m_AnchorPoint.getConfigData().updateConfigListMessages(new ListItemsMessage(cannedMsgs[4], m_AnchorPoint, false));
				else
					if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
						RMLogger.logOutput(getClass().getSimpleName(), "Prompts loaded null or empty", RMLogger.DEBUG_CAT_WARN);
					}
			} catch (NullPointerException npe) {
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L) {
					RMLogger.logOutput(getClass().getSimpleName(), 
							"Null value parse when loading type: x"+UsefulTools.convertIntToPaddedHexString(helper.getType()),
							RMLogger.DEBUG_CAT_ERROR);
				}
				npe.printStackTrace();
			} catch (Exception e) {
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L) {
					RMLogger.logOutput(getClass().getSimpleName(), 
							"Failed to update config list messages when loading type: x"+UsefulTools.convertIntToPaddedHexString(helper.getType()),
							RMLogger.DEBUG_CAT_ERROR);
				}
				e.printStackTrace();
			}

			// The listener is started before unsent messages are loaded, so it is already running
			// when queued messages are reloaded.
			m_AnchorPoint.startCommunicationListener();
			
			m_AnchorPoint.loadOutboundMsgMgr().loadUnsentMessages();
		}
	}
}
