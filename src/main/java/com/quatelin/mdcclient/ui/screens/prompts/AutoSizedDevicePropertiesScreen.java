/*
 * Shows fourteen off/on prompts, and each one maps to a single bit of the device-properties long
 * held in m_Anchor's config data. initScreen builds the prompt list, lays it into central
 * containers, wires the left-panel buttons and then copies the current bits into the prompt
 * answers. Save rebuilds the list from the containers, ORs the chosen bits into a fresh value and
 * writes it back. Cancel, back and save all end on the config settings screen. The *_ORDER tables
 * tie each prompt's list position to the bit it stands for, so the creation order, the load order
 * and the save order must all agree.
 */
package com.quatelin.mdcclient.ui.screens.prompts;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.AutoSizedCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptItem;
import com.quatelin.mdcclient.ui.screens.AdminPasswordScreen;
import com.quatelin.mdcclient.ui.screens.HelpScreen;
import com.quatelin.mdcclient.ui.screens.SystemInfoScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

public class AutoSizedDevicePropertiesScreen extends AbstractPromptsBaseScreen implements ActionListener {
	private final static int SAVE_ID = 1;
	private final static int CANCEL_ID = 2;
	private final static int ADMIN_ID = 3;
	private final static int HELP_ID = 4;
	private final static int INFO_ID = 5;
	private final static int EXIT_ID = 6;
	
	/**
	 * SCREEN and INDEX select the columns of the *_ORDER tables. Column 1 is the screen the prompt
	 * is placed on, and column 0 is its position in m_Items.
	 */
	private final static int SCREEN = 1;
	private final static int INDEX = 0;
	
	/**
	 * Each row is {position in m_Items, screen}. Every row here uses screen 0, so all fourteen
	 * prompts share one screen, and positions 0 to 13 must match the order of the addItem calls in
	 * createItems.
	 */
	private final static int[] ENCRYPT_ORDER = 				{0, 0};
	private final static int[] DEVICE_UNITS_ORDER = 		{1, 0};
	private final static int[] DEVICE_TEST_ORDER = 			{2, 0};
	private final static int[] EMULATE_GPS_ORDER = 			{3, 0};
	private final static int[] BYPASS_GPS_ORDER = 			{4, 0};
	private final static int[] DEBUG_TO_FILE_ORDER = 		{5, 0};
	private final static int[] DEVICE_ASSIGNMENT_ORDER = 	{6, 0};
	private final static int[] TIME_DISPLAY_ORDER = 		{7, 0};
	private final static int[] ODOMETER_STYLE_ORDER = 		{8, 0};
	private final static int[] ODOMETER_DISPLAY_ORDER = 	{9, 0};
	private final static int[] SYGIC_AS_DEFAULT_ORDER = 	{10, 0};
	private final static int[] MAPS_SCREEN_ORDER = 			{11, 0};
	private final static int[] PREVIOUS_ODOMETER_ORDER = 	{12, 0};
	private final static int[] MAGTEK_BT_CR_DEMO_ORDER = 	{13, 0};
	
	/**
	 * The commands are static, so every instance of this screen shares them; they are told apart
	 * by their numeric id in actionPerformed.
	 */
	private static final Command SAVE_COMMAND = new Command(CommandsText.save(), SAVE_ID); 
	private static final Command CANCEL_COMMAND = new Command(CommandsText.cancel(), CANCEL_ID); 
	private static final Command ADMIN_COMMAND = new Command(CommandsText.admin(), ADMIN_ID); 
	private static final Command HELP_COMMAND = new Command(CommandsText.help(), HELP_ID);
	private static final Command INFO_COMMAND = new Command(CommandsText.sys(), INFO_ID); 
	private static final Command EXIT_COMMAND = new Command(CommandsText.exit(), EXIT_ID); 

	
	/**
	 * The anchor must be stored before initScreen, because loadCurrentSettings reads the device
	 * properties through it.
	 */
	public AutoSizedDevicePropertiesScreen(MainAnchorPoint anchor) {
		m_Anchor = anchor;
		
		initScreen();
		
		setLayout(new BorderLayout ());
		getLeftPanel();
		addComponent(BorderLayout.CENTER, m_CentralContainer);		
		addComponent(BorderLayout.WEST, getLeftPanel());
	}

	/**
	 * The order of steps matters here. createCentralPanel creates m_Items, which
	 * loadCurrentSettings indexes into. setupLeftPanel compares m_CentralContainer against the
	 * container array, so it must run after that array exists.
	 */
	public void initScreen() {
		setTitle(TitlesText.settings());
		setScrollableY(true);
		
		addCommands();
		
		createCentralPanel();
		setupLeftPanel();
		loadCurrentSettings();
	}
	
	private void addCommands() {
		addCommand(EXIT_COMMAND);
		addCommand(INFO_COMMAND);
		addCommand(HELP_COMMAND);
		addCommand(ADMIN_COMMAND);
		addCommand(CANCEL_COMMAND);
		addCommand(SAVE_COMMAND);
		// Routes soft-key commands to actionPerformed; updateScreen removes this listener before
		// calling initScreen again.
		addCommandListener(this);		
	}

	/**
	 * Dispatches on the command id rather than on the object. Each id except save and cancel
	 * clears the left container before leaving this screen.
	 */
	public void actionPerformed(ActionEvent evt) {
		switch(evt.getCommand().getId()) {
		case SAVE_ID:
			savePressed();
			break;
		case CANCEL_ID:
			cancelPressed();
			break;
		case ADMIN_ID:
			UIController.getInstance().resetLeftContainer();

			/* Open password screen */
			new AdminPasswordScreen(m_Anchor, this);
			break;
		case HELP_ID:
			UIController.getInstance().resetLeftContainer();
			UIController.getInstance().setCurrentScreen(new HelpScreen(m_Anchor, this, HelpScreen.SETTINGS_SCREEN));
			break;
		case INFO_ID:
			UIController.getInstance().resetLeftContainer();

			/* System info screen */
			new SystemInfoScreen(m_Anchor, this);
			break;
		// Exit is the last case, so it has no break and cannot fall into anything.
		case EXIT_ID:
			UIController.getInstance().resetLeftContainer();
			
			/* Exit program */
			m_Anchor.exitApplication(this.getClass().getSimpleName() + " Exit Command");
		}
		
	}
	
	/**
	 * Rebuilds the left panel from scratch: it clears the old buttons and listener, labels Save
	 * and Cancel, and enables Next or Previous only when there is a container in that direction.
	 * With a single container that is also the current one, both checks match, so Next and
	 * Previous are both greyed out.
	 */
	public void setupLeftPanel() {
		getLeftPanel().resetButtons();
		getLeftPanel().removeActionListener();
		UIController.getInstance().resetLeftContainer();
		
		/* Save Button */
		getLeftPanel().setActionButtonText(ButtonText.save());
		getLeftPanel().getActionBtn().setDefaultAttributes();
		getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
		
		/* Next Button if not on last section, greyed out if on last section */
		if(m_CentralContainer != m_CentralContainers[m_CentralContainers.length-1]) {
			getLeftPanel().setUpButtonText(ButtonText.next());
			getLeftPanel().getUpBtn().setDefaultAttributes();
		} else {
			getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
		}
		
		/* Previous Button if not on the first section, greyed out if on first screen */
		if(m_CentralContainer != m_CentralContainers[0]) {
			getLeftPanel().setDownButtonText(ButtonText.prev());
			getLeftPanel().getDownBtn().setDefaultAttributes();
		} else {
			getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
		}
		
		/* Cancel Button */
		getLeftPanel().setScrNavButtonText(ButtonText.cancel());
		getLeftPanel().getScrNavBtn().setDefaultAttributes();
		getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
		
		getLeftPanel().revalidate();
		revalidate();
		
		// Focus starts on Save, so the default key press saves.
		getLeftPanel().getActionBtn().setFocus(true);
		
		setActionListener();
	}
	
	/**
	 * A fresh anonymous listener is attached each time the panel is set up; removeActionListener
	 * in setupLeftPanel drops the previous one first. The click is routed by comparing the event
	 * source with each panel button in turn, and a source that matches none of them is ignored.
	 */
	private void setActionListener() {
		getLeftPanel().setActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				if(actionEvent.getSource().equals(getLeftPanel().getActionBtn())) {
					savePressed();
				} else if(actionEvent.getSource().equals(getLeftPanel().getUpBtn())) {
					displayNextScreen();
				} else if(actionEvent.getSource().equals(getLeftPanel().getDownBtn())) {
					displayPreviousScreen();
				} else if(actionEvent.getSource().equals(getLeftPanel().getScrNavBtn())) {
					cancelPressed();
				}
			}
		});
	}
	
	/**
	 * conformSizes runs before the screen count is read, so the container array is sized to the
	 * final layout of the items. The array must be allocated before super.createCentralPanel, and
	 * m_CentralContainer is read right after that call even though this class never assigns it.
	 */
	public void createCentralPanel() {
		createItems();
		m_Items.conformSizes();

		setLastScreen(m_Items.getNumScreens());
		m_CentralContainers = new AutoSizedCentralContainer[getLastScreen()];

		super.createCentralPanel();
		
		m_CentralContainer.setScrollableY(true);
	}

	/**
	 * Each prompt offers off/on, so its answer is "0" or "1"; its label shows the bit it controls
	 * in hex, for example 0x100L gives "(0x100)". The addItem order fixes each prompt's position
	 * in m_Items, which must equal its row's column 0.
	 */
	private void createItems() {
		m_Items = new FareItemArrayList();
		
		/* Encrypt */
		m_Items.addItem(new PromptItem(LabelsText.encrypt() + " - " + "(0x" + Long.toHexString(0x100L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, ENCRYPT_ORDER[SCREEN]));

		/* Device units */
		m_Items.addItem(new PromptItem(LabelsText.units() + " - " + "(0x" + Long.toHexString(0x1000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, DEVICE_UNITS_ORDER[SCREEN]));

		/* Device test */
		m_Items.addItem(new PromptItem(LabelsText.deviceTest() + " - " + "(0x" + Long.toHexString(0x10000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, DEVICE_TEST_ORDER[SCREEN]));
		
		/* Emulate GPS */
		m_Items.addItem(new PromptItem(LabelsText.emulateGPS() + " - " + "(0x" + Long.toHexString(0x20000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, EMULATE_GPS_ORDER[SCREEN]));
		
		/* Bypass GPS */
		m_Items.addItem(new PromptItem(LabelsText.bypassGPS() + " - " + "(0x" + Long.toHexString(0x40000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, BYPASS_GPS_ORDER[SCREEN]));
		
		/* Debug to file */
		m_Items.addItem(new PromptItem(LabelsText.debugToFile() + " - " + "(0x" + Long.toHexString(0x80000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, DEBUG_TO_FILE_ORDER[SCREEN]));
		
		/* Device assignment */
		m_Items.addItem(new PromptItem(LabelsText.assignment() + " - " + "(0x" + Long.toHexString(0x100000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, DEVICE_ASSIGNMENT_ORDER[SCREEN]));
		
		/* Time display */
		m_Items.addItem(new PromptItem(LabelsText.timeDisp() + " - " + "(0x" + Long.toHexString(0x200000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, TIME_DISPLAY_ORDER[SCREEN]));
		
		/* Odometer style */
		m_Items.addItem(new PromptItem(LabelsText.odoTrunc() + " - " + "(0x" + Long.toHexString(0x400000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, ODOMETER_STYLE_ORDER[SCREEN]));
		
		/* Odometer display */
		m_Items.addItem(new PromptItem(LabelsText.odoDisp() + " - " + "(0x" + Long.toHexString(0x800000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, ODOMETER_DISPLAY_ORDER[SCREEN]));
		
		/* Sygic as default */
		m_Items.addItem(new PromptItem(LabelsText.sygicDefault() + " - " + "(0x" + Long.toHexString(0x1000000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, SYGIC_AS_DEFAULT_ORDER[SCREEN]));
		
		/* Disable and Hide Maps Screen */
		m_Items.addItem(new PromptItem(LabelsText.mapDisable() + " - " + "(0x" + Long.toHexString(0x2000000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, MAPS_SCREEN_ORDER[SCREEN]));
		
		/* Preserve Previous Odometer */
		m_Items.addItem(new PromptItem(LabelsText.previousOdo() + " - " + "(0x" + Long.toHexString(0x4000000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, PREVIOUS_ODOMETER_ORDER[SCREEN]));
		
		/* MagTek Bluetooth CR Demo */
		m_Items.addItem(new PromptItem(LabelsText.magTekBTDemo() + " -" + "(0x" + Long.toHexString(0x8000000L) + ")", new String[] {ButtonText.off(), ButtonText.on()}, 6, 32, MAGTEK_BT_CR_DEMO_ORDER[SCREEN]));
		
		// SCREEN is 1, so the list is told it spans one screen, which matches every prompt using
		// screen 0.
		m_Items.setScreenCount(SCREEN);
		setContents(m_Items);
	}

	/**
	 * Clears components and commands before the base update, then rebuilds through initScreen. The
	 * command listener is removed first because addCommands adds it again, so it is not registered
	 * twice. The centre and west components are added again after initScreen because removeAll
	 * dropped them.
	 */
	public void updateScreen() {
		removeAll();	
		removeAllCommands();

		super.updateScreen();
		
		removeCommandListener(this);
		UIController.getInstance().resetLeftContainer();
		
		initScreen();
		revalidate();
		
		addComponent(BorderLayout.CENTER, m_CentralContainer);		
		addComponent(BorderLayout.WEST, getLeftPanel());
	}

	/**
	 * Discards edits: no values are read from the prompts and the config data is not touched.
	 */
	private void cancelPressed() {
		UIController.getInstance().resetLeftContainer();
		
		// Logs only when the masked debug flag equals 0x1000L exactly, so both the UI category bit
		// and the global flag must line up.
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
			RMLogger.logOutput(this.getClass().getSimpleName(), "Cancel Pressed", RMLogger.DEBUG_CAT_UI);
		}
		
		UIController.getInstance().displayConfigSettingsScreen();
	}
	
	/**
	 * Rebuilds m_Items from the containers, then writes the bits and returns to the config
	 * settings screen.
	 */
	private void savePressed() {
		UIController.getInstance().resetLeftContainer();

		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
			RMLogger.logOutput(this.getClass().getSimpleName(), "Save Pressed", RMLogger.DEBUG_CAT_UI);
		}

		// From container i, only items whose screen equals i are kept, so an item listed by more
		// than one container is taken once, from its own screen. Because every prompt is on screen
		// 0, the rebuilt list is container 0's contents in order, and updateAnchor relies on that
		// order matching the positions in column 0.
		m_Items = new FareItemArrayList();
		for(int i=0; i<m_CentralContainers.length; i++) {
			FareItemArrayList tmpContent = (FareItemArrayList)m_CentralContainers[i].getContents();
			for(PromptItem item : tmpContent) {
				if(item.getScreen() == i) {
					m_Items.addItem(item);
				}
			}
		}
		// Must follow the rebuild, since updateAnchor reads answers by position from the new
		// m_Items.
		updateAnchor();	

		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
			RMLogger.logOutput(this.getClass().getSimpleName(), "New device properties: " + Long.toString(m_Anchor.getConfigData().getDeviceProperties(), 16), RMLogger.DEBUG_CAT_FLOW);
		}
		
		/* Return to config settings screen */
		UIController.getInstance().displayConfigSettingsScreen();
	}
	
	/**
	 * Starts from zero, so any bit not listed below is written as clear, whatever the stored value
	 * held before. Any answer other than "0" sets the bit. For example, Encrypt and Time display
	 * switched on give 0x100 | 0x200000 = 0x200100. The result replaces the device properties
	 * outright.
	 */
	private void updateAnchor(){
		/* Encrypt save */
		long ConfigFlag = 0;
		if(m_Items.get(ENCRYPT_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x100L;
		}
		
		/* Device units */
		if(m_Items.get(DEVICE_UNITS_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x1000L;
		}
		
		/* Device test */
		if(m_Items.get(DEVICE_TEST_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x10000L;
		}
		
		/* Emulate GPS */
		if(m_Items.get(EMULATE_GPS_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x20000L;
		}
		
		/* Bypass GPS */
		if(m_Items.get(BYPASS_GPS_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x40000L;
		}
		
		/* Debug to File */
		if(m_Items.get(DEBUG_TO_FILE_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x80000L;
		}
		
		/* Device Assignment */
		if(m_Items.get(DEVICE_ASSIGNMENT_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x100000L;
		}
		
		/* Time Display */
		if(m_Items.get(TIME_DISPLAY_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x200000L;
		}
		
		/* Odometer Style */
		if(m_Items.get(ODOMETER_STYLE_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x400000L;
		}
		
		/* Odometer Display */
		if(m_Items.get(ODOMETER_DISPLAY_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x800000L;
		}
		
		/* Sygic as default */
		if(m_Items.get(SYGIC_AS_DEFAULT_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x1000000L;
		}
		
		/* Disabled and Hide Maps Screen */
		if(m_Items.get(MAPS_SCREEN_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x2000000L;
		}
		
		/* Preserve Previous Odometer */
		if(m_Items.get(PREVIOUS_ODOMETER_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x4000000L;
		}
		
		/* MagTek Bluetooth CR Demo */
		if(m_Items.get(MAGTEK_BT_CR_DEMO_ORDER[INDEX]).getAnswer().getValue().compareTo("0") != 0) {
			ConfigFlag |= 0x8000000L;
		}

		m_Anchor.getConfigData().setDeviceProperties(ConfigFlag);
	}
	
	/**
	 * Turns each bit into the string "1" or "0" on the matching prompt, then calls setDefault on
	 * it. For example, props 0x1100 turns on Encrypt and Device units and leaves the other twelve
	 * at "0". It must run after createItems, because it indexes m_Items by position.
	 */
	private void loadCurrentSettings() {
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
			RMLogger.logOutput(this.getClass().getSimpleName(), "Config Settings : " + Long.toString(m_Anchor.getConfigData().getDeviceProperties(), 16), RMLogger.DEBUG_CAT_FLOW);
		}
		
		long props = m_Anchor.getConfigData().getDeviceProperties();
		
		/* Encrypt save */
		m_Items.get(ENCRYPT_ORDER[INDEX]).getAnswer().setValue(((props & 0x100L) == 0x100L)?""+1:""+0);
		m_Items.get(ENCRYPT_ORDER[INDEX]).setDefault();
		
		/* Device units */
		m_Items.get(DEVICE_UNITS_ORDER[INDEX]).getAnswer().setValue(((props & 0x1000L) == 0x1000L)?""+1:""+0);
		m_Items.get(DEVICE_UNITS_ORDER[INDEX]).setDefault();
		
		/* Device Test */
		m_Items.get(DEVICE_TEST_ORDER[INDEX]).getAnswer().setValue(((props & 0x10000L) == 0x10000L)?""+1:""+0);
		m_Items.get(DEVICE_TEST_ORDER[INDEX]).setDefault();
		
		/* Emulate GPS */
		m_Items.get(EMULATE_GPS_ORDER[INDEX]).getAnswer().setValue(((props & 0x20000L) == 0x20000L)?""+1:""+0);
		m_Items.get(EMULATE_GPS_ORDER[INDEX]).setDefault();
		
		/* Bypass GPS */
		m_Items.get(BYPASS_GPS_ORDER[INDEX]).getAnswer().setValue(((props & 0x40000L) == 0x40000L)?""+1:""+0);
		m_Items.get(BYPASS_GPS_ORDER[INDEX]).setDefault();
		
		/* Debug to File */
		m_Items.get(DEBUG_TO_FILE_ORDER[INDEX]).getAnswer().setValue(((props & 0x80000L) == 0x80000L)?""+1:""+0);
		m_Items.get(DEBUG_TO_FILE_ORDER[INDEX]).setDefault();
		
		/* Device Assignment */
		m_Items.get(DEVICE_ASSIGNMENT_ORDER[INDEX]).getAnswer().setValue(((props & 0x100000L) == 0x100000L)?""+1:""+0);
		m_Items.get(DEVICE_ASSIGNMENT_ORDER[INDEX]).setDefault();
		
		/* Time Display */
		m_Items.get(TIME_DISPLAY_ORDER[INDEX]).getAnswer().setValue(((props & 0x200000L) == 0x200000L)?""+1:""+0);
		m_Items.get(TIME_DISPLAY_ORDER[INDEX]).setDefault();
		
		/* Odometer Style */
		m_Items.get(ODOMETER_STYLE_ORDER[INDEX]).getAnswer().setValue(((props & 0x400000L) == 0x400000L)?""+1:""+0);
		m_Items.get(ODOMETER_STYLE_ORDER[INDEX]).setDefault();
		
		/* Odometer Display */
		m_Items.get(ODOMETER_DISPLAY_ORDER[INDEX]).getAnswer().setValue(((props & 0x800000L) == 0x800000L)?""+1:""+0);
		m_Items.get(ODOMETER_DISPLAY_ORDER[INDEX]).setDefault();
		
		/* Sygic as default */
		m_Items.get(SYGIC_AS_DEFAULT_ORDER[INDEX]).getAnswer().setValue(((props & 0x1000000L) == 0x1000000L)?""+1:""+0);
		m_Items.get(SYGIC_AS_DEFAULT_ORDER[INDEX]).setDefault();
		
		/* Disabled and Hide Maps Screen */
		m_Items.get(MAPS_SCREEN_ORDER[INDEX]).getAnswer().setValue(((props & 0x2000000L) == 0x2000000L)?""+1:""+0);
		m_Items.get(MAPS_SCREEN_ORDER[INDEX]).setDefault();
		
		/* Preserve Previous Odometer */
		m_Items.get(PREVIOUS_ODOMETER_ORDER[INDEX]).getAnswer().setValue(((props & 0x4000000L) == 0x4000000L)?""+1:""+0);
		m_Items.get(PREVIOUS_ODOMETER_ORDER[INDEX]).setDefault();
		
		/* MagTek Bluetooth CR Demo */
		m_Items.get(MAGTEK_BT_CR_DEMO_ORDER[INDEX]).getAnswer().setValue(((props & 0x8000000L) == 0x8000000L)?""+1:""+0);
		m_Items.get(MAGTEK_BT_CR_DEMO_ORDER[INDEX]).setDefault();
	}
	
	/**
	 * m_Anchor is cleared first, so any later path that reaches it (save, exit, help, admin, info)
	 * would throw a NullPointerException. The commands and the listener are also removed, so the
	 * screen should not receive events after this.
	 */
	public void preDispose(){
		m_Anchor = null;
		
		setUnselectedStyle(null);
		/* Remove Components */
		removeAll();
		
		/* Remove the commands from this screen */
		removeAllCommands();
		
		/* Remove the listeners */
		removeCommandListener(this);
	}
	
	/**
	 * Back behaves like Cancel, so edits made on this screen are dropped without saving.
	 */
	public void backPressed() {
		cancelPressed();
	}

}
