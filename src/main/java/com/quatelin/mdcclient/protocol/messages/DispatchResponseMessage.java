package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchResponseMessageDO;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

/**
 * Dispatch Response Message (Inbound)
 */
public class DispatchResponseMessage extends AbstractMessage
{
	private DispatchResponseMessageDO m_DispatchResponse = null;
	private MainAnchorPoint m_AnchorPt;

	/**
	 * Instantiates a new dispatch response message
	 * @param anchorPt
	 */
	public DispatchResponseMessage(MainAnchorPoint anchorPt)
	{
		m_AnchorPt = anchorPt;
		init();
	}
	
	/** Constructor for parsing an incoming inbound message
	 * @param anchorPt main anchor point
	 * @param inMsg raw message text */
	public DispatchResponseMessage( MainAnchorPoint anchorPt, String inMsg)
	{
		m_AnchorPt = anchorPt;
		
		try
		{
			//split msg to the header and the actual data section
			String[] sArr = StringHelpers.split(inMsg, '\u0003', false);
			
            //split the header section
			String sTmp = sArr[0];
			m_HeaderInfo = new HeaderInfo( sTmp );

            //split the dispatch id section
			sTmp = sArr[1];
			String[] sTmpArr = StringHelpers.split( sTmp.substring(0, sTmp.length()) , '\u0006', false);
			
			m_DispatchResponse =  new DispatchResponseMessageDO(
					m_AnchorPt,
					Integer.parseInt( sTmpArr[0], 10),	//dispatch ID1
					Integer.parseInt( sTmpArr[1], 10),	//dispatch ID2
					Integer.parseInt( sTmpArr[2], 10) 	//action
			);
		}
		catch( Exception e )
		{
			if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L)
			{
				RMLogger.getInstance().log(this, "Exception in parsing the dispatch response message: " + e.toString()
						, RMLogger.DEBUG_CAT_WARN);
			}
			e.toString();
		}
		
		init();
	}
	
	@Override
	protected void init()
	{
		bRequiresImmediateSend = false;
		bRequiresResponse = false;
		bRequiresACK = m_HeaderInfo.AckRequired();
		bHasGPS = false;
		m_ResponseMessageSize = 0;
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.protocol.messages.AbstractMessage#formatMessage()
	 */
	@Override
	public String formatMessage()
	{
		//do nothing, as this is an inbound message
		return "";
	}
	
	
	
	/**
	 * returns associated DispatchReponseMessageDO
	 */
	public DispatchResponseMessageDO getDispRespMsgDO()
	{
		return m_DispatchResponse;
	}
}
