package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

import java.util.Date;

/**
 * Screen shown during emergency mode, with a single End button that leaves the mode and returns to
 * the info screen.
 */
public class EmergencyPane extends Pane {

    private MediumButton m_EndBtn;
    
    public EmergencyPane() {
    	super(true);
    	setPaneType(PANETYPE_EMERGENCY_PANE);
    }
    
	@Override
	public DisplayContainer onDismiss() {
		return new InfoPane();
	}
	
    @Override
    public void build() {
    	// Cleared first so repeated builds do not stack End buttons.
    	removeAll();
		m_EndBtn = new MediumButton(ButtonText.end());
		m_EndBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				endPressed();
			}
			
		});
		addComponent(m_EndBtn);
    }

	/**
	 * Leaves emergency mode before dismissing, so the end message is queued and the normal GPS
	 * interval restored before the screen changes.
	 */
	private void endPressed() {
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
			RMLogger.getInstance().log(this, "Processing end command.", RMLogger.DEBUG_CAT_UI);
		enterEmergencyMode(false);
		dismiss();
	}

	/**
	 * Sends a driver action message for entering or leaving emergency mode;
	 * while in emergency mode GPS is reported every 5 seconds
	 */
	public static void enterEmergencyMode(boolean isEmergency) {
		// Static so it can be called without an EmergencyPane instance.
		RMLogger.getInstance().i(EmergencyPane.class, "Turning Emergency mode on: " + isEmergency);
		try {
			// Setup the event time
			EventTimeInfo eventTimeInfo = new EventTimeInfo(new Date(), "0");
			// Retrieve the current configuration so we can populate the various objects
			ConfigData configData = MainAnchorPoint.getAnchor().getConfigData();
			// Setup the header object
			HeaderInfo header = new HeaderInfo(configData.getDeviceID(), MessageFormatter.DRIVERACTIONMSG, MessageFormatter.getNextMessageTag(), true);
			// Retrieve the latest GPS info from the manager, we'll need this for the driver action report
			GPSInfo gpsInfo = GPSManager.getLatestGPS();

			// A missing fix is only logged; the message is still built with null GPS info.
			if (gpsInfo != null) {
			    RMLogger.getInstance().g(EmergencyPane.class, "enterEmergencyMode - gpsInfo: " + gpsInfo.toString());
			} else {
			    RMLogger.getInstance().g(EmergencyPane.class, "enterEmergencyMode - gpsInfo is null");
			}
			// Create a driver action info object for the message
			DriverActionInfo driverActionInfo;
			// The report interval changes before the message is queued, so it stays changed even
			// if queueing fails.
			if (isEmergency) {
				driverActionInfo = new DriverActionInfo(DriverActionInfo.ACTION_TYPE_START_EMERGENCY, 
						0, "911");
				// For emergency purposes we'll log this every 5 seconds
				GPSManager.getInstance().startGPSReportThread(5);
			} else {
				driverActionInfo = new DriverActionInfo(DriverActionInfo.ACTION_TYPE_END_EMERGENCY, 
						0, "");
				// Leaving emergency mode reverts to the interval configured in ConfigData.
				int interval = MainAnchorPoint.getAnchor().getConfigData().getGPSInterval();
				GPSManager.getInstance().startGPSReportThread(interval);				
			}
			// Create the driver action message to send
			RMLogger.getInstance().i(EmergencyPane.class, "Creating DriverActionMessage.");
			DriverActionMessage emergencyDrvActMsg = new DriverActionMessage(header, eventTimeInfo, driverActionInfo, gpsInfo);
			// Write the message to the outbound message queue.
			RMLogger.getInstance().mo(EmergencyPane.class, "Queuing message to send.");
			// A false return is turned into a WirelessClientException so it takes the same path:
			// logged and shown to the driver, but the caller is not told. Other exception types are
			// not caught here.
			if (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(emergencyDrvActMsg, false)) {
				throw new WirelessClientException("Unable to queue outbound message.");
			}
		}
		// Client exceptions are logged and shown, not propagated
		catch (WirelessClientException wce) {
			RMLogger.getInstance().w(EmergencyPane.class, "Caught WirelessClientException processing Send command - " + 
			        wce.toString());
			UIController.getInstance().showException(TitlesText.emergency(), wce.getMessage());
		}

	}
	
	@Override
	public String getTitle() {
		return "";
	}
    
}
