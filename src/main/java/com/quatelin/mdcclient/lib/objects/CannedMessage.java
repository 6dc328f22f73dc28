/*
 * Value holder that pairs an anchor point and an event time with a numeric key and message text.
 * All four fields are assigned only in the constructor, and the class offers getters but no
 * setters.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;

public class CannedMessage
{
	private MainAnchorPoint m_AnchorPt;
	private EventTimeInfo m_EventTimeInfo;
	private int m_MessageKey;
	private String m_Message;

	public CannedMessage(MainAnchorPoint anchorPt, EventTimeInfo eventTimeInfo, int messageKey, String message)
	{
		m_AnchorPt = anchorPt;
		m_EventTimeInfo = eventTimeInfo;
		m_MessageKey = messageKey;
		m_Message = message;
	}

	public MainAnchorPoint getAnchor()
	{
		return m_AnchorPt;
	}

	public EventTimeInfo getEventTimeInfo()
	{
		return m_EventTimeInfo;
	}

	public int getKey()
	{
		return m_MessageKey;
	}

	public String getMessage()
	{
		return m_Message;
	}

}
