package com.quatelin.mdcclient.ui.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.MailListModel;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.ui.components.dialogs.LeftButtonDialog;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.textareas.RMTextArea;
import com.sun.lwuit.Font;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.plaf.Border;

public class GenericAlertDialog extends LeftButtonDialog
	implements DataChangedListener {
	private Alert m_Alert;
	private MediumLabel m_CurrentAlertNumber;

	public GenericAlertDialog(Alert alert) {
		super();
		m_CurrentAlertNumber = new MediumLabel("");
		m_Alert = alert;
		this.setLeftContainer(new AlertDialogLeftContainer());
		this.setCentralContainer(new AlertDialogCentralContainer());
	}

	public void build() {
		super.build();

		// Specific build
		int alertCurrentIndex = AlertController.getInstance().indexOf(m_Alert);
		int alertListSize = AlertController.getInstance().size();
		// An index of -1 means the alert has left the queue, so no title or counter is added.
		// Index 0 of 3 reads "(1 of 3)".
		if (alertCurrentIndex >= 0) {
			m_CurrentAlertNumber.setText("(" + (alertCurrentIndex + 1) + " of " +
				alertListSize + ")");

			getTitleContainer().addComponent("West", new MediumLabel(m_Alert.getTitle()));
			getTitleContainer().addComponent("East", m_CurrentAlertNumber);
	 }
		else if ((RMLogger.getInstance().getLogFlags() &
			RMLogger.DEBUG_CAT_FLOW)
			!= 0L) {
			RMLogger.getInstance().log(this,
				"Failure to print index: Alert Dialog containing index # " +
				alertCurrentIndex + " should be removed.", RMLogger.DEBUG_CAT_FLOW);
		}
	}

	/**
	 * Type 1 follows an addition and enables Prev/Next once more than one alert is queued. Type 0
	 * follows a removal. Any other type is ignored.
	 */
	public void dataChanged(int type, int index) {
		if (type == DataChangedListener.ADDED)
		{
			if (AlertController.getInstance().size() > 1) {
				getLeftContainer().getButton2().setText("Prev");
				getLeftContainer().getButton3().setText("Next");
				getLeftContainer().getButton2().setDefaultAttributes();
				getLeftContainer().getButton3().setDefaultAttributes();
				build();
				revalidate();
			}
		}
		else if (type != 0)
		{
			return;
		}
		// This is reached for type 0, and also for type 1 when at most one alert is queued.
		if (AlertController.getInstance().size() <= 1) {
			getLeftContainer().getButton2().setGreyedOutBtnAttributes();
			getLeftContainer().getButton3().setGreyedOutBtnAttributes();
			build();
			revalidate();
		}
	}

	/**
	 * Buttons 2 and 3 always navigate. Buttons 0 and 1 act on the alert and then move on.
	 */
	public void actionPerformed(ActionEvent evt) {
		// If the alert doesn't have a message then it is one of the old-fashioned
		// simple text alerts. Such alerts only use the OK, Prev and Next buttons.
		if (m_Alert.getMailMessage() == null) {
			if (evt.getSource().equals(getLeftContainer().getButton0())) {
				// Once the alert is removed, it is no longer in the queue, so showNext falls back
				// to the head.
				AlertController.getInstance().remove(m_Alert);
				AlertController.getInstance().showNext();
			}
			// Button 1 does nothing for a simple text alert.
			if (evt.getSource().equals(getLeftContainer().getButton1())) {
			}
			if (evt.getSource().equals(getLeftContainer().getButton2())) {
				AlertController.getInstance().showPrev();
			}
			if (evt.getSource().equals(getLeftContainer().getButton3())) {
				AlertController.getInstance().showNext();
			}
		}
		else  // It's a dispatch message
		{
			if (evt.getSource().equals(getLeftContainer().getButton0())) {
				if (m_Alert.getMailMessage() instanceof DispatchMessageDO)
				{
					DispatchMessageDO dispatchMsg =
						m_Alert.getMailMessage();
	
					// Determine if a response is needed and if the answer is yes/no
					// or simply a doesn't-need-a-response message.
					if (dispatchMsg.isResponseRequired())
					{
						// Answer 1 goes with the "Yes" label and is sent only for an unanswered
						// yes/no message. A non-yes/no response-required message sends and records 0.
						if (dispatchMsg.isYesNoResponse() &&
								!dispatchMsg.isAnswered()) {
							MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueDriverResponseMessage(
							DispatchMessageDO.YES , dispatchMsg);
							dispatchMsg.setAnswer(DispatchMessageDO.YES);
						}
						else if (!dispatchMsg.isYesNoResponse())
						{
							MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueDriverResponseMessage(
							DispatchMessageDO.OK , dispatchMsg);
							dispatchMsg.setAnswer(DispatchMessageDO.OK);
						}
					}
				}
	
				AlertController.getInstance().remove(m_Alert);
				AlertController.getInstance().showNext();
			}
			if (evt.getSource().equals(getLeftContainer().getButton1())) {
				if (m_Alert.getMailMessage() instanceof DispatchMessageDO)
				{
					// Determine if a response is needed and if the answer is yes/no
					// or simply a doesn't-need-a-response message.
					// If the message only needs a 'doesn't need a response', then
					// Thre is no possible 'ok' message and the message should be
					// removed when displaying the next message.
					DispatchMessageDO dispatchMsg =
						m_Alert.getMailMessage();
					if (dispatchMsg.isResponseRequired())
					{
						// Answer 2 goes with the "No" label. An answered or non-yes/no message is
						// instead removed from the mail list.
						if (dispatchMsg.isYesNoResponse() &&
								!dispatchMsg.isAnswered()) {
							MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueDriverResponseMessage(
							DispatchMessageDO.NO , dispatchMsg);
							dispatchMsg.setAnswer(DispatchMessageDO.NO);
						}
						else
						{
							MailListModel.getInstance().removeItem(m_Alert.getMailMessage());
						}
					}
				}
				else
				{
					// A mail message that is not a dispatch is removed from the mail list
					// outright.
					MailListModel.getInstance().removeItem(m_Alert.getMailMessage());
				}
				AlertController.getInstance().remove(m_Alert);
				AlertController.getInstance().showNext();
			}
			if (evt.getSource().equals(getLeftContainer().getButton2())) {
				AlertController.getInstance().showPrev();
			}
			if (evt.getSource().equals(getLeftContainer().getButton3())) {
				AlertController.getInstance().showNext();
			}
		}

		// This runs after every button, including after showNext/showPrev have already built a
		// replacement dialog.
		this.dispose();
	}

	public Alert getAlert() {
		return m_Alert;
	}

	public void removeAlert() {
		AlertController.getInstance().remove(m_Alert);
	}

	public class AlertDialogLeftContainer extends LeftButtonDialog.DialogLeftContainer {
		public AlertDialogLeftContainer() {
			super();
		}

		public void build() {
			if (m_Alert.getMailMessage() == null) {
				getButton0().setText("OK");
				getButton0().setDefaultAttributes();

				if (AlertController.getInstance().size() > 1) {
					getButton2().setText("Prev");
					getButton3().setText("Next");
					getButton2().setDefaultAttributes();
					getButton3().setDefaultAttributes();
				}
			}
			else if (m_Alert.getMailMessage() instanceof DispatchMessageDO)
			{
				DispatchMessageDO dispatchMsg =
					m_Alert.getMailMessage();

				// Determine if a response is needed and if the answer is yes/no
				// or simply a doesn't need a response message.
				if (dispatchMsg.isResponseRequired())
				{
					// An answered message offers only OK, so it cannot be answered a second time.
					if (dispatchMsg.isAnswered())
					{
						getButton0().setText("OK");
						getButton0().setDefaultAttributes();
					}
					else if (dispatchMsg.isYesNoResponse()) {
						getButton0().setText("Yes");
						getButton1().setText("No");
						getButton0().setDefaultAttributes();
						getButton1().setDefaultAttributes();
					}
					else
					{
						getButton0().setText("OK");
						getButton0().setDefaultAttributes();
					}
				}
				else
				{
					getButton0().setText("OK");
					getButton0().setDefaultAttributes();
				}

				// Display the Prev/Next buttons only if there is more than 1 message.
				if (AlertController.getInstance().size() > 1) {
					getButton2().setText("Prev");
					getButton3().setText("Next");
					getButton2().setDefaultAttributes();
					getButton3().setDefaultAttributes();
				}
			}
			else
			{
				getButton0().setText("OK");
				getButton0().setDefaultAttributes();

				// Display the Prev/Next buttons only if there is more than 1 message.
				if (AlertController.getInstance().size() > 1) {
					getButton2().setText("Prev");
					getButton3().setText("Next");
					getButton2().setDefaultAttributes();
					getButton3().setDefaultAttributes();
				}
			}
		}
	}

	public class AlertDialogCentralContainer
		extends LeftButtonDialog.DialogCentralContainer {
		public AlertDialogCentralContainer() {
			super();
		}

		public void build() {
			RMTextArea messageTxt = new RMTextArea();
			// The mail text takes priority over the body. With neither, the text area stays empty.
			if (m_Alert.getMailMessage() != null) {
				messageTxt = new RMTextArea(m_Alert.getMailMessage().getMessageText());
			}
			else if (m_Alert.getBody() != null) {
				messageTxt = new RMTextArea(m_Alert.getBody());
			}
			messageTxt.setEditable(false);
			messageTxt.setFocusable(false);
			messageTxt.getStyle().setBorder(Border.createEmpty());
			// The same font is set on both the default and unselected styles, so focus changes do
			// not alter the text.
			Font f = Font.createSystemFontScaled(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			messageTxt.getStyle().setFont(f, false);
			messageTxt.getUnselectedStyle().setBorder(Border.createEmpty());
			messageTxt.getUnselectedStyle().setFont(f, false);

			addComponent(messageTxt);
		}
	}
}
