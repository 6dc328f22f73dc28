package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

/**
* Driver Respond Message
*/
public class DriverResponseMessage extends AbstractMessage
{
	public static final int OK = 0;
	public static final int YES = 1;
	public static final int NO = 2;
	
	private EventTimeInfo oEventTimeInfo	= null;
	private String sMsgInstanceID	= null;
	private int iResponse			= 0;
	
	   /** Constructor for handling outbound messages
     * instantiate object & assign StringBuffer to String
     */
	public DriverResponseMessage( HeaderInfo oHeaderInfo, EventTimeInfo oEventTimeInfo,
			String sMsgInstanceID, int iResponse, GPSInfo gpsInfo ) 
	{
		m_HeaderInfo = oHeaderInfo;
		this.oEventTimeInfo	= oEventTimeInfo;
		m_GPSInfo = gpsInfo;
		this.sMsgInstanceID	= sMsgInstanceID;
		this.iResponse = iResponse;
		
		init();      
		formatMessage();	
	}
	
	
	/** Constructor for handling inbound replies
     * instantiate object & assign StringBuffer to String
     */
	public DriverResponseMessage( String sMsg, MainAnchorPoint argAnchorPt )  
	{
		//split msg to the header and the data section
		String sArr[] = StringHelpers.split(sMsg, '\u0003', false);
		
		//split the header info
		String sTmp = sArr[0];
		m_HeaderInfo = new HeaderInfo( sTmp.trim() );
		
		//splits out the sections
		sTmp = sArr[1];

		sArr = StringHelpers.split(sTmp, '\u0004', false);
		
		//event time info
		oEventTimeInfo = new EventTimeInfo(sArr[0]);
	     	  
		//driver data
		sTmp = sArr[1];

		String sRecArr[] = StringHelpers.split(sTmp, '\u0006', false);		

		//message ID
		sMsgInstanceID = sRecArr[0];
		
		//reply ID
		iResponse = Integer.parseInt( sRecArr[1]);
     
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
			//Header, EventTime, MsgInstID and Response, GPS
			StringBuffer sbTmp = new StringBuffer();

			sbTmp.append('\u0001');
			sbTmp.append(m_HeaderInfo.formatProtocolSection());
			sbTmp.append('\u0003');
			sbTmp.append(oEventTimeInfo.formatProtocolSection());
			sbTmp.append('\u0004');
			sbTmp.append(sMsgInstanceID);
			sbTmp.append('\u0006');
			sbTmp.append( Integer.toString(iResponse) );
			sbTmp.append('\u0004');
			sbTmp.append(formatGPSInfo());
			sbTmp.append('\u0005');

			m_OriginalFormattedMsg = setMsgLength( sbTmp );
		}
		
		return m_OriginalFormattedMsg;
	}	
}
