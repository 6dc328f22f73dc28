/*
 * Shows one mail message at a time from a shared Vector in a modeless dialog. Prev, Next, Done and
 * Delete buttons sit in a left panel, with the message text in the centre. Navigation finds the
 * current message with indexOf, moves one step, and redisplays by disposing the dialog and showing
 * it again. update greys out the buttons at the ends of the list and refreshes the title and body.
 * Delete removes the message from the shared Vector and asks MailBoxTouchScreen to refresh its
 * table. The current message must be non-null, because the title reads its direction and date.
 */
package com.quatelin.mdcclient.ui.touchscreen.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.RMMobileClientException;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.FileNames;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextArea;
import com.quatelin.mdcclient.ui.screens.MailBoxTouchScreen;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.GridLayout;

import java.util.Date;
import java.util.Vector;

public class MailBoxTouchAlert extends Dialog implements ActionListener {
	
	private LeftContainerButton m_prevBtn, m_nextBtn, m_doneBtn, m_deleteBtn;
	private LeftContainer m_leftPanel;
	private Vector<AbstractMailMessageDO> m_Messages;
	private AbstractMailMessageDO m_currentMessage;
	private String m_bodyText;
	private MediumFontTextArea m_Body;
	private MainAnchorPoint m_AnchorPt;
	
	public MailBoxTouchAlert(MainAnchorPoint anchorPt, Vector<AbstractMailMessageDO> messages, AbstractMailMessageDO currentMessage) {
		
		m_AnchorPt = anchorPt;
		m_Messages = messages;
		m_currentMessage = currentMessage;
		 
		setupAlert();
		
	}
	
	private void setupAlert() {
		printINFO("setupAlert");
		setupButtons();
		setLayout(new BorderLayout());
		addComponent(BorderLayout.WEST, m_leftPanel);
		// update must run after setupButtons, because it styles the buttons, and before the body
		// is added, because its first call creates m_Body.
		update();
		addComponent(BorderLayout.CENTER, m_Body);
	}
	
	private void setupButtons() {
		printINFO("setupButtons");
		if(m_leftPanel==null)
			m_leftPanel = new LeftContainer(new GridLayout(LeftContainer.ALERT_LEFT_PANEL_NUM_ITEMS, LeftContainer.LEFT_PANEL_NUM_COLUMN), m_AnchorPt);
		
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
		
		m_leftPanel.addComponent(m_prevBtn);
		m_leftPanel.addComponent(m_nextBtn);
		m_leftPanel.addComponent(m_doneBtn);
		m_leftPanel.addComponent(m_deleteBtn);
	}

	public void actionPerformed(ActionEvent evt) {
		// An event from any source other than these four buttons is ignored.
		if(evt.getSource().equals(m_prevBtn))
			prevBtnPressed();
		else if(evt.getSource().equals(m_nextBtn))
			nextBtnPressed();
		else if(evt.getSource().equals(m_doneBtn))
			doneBtnPressed();
		else if(evt.getSource().equals(m_deleteBtn))
			deleteBtnPressed();
	}
	
	private void prevBtnPressed() {
		printUI("prevBtnPressed");
		// indexOf uses equals, so if a message appears twice, the first match counts as the
		// current position.
		displayPosition(m_Messages.indexOf(m_currentMessage) - 1);
	}
	
	private void nextBtnPressed() {
		printUI("nextBtnPressed");
		displayPosition(m_Messages.indexOf(m_currentMessage) + 1);
	}
	
	private void displayPosition(int pos) {
		// An out-of-range position, such as -1 from Prev on the first message, is ignored and the
		// dialog stays as it is.
		if(pos<m_Messages.size() && pos>=0) {
			// The dialog is disposed and shown again through display, so the new title, body and
			// button states take effect.
			dispose();
			m_currentMessage = (AbstractMailMessageDO) m_Messages.elementAt(pos);
			display();
		}
	}
	
	private void doneBtnPressed() {
		printUI("doneBtnPressed");
		dispose();
	}
	
	private void deleteBtnPressed() {
		printUI("deleteBtnPressed");
		AbstractMailMessageDO current = m_currentMessage;
		int size = m_Messages.size();
		int pos = m_Messages.indexOf(current);
		
		// With a single message, delete closes the dialog and leaves the list empty with no
		// current message.
		if(size==1) {
			dispose();
			m_Messages.remove(m_currentMessage);
			m_currentMessage = null;
		} else if(pos<size-1) {
			// Otherwise the following message is shown when there is one. For example, deleting
			// position 1 of 3 shows position 2, which becomes position 1 once the deleted message
			// is removed.
			displayPosition(pos + 1);
			m_Messages.remove(current);
			// update runs again after the removal because the button states were set against the
			// list size before the delete.
			update();
		} else {
			// Deleting the last message steps back instead. For example, deleting position 2 of 3
			// shows position 1.
			displayPosition(pos - 1);
			m_Messages.remove(current);
			update();
		}
		// Runs after every delete so the mailbox table drops the deleted row.
		MailBoxTouchScreen.getInstance(m_AnchorPt).updateTable();
	}
	
	public void display() {
		update();
		showModeless();
	}
	
	public void update() {
		// For 3 messages: position 0 greys Prev, position 1 enables both buttons, and position 2
		// greys Next. A single message greys both.
		int pos = m_Messages.indexOf(m_currentMessage);
		int size = m_Messages.size();
		
		if(size==1) {
			m_prevBtn.setGreyedOutBtnAttributes();
			m_nextBtn.setGreyedOutBtnAttributes();
		} else if(pos==0) {
			m_prevBtn.setGreyedOutBtnAttributes();
			m_nextBtn.setVisibleBtnAttributes();
		} else if(pos<size-1) {
			m_prevBtn.setVisibleBtnAttributes();
			m_nextBtn.setVisibleBtnAttributes();
		} else {
			m_prevBtn.setVisibleBtnAttributes();
			m_nextBtn.setGreyedOutBtnAttributes();
		}
		
		updateTitle();
		updateBody();
	}
	
	private void updateTitle() {
		// The inbound or outbound text is used as the format pattern and is filled with the
		// message time from CalendarHelpers.formatHHcolonMM.
		setTitle(
			String.format(
				m_currentMessage.isInbound() ? FileNames.inbound() : FileNames.outbound(), 
				CalendarHelpers.formatHHcolonMM(
						new Date(m_currentMessage.getDateLong()))));
	}
	
	private void updateBody() {
		try {
			m_bodyText = m_currentMessage.getMessageText();
		} catch (RMMobileClientException e) {
			e.printStackTrace();
			m_bodyText = "UNABLE TO GET BODY TEXT";
		}
		
		// The text area is created on the first call and reused afterwards, so it stays the
		// component already added to the dialog.
		if(m_Body==null) {
			m_Body = new MediumFontTextArea(m_bodyText);
		} else {
			m_Body.setText(m_bodyText);
		}
	}
	
	private void printINFO(String msg)
	{
		m_AnchorPt.logInfo("MailBoxTouchAlert", msg);
	}
	

	private void printUI(String msg)
	{
		m_AnchorPt.logUI("MailBoxTouchAlert", msg);
	}
}
