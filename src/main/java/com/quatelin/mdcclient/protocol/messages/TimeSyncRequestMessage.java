package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.MessageTagInfo;

/**
 * Requests the current timestamp from the server.
 */
public class TimeSyncRequestMessage extends AbstractMessage 
{
	private MessageTagInfo m_MsgTagInfo = null;
	
	public TimeSyncRequestMessage (MainAnchorPoint theAnchorPt, HeaderInfo theHeaderInfo) throws Exception
	{
		m_AnchorPt = theAnchorPt;
		
		m_MsgTagInfo = new MessageTagInfo (theHeaderInfo.getMsgTag());
		
		if (m_AnchorPt.getConfigData().getDeviceID() == null)
			throw new Exception ("Error while processing ACK - deviceId is null; configData has not been initialized.");
		
		init ();
		
		m_HeaderInfo = theHeaderInfo;
	}
	
	@Override
	protected void init ()
	{
		bRequiresImmediateSend = true;
		bRequiresResponse = true;
		bRequiresACK = true;
		bHasGPS = false;
	}

	@Override
	public String formatMessage() 
	{
		if (m_OriginalFormattedMsg.length() <= 0)
		{
			StringBuffer sbOut = new StringBuffer();
			
			// begin with start char
			sbOut.append ( '\u0001' );
			
			// add header
			sbOut.append ( m_HeaderInfo.formatProtocolSection());
			
			// add separater.
			sbOut.append ( '\u0003');
			
			// 	add message tag
			sbOut.append ( m_MsgTagInfo.formatProtocolSection());
			
			// add end char
			sbOut.append ( '\u0005' );
	
			// now insert the correct msg length into the msg
			m_OriginalFormattedMsg = this.setMsgLength(sbOut);
		}

		return m_OriginalFormattedMsg;
	}
}
