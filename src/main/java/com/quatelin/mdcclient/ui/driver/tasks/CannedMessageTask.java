/*
 * A UI-side task that registers itself as its own Executable. When executed, it builds an
 * engine-side CannedMessageTask from the stored anchor, event time info and message key, then runs
 * it. Any exception from perform() is printed, logged as a warning and stored with setThrowable
 * instead of being rethrown.
 */
package com.quatelin.mdcclient.ui.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.RMMobileClientException;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;

public class CannedMessageTask extends SimpleCancellableTask implements Executable 
{
	private com.quatelin.mdcclient.driver.tasks.CannedMessageTask  m_engineCannedMsgTask;
	private String m_FailureMsgDeliveryText;
	private MainAnchorPoint m_AnchorPt;
	private EventTimeInfo	m_EventTimeInfo;
	private int m_MessageKey;
	
	public CannedMessageTask(MainAnchorPoint mainAnchorPoint, EventTimeInfo eventTimeInfo, int messageKey) 
	{
		super(mainAnchorPoint);
		setExecutable(this);
		m_AnchorPt = mainAnchorPoint;
		m_EventTimeInfo = eventTimeInfo;
		m_MessageKey = messageKey;

	}
		
	public void execute()
	{
		m_AnchorPt.logInfo("CannedMessageTask", "Inside UI CannedMessageTask execute method.");
		// A new engine task is built on each execute call, so repeated runs share no engine state.
		m_engineCannedMsgTask = new com.quatelin.mdcclient.driver.tasks.CannedMessageTask(
				m_AnchorPt, m_EventTimeInfo, m_MessageKey);
		
		try
		{
			m_engineCannedMsgTask.perform();
		}
		catch(RMMobileClientException rme)
		{
			rme.printStackTrace();
			m_AnchorPt.logWarn("CannedMessageTask","RMMobileClientException: " + rme.getMessage());
			setThrowable(rme);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			m_AnchorPt.logWarn("CannedMessageTask","Exception: " + e.getMessage());
			setThrowable(e);
		}
	}
	
	public String getDisplayTextForFailedLogin()
	{
		
		return m_FailureMsgDeliveryText;
	}
}
