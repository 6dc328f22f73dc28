package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.lib.utils.StringHelpers;

public class DriverActionInfo extends BaseInfo
{
	// these define what type of driver action is being sent.
	public static final int ACTION_TYPE_ON_BREAK = 0;
	public static final int ACTION_TYPE_OFF_BREAK = 1;
	public static final int ACTION_TYPE_START_EMERGENCY = 2;
	public static final int ACTION_TYPE_END_EMERGENCY = 3;
	public static final int ACTION_TYPE_CANCEL_BREAK_REQUEST = 4;
	
	public static final int ACTION_TYPE_RTT = 5;
	public static final int ACTION_TYPE_PRTT = 6;
	
	// this is to request a run swap.
	public static final int ACTION_TYPE_RUN_SWAP_REQUEST = 7;
	
	//section fields
	private int m_ActionType = 0;
	private int m_ActionContext = 0;
	private String m_RequestKey = null;
	
	/**
	 * Needs an action type, action context and request key.
	 */
	public DriverActionInfo (int theActionType, int theActionContext, String theRequestKey)
	{
		m_ActionType = theActionType;
		m_ActionContext = theActionContext;
		m_RequestKey = theRequestKey;
	}   
	
	
	
	public DriverActionInfo (String sDriverActionSectionText)
	{
		// this may be a split message.
		String[] theSplitMessageSections = StringHelpers.split ( sDriverActionSectionText, '\u0006', false);
		
		try
		{
			m_ActionType = Integer.parseInt(theSplitMessageSections[0]);
		}
		catch (Exception e)
		{
		}
		
		try
		{
			m_ActionContext = Integer.parseInt(theSplitMessageSections[1]);
		}
		catch (Exception e)
		{
		}
		
		m_RequestKey = theSplitMessageSections[2];
	}
	
	@Override
	public String formatProtocolSection ()
	{
		return new StringBuffer ()
						.append (Integer.toString(m_ActionType))				
						.append ('\u0006')
						
						// the action context is only sent for action type 0
						.append ((m_ActionType == ACTION_TYPE_ON_BREAK ? Integer.toString(m_ActionContext) : ""))
						.append ('\u0006')
						
						.append (m_RequestKey)
						.toString();			
	}

	public void setActionType(int actionType) {
		m_ActionType = actionType;
	}
	
	public int getActionType() {
		return m_ActionType;
	}
	
	public void setActionContext(int actionContext) {
		m_ActionContext = actionContext;
	}

	public void setRequestID(String dpLock) {
		m_RequestKey = dpLock;
	}
	
	public String getRequestID() {
		return m_RequestKey;
	}
}
