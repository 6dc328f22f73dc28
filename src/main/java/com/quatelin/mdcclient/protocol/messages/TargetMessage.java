package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.TargetDO;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class TargetMessage
{
	private TargetDO m_TargetDO;
	
	public TargetMessage(String messageText, MainAnchorPoint theAnchorPt)
	{
		String sThisProtocolSection = "";

		String[] arrMessageSections = StringHelpers.split(messageText, '\u0003', false);

		// parse the header info
		sThisProtocolSection = arrMessageSections[0];
		new HeaderInfo (sThisProtocolSection);

		// the main section holds the target
		sThisProtocolSection = arrMessageSections[1];

		// create our target from the main section
		m_TargetDO = new TargetDO(sThisProtocolSection, theAnchorPt);
	}
	
	public TargetDO getTargetDO()
	{
		return m_TargetDO;
	}
}
