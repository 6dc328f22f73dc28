/*
 * Periodically resends the GPS fix currently held by the GPSManager as an inbound status message,
 * whether or not the fix has changed. The constructor reads the device ID from the anchor's
 * ConfigData once. Each pass of run() builds a header with a fresh message tag, fetches
 * getLastAVL(), queues one message (or 100 when the logon response asks for a force stall),
 * records that fix as last sent, then sleeps m_sendTimer milliseconds. setGPSInterval and
 * terminate take effect only after the current sleep ends.
 */
package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.InboundStatusMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

// Timer which just sends last GPSInfo in a fixed interval period
public class GPSReportTimer 
	extends Thread
{
	private long m_sendTimer = 0L;
	private String m_sDeviceID = null;
	private GPSManager m_GPSManager = null;
	private ConfigData m_oConfig = null;
	private MainAnchorPoint m_AnchorPt = null;
	private boolean m_MDC_Mode = true;
	/**
	 * Volatile so that a terminate() call from another thread is seen by the loop, which checks it
	 * only before each send.
	 */
	private volatile boolean m_kill = false;
	
	public GPSReportTimer(MainAnchorPoint anchorPt, GPSManager aGPSManager, Long sendTimer) throws WirelessClientException
	{
		m_AnchorPt = anchorPt;
		m_oConfig = m_AnchorPt.getConfigData();
		m_MDC_Mode = m_oConfig.isMDCMode();
		this.m_sDeviceID = m_oConfig.getDeviceID();
		
		m_GPSManager = aGPSManager;
		// Unboxed here, so a null sendTimer throws a NullPointerException from the constructor.
		m_sendTimer = sendTimer;
	}
	
	public void setGPSInterval(long sendTimer)
	{
		// Used by the next Thread.sleep and must be zero or more: a negative value makes sleep
		// throw IllegalArgumentException, which only the InterruptedException handler surrounds,
		// so the thread ends.
		m_sendTimer = sendTimer;
	}
	
	@Override
	public final void run()
	{
		Thread.currentThread().setName(this.getClass().getSimpleName());
		HeaderInfo theHeaderInfo = null;
		
		while(!m_kill)
		{
			try 
			{
				theHeaderInfo = new HeaderInfo(m_sDeviceID, MessageFormatter.INBOUNDSTATUSMSG, MessageFormatter.getNextMessageTag(), false);
				// May be null; a message with a null GPSInfo is still built and queued below, and
				// only the log line differs.
				GPSInfo thePassedGPSInfo = m_GPSManager.getLastAVL();

				if (thePassedGPSInfo != null)
				{
					if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0L)
					{
						RMLogger.getInstance().log(this, "Sending out GPS after fixed interval " +
								"- GPS time is: "+CalendarHelpers.getDateTimeStringFromLong(thePassedGPSInfo.getGPSPositionTime()) + 
								" and curent time is: "+CalendarHelpers.getDateTimeStringFromLong(System.currentTimeMillis())+
								" and difference is: "+((System.currentTimeMillis() - thePassedGPSInfo.getGPSPositionTime())/1000)+" seconds.", RMLogger.DEBUG_CAT_FLOW);
					}
				}		
				else
				{
					if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0L)
					{
						RMLogger.getInstance().log(this, "GPSInfo is null", RMLogger.DEBUG_CAT_FLOW);
					}
				}
				int forceStall = 1;
				if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isForceStall())
					forceStall = 100;
				else
					forceStall = 1;				
				while(forceStall > 0)
				{	// "forceStall" is 100 when the logon response requests it, otherwise 1
					// Each copy gets its own header: the first copy uses the one built above,
					// later copies a new one with the next tag. A refused enqueue throws, which
					// skips the remaining copies and the last-sent update, and the loop goes on to
					// sleep.
					if(!m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(new InboundStatusMessage(theHeaderInfo, thePassedGPSInfo), false))
					{
						throw new WirelessClientException("Unable to queue outbound message.");
					}
					m_GPSManager.setLastSentGPSInfo(thePassedGPSInfo);
					forceStall-=1;
					if(forceStall > 0)
						theHeaderInfo = new HeaderInfo(m_sDeviceID, MessageFormatter.INBOUNDSTATUSMSG, MessageFormatter.getNextMessageTag(), false);
				}
			} 
			catch (Exception e) 
			{
				if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_WARN) != 0L)
				{
					RMLogger.getInstance().log(this, "Exception caught:" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
				}
			}
			
			try
			{
				Thread.sleep(m_sendTimer);
			}
			catch(InterruptedException e)
			{
				if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_ERROR) != 0L)
				{
					RMLogger.getInstance().log(this, "GPS report timer interrupted\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
				}
			}
		}
	}

	public void terminate() 
	{
		m_kill = true;
	}
}
