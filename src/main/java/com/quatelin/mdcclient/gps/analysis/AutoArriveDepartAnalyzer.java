package com.quatelin.mdcclient.gps.analysis;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GeodeticCurve;
import org.gavaghan.geodesy.GlobalCoordinates;

/**
 * Worker thread that takes GPS fixes from the manager's queue. Each fix is checked against the
 * active endpoints and then against the anchor's saved auto-depart list.
 */
public class AutoArriveDepartAnalyzer extends Thread {

	private Vector<Object> allEndPoints;
	private volatile boolean m_stopRequested = false;
	private RMLogger m_RMLogger;
	private AutoArriveDepartManager m_TheManager;

	public AutoArriveDepartAnalyzer(MainAnchorPoint oAnchor,
			AutoArriveDepartManager oManager) 
	{
		m_TheManager = oManager;
		allEndPoints = new Vector<Object>();
		m_RMLogger = RMLogger.getInstance();
		GeodeticCalculator calc = new GeodeticCalculator();
	}

	@Override
	public void run()
	{
		// The flag is read only between fixes. Because dequeue blocks, the loop ends only after
		// the next fix or an interrupt arrives.
		while (!m_stopRequested)
		{
			GPSInfo oGPSInfo = null;
			try 
			{
				try
				{
					oGPSInfo = m_TheManager.dequeueUnanalyzedGPS();
				}
				catch (InterruptedException ioe)
				{
					if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
						m_RMLogger.log(this, "InterruptedException: "
								+ UsefulTools.getExceptionStackTrace(ioe),
								RMLogger.DEBUG_CAT_ERROR);
					// An interrupt is logged and treated as "no fix", so the loop keeps running
					// instead of exiting.
					oGPSInfo = null;
				}

				if (oGPSInfo != null) 
				{
					analyzeGPSForAutoArrivalDepart(oGPSInfo);
				}
			} catch (Exception e) {
				// Any exception while analyzing one fix is logged and swallowed, so the thread
				// survives bad data.
				if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
					m_RMLogger.log(this, "Error: "
							+ UsefulTools.getExceptionStackTrace(e),
							RMLogger.DEBUG_CAT_ERROR);
			}
		}
	}

	private void analyzeGPSForAutoArrivalDepart(GPSInfo oGPS) 
	{
		if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_TARGET_DETAIL) != 0)
			m_RMLogger.log(this, "Analyzing GPS: " + oGPS.toString()
					+ " for auto arrive depart.", RMLogger.DEBUG_CAT_TARGET_DETAIL);
		// The endpoint list is fetched again for every fix, so this field only holds the latest
		// snapshot.
		allEndPoints = MUW_RecordManager.getInstance()
				.getOrderedActiveEndPoints();
		
		for (int j = 0; j < allEndPoints.size(); j++) 
		{
			AddressDO Ado = (AddressDO) allEndPoints.elementAt(j);
			// The result is ignored here; only saved-list items are removed when they report a
			// depart.
			AutoArriveDepartAnalyzer.radiusCheck(Ado, oGPS);
		}

		if (!MainAnchorPoint.getAnchor().getAutoDepartList().isEmpty()) 
		{
			List<AutoDepartItem> theList = MainAnchorPoint.getAnchor().getAutoDepartList();
			for (AutoDepartItem item : new Vector<AutoDepartItem>(theList)) 
			{
				if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
					m_RMLogger.log(this,
							"Radius check for saved endpoint: "
									+ item.getEndpoint().toString(),
							RMLogger.DEBUG_CAT_INFO);
				// A saved endpoint leaves the auto-depart list once radiusCheck reports that its
				// depart was sent.
				boolean hasAutoDeparted = AutoArriveDepartAnalyzer.radiusCheck(item.getEndpoint(), oGPS);
				if (hasAutoDeparted == true)
					theList.remove(item);

			}
		}
	}

	/***
	 * This routine checks the current GPS record against the selected endpoint
	 * of a MUW to see if any stop related status needs to be recorded or not.
	 * This is used to achieve two things: Auto Arrival: If we are moving and
	 * haven't been to that stop, then as soon as we enter stop's radius, we
	 * waive an auto arrival flag and continue looking for the auto depart
	 * event.
	 * 
	 * @param Ado
	 * @param oGPS
	 * @return boolean: True - When we have auto departed the stop, otherwise
	 *         false.
	 */
	public static boolean radiusCheck(AddressDO Ado, GPSInfo oGPS) 
	{
		RMLogger oLogger = RMLogger.getInstance();

		// If the input values are invalid then we don't do anything
		if ((Ado.getLatitude() == null || Ado.getLatitude().length() < 1)
				|| (Ado.getLongitude() == null || Ado.getLongitude().length() < 1))
			return false;

		// -------------------------------------------------------------------------------------------
		// We don't do any analysis of the address if this is a dropoff address
		// and its related pickup hasn't been completed yet. If the pickup has
		// not been completed yet, there is no point analyzing or checking for
		// any kind of auto-arrival / auto-departure etc, since the driver
		// isn't driving the vehicle proper yet (client is still in their
		// house, in line to get on the vehicle), the dropoff endpoint
		// hasn't been constructed properly by then. So, we don't do anything
		// on any dropoffs, until their related pickups are complete.
		// -------------------------------------------------------------------------------------------
		if (!Ado.isPickup()) 
		{
			// A dropoff's MUW is expected to exist, since its pickup address is read without a
			// null check.
			ManifestUnitOfWorkDO oMUW = MUW_RecordManager.getInstance().getMUW(Ado.getMUWkey());

			int iStatus = oMUW.getAddressOneDO().getStatus();
			// A dropoff is analyzed only while its pickup address has status 2 or 3.
			if (iStatus != 2
					&& iStatus != 3) 
			{
				if ((oLogger.getLogFlags() & RMLogger.DEBUG_CAT_TARGET_DETAIL) != 0) 
				{
					String dropOffString = Ado.toLogString();
					String pickupString = oMUW.getAddressOneDO().toLogString();
					oLogger.log(AutoArriveDepartAnalyzer.class,
							"No need to do autoarrive computation for dropOff: "
									+ dropOffString
									+ " because the pickup: "
									+ pickupString
									+ " hasn't been completed yet.",
							RMLogger.DEBUG_CAT_TARGET_DETAIL);
				}
				return false;
			}
		}
		// -------------------------------------------------------------------------------------------

		if ((oLogger.getLogFlags() & RMLogger.DEBUG_CAT_TARGET_DETAIL) != 0) 
		{
			String endPointString = Ado.toString();
			oLogger.log(AutoArriveDepartAnalyzer.class,
					"Analyzing against endPoint: " + endPointString,
					RMLogger.DEBUG_CAT_TARGET_DETAIL);
		}
		// Calculate the distance of the current GPS location from the end of
		// the endpoint
		if (Ado.getRadius() != null && Ado.getRadius().length() > 0
				&& !oGPS.getLatitude().equals(""))
		{
			// The radius is compared in yards, so endpoint radii must be stored in yards. A
			// non-numeric radius throws out of this method.
			double distanceInYards = AutoArriveDepartAnalyzer
					.getDistanceInYards(Ado.getLatitude(), Ado
							.getLongitude(), oGPS.getLatitude(), oGPS
							.getLongitude(), Ado.toLogString());
			if (distanceInYards > Double.parseDouble(Ado.getRadius())) 
			{

				if ((oLogger.getLogFlags() & RMLogger.DEBUG_CAT_TARGET_DETAIL) != 0) 
				{
					String stopString = Ado.toLogString();
					oLogger.log(
							AutoArriveDepartAnalyzer.class,
							"Have left the (geospatial) circle: "
									+ stopString
									+ "; now checking if 'actually entered' the stop's radius. ",
							RMLogger.DEBUG_CAT_TARGET_DETAIL);
				}

				// Flag bit 1 is set on entering the radius and bit 2 after the first fix outside
				// it. Either bit means the stop was entered.
				boolean enteredStopRadius = (((Ado.getStoptStatusFlags() & 2) != 0) || (Ado
						.getStoptStatusFlags() & 1) != 0) ? true
						: false;
				boolean shouldAutoDepart = (Ado.isAutoDeparted() == false);

				if ((oLogger.getLogFlags() & RMLogger.DEBUG_CAT_TARGET_DETAIL) != 0)
					oLogger.log(AutoArriveDepartAnalyzer.class,
							"Entered or exited: " + enteredStopRadius
									+ " AutoDeparted false? : "
									+ shouldAutoDepart,
							RMLogger.DEBUG_CAT_TARGET_DETAIL);

				if (enteredStopRadius && shouldAutoDepart) 
				{
					if ((oLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) 
					{
						String stopString = Ado.toLogString();
						int iCurrStopStatus = Ado.getStatus();
						int iStopStatusFlags = Ado.getStoptStatusFlags();
						oLogger.log(AutoArriveDepartAnalyzer.class,
								"Did we really enter the stop radius "
										+ stopString
										+ "? Current status of stop is: "
										+ iCurrStopStatus
										+ " stop status: "
										+ iStopStatusFlags
										+ " we are leaving the circle.",
								RMLogger.DEBUG_CAT_FLOW);
					}

					// If we just entered the geofence and now we are far
					// away from it, the
					// only case where we will want to send out an
					// auto-depart message is if the status of the stop is
					// not completely virgin (which we know because of the
					// stop status flag).
					// If the stop status flag has a STOP_ENTERED_GEOFENCE
					// flag set, and if the status is NOT virgin, then that
					// is the only case where we send out an autodepart and
					// just return.
					// We set the AutoDepart flag for the address because
					// the dropoff address for which we say we have
					// autodeparted will get set that way.

					if ((Ado.getStoptStatusFlags() & 1) != 0) 
					{
						// The first fix outside after entry only moves the flags from 1 to 2. The
						// depart message goes out on a later outside fix, so a single stray fix
						// cannot trigger it.
						Ado.clearStopStatus();
						Ado.setStopStatusFlags(2);
					}
					else if (Ado.getStatus() != 0)
					{
						if ((oLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) 
						{
							String stopString = Ado.toLogString();
							oLogger.log(
									AutoArriveDepartAnalyzer.class,
									"Since the status of the stop: "
											+ stopString
											+ " is not virgin, sending out auto depart message.",
									RMLogger.DEBUG_CAT_INFO);
						}
						
						// The flag is set before sending so later fixes skip this stop, even if
						// sending fails and is only logged.
						Ado.setAutoDeparted(true);
						AutoArriveDepartAnalyzer.sendAutoDepartMessage(Ado, oGPS);
						return true;
					}
				}
				else // Didn't enter the stop Radius
				{
					if (!oGPS.getLatitude().equals("")) 
					{
						if ((oLogger.getLogFlags() & RMLogger.DEBUG_CAT_TARGET_DETAIL) != 0) 
						{
							String stopString = Ado.toLogString();
							oLogger.log(
									AutoArriveDepartAnalyzer.class,
									"Didn't enter the  (geospatial) circle: "
											+ stopString,
									RMLogger.DEBUG_CAT_TARGET_DETAIL);
						}
					}
					else 
					{
						if ((oLogger.getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) 
						{
							String stopString = Ado.toLogString();
							oLogger.log(AutoArriveDepartAnalyzer.class,
									"GPS Longitude and Latitude are empty"
											+ stopString, RMLogger.DEBUG_CAT_WARN);
						}
					}
				}
			}
			// have entered radius of the address
			else if (distanceInYards < Double.parseDouble(Ado.getRadius())) 
			{

				if ((oLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) 
				{
					String stopString = Ado.toLogString();
					int dropOffStopStatus = Ado.getStoptStatusFlags();
					oLogger.log(AutoArriveDepartAnalyzer.class,
							"Entered stop radius: " + stopString
									+ " with stop flag: " + dropOffStopStatus,
							RMLogger.DEBUG_CAT_INFO);
				}

				// Only mark the geofence as entered if it hasn't been
				// entered yet, meaning the current stop status flag is
				// either zero or set to departed.
				if (Ado.getStoptStatusFlags() == 0 || Ado.getStoptStatusFlags() == 2)  
				{
					Ado.setStopStatusFlags(1);
					
					// We are now marking the muw record / endpoint as "arrived"
					// regardless of whether or not the driver actually turned on
					// arrived. This is done from a behavior perspective, that the
					// driver has gone into the stop aka endpoint, so he must have
					// arrived. Of cause, if he wants to turn on arrived by
					// clicking on the button, he/she can do that,
					// as well.
					MUW_RecordManager oRecMgr = MUW_RecordManager
							.getInstance();
					ManifestUnitOfWorkDO oMUW = oRecMgr.getMUW(Ado
							.getMUWkey());

					// The entry flag is copied to the matching MUW address: endpoint type 0 is
					// address one and type 1 is address two. Other types are not copied.
					if (Ado.getEndPointType() == 0)
						oMUW.getAddressOneDO().setStopStatusFlags(1);
					else if (Ado.getEndPointType() == 1)
						oMUW.getAddressTwoDO().setStopStatusFlags(1);

					// Set stop related event time to now
					EventTimeInfo arrivedEventTime = null;
					// The server-synchronized clock is used when available, otherwise the device
					// clock. The depart time follows the same rule.
					if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
					{
						arrivedEventTime = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()), MainAnchorPoint.getAnchor().getLastOdometerString());
					}
					else
						arrivedEventTime = new EventTimeInfo(new Date(), MainAnchorPoint.getAnchor().getLastOdometerString());
					// This saved event later becomes the arrived time in the auto-depart message.
					Ado.setAutoArriveEvent(arrivedEventTime);

					if ((oLogger.getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0) 
					{
						String stopString = Ado.toLogString();
						String arrivedEventString = Ado.getAutoArriveEvent().toString();
						oLogger.log(
								AutoArriveDepartAnalyzer.class,
								"Entered stop: "
										+ stopString
										+ " for the first time, and auto arrive event: "
										+ arrivedEventString
										+ " is saved.",
								RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
					}
				}
			}
		} else 
		{
			if ((oLogger.getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0) 
			{
				String stopString = Ado.toLogString();
				oLogger.log(AutoArriveDepartAnalyzer.class,
						"Radius not specified for stop: " + stopString,
						RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
			}
		}
		
		return false;
	}

	// ---------------------------------------------------------------------------
	// Helper function for the auto arrive / depart code.
	// This routine physically sends out the auto depart message to the server
	// to report the depart event.
	// ---------------------------------------------------------------------------
	private static void sendAutoDepartMessage(AddressDO Ado,
			GPSInfo oGPS) 
	{
		int msgType = 0;
		RMLogger rLog = RMLogger.getInstance();

		try 
		{
			// Both arguments are checked here because the message needs the endpoint's MUW and the
			// fix.
			if (Ado == null || oGPS == null) 
			{
				String errMsg = "Stop/endpoint or gps info to be sent with the auto depart message is null.";
				rLog.e(AutoArriveDepartAnalyzer.class, errMsg);
				return;
			}

			// Create header for sending back with the message.
			boolean isForServer = true;
			msgType = MessageFormatter.MANIFESTACTIONMSG;
			HeaderInfo oHeader = new HeaderInfo(MainAnchorPoint.getAnchor()
					.getConfigData().getDeviceID(), msgType,
					MessageFormatter.getNextMessageTag(), isForServer);

			// Get what we're interested in for the message, the muw and the
			// event
			MUW_RecordManager oRecMgr = MUW_RecordManager.getInstance();
			ManifestUnitOfWorkDO oMUWDO = oRecMgr.getMUW(Ado.getMUWkey());

			//Do we have the autoArriveEvent?
			EventTimeInfo oArrived = Ado.getAutoArriveEvent();
			// If no auto-arrive event was saved, for example when arrival was set manually, a
			// default event is sent instead.
			if(oArrived == null)
				oArrived = new EventTimeInfo();
			
			EventTimeInfo oDepart = null;
			if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
				oDepart = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()), MainAnchorPoint.getAnchor().getLastOdometerString());
			else
				oDepart = new EventTimeInfo(new Date(), MainAnchorPoint.getAnchor().getLastOdometerString());

			// Get information of the unit of work relating it to this
			// address.
			ManifestUnitOfWorkEvent oMUWEvent = new ManifestUnitOfWorkEvent(oMUWDO.getMUWKindInt(), oMUWDO.getId(),	6, "0", oMUWDO.getPaymentType(), oMUWDO.getPaymentAmount(), String.valueOf(oMUWDO.getNumAttendants()), String.valueOf(oMUWDO.getNumGuests()), String.valueOf(oMUWDO.getNumSvcAnimals()));
			oMUWEvent.setEventOccuredOutsideCircle();

			// narrow the options down to the boolean question -- is this the
			// second line of a manifest
			if (Ado.isPickup() == false)
				oMUWEvent.setPertainsToSecondManifestLine(true);
			else
				oMUWEvent.setPertainsToSecondManifestLine(false);

			ManifestActionMessage autoDepartMessage = new ManifestActionMessage(oHeader, oDepart, oArrived, oMUWEvent, oGPS);
			MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(autoDepartMessage);
			// The arrived stop is departed and the manifest's listeners told, as after a manual depart.
			if (Ado.getStatus() == 1)
				Ado.setStatus(2);
			oRecMgr.addMUW(oMUWDO);
		} 
		catch (Exception e) 
		{
			String msg = UsefulTools.getExceptionStackTrace(e);
			rLog.e(AutoArriveDepartAnalyzer.class,"Error sending autodepartmessage: " + msg);
		}
	}

	/***
	 * This function calculates the distance in yards between the two locations.
	 * The locations are specified through latLow and lonLow (usually stop
	 * location) versus latHigh and lonHigh (usually current location);
	 * 
	 * @param latLow
	 * @param lonLow
	 * @param latHigh
	 * @param lonHigh
	 * @param incomingStopName
	 * @return the distance in yards, or 1000000 if it could not be calculated
	 */
	private static double getDistanceInYards(String latLow, String lonLow, String latHigh, String lonHigh,	String incomingStopName) 
	{
		GeodeticCalculator calc = new GeodeticCalculator();
		Ellipsoid reference = Ellipsoid.WGS84;
		GeodeticCurve curve = null;
		RMLogger rLog = RMLogger.getInstance();

		try 
		{
			if ((rLog.getLogFlags() & RMLogger.DEBUG_CAT_TARGET_DETAIL) != 0)
				rLog.log(AutoArriveDepartAnalyzer.class,
						"Calculating distance between: " + latLow + "/" + lonLow + " and "	+ latHigh + "/" + lonHigh,
						RMLogger.DEBUG_CAT_TARGET_DETAIL);

			// GlobalCoordinates takes latitude then longitude. A parse failure of any string lands
			// in the catch below.
			curve = calc.calculateGeodeticCurve(reference,	new GlobalCoordinates(Double.parseDouble(latLow), Double.parseDouble(lonLow)),	new GlobalCoordinates(Double.parseDouble(latHigh), Double.parseDouble(lonHigh)));

			if ((rLog.getLogFlags() & RMLogger.DEBUG_CAT_TARGET_DETAIL) != 0) 
			{
				double distanceInMeters = curve.getEllipsoidalDistance();
				// 1.09361 converts meters to yards; for example, 100 m becomes 109.361 yd.
				double distanceInYards = distanceInMeters * 1.09361;
				rLog.log(AutoArriveDepartAnalyzer.class,
						"Distance calculated btw stop: " + incomingStopName	+ " w/ location: " + latLow + "/" + lonLow	+ " and current location: " + latHigh + "/" + lonHigh + " is " + distanceInMeters + " meters; " + distanceInYards + " yards",
						RMLogger.DEBUG_CAT_TARGET_DETAIL);
			}
			return (curve.getEllipsoidalDistance() * 1.09361);
		} 
		catch (Exception e) 
		{
			if ((rLog.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) 
			{
				String msg = UsefulTools.getExceptionStackTrace(e);
				rLog.log(AutoArriveDepartAnalyzer.class,
						"Calculating distance In yards resulted in exception: "
								+ msg, RMLogger.DEBUG_CAT_ERROR);
			}
			// 1000000 yards exceeds any radius below that value, so a failed calculation counts as
			// outside the stop.
			return 1000000;
		}
	}

	public void terminate()
	{
		// Only sets the flag. A thread blocked waiting for a fix stays blocked until one arrives.
		m_stopRequested = true;
	}
}
