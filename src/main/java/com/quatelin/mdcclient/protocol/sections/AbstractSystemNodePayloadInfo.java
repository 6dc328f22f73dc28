package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;

/**
 * This simply exposes the payload of a system node update.
 * This class is not concrete; subclasses supply the payload.
 * 
 */
public abstract class AbstractSystemNodePayloadInfo extends BaseInfo
{
	// this defines the payload fields for updateable system node msgs
	public abstract class AbstractNodePayload 
	{
		public abstract String [] getFields ();
	}
	
	protected AbstractNodePayload m_Payload = null;
	
	protected int m_PayloadType = 0;
	
	public AbstractSystemNodePayloadInfo ()
	{
		
	}
	
	@Override
	public String formatProtocolSection()
	{
		String sReturnValue = "";
		
		StringBuffer sbBuff = new StringBuffer();
		
		if (m_Payload.getFields() == null || 
				m_Payload.getFields().length < 1)
		{
			if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L)
				RMLogger.getInstance().log(this, 
						"payload has no fields or was null!  using empty string for payload.", 
						RMLogger.DEBUG_CAT_WARN);
		}
		else
		{
			sbBuff.append ( m_Payload.getFields()[0]);
			
			for (int i=1; i<m_Payload.getFields().length; i++)
			{
				sbBuff.append ('\u0007');
				sbBuff.append ( m_Payload.getFields()[i]);
			}
			
			sReturnValue = sbBuff.toString();
		}
		
		return sReturnValue;
	}

	public AbstractNodePayload getPayload() {
		return m_Payload;
	}

	public int getPayloadType() {
		return m_PayloadType;
	}

	public void setPayloadType(int payloadType) {
		m_PayloadType = payloadType;
	}

}
