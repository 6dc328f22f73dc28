/*
 * Shows a dispatch message as a modal dialog and sends the driver's answer back through the
 * outbound message manager. The constructor files the message in the mailbox. Then, unless the
 * message text starts with "Your message", it builds the body and button row and picks Yes/No, OK
 * or Dismiss from the message's response flags. A button press arrives through actionPerformed.
 * displayAlert instead shows a stock dialog and acts on the command it returns. Both paths end in
 * dismissPressed or processResponse, and each of those dequeues the alert from the UI controller.
 */
package com.quatelin.mdcclient.ui.touchscreen.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.FileNames;
import com.quatelin.mdcclient.protocol.messages.DispatchMessage;
import com.quatelin.mdcclient.protocol.messages.DriverResponseMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextArea;
import com.quatelin.mdcclient.ui.screens.MailBoxTouchScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Style;

import java.util.Date;

public class DispatchMsgTouchAlert extends Dialog implements TouchAlert,
		ActionListener {
	private Container     m_ContainerBtn;
	private MediumFontButton m_BtnYes;
	private MediumFontButton m_BtnNo;
	private MediumFontButton m_BtnOK;
	private MediumFontButton m_BtnDismiss;
	private MediumFontButton m_BtnSelected;
	/**
	 * Holds two entries (Yes and No) or a single OK or Dismiss; addCommand and displayAlert both
	 * take their commands from here.
	 */
	private Command[]    m_Commands;
	private Command m_YesCommand;
	private Command m_NoCommand;
	private Command m_OKCommand;
	private Command m_DismissCommand;
	/**
	 * Only displayAlert assigns this, from the command the stock dialog returns; it is compared by
	 * reference against the four command fields.
	 */
	private Command m_SelectedCommand;
	private MainAnchorPoint m_AnchorPt;
	private DispatchMessage m_DispatchMsg;

	private UIController m_theUIController;
	private String m_AlertBody;

	public DispatchMsgTouchAlert(final MainAnchorPoint anchor,
			DispatchMessage msgDO) {
		m_AnchorPt= anchor;
		m_DispatchMsg = msgDO;

		m_theUIController = UIController.getInstance();
		m_AlertBody = m_DispatchMsg.Message();

		// Add the message to the mailbox
		// so that it can be viewed by the driver later.
		MailBoxTouchScreen.getInstance(m_AnchorPt).addMessage(m_DispatchMsg.getDispMsgDO());

		// If it is not the first canned message, display it in an alert dialog
		if (!m_AlertBody.startsWith("Your message"))
		{
			// A body whose text starts with "Your message" is only filed in the mailbox and gets
			// no dialog, commands or command listener.
			setupAlert();
			if (m_DispatchMsg.DriverRespRequired()) {
				if(m_DispatchMsg.YesNoResponse()) {
					m_YesCommand = new Command(CommandsText.yes(), 1);
					m_NoCommand = new Command(CommandsText.no(), 2);
					m_ContainerBtn.addComponent(BorderLayout.WEST, m_BtnYes);
					m_ContainerBtn.addComponent(BorderLayout.EAST, m_BtnNo);
					// The commands of the branches not taken are nulled, so the reference checks
					// below and in displayAlert can only match commands that exist for this
					// message.
					m_DismissCommand = null;
					m_OKCommand = null;
					m_BtnDismiss = null;
					m_BtnOK = null;
					m_Commands = new Command[2];
					m_Commands[0] = m_YesCommand;
					m_Commands[1] = m_NoCommand;
					// While the app is paused the dialog is built but not shown; displayAlert can
					// show it later.
					if ((RMMobile.getInstance()).isAppPaused() == false)
					{
						show();
					}
				} else {
					m_OKCommand = new Command(ButtonText.ok());
					m_ContainerBtn.addComponent(BorderLayout.CENTER, m_BtnOK);
					m_DismissCommand = null;
					m_NoCommand = null;
					m_YesCommand = null;
					m_Commands = new Command[1];
					m_Commands[0] = m_OKCommand;
					if ((RMMobile.getInstance()).isAppPaused() == false)
					{
						show();
					}
				}
			} else {
				m_DismissCommand = new Command(CommandsText.dismiss(), 1);
				m_ContainerBtn.addComponent(BorderLayout.CENTER, m_BtnDismiss);
				m_OKCommand = null;
				m_NoCommand = null;
				m_YesCommand = null;
				m_Commands = new Command[1];
				m_Commands[0] = m_DismissCommand;
				if ((RMMobile.getInstance()).isAppPaused() == false)
				{
					this.show();
				}
			}

			// Each chosen command is added to the dialog, and the dialog registers itself as their
			// listener.
			for (int i = 0; i < m_Commands.length; i++)
			{
				addCommand(m_Commands[i]);
			}
			this.addCommandListener(this);

			// Each check needs a non-null selection first, because the unused commands are null
			// and a null selection would otherwise match one of them.
			if (m_SelectedCommand != null && m_SelectedCommand == m_DismissCommand)
			{
				dismissPressed();
			}

			if (m_SelectedCommand != null && m_SelectedCommand == m_OKCommand)
			{
				okPressed();
			}

			if (m_SelectedCommand != null && m_SelectedCommand == m_YesCommand)
			{
				yesPressed();
			}

			if (m_SelectedCommand != null && m_SelectedCommand == m_NoCommand)
			{
				noPressed();
			}
		}
	}

	/**
	 * Creates all four buttons with this object as their listener; the constructor then places
	 * only the ones the message needs into the BorderLayout row.
	 */
	private void setupAlert() {
		m_ContainerBtn = new Container(new BorderLayout());
		this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		m_BtnYes = new MediumFontButton(ButtonText.yes());
		m_BtnNo = new MediumFontButton(ButtonText.no());
		m_BtnOK = new MediumFontButton(ButtonText.ok());
		m_BtnDismiss = new MediumFontButton(ButtonText.dismiss());
		m_BtnYes.addActionListener(this);
		m_BtnNo.addActionListener(this);
		m_BtnOK.addActionListener(this);
		m_BtnDismiss.addActionListener(this);
		setTitle(FileNames.dispatch());
		MediumFontTextArea mfta = new MediumFontTextArea(m_AlertBody);
		// To set the text color of TextArea Control
		Style style = mfta.getStyle();
		style.setFgColor(0xffff0000, true);
		mfta.setStyle(style);
		// The text area is added before the button container, so the vertical box shows the
		// message above the buttons.
		this.addComponent(mfta);
		this.addComponent(m_ContainerBtn);
	}

	/***
	 * If Alert only processes the current message, should never call displayAlert when it has ended processing
	 **/
	public void displayAlert(boolean withSound)
	{
		if (withSound)
		{
			m_AnchorPt.alertSound();
		}
		
		// The stock dialog gets the body as a label plus the m_Commands array and returns the
		// chosen command; a null return triggers no handler.
		m_SelectedCommand = show(FileNames.dispatch(), new MediumFontLabel(m_AlertBody), m_Commands, Dialog.TYPE_INFO, null, 0, null);
		if (m_SelectedCommand != null)
		{
			if (m_SelectedCommand == m_DismissCommand)
				dismissPressed();
			else if (m_SelectedCommand == m_OKCommand)
				okPressed();
			else if (m_SelectedCommand == m_YesCommand)
				yesPressed();
			else if (m_SelectedCommand == m_NoCommand)
				noPressed();
		}
	}

	/**
	 * Matches the event source against each button; in the Yes/No case the OK and Dismiss fields
	 * are null, so equals is false for them. dispose runs before the handler, so the dialog closes
	 * before the response is queued.
	 */
	public void actionPerformed(ActionEvent event) {
		m_AnchorPt.logInfo("DispatchMsgTouchAlert","actionPerformed");
		if (event == null)
			m_AnchorPt.logFlow("DispatchMsgTouchAlert","actionPerformed - event == null");
		else {
			m_AnchorPt.logFlow("DispatchMsgTouchAlert","actionPerformed - event !=null");
			if (event.getSource().equals(m_BtnDismiss))
			{
				m_AnchorPt.logFlow("DispatchMsgTouchAlert","event.getSource().equals(m_BtnDismiss)");
				this.dispose();
				dismissPressed();
		    } 
			else if (event.getSource().equals(m_BtnOK))
			{
				m_AnchorPt.logFlow("DispatchMsgTouchAlert","event.getSource().equals(m_BtnOK)");
				this.dispose(); 
				okPressed();
		    }
			else if (event.getSource().equals(m_BtnYes))
			{
				m_AnchorPt.logFlow("DispatchMsgTouchAlert","event.getSource().equals(m_BtnYes)");
				this.dispose();
				yesPressed();
		    } 
			else if (event.getSource().equals(m_BtnNo))
			{
				m_AnchorPt.logFlow("DispatchMsgTouchAlert","event.getSource().equals(m_BtnNo)");
				this.dispose();
				noPressed();
		    }
		}
	}

	/**
	 * Only dequeues and closes the dialog; no response message is sent and the mailbox answer
	 * stays unset.
	 */
	private void dismissPressed()
	{
		m_AnchorPt.logInfo("DispatchMsgTouchAlert","Dequeue the alert, since it is processed; no need to save it");
		m_theUIController.dequeueAlert();
		this.dispose();

		m_AnchorPt.logUI("DispatchMsgTouchAlert","Dismiss Command Pressed");
	}

	private void okPressed()
	{
		m_AnchorPt.logUI("DispatchMsgTouchAlert", "OK Command Pressed");
		processResponse(DriverResponseMessage.OK, DriverResponseMessage.OK);
	}

	private void yesPressed()
	{
		m_AnchorPt.logUI("DispatchMsgTouchAlert","Processing YES command.");
		processResponse(DriverResponseMessage.YES, DriverResponseMessage.YES);
	}

	private void noPressed()
	{
		m_AnchorPt.logUI("DispatchMsgTouchAlert","Processing NO command.");
		processResponse(DriverResponseMessage.NO, DriverResponseMessage.NO);
	}

	/**
	 * The alert is dequeued first, so it leaves the queue even when sending fails. Returns false
	 * if the config has no device id or the outbound manager refuses the DriverResponseMessage,
	 * which carries the dispatch InstanceID, the response code and the latest GPS fix. Only on
	 * success is responseToSaveInMailbox written to the mailbox record. Every caller passes the
	 * same constant for both parameters; for example, yesPressed passes YES twice.
	 */
	private boolean processResponse(int responseToDispatch, int responseToSaveInMailbox)
	{
		m_AnchorPt.logInfo("DispatchMsgTouchAlert","Dequeue the alert, since it is processed; no need to save it");
		m_theUIController.dequeueAlert();

		// Attempt to queue the response message in the
		// outbound message manager.
		String deviceId = m_AnchorPt.getConfigData().getDeviceID();
		boolean result = true;
		if (deviceId == null)
		{
			result = false;
			String errMsg = "Error while processing DispatchMessage - deviceId is null; configData has not been initialized.";
			m_AnchorPt.logError("DispatchMsgTouchAlert",errMsg);
		}

		else if (!m_AnchorPt
				.getOutboundMsgMgr()
				.enqueueOutboundMsg(
						new DriverResponseMessage(new HeaderInfo(
								deviceId, MessageFormatter.DRIVERRESPONSEMSG,
								MessageFormatter.getNextMessageTag(), true, m_AnchorPt), new EventTimeInfo(
								new Date(), "0"), m_DispatchMsg.InstanceID(), responseToDispatch, GPSManager
								.getLatestGPS(m_AnchorPt)), false))
		{
			String errMsg = "Error while processing DispatchMessage - unable to queue DriverResponseMessage.";
			m_AnchorPt.logError("DispatchMsgTouchAlert",errMsg);
			result = false;
		}

		else
		{
			// Set the responseToSaveInMailbox so that it can be displayed in UI.
			m_DispatchMsg.getDispMsgDO().setAnswer(responseToSaveInMailbox);
		}

		return result;
	}
}
