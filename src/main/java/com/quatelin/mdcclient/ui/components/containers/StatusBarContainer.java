/*
 * Keeps a status bar of small labels in step with the mail, schedule adherence, odometer and PTT
 * models, the manifest list selection and the MUW record store. The constructor registers the
 * listeners, creates every label with placeholder text and reads the bit mask that decides which
 * labels appear. build() then sizes the labels, puts the enabled ones into a left and a right
 * horizontal box, and sets the connection icons. After that, the listener callbacks rewrite single
 * labels and repaint. The layout follows the mask read at construction time, and build() can be
 * called again because it first detaches everything it adds.
 */
package com.quatelin.mdcclient.ui.components.containers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.lib.interfaces.ClockListener;
import com.quatelin.mdcclient.lib.interfaces.MUWChangeListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ClockManager;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.MailListModel;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.OdometerModel;
import com.quatelin.mdcclient.lib.objects.SAModel;
import com.quatelin.mdcclient.lib.objects.SystemNodeProcessor;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.labels.SmallClockLabel;
import com.quatelin.mdcclient.ui.components.labels.SmallLabel;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Date;
import java.util.Vector;

/**
 * Status bar container, can be placed on any form that needs it
 *
 */
public class StatusBarContainer extends BaseContainer
  implements SelectionListener, ClockListener, SystemNodeProcessor.RMwAgentStateListener, MUWChangeListener
{
	//LABELS
	private SmallClockLabel					m_Clock;
	private SmallLabel						m_ScheduleAdherenceLabel;
	private SmallLabel						m_SelectedByTotalMUWLabel;
	private SmallLabel						m_OdometerLabel;
	private SmallLabel						m_RMConnectionStatusLabel;
	private SmallLabel						m_VLUConnectionIcon;
	private SmallLabel						m_PTTConnectionIcon;
	private SmallLabel						m_MailNotificationLabel;
	private SmallLabel						m_RemainingFleetStopsLabel;
	private SmallLabel						m_RemainingWorkOrdersLabel;

	/**
	 * Bit mask from the logon response, tested against the STBAR_DISP_ constants in build() and
	 * onMUWStoreChanged; a label whose bit is clear is never added, although its listener still
	 * updates it.
	 */
	private int	                     m_StatusBarBits;
	/**
	 * Left box holds the MUW count, fleet stop, work order, mail and schedule adherence labels;
	 * the right box holds odometer, PTT, RM connection, clock and VLU, in the order build() adds
	 * them.
	 */
	private Container                m_StatusBarLeft  = new Container(new BoxLayout(BoxLayout.X_AXIS));
	private Container                m_StatusBarRight = new Container(new BoxLayout(BoxLayout.X_AXIS));

	/**
	 * One bit per optional label; for example a mask of 0x109 (0x1 | 0x8 | 0x100) shows the MUW
	 * count, the mail label and the PTT icon, plus the clock, which needs no bit.
	 */
	private static final int         STBAR_DISP_NUM_MUW  = 0x1;
	private static final int         STBAR_DISP_RM_CONN  = 0x2;
	private static final int         STBAR_DISP_VLU_CONN = 0x4;
	private static final int         STBAR_DISP_MAIL     = 0x8;

	private static final int         STBAR_DISP_SA_VAL   = 0x10;
	private static final int         STBAR_DISP_ODOMETER = 0x20;
   private static final int         STBAR_DISP_FL_STOPS = 0x40;
   private static final int         STBAR_DISP_WO       = 0x80;
	private static final int         STBAR_DISP_PTT      = 0x100;

	private SAModel.ScheduleAdherenceDO	m_SADO;					//!< Updated to what was last received
	private String						   m_Odometer;					//!< Updated to what was last received
	private int						      m_NumFS;						//!< Number of fleetstops in list
	private int						      m_NumWO;						//!< Number of work orders in list

	/**
	 * Any mail store change, whatever its type or index, rebuilds the whole mail text from the
	 * current counts.
	 */
	private DataChangedListener m_MailStoreChangedListener = new DataChangedListener()
	{
		@Override
		public void dataChanged(int nType, int nIndex) {
			refreshMailCountLabel();
		}
	};

	/**
	 * A null adherence result leaves the label showing its previous text, while m_SADO still
	 * becomes null.
	 */
	private DataChangedListener m_SAListener = new DataChangedListener()
	{
		@Override
		public void dataChanged(int nType, int nIndex) {
			m_SADO = SAModel.getInstance().getScheduleAdherence();
			if (m_SADO != null)
				setScheduleAdherenceDisplay(m_SADO.isOnTime(), m_SADO.getTimeOf(), m_SADO.getAdherence());
		}
	};

	/**
	 * Like the adherence listener, a null odometer string keeps the last displayed value.
	 */
	private DataChangedListener m_OdometerListener = new DataChangedListener()
	{
		@Override
		public void dataChanged(int nType, int nIndex) {
			m_Odometer = OdometerModel.getInstance().getOdometer();
			if (m_Odometer != null)
				setOdometerDisplay(m_Odometer);
		}
	};

	/**
	 * Passes the bridge's current status string straight through, so the icon choice follows the
	 * rules in setPTTStatusIcon.
	 */
	private DataChangedListener m_PTTStatusListener = new DataChangedListener()
	{
		@Override
		public void dataChanged(int nType, int nIndex) {
			setPTTStatusIcon(com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge.getInstance().getPTTStatusIcon());
		}
	};

	/**
	 * Listeners are registered first, then the labels are created; the placeholder texts matter
	 * because build() turns their widths into fixed preferred sizes.
	 */
	public StatusBarContainer()
	{
		// register listeners
		com.quatelin.mdcclient.lib.objects.MailListModel.getInstance().addDataChangedListener(m_MailStoreChangedListener);
		com.quatelin.mdcclient.lib.objects.SAModel.getInstance().addDataChangedListener(m_SAListener);
		com.quatelin.mdcclient.lib.objects.OdometerModel.getInstance().addDataChangedListener(m_OdometerListener);
		com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge.getInstance().addDataChangedListener(m_PTTStatusListener);
		com.quatelin.mdcclient.ui.ManifestTable.getInstance().getManifestList().addSelectionListener(this);
		com.quatelin.mdcclient.lib.objects.MUW_RecordManager.getInstance().registerChangeListener(this);

		setLayout(new BorderLayout());

		// initialize clock
		m_Clock = new SmallClockLabel();
		ClockManager.registerStatusBarClock(m_Clock);
		m_ScheduleAdherenceLabel	  = new SmallLabel("", 1, -1);
		m_SelectedByTotalMUWLabel   = new SmallLabel(com.quatelin.mdcclient.lib.resources.LabelsText.muws(), 1, -1);
		m_OdometerLabel			    = new SmallLabel("", 1, -1);
		m_RMConnectionStatusLabel	= new SmallLabel("", 1, -1);
		m_VLUConnectionIcon			= new SmallLabel("", 1, -1);
		m_PTTConnectionIcon			= new SmallLabel("", 1, -1);
		// This long placeholder makes the preferred width that build() pins before
		// refreshMailCountLabel writes the real text, so the label keeps that width as counts
		// change.
		m_MailNotificationLabel     = new SmallLabel(" Mail: (xxx Unread/ xxx Messages) ", 1, -1);
        m_RemainingFleetStopsLabel  = new SmallLabel(": xxxxx", 1, -1);
        m_RemainingWorkOrdersLabel  = new SmallLabel(": xxxxx", 1, -1);

		// The same image is set on all four style states so that focus, selection or disabling
		// doesn't change the bar's background.
		getStyle().setBgImage(com.quatelin.mdcclient.ui.UIController.getLabelImage("softbuttonbar"));
		getSelectedStyle().setBgImage(com.quatelin.mdcclient.ui.UIController.getLabelImage("softbuttonbar"));
		getDisabledStyle().setBgImage(com.quatelin.mdcclient.ui.UIController.getLabelImage("softbuttonbar"));
		getUnselectedStyle().setBgImage(com.quatelin.mdcclient.ui.UIController.getLabelImage("softbuttonbar"));

		// Read once here; a later change to the logon response does not alter which labels build()
		// adds.
		m_StatusBarBits  = com.quatelin.mdcclient.anchor.MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().GetStatusBarBits();
	}

	//************************************************************
	//	SET SCHEDULE ADHERENCE VALUE
	//************************************************************
	/**
	 * Sets the displayed schedule adherence
	 * @param sa  Schedule adherence state; on time or early shows green, otherwise red
	 * @param sTimeFormat  Time label
	 * @param sAdhLabel  Adherence text
	 */
	public void setScheduleAdherenceDisplay(int sa, String sTimeFormat, String sAdhLabel)
	{
		// plot in label
		if (sa == SAModel.ONTIME || sa == SAModel.EARLY)
		{
			// set font color
			m_ScheduleAdherenceLabel.getStyle().setFgColor(0xFF00FF00);
		}
		else
		{
			// set font color
			m_ScheduleAdherenceLabel.getStyle().setFgColor(0xFFFF0000);
		}

		// For example, sAdhLabel "5 min late" with sTimeFormat "10:42" shows "5 min late at
		// 10:42".
		String msg = sAdhLabel + " at " + sTimeFormat;
		m_ScheduleAdherenceLabel.setText(msg);

		// The flag check skips building the log string when INFO logging is off; the same guard
		// pattern is used throughout this class.
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			RMLogger.getInstance().log(this, "SA Label set to: " + msg, RMLogger.DEBUG_CAT_INFO);
		repaint();
	}

	//************************************************************
	//	SET ODEMETER
	//************************************************************
	public void setOdometerDisplay(String odometer)
	{
		// Bit 0x1000 of the device properties picks the unit: with prop 0x1001 and odometer
		// "12345" the label reads "ODM: 12345 km", with prop 0x0001 it reads "ODM: 12345 mi".
		long prop = com.quatelin.mdcclient.anchor.MainAnchorPoint.getAnchor().
				        getConfigData().getDeviceProperties();
		String format = "ODM: %s " +
				                  (((prop & 0x1000L) == 0x1000L) ? "km" : "mi");
		m_OdometerLabel.setText(String.format(format, odometer));

		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			RMLogger.getInstance().log(this, "Odometer Label set to: " + odometer, RMLogger.DEBUG_CAT_INFO);

		repaint();
	}

	//************************************************************
	//	REFRESH MAIL COUNT
	//************************************************************
	public void refreshMailCountLabel()
	{
		// Three unread of ten gives "Mail: (3 Unread/10 Total)"; zero unread of ten gives "Mail:
		// (10 Messages)".
		String strMsg = new String();
		if (MailListModel.getInstance().getNumMessagesUnread() > 0)
			strMsg += "Mail: (" + MailListModel.getInstance().getNumMessagesUnread() + " Unread/" + MailListModel.getInstance().getNumMessages() + " Total)";
		else
			strMsg += "Mail: (" + MailListModel.getInstance().getNumMessages() + " Messages)";
		m_MailNotificationLabel.setText(strMsg);
		// Only the mail label is repainted, unlike the other setters, which repaint the whole bar.
		m_MailNotificationLabel.repaint();
	}

	private void setRMConnectionStatusIcon() {
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			RMLogger.getInstance().log(this, "setRMConnectionStatusIcon -> isRMConnected: " +
					                           com.quatelin.mdcclient.anchor.MainAnchorPoint.getAnchor().isRMConnected(), RMLogger.DEBUG_CAT_INFO);

		// If the image for the current state is missing from the resource, the icon keeps whatever
		// it showed before.
		if (com.quatelin.mdcclient.anchor.MainAnchorPoint.getAnchor().isRMConnected()) {
			if (com.quatelin.mdcclient.ui.UIController.getInstance().getRMConnectionStatusImageResource().getImage("RMConnected.png") != null)
				m_RMConnectionStatusLabel.setIcon(UIController.getInstance().getRMConnectionStatusImageResource().getImage("RMConnected.png"));
		} else {
			if (com.quatelin.mdcclient.ui.UIController.getInstance().getRMConnectionStatusImageResource().getImage("RMDisconnected.png") != null)
				m_RMConnectionStatusLabel.setIcon(UIController.getInstance().getRMConnectionStatusImageResource().getImage("RMDisconnected.png"));
		}
		repaint();
	}

	private void setVLUStateIcon()
	{
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			RMLogger.getInstance().log(this, "setVLUicon: " + com.quatelin.mdcclient.anchor.MainAnchorPoint.getAnchor().isRMConnected(), RMLogger.DEBUG_CAT_INFO);

		// When no VLU is present the icon is left unset; when present but the agent is in none of
		// the three checked logon states, the previous icon stays.
		if (com.quatelin.mdcclient.anchor.MainAnchorPoint.getAnchor().isVLUPresent()) {
			//check logon state from agent
			if (com.quatelin.mdcclient.lib.objects.SystemNodeProcessor.getInstance().getAgentProcessor().isLogonStateLoggedIn()) {

				//change VLU state to connected
				if (com.quatelin.mdcclient.ui.UIController.getInstance().getVLUConnectedImage() != null)
					m_VLUConnectionIcon.setIcon(com.quatelin.mdcclient.ui.UIController.getInstance().getVLUConnectedImage());
			} else if (com.quatelin.mdcclient.lib.objects.SystemNodeProcessor.getInstance().getAgentProcessor().isLogonStateLoggingIn()) {

				if (com.quatelin.mdcclient.ui.UIController.getInstance().getVLUConnectingImage() != null)
					m_VLUConnectionIcon.setIcon(com.quatelin.mdcclient.ui.UIController.getInstance().getVLUConnectingImage());
			} else if (com.quatelin.mdcclient.lib.objects.SystemNodeProcessor.getInstance().getAgentProcessor().isLogonStateLoggedOut()) {
				if (com.quatelin.mdcclient.ui.UIController.getInstance().getVLUDisconnectedImage() != null)
					m_VLUConnectionIcon.setIcon(UIController.getInstance().getVLUDisconnectedImage());
			}
		}
		repaint();
	}

	private void setPTTStatusIcon(String status) {
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
        		RMLogger.getInstance().log(this, "setPTTStatusIcon(" + status + "): " +  com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge.getInstance().
			                       						  isActivated(), RMLogger.DEBUG_CAT_INFO);

        // if there's a ptt call in progress, use a different graphic
	    if (status.equals("ptt"))
		    m_PTTConnectionIcon.setIcon(com.quatelin.mdcclient.ui.UIController.getInstance().getPTTCallInProgressImage());
		else if (status.equals("broadcast"))
			m_PTTConnectionIcon.setIcon(com.quatelin.mdcclient.ui.UIController.getInstance().getBroadcastCallInProgressImage());
		else
	    {
	    	if (com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge.getInstance().isActivated())
                   m_PTTConnectionIcon.setIcon(com.quatelin.mdcclient.ui.UIController.getInstance().getPTTConnectedImage());
            else
            	m_PTTConnectionIcon.setIcon(com.quatelin.mdcclient.ui.UIController.getInstance().getPTTDisconnectedImage());
		}
        repaint();
	}

	/**
	 * Cleans up status bar from this and all members
	 */
	private void orphanAllMembers()
	{
		// Clock
		m_Clock.removeFromParent();

		// Also detaches the bar itself from its parent, so after build() the bar belongs to no
		// container until it is added again.
		removeFromParent();

		// Removing each label from its box empties both boxes, which keeps a repeated build() from
		// adding the same label twice.
		m_ScheduleAdherenceLabel.removeFromParent();
		m_SelectedByTotalMUWLabel.removeFromParent();
		m_OdometerLabel.removeFromParent();
		m_RMConnectionStatusLabel.removeFromParent();
		m_MailNotificationLabel.removeFromParent();
		m_VLUConnectionIcon.removeFromParent();
		m_PTTConnectionIcon.removeFromParent();
		m_RemainingFleetStopsLabel.removeFromParent();
		m_RemainingWorkOrdersLabel.removeFromParent();
	}

	/**
	 * Builds the status bar contents according to the configured status bar bits
	 */
	@Override
	public void build()
	{
		// removeAll takes the two boxes off this container; orphanAllMembers then clears their
		// contents, so both are needed before re-adding.
		removeAll();
		orphanAllMembers();

		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
        		RMLogger.getInstance().log(this, "Adding status bar", RMLogger.DEBUG_CAT_INFO);

		// The bar spans the full display width at the fixed status bar height.
		setPreferredW(Display.getInstance().getDisplayWidth());

		setPreferredH(UIController.ScreenSize.getStatusBarHeight());
		final SmallLabel maxLabel = new SmallLabel(LabelsText.max());

		// Widening the MUW label to the width of the "max" text keeps its width steady as the
		// "x/y" text changes length.
		Dimension ptSize = m_SelectedByTotalMUWLabel.getPreferredSize();
		ptSize.setWidth(maxLabel.getPreferredW());
	 	m_SelectedByTotalMUWLabel.setPreferredSize(ptSize);
	 	
	 	// set connection status and PTT icons to the same size as the MUW label
	 	m_RMConnectionStatusLabel.setPreferredSize(ptSize);
	 	m_PTTConnectionIcon.setPreferredSize(ptSize);
	 	
	    // Shows the last odometer value held by the anchor until the odometer listener delivers a
	    // new one.
	    setOdometerDisplay(MainAnchorPoint.getAnchor().getLastOdometerString());

	    // If no icon comes back, a short text prefix takes its place so the count still has a
	    // caption.
	    if (UIController.getInstance().getManifestItemIcon(13) != null)
	    	m_RemainingFleetStopsLabel.setIcon(UIController.getInstance().getManifestItemIcon(13));
	    else
	    {
	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
   		        RMLogger.getInstance().log(this, "Fleet stop icon couldn't be found", RMLogger.DEBUG_CAT_WARN);
	    	m_RemainingFleetStopsLabel.setText("FS:");
	    }

	    if (UIController.getInstance().getManifestItemIcon(14) != null)
	    	m_RemainingWorkOrdersLabel.setIcon(UIController.getInstance().getManifestItemIcon(14));
	    else
	    {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
				RMLogger.getInstance().log(this, "Work order icon couldn't be found", RMLogger.DEBUG_CAT_WARN);
	    	m_RemainingWorkOrdersLabel.setText("WO:");
	    }

	    // Pinning the preferred size now, from the icon or prefix plus the ": xxxxx" placeholder,
	    // fixes the width before setFleetStopText swaps in the real count.
	    m_RemainingFleetStopsLabel.setPreferredSize(m_RemainingFleetStopsLabel.getPreferredSize());
	    setFleetStopText();
	    m_RemainingWorkOrdersLabel.setPreferredSize(m_RemainingWorkOrdersLabel.getPreferredSize());
	    setWorkOrderText();

	    // Size the clock to the time label
	    SmallLabel timeLabel = new SmallLabel(LabelsText.time());
		// The clock gets the preferred size of a label holding the time text.
		m_Clock.setPreferredSize(timeLabel.getPreferredSize());
		m_MailNotificationLabel.setPreferredSize(m_MailNotificationLabel.getPreferredSize());
		refreshMailCountLabel();

		// Components appear left to right in the order they are added, so this sequence sets the
		// on-screen order.
		if ((m_StatusBarBits & STBAR_DISP_NUM_MUW) != 0)
			m_StatusBarLeft.addComponent(m_SelectedByTotalMUWLabel);
		if ((m_StatusBarBits & STBAR_DISP_FL_STOPS) != 0)
		    m_StatusBarLeft.addComponent(m_RemainingFleetStopsLabel);
		if ((m_StatusBarBits & STBAR_DISP_WO) != 0)
		    m_StatusBarLeft.addComponent(m_RemainingWorkOrdersLabel);
		if ((m_StatusBarBits & STBAR_DISP_MAIL) != 0)
		    m_StatusBarLeft.addComponent(m_MailNotificationLabel);
		if ((m_StatusBarBits & STBAR_DISP_SA_VAL) != 0)
		    m_StatusBarLeft.addComponent(m_ScheduleAdherenceLabel);

		if ((m_StatusBarBits & STBAR_DISP_ODOMETER)  != 0)
		    m_StatusBarRight.addComponent(m_OdometerLabel);
		if ((m_StatusBarBits & STBAR_DISP_PTT)  != 0)
		    m_StatusBarRight.addComponent(m_PTTConnectionIcon);
		if ((m_StatusBarBits & STBAR_DISP_RM_CONN) != 0)
		    m_StatusBarRight.addComponent(m_RMConnectionStatusLabel);

		// The clock is the only label shown whatever the mask holds.
		m_StatusBarRight.addComponent(m_Clock); // Add clock always

		if ((m_StatusBarBits & STBAR_DISP_VLU_CONN) != 0)
		    m_StatusBarRight.addComponent(m_VLUConnectionIcon);

		addComponent(BorderLayout.WEST, m_StatusBarLeft);
		addComponent(BorderLayout.EAST, m_StatusBarRight);

		// Icons are set after the labels are placed; these three calls are the only callers of the
		// RM and VLU icon setters.
		setRMConnectionStatusIcon();
		setVLUStateIcon();
		setPTTStatusIcon("");
	}

	// Sets the x/y selection text whenever a new selection is made from the manifest list
	private void setMUWSelectionText(int selIndex)
	{
		// Index 2 in a list of 7 shows "3/7"; the int addition runs before the string join. An
		// empty list leaves the old text in place.
		if (com.quatelin.mdcclient.ui.ManifestTable.getInstance().getManifestList().size() > 0)
			m_SelectedByTotalMUWLabel.setText(selIndex + 1 + "/" + com.quatelin.mdcclient.ui.ManifestTable.getInstance().getManifestList().size());
	}

	private void setFleetStopText()
	{
		// Resetting first makes each call a full recount of the manifest list, not an update to
		// the last total.
		m_NumFS = 0;

		// Count fleet stops in the manifest list
		for (int i = 0; i < com.quatelin.mdcclient.ui.ManifestTable.getInstance().getManifestList().size(); i++)
		{
			// Entries with no MUW are skipped, so the count covers only entries whose kind is a
			// fleet stop.
			if (com.quatelin.mdcclient.ui.ManifestTable.getInstance().getMUWFromSelectedIndex(i) != null)
			{
				if (com.quatelin.mdcclient.ui.ManifestTable.getInstance().getMUWFromSelectedIndex(i).getMUWKindInt() == ManifestUnitOfWorkDO.MUWKIND_FLSTOP)
					m_NumFS++;
			}
		}

		m_RemainingFleetStopsLabel.setText(": " + m_NumFS);
	}

	private void setWorkOrderText()
	{
		// Same full recount as setFleetStopText, matching the work order kind instead.
		m_NumWO = 0;

		// Count work orders in the manifest list
		for (int i = 0; i < com.quatelin.mdcclient.ui.ManifestTable.getInstance().getManifestList().size(); i++)
		{
			if (com.quatelin.mdcclient.ui.ManifestTable.getInstance().getMUWFromSelectedIndex(i) != null)
			{
				if (com.quatelin.mdcclient.ui.ManifestTable.getInstance().getMUWFromSelectedIndex(i).getMUWKindInt() == ManifestUnitOfWorkDO.MUWKIND_WOTASK)
					m_NumWO++;
			}
		}

		m_RemainingWorkOrdersLabel.setText(": " + m_NumWO);
	}

	/**
	 * Implements SelectionListener
	 */
	@Override
	public void selectionChanged(int nOldIndex, int nCurrIndex)
	{
		// Update label based on list selection
		setMUWSelectionText(nCurrIndex);
	}

	/**
	 * The MUW selection label is not touched here; it changes only through selectionChanged.
	 */
	@Override
	public void onMUWStoreChanged(Vector<AddressDO> active, Vector<AddressDO> history)
	{
		// Recounts the whole list rather than reading the active and history vectors, and only for
		// labels that this bar shows.
		if ((m_StatusBarBits & STBAR_DISP_FL_STOPS) != 0)
		setFleetStopText();
		if ((m_StatusBarBits & STBAR_DISP_WO) != 0)
		setWorkOrderText();
	}
	/**
	 * This agent state callback does nothing, so the VLU icon changes only when build() runs.
	 */
	@Override
	public void onStateChanged() {} 

	// Unused callback
	@Override
	public void onClockUpdate(Date now) {}

}
