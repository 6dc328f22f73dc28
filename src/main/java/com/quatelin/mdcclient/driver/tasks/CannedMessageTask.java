package com.quatelin.mdcclient.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.CannedMessage;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.permanentstorage.mailmessages.CannedMessageDO;
import com.quatelin.mdcclient.protocol.messages.DriverCannedMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.screens.MailBoxTouchScreen;

/**
 * This class is responsible for sending canned messages to the 
 * response server.  The user gets feedback in the Screen as to 
 * what the results are.
 * 
 * <br> <br>
 *
 * The message is given either by its key or by its text.
 */
public class CannedMessageTask
{
	/**
	 *  Reference to the main anchor point of the application
	 */      
	private MainAnchorPoint m_AnchorPt;
	
	/**
	 *  Reference to the event Time Information to send to 
	 *  ResponseServer
	 */
	private EventTimeInfo m_EventTimeInfo;
	
	/**
	 *  Key on which data is configured
	 */
	private int m_MessageKey;
 
	/**
	 *  Flag to indicate if resources have been committed.
	 */
	private boolean m_Ready;

	/**
	 *  Failure text collected during processing
	 */
	private String m_FailureMsgDeliveryText;
	
	/**
	 *  String form of the message used when the message is not known in advance.
	 */
	private String m_Message;
	
	/** 
	 * The constructor builds the object allowing perform() to be executed.
	 * @param oAnchorPt is the root of all application references.
	 * @param oEventTimeInfo is a reference to the object to be inserted into the
	 *  message before sending it.
	 * @param iMessageKey is the key of the configured message to be sent.
	 */
	public CannedMessageTask 
	( 
		MainAnchorPoint			oAnchorPt,
		EventTimeInfo			oEventTimeInfo,
		int						iMessageKey
	)
	{
		m_AnchorPt         = oAnchorPt;
		m_EventTimeInfo    = oEventTimeInfo;
		m_MessageKey       = iMessageKey;
		m_Message          = null;
	}

	/** 
	 * The constructor builds the object allowing perform() to be executed.
	 * @param oAnchorPt is the root of all application references.
	 * @param oEventTimeInfo is a reference to the object to be inserted into the
	 *  message before sending it.
	 * @param sMessage is the text of the canned message to send.
	 */
	public CannedMessageTask 
	( 
		MainAnchorPoint			oAnchorPt,
		EventTimeInfo			oEventTimeInfo,
		String					sMessage
	)
	{
		m_AnchorPt         = oAnchorPt;
		m_EventTimeInfo    = oEventTimeInfo;
		m_Message          = sMessage;
	}

	/**
	 * The constructor builds the task to send a message object
	 * to the server. (The mail box has a full CannedMessage) 
	 * @param oAnchorPt is a reference to the main anchor point.
	 * @param oMsg is the canned message to send.
	 */
	public CannedMessageTask 
	(
		MainAnchorPoint			oAnchorPt,
		CannedMessage			oMsg 
	)
	{
		m_AnchorPt         = oAnchorPt;
		m_EventTimeInfo    = oMsg.getEventTimeInfo();
		m_MessageKey       = oMsg.getKey();
		m_Message          = oMsg.getMessage();
	}
	
	/**
	 * Sends the contained canned message to the ResponseServer and waits
	 * until it is acknowledged or its TTL expires.
	 * An acknowledged message is added into the mailbox.
	 * Since this process has user feedback, the result text is tracked
	 * during processing.<br>
	 * <br> 
	 * The function is structured in the following order:
	 * <ul>
	 * <li> 1. Confirm the "deviceId" is initialized from the anchor point</li>
	 * <li> 2. Create the DriverCannedMessage object from data available</li>
	 * <li> 3. Call takeOwnership on the anchor points MessageContext object</li>
	 * <li> 4a. Enqueue the DriverCannedMessage to the outbound message manager</li>
	 * <li> 4b. Successful Ack? Add the DriverCannedMessage to the mail box</li>
	 * <li> 4c. TTL expired? Fail</li>
	 * </ul>  
	 * @throws Exception To indicate failure.
	 */
	public void perform() throws Exception
	{
		// Cleared at the start of every run so the catch and finally blocks release the message
		// context only when this call actually took ownership.
		m_Ready = false;

		if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L )
		{
			RMLogger.logOutput( this.getClass().getSimpleName(), "Inside CannedMessageTask execute method.", RMLogger.DEBUG_CAT_FLOW );
		}

		// Cleared so text from an earlier run cannot leak into this one. The catch blocks fill in
		// a generic text only while this is still null.
		m_FailureMsgDeliveryText = null;

		//
		// 1. Confirm the "deviceId" is initialized from the anchor point
		//
		String sDeviceId = m_AnchorPt.getConfigData().getDeviceID();
		// This check sits outside the try, so the exception reaches the caller directly. No
		// ownership has been taken yet, so there is nothing to release.
		if(sDeviceId == null)
		{
			m_FailureMsgDeliveryText = 
				"Unable to execute CannedMessageTask - deviceId is null; configData has not been initialized.";
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L )
			{
				RMLogger.logOutput( this.getClass().getSimpleName(), m_FailureMsgDeliveryText, RMLogger.DEBUG_CAT_ERROR );
			}
			throw new WirelessClientException( m_FailureMsgDeliveryText );
		}

		try
		{

		//
		// 2. Create the DriverCannedMessage object from data available
		//
		DriverCannedMessage oDriverCannedMsg;

		// The text takes priority over the key. The CannedMessage constructor can set both, and
		// then the key is not sent.
		if ( m_Message != null )
		{
		    // Each message gets a fresh tag from MessageFormatter.getNextMessageTag().
		    oDriverCannedMsg = 
			new DriverCannedMessage
			( 
				m_AnchorPt,
				new HeaderInfo( sDeviceId, 7, MessageFormatter.getNextMessageTag(), true, m_AnchorPt ),
				m_EventTimeInfo,
				m_Message,
				GPSManager.getLatestGPS( m_AnchorPt )
			);

		}
		else
		{
		    oDriverCannedMsg = 
			new DriverCannedMessage
			( 
				m_AnchorPt,
				new HeaderInfo( sDeviceId, 7, MessageFormatter.getNextMessageTag(), true, m_AnchorPt ),
				m_EventTimeInfo,
				m_MessageKey,
				GPSManager.getLatestGPS( m_AnchorPt )
			);
		    
		}

		if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L )
		{
		    RMLogger.logOutput( this.getClass().getSimpleName(), "driverCannedMsg created", RMLogger.DEBUG_CAT_FLOW );
		}

	    //
		// Make sure we can talk with the server:
		//
		m_Ready = m_AnchorPt.m_MsgCntxt.takeOwnership( this.getClass().getSimpleName() );

		if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L )
		{
		    RMLogger.logOutput( this.getClass().getSimpleName(), "m_AnchorPt.m_MsgCntxt.takeOwnership()", RMLogger.DEBUG_CAT_FLOW );
		}

		// Only one retry is made, 100 ms after the first attempt. If the context is still busy
		// after that, the driver is asked to wait for the previous message.
		if ( m_Ready == false )
		{
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L )
			{
				RMLogger.logOutput( this.getClass().getSimpleName(), "Not ready, sleeping for 0.1 sec", RMLogger.DEBUG_CAT_FLOW );
			}
		    Thread.sleep( (long)100 );
	        m_Ready = m_AnchorPt.m_MsgCntxt.takeOwnership( this.getClass().getSimpleName() );
	        if(m_Ready == false)
	        { 
			    m_FailureMsgDeliveryText = 
			        "Please wait for the previous message to finish " +
			        "before resending.";
			    // The first catch rethrows a WirelessClientException unchanged, so this
			    // user-facing text reaches the caller as its message.
			    throw new WirelessClientException( m_FailureMsgDeliveryText );
	        }
		}

		//
		// attempt to communicate with the resource server:
		//
		if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L )
		{
		    RMLogger.logOutput( this.getClass().getSimpleName(), "about to enqueueOutboundMsg", RMLogger.DEBUG_CAT_FLOW );
		}
		// A false result means the message was never queued. The task fails here instead of
		// waiting on an ACK that cannot arrive.
		boolean bSuccess = m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(oDriverCannedMsg, false);
		if ( bSuccess == false )
		{
			throw new WirelessClientException
			(
				"Unable to queue message:\n" + 
				oDriverCannedMsg.getCannedMsgDO().getCannedMessageString() + 
				"\nPlease wait a few seconds and try again."
			);
		}
		//
		// Loop until we get back a solid ACK or the TTL expires:
		//
		if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L )
		{
			RMLogger.logOutput( this.getClass().getSimpleName(), "now waiting until the ack is received or the ttl expires", RMLogger.DEBUG_CAT_FLOW );
		}
		// Polls every 250 ms. The only bound on this loop is the context's TTL, so perform()
		// blocks the calling thread until an ACK arrives or the TTL expires.
		while( m_AnchorPt.m_MsgCntxt.ttlExpired() == false && m_AnchorPt.m_MsgCntxt.validACK() == false )
		{
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L )
			{
				RMLogger.logOutput( this.getClass().getSimpleName(), "sleep for .25 sec", RMLogger.DEBUG_CAT_FLOW );
			}
		    Thread.sleep( (long)250 );
		}

		//
		// If the message was acknowledged, add it to inbox.
		//
		if ( m_AnchorPt.m_MsgCntxt.validACK() )
		{
		    if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_MSG_INCOMING) == 0x400L )
		    {
		        RMLogger.logOutput( this.getClass().getSimpleName(), "Ack received for the msg, adding it to Inbox", RMLogger.DEBUG_CAT_MSG_INCOMING );
		    }
		    // Errors from the mailbox screen are logged and swallowed inside addMessageToMailbox,
		    // so they never fail an acknowledged send.
		    addMessageToMailbox( oDriverCannedMsg.getCannedMsgDO() );
		}

		//
		// Check for failure and log the result:
		//
		if ( m_AnchorPt.m_MsgCntxt.ttlExpired() )
		{
			m_FailureMsgDeliveryText = 
			    "TTL expired for message:\n" + 
				oDriverCannedMsg.getCannedMsgDO().getCannedMessageString() +
			    "\nPlease check your connection and try again."; 
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L )
			{
				RMLogger.logOutput( this.getClass().getSimpleName(), "Canned Message timed-out: " + m_FailureMsgDeliveryText, RMLogger.DEBUG_CAT_WARN );
			}
			// This plain Exception is caught by the general catch below. The caller then gets the
			// generic "Communication Failure" message, while the TTL text stays in
			// m_FailureMsgDeliveryText.
			throw new Exception( "TTL Exception." ); 
		}

		if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L )
		{
			RMLogger.logOutput( this.getClass().getSimpleName(), "Releasing Msg Context", RMLogger.DEBUG_CAT_FLOW );
		}

		//
		// Leave the Msg context:
		//
		m_AnchorPt.m_MsgCntxt.releaseOwnership();
		m_Ready = false;
		
		} //END TRY
		
		catch ( WirelessClientException rmmce )
		{
			if(m_Ready)
			{
				m_AnchorPt.m_MsgCntxt.releaseOwnership();
				m_Ready = false;
			}
			
			if(m_FailureMsgDeliveryText == null)
			{
				// Used only when no step has already recorded a more specific failure text.
				m_FailureMsgDeliveryText = "Internal communication error; please try again.";
			}
			
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L )
			{
				RMLogger.logOutput( this.getClass().getSimpleName(), "Caught WirelessClientException trying to send canned message: " + rmmce.toString(), RMLogger.DEBUG_CAT_WARN );
			}
			
			throw rmmce;
		}
		
		catch ( Exception e )
		{
			if(m_Ready)
			{
				m_AnchorPt.m_MsgCntxt.releaseOwnership();
				m_Ready = false;
			}
			
			if(m_FailureMsgDeliveryText == null) 
			{m_FailureMsgDeliveryText = "General communication error; please try again.";}
					
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L )
			{
			    RMLogger.logOutput( this.getClass().getSimpleName(), "Caught Exception trying to send canned message: " + e.toString(), RMLogger.DEBUG_CAT_WARN );
			}
			
			// The original exception is only logged. Callers of perform() see this fixed message
			// for every non-WirelessClientException failure.
			throw new Exception("Communication Failure\n[Unknown error when attempting to send canned message].");
		}
		finally
		{
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L )
			{
				RMLogger.logOutput( this.getClass().getSimpleName(), "Finally executing", RMLogger.DEBUG_CAT_FLOW );
			}
			
			if(m_Ready)
			{
				m_AnchorPt.m_MsgCntxt.releaseOwnership();
			}
			
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L )
			{
				RMLogger.logOutput( this.getClass().getSimpleName(), "Released ownership", RMLogger.DEBUG_CAT_FLOW );
			}
		}
	}
	
	/**
	 * This method is used to add canned message to mailbox
	 *
	 * @param:  CannedMessageDO oCannedMessageDO - Message Data object
	 */

	private void addMessageToMailbox (CannedMessageDO oCannedMessageDO)
	{
		try
		{
			//
			// get the screen and add the message to mailbox
			//
			MailBoxTouchScreen oMailBoxTS = MailBoxTouchScreen.getInstance();
			// The driver's own message is marked read before it is added to the mailbox screen.
			oCannedMessageDO.markAsRead();
			oMailBoxTS.addMessage(oCannedMessageDO);
		}
		catch (Exception e)
		{
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L )
			{
				RMLogger.logOutput( this.getClass().getSimpleName(), "Caught Exception trying to add message to mail box - "+e.getMessage(), RMLogger.DEBUG_CAT_WARN );
			}
		}
	}
	
}
