/*
 * Sends a driver's canned message, chosen by its text or by its numeric key, then waits for the
 * server's acknowledgement before filing it in the mailbox. The preparation step switches the UI
 * to the mailbox first; run swap requests, request-to-talk messages and covert messages are
 * handled differently. The background step takes ownership of the shared message context on the
 * anchor, queues the message, and polls that context until an ACK arrives or the TTL expires.
 * Ownership is released on every exit path. A failure text is recorded along the way, and the
 * completion step reads it to decide whether to show a request-to-talk toast.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.CannedMessage;
import com.quatelin.mdcclient.lib.objects.MailListModel;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.mailmessages.CannedMessageDO;
import com.quatelin.mdcclient.protocol.messages.DriverCannedMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.screens.TabNotFoundException;

/**
 * This class will handle the sending of the canned message and waiting for its acknowledgement.
 */
public class CannedMessageTask extends AsyncTaskImpl
{
	/**
	 * Passed to the outbound message and used by both ways of building it.
	 */
	private EventTimeInfo m_EventTimeInfo;
	/**
	 * Used to build the message only when m_Message is null.
	 */
	private int m_MessageKey;
	/**
	 * When non-null, the message is built from this text. The text is also matched against the
	 * request-to-talk, covert and run swap constants.
	 */
	private String m_Message;
	
	/**
	 * Reset to null at the start of run and set whenever run fails. A null value after run means
	 * the send succeeded, which onPostExecute relies on.
	 */
	private String m_FailureMsgDeliveryText;
	
	/**
	 * Matched with contains, so any message text that includes this marker counts as a run swap.
	 */
	private static final String RUN_SWAP_REQUEST = "?REQUEST_RUN_SWAP";
	
	/**
	 * This and REQUEST_TO_TALK must match the whole text exactly, while COVERT only needs to
	 * appear anywhere in it.
	 */
	private static final String PRIORITY_REQUEST_TO_TALK = "?Priority Request to Talk";
	private static final String REQUEST_TO_TALK = "?Request to Talk";
	private static final String COVERT = "Covert";
	
	/**
	 * Display duration passed to showToastDialog for the request-to-talk confirmations.
	 */
	private static final int TIME_TO_LIVE = 3000;
	
	public CannedMessageTask(EventTimeInfo eti, int messageKey)
	{
		this.m_EventTimeInfo = eti;
		this.m_MessageKey = messageKey;
		this.m_Message = null;
	}
	
	public CannedMessageTask(CannedMessage canned)
	{
		this.m_EventTimeInfo = canned.getEventTimeInfo();
		this.m_MessageKey = canned.getKey();
		this.m_Message = canned.getMessage();
	}

	/**
	 * The key keeps the int default of 0, so the send depends on the given text.
	 */
	public CannedMessageTask(EventTimeInfo eti, String string)
	{
		this.m_EventTimeInfo = eti;
		this.m_Message = string;
	}
	/* 
	 * Add Canned Message to Mailbox Tab
	 */
	private void addMessageToMailbox(CannedMessageDO canned)
	{
		// Marks the message read before adding it to the model. Any exception is logged as a
		// warning only, so a mailbox problem never turns an acknowledged send into a failure.
		try
		{
			canned.markAsRead();
			MailListModel.getInstance().addItem(canned);
		}
		catch (Exception e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
			{
				RMLogger.getInstance().log(this, "Caught Exception trying to add message to mail box - " + e.getMessage(),RMLogger.DEBUG_CAT_WARN);
			}
		}
	}

	/* 
	 * Shows the mailbox before the message is sent, unless it is a run swap request.
	 */
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		
		// Run swap requests leave the current screen untouched.
		if (!this.isRunSwap())
		{
			try
			{
				if(m_Message!=null){
					//Show the mailbox for any canned msg except Request to talk / Priority request to Talk / Covert.
					if(!(m_Message.equals(REQUEST_TO_TALK)||m_Message.equals(PRIORITY_REQUEST_TO_TALK)||m_Message.contains(COVERT))){
						// With the What's Next tab on, the mailbox pane is shown inside the canned
						// message list pane instead of switching tabs.
						if (MainAnchorPoint.getAnchor().getConfigData().isWhatsNextTabOn())
						{
							TabScreen.getInstance().getCannedMessageListPane().showMailBoxPane();
						}
						else
						{
							TabScreen.getInstance().switchTab(TabScreen.getInstance().getMailboxTabIndex());
						}
					}
				//Message sent by key: go to the mailbox tab unless the Whats next tab is on.
				}else{
					// A message sent by key cannot be checked for request-to-talk or covert, so
					// the mailbox rule depends only on the What's Next setting.
					if (!MainAnchorPoint.getAnchor().getConfigData().isWhatsNextTabOn())
					{
						TabScreen.getInstance().switchTab(TabScreen.getInstance().getMailboxTabIndex());
					}
				}
				
			}
			catch (TabNotFoundException e)
			{
				// A missing tab is only logged; the task still goes on to send.
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
		    	{
		    		RMLogger.getInstance().log(this, e.getClass().getSimpleName() + " could not display manifest tab after sending canned message.  it is disabled.\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		    	}
			}
		}
	}

	@Override
	public void run() throws Exception
	{
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		{
			RMLogger.getInstance().log(this, "Inside CannedMessageTaskDeprecated execute method.",RMLogger.DEBUG_CAT_FLOW);
		}

		boolean gotOwnership = false;
		DriverCannedMessage driverCannedMsg = null;
		// Cleared so that a value left from an earlier run of this same task cannot suppress the
		// success toast.
		m_FailureMsgDeliveryText = null;

		// This method should not be called if we have not received our configData.
		// But just in case, lets stick in an extra layer of protection
		String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
		if (deviceId == null)
		{
			m_FailureMsgDeliveryText = "Unable to execute CannedMessageTaskDeprecated - deviceId is null; configData has not been initialized.";
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(this, m_FailureMsgDeliveryText,RMLogger.DEBUG_CAT_ERROR);
			}
			throw new WirelessClientException(m_FailureMsgDeliveryText);
		}

		try
		{
			// Each send gets a fresh tag from MessageFormatter.
			HeaderInfo headerInfo = new HeaderInfo(deviceId,MessageFormatter.CANNEDMSG,MessageFormatter.getNextMessageTag(),true);
			//Build the message from its text when one is given, otherwise from its key.
			if(m_Message!=null){
				driverCannedMsg = new DriverCannedMessage(MainAnchorPoint.getAnchor(), headerInfo, m_EventTimeInfo, m_Message,GPSManager.getLatestGPS());
			}else{
				driverCannedMsg = new DriverCannedMessage(MainAnchorPoint.getAnchor(), headerInfo, m_EventTimeInfo, m_MessageKey,GPSManager.getLatestGPS());
			}
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "driverCannedMsg created",RMLogger.DEBUG_CAT_FLOW);
			}

			// The message context is shared across tasks, and only one holder at a time may wait
			// on its ACK and TTL.
			gotOwnership = MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass().getSimpleName());

			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership()",RMLogger.DEBUG_CAT_FLOW);
			}

			if (!gotOwnership)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				{
					RMLogger.getInstance().log(this, "Not ready, sleeping for 0.1 sec",RMLogger.DEBUG_CAT_FLOW);
				}
				// One retry after 100 ms. If the second attempt also fails, the user is told to
				// wait, and the catch block below does not release ownership because none was
				// taken.
				Thread.sleep(100);

				gotOwnership = MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass().getSimpleName());
				if (!gotOwnership)
				{
					m_FailureMsgDeliveryText = "Please wait for the previous message to finish before resending.";
					throw new WirelessClientException(m_FailureMsgDeliveryText);
				}
			}

			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "about to enqueueOutboundMsg",RMLogger.DEBUG_CAT_FLOW);
			}

			// A false result means the outbound manager refused the message. It is raised as a
			// WirelessClientException, so it reaches the caller unchanged.
			boolean isOutboundSuccessful = MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(driverCannedMsg, false);
			if (!isOutboundSuccessful)
			{
				throw new WirelessClientException("Unable to queue message:\n" + driverCannedMsg.getCannedMsgDO().getCannedMessageString() + "\nPlease wait a few seconds and try again.");
			}

			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "now waiting until the ack is received or the ttl expires",RMLogger.DEBUG_CAT_FLOW);
			}
			// Polls the shared context every 250 ms. The wait ends on whichever comes first: a
			// valid ACK or TTL expiry.
			while (!MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired() && !MainAnchorPoint.getAnchor().m_MsgCntxt.validACK())
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				{
					RMLogger.getInstance().log(this, "sleep for .25 sec",RMLogger.DEBUG_CAT_FLOW);
				}
				Thread.sleep(250);
			}
			if (MainAnchorPoint.getAnchor().m_MsgCntxt.validACK())
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_MSG_INCOMING) != 0)
				{
					RMLogger.getInstance().log(this, "Ack received for the msg, adding it to Inbox",RMLogger.DEBUG_CAT_MSG_INCOMING);
				}
				// The text is read back from the message's data object, so a message sent by key
				// is still checked against the same exclusions used in onPreExecute.
				String message = driverCannedMsg.getCannedMsgDO().getCannedMessageString();
				if (!(message.equals(PRIORITY_REQUEST_TO_TALK)||message.equals(REQUEST_TO_TALK)||message.contains(COVERT))){
					addMessageToMailbox(driverCannedMsg.getCannedMsgDO());
				}
			}

			// The TTL is checked after the ACK check. The plain Exception thrown here is caught by
			// the general handler below, which keeps this failure text and rethrows a generic
			// communication failure.
			if(MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired())
			{
				m_FailureMsgDeliveryText = "TTL expired for message:\n" + driverCannedMsg.getCannedMsgDO().getCannedMessageString() + "\nPlease check your connection and try again.";
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
				{
					RMLogger.getInstance().log(this, "Canned Message timed-out: " + m_FailureMsgDeliveryText,RMLogger.DEBUG_CAT_WARN);
				}
				throw new Exception("TTL Exception.");
			}

			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "Releasing Msg Context",RMLogger.DEBUG_CAT_FLOW);
			}
			// The flag is cleared right after release so the finally block does not release a
			// second time.
			MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
			gotOwnership = false;
		}
		catch(com.quatelin.mdcclient.lib.objects.WirelessClientException wce)
		{
			// This handler comes before the general Exception handler, so WirelessClientExceptions
			// are rethrown as-is and only other exceptions are wrapped.
			if (gotOwnership)
			{
				MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
				gotOwnership = false;
			}
			if (m_FailureMsgDeliveryText == null)
			{
				m_FailureMsgDeliveryText = "Internal communication error; please try again.";
			}
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
			{
				RMLogger.getInstance().log(this, "Caught WirelessClientException trying to send canned message: " + wce.toString(),RMLogger.DEBUG_CAT_WARN);
			}
			throw wce;
		}
		catch (Exception e)
		{
			if (gotOwnership)
			{
				MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
				gotOwnership = false;
			}
			// Keeps a more specific text already set, such as the TTL message, and supplies a
			// generic one only when none exists.
			if (m_FailureMsgDeliveryText == null)
			{
				m_FailureMsgDeliveryText = "General communication error; please try again.";
			}
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
			{
				RMLogger.getInstance().log(this, "Caught Exception trying to send canned message: " + e.toString(),RMLogger.DEBUG_CAT_WARN);
			}
			throw new Exception("Communication Failure\n[Unknown error when attempting to send canned message].");
		}
		finally
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "Finally executing",RMLogger.DEBUG_CAT_FLOW);
			}
			// Releases ownership only if no earlier path has already released it and cleared the
			// flag.
			if (gotOwnership)
			{
				//Clear 
				MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
			}
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "Released ownership",RMLogger.DEBUG_CAT_FLOW);
			}
		}
	}

	@Override
	public void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		//Display a pop up for Request to talk / priority request to talk.
		if(m_Message!=null && m_FailureMsgDeliveryText==null){
			if(this.m_Message.equals(PRIORITY_REQUEST_TO_TALK )){
				UIController.getInstance().showToastDialog("PTT","Priority request to talk sent" ,TIME_TO_LIVE);
			}else if(this.m_Message.equals(REQUEST_TO_TALK )){
				UIController.getInstance().showToastDialog("PTT","Request to talk sent" ,TIME_TO_LIVE);
			}
		}
	}
	/*Returns true/false whether its a run swap message or not*/private boolean isRunSwap(){return m_Message != null && m_Message.contains(RUN_SWAP_REQUEST);
	}

}
