package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class InboundStatusMessage extends AbstractMessage {
	
	public static final String INBOUNDSTATUSMSG = "00000002";

	
	/*************************************************************
     * Following initializes the InboundStatusMessage and uses
     * GPSInfo and InfoHeader object created by caller
     ************************************************************/
	public InboundStatusMessage(HeaderInfo headerInfo, GPSInfo gpsInfo) {
		super();
		
		m_HeaderInfo = headerInfo;
        m_GPSInfo = gpsInfo;

        // Set up our default behaviors and output message content
        init();
        formatMessage();
    }
	
	/*************************************************************
     * An InboundStatusMessage received from the MDT consists of
     * the HeaderInfo and GPSInfo
     ************************************************************/
	public InboundStatusMessage(String sReceivedMessage, MainAnchorPoint anchor) {
		super();
		
		String[] sMsgArray = StringHelpers.split(sReceivedMessage, '\u0003', false);

		m_HeaderInfo = new HeaderInfo(sMsgArray[0].trim()); // assign the HeaderInfo to a class member
		m_GPSInfo = new GPSInfo(sMsgArray[1].trim());       // assign the GPSInfo to a class member

		// Set up our default behaviors and output message content
		init();
		formatMessage();
	}
	
	protected void init() {
		bRequiresImmediateSend = false;
		bRequiresResponse   = false;
		bRequiresACK         = false;
		bHasGPS              = true;
		m_ResponseMessageSize = 0;
	}
	
	/**************************************************************
     *  Method to format the output message
     *************************************************************/
	public String formatMessage() {
		if ( m_OriginalFormattedMsg.length() <=0)  {
			StringBuffer oMsgBuff = new StringBuffer();
			// create a total buffer for message, then set length field
			oMsgBuff.append('\u0001')
					 .append(m_HeaderInfo.formatProtocolSection())
					 .append('\u0003')
					 .append(formatGPSInfo())
					 .append('\u0005');

			m_OriginalFormattedMsg = setMsgLength( oMsgBuff ); 
		}
		return m_OriginalFormattedMsg;
	}

}
