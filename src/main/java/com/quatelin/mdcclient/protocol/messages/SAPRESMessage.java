package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.PromptAnswerDataInfo;

public class SAPRESMessage extends AbstractMessage
{

  private EventTimeInfo       m_EventTimeInfo;
  private PromptAnswerDataInfo      m_PromptAnswerDataInfo;
  

	// Basic format of SAPRES is:
	// Header + EventTime + Prompt Answer Data + GPS Info
	//
	//
	// [0x01]
	// HEADER
	// [0x03]
	// [EVENT_TIME]
	// [0x04]
	// [PROMPT_ANSWER_DATA]
	// [0x04]
	// GPS Data
	// [0x05]


	public SAPRESMessage(HeaderInfo hdrInfo, EventTimeInfo evtInfo,
	    PromptAnswerDataInfo papdi, GPSInfo gpsInfo) {
		this.m_HeaderInfo = hdrInfo;
		this.m_EventTimeInfo = evtInfo;
		this.m_PromptAnswerDataInfo = papdi;
		this.m_GPSInfo = gpsInfo;
    init();
		this.formatMessage();
	}

	public SAPRESMessage(String message, MainAnchorPoint anchor)
	{

		// First split up the sections
		String[] sections = StringHelpers.split(message, '\u0003', false);

		m_HeaderInfo = new HeaderInfo(sections[0].trim());

		sections = StringHelpers.split(sections[1], '\u0004', false);

		// We now have the various pieces, so parse them up and make them!

		m_EventTimeInfo = new EventTimeInfo(sections[0]);
		m_PromptAnswerDataInfo = new PromptAnswerDataInfo(sections[1]);
		m_GPSInfo = new GPSInfo(sections[2].trim());
    init();
		formatMessage();
	}

	public PromptAnswerDataInfo getSAPRESMessageInfo()
	{
		return this.m_PromptAnswerDataInfo;
	}

	public String formatMessage()
	{
		if (this.m_OriginalFormattedMsg.length() <= 0)
		{
			StringBuffer tMsg = new StringBuffer();
			tMsg.append('\u0001');
			tMsg.append(m_HeaderInfo.formatProtocolSection());
			tMsg.append('\u0003');
			tMsg.append(m_EventTimeInfo.formatProtocolSection());
			tMsg.append('\u0004');
			tMsg.append(this.m_PromptAnswerDataInfo.formatProtocolSection());
			tMsg.append('\u0004');
			tMsg.append(this.formatGPSInfo());
			tMsg.append('\u0005');
			this.m_OriginalFormattedMsg = setMsgLength(tMsg);
		}
		return m_OriginalFormattedMsg;
	}
  
  @Override
  protected void init() {
    this.bRequiresImmediateSend = false;
    this.bRequiresResponse = false;
    this.bRequiresACK = this.m_HeaderInfo.AckRequired();
    this.bHasGPS = true;
    this.m_ResponseMessageSize = 255; // generous size for the response
  }
}
