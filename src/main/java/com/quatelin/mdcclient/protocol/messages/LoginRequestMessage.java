package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.sections.DeviceInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LoginRequestInfo;

public class LoginRequestMessage extends AbstractMessage 
{
	public static final String LOGINMSG = "00000001";
		
	private EventTimeInfo oEventTime;
	private LoginRequestInfo oLoginInfo;
	private ConfigData oConfInfo;
	private DeviceInfo oDeviceInfo;
	
	/*************************************************************
   * Following initializes the Login Message and uses/saves the
   * EventTimeInfo, LoginRequestInfo, ConfigData, DeviceInfo and GPSInfo 
   * objects created by caller
   ************************************************************/
	public LoginRequestMessage(HeaderInfo headerInfo, 
									 EventTimeInfo EventTime,
									 LoginRequestInfo LoginInfo,
									 ConfigData ConfInfo,
									 DeviceInfo DeviceInfo,
									 GPSInfo gpsInfo)
	{
		super();
		m_HeaderInfo = headerInfo;
		oEventTime = EventTime;
		oLoginInfo = LoginInfo;
		oConfInfo = ConfInfo;
		oDeviceInfo = DeviceInfo;
		m_GPSInfo = gpsInfo;

		// Set up our default behaviors and output message content
		init();
		formatMessage();
	}


	protected void init() 
	{
		bRequiresImmediateSend = true;
		bRequiresResponse = true;
		bRequiresACK = m_HeaderInfo.AckRequired();
		bHasGPS = false;
		m_ResponseMessageSize = 255;
	}
	
	public void incrementMsgTag() {
		m_HeaderInfo.setMsgTag(MessageFormatter.getNextMessageTag());
	}
 
	/**************************************************************
    *  Method to format the output message
    *************************************************************/
	public String formatMessage() {
		
		if ( m_OriginalFormattedMsg.length() <=0) 
		{
			// create a total buffer for message, then set length field
			StringBuffer oMsgBuff = new StringBuffer();
			oMsgBuff.append('\u0001')
					 .append(m_HeaderInfo.formatProtocolSection())
					 .append('\u0003')
					 .append(oEventTime.formatProtocolSection())
					 .append('\u0004')
					 .append(oLoginInfo.formatProtocolSection())
					 .append('\u0004')
					 .append(oConfInfo.formatProtocolSection())
					 .append('\u0004');
						
			if ( oDeviceInfo != null ) {
					oMsgBuff.append(oDeviceInfo.formatProtocolSection());
			}

			  oMsgBuff.append('\u0004');
          if ( null != m_GPSInfo ) {
              oMsgBuff.append(formatGPSInfo());
          }
          else {
              oMsgBuff.append(GPSInfo.getEmptyInfo().formatProtocolSection());
          }
				 oMsgBuff.append('\u0005');

          m_OriginalFormattedMsg = setMsgLength(oMsgBuff);

      }

		return m_OriginalFormattedMsg;
	}


}
