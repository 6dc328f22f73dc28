package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.MessageTagInfo;

import java.util.Calendar;

/**
 * Heartbeat Request Message
 */
public class HeartbeatRequestMessage extends AbstractMessage
{
	/** Message tag information */
	private MessageTagInfo m_MsgTagInfo	= null;
	private String m_deviceID = "NULL";
	/** Creation time in milliseconds */
	private String m_creationTime = "NULL";
	private ConfigData m_configData = null;
	
	/**
	 * Instantiate object & assign StringBuffer to String
	 * @throws Exception 
	 */
	public HeartbeatRequestMessage(MainAnchorPoint argAnchorPt, HeaderInfo oHeaderInfo) throws Exception
	{
		m_AnchorPt = argAnchorPt;

		m_MsgTagInfo = new MessageTagInfo(oHeaderInfo.getMsgTag());
		
		m_deviceID = m_AnchorPt.getConfigData().getDeviceID();
		if(m_deviceID == null)
		{
			m_deviceID = "NULL"; 
		}
		
		m_creationTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
	
		m_configData = m_AnchorPt.getConfigData();
		
		init();
		
		m_HeaderInfo = oHeaderInfo;
	}
	
	@Override
	protected void init() 
	{
		bRequiresImmediateSend = false;
		bRequiresResponse = true;
		bRequiresACK = true;
		bHasGPS = false;		
	}

	@Override
	public String formatMessage()
	{
 		//handle only once
		if( m_OriginalFormattedMsg.length() <= 0 )
		{
	   		StringBuffer sbTmp = new StringBuffer();
			
			//Header, MessageTagInfo and creation time, ConfigData
			sbTmp.append('\u0001');
			sbTmp.append(m_HeaderInfo.formatProtocolSection());
			sbTmp.append('\u0003');
			sbTmp.append(m_MsgTagInfo.formatProtocolSection());
			sbTmp.append('\u0006');
			sbTmp.append(m_creationTime);
			sbTmp.append('\u0004');
			sbTmp.append(m_configData.formatProtocolSection());

			sbTmp.append('\u0005');

			m_OriginalFormattedMsg = setMsgLength(sbTmp);
		}
		
		return m_OriginalFormattedMsg;
	}	
}
