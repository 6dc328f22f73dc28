package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.permanentstorage.mailmessages.CannedMessageDO;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

/**
* Driver Canned Message
*/
public class DriverCannedMessage extends AbstractMessage
{
	public static final int CANNEDMSG = 7;

	/** Event Time section*/
	private EventTimeInfo	oEventTime	= null;
	private CannedMessageDO m_CannedMessageDO = null;
	private String oMessage = null;

	/** Constructor for handling outbound messages
	 * instantiate object & assign StringBuffer to String
	 */
	public DriverCannedMessage( MainAnchorPoint anchorPt, HeaderInfo oHeaderInfo, EventTimeInfo oEventTime,
			int	cannedMsgID, GPSInfo gpsInfo ) 
	{
		m_AnchorPt = anchorPt;
		m_HeaderInfo = oHeaderInfo;
		this.oEventTime = oEventTime;
		m_CannedMessageDO = new CannedMessageDO(anchorPt, oHeaderInfo.getMsgTag() , cannedMsgID);
		m_GPSInfo = gpsInfo;
		oMessage = null;

		init();      
		formatMessage();	
	}

	/** Constructor for handling outbound messages for Custom Broadcast messages
	 * instantiate object & assign StringBuffer to String
	 */
	public DriverCannedMessage( MainAnchorPoint anchorPt, HeaderInfo oHeaderInfo,
			EventTimeInfo oEventTime, String oMessage, GPSInfo gpsInfo ) 
	{
		m_AnchorPt = anchorPt;
		m_HeaderInfo = oHeaderInfo;
		this.oEventTime = oEventTime;
		m_CannedMessageDO = new CannedMessageDO(anchorPt, oHeaderInfo.getMsgTag() , oMessage);
		m_GPSInfo = gpsInfo;
		this.oMessage = oMessage;

		init();      
		formatMessage();	
		m_CannedMessageDO.setCannedMessageID(-1);

	}

	
	/** Constructor for handling inbound replies
	 * instantiate object & assign StringBuffer to String
	 */
	public DriverCannedMessage( String sMsg, MainAnchorPoint argAnchorPt )
	{
		//splits msg to the header and the data section
		String sArr[] = StringHelpers.split(sMsg, '\u0003', false);
		
		//split the header info
		String sTmp = sArr[0];
		m_HeaderInfo = new HeaderInfo( sTmp.trim() );
	     
		//splits out the sections
		sTmp = sArr[1];

		sArr = StringHelpers.split(sTmp, '\u0004', false);
		
		//event time info
		oEventTime = new EventTimeInfo(sArr[0]);
	     	  
		//message text ('=' prefixed custom text) or canned message ID
		if( sArr[1].startsWith("=") )
		{
			oMessage = sArr[1].substring(1);
		}
		else
		{
			m_CannedMessageDO = new CannedMessageDO(argAnchorPt, m_HeaderInfo.getMsgTag(), Integer.parseInt(sArr[1].trim()));
		}
     
		//set GPS object
		m_GPSInfo = new GPSInfo(sArr[2].trim());
		
		init();      
		formatMessage();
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
	   		StringBuffer sbTmp = new StringBuffer();
	   		
	   		//Header, EventTime, canned message ID or custom text, GPS
	   		sbTmp.append( '\u0001' );
			sbTmp.append( m_HeaderInfo.formatProtocolSection() );
			sbTmp.append( '\u0003' );
			sbTmp.append( oEventTime.formatProtocolSection() );
			sbTmp.append( '\u0004' );
			
			//no custom text, so send the canned message ID
			if( oMessage == null)
			{
				sbTmp.append(m_CannedMessageDO.getCannedMessageId());
			}
			else
			{
				sbTmp.append( "=" + oMessage );
			}
			
			sbTmp.append( '\u0004' );
			sbTmp.append( formatGPSInfo() );
			sbTmp.append( '\u0005' );
			
			m_OriginalFormattedMsg = setMsgLength( sbTmp );
		}

		return m_OriginalFormattedMsg;
    }
    
    @Override
    protected void init()
	{
		bRequiresImmediateSend = true;
		bRequiresResponse = false;
		bRequiresACK = m_HeaderInfo.AckRequired();
		bHasGPS = true;       
		m_ResponseMessageSize = 0;
	}

	/**
	 * returns associated CannedMessageDO
	 * @return the canned message data object
	 */
	public CannedMessageDO getCannedMsgDO() 
	{
		return m_CannedMessageDO;
	}
	
}
