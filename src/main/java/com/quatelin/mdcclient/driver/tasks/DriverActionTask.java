package com.quatelin.mdcclient.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

/**
 * This class is responsible for sending driver 
 * action messages to the response server.
 */
public class DriverActionTask
{
	private MainAnchorPoint  m_AnchorPt  ;
	private EventTimeInfo    m_EventTimeInfo ;
	private DriverActionInfo m_DriverActionInfo ;

	/** 
	 * The constructor builds the object allowing perform() to be executed.
	 */
	public DriverActionTask 
	( 
			MainAnchorPoint oAnchorPt,
			EventTimeInfo oEventTimeInfo,
			DriverActionInfo oDriverActionInfo 
	)
	{
		m_AnchorPt  = oAnchorPt;
		m_EventTimeInfo = oEventTimeInfo;
		m_DriverActionInfo = oDriverActionInfo;
	}

	/**
	 * <ul>
	 * <li> 1. Confirm the "deviceId" is initialized from the anchor point</li>
	 * <li> 2. Create the DriverActionMessage object from data available</li>
	 * <li> 3. Enqueue the DriverActionMessage to the outbound message manager</li>
	 * </ul>  
	 * @throws Exception To indicate failure.
	 */
	public void perform() throws Exception
	{
		if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L )
		{
			RMLogger.logOutput( this.getClass().getSimpleName(), "Inside DriverAction execute method.", RMLogger.DEBUG_CAT_INFO );
		}


		//
		// 1. Confirm the "deviceId" is initialized from the anchor point
		//
		String sDeviceId = m_AnchorPt.getConfigData().getDeviceID();
		if(sDeviceId == null)
		{
			// The device-ID format string is filled with this task's title.
			String sErrMsg = String.format(StringsText.deviceIDNull(), TitlesText.driverActionTask());
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L )
			{
				RMLogger.logOutput( this.getClass().getSimpleName(), sErrMsg, RMLogger.DEBUG_CAT_ERROR );
			}
			// Thrown before the try, so this is the failure perform() passes to its caller. Failures
			// after message creation are logged below and rethrown.
			throw new Exception(sErrMsg);
		}


		//
		// 2. Create the DriverActionMessage object from data available
		//
		DriverActionMessage oDriverActionMsg = new DriverActionMessage
		(
				new HeaderInfo( sDeviceId, MessageFormatter.DRIVERACTIONMSG, MessageFormatter.getNextMessageTag(), true, m_AnchorPt ),
				m_EventTimeInfo,
				m_DriverActionInfo,
				GPSManager.getLatestGPS( m_AnchorPt )
		);


		//
		// 3. Enqueue the DriverActionMessage to the outbound message manager
		//
		try
		{
			//
			// attempt to communicate with the resource server:
			//
			if ( !m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(oDriverActionMsg, false) )
			{
				// Caught by the catch below, logged, and propagated.
				throw new WirelessClientException( "Unable to queue outbound message." );
			}

			
			//
			// Fail if the TTL has expired:
			//
			if ( m_AnchorPt.m_MsgCntxt.ttlExpired() )
			{
				if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L )
				{
					RMLogger.logOutput( this.getClass().getSimpleName(), "TTL Expired while waiting for driver action ACK.", RMLogger.DEBUG_CAT_WARN );
				}
				
				throw new Exception( "Communication Failure." ); 
			}

			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L )
			{
				RMLogger.logOutput( this.getClass().getSimpleName(), "Driver action message was ACK\'d.  Clearing driverAction in anchor point.", RMLogger.DEBUG_CAT_WARN );
			}

			// Cleared here on success, and again in finally.
			m_AnchorPt.setDriverActionInfo( null );

		}
		catch ( Exception e )
		{
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L )
			{
				RMLogger.logOutput( this.getClass().getSimpleName(), "Caught Exception trying to send driver action message.", RMLogger.DEBUG_CAT_WARN );
			}

			// Passes the failure on, so the caller knows the message was not sent.
			throw e;
		}

		finally
		{
			//
			// Leave the Msg context & clear out the driverAction from the anchor point
			//
			m_AnchorPt.m_MsgCntxt.releaseOwnership();
			// The driver action is cleared on every path past message creation, including
			// failures. It is never left pending for a retry.
			m_AnchorPt.setDriverActionInfo( null );
		}
	}

}
