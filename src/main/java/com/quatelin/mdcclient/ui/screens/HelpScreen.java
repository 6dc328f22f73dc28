/*
 * Builds a read-only help page for one of fourteen screen codes and returns to the screen it was
 * opened from. The constructor stores the anchor, the parent form and the code, then calls
 * initScreen. initScreen sets up the left panel so that only its navigation button works, bound to
 * the back command. It then fills a scrolling central panel through createCentralPanel and
 * displayHelpContent, which choose the title and text from the code, and shows the form. The back
 * command and the navigation button both feed the same listener, which calls backPressed.
 * updateScreen rebuilds everything by clearing the form and running initScreen again.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.HelpText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;

/**
 * The left panel, getLeftPanel and m_leftPanel come from BaseScreen; this class only reconfigures
 * and places that panel.
 */
public class HelpScreen extends BaseScreen{
	//Private variables
	
	/** a reference to the AnchorPoint */
	private MainAnchorPoint m_AnchorPt;
	
	/** the parent screen of this one */
	private Form m_parentScr;
	
	/** which screen to define help for */
	private int m_currentScr;
	
	/** the back button */
	private Command m_backCmd;
	
	/** the Central panel to contain the text */
	private Container m_CentralPanel;
	
	/** The text area displaying the help text */
	private TextArea m_helpText;
	
	/** login screen */
	public static final int LOGIN_SCREEN = 1;
	
	/** manifest screen */
	public static final int MAINIFEST_SCREEN = 2;
	
	/** config screen */
	public static final int CONFIGURATION_SCREEN = 3;
	
	/** muw action screen */
	public static final int MUWACTION_SCREEN = 4;
	
	/** depart screen */
	public static final int DEPARTURE_DATA_SCREEN = 5;
	
	/** payment type screen */
	public static final int PAYMENT_TYPE_SCREEN = 6;
	
	/** mailbox screen */
	public static final int MAILBOX_SCREEN = 7;
	
	/** send screen */
	public static final int SEND_MESSAGE_SCREEN = 8;
	
	/** break screen */
	public static final int DRIVER_BREAK_SCREEN = 9;
	
	/** emergency screen */
	public static final int EMERGENCY_SCREEN = 10;
	
	/** manifest history screen */
	public static final int MANIFEST_HISTORY_SCREEN = 11;
	
	/** system info screen */
	public static final int SYSTEM_INFO_SCREEN = 12;
	
	/** muw detail screen */
	public static final int MUWDETAIL_SCREEN = 13;
	
	/** settings screen */
	public static final int SETTINGS_SCREEN = 14;
	
	/** Listener for Command buttons */
	private ActionListener m_Command_Listener = new ActionListener() {	
		// Both the form's back command and the left panel's navigation button, which
		// setupLeftPanel binds to m_backCmd, arrive here; events carrying any other command are
		// ignored.
		public void actionPerformed(ActionEvent evt){
			if(evt.getCommand().equals(m_backCmd)){
				backPressed();
			}
		}
	};
	
	/**
	 * The basic Constructor
	 * 
	 * @param anchor the anchor point
	 * @param parentScr the parent screen of this one
	 * @param screenNum which screen to show help for
	 */
	public HelpScreen(MainAnchorPoint anchor, Form parentScr, int screenNum){
		//Call the superclass constructor to initialize the form	
		super();
		
		//Initialize variables from constructor parameters
		m_AnchorPt = anchor;
		m_parentScr = parentScr;
		// An int outside LOGIN_SCREEN..SETTINGS_SCREEN matches no case in displayHelpContent, so
		// the title is left unset and an empty text area is shown.
		m_currentScr = screenNum;
		
		// Must be created before initScreen, because setupLeftPanel binds it to the navigation
		// button and initScreen adds it to the form.
		m_backCmd = new Command(CommandsText.back(), 1);	
		
		initScreen();
	}
	
	/**
	 * Displays the content in the helpScreen
	 */
	private void displayHelpContent(){
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L){
			RMLogger.logOutput(this.getClass().getSimpleName(), "in displayHelpContent", RMLogger.DEBUG_CAT_INFO);
		}
		
		// Stays empty when m_currentScr matches no case below.
		String helpText = "";
		
		// Each case sets the title and picks the text for one screen code; the code is fixed at
		// construction, so every rebuild shows the same page.
		switch(m_currentScr){
			
			case LOGIN_SCREEN:
				setTitle(TitlesText.helpLogin());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case LOGIN_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.login();
			break;
			
			case MAINIFEST_SCREEN:
				setTitle(TitlesText.helpManifest());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case MANIFEST_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.manifest();
			break;
			
			case CONFIGURATION_SCREEN:
				setTitle(TitlesText.helpConfig());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case CONFIGURATION_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.config();
			break;
			
			case MUWACTION_SCREEN:
				setTitle(TitlesText.helpMUW());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case MUWACTION_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.muw();
			break;
			
			case DEPARTURE_DATA_SCREEN:
				setTitle(TitlesText.helpDepart());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case DEPARTURE_DATA_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.depart();
			break;
			
			case PAYMENT_TYPE_SCREEN:
				setTitle(TitlesText.helpPayment());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case PAYMENT_TYPE_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.payment();
			break;
			
			case MAILBOX_SCREEN:
				setTitle(TitlesText.helpMailbox());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case MAILBOX_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.mailbox();
			break;
			
			case SEND_MESSAGE_SCREEN:
				setTitle(TitlesText.helpSend());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case SEND_MESSAGE_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.send();
			break;
			
			case DRIVER_BREAK_SCREEN:
				setTitle(TitlesText.helpBreak());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case DRIVER_BREAK_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.breakScreen();
			break;
			
			case EMERGENCY_SCREEN:
				setTitle(TitlesText.helpEmergency());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case EMERGENCY_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.emergency();
			break;
			
			case MANIFEST_HISTORY_SCREEN:
				setTitle(TitlesText.helpManHist());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case MANIFEST_HISTORY_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.history();
			break;
			
			case SYSTEM_INFO_SCREEN:
				setTitle(TitlesText.helpSys());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case SYSTEM_INFO_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.sys();
			break;
			
			case MUWDETAIL_SCREEN:
				setTitle(TitlesText.helpDetail());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case MUWDETAIL_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.detail();
			break;
			
			case SETTINGS_SCREEN:
				setTitle(TitlesText.helpSettings());
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "case SETTINGS_SCREEN", RMLogger.DEBUG_CAT_FLOW);
				}
				
				helpText = HelpText.settings();
			break;
		};
		
		// 5 rows and 250 columns; the text is not editable, so the area only displays.
		m_helpText = new TextArea(helpText, 5, 250);
		m_helpText.setEditable(false);
		
		// A transparency of 0 makes the background fully see-through, so the central panel shows
		// behind the text in both normal and selected states.
		m_helpText.getStyle().setBgTransparency(0);
		m_helpText.getSelectedStyle().setBgTransparency(0);
		
		// The same bold medium system font goes on the selected, unselected and current styles, so
		// the text does not change look when it gains focus.
		Font font = Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		m_helpText.getSelectedStyle().setFont(font, false);
		m_helpText.getStyle().setFont(font, false);
		m_helpText.getUnselectedStyle().setFont(font, false);
		
		m_helpText.getStyle().setBorder(Border.createEmpty(), false);
		m_helpText.getUnselectedStyle().setBorder(Border.createEmpty(), false);
		m_helpText.getSelectedStyle().setBorder(Border.createEmpty(), false);
		
		// Adds a new text area on every call. updateScreen runs on a fresh central panel from
		// initScreen, so only one area appears.
		m_CentralPanel.addComponent(m_helpText);
	}
	
	/**
	 * When the back button is pressed
	 */
	public void backPressed(){
		// setupLeftPanel reconfigured the left container for this screen, so it is reset before
		// the parent takes over.
		UIController.getInstance().resetLeftContainer();
		
		BaseScreen baseParent = UsefulTools.as(BaseScreen.class, m_parentScr);
	
		// A BaseScreen parent is made current through UIController and rebuilt with updateScreen.
		// Any other Form is simply shown again as it was.
		if(baseParent != null){
			UIController.getInstance().setCurrentScreen(baseParent);
			baseParent.updateScreen();
		}else{
			m_parentScr.show();
		}
	}
	
	/**
	 * Initializes the screen.
	 */
	public void initScreen(){
		//Initialize the left panel
		setupLeftPanel();
		
		//Add our commands
		addCommand(m_backCmd);
		addCommandListener(m_Command_Listener);
		
		//Set up the central panel
		m_CentralPanel = new Container();
		// Stacks the help text vertically, so the whole text can scroll on the Y axis below.
		m_CentralPanel.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		createCentralPanel();
		
		//Only the central panel scrolls, not the form itself.
		setScrollable(false);
		m_CentralPanel.setScrollableY(true);
		
		setLayout(new BorderLayout());
		
		// The left panel may still sit inside another container, such as this form before a
		// rebuild. Clearing that parent detaches it so it can be added to WEST. This removes every
		// child of that parent, not just the panel.
		if (getLeftPanel().getParent() != null) {
			getLeftPanel().getParent().removeAll();
		}
		
		addComponent(BorderLayout.WEST, getLeftPanel());
		addComponent(BorderLayout.CENTER, m_CentralPanel);
		
		//Show the screen.
		show();
	}
	
	/**
     * Set up the left panel for the screen.
     */      
	public void setupLeftPanel(){
		//help screen only has back button on left panel
		LeftContainer lc = getLeftPanel();
        // Clears the previous screen's button setup and listener before this screen rebinds the
        // buttons.
        lc.resetButtons();
		lc.removeActionListener();
		
		// Every button except the navigation button is greyed out, because help offers no actions
		// besides going back.
		lc.getActionBtn().setGreyedOutBtnAttributes();
		lc.getExtraBtn().setGreyedOutBtnAttributes();
		lc.getUpBtn().setGreyedOutBtnAttributes();
		lc.getDownBtn().setGreyedOutBtnAttributes();
        lc.setScrNavButtonText(ButtonText.back());
        
        // The navigation button is the only active one. It carries m_backCmd and the shared
        // listener, so pressing it reaches backPressed.
        lc.getScrNavBtn().setDefaultAttributes();
        lc.getScrNavBtn().setCommand(m_backCmd);
        lc.getScrNavBtn().addActionListener(m_Command_Listener);
        
        lc.getLastBtn().setGreyedOutBtnAttributes();
        lc.conformButtonTextSize();
        
        // Lays the panel out again after its buttons and text changed.
        lc.revalidate();
	}

	/**
	 * Left empty on purpose, since this screen has no top panel.
	 */
	public void setupTopPanel(){
		//help screen does not have top panel
	}
	
	/**
	 * Sets up the central panel 
	 */
	public void createCentralPanel(){
		// Requires m_CentralPanel to exist already; initScreen creates it just before calling
		// this.
		displayHelpContent();
		m_CentralPanel.revalidate();
	}

	/**
	 * Rebuilds the whole screen.
	 */
	public void updateScreen() {
		// The old central panel and every form component are removed first, so initScreen can
		// place the left panel and a new central panel without duplicates.
		m_CentralPanel.removeAll();
		removeAll();
		
		// initScreen also shows the form again, then the form is laid out once more.
		initScreen();
		revalidate();
	}
	
	/**
	 * Called when the screen is destroyed.
	 * Clears the references held by the screen.
	 */
	public void preDispose(){
		// After this the central panel and anchor are null, so updateScreen or createCentralPanel
		// must not be called on a disposed screen.
		m_AnchorPt = null;
		m_CentralPanel = null;
		m_leftPanel = null;
		
		setUnselectedStyle(null);
		
		removeAll();
		// Removes the back command as well, so the form has no commands left after disposal.
		removeAllCommands();
	}
}
