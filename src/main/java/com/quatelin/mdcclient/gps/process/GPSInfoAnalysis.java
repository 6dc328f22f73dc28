package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSEventListener;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.InboundStatusMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

/**
 * Decides whether a new fix is queued as a status message, based on the time and distance since
 * the last sent fix.
 */
public class GPSInfoAnalysis 
	implements GPSEventListener
{
	/**
	 * A fix is sent only when its distance from the last sent fix is greater than this value, in
	 * meters, as well as at least the configured interval.
	 */
	public static double DISTANCE_BTW_GPS_POINTS_TO_BE_ACCURATE = 30.0f;

	private GPSManager m_theManager;
	private MainAnchorPoint m_AnchorPt;
	private ConfigData m_theConfigData;
	private GPSInfo m_oGPSInfo;
	MathFunctions m_MathHelp;
	/**
	 * Cleared when nothing has been sent yet and the GPS interval is not positive. It is never set
	 * back to true here, so the first-fix branch then stays inactive.
	 */
	private boolean m_sendGPSMsgs = true;

	
	public GPSInfoAnalysis(MainAnchorPoint AnchorPt)
	{	
		m_AnchorPt = AnchorPt;
		m_theConfigData = m_AnchorPt.getConfigData();
		m_MathHelp = new MathFunctions();
	}

	@Override
	public void handleGPSEvent(GPSEvent theEvent)
	{
		try 
		{
			double dDistanceInterval;
			m_theManager = GPSManager.getInstance(m_AnchorPt);
			
			//Get GPS info from the event object and last sent
			m_oGPSInfo = theEvent.getGPSInfo();
			if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_GPS_ANALYSIS) != 0L)
			{
				RMLogger.getInstance().log(this, "m_oGPSInfo - event:  "+m_oGPSInfo.getGPSPositionTime(), RMLogger.DEBUG_CAT_GPS_ANALYSIS);
			}
			GPSInfo LastSent = m_theManager.getLastSentGPSInfo();

			//Find minimum time difference
			long deltaTime;
			// A minimum time below 1 second falls back to 15 s. A configured value of 20 gives
			// 20000 ms.
			if(m_theConfigData.getMinTime() < 1)
			{
				deltaTime = 15000L;	//15 seconds default
			}
			else
			{
				deltaTime = m_theConfigData.getMinTime() * 1000;	//seconds to milliseconds
			}
			
			//Get Distance Interval stored in ConfigData
			int iMPH = (int)(m_AnchorPt.getConfigData().getDeviceProperties() & 0x1000L);
			// Bit 0x1000 of the device properties selects metric. Meters then become kilometers,
			// so 500 gives 0.5, with a default of 0.6. Otherwise yards become miles, so 880 gives
			// 0.5, with a default of 0.3.
			if(iMPH == 4096)
			{
				if(m_theConfigData.getDistanceInterval()<1)
				{
					dDistanceInterval = 0.6;
				}
				else
				{
					dDistanceInterval = this.m_theConfigData.getDistanceInterval() / 1000.0;	//meters to kilometers
				}
			}
			else
			{
				if(m_theConfigData.getDistanceInterval()<1)
				{
					dDistanceInterval = 0.3;
				}
				else
				{
					dDistanceInterval = this.m_theConfigData.getDistanceInterval() / 1760.0;	//yards to miles
				}
			}
			
			// When nothing has been sent yet, the fix is queued at once if the GPS interval is
			// positive. It is always recorded as the login fix.
			if(LastSent == null)
			{	
				if(m_sendGPSMsgs)
				{	//means that there was no GPSInfo message that was previously sent; so send it now but check if deltaGps > 0.
					if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0L)
					{
						RMLogger.getInstance().log(this, "there was no GPSInfo message that was previously sent; so send it now but check if deltaGps > 0.", RMLogger.DEBUG_CAT_FLOW);
					}
					if(m_theConfigData.getGPSInterval() > 0)
					{
						enqueGPSInfoMessage();
					}
					else
					{
						if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0L)
						{
							RMLogger.getInstance().log(this, "deltaGPS <= 0, so no need to send in gps info msgs to rmgate.", RMLogger.DEBUG_CAT_FLOW);
						}
						m_sendGPSMsgs = false;
					}
					if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0L)
					{
						RMLogger.getInstance().log(this, "Speed not set due to gps location being null, so removing the screen blocker if it exists.", RMLogger.DEBUG_CAT_FLOW);
					}
					
					m_theManager.setLoginGPS(m_oGPSInfo);
				}
			}
			else
			{	//Test whether it meets the Time and Distance range of threshold set by configData
				// Stays 0 when a coordinate lacks a '.' after its first character. Such a fix then
				// fails the distance test and is not sent.
				double distance1 = 0.0;
				// Uses GPS position times, not the device clock.
				long deltaTime1 = m_oGPSInfo.getGPSPositionTime() - LastSent.getGPSPositionTime();
				
				//use Location Last & m_oGPSInfo to determine the distance apart from one another, then calculate the distance difference
				if(LastSent.getLatitude().indexOf(".") > 0 && LastSent.getLongitude().indexOf(".") > 0
						&& m_oGPSInfo.getLongitude().indexOf(".") > 0 && m_oGPSInfo.getLongitude().indexOf(".") > 0)
				{	//if lat/long are valid
					distance1 = m_MathHelp.distance(Double.parseDouble(LastSent.getLatitude()), 
							Double.parseDouble(LastSent.getLongitude()), 
							Double.parseDouble(m_oGPSInfo.getLatitude()), 
							Double.parseDouble(m_oGPSInfo.getLongitude()), 
							'M');
					if(iMPH == 4096)
					{
						distance1 = distance1 * 1.609344;	//miles to kilometers
					}
				}
				
				//Send GPS message if minimum requirement is met with GPS Config Settings
				if( (deltaTime1 >= deltaTime) 
				&& (distance1 >= dDistanceInterval)
				&& (distance1 * ((iMPH == 4096) ? 1000.0 : 1609.344) > DISTANCE_BTW_GPS_POINTS_TO_BE_ACCURATE)
				)
				{	
					enqueGPSInfoMessage();				
				}
			}
		}
		catch(Exception e1)
		{
			if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_WARN) != 0L)
			{
				RMLogger.getInstance().log(this, "handleGPSEvent() - Exception caught:"+e1.toString(), RMLogger.DEBUG_CAT_WARN);
			}
		}
	}
	
	/**
	 * Queues the current fix only when its status is 'b'. On success it becomes the last sent fix
	 * and the idle count resets. A queue failure throws, is logged, and leaves the last sent fix
	 * unchanged.
	 */
	private void enqueGPSInfoMessage()
	{
		GPSInfo LastSent = m_theManager.getLastSentGPSInfo();
		
		if(LastSent != null)
		{
			if(LastSent.getLatitude().indexOf(".") > 0 && LastSent.getLongitude().indexOf(".") > 0
					&& m_oGPSInfo.getLongitude().indexOf(".") > 0 && m_oGPSInfo.getLongitude().indexOf(".") > 0)
			{	//if lat/long are valid
				m_MathHelp.distance(Double.parseDouble(LastSent.getLatitude()), 
						Double.parseDouble(LastSent.getLongitude()), 
						Double.parseDouble(m_oGPSInfo.getLatitude()), 
						Double.parseDouble(m_oGPSInfo.getLongitude()), 
						'M');
			}
		}
		
		try 
		{
			if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0L)
			{
				RMLogger.getInstance().log(this, "about to reschedule timer --> deltaTime> =minTime && deltaDistance > distanceInterval", RMLogger.DEBUG_CAT_FLOW);
			}
	
			HeaderInfo theHeaderInfo = new HeaderInfo(m_theConfigData.getDeviceID(), MessageFormatter.INBOUNDSTATUSMSG, MessageFormatter.getNextMessageTag(), true);
			if(m_oGPSInfo.getStatus() == 'b')
			{
				if(!m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(new InboundStatusMessage(theHeaderInfo, m_oGPSInfo), false))
				{
					throw new WirelessClientException("Unable to queue outbound message.");
				}
				
				if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_INFO) != 0L)
				{
					RMLogger.getInstance().log(this, "SettingLastSentGPS", RMLogger.DEBUG_CAT_INFO);			
				}
				m_theManager.setLastSentGPSInfo(m_oGPSInfo);
				m_theManager.resetIdleCount();
			}
		} 
		catch (Exception e) 
		{
			if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_WARN) != 0L)
			{
				RMLogger.getInstance().log(this, "Exception caught:" + e.toString() + " pretty much just swallowing the exceptions, waiting to try again.", RMLogger.DEBUG_CAT_WARN);
			}
		}
	}
}
