package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.EchoDebugIgnore;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

public class DebugInfo extends BaseInfo implements EchoDebugIgnore
{
	private String m_sDbgCAT;
	private String m_sTime;
	private String m_sText;
	
	public DebugInfo (String sDbgCAT, String sTime, String sText)
	{
		m_sDbgCAT = sDbgCAT;
		m_sTime = sTime;
		m_sText = sText;
	}
	
	public DebugInfo (String sDebugMsgText)
	{
		// this may be a split message.
		String[] theSplitMessageSections = StringHelpers.split ( sDebugMsgText, '\u0006', false);
		
		m_sDbgCAT = theSplitMessageSections [0];
		m_sTime = theSplitMessageSections [1];
		m_sText = theSplitMessageSections [2];
	}
	
	@Override
	public String formatProtocolSection()
	{
		return new StringBuffer()
		.append ( m_sDbgCAT )
		.append ( '\u0006')
		.append ( m_sTime )
		.append ( '\u0006')
		.append ( m_sText )
		.toString();		
	}
}
