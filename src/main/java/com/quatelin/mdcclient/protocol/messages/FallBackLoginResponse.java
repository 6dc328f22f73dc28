package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.FallBackLoginResponseInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class FallBackLoginResponse extends AbstractMessage
{
	private FallBackLoginResponseInfo m_fallBackLoginResponseInfo = null;

	public static final int CMD_FALLBACKRSP_MSGCODE = 0xf0;
	
	//fall back
	static public final int CMD_FALLBACKRSP_MINNUMSECTS		= 1;
	static public final int CMD_FALLBACKRSP_SECTNUM_FALLBACKRSP= 0;
	
	public FallBackLoginResponse(String sMsg)
	{
		//splits msg to the header and the data section
		String sArr[] = StringHelpers.split(sMsg, '\u0003', false);
		
		//split the header info
		String sTmp = sArr[0];
		m_HeaderInfo = new HeaderInfo(sTmp);
		
		//splits out the sections
		sTmp = sArr[1];
		m_fallBackLoginResponseInfo = new FallBackLoginResponseInfo(sTmp);
	}
	
	public FallBackLoginResponseInfo getFallBackResponseInfo()
	{
		return m_fallBackLoginResponseInfo;
	}
	
	@Override
	public String toString()
	{
		return new StringBuffer()
		.append("Header: ")
		.append(m_HeaderInfo.toString())
		.append("\n")
		.append("FallBackInfo: ")
		.append(m_fallBackLoginResponseInfo.toString())
		.toString();
	}

	
	@Override
	public String formatMessage() {
		return null;
	}

	@Override
	protected void init() {
	}
}
