package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

/**
 * Driver Action Outbound Message
 */
public class DriverActionMessage extends AbstractMessage
{
	/** Event Time section*/
	private EventTimeInfo	m_EventTime	= null;
	/** Driver Action section */
	private DriverActionInfo m_DriverAction = null;
	  
    /** Constructor for handling outbound messages
     * instantiate object & assign StringBuffer to String
     */
	public DriverActionMessage(HeaderInfo oHeaderInfo, EventTimeInfo oEventTime,
			DriverActionInfo oDriverAction, GPSInfo gpsInfo  ) 
	{
		m_HeaderInfo = oHeaderInfo;
		m_EventTime = oEventTime;
		m_DriverAction = oDriverAction;
		m_GPSInfo = gpsInfo;
		
		init();    
	    formatMessage();
	}
	
	
	/** Constructor for handling inbound replies
	 * instantiate object & assign StringBuffer to String
	 */
	public DriverActionMessage(String sMsg, MainAnchorPoint argAnchorPt)
	{
		//split msg to the header and the data section
		String sArr[] = StringHelpers.split(sMsg, '\u0003', false);
	     	  
		//split the header info
		String sTmp = sArr[0];
		m_HeaderInfo = new HeaderInfo(sTmp.trim());
    	
		//split out the sections
		sTmp = sArr[1];
		sArr = StringHelpers.split(sTmp, '\u0004', false);
    	
		//event time
		m_EventTime = new EventTimeInfo(sArr[0].trim());
		
		//driver action info
		m_DriverAction = new DriverActionInfo(sArr[1].trim());
		
		//set GPS object
		m_GPSInfo = new GPSInfo(sArr[2].trim());
		
		init();    
	    formatMessage();
	}
	
	@Override
	protected void init()
	{
		bRequiresImmediateSend = false;
		bRequiresResponse = false;
		bRequiresACK = m_HeaderInfo.AckRequired();
		bHasGPS = true;
		m_ResponseMessageSize = 0;
	}
	
	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.protocol.messages.AbstractMessage#formatMessage()
	 */
	@Override
	public String formatMessage()
	{
		//handle only once
		if( m_OriginalFormattedMsg.length() <= 0 )
		{
			//Header, EventTime, DriverAction, GPS
			StringBuffer sbTmp = new StringBuffer();
			sbTmp.append( '\u0001' );
			sbTmp.append( m_HeaderInfo.formatProtocolSection() );
			sbTmp.append( '\u0003' );
			sbTmp.append( m_EventTime.formatProtocolSection() );
			sbTmp.append( '\u0004' );
			sbTmp.append( m_DriverAction.formatProtocolSection() );
			sbTmp.append( '\u0004' );
			sbTmp.append( formatGPSInfo() );
			sbTmp.append( '\u0005' );
			
			m_OriginalFormattedMsg = setMsgLength( sbTmp );
		}

		return m_OriginalFormattedMsg;
	}
	
	
	/**
	 * Returns the request ID of the driver action.
	 * 
	 * @return the request ID that this driver action is associated with
	 */
	public String getRequestID()
	{
		return m_DriverAction.getRequestID();
	}
	
	
	/**
	 * @return the driver action section
	 */
	public DriverActionInfo getDriverInfo()
	{
		return m_DriverAction;
	}


	/**
	 * sets GPS information
	 */
	public void setGPSInfo( GPSInfo gpsInfo)
	{
		m_GPSInfo = gpsInfo;
		
	}
}
