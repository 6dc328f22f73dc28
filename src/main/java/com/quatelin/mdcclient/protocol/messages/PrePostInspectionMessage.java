package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.PrePostInspectionInfo;

public class PrePostInspectionMessage extends AbstractMessage {

	private EventTimeInfo m_EventTimeInfo;
	private PrePostInspectionInfo m_PrePostInspectionInfo;
	
	public PrePostInspectionMessage(HeaderInfo headerInfo, EventTimeInfo eventTimeInfo,
			PrePostInspectionInfo prePostInspectionInfo, GPSInfo gpsInfo){
		m_HeaderInfo = headerInfo;
		m_EventTimeInfo = eventTimeInfo;
		m_PrePostInspectionInfo = prePostInspectionInfo;
		m_GPSInfo = gpsInfo;
		init();
		formatMessage();
	}

	public PrePostInspectionMessage(String sMsg, MainAnchorPoint anchor) {
		String[] parsedMsg = StringHelpers.split(sMsg, '\u0003', false);
		m_HeaderInfo = new HeaderInfo(parsedMsg[0].trim());	
		parsedMsg = StringHelpers.split(parsedMsg[1], '\u0004', false);
		m_EventTimeInfo = new EventTimeInfo(parsedMsg[0]);
		m_PrePostInspectionInfo = new PrePostInspectionInfo(parsedMsg[1]);
		m_GPSInfo = new GPSInfo(parsedMsg[2].trim());
		init();
		formatMessage();
	}

	@Override
	public String formatMessage(){
		StringBuffer retVal = new StringBuffer();
		retVal.append('\u0001');
		retVal.append(m_HeaderInfo.formatProtocolSection());
		retVal.append('\u0003');	//x03
		retVal.append(m_EventTimeInfo.formatProtocolSection());
		retVal.append('\u0004');	//x04
		retVal.append(m_PrePostInspectionInfo.formatProtocolSection());
		retVal.append('\u0004');
		retVal.append(formatGPSInfo());
		retVal.append('\u0005');	//x05

		m_OriginalFormattedMsg = setMsgLength(retVal);
		return m_OriginalFormattedMsg;
	}

	@Override
	protected void init() {
		bRequiresImmediateSend = false;
		bRequiresResponse = false;
		bRequiresACK = m_HeaderInfo.AckRequired();
		bHasGPS = true;
		m_ResponseMessageSize = 255;
	}
}
