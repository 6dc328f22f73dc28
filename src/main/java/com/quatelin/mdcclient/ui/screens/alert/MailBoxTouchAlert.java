/*
 * Shows one mail message full screen with a left button column, and lets the driver page through,
 * delete, close or answer it. Messages come from the shared MailBoxTouchScreen list, and every
 * move finds positions with its indexOf, so the alert keeps only the current message, never an
 * index. Navigation goes through displayPosition, which swaps m_currentMessage and calls display.
 * update then recomputes enabled buttons, answer labels, title and body. The buttons must exist
 * before the first update, and update must run before the body is added, because it creates
 * m_Body.
 */
package com.quatelin.mdcclient.ui.screens.alert;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.protocol.messages.DriverResponseMessage;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.alert.AndroidDialog;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.DefaultLeftContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextArea;
import com.quatelin.mdcclient.ui.screens.DriverTouchScreenInterface;
import com.quatelin.mdcclient.ui.screens.MailBoxTouchScreen;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.GridLayout;

import java.util.Date;

public class MailBoxTouchAlert extends Dialog implements ActionListener {

	private LeftContainerButton m_deleteBtn;

	private LeftContainerButton m_prevBtn;

	private LeftContainerButton m_nextBtn;

	private LeftContainerButton m_doneBtn;

	private LeftContainerButton m_answerBtn1;

	private LeftContainerButton m_answerBtn2;

	private LeftContainer m_leftPanel;

	/**
	 * The message on screen; set to null after the list's only message is deleted.
	 */
	private AbstractMailMessageDO m_currentMessage;

	private MediumFontTextArea m_Body;
	private String m_bodyText;

	public MailBoxTouchAlert(AbstractMailMessageDO currentMessage) {
		super();
		m_currentMessage = currentMessage;
		setupAlert();
	}

	private void setupAlert() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "setupAlert", RMLogger.DEBUG_CAT_INFO);
		setupButtons();
		setLayout(new BorderLayout());
		// Preferred and actual size are both set to the full display so the dialog covers the
		// screen.
		setPreferredH(Display.getInstance().getDisplayHeight());
		setPreferredW(Display.getInstance().getDisplayWidth());
		setHeight(Display.getInstance().getDisplayHeight());
		setWidth(Display.getInstance().getDisplayWidth());
		addComponent(BorderLayout.WEST, m_leftPanel);
		
		// Runs before the body is added because updateBody creates m_Body on its first call.
		update();

		addComponent(BorderLayout.CENTER, m_Body);

	}

	/**
	 * Setup the buttons for the inbox.
	 */
	private void setupButtons() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "setupButtons", RMLogger.DEBUG_CAT_INFO);
		// The grid dimensions come from LeftContainer constants; the six buttons below fill it in
		// the order they are added.
		m_leftPanel = new DefaultLeftContainer(new GridLayout(
				LeftContainer.ALERT_LEFT_PANEL_NUM_ITEMS,
				LeftContainer.LEFT_PANEL_NUM_COLUMN));
		m_leftPanel.removeAll();
		m_prevBtn = new LeftContainerButton(ButtonText.prev());
		m_prevBtn.setFocus(false);
		m_prevBtn.addActionListener(this);
		
		m_nextBtn = new LeftContainerButton(ButtonText.next());
		m_nextBtn.setFocus(false);
		m_nextBtn.addActionListener(this);
		
		m_doneBtn = new LeftContainerButton(ButtonText.done());
		m_doneBtn.setFocus(false);
		m_doneBtn.addActionListener(this);
		
		m_deleteBtn = new LeftContainerButton(ButtonText.delete());
		m_deleteBtn.setFocus(false);
		m_deleteBtn.addActionListener(this);
		
		m_answerBtn1 = new LeftContainerButton(ButtonText.yes());
		m_answerBtn1.setFocus(false);
		m_answerBtn1.addActionListener(this);
		// Both answer buttons start greyed out; update enables them only for an unanswered
		// dispatch message that needs a response.
		m_answerBtn1.setGreyedOutBtnAttributes();
		
		m_answerBtn2 = new LeftContainerButton(ButtonText.no());
		m_answerBtn2.setFocus(false);
		m_answerBtn2.addActionListener(this);
		m_answerBtn2.setGreyedOutBtnAttributes();
		

		m_leftPanel.addComponent(m_prevBtn);
		m_leftPanel.addComponent(m_nextBtn);
		m_leftPanel.addComponent(m_doneBtn);
		m_leftPanel.addComponent(m_deleteBtn);
		m_leftPanel.addComponent(m_answerBtn1);
		m_leftPanel.addComponent(m_answerBtn2);
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(m_prevBtn))
			prevBtnPressed();
		else if (evt.getSource().equals(m_nextBtn))
			nextBtnPressed();
		else if (evt.getSource().equals(m_doneBtn))
			doneBtnPressed();
		else if (evt.getSource().equals(m_deleteBtn))
			deleteBtnPressed();
		else if (evt.getSource().equals(m_answerBtn1)) {
			// Answer 1 sends YES for a yes/no message and OK for any other message needing a
			// response; non-dispatch messages send nothing, and update then refreshes the buttons.
			if (m_currentMessage instanceof DispatchMessageDO) {
				DispatchMessageDO message = (DispatchMessageDO) m_currentMessage;
				if (message.isResponseRequired()) {
					// Response codes: 1 = yes, 0 = ok
					if (message.isYesNoResponse()) {
						AndroidDialog.enqueueDriverResponseMessage(
								DriverResponseMessage.YES, message);
					} else {
						AndroidDialog.enqueueDriverResponseMessage(
								DriverResponseMessage.OK, message);
					}
				}
			}
			update();
		} else if (evt.getSource().equals(m_answerBtn2)) {

			if (m_currentMessage instanceof DispatchMessageDO) {
				DispatchMessageDO message = (DispatchMessageDO) m_currentMessage;
				if (message.isResponseRequired()) {
					// Answer 2 sends NO only for yes/no messages; for an OK-only message it sends
					// nothing.
					if (message.isYesNoResponse()) {
						// Response code 2 = no
						AndroidDialog.enqueueDriverResponseMessage(
								DriverResponseMessage.NO, message);
					}
				}
			}
			update();
		}

	}

	private void prevBtnPressed() {

		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "prevBtnPressed", RMLogger.DEBUG_CAT_UI);
		// getPrev's result is looked up again by index; if indexOf yields a position outside the
		// list, displayPosition ignores it.
		int pos = MailBoxTouchScreen.getInstance().indexOf(
				MailBoxTouchScreen.getInstance().getPrev(m_currentMessage));
		displayPosition(pos);
	}

	private void nextBtnPressed() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "nextBtnPressed", RMLogger.DEBUG_CAT_UI);
		int pos = MailBoxTouchScreen.getInstance().indexOf(
				MailBoxTouchScreen.getInstance().getNext(m_currentMessage));
		displayPosition(pos);
	}

	private void displayPosition(int pos) {
		// Only positions 0 to size-1 are shown; any other value leaves the current message on
		// screen.
		if (pos < MailBoxTouchScreen.getInstance().size() && pos >= 0) {
			this.dispose();
			m_currentMessage = MailBoxTouchScreen
					.getInstance().get(pos);
			display();
		}

	}

	private void doneBtnPressed() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "doneBtnPressed", RMLogger.DEBUG_CAT_UI);
		this.dispose();
	}

	private void deleteBtnPressed() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "deleteBtnPressed", RMLogger.DEBUG_CAT_UI);
		AbstractMailMessageDO current = m_currentMessage;
		int size = MailBoxTouchScreen.getInstance().size();
		int pos = MailBoxTouchScreen.getInstance().indexOf(current);
		// With a single message there is nothing to move to, so the dialog closes and the message
		// is removed.
		if (size == 1) {
			this.dispose();
			MailBoxTouchScreen.getInstance().remove(m_currentMessage);
			m_currentMessage = null;
		} else {
			// Example: with [A, B, C] and B at 1, C at 2 is shown, then B is removed, so C drops
			// to index 1 and the next update greys Next because C is now last.
			if (pos < size - 1) {
				// Next should be where deleted was.
				displayPosition(pos + 1);
				// remove from list AFTER displaying the next one so the
				// index still points to the deleted one.
				MailBoxTouchScreen.getInstance().remove(current);
				// display already ran update before the removal, so this second update recomputes
				// the button states with the shifted indices.
				update();
			} else {
				// go back to the previous one
				displayPosition(pos - 1);
				// remove from list AFTER displaying the previous one so the
				// index still points to the deleted one.
				MailBoxTouchScreen.getInstance().remove(current);
				update();
			}
		}
		// Refreshes the list screen so it no longer shows the deleted message.
		MailBoxTouchScreen.getInstance().updateTable();
	}

	/**
	 * update runs first so the buttons, title and body match the message before it is marked read
	 * and shown.
	 */
	public void display() {
		update();
		this.dispose();
		m_currentMessage.markAsRead();
		// The left inset is a third of the screen width; for example, 480 pixels gives 160.
		show(0, 0, new Double(UIController.getInstance().getScreenWidth() / 3)
				.intValue(), 0, true);
	}

	public void update() {

		int pos = MailBoxTouchScreen.getInstance().indexOf(m_currentMessage);
		int size = MailBoxTouchScreen.getInstance().size();
		// Prev and Next by position: a single message greys both, the first greys Prev, the last
		// greys Next, and any middle position enables both.
		if (size == 1) {
			m_prevBtn.setGreyedOutBtnAttributes();
			m_nextBtn.setGreyedOutBtnAttributes();
		} else if (pos == 0) {
			// Size > 1 and pos == 0
			// First one
			m_prevBtn.setGreyedOutBtnAttributes();
			m_nextBtn.setVisibleBtnAttributes();
		} else if (pos < size - 1) {
			// size>1 && pos <> 0 && pos <> size-1
			// somewhere in the middle
			m_prevBtn.setVisibleBtnAttributes();
			m_nextBtn.setVisibleBtnAttributes();
		} else {
			// size>1 && pos= size-1
			// last one. .
			m_prevBtn.setVisibleBtnAttributes();
			m_nextBtn.setGreyedOutBtnAttributes();
		}
		// Both answer buttons are reset to grey first, so a previously shown unanswered message
		// cannot leave them enabled.
		m_answerBtn1.setGreyedOutBtnAttributes();
		m_answerBtn2.setGreyedOutBtnAttributes();
		if (m_currentMessage instanceof DispatchMessageDO) {
			DispatchMessageDO message = (DispatchMessageDO) m_currentMessage;
			if (message.isResponseRequired()){
				if(message.isAnswered()==false){
					m_answerBtn1.setVisibleBtnAttributes();
					if (message.isYesNoResponse() ) {
						m_answerBtn2.setVisibleBtnAttributes();
						m_answerBtn1.setTextOfButton(ButtonText.yes());
						m_answerBtn2.setTextOfButton(ButtonText.no());
					}else{
						// For a message that is not yes/no, only the first button is enabled,
						// relabelled OK; the second stays grey.
						m_answerBtn1.setTextOfButton(ButtonText.ok());
					}
				}
			} 
		}

		// Refreshes the mail count shown elsewhere after paging, answering or deleting.
		DriverTouchScreenInterface.getInstance().setMailCountLabel();

		updateTitle();
		updateBody();
	}

	private void updateTitle() {

		// The inbound or outbound title text is a format string filled with the message time from
		// formatHHcolonMM.
		setTitle(String.format(
				(m_currentMessage.isInbound() ? TitlesText.inbound()
						: TitlesText.outbound()), (CalendarHelpers
						.formatHHcolonMM(new Date(m_currentMessage
								.getDateLong())))));
	}

	private void updateBody() {

		// The message's toString supplies the body; any exception there is printed and replaced by
		// fixed text, so the dialog still opens.
		try{
			m_bodyText = m_currentMessage.toString();
		}catch(Exception e){
			e.printStackTrace();
			m_bodyText="UNABLE TO GET BODY TEXT";
		}
		// The text area is created on the first call and reused afterwards, so the same component
		// stays in the layout.
		if (m_Body == null) {
			m_Body = new MediumFontTextArea(m_bodyText);
		} else {
			m_Body.setText(m_bodyText);
		}

	}


}
