package com.quatelin.mdcclient.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.protocol.messages.LogoffMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import java.util.Date;

/**
 * This task sends the log-off message for a driver to the server,
 * carrying the final odometer reading and the last known GPS position.
 */
public class LogOffTask
{
	/**
	 * Reference to the system's odometer reading 
	 */
	private String   m_sOdometerReading = null;

	/**
	 * Reference to the system's GPS information 
	 */
	private GPSInfo  m_oGPS             = null;

	/**
	 * Reference to the application's anchor point.
	 */
	private MainAnchorPoint  m_AnchorPt      = null;

	/**
	 * The constructor takes in the most available information at 
	 * the time of Log-Off which includes the final odometer reading
	 * and the last known GPS coordinates.
	 * @param oAnchorPt is a reference to the client application's 
	 *  anchor point.
	 * @param sOdometerReading is the odometer reading from the system.
	 * @param oGPS is the latest GPSInfo object.
	 */
	public LogOffTask( MainAnchorPoint oAnchorPt, String sOdometerReading, GPSInfo oGPS )
	{
		m_sOdometerReading = sOdometerReading;
		m_oGPS             = oGPS;
		m_AnchorPt         = oAnchorPt;
	}

	/**
	 * The function is structured in the following order:
	 * <ul>
	 * <li> 1. Pickup the "deviceId" which is loaded from it's configuration data on startup</li>
	 * <li> 2. Create the LogoffMessage, using the server-synchronized time if available</li>
	 * <li> 3. Enqueue the LogoffMessage to the outbound message manager</li>
	 * <li> 4. Wait one second to give the message time to be processed</li>
	 * </ul> 
	 * @throws Exception if any exception occurs
	 */
	public void perform() throws Exception
	{
		// Logged under debug flag 2, the same flag DriverActionTask uses.
		if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L )
		{
			RMLogger.logOutput( this.getClass().getSimpleName(), "Inside LogoffTask execute method.", RMLogger.DEBUG_CAT_INFO );
		}
		
		//
		// 1. Validate we have the deviceId from provisioning the config data:
		//
		String sDeviceId = m_AnchorPt.getConfigData().getDeviceID();
		// Fails before any message is built, because HeaderInfo needs the device ID.
		if(sDeviceId == null)
		{
			throw new Exception
			(
					"Error while processing Logoff - deviceId is null; configData has not been initialized."
			);
		}

		
		// 2. Create the logoff object
		//
		Date aEventTimeDate = new Date();
		
		// Starts from device-local time and switches to AppClock time only when the anchor reports
		// that time is synchronized with the server.
		if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer() )
		{
			aEventTimeDate = new Date( AppClock.getCurrentMiliseconds() );
		}
		// The odometer reading and the GPS fix are the ones passed to the constructor, not values
		// read at send time. After enqueueing, perform() sleeps one second, so it always blocks
		// the caller for at least that long.
		LogoffMessage oLogoffMsg = new LogoffMessage
		(
			new HeaderInfo( sDeviceId, MessageFormatter.LOGOFFMSG, MessageFormatter.getNextMessageTag(), true, m_AnchorPt ),
			new EventTimeInfo( aEventTimeDate, m_sOdometerReading ),
			m_oGPS
		);
		
		// 3. Send the message out
		//
		m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(oLogoffMsg, false);
		
		// Give the msg time to be processed
		//
		Thread.sleep(1000);

	}

}
