package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class LogoffMessage extends AbstractMessage {
	
	public static final String LOGOFFMSG = "00000003";
	
	private EventTimeInfo oEventTime;
	
	/*************************************************************
     * Following initializes the Logoff Message and uses/saves the
     * EventTimeInfo and GPSInfo objects created by caller
     ************************************************************/
	public LogoffMessage(HeaderInfo headerInfo, EventTimeInfo EventTime, GPSInfo gpsInfo) {
		super();
		m_HeaderInfo = headerInfo;
		oEventTime = EventTime;
		m_GPSInfo = gpsInfo;

		// Set up our default behaviors and output message content
        init();
        formatMessage();
    }
	/*************************************************************
     * An LogoffMessage received from the MDT consists of
     * the HeaderInfo, EventTimeInfo and GPSInfo
     ************************************************************/
	public LogoffMessage(String sReceivedMessage, MainAnchorPoint anchor) {
		super();
		String[] sMsgArray = StringHelpers.split(sReceivedMessage, '\u0003', false);

		m_HeaderInfo = new HeaderInfo(sMsgArray[0].trim()); // assign the HeaderInfo to a class member

		sMsgArray = StringHelpers.split(sMsgArray[1], '\u0004', false);
		oEventTime = new EventTimeInfo(sMsgArray[0]); // assign EventTimeInfo to a class member
		m_GPSInfo = new GPSInfo(sMsgArray[1].trim());  // assign the GPSInfo to a class member
		// Set up our default behaviors and output message content
		init();
		formatMessage();
	}
	
    protected void init() {
        bRequiresImmediateSend = false;
        bRequiresResponse      = false;
        bRequiresACK           = m_HeaderInfo.AckRequired();
        bHasGPS                = true;
        m_ResponseMessageSize  = 0;
    }
    
	/**************************************************************
     *  Method to format the output message
     *************************************************************/
	
	public String formatMessage() {
		if ( m_OriginalFormattedMsg.length() <=0) 
		{

			StringBuffer oMsgBuff = new StringBuffer();
			oMsgBuff.append('\u0001')
					 .append(m_HeaderInfo.formatProtocolSection())
					 .append('\u0003')
					 .append(oEventTime.formatProtocolSection())
					 .append('\u0004')
					 .append(formatGPSInfo())
					 .append('\u0005');

			m_OriginalFormattedMsg = setMsgLength( oMsgBuff );

		}
		return m_OriginalFormattedMsg;
	}

}
