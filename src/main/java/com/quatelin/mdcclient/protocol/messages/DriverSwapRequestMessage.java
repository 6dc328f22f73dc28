package com.quatelin.mdcclient.protocol.messages;

import java.util.Date;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.sections.DeviceInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LoginRequestInfo;

/**
 * Driver Swap Request Message
 */
public class DriverSwapRequestMessage extends AbstractMessage
{
	/** Event Time section*/
	private EventTimeInfo	oEventTime	= null;
	
	/** Driver Login Info section */
	private LoginRequestInfo oLoginInfo = null;
	
	/** Configuration section*/
	private ConfigData oConfInfo 	= null;
	
	/** Optional Information*/
	private DeviceInfo oDeviceInfo = null;
	
   /** Constructor for handling outbound messages
    * instantiate object & assign StringBuffer to String
    */
	public DriverSwapRequestMessage( HeaderInfo m_HeaderInfo, LoginRequestInfo oLoginInfo )
	{
		this.m_HeaderInfo = m_HeaderInfo;
		this.oEventTime = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()));
		this.oLoginInfo = oLoginInfo;
		this.oConfInfo = MainAnchorPoint.getAnchor().getConfigData();
		init();
		formatMessage();
	}
	
	/** Constructor for handling outbound messages
    * instantiate object & assign StringBuffer to String
    */
	public DriverSwapRequestMessage( HeaderInfo m_HeaderInfo, EventTimeInfo oEventTime, LoginRequestInfo oLoginInfo,
			ConfigData oConfInfo, DeviceInfo oDeviceInfo, GPSInfo m_GPSInfo)
	{
		this.m_HeaderInfo = m_HeaderInfo;
		this.oEventTime = oEventTime;
		this.oLoginInfo = oLoginInfo;
		this.oConfInfo = oConfInfo;
		this.oDeviceInfo = oDeviceInfo;
		this.m_GPSInfo = m_GPSInfo;
		
		init();    
	    formatMessage();
	}
	
	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.protocol.messages.AbstractMessage#init()
	 */
	@Override
	protected void init()
	{
		bRequiresImmediateSend = true;
		bRequiresResponse = true;
		bRequiresACK = m_HeaderInfo.AckRequired();
		bHasGPS = false;
		m_ResponseMessageSize = 255;    
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.protocol.messages.AbstractMessage#formatMessage()
	 */
	@Override
	public String formatMessage()
	{
		//handle only once
		if( m_OriginalFormattedMsg.length() <= 0 )
		{
			//Header, EventTime, LoginRequest, ConfigData, DeviceInfo, GPS, auth UID
			StringBuffer sbTmp = new StringBuffer();

			sbTmp.append( '\u0001' );
			sbTmp.append( m_HeaderInfo.formatProtocolSection() );
			sbTmp.append( '\u0003' );
			sbTmp.append( oEventTime.formatProtocolSection() );
			sbTmp.append( '\u0004' );
			sbTmp.append( oLoginInfo.formatProtocolSection() );
			sbTmp.append( '\u0004' );		  
			sbTmp.append( oConfInfo.formatProtocolSection() );
			sbTmp.append( '\u0004' );
			if( oDeviceInfo != null )
			{
				sbTmp.append( oDeviceInfo.formatProtocolSection() );
			}
			sbTmp.append( '\u0004' );
			if(m_GPSInfo != null)
			{
				sbTmp.append( formatGPSInfo() );
			} 
			else
			{
				sbTmp.append( GPSInfo.getEmptyInfo().formatProtocolSection() );
			}
			sbTmp.append( '\u0004' );
			sbTmp.append( MainAnchorPoint.getAnchor().getAuthUID() ); 
			sbTmp.append( '\u0005' );

			m_OriginalFormattedMsg = setMsgLength( sbTmp );
		}

		return m_OriginalFormattedMsg;
	}
}
