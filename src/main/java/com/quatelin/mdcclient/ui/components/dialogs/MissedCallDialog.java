/*
 * Tells the driver about missed push-to-talk calls. When a reason is given, show first adds a
 * "Missed call from" entry to the mailbox and queues an outbound canned message that explains the
 * reason. It then displays the dialog only when the UI is unlocked and no call is active or
 * incoming. The static displayed flag and the bridge's show-dialog flag together gate repeat
 * displays. OK switches to the mailbox tab, closes the dialog, clears both flags and sends a
 * request-to-talk message.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.CannedMessage;
import com.quatelin.mdcclient.lib.objects.MailListModel;
import com.quatelin.mdcclient.lib.tasks.CannedMessageTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.protocol.messages.DriverCannedMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.screens.TabNotFoundException;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

public class MissedCallDialog extends BasicLWUITDialog {
	/**
	 * Lets the anonymous OK listener dispose the dialog, since this inside that listener is the
	 * listener itself.
	 */
	private MissedCallDialog m_MissedCallDialog;

	private String m_Reason;
	private static final String REQUEST_TO_TALK = "?Request to Talk";
	/**
	 * Static, so it is shared by every instance. It is set when any instance is shown and cleared
	 * when OK is pressed.
	 */
	private static boolean m_IsDisplayed = false;

	public MissedCallDialog(String reason) {
		super("PTT", false, "You have missed call(s)");
		m_MissedCallDialog = this;
		m_Reason = reason;
		setOKActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
								
				try {
					TabScreen.getInstance().switchTab(
							TabScreen.getInstance().getMailboxTabIndex());
				} catch (TabNotFoundException te) {
					// The failure is logged only when the error category bit is enabled. In either
					// case the code goes on to close the dialog and send the request.
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L) {
						RMLogger
								.getInstance()
								.log(
										this,
										"Could not display Mailbox tab" + '\n'
												+ UsefulTools
														.getExceptionStackTrace(te),
										8L);
					}
				}
				m_MissedCallDialog.dispose();

				// Both flags are cleared, so the next show call will display a dialog again.
				m_IsDisplayed = false;
				ESChatBridge.getInstance().setShouldShowMissedCallDialog(false);
				
				rtt();
			}

		});
	}

	private void addMessageToMailbox() {
		DispatchMessageDO mailMessage = new DispatchMessageDO(
				"Missed call from "
						+ ESChatBridge.getInstance().getMostRecentContact());
		MailListModel.getInstance().addItem(mailMessage);
	}

	private void rtt() {
		// Basically, we sorta piggy back on the canned message framework and
		// send a message with an ID of -1!
		int responseMessageID = -1;
		// Built with the anchor's current event time info and the fixed request-to-talk text.
		CannedMessage cinfo = new CannedMessage(MainAnchorPoint.getAnchor(),
				MainAnchorPoint.getAnchor().getEventTimeInfo(),
				responseMessageID, REQUEST_TO_TALK);
		CannedMessageTask task;
		task = new CannedMessageTask(cinfo);
		task.execute(new Void[] {});
	}
	
	private void sendMessage(){
		String missedCallReason = "Call missed";
		// The reason code is matched exactly. For example, "VIMA" gives "Call missed because the
		// vehicle is in motion", and any other code leaves just "Call missed".
		if(m_Reason.equals("UNANSWERED")){
			missedCallReason += " because it was not answered within 30 seconds";
		}else if(m_Reason.equals("VIMA")){
			missedCallReason += " because the vehicle is in motion";
		}else if(m_Reason.equals("IN_CALL")){
			missedCallReason += " because another call is in progress";
		}
		
		boolean messageSectionLess = true;
		
		DriverCannedMessage message = 
			new DriverCannedMessage( MainAnchorPoint.getAnchor(),
					  new HeaderInfo( MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
							  		  MessageFormatter.CANNEDMSG,
							  		  MessageFormatter.getNextMessageTag(),
							  		  messageSectionLess ),
					  MainAnchorPoint.getAnchor().getEventTimeInfo(),
					  missedCallReason, GPSManager.getLatestGPS() );
		
		// The message is not marked for immediate send, so it waits in the outbound queue with
		// other traffic.
		message.setRequiresImmediateSend(false);
		MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(message);
	}

	public void show() {
		// A null reason skips both the mailbox entry and the outbound report, but the display
		// checks below still run.
		if(m_Reason != null){
			addMessageToMailbox();
			sendMessage();
		}
		
		// The dialog is not shown while locked or while a call is active or incoming
		if (!UIController.getInstance().getLockController().isLocked()
				&& !ESChatBridge.getInstance().getInCall()
				&& !ESChatBridge.getInstance().isCallIncoming()) {
			// This method sets the bridge flag to true at its end. So a later call passes this
			// test, even while another dialog is marked displayed, unless the flag was cleared in
			// between, as OK does.
			if (!m_IsDisplayed 
					|| ESChatBridge.getInstance().shouldShowMissedCallDialog()) {
				showPacked(BorderLayout.CENTER, false);
				m_IsDisplayed = true;
			}
		}
		// This is set even when the dialog was not shown because the UI was locked or a call was
		// active.
		ESChatBridge.getInstance().setShouldShowMissedCallDialog(true);
	}
}
