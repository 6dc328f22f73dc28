/*
 * Shows one mailbox message, with its text in the centre and up to four buttons on the left whose
 * labels and actions depend on the message's type and response state. The constructor installs the
 * left and central containers and registers the dialog with the shared MailListModel, and dispose
 * removes it again. Callers must call build before showing, because build fills both containers
 * and the title row, which reads "(n of m)" from the message's place in the list. Prev and Next
 * close this dialog and open a new one on the neighbouring message. List changes are pushed to
 * dataChanged, which rebuilds the buttons.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.MailListModel;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.textareas.RMTextArea;
import com.sun.lwuit.Font;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.plaf.Border;

/**
 * Mail menu dialog
 */
public class MailDialog extends LeftButtonDialog implements DataChangedListener {
	private MediumLabel m_MailCount = new MediumLabel("");
	private MediumLabel m_Title = new MediumLabel("");
	
	/**
	 * The message shown. It is read by both inner containers and is looked up in MailListModel for
	 * the position text and for Prev/Next.
	 */
	AbstractMailMessageDO m_MailMessage;
	
	/**
	 * On changes and additions to the mail model, refresh the prev/next buttons
	 */
	@Override
	public void dataChanged(int type, int index) {
		// ADDED with more than one message relabels and rebuilds the dialog. CHANGED skips
		// straight to the check below. Any other type returns with no change. Because build
		// recreates the buttons and the left container relabels them from the current list size,
		// the rebuild is what decides the final state of Prev and Next.
		switch(type) {
		case DataChangedListener.ADDED:
			if(MailListModel.getInstance().size() <= 1) {
				break;
			}
			getLeftContainer().getButton2().setText("Prev");
			getLeftContainer().getButton3().setText("Next");
			getLeftContainer().getButton2().setDefaultAttributes();
			getLeftContainer().getButton3().setDefaultAttributes();
			build();
			revalidate();
			break;
		case DataChangedListener.CHANGED:
			break;
		default:
			return;
		}
		
		
		// Reached after ADDED or CHANGED. With one message or none, Prev and Next are greyed out
		// and the dialog is rebuilt.
		if(MailListModel.getInstance().size() <= 1) {
			getLeftContainer().getButton2().setGreyedOutBtnAttributes();
			getLeftContainer().getButton3().setGreyedOutBtnAttributes();
			build();
			revalidate();
		}
	}

	/**
	 * Constructor for this class
	 * 
	 * @param mailMessage
	 *            the mail message
	 */
	public MailDialog(AbstractMailMessageDO mailMessage) {
		m_MailMessage = mailMessage;
		
		m_Title.setText("Mail Message");
		
		setLeftContainer(new MailDialogLeftContainer());
		setCentralContainer(new MailDialogCentralContainer());
		
		//listening to the mail message list for add/removes
		MailListModel.getInstance().addDataChangedListener(this);
	}

	/**
	 * Override of base method.
	 * 
	 * @see com.quatelin.mdcclient.ui.components.dialogs.LeftButtonDialog#build()
	 */
	public void build() {
		// super.build empties the title container first, so adding both labels again below does
		// not duplicate them.
		super.build();
		// Updating title here
		int index = MailListModel.getInstance().indexOf(m_MailMessage);
		int size = MailListModel.getInstance().size();
		
		// For example, a message at index 2 in a list of 5 gives "(3 of 5)". A message no longer
		// in the list (indexOf gives -1) gives "(? of 5)".
		if(index >= 0) {
			m_MailCount.setText("(" + (index+1) + " of " + size + ")");
		} else {
			m_MailCount.setText("(? of " + size + ")");
		}
		
		getTitleContainer().addComponent(BorderLayout.WEST, m_Title);
		getTitleContainer().addComponent(BorderLayout.EAST, m_MailCount);
	}

	/**
	 * A closed dialog stops listening to the mail model, which would otherwise keep it and rebuild it
	 * on every change.
	 */
	public void dispose() {
		MailListModel.getInstance().removeDataChangedListener(this);
		super.dispose();
	}

	public void actionPerformed(ActionEvent event) {
		// Button 0 is Yes for an unanswered yes/no message and OK otherwise. Response code 1 means
		// Yes and 0 means OK. The response is queued before the message is marked answered. A
		// message that needs no response, or is answered already, just closes.
		if (event.getSource().equals(getLeftContainer().getButton0())) {
			if (m_MailMessage instanceof DispatchMessageDO) {
				DispatchMessageDO message = (DispatchMessageDO) m_MailMessage;
				if (message.isResponseRequired()) {
					// Yes
					if (message.isYesNoResponse() && 
							!message.isAnswered()) {
						this.dispose();
						MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueDriverResponseMessage(DispatchMessageDO.YES,message);
						message.setAnswer(DispatchMessageDO.YES);
					} else if (!message.isYesNoResponse() && !message.isAnswered()) { //OK
						this.dispose();
						MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueDriverResponseMessage(DispatchMessageDO.OK,message);
						message.setAnswer(DispatchMessageDO.OK);
					}
				}
			}
			this.dispose();
		}
		// Button 1 is No only for an unanswered yes/no message. In every other case it closes the
		// dialog and removes the message from the mail list.
		if (event.getSource().equals(getLeftContainer().getButton1())) {
			if (m_MailMessage instanceof DispatchMessageDO) {
				DispatchMessageDO message = (DispatchMessageDO) m_MailMessage;
				if (message.isResponseRequired()) {
					// No
					if (message.isYesNoResponse() && !message.isAnswered()) {
						this.dispose();
						MainAnchorPoint.getAnchor().getOutboundMsgMgr()
								.enqueueDriverResponseMessage(DispatchMessageDO.NO, message);
						message.setAnswer(DispatchMessageDO.NO);
					} else { // Delete
						this.dispose();
						MailListModel.getInstance().removeItem(m_MailMessage);
					}
				} else {
					// Delete
					this.dispose();
					MailListModel.getInstance().removeItem(m_MailMessage);
				}
			} else {
				// Delete
				this.dispose();
				MailListModel.getInstance().removeItem(m_MailMessage);
			}
		}
		if (event.getSource().equals(getLeftContainer().getButton2())) {
			this.dispose();
			// The neighbour comes from the list model. The new dialog registers its own listener
			// in its constructor, and it must be built before showPacked or it would show empty.
			MailDialog nextDialog = new MailDialog(MailListModel.getInstance().getPrev(m_MailMessage));
			nextDialog.build();
			// The false argument shows it non-modally, so this handler returns at once.
			nextDialog.showPacked(BorderLayout.CENTER, false);
		}
		if (event.getSource().equals(getLeftContainer().getButton3())) {
			this.dispose();
			MailDialog nextDialog = new MailDialog(MailListModel.getInstance().getNext(m_MailMessage));
			nextDialog.build();
			nextDialog.showPacked(BorderLayout.CENTER, false);
		}
	}

	/**
	 * Button container for the mail dialog
	 */
	public class MailDialogLeftContainer extends DialogLeftContainer {
		
		public MailDialogLeftContainer() {
			super();
		}
		
		/**
		 * Must be implemented to build the container
		 */
		public void build() {
			// Unanswered yes/no gives Yes/No. Unanswered with an OK response gives only OK, and
			// button 1 stays blank and greyed out from resetButtons. Anything else, including any
			// message that is not a DispatchMessageDO, gives OK/Delete.
			if (m_MailMessage instanceof DispatchMessageDO) {
				DispatchMessageDO message = (DispatchMessageDO) m_MailMessage;
				if (message.isResponseRequired()) {
					
					if (!message.isAnswered()) {
						if (message.isYesNoResponse()) {
							getButton0().setText("Yes");
							getButton1().setText("No");
							getButton0().setDefaultAttributes();
							getButton1().setDefaultAttributes();					
						} else {
							getButton0().setText("OK");
							getButton0().setDefaultAttributes();
						}
					} else {
						getButton0().setText("OK");
						getButton1().setText("Delete");
						getButton0().setDefaultAttributes();
						getButton1().setDefaultAttributes();
					}
				} else {
					getButton0().setText("OK");
					getButton1().setText("Delete");
					getButton0().setDefaultAttributes();
					getButton1().setDefaultAttributes();
				}
			} else {
				getButton0().setText("OK");
				getButton1().setText("Delete");
				getButton0().setDefaultAttributes();
				getButton1().setDefaultAttributes();
			}

			//Creating "prev" & "next" buttons
			if(MailListModel.getInstance().size() <= 1) {
				return;
			}
			getButton2().setText("Prev");
			getButton3().setText("Next");
			getButton2().setDefaultAttributes();
			getButton3().setDefaultAttributes();
		}
	}
	
	/**
	 * Central container for the mail dialog
	 */
	public class MailDialogCentralContainer extends DialogCentralContainer {
		public MailDialogCentralContainer() {
			super();
		}
		
		
		/**
		 * Must be implemented to build the container
		 */
		public void build() {
			RMTextArea text = new RMTextArea(m_MailMessage.getMessageText());
			text.setEditable(false);
			text.setFocusable(false);
			text.getStyle().setBorder(Border.createEmpty());
			Font headerFont = Font.createSystemFontScaled(Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM, Font.FACE_SYSTEM);
			text.getStyle().setFont(headerFont, false);
			
			// Making UnselectedStyle
			text.getUnselectedStyle().setBorder(Border.createEmpty());
			text.getUnselectedStyle().setFont(headerFont, false);
			
			this.addComponent(text);
		}
	}

}
