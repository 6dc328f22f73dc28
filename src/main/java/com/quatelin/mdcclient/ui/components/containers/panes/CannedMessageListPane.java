/*
 * Shows the configured canned messages as a vertical list and sends the selected one. The central
 * container builds the list from ConfigData. The first button calls sendMsgPressed, which maps the
 * selected index back to a CannedMessageListItem, wraps it with a device-clock EventTimeInfo and
 * runs a CannedMessageTask. The mailbox button appears only with the WhatsNext tab option; it
 * stores a MailBoxPane as the next screen and dismisses, and onDismiss returns it only under that
 * same option.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.CannedMessageListItem;
import com.quatelin.mdcclient.lib.objects.CannedMessage;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.tasks.CannedMessageTask;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.renderers.listcell.ListItemRenderer;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;

import java.util.Date;

public class CannedMessageListPane extends LeftButtonPane {
	public static final long SCR_MESSAGE_LIST = 0x0000000000000100L;
	/**
	 * Keeps bits 8 through 55, so SCR_MESSAGE_LIST, which is bit 8, lies inside it.
	 */
	public static final long SCR_VAL_MASK = 0x00FFFFFFFFFFFF00L;
	// *** Class Members
	private List m_cannedMsgs;

	/**
	 * Set only by showMailBoxPane and null until then.
	 */
	private DisplayContainer m_NextScreen;
	
	public CannedMessageListPane() {
    	super(false);
		setPaneType(PANETYPE_CANNED_MESSAGE_LIST_PANE);
    	
		setCentralContainer(new CannedMessageListCentralContainer());
		setLeftContainer(new CannedMessageListLeftContainer());
	}
	
	public class CannedMessageListCentralContainer extends CentralContainer {

		public void build() {
			// Without a configured canned list nothing is added, and m_cannedMsgs keeps its
			// previous value, which is null on a fresh pane.
			if (MainAnchorPoint.getAnchor().getConfigData().getCannedMessageList() != null) {
				RMLogger.getInstance().f(this, "ConfigData.getInstance().getCannedMessageList() != null - length: " + MainAnchorPoint.getAnchor().getConfigData().getCannedMessageList().length);
	            m_cannedMsgs = new List(MainAnchorPoint.getAnchor().getConfigData().getCannedMessageList());
	
	            m_cannedMsgs.setRenderer(new ListItemRenderer());
	            m_cannedMsgs.setOrientation(List.VERTICAL);
	            getCentralContainer().addComponent(m_cannedMsgs);
			}
		}
	}
	
	private void sendMsgPressed() {
		CannedMessageListItem cmli = null;
		
		// Covers a list that was never built: the driver sees a system-failure dialog and nothing
		// is sent.
		if (m_cannedMsgs == null) {
			RMLogger.getInstance().e(this, "Error while processing DriverMessage - CannedMsgList is null; configData has not been initialized.");
            UIController.getInstance().showException(AlertsText.sysFail(), StringsText.configUninitializedDriverMessage());
			return;
		}
        try {
            // The list's selected index is used directly as an index into ConfigData's items, so
            // the displayed order must match getCannedMessageListItems.
            cmli = MainAnchorPoint.getAnchor().getConfigData().getCannedMessageListItems(m_cannedMsgs.getSelectedIndex());
        	RMLogger.getInstance().f(this, "SelectedIndex=" + m_cannedMsgs.getSelectedIndex() + ", CannedMsg: " + cmli.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
			// An index outside the configured items, for example index 5 against 5 elements, is
			// reported with both numbers and the send is abandoned.
			RMLogger.getInstance().w(this, "Error while processing DriverMessage - SelectedIndex=" + m_cannedMsgs.getSelectedIndex() + ", but list has " + m_cannedMsgs.getModel().getSize() + " elements.");
            UIController.getInstance().showException(AlertsText.sysFail(),
            		String.format(StringsText.selectedIndexDriverMessageError(), m_cannedMsgs.getSelectedIndex(), m_cannedMsgs.getModel().getSize()));
            return;
        }

        // Canned messages are stamped with the device clock and an odometer text of "0", whatever
        // the server time state.
        EventTimeInfo eti = new EventTimeInfo(new Date(), "0");

        String displayString = cmli.getValue();

        CannedMessageTask cbt = new CannedMessageTask(new CannedMessage(MainAnchorPoint.getAnchor(), eti, cmli.getKey(), displayString));
        cbt.execute();
        // If the WhatsNext tab option is on, always display the mailbox after sending.
        	if (MainAnchorPoint.getAnchor().getConfigData().isWhatsNextTabOn()) {
                showMailBoxPane();
            }
    	}

	public void actionPerformed(ActionEvent e) {
		// Synchronizing on the pane makes concurrent events run one at a time; each button test
		// below is independent rather than an else-chain.
		synchronized(this) {
		    if (e.getSource().equals(getLeftContainer().getButton0())) {
		    	sendMsgPressed();
		    }
		    if (e.getSource().equals(getLeftContainer().getButton2())) {
                showMailBoxPane();
		    }
			if (e.getSource().equals(getLeftContainer().getButton3())) {
				UIController.getInstance().showTextMessageDialog();
			}
		}
	}

	public DisplayContainer onDismiss() {
		if (MainAnchorPoint.getAnchor().getConfigData().isWhatsNextTabOn()) {
			// m_NextScreen stays null unless the mailbox button was pressed, so a plain dismissal
			// yields null here too.
			return m_NextScreen;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Overridden with an empty body, so the back action does nothing on this pane.
	 */
	public void backPressed() {
	}

    public void showMailBoxPane() {
        m_NextScreen = new MailBoxPane();
        dismiss();
    }

	public String getTitle() {
		return "Send Messages";
	}

	/**
	 * The container is cleared before build because build only adds components; without removeAll
	 * a second list would stack under the first.
	 */
	public void refresh() {
       	// Refresh the menu
       	getCentralContainer().removeAll();
       	getCentralContainer().build();
       	getCentralContainer().revalidate();
	}

	public class CannedMessageListLeftContainer extends LeftContainer {
		
		public void build() {
        	getLeftContainer().setButton0Text(ButtonText.send());
        	getLeftContainer().getButton0().setDefaultAttributes();

        	// The third button opens the text-message dialog through actionPerformed.
        	getLeftContainer().setButton3Text(ButtonText.compose());
        	getLeftContainer().getButton3().setDefaultAttributes();
        	// Mailbox button only available when the WhatsNext tab option is on
            if (MainAnchorPoint.getAnchor().getConfigData().isWhatsNextTabOn()) {
                getLeftContainer().setButton2Text(ButtonText.mailbox());
                getLeftContainer().getButton2().setDefaultAttributes();
            }
		}
	}
}
