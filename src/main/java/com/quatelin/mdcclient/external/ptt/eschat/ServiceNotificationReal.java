package com.quatelin.mdcclient.external.ptt.eschat;

import com.quatelin.mdcclient.debug.RMLogger;
import com.milalia.eptt.android.service.CoreService;
import com.milalia.eptt.android.service.ServiceNotification;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.platform.CallHist;

import java.util.List;

/**
 * This class implements the ServiceNotification interface
 *
 */
public class ServiceNotificationReal implements ServiceNotification {
	
	private RMLogger m_RMLogger;
	
	/**
	 * ServiceNotificationReal constructor
	 * 
	 */
	public ServiceNotificationReal() {
		
		m_RMLogger = RMLogger.getInstance();
	}
	

	/**
	 * Receives a status update.
	 * 
	 * Activates the ESChat bridge when the status is online and the user is not off duty.
	 */
	@Override
	public void statusUpdate(Status status, int offDuty) {

		if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) > 0) {
			m_RMLogger.log(this, "statusUpdate, status: " + status.name(), RMLogger.DEBUG_CAT_INFO);
		}
		
		String title = "";
		
		if (status == Status.ERROR) {
			
		    if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) > 0) {
				m_RMLogger.log(this, "set error status icon", RMLogger.DEBUG_CAT_INFO);
		    }
			title = "Offline";
		} else 
		if (status == Status.DND) {
			
		    if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) > 0) {
			    m_RMLogger.log(this, "set dnd status icon", RMLogger.DEBUG_CAT_INFO);
		    }
			title = "Do Not Disturb";
		} else {
			
			title = "Online";
		}

		// An offDuty value of 0 means off duty. Any other value leaves the title unchanged.
		if (offDuty == 0) {
			title += " (Off Duty)";
		}
		
		// Activation happens only when the status is neither ERROR nor DND and offDuty is
		// non-zero, because any " (Off Duty)" suffix stops the title from equalling "Online".
		if (title.equals("Online")) {
			// With no bridge instance, an online status activates nothing. No status here ever
			// calls setActivated(false).
			if (ESChatBridge.getInstance() != null) {
				
				if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) > 0) {
					m_RMLogger.log(this, "setActivated: true", RMLogger.DEBUG_CAT_INFO);
				}
				ESChatBridge.getInstance().setActivated(true);
			}
		}
	  
	}

	/**
	 * Notification of new messages; not handled.
	 */
	@Override
	public void messageNotify(int collectionName, int newCount, List<MessageMetaData> lastMessages, boolean ttsCreated) {
	  
		
		
	}

	/**
	 * Notification of a missed call; not handled.
	 */
	@Override
	public void missedCallNotify(CallHist.Entry missedCall) {
		
		
	}

	/**
	 * Notification of an available software update; not handled.
	 */
	@Override
	public void softwareUpdateNotify(int resCode, boolean isMandatory) {
		
		
	}

	/**
	 * Notification of a subscription timeout; not handled.
	 */
	@Override
	public void subscriptionTimeoutNotify(boolean write) {
	  
		
		
	}


	@Override
	public void setCoreService(CoreService service) {
		
		
	}
}
