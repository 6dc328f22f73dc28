/*
 * Lets the driver pick a canned message from a list on one tab of the driver interface and send
 * it. getInstance makes one shared instance, and its constructor builds the central panel from the
 * canned message list in the anchor's config data; updateMessageList can later replace that list.
 * actionPressed dispatches on the current screen value to sendMsgPressed. sendMsgPressed looks up
 * the selected index among the config data's items, shows the manifest screen and runs a
 * CannedMessageTask. Back and screen navigation both return to the manifest tab.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.CannedMessageListItem;
import com.quatelin.mdcclient.lib.objects.CannedMessage;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.lib.tasks.CannedMessageTask;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftPaneledContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer;
import com.quatelin.mdcclient.ui.components.renderers.listcell.ListItemRenderer;
import com.sun.lwuit.List;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Date;

/**
 * This touch screen lets the driver pick one of the configured canned
 * messages and send it.
 * 
 */
public class DriveMessageTouchScreen extends LeftPaneledContainer {
	/**
	 * Screen value for the message list view; actionPressed matches it after masking.
	 */
	public static final long SCR_MESSAGE_LIST = 0x0100;

	/**
	 * Clears the top byte and the low byte of the screen value, so only bits 8 to 55 choose the
	 * view. For example 0x0105 masks to 0x0100 and still selects the message list.
	 */
	public static final long SCR_VAL_MASK = 0x00FFFFFFFFFFFF00L;

	// singleton instance

	private static DriveMessageTouchScreen myInstance = null;

	/**
	 * Starts on the message list view and is not reassigned in this class.
	 */
	private long m_scrCurrentVal = SCR_MESSAGE_LIST;

	/**
	 * Stays null when the config data has no canned message list. Several methods below need it to
	 * be set.
	 */
	private List m_cannedMsgs;

	/**
	 * DriveMessageTouchScreen constructor.
	 */
	private DriveMessageTouchScreen() {
		// call the super class
		super(DriverTouchScreenInterface.TAB_SEND_MESSAGES_COUNT);
        // Builds and installs the central panel once; this also sets m_cannedMsgs whenever the
        // config data holds a canned message list.
        this.setCentralPanel(this.setupCentralPanel());
        this.setScrollable(false);
        // keep the list shown in the central panel, if one was created there
        if (m_cannedMsgs == null && null != MainAnchorPoint.getAnchor().getConfigData().getCannedMessageList()) {
            m_cannedMsgs = new List(MainAnchorPoint.getAnchor().getConfigData().getCannedMessageList());
        }
	}

	/**
	 * This method returns the singleton instance of DriveMessageTouchScreen.
	 * 
	 * @return the singleton instance of DriveMessageTouchScreen
	 */
	public static DriveMessageTouchScreen getInstance() {
		// Created on first use; later calls return the same instance with its existing panels.
		if (myInstance == null) {
			myInstance = new DriveMessageTouchScreen();
		}
		return myInstance;
	}

	/**
	 * This routine sets up the LeftPanel of the screen, with a Send action
	 * button; the other buttons are greyed out.
     * @return the left panel
	 */
	public LeftContainer setupLeftPanel() {
		// setup action button
		// Enable the action button
		getLeftPanel().setActionButtonText(ButtonText.send());
		// Only the Send action button is enabled; every other navigation button is greyed out.
		getLeftPanel().getActionBtn().setDefaultAttributes();
		getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
        getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
        getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
		getLeftPanel().getScrNavBtn().setGreyedOutBtnAttributes();
		getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
        
		// Registers the base container's default listener for the left panel buttons.
		this.setDefaultActionListener();
		
		return getLeftPanel();
	}

	/**
	 * This routine does initialization on the "Center" panel of the screen.
     * @return the central panel
	 */
	public CentralContainer setupCentralPanel() {
        this.createCentralPanel();
        return getCentralPanel();
	}

	/**
	 * This routine sets up the "Center" panel, which contains the list of
	 * canned messages.
	 */
	public void createCentralPanel() {
        // The vertical box layout stacks the list at the top of the panel.
        getCentralPanel().setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		// With no configured canned messages, the panel stays empty and m_cannedMsgs stays null.
		if (null != MainAnchorPoint.getAnchor().getConfigData().getCannedMessageList()) {
			if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)	{
				RMLogger.logOutput(getClass().getSimpleName(), "ConfigData.getInstance().getCannedMessageList() != null - length: " + 
						MainAnchorPoint.getAnchor().getConfigData().getCannedMessageList().length, 
						RMLogger.DEBUG_CAT_FLOW);
			}
			m_cannedMsgs = new List(MainAnchorPoint.getAnchor().getConfigData().getCannedMessageList());
            m_cannedMsgs.setListCellRenderer(new ListItemRenderer());
            //get rid of the selection color
            m_cannedMsgs.getStyle().setBgTransparency(0);
            //change the orientation to vertical
            m_cannedMsgs.setOrientation(List.VERTICAL);
			getCentralPanel().addComponent(m_cannedMsgs);
		}

	}
	// replaces the displayed canned message list with the given items
	public void updateMessageList(final CannedMessageListItem[] canngedMsgList) {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
			RMLogger.logOutput(this.getClass().getSimpleName(),
					"updating message list", RMLogger.DEBUG_CAT_INFO);
		}
		// first, remove what is there
		getCentralPanel().removeAll();
		
        // The panel is cleared first, so with no config list the screen is left empty even when
        // canngedMsgList has items.
        if (null != MainAnchorPoint.getAnchor().getConfigData().getCannedMessageList()) {
            if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)	{
                RMLogger.logOutput(getClass().getSimpleName(), "ConfigData.getInstance().getCannedMessageList() != null - length: " + 
                        MainAnchorPoint.getAnchor().getConfigData().getCannedMessageList().length, 
                        RMLogger.DEBUG_CAT_FLOW);
            }
			// The list shows the passed items, but sendMsgPressed resolves the selection against
			// the config data's items. The two must be in the same order.
			m_cannedMsgs = new List(canngedMsgList);
            m_cannedMsgs.setListCellRenderer(new ListItemRenderer());
            //get rid of the selection color
            m_cannedMsgs.getStyle().setBgTransparency(0);
            //change the orientation to vertical
            m_cannedMsgs.setOrientation(List.VERTICAL);
			getCentralPanel().addComponent(m_cannedMsgs);
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
				RMLogger.logOutput(this.getClass().getSimpleName(),
						"CannedMsg List Added", RMLogger.DEBUG_CAT_INFO);
			}
			// Revalidates so the new list is laid out right away.
			getCentralPanel().revalidate();
		}
	}

	protected void actionPressed() {
		UIController.getInstance().resetLeftContainer();
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)	{
			RMLogger.logOutput(getClass().getSimpleName(), "Processing action button/command.", 
					RMLogger.DEBUG_CAT_UI);
		}
		// With the initial value 0x0100, the masked and cast value is 256, which matches
		// SCR_MESSAGE_LIST and sends the selected message.
		switch ((int) (m_scrCurrentVal & SCR_VAL_MASK)) {
		case (int) DriveMessageTouchScreen.SCR_MESSAGE_LIST:
			sendMsgPressed();
			break;
		}
	}

	protected void extraBtnPressed() {

	}
	protected void upBtnPressed() {
	}
	
	protected void downBtnPressed() {
	}
	
	/**
	 * Returns to the manifest tab, the same as backPressed.
	 */
	protected void scrNavBtnPressed() {
        //go back to the first tab
		DriverTouchScreenInterface.getInstance(MainAnchorPoint.getAnchor()).setCurrentTab(DriverTouchScreenInterface.TAB_MANIFEST_COUNT);

	}
	
	protected void lastBtnPressed() {
	}

	private void sendMsgPressed() {
		// A null list means the config data had no canned messages, so the user gets a
		// system-failure alert instead of a send.
		if ( m_cannedMsgs == null ) {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L) {
                RMLogger.logOutput(getClass().getSimpleName(), 
                        "Error while processing DriverMessage - CannedMsgList is null; configData has not been initialized.", 
                        RMLogger.DEBUG_CAT_ERROR);
            }
            m_UIController.showException(AlertsText.sysFail(), StringsText.configUninitializedDriverMessage());
		} else {
            CannedMessageListItem cannedMsg;
            try {
			    // Uses the list's selected index as an index into the config data's items, not
			    // into the displayed list's model.
			    cannedMsg = MainAnchorPoint.getAnchor().getConfigData()
					.getCannedMessageListItems(m_cannedMsgs.getSelectedIndex());
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
                    RMLogger.logOutput(getClass().getSimpleName(), "SelectedIndex="
                            + m_cannedMsgs.getSelectedIndex() + ", CannedMsg: "
                            + cannedMsg.toString(), RMLogger.DEBUG_CAT_FLOW);
                }

            } catch (ArrayIndexOutOfBoundsException aioobe) {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
                    RMLogger.logOutput(getClass().getSimpleName(), 
                            "Error while processing DriverMessage - SelectedIndex="
                            + m_cannedMsgs.getSelectedIndex() +
                            ", but list has " + m_cannedMsgs.getModel().getSize() + " elements.", 
                            RMLogger.DEBUG_CAT_WARN);
                }
                // Shows the selected index and the list size in the alert, then returns without
                // sending.
                m_UIController.showException(AlertsText.sysFail(), String.format(StringsText.selectedIndexDriverMessageError(), 
                        new Integer(m_cannedMsgs.getSelectedIndex()), new Integer(m_cannedMsgs.getModel().getSize())));
                return;
            }

			// Stamps the message with the current time and an odometer value of "0".
			EventTimeInfo eventTimeInfo = new EventTimeInfo(new Date(), "0");
			CannedMessageTask task = new CannedMessageTask(new CannedMessage(MainAnchorPoint.getAnchor(),
					eventTimeInfo, cannedMsg.getKey(), null));

			// show the manifest screen
			UIController.getInstance().displayManifestScreen();

			// The manifest screen is already shown before the task runs.
			task.execute();
		}
	}
	
	protected void backPressed() {
        //go back to the first tab
		DriverTouchScreenInterface.getInstance(MainAnchorPoint.getAnchor()).setCurrentTab(DriverTouchScreenInterface.TAB_MANIFEST_COUNT);

	}
    /**
     * Needs m_cannedMsgs to have been created, which happens only when the config data has a
     * canned message list; setSelectedIndex and setListFocus need the same.
     */
    public int getSelectedIndex() {
        return m_cannedMsgs.getSelectedIndex();
    }
    public void setSelectedIndex(int selectedIndex) {
        m_cannedMsgs.setSelectedIndex(selectedIndex, true);
    }
    public void setListFocus() {
        m_cannedMsgs.setFocus(true);
        
    }
}
