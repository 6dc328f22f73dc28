package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

/**
 * This is the response information class to hold message fields decoded from raw message received from rm server.
 *
 */
public class FallBackLoginResponseInfo extends BaseInfo 
{
	public static final int MSGSECT_FALLBACKRSP_FIELDNUM_STATUS = 0;  // mandatory field
	public static final int MSGSECT_FALLBACKRSP_MINNUMFIELDS = MSGSECT_FALLBACKRSP_FIELDNUM_STATUS + 1;
	
	// Integer version of fallback login status
	private int m_iStatus;
	
	// status response values
	public static final int FALLBACK_STATUS_SUCCESS = 0;
	public static final int FALLBACK_STATUS_FAILURE_RMGATE_IS_AVAILABLE = 1;
	public static final int FALLBACK_STATUS_FAILURE_INCOMPLETE_CONFIG = 10;
	public static final int FALLBACK_STATUS_FAILURE_SYSERR = 99;
	
	public FallBackLoginResponseInfo (String sFallBackResponse)
	{
		String[] theSplitMessageSections = StringHelpers.split ( sFallBackResponse, '\u0006', false);
		
		if (theSplitMessageSections.length >= MSGSECT_FALLBACKRSP_MINNUMFIELDS)
			m_iStatus = Integer.parseInt(theSplitMessageSections[MSGSECT_FALLBACKRSP_FIELDNUM_STATUS]);
		else
		{
			m_iStatus = FALLBACK_STATUS_FAILURE_SYSERR;
			RMLogger.getInstance().log(this, "Invalid number of fields received in fallback response section: " + theSplitMessageSections.length + "; total number of fields expected are: " + MSGSECT_FALLBACKRSP_MINNUMFIELDS, RMLogger.DEBUG_CAT_ERROR);
		}
	}
	
	public int getFallBackLoginStatus ()
	{
		return m_iStatus;
	}
	
	@Override
	public String toString ()
	{
		return (new StringBuffer()).append("Status: ").append(m_iStatus).toString();
	}
	
	@Override
	public String formatProtocolSection() 
	{
		return null;
	}

}
