/*
 * Builds and queues a logoff message for the device, clears the MUW records, marks the driver
 * logged out, and then either exits the app or returns to the login pane. The constructor picks
 * which ending happens from the logoff-only config flag. execute runs the steps in a fixed order:
 * optional notification, device ID check, event time choice, pre-login GPS report start, enqueue,
 * record reset, a one-second pause, the logged-in flag, then the final screen.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.LogoffMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.LoginPane;

import java.util.Date;

public class LogOffTask extends AndroidTaskImpl {

	private GPSInfo m_oGPS = null;
	private boolean m_ExitAfterMessageSent = true;
	private RMLogger logger;
	
	public LogOffTask(String lastOdometerValue, GPSInfo oGPS) {
		super("Logging Out.", true);		
		// Logoff-only mode keeps the app open at the login pane, so the flag is its inverse.
		// Otherwise the app exits after the message is queued.
		m_ExitAfterMessageSent = !((MainAnchorPoint.getAnchor().getConfigData()).isLogoffOnly());
		m_oGPS = oGPS;
		logger = RMLogger.getInstance();
    }
	
    public LogOffTask() {
        // The no-arg form reads the latest GPS fix when the task is constructed, not when it runs,
        // so the message carries the position known at creation.
        this(MainAnchorPoint.getAnchor().getLastOdometerString(), GPSManager.getLatestGPS());
        this.logger = RMLogger.getInstance();
    }

    @Override
	public void execute() throws Exception {
    	logger.i(this, "Inside LogoffTask execute method");
		// create Logoff message here
		MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
		LogoffMessage logoffMsg = null;
		ConfigData configData = anchor.getConfigData();
		String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
		// The notification is sent when either notify flag is enabled. It comes before the device
		// ID check, so it still goes out even if execute then throws.
		if (configData.isNotifyRMDPDemandEnabled() || configData.isNotifyRMDPFixedEnabled()) {
		  anchor.notify(129, 0);
		}
        if (deviceId == null) {
            throw new Exception("Error while processing Logoff - deviceId is null; configData has not been initialized.");
        }

        EventTimeInfo eventTime;
        // Uses the server-synchronised clock when available so the event time matches server time;
        // otherwise it falls back to the device clock.
        if (anchor.isTimeSynchronizedWithServer()) {
        	logger.f(this, "Creating Logoff message with the synched-time.");
            eventTime = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()));
        }
        else {
        	logger.f(this, "Creating Logoff message with device time.");
        	eventTime = new EventTimeInfo(new Date());
        }

        // Try to start prelogin gps report
        anchor.startPreLoginGPSReportThread();

		HeaderInfo header = 
            new HeaderInfo(deviceId, MessageFormatter.LOGOFFMSG, 
                           MessageFormatter.getNextMessageTag(), true);
		        logoffMsg = new LogoffMessage(header, eventTime, m_oGPS);
				// queue the logoff message
		        MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(logoffMsg, false);
		        
		// Clear the MUW records
		        MUW_RecordManager.getInstance().resetInstance();
		        // Called through getInstance after resetInstance, so the change is raised on the
		        // fresh instance.
		        MUW_RecordManager.getInstance().onMUWStoreChanged();
		        
		// Delay for a second
			
			Thread.sleep(1000);
			// The logged-in flag is cleared only after the one-second pause, just before the app
			// exits or shows the login pane.
			MainAnchorPoint.getAnchor().setDriverAsLoggedIn(false);

			if (m_ExitAfterMessageSent) {
				// Exit the MDC
				RMMobile.getInstance().exitApp();
			}
			else {
				// Back to Login Pane
				UIController.getInstance().show(new LoginPane());
			}
	}
}
