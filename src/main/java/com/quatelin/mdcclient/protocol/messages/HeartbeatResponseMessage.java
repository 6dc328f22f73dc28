package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.HeartbeatResponseInfo;

/**
* Heartbeat Response Message
*/
public class HeartbeatResponseMessage extends AbstractMessage
{
	/** heartbeat response information */
	private HeartbeatResponseInfo m_HeartbeatResponseInfo	= null;
	 
	/** Constructor for handling inbound replies
     * instantiate object & assign StringBuffer to String
	 */
	public HeartbeatResponseMessage( String sMsg)  
	{
		//split msg to the header and the data section
		String sArr[] = StringHelpers.split(sMsg, '\u0003', false);
	     
		//split the header info
		m_HeaderInfo = new HeaderInfo(sArr[0]);
	     	  
		//heartbeat response info
		m_HeartbeatResponseInfo = new HeartbeatResponseInfo(sArr[1]);
	}
	
	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.protocol.messages.AbstractMessage#init()
	 */
	@Override
	protected void init()
	{
		bRequiresImmediateSend = false;
		bRequiresResponse = false;
		bRequiresACK = false;
		bHasGPS = false;
		m_ResponseMessageSize = 0;
	}
	
	/**
	 * method to return heartbeat response info instance
	 * @return HeartbeatResponseInfo
	 */
	public HeartbeatResponseInfo getHeartbeatResponseInfo(){
		return  m_HeartbeatResponseInfo;
	}


	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.protocol.messages.AbstractMessage#formatMessage()
	 */
	@Override
	public String formatMessage()
	{
		//inbound message, so no need to format anything
		return "";
	}

	
}
