package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.TimeSyncResponseInfo;

public class TimeSyncResponseMessage extends AbstractMessage 
{
	private TimeSyncResponseInfo m_TimeSyncResponseInfo;

	public TimeSyncResponseMessage(String sFullMessageText)
	{
		String sThisProtocolSection = "";

		String[] rawMessageSections = StringHelpers.split(sFullMessageText, '\u0003', false);

		// parse the header info
		sThisProtocolSection = rawMessageSections [0];
		m_HeaderInfo = new HeaderInfo (sThisProtocolSection);
		
		// parse the main message.
		sThisProtocolSection = rawMessageSections [1];
		m_TimeSyncResponseInfo = new TimeSyncResponseInfo (sThisProtocolSection);
	}
	
	@Override
	protected void init ()
	{
		bRequiresImmediateSend = false;
		bRequiresResponse = false;
		bRequiresACK = false;
		bHasGPS = false;
		m_ResponseMessageSize = 0;
	}
	
	public TimeSyncResponseInfo getTimeSyncResponseInfo ()
	{
		return m_TimeSyncResponseInfo;
	}
	
	/**
	 * @return always an empty string.
	 */
	@Override
	public String formatMessage() 
	{
		return "";
	}
}
