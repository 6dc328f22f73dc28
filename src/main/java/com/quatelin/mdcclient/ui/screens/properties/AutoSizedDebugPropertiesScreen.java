/*
 * Shows one Off/On prompt for each of 28 debug bits, spread over one or more paged central
 * containers, and stores the chosen bits as a single long. The constructor runs initScreen, which
 * builds the prompts, sizes the pages, sets up the left-panel buttons and then fills each prompt
 * from the stored debug bits. Menu commands arrive through actionPerformed, and left-panel buttons
 * arrive through the anonymous listener from setActionListener. Both paths end in savePressed,
 * cancelPressed or a move to another screen. Only savePressed writes anything back. It gathers the
 * prompts from every container and ORs one bit per answer that is not "0".
 */
package com.quatelin.mdcclient.ui.screens.properties;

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
import com.quatelin.mdcclient.ui.screens.prompts.AbstractPromptsBaseScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

/**
 * The AutoSizedDebugPropertiesScreen class is used to give the user the ability to pick 
 * the debug properties (bits) for the hardware device.
 * 
 * The user will select Off or On for each of the properties and the results of that 
 * selection will be used to determine which debug bits are to be set.
 *
 */
public class AutoSizedDebugPropertiesScreen extends AbstractPromptsBaseScreen implements ActionListener
{	
	/**
	 * Index of the first central container; setupLeftPanel uses it to detect the first page.
	 */
	private static final int INDEX = 0;
	/**
	 * Passed to FareItemArrayList.setScreenCount when the prompt list is built.
	 */
	private static final int SCREEN = 1;
	
	/**
	 * Command ids; actionPerformed switches on these values, and any other id falls through the
	 * switch with no effect.
	 */
	private static final int SAVE_ID = 1;
	private static final int CANCEL_ID = 2;
	private static final int ADMIN_ID = 3;
	private static final int HELP_ID = 4;
	private static final int INFO_ID = 5;
	private static final int EXIT_ID = 6;
	
	/**
	 * Each ORDER pair holds two values. The first is the prompt's position in m_Items, which
	 * loadCurrentSettings and updateAnchor use. The second is passed as the last PromptItem
	 * argument. The positions 0 to 27 must match the order of the addItem calls in createItems.
	 */
	private static final int INFO_ORDER[] = {0, 0};
	private static final int WARN_ORDER[] = {1, 0};
	private static final int ERROR_ORDER[] = {2, 0};
	private static final int FLOW_ORDER[] = {3, 0};
	private static final int GPS_ORDER[] = {4, 0};
	private static final int INCOMING_ORDER[] = {5, 0};
	private static final int OUTGOING_ORDER[] = {6, 0};
	private static final int UI_ORDER[] = {7, 0};
	private static final int MUW_TREE_ORDER[] = {8, 0};
	private static final int RAW_GPS_ORDER[] = {9, 0};
	private static final int DEV_ONLY_ORDER[] = {10, 0};
	private static final int ACK_ORDER[] = {11, 0};
	private static final int TARGET_ANALYSIS_ORDER[] = {12, 0};
	private static final int GPS_ANALYSIS_ORDER[] = {13, 0};
	private static final int APC_ORDER[] = {14, 0};
	private static final int PERIPHERALS_ORDER[] = {15, 0};	
	private static final int LOCATION_ORDER[] = {16, 0};
	private static final int NMEA_PARSER_ORDER[] = {17, 0};	
	private static final int J17_ORDER[] = {18, 0};	
	private static final int J17_OUT_ORDER[] = {19, 0};	
	private static final int J17_IN_ORDER[] = {20, 0};	
	private static final int THREAD_TIMING_ORDER[] = {21, 0};
	private static final int TARGET_DETAIL_ORDER[] = {22, 0};
	private static final int J17_DETAIL_ORDER[] = {23, 0};
	private static final int ADB_ORDER[] = {24, 0};
	private static final int SYSTEM_ORDER[] = {25, 0};
	private static final int NO_BUFFERED_LOG_ORDER[] = {26, 0};
	private static final int MEMORY_ORDER[] = {27, 0};
	
	/**
	 * Commands are shared static instances, built once when the class loads.
	 */
	private static final Command SAVE_COMMAND = new Command(CommandsText.save(), SAVE_ID);
	private static final Command CANCEL_COMMAND = new Command(CommandsText.cancel(), CANCEL_ID);
	private static final Command ADMIN_COMMAND = new Command(CommandsText.admin(), ADMIN_ID);
	private static final Command HELP_COMMAND = new Command(CommandsText.help(), HELP_ID);
	private static final Command INFO_COMMAND = new Command(CommandsText.sys(), INFO_ID);
	private static final Command EXIT_COMMAND = new Command(CommandsText.exit(), EXIT_ID);
		
	/**
	 * Class Constructor, create an instance of the Debug Properties screen.
	 * 
	 * @param anchor Pointer to main Anchor point in the system.
	 */
	public AutoSizedDebugPropertiesScreen(MainAnchorPoint anchor) 
	{
		// initScreen must run before the components are added, because it is what creates
		// m_CentralContainer.
		super();
		m_Anchor = anchor;
		initScreen();		
		setLayout(new BorderLayout());
		addComponent(BorderLayout.WEST, getLeftPanel());
		addComponent(BorderLayout.CENTER, m_CentralContainer);
	}
	
	/**
	 * Class initialization method.
	 */
	public void initScreen() 
	{	
		setTitle(TitlesText.settings());
		setScrollableY(true);
		addCommands();
		createCentralPanel();
		setupLeftPanel();
		// loadCurrentSettings comes last because it writes answers into the m_Items that
		// createCentralPanel has just built.
		loadCurrentSettings();
	}
	
	/**
	 * Class method to add the commands used by the class.
	 */
	private void addCommands()
	{
		// SAVE is added last. This screen is registered as the single command listener, and
		// updateScreen and preDispose remove it again.
		addCommand(EXIT_COMMAND);
		addCommand(INFO_COMMAND);
		addCommand(HELP_COMMAND);		
		addCommand(ADMIN_COMMAND);
		addCommand(CANCEL_COMMAND);
		addCommand(SAVE_COMMAND);
		addCommandListener(this);
	}
	
	/**
	 * Method to process action events initiated by the user making selections on the 
	 * Touchscreen
	 * 
	 * @param evt The ActionEvent that was triggered due to a selection on the screen.
	 */
	public void actionPerformed(ActionEvent evt) 
    {
		// Maps the selected command's id to its handler; Save and Cancel share their handlers with
		// the left-panel buttons.
		int selected = evt.getCommand().getId();
    	switch(selected)
    	{
    		case SAVE_ID: 
    		{
    			savePressed();    			
    			break;
    		}
    		case CANCEL_ID: 
    		{
    			cancelPressed();   			 
    			break;
    		}
    		case ADMIN_ID: 
    		{ 
    			// Each branch that leaves this screen resets the left container first. The Admin,
    			// Help and Info screens receive this screen as a constructor argument.
    			UIController.getInstance().resetLeftContainer();
    			new AdminPasswordScreen(m_Anchor, this);
    			break;
    		}
    		case HELP_ID: 
    		{
    			UIController.getInstance().resetLeftContainer();
    			UIController.getInstance().setCurrentScreen(new HelpScreen(m_Anchor, this, HelpScreen.SETTINGS_SCREEN));    			
    			break;
    		}
    		case INFO_ID: 
    		{
    			UIController.getInstance().resetLeftContainer();
    			new SystemInfoScreen(m_Anchor, this);    			
    			break;
    		}
    		case EXIT_ID: 
    		{
    			UIController.getInstance().resetLeftContainer();
    			// The exit reason passed on is the class's simple name followed by " Exit
    			// Command".
    			m_Anchor.exitApplication(this.getClass().getSimpleName() + " Exit Command");
    			break;
    		}    		
    	}
    }
	
	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#setupLeftPanel()
	 */
	public void setupLeftPanel()
	{
 		// Rebuilds the left panel for the current page. The old listener is removed here and a new
 		// one is attached at the end, so the panel only ever holds one listener from this screen.
 		getLeftPanel().resetButtons();
 	    getLeftPanel().removeActionListener();
 		getLeftPanel().setActionButtonText(ButtonText.save());
 	    getLeftPanel().getActionBtn().setDefaultAttributes();
 		getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
 		// Up acts as Next unless the current container is the last in m_CentralContainers. For
 		// example, with three pages, Next is greyed out only on the third.
 		if(m_CentralContainer != m_CentralContainers[m_CentralContainers.length-1])
 		{
 			getLeftPanel().setUpButtonText(ButtonText.next());
 			getLeftPanel().getUpBtn().setDefaultAttributes();
 		}
 		else
 		{
 			getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
 		}
 		
 		// Down acts as Prev unless the current container is the first, at INDEX.
 		if(m_CentralContainer != m_CentralContainers[INDEX])
 		{
 			getLeftPanel().setDownButtonText(ButtonText.prev());
 			getLeftPanel().getDownBtn().setDefaultAttributes();
 		}
 		else
 		{
 			getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
 		}
 		
 		getLeftPanel().setScrNavButtonText(ButtonText.cancel());
 		getLeftPanel().getScrNavBtn().setDefaultAttributes();
 		getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
 				
 		getLeftPanel().revalidate();
 		revalidate();
 		// Focus goes to the Save button so a direct confirm saves.
 		getLeftPanel().getActionBtn().setFocus(true);
 		setActionListener();	
 	}
	
	/**
	 * Helper method to associate the buttons on the left panel with the logic associated with them 
	 * internal to this screen.
	 */
	private void setActionListener()
	{		
		// Dispatches on the source button. Up and Down page through the containers via
		// displayNextScreen and displayPreviousScreen. Clicks from the greyed Extra and Last
		// buttons match no branch and are ignored.
		getLeftPanel().setActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent actionEvent) 
			{
				if(actionEvent.getSource().equals(getLeftPanel().getActionBtn()))
				{
					savePressed();
				}
				else if(actionEvent.getSource().equals(getLeftPanel().getUpBtn()))
				{
					displayNextScreen();							
				}
				else if(actionEvent.getSource().equals(getLeftPanel().getDownBtn()))
				{
					displayPreviousScreen();
				}
				else if(actionEvent.getSource().equals(getLeftPanel().getScrNavBtn()))
				{
					cancelPressed();
				}	
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.prompts.AbstractPromptsBaseScreen#createCentralPanel()
	 */
	public void createCentralPanel()
	{			
		// The items must exist and be size-conformed before the page count is read. The container
		// array is then allocated with one slot per page before the superclass builds the panel.
		createItems();
		m_Items.conformSizes();
		setLastScreen(m_Items.getNumScreens());		
		m_CentralContainers = new AutoSizedCentralContainer[getLastScreen()];
		super.createCentralPanel();
		// Applied after the superclass call, to whatever container m_CentralContainer holds at
		// that point.
		m_CentralContainer.setScrollableY(true);
	}
	
	/**
	 * Helper method to create individual items to display as user selectable prompts 
	 * on display.
	 */
	private void createItems()
	{
		// Each prompt's label shows its bit in hex. For example, Long.toHexString(0x100000000L)
		// gives "100000000", so the label ends with "(0x100000000)". The answer list is Off then
		// On, and the stored answers used here are "0" and "1".
		m_Items = new FareItemArrayList();
									
		// Every prompt is built with the same two numeric arguments, 6 and 32, and with its ORDER
		// pair's second value.
		m_Items.addItem(new PromptItem(LabelsText.loggingInfo() + " - (0x" + Long.toHexString(0x2) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, INFO_ORDER[1]));		
		m_Items.addItem(new PromptItem(LabelsText.loggingWarn() + " - (0x" + Long.toHexString(0x4) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, WARN_ORDER[1]));		
		m_Items.addItem(new PromptItem(LabelsText.loggingError() + " - (0x" + Long.toHexString(0x8) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, ERROR_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingFlow() + " - (0x" + Long.toHexString(0x100) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, FLOW_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingGPS() + " - (0x" + Long.toHexString(0x200) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, GPS_ORDER[1]));		
		m_Items.addItem(new PromptItem(LabelsText.loggingIncoming() + " - (0x" + Long.toHexString(0x400) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, INCOMING_ORDER[1]));		
		m_Items.addItem(new PromptItem(LabelsText.loggingOutgoing() + " - (0x" + Long.toHexString(0x800) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, OUTGOING_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingUI() + " - (0x" + Long.toHexString(0x1000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, UI_ORDER[1]));		
		m_Items.addItem(new PromptItem(LabelsText.loggingMUWTree() + " - (0x" + Long.toHexString(0x2000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, MUW_TREE_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingRAWGPS() + " - (0x" + Long.toHexString(0x4000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, RAW_GPS_ORDER[1]));		
		m_Items.addItem(new PromptItem(LabelsText.loggingDev() + " - (0x" + Long.toHexString(0x8000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, DEV_ONLY_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingACK() + " - (0x" + Long.toHexString(0x10000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, ACK_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingTargetAnalysis() + " - (0x" + Long.toHexString(0x20000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, TARGET_ANALYSIS_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingGPSAnalysis() + " - (0x" + Long.toHexString(0x40000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, GPS_ANALYSIS_ORDER[1]));		
		m_Items.addItem(new PromptItem(LabelsText.loggingAPC() + " - (0x" + Long.toHexString(0x80000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, APC_ORDER[1]));		
		m_Items.addItem(new PromptItem(LabelsText.loggingPeripherals() + " - (0x" + Long.toHexString(0x200000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, PERIPHERALS_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingLocation() + " - (0x" + Long.toHexString(0x400000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, LOCATION_ORDER[1]));		
		m_Items.addItem(new PromptItem(LabelsText.loggingNMEAParser() + " - (0x" + Long.toHexString(0x800000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, NMEA_PARSER_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingJ17() + " - (0x" + Long.toHexString(0x1000000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, J17_ORDER[1]));		
		m_Items.addItem(new PromptItem(LabelsText.loggingJ17Out() + " - (0x" + Long.toHexString(0x2000000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, J17_OUT_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingJ17In() + " - (0x" + Long.toHexString(0x4000000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, J17_IN_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingThreadTiming() + " - (0x" + Long.toHexString(0x8000000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, THREAD_TIMING_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingTargetDetail() + " - (0x" + Long.toHexString(0x10000000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, TARGET_DETAIL_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingJ17Detail() + " - (0x" + Long.toHexString(0x20000000) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, J17_DETAIL_ORDER[1]));
		// Bits from here up need long literals, because 0x100000000 does not fit in an int.
		m_Items.addItem(new PromptItem(LabelsText.loggingADB() + " - (0x" + Long.toHexString(0x100000000L) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, ADB_ORDER[1]));		
		m_Items.addItem(new PromptItem(LabelsText.loggingSystem() + " - (0x" + Long.toHexString(0x200000000L) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, SYSTEM_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingNoBufferedLog() + " - (0x" + Long.toHexString(0x400000000L) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, NO_BUFFERED_LOG_ORDER[1]));
		m_Items.addItem(new PromptItem(LabelsText.loggingMemory() + " - (0x" + Long.toHexString(0x800000000L) + ")", new String[] { ButtonText.off(), ButtonText.on() }, 6, 32, MEMORY_ORDER[1]));
		
		// setContents hands the completed list to the superclass, which lays the prompts out on
		// the pages.
		m_Items.setScreenCount(SCREEN);
		setContents(m_Items);
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.prompts.AbstractPromptsBaseScreen#updateScreen()
	 */
	public void updateScreen()
	{
		// Tears down the components, the commands and the command listener before initScreen adds
		// them back. Without this the listener and the commands would be registered twice.
		removeAll();
		removeAllCommands();
		removeCommandListener(this);
 		super.updateScreen();
 		UIController.getInstance().resetLeftContainer();
 		// initScreen builds a new m_Items and reloads its answers from the stored debug bits.
 		initScreen();
 		revalidate();
 		// The components are added again here, after initScreen has built the new central
 		// container.
 		addComponent(BorderLayout.CENTER,m_CentralContainer);
 		addComponent(BorderLayout.WEST, getLeftPanel());
 	}
	
	/**
	 * Method that is triggered when the cancel button on the left side panel for the screen is pressed.
	 */
	private void cancelPressed()
	{
		// Leaves without calling updateAnchor, so the stored debug bits stay as they were.
		UIController.getInstance().resetLeftContainer();
		// The masked flag is compared with 0x1000L, the same bit the UI prompt controls.
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Cancel Pressed", RMLogger.DEBUG_CAT_UI);
		}
		UIController.getInstance().displayConfigSettingsScreen();
	}
	
	/**
	 * Method that is triggered when the save button on the left side panel for the screen is pressed.
	 */
	private void savePressed()
	{
		UIController.getInstance().resetLeftContainer();
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Save Pressed", RMLogger.DEBUG_CAT_UI);
		}
		
		// go through all the containers, copy all objects
		// that are to remain on that screen into a new array 
		m_Items = new FareItemArrayList();
		// Rebuilds m_Items from the containers in index order. From container i, it keeps only
		// items whose getScreen() equals i. The resulting list order is what updateAnchor's ORDER
		// positions index into.
		for(int i=0; i<m_CentralContainers.length; i++)
		{
			for(PromptItem item : (FareItemArrayList)m_CentralContainers[i].getContents())
			{
				if(item.getScreen() == i)
				{
					m_Items.addItem(item);
				}
			}
		}	
	    // updateAnchor must run after the rebuild, because it reads answers by position from the
	    // new m_Items.
	    updateAnchor();
	    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
		{
			// Logs the device properties in hex, read back from the config data after updateAnchor
			// has run.
			RMLogger.logOutput(this.getClass().getSimpleName(), "New device properties: " + Long.toString(m_Anchor.getConfigData().getDeviceProperties(), 16), RMLogger.DEBUG_CAT_FLOW);
		}
		UIController.getInstance().displayConfigSettingsScreen();
	}
	
	/**
	 * Method used to update the Anchor point data when the user is exiting the screen.
	 */
	private void updateAnchor() 
	{
		// Starts from zero, so a bit that no prompt covers is cleared on save. Any answer other
		// than "0" counts as On. For example, if only Info and UI are On, props ends up as 0x2 |
		// 0x1000 = 0x1002.
		long props = 0;
		
		if (m_Items.get(INFO_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x2L;
		}
		
		if (m_Items.get(WARN_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x4L;
		}
		
		if (m_Items.get(ERROR_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x8L;
		}
		
		if (m_Items.get(FLOW_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x100L;
		}
		
		if (m_Items.get(GPS_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x200L;
		}

		if (m_Items.get(INCOMING_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x400L;
		}		
		
		if (m_Items.get(OUTGOING_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x800L;
		}
		
		if (m_Items.get(UI_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x1000L;
		}
		
		if (m_Items.get(MUW_TREE_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x2000L;
		}
		
		if (m_Items.get(RAW_GPS_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x4000L;
		}
		
		if (m_Items.get(DEV_ONLY_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x8000L;
		}
		
		if (m_Items.get(ACK_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x10000L;
		}
		
		if (m_Items.get(TARGET_ANALYSIS_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x20000L;
		}
		
		if (m_Items.get(GPS_ANALYSIS_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x40000L;
		}
		
		if (m_Items.get(APC_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x80000L;
		}
		
		if (m_Items.get(PERIPHERALS_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x200000L;
		}
		
		if (m_Items.get(LOCATION_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x400000L;
		}
		
		if (m_Items.get(NMEA_PARSER_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x800000L;
		}
		
		if (m_Items.get(J17_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x1000000L;
		}		
		
		if (m_Items.get(J17_OUT_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x2000000L;
		}		
		
		if (m_Items.get(J17_IN_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x4000000L;
		}		
		
		if (m_Items.get(THREAD_TIMING_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x8000000L;
		}		
		
		if (m_Items.get(TARGET_DETAIL_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x10000000L;
		}		
		
		if (m_Items.get(J17_DETAIL_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x20000000L;
		}		
		
		if (m_Items.get(ADB_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x100000000L;
		}
		
		if (m_Items.get(SYSTEM_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x200000000L;
		}
		
		if (m_Items.get(NO_BUFFERED_LOG_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x400000000L;
		}
		
		if (m_Items.get(MEMORY_ORDER[0]).getAnswer().getValue().compareTo("0") != 0) 
		{
			props |= 0x800000000L;
		}
		
		// The whole mask replaces the stored debug bits in a single call.
		m_Anchor.getConfigData().setDebugBits(props);		
	}

	/**
	 * Sets each prompt's answer from the currently stored debug bits.
	 */
	private void loadCurrentSettings() 
	{
		// The masked flag is compared with 0x100L, the bit the Flow prompt controls.
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Config Settings : " + Long.toString(m_Anchor.getConfigData().getDeviceProperties(), 16), RMLogger.DEBUG_CAT_FLOW);
		}
		
		// The bits are read through the static MainAnchorPoint.getAnchor(), not through m_Anchor.
		long props = MainAnchorPoint.getAnchor().getConfigData().getDebugBits();
		
        // Each prompt is set to "1" only when its bit is set in props, so 0x1002 turns on Info and
        // UI and turns off all the rest. setDefault follows each answer.
        m_Items.get(INFO_ORDER[0]).getAnswer().setValue(((props & 0x2L) == 0x2L) ? "1" : "0");
        m_Items.get(INFO_ORDER[0]).setDefault();
        m_Items.get(WARN_ORDER[0]).getAnswer().setValue(((props & 0x4L) == 0x4L) ? "1" : "0");
        m_Items.get(WARN_ORDER[0]).setDefault();
        m_Items.get(ERROR_ORDER[0]).getAnswer().setValue(((props & 0x8L) == 0x8L) ? "1" : "0");
        m_Items.get(ERROR_ORDER[0]).setDefault();
        m_Items.get(FLOW_ORDER[0]).getAnswer().setValue(((props & 0x100L) == 0x100L) ? "1" : "0");
        m_Items.get(FLOW_ORDER[0]).setDefault();
        m_Items.get(GPS_ORDER[0]).getAnswer().setValue(((props & 0x200L) == 0x200L) ? "1" : "0");
        m_Items.get(GPS_ORDER[0]).setDefault();
        m_Items.get(INCOMING_ORDER[0]).getAnswer().setValue(((props & 0x400L) == 0x400L) ? "1" : "0");
        m_Items.get(INCOMING_ORDER[0]).setDefault();
        m_Items.get(OUTGOING_ORDER[0]).getAnswer().setValue(((props & 0x800L) == 0x800L) ? "1" : "0");
        m_Items.get(OUTGOING_ORDER[0]).setDefault();
        m_Items.get(UI_ORDER[0]).getAnswer().setValue(((props & 0x1000L) == 0x1000L) ? "1" : "0");
        m_Items.get(UI_ORDER[0]).setDefault();
        m_Items.get(MUW_TREE_ORDER[0]).getAnswer().setValue(((props & 0x2000L) == 0x2000L) ? "1" : "0");
        m_Items.get(MUW_TREE_ORDER[0]).setDefault();
        m_Items.get(RAW_GPS_ORDER[0]).getAnswer().setValue(((props & 0x4000L) == 0x4000L) ? "1" : "0");
        m_Items.get(RAW_GPS_ORDER[0]).setDefault();
        m_Items.get(DEV_ONLY_ORDER[0]).getAnswer().setValue(((props & 0x8000L) == 0x8000L) ? "1" : "0");
        m_Items.get(DEV_ONLY_ORDER[0]).setDefault();
        m_Items.get(ACK_ORDER[0]).getAnswer().setValue(((props & 0x10000L) == 0x10000L) ? "1" : "0");
        m_Items.get(ACK_ORDER[0]).setDefault();        
        m_Items.get(TARGET_ANALYSIS_ORDER[0]).getAnswer().setValue(((props & 0x20000L) == 0x20000L) ? "1" : "0");
        m_Items.get(TARGET_ANALYSIS_ORDER[0]).setDefault();
        m_Items.get(GPS_ANALYSIS_ORDER[0]).getAnswer().setValue(((props & 0x40000L) == 0x40000L) ? "1" : "0");
        m_Items.get(GPS_ANALYSIS_ORDER[0]).setDefault();
        m_Items.get(APC_ORDER[0]).getAnswer().setValue(((props & 0x80000L) == 0x80000L) ? "1" : "0");
        m_Items.get(APC_ORDER[0]).setDefault();
        m_Items.get(PERIPHERALS_ORDER[0]).getAnswer().setValue(((props & 0x200000L) == 0x200000L) ? "1" : "0");
        m_Items.get(PERIPHERALS_ORDER[0]).setDefault();
        m_Items.get(LOCATION_ORDER[0]).getAnswer().setValue(((props & 0x400000L) == 0x400000L) ? "1" : "0");
        m_Items.get(LOCATION_ORDER[0]).setDefault();
        m_Items.get(NMEA_PARSER_ORDER[0]).getAnswer().setValue(((props & 0x800000L) == 0x800000L) ? "1" : "0");
        m_Items.get(NMEA_PARSER_ORDER[0]).setDefault();
        m_Items.get(J17_ORDER[0]).getAnswer().setValue(((props & 0x1000000L) == 0x1000000L) ? "1" : "0");
        m_Items.get(J17_ORDER[0]).setDefault();
        m_Items.get(J17_OUT_ORDER[0]).getAnswer().setValue(((props & 0x2000000L) == 0x2000000L) ? "1" : "0");
        m_Items.get(J17_OUT_ORDER[0]).setDefault();
        m_Items.get(J17_IN_ORDER[0]).getAnswer().setValue(((props & 0x4000000L) == 0x4000000L) ? "1" : "0");
        m_Items.get(J17_IN_ORDER[0]).setDefault();        
        m_Items.get(THREAD_TIMING_ORDER[0]).getAnswer().setValue(((props & 0x8000000L) == 0x8000000L) ? "1" : "0");
        m_Items.get(THREAD_TIMING_ORDER[0]).setDefault();
        m_Items.get(TARGET_DETAIL_ORDER[0]).getAnswer().setValue(((props & 0x10000000L) == 0x10000000L) ? "1" : "0");
        m_Items.get(TARGET_DETAIL_ORDER[0]).setDefault();
        m_Items.get(J17_DETAIL_ORDER[0]).getAnswer().setValue(((props & 0x20000000L) == 0x20000000L) ? "1" : "0");
        m_Items.get(J17_DETAIL_ORDER[0]).setDefault();
        m_Items.get(ADB_ORDER[0]).getAnswer().setValue(((props & 0x100000000L) == 0x100000000L) ? "1" : "0");
        m_Items.get(ADB_ORDER[0]).setDefault();
        m_Items.get(SYSTEM_ORDER[0]).getAnswer().setValue(((props & 0x200000000L) == 0x200000000L) ? "1" : "0");
        m_Items.get(SYSTEM_ORDER[0]).setDefault();
        m_Items.get(NO_BUFFERED_LOG_ORDER[0]).getAnswer().setValue(((props & 0x400000000L) == 0x400000000L) ? "1" : "0");
        m_Items.get(NO_BUFFERED_LOG_ORDER[0]).setDefault();
        m_Items.get(MEMORY_ORDER[0]).getAnswer().setValue(((props & 0x800000000L) == 0x800000000L) ? "1" : "0");
        m_Items.get(MEMORY_ORDER[0]).setDefault();
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#preDispose()
	 */
	public void preDispose()
	{
		// Clears the anchor reference along with the style, components, commands and listener, so
		// no handler that reads m_Anchor may run after this.
		m_Anchor = null;
		setUnselectedStyle(null);
		removeAll();
		removeAllCommands();
		removeCommandListener(this);
	}
	
	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.prompts.AbstractPromptsBaseScreen#backPressed()
	 */
	public void backPressed()
	{
		// Back behaves the same as Cancel: it returns to the config settings screen without
		// saving.
		cancelPressed();
	}
}
