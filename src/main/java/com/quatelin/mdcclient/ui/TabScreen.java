package com.quatelin.mdcclient.ui;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.lib.interfaces.Buildable;
import com.quatelin.mdcclient.lib.objects.ClockManager;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.prompts.PromptBook;
import com.quatelin.mdcclient.lib.resources.StringsText;
import java.util.StringTokenizer;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.peripherals.qrcodereader.QRScanViewHandler;
import com.quatelin.mdcclient.ui.components.containers.StatusBarContainer;
import com.quatelin.mdcclient.ui.components.containers.panes.CannedMessageListPane;
import com.quatelin.mdcclient.ui.components.containers.panes.InfoPane;
import com.quatelin.mdcclient.ui.components.containers.panes.LeftButtonPane;
import com.quatelin.mdcclient.ui.components.containers.panes.MailBoxPane;
import com.quatelin.mdcclient.ui.components.containers.panes.ManifestHistoryPane;
import com.quatelin.mdcclient.ui.components.containers.panes.ManifestPane;
import com.quatelin.mdcclient.ui.components.containers.panes.MapPane;
import com.quatelin.mdcclient.ui.components.containers.panes.PTTPane;
import com.quatelin.mdcclient.ui.components.containers.panes.Pane;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPaneNoLeftContainer;
import com.quatelin.mdcclient.ui.components.containers.panes.WhatsNextPane;
import com.quatelin.mdcclient.ui.components.tabs.Tab;
import com.quatelin.mdcclient.ui.screens.TabNotFoundException;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.List;
import com.sun.lwuit.TabbedPane;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.plaf.Style;

/**
 * The TabPane exists like so:<br>
 * Within the UIController, there exist several
 * <code>Screen</code>s. Within those several screens, there is one exclusive
 * screen, the <code>TabPane</code>. Within the TabPane exist several
 * <code>Tabs</code>, one for each main user action (such as get next job, call
 * dispatch via PTT, get CAD info, view list of messages, select preloaded
 * message to send, etc). Within each TabPane exist several
 * <code>Container</code> objects. These containers are basically the same as
 * Screen objects, but they are contained within Tab objects.
 * <p>
 * Description of TabScreen, extends Container. Contains:
 * <ul>
 * <li>All tabs. usually one for each screen</li>
 * </ul>
 */
public class TabScreen extends Container implements Buildable,
SelectionListener {

	public static final int ARBITRARY_TAB_HEIGHT = 70;

	private TabbedPane m_TabbedPnl;
	private StatusBarContainer m_StatusBarContainer;

	private static TabScreen m_Instance = null;

	private InfoPane m_InfoPane;
	private CannedMessageListPane m_CannedMessageListPane;
	private CannedMessageListTab m_CannedMessageListTab;
	private PTTPane m_PTTPane;
	private boolean m_OnPTTTab;

	// keep track of all this screen's tab indices, this is really just
	// so the UIController can tell what tab is hidden, etc (don't want
	// to get stuff from the wrong tab, etc.
	public int TAB_MANIFEST_INDEX;
	public int TAB_NEXT_STOP;
	public int TAB_CUSTOM_1;
	public int TAB_CUSTOM_2;
	public int TAB_CUSTOM_3;
	public int TAB_PTT_INDEX;
	public int TAB_SEND_MESSAGES_INDEX = -1;
	public int TAB_MAILBOX_INDEX;
	public int TAB_HISTORY_INDEX;
	public int TAB_INFO_INDEX;
	public int TAB_MAP_INDEX;

	/**
	 * A negative index means the tab was disabled or skipped in setupTabs, and is reported as
	 * TabNotFoundException. The index getters below follow the same rule.
	 */
	public final int getManifestTabIndex() throws TabNotFoundException {
		if (TAB_MANIFEST_INDEX < 0) {
			throw new TabNotFoundException();
		} else {
			return TAB_MANIFEST_INDEX;
		}
	}

	public final int getNextStopTabIndex() throws TabNotFoundException {
		if (TAB_NEXT_STOP < 0) {
			throw new TabNotFoundException();
		} else {
			return TAB_NEXT_STOP;
		}
	}

	public final int getCustomTab1Index() throws TabNotFoundException {
		if (TAB_CUSTOM_1 < 0) {
			throw new TabNotFoundException();
		} else {
			return TAB_CUSTOM_1;
		}
	}

	public final int getCustomTab2Index() throws TabNotFoundException {
		if (TAB_CUSTOM_2 < 0) {
			throw new TabNotFoundException();
		} else {
			return TAB_CUSTOM_2;
		}
	}

	public final int getCustomTab3Index() throws TabNotFoundException {
		if (TAB_CUSTOM_3 < 0) {
			throw new TabNotFoundException();
		} else {
			return TAB_CUSTOM_3;
		}
	}

	public final int getPTTTabIndex() throws TabNotFoundException {
		if (TAB_PTT_INDEX < 0) {
			throw new TabNotFoundException();
		} else {
			return TAB_PTT_INDEX;
		}
	}

	public final int getSendMessagesTabIndex() throws TabNotFoundException {
		if (TAB_SEND_MESSAGES_INDEX < 0) {
			throw new TabNotFoundException();
		} else {
			return TAB_SEND_MESSAGES_INDEX;
		}
	}

	public final int getMailboxTabIndex() throws TabNotFoundException {
		if (TAB_MAILBOX_INDEX < 0) {
			throw new TabNotFoundException();
		} else {
			return TAB_MAILBOX_INDEX;
		}
	}

	public final int getHistoryTabIndex() throws TabNotFoundException {
		if (TAB_HISTORY_INDEX < 0) {
			throw new TabNotFoundException();
		} else {
			return TAB_HISTORY_INDEX;
		}
	}

	public final int getInfoTabIndex() throws TabNotFoundException {
		if (TAB_INFO_INDEX < 0) {
			throw new TabNotFoundException();
		} else {
			return TAB_INFO_INDEX;
		}
	}

	public final int getMapTabIndex() throws TabNotFoundException {
		if (TAB_MAP_INDEX < 0) {
			throw new TabNotFoundException();
		} else {
			return TAB_MAP_INDEX;
		}
	}

	private TabScreen() {
		super();
		setLayout(new BorderLayout());
		setScrollableY(false);

		createTabbedPanel();

		// The pane made just above is replaced here, since resetAllTabs always builds a fresh one.
		resetAllTabs();
	}

	/**
	 * Created on first use. The constructor builds the tab pane from the current configuration.
	 */
	public static TabScreen getInstance() {
		if (m_Instance == null) {
			m_Instance = new TabScreen();
		}
		return m_Instance;
	}

	/**
	 * Lets callers check for the screen without creating it.
	 */
	public static boolean hasInstance() {
		if (m_Instance == null) {
			return false;
		} else {
			return true;
		}
	}

	private void createTabbedPanel() {
		// --- tabbed panel
		m_TabbedPnl = new TabbedPane(TabbedPane.TOP);

		// update the tabs font size (why the tabs font can also be adjusted
		// right within the device is beyond me, since the docs say this shouldn't work)
		Font f = Font.createSystemFontScaled(com.sun.lwuit.Font.FACE_SYSTEM,
				com.sun.lwuit.Font.STYLE_BOLD, com.sun.lwuit.Font.SIZE_MEDIUM);

		// The same font is set on the base, unselected and selected styles, so tab labels keep one
		// size when selection changes.
		m_TabbedPnl.getStyle().setFont(f, false);
		m_TabbedPnl.getUnselectedStyle().setFont(f, false);
		m_TabbedPnl.getSelectedStyle().setFont(f, false);

		m_TabbedPnl.addTabsListener(this);
	}

	public void resetAllTabs() {
		// Detach this screen from the old pane before replacing it, so the discarded pane stops
		// calling selectionChanged. The new pane is shown only after build() adds it again.
		m_TabbedPnl.removeTabsListener(this);
		// Release the shared tab and the shared panes from the old pane, so the new pane can take them.
		for (int i = m_TabbedPnl.getTabCount() - 1; i >= 0; i--) {
			Component tab = m_TabbedPnl.getTabComponentAt(i);
			m_TabbedPnl.removeTabAt(i);
			if (tab != m_CannedMessageListTab) {
				Component pane = (Component) ((Tab) tab).getContainer();
				if (pane != null && pane.getParent() != null) {
					pane.getParent().removeComponent(pane);
				}
			}
		}
		createTabbedPanel();
		setupTabs();
	}

	private void setupTabs() {
		MainAnchorPoint anchor = MainAnchorPoint.getAnchor();

		// comma separated list of tab codes, in display order
		StringTokenizer st = new StringTokenizer(MainAnchorPoint.getAnchor().getConfigData().getEnabledTabs().getTabOrder(), ",");
		int order;

		// Counts only tabs that were actually added, so each stored index is the tab's position in
		// the pane. For example, with order "1,3,2" and the map disabled, manifest gets 0, map
		// gets -1 and What's Next gets 1.
		int tabIndex = 0;
		// Every index starts at -1 here, so a tab whose code is absent from the list is reported
		// as not found.
		TAB_MANIFEST_INDEX = TAB_NEXT_STOP = TAB_CUSTOM_1 = TAB_CUSTOM_2 = TAB_CUSTOM_3 = -1;
		TAB_PTT_INDEX = TAB_SEND_MESSAGES_INDEX = TAB_MAILBOX_INDEX = -1;
		TAB_HISTORY_INDEX = TAB_INFO_INDEX = TAB_MAP_INDEX = -1;
		while (st.hasMoreTokens()) {
			// A token that is not a number throws NumberFormatException and stops the build. A
			// numeric code not matched below is skipped without adding a tab.
			order = Integer.parseInt(st.nextToken());

			if (order == 1) { // manifest
				if (!anchor.getConfigData().getEnabledTabs().isManifestTabEnabled()) {
					this.TAB_MANIFEST_INDEX = -1;
					continue;
				}
				m_TabbedPnl.addTab(StringsText.manifest(), new ManifestTab());
				this.TAB_MANIFEST_INDEX = tabIndex++;
			} else if (order == 2) { // whats next
				if (!anchor.getConfigData().getEnabledTabs().isWhatsNextTabEnabled()) {
					this.TAB_NEXT_STOP = -1;
					continue;
				}
				// The What's Next tab reuses the ManifestPane, so a disabled manifest tab is given
				// index 0 here. This only holds when the manifest code came earlier in the list.
				// If it comes later, it overwrites this value.
				if (TAB_MANIFEST_INDEX == -1) {
					// the ManifestPane is re-used here, so it needs a
					// manifest tab index.
					this.TAB_MANIFEST_INDEX = 0;
				}

				m_TabbedPnl.addTab("Home", new NextStopTab());
				this.TAB_NEXT_STOP = tabIndex++;
			} else if (order == 3) { // map
				if (!anchor.getConfigData().getEnabledTabs().isMapTabEnabled() ||
						anchor.isMapScreenDisabled()) {
					// Logs only when this log flag bit is set.
					if ((RMLogger.getInstance().getLogFlags() &
							RMLogger.DEBUG_CAT_UI) != 0L){
						RMLogger.getInstance().log(this, "map screen has been disabled, skipping build", RMLogger.DEBUG_CAT_UI);
					}
					this.TAB_MAP_INDEX = -1;
					continue;
				}
				m_TabbedPnl.addTab(StringsText.map(), new MapTab());
				this.TAB_MAP_INDEX = tabIndex++;
			} else if (order == 4) { // info
				if (!anchor.getConfigData().getEnabledTabs().isInfoTabEnabled()) {
					this.TAB_INFO_INDEX = -1;
					continue;
				}
				m_TabbedPnl.addTab(StringsText.info(), new InfoTab());
				this.TAB_INFO_INDEX = tabIndex++;
			} else if (order == 9) { // custom tab 1
				// A custom tab is added only when it is enabled and has a non-null, non-empty
				// prompt string, because its pane builds a PromptBook from that string.
				if (!anchor.getConfigData().getEnabledTabs().isCustomTab1Enabled()
						|| anchor.getTab1PromptsToAsk() == null
						|| anchor.getTab1PromptsToAsk().equals("")) {
					this.TAB_CUSTOM_1 = -1;
					continue;
				}
				// The tab title is the first extra-info entry. If that entry is null, empty or
				// missing, a fixed "CONTROL n" label is used instead.
				if (anchor.getTab1ExtraInfo() == null
						|| anchor.getTab1ExtraInfo().length < 1
						|| anchor.getTab1ExtraInfo()[0].equals("")) {
					m_TabbedPnl.addTab("CONTROL 1", new Tab1());
				} else {
					m_TabbedPnl.addTab(anchor.getTab1ExtraInfo()[0], new Tab1());
				}
				this.TAB_CUSTOM_1 = tabIndex++;
			} else if (order == 10) { // custom tab 2
				if (!anchor.getConfigData().getEnabledTabs().isCustomTab2Enabled()
						|| anchor.getTab2PromptsToAsk() == null
						|| anchor.getTab2PromptsToAsk().equals("")) {
					this.TAB_CUSTOM_2 = -1;
					continue;
				}
				if (anchor.getTab2ExtraInfo() == null
						|| anchor.getTab2ExtraInfo().length < 1
						|| anchor.getTab2ExtraInfo()[0].equals("")) {
					m_TabbedPnl.addTab("CONTROL 2", new Tab2());
				} else {
					m_TabbedPnl.addTab(anchor.getTab2ExtraInfo()[0], new Tab2());
				}
				this.TAB_CUSTOM_2 = tabIndex++;
			} else if (order == 11) { // custom tab 3
				if (!anchor.getConfigData().getEnabledTabs().isCustomTab3Enabled()
						|| anchor.getTab3PromptsToAsk() == null
						|| anchor.getTab3PromptsToAsk().equals("")) {
					this.TAB_CUSTOM_3 = -1;
					continue;
				}
				if (anchor.getTab3ExtraInfo() == null
						|| anchor.getTab3ExtraInfo().length < 1
						|| anchor.getTab3ExtraInfo()[0].equals("")) {
					m_TabbedPnl.addTab("CONTROL 3", new Tab3());
				} else {
					m_TabbedPnl.addTab(anchor.getTab3ExtraInfo()[0], new Tab3());
				}
				this.TAB_CUSTOM_3 = tabIndex++;
			} else if (order == 8) { // ptt
				// check if PTT feature is even enabled
				if (!anchor.isPTTEnabled()
						|| !anchor.getConfigData().getEnabledTabs().isPTTTabEnabled()) {
					this.TAB_PTT_INDEX = -1;
					continue;
				}

				m_TabbedPnl.addTab(StringsText.ptt(), new PTTTab());
				this.TAB_PTT_INDEX = tabIndex++;
			} else if (order == 5) { // send message
				if (!anchor.getConfigData().getEnabledTabs().isSendMessageTabEnabled()) {
					this.TAB_SEND_MESSAGES_INDEX = -1;
					continue;
				}
				// with a whats next tab, the messages tab also serves as the mailbox
				if (anchor.getConfigData().getEnabledTabs().isWhatsNextTabEnabled()) {
					if (this.TAB_SEND_MESSAGES_INDEX == -1) {
						m_TabbedPnl.addTab("Messages", getCannedMessageListTab());
						this.TAB_SEND_MESSAGES_INDEX = tabIndex++;
					}
					// With a What's Next tab there is no separate mailbox tab. The mailbox index
					// is pointed at the Messages tab, so callers that look up the mailbox land on
					// the canned message list.
					this.TAB_MAILBOX_INDEX = this.TAB_SEND_MESSAGES_INDEX; // just use the sendmessage tab, not the mailbox

				} else {

					m_TabbedPnl.addTab(StringsText.sendMsg(), getCannedMessageListTab());
					this.TAB_SEND_MESSAGES_INDEX = tabIndex++;

				}
			} else if (order == 6) { // mailbox
				if (!anchor.getConfigData().getEnabledTabs().isMailboxTabEnabled()) {
					this.TAB_MAILBOX_INDEX = -1;
					continue;
				}
				if (!anchor.getConfigData().getEnabledTabs().isWhatsNextTabEnabled()) {
					m_TabbedPnl.addTab(StringsText.mailbox(), new MailboxTab());
					this.TAB_MAILBOX_INDEX = tabIndex++;
				} else {
					RMLogger.getInstance().log(this, "Mailbox tab disabled due to NextStop being enabled.", RMLogger.DEBUG_CAT_FLOW);
					// if we didn't add the canned message list tab above, add it now
					if (this.TAB_SEND_MESSAGES_INDEX == -1) {
						m_TabbedPnl.addTab("Messages", getCannedMessageListTab());
						this.TAB_SEND_MESSAGES_INDEX = tabIndex++;
					}
					this.TAB_MAILBOX_INDEX = this.TAB_SEND_MESSAGES_INDEX; // just use the sendmessage tab, not the mailbox
				}
			} else if (order == 7) { // history
				// History also needs a logon response that has history maintenance enabled.
				// Without a logon response the tab is skipped.
				if (!anchor.getConfigData().getEnabledTabs().isHistoryTabEnabled() ||
						anchor.getConfigData().getLogonResponse() == null ||
						(anchor.getConfigData().getLogonResponse() != null && !anchor.getConfigData().getLogonResponse().isMaintainHistoryEnabled())) {
					if ((RMLogger.getInstance().getLogFlags() &
							RMLogger.DEBUG_CAT_UI) != 0L){
						RMLogger.getInstance().log(this, "history screen has been disabled, skipping build", RMLogger.DEBUG_CAT_UI);
					}
					this.TAB_HISTORY_INDEX = -1;
					continue;
				}
				m_TabbedPnl.addTab(StringsText.history(), new HistoryTab());
				this.TAB_HISTORY_INDEX = tabIndex++;
			}
		} // while
	}// private void setupTabs()

	/**
	 * Helper method to set a tab to be a disabled tab, as opposed to being
	 * hidden. setEnabled() is for events, the style is for making it
	 * appear as enabled/disabled. The label is also made gray.
	 *
	 * @param tab
	 */
	public void setDisabledTabStyle(Component tab) {
		tab.setEnabled(false);
		Style disabledStyle = tab.getStyle();
		disabledStyle.setFgColor(0xFF888888); // gray
		disabledStyle.setBgColor(0xFF888888);
	}

	public CannedMessageListTab getCannedMessageListTab() {
		// Returns a single shared instance, so codes 5 and 6 both refer to the same tab object,
		// and rebuilding the tabs reuses it.
		if (m_CannedMessageListTab == null) {
			m_CannedMessageListTab = new CannedMessageListTab();
		}
		return m_CannedMessageListTab;
	}

	public CannedMessageListPane getCannedMessageListPane() {
		if (m_CannedMessageListPane == null) {
			m_CannedMessageListPane = new CannedMessageListPane();
		}
		return m_CannedMessageListPane;
	}

	public InfoPane getInfoPane() {
		if (m_InfoPane == null) {
			m_InfoPane = new InfoPane();
		}
		return m_InfoPane;
	}

	public PTTPane getPTTPane() {
		if (m_PTTPane == null) {
			m_PTTPane = new PTTPane();
		}
		return m_PTTPane;
	}

	public static TabbedPane getTabbedPane() {
		return getInstance().m_TabbedPnl;
	}

	/**
	 * A NullPointerException while fetching the tab becomes TabNotFoundException. The stack trace
	 * is logged only when log flag 8 is set.
	 */
	public static Tab getCurrentTab() throws TabNotFoundException {
		try {
			return TabScreen.getTab(getInstance().m_TabbedPnl
					.getSelectedIndex());
		} catch (NullPointerException npe) {
			if ((RMLogger.getInstance().getLogFlags() &
					RMLogger.DEBUG_CAT_ERROR) != 0L) {
				RMLogger.getInstance().log(TabScreen.class,
						"Tab not found: " +
								UsefulTools.getExceptionStackTrace(npe),
								RMLogger.DEBUG_CAT_ERROR);
			}
			throw new TabNotFoundException();
		}
	}

	/**
	 * Used to ask if currently in the WhatsNext Tab.
	 *
	 * @return true if the WhatsNext tab is selected
	 */
	public boolean isCurrentTabWhatsNext() {
		if (MainAnchorPoint.getAnchor().getConfigData().getEnabledTabs().
				isWhatsNextTabEnabled()) {
			try {
				int tabIndex = getTabbedPane().getSelectedIndex();
				// When no next-stop tab was added, the getter throws, and the catch below turns
				// that into false.
				if (tabIndex == getNextStopTabIndex()) {
					return true;
				} else {
					return false;
				}
			} catch (Exception ex) {
				RMLogger.getInstance().f(
						this,
						"Not currently in WhatsNextTab during Perform/Arrive/Depart: "
								+ UsefulTools.getExceptionStackTrace(ex));
				return false;
			}

		} else {
			return false;
		}

	}

	/**
	 * Used to ask if currently in the ManifestPane.
	 *
	 * @return true if the manifest tab is selected
	 */
	public boolean isCurrentTabManifestPane() {
		if (MainAnchorPoint.getAnchor().getConfigData().getEnabledTabs().
				isManifestTabEnabled()) {
			try {
				int tabIndex = getTabbedPane().getSelectedIndex();
				if (tabIndex == getManifestTabIndex()) {
					return true;
				} else {
					return false;
				}
			} catch (Exception ex) {
				RMLogger.getInstance().f(
						this,
						"Not currently ManifestPane ");
						return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * is the paneOrderId currently being shown
	 *
	 * @param paneOrderId
	 * @return true if paneOrderId is being shown
	 */
	public boolean isPaneCurrentlyBeingShown(int paneOrderId) {
		Pane currentPane = null;
		try {
			// A failed lookup or a container that is not a Pane is caught, leaving currentPane
			// null, so the method returns false.
			currentPane = TabScreen.getCurrentTab().getContainer();
		} catch (Exception ex) {
			RMLogger.getInstance().e(this,
					"Error getting current tab " + UsefulTools.getStackTrace().toString());
		}
		if (currentPane == null) {
			return false;
		}
		return currentPane.isCurrentPane(paneOrderId);
	}

	/**
	 * Used to ask if currently in the ManifestDetailsPane.
	 *
	 * @return true if the manifest tab is selected
	 */
	public boolean isCurrentTabManifestDetailsPane() {
		if (MainAnchorPoint.getAnchor().getConfigData().getEnabledTabs().
				isManifestTabEnabled()) {
			try {
				int tabIndex = getTabbedPane().getSelectedIndex();
				if (tabIndex == getManifestTabIndex()) {
					// how do i know it is ManifestDetailsPane
						return true;
				} else {
					return false;
				}
			} catch (Exception ex) {
				RMLogger.getInstance().f(
						this,
						"Not currently ManifestPane ");
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Retrieves a tab object at 'tabIndex'' from the tab control.
	 *
	 * @param tabIndex
	 * @return the tab at that index
	 */
	public static Tab getTab(int tabIndex) throws TabNotFoundException {
		try {
			return (Tab)getInstance().m_TabbedPnl.getTabComponentAt(tabIndex);
		} catch (NullPointerException npe) {
			if ((RMLogger.getInstance().getLogFlags() &
					RMLogger.DEBUG_CAT_ERROR) != 0L) {
				RMLogger.getInstance().log(TabScreen.class,
						"Tab not found: " +
						UsefulTools.getExceptionStackTrace(npe),
						RMLogger.DEBUG_CAT_ERROR);
			}
			throw new TabNotFoundException();
		}
	}

	/**
	 * Causes the tabScreen to switch to the tab at 'tabIndex' by selecting the
	 * tab at the passed in index.
	 *
	 * @param tabIndex
	 */
	public void switchTab(int tabIndex)
	throws TabNotFoundException {
		// Takes a raw pane index; callers get it from the index getters above.
		m_TabbedPnl.setSelectedIndex(tabIndex);
	}

	/**
	 * Signals that the Panes have been assigned and now the Screen needs to make
	 * itself ready to be displayed.
	 */
	@Override
	public void build() {
		// Clears the old children first, so building more than once does not stack a second status
		// bar or pane.
		removeAll();

		// create the status bar container.
		getStatusBarContainer().build();
		addComponent(BorderLayout.NORTH, getStatusBarContainer());
		addComponent(BorderLayout.CENTER, m_TabbedPnl);
	}// public void build()

	/**
	 * Gets or creates the status bar container.
	 *
	 * @return the status bar container
	 */
	public StatusBarContainer getStatusBarContainer() {
		if (m_StatusBarContainer == null) {
			m_StatusBarContainer = new StatusBarContainer();
		}
		return m_StatusBarContainer;
	}

	public class ManifestTab extends Tab {
		public ManifestTab() {
			super();
			// The manifest and What's Next tabs wrap shared pane instances. The mailbox, history
			// and map tabs build a new pane each time the tabs are set up.
			build(ManifestPane.getInstance());
		}
	}

	public class NextStopTab extends Tab {
		public NextStopTab() {
			super();
			build(WhatsNextPane.getInstance());
		}
	}

	public class Tab1 extends Tab {
		public Tab1() {
			super();
			build(new PromptPaneNoLeftContainer(
					new PromptBook(MainAnchorPoint.getAnchor().getTab1PromptsToAsk()),
					3));
		}
	}// public class Tab1 extends Tab

	public class Tab2 extends Tab {
		public Tab2() {
			super();
			build(new PromptPaneNoLeftContainer(new PromptBook(MainAnchorPoint.getAnchor().getTab2PromptsToAsk()), 4));
		}
	}// public class Tab2 extends Tab

	public class Tab3 extends Tab {
		private Tab3() {
			super();
			build(new PromptPaneNoLeftContainer(new PromptBook(MainAnchorPoint.getAnchor().getTab3PromptsToAsk()), 5));
		}
	}// public class Tab3 extends Tab

	public class CannedMessageListTab extends Tab {
		private CannedMessageListTab() {
			super();
			build(TabScreen.this.getCannedMessageListPane());
		}
	}

	public class MailboxTab extends Tab {
		private MailboxTab() {
			super();
			build(new MailBoxPane());
		}
	}// public class MailboxTab extends Tab

	public class HistoryTab extends Tab {
		private HistoryTab() {
			super();
			build(new ManifestHistoryPane());
		}
	}// public class HistoryTab extends Tab

	public class InfoTab extends Tab {
		private InfoTab() {
			super();
			build(TabScreen.this.getInfoPane());
		}
	}// public class InfoTab extends Tab

	public class MapTab extends Tab {
		private MapTab() {
			super();
			build(new MapPane());
		}
	}// public class MapTab extends Tab

	public class PTTTab extends Tab {
		private PTTTab() {
			super();
			build(TabScreen.this.getPTTPane());
		}
	}// public class PTTTab extends Tab

	/**
	 * Once a selection is made in the tab panel, paint it accordingly.
	 *
	 */
	@Override
	public void selectionChanged(int oldIndex, int newIndex) {
		if (QRScanViewHandler.getInstance().isCreated()) {
			// Scan views are removed only on a real change of tab, not when the same tab is
			// selected again.
			if (oldIndex != newIndex) {
				QRScanViewHandler.getInstance().removeViews();
			}
		}

		//notify the UIController of the tab change
		UIController.getInstance().notifyTabChanged();

		// Each refresh looks up the current tab in its own try block. A TabNotFoundException in
		// one check is logged and does not skip the checks after it.
		try {
			// Reloads the manifest list from the active endpoints on every visit, then gives the
			// list focus and restarts the auto-run analyzers.
			if (getCurrentTab().getContainer() instanceof ManifestPane) {
				// update the ManifestPane
				ManifestTable.getInstance().setList(new List(MUW_RecordManager.getInstance().getOrderedActiveEndPoints()));

				// fix the focus
				ManifestTable.getInstance().getManifestList().setFocus(true);
				ManifestTable.getInstance().getManifestList().requestFocus();

				// refresh the buttons now that things could be different
				ManifestPane.getInstance().refreshManifestButtons();

				// start the auto start target analyzer
				ManifestPane.getInstance().startAutoRunStartTargetAnalyzer();

				ManifestPane.getInstance().startAutoRunStop();
			}
		} catch (TabNotFoundException ex) {
			RMLogger.getInstance().e(
					this,
					ex.getClass().getSimpleName() + " could not refresh manifest tab.  it is disabled.\n" +
							UsefulTools.getExceptionStackTrace(ex));
		}
		try {
			if (getCurrentTab().getContainer() instanceof WhatsNextPane) {
				WhatsNextPane.getInstance().refreshManifestButtons();
			}
		} catch (TabNotFoundException ex) {
			RMLogger.getInstance().e(
					this,
					ex.getClass().getSimpleName() + " could not refresh WhatsNext tab.  it is disabled.\n" +
							UsefulTools.getExceptionStackTrace(ex));
		}
		try {
			if (getCurrentTab().getContainer() instanceof ManifestHistoryPane) {
				// update the ManifestHistoryPane
				ManifestHistoryTable.getInstance().getManifestList().setFocus(true);
				ManifestHistoryTable.getInstance().getManifestList().requestFocus();
			}
		} catch (TabNotFoundException ex) {
			RMLogger.getInstance().e(
					this,
					ex.getClass().getSimpleName() + " could not refresh history tab.  it is disabled.\n" +
							UsefulTools.getExceptionStackTrace(ex));
		}
		try {
			if (getCurrentTab().getContainer() instanceof MapPane) {
				// Relies on MapPane being a LeftButtonPane. Both the left and central containers
				// are rebuilt and revalidated on every visit.
				LeftButtonPane lbp = (LeftButtonPane) getCurrentTab().getContainer();
				lbp.getLeftContainer().build();
				lbp.getLeftContainer().revalidate();

				lbp.getCentralContainer().build();
				lbp.getCentralContainer().revalidate();
			}
		} catch (TabNotFoundException ex) {
			RMLogger.getInstance().e(
					this,
					ex.getClass().getSimpleName() + " could not refresh map tab.  it is disabled.\n" +
							UsefulTools.getExceptionStackTrace(ex));
		}
		try {
			if (getCurrentTab().getContainer() instanceof InfoPane){
				((InfoPane)getCurrentTab().getContainer()).checkSwapAndRebuild();
			}
		} catch (TabNotFoundException ex) {
			RMLogger.getInstance().e(
				this,
				ex.getClass().getSimpleName() + " could not refresh map tab.  it is disabled.\n" +
				UsefulTools.getExceptionStackTrace(ex));
		}
		try{
			if (getCurrentTab().getContainer() instanceof PTTPane) {
				// The warning is shown once per visit. The flag stays set while the PTT tab stays
				// selected and is cleared when any other tab is selected.
				if(!ESChatBridge.getInstance().isActivated() && !m_OnPTTTab)
				{
					UIController.getInstance().showOKDialog("PTT","PTT is not activated.");
					m_OnPTTTab = true;
					// Uses the field directly; it is set once the PTT tab has been built through
					// getPTTPane.
					this.m_PTTPane.disablePRTTButton();
					this.m_PTTPane.disableRTTButton();
				}
				}else
			{
				this.m_OnPTTTab = false;
			}

		} catch(TabNotFoundException ex)
		{
			RMLogger.getInstance().e(
					this,
					ex.getClass().getSimpleName() + " could not refresh ptt tab.  it is disabled.\n" +
							UsefulTools.getExceptionStackTrace(ex));
		}

		// register the leftpane's clock pane with the clock manager
		try {
			// Any tab whose pane has a left container registers that container's clock, so the
			// clock shown follows the selected tab.
			if (TabScreen.getCurrentTab().getContainer() instanceof LeftButtonPane){
				ClockManager.registerLeftPanelClock(((LeftButtonPane)TabScreen.getCurrentTab().getContainer()).getLeftContainer().getClock());
			}
		} catch (TabNotFoundException ex) {
			RMLogger.getInstance().e(
				this,
				ex.getClass().getSimpleName() + " could not register clock with current tab.  it is disabled.\n" +
				UsefulTools.getExceptionStackTrace(ex));
		}

		UIController.getInstance().repaintRootFormComponents();
	}

	@Override
	public void removeAll() {
		// remove the container from the form
		this.removeFromParent();
		super.removeAll();
	}

}// public class TabScreen extends Container
