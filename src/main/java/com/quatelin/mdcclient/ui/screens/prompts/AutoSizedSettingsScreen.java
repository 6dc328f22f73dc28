/*
 * Builds a two-page settings screen with six choice items: device assignment, time style, odometer
 * truncation, odometer visibility, map screen and language. It loads each item's answer from the
 * anchor's current values, lets the user move between pages with next and previous buttons, and
 * saves the answers back. Construction creates the item list and its page containers first, then
 * seeds the answers, so the items must exist before the settings load. Save and Cancel arrive
 * either as menu commands or as left-panel button presses, and both routes reach the same
 * savePressed and cancelPressed. Saving rebuilds the item list from the page containers, pushes
 * the values into the anchor, writes them to device storage and returns to the login screen.
 */
package com.quatelin.mdcclient.ui.screens.prompts;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.FileNames;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.permanentstorage.device.SettingsHelper;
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

import java.util.Locale;

/**
 * A prompts screen that is also its own command listener, so menu commands arrive in
 * actionPerformed.
 */
public class AutoSizedSettingsScreen extends AbstractPromptsScreen implements ActionListener {

    //Item index into the FareItem array list, followed by the screen the item is shown on
    private final static int DEVICE_ASSIGNMENT_ORDER[] = {0, 0 };

    private final static int TIME_DISPLAY_ORDER[] = {1, 0 };
    private final static int ODOMETER_STYLE_ORDER[] = {2, 0 };
    private final static int ODOMETER_DISPLAY_ORDER[] = {3, 0 };
    private final static int MAPS_SCREEN_ORDER[] = {4, 0 };
    /**
     * Only the language item sits on the second page, index 1, which is why createItems sets two
     * screens.
     */
    private final static int LOCALE_ORDER[] = {5, 1 };

    /**
     * Order matters here: loadCurrentSettings reads m_locales and also reads m_Items, which
     * initScreen creates through createCentralPanel.
     */
    public AutoSizedSettingsScreen(MainAnchorPoint anchor) {
        m_Anchor = anchor;
        
        m_locales = m_Anchor.getSupportedLocales();
        
        initScreen();
        loadCurrentSettings(); 
        
        setLayout(new BorderLayout());
        addComponent(BorderLayout.CENTER, m_CentralContainer);
        addComponent(BorderLayout.WEST, getLeftPanel());
    } 

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelin.mdcclient.ui.screens.prompts.AbstractPromptsScreen#initScreen()
     */
    @Override
    public void initScreen() {
        setTitle(FileNames.settings());
        setScrollableY(true);
        addCommands();
        // createCentralPanel must run before setupLeftPanel, because setupLeftPanel indexes the
        // container array that createCentralPanel allocates.
        createCentralPanel();
        setupLeftPanel();
    } 

    private void addCommands() {
        addCommand(EXIT_COMMAND);
        addCommand(INFO_COMMAND);
        addCommand(HELP_COMMAND);
        addCommand(ADMIN_COMMAND);
        addCommand(CANCEL_COMMAND);
        addCommand(SAVE_COMMAND);
        // One listener serves all six commands, and actionPerformed tells them apart by command
        // id.
        addCommandListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        
        // Ids without a case are ignored. Admin, help and info open new screens and pass this
        // screen to them.
        switch(evt.getCommand().getId())
        {
            case SAVE_ID:
                savePressed();
                break;

            case CANCEL_ID:	
            	cancelPressed();
                break;
                
            case ADMIN_ID:
                new AdminPasswordScreen(m_Anchor, this);
                break;

            case HELP_ID:
                new HelpScreen(m_Anchor, this, HelpScreen.SETTINGS_SCREEN);
                break;

            case INFO_ID:
                new SystemInfoScreen(m_Anchor, this);
                break;

            case EXIT_ID:
                m_Anchor.exitApplication();
                break;
        }
    } // end actionPerformed 

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelin.mdcclient.ui.screens.prompts.AbstractPromptsScreen#setupLeftPanel()
     */
    @Override
    public void setupLeftPanel() {
        // Remove all the stuff from the old left panel
        m_leftPanel = null;

        /***************************
        *    Left Panel
        ***************************/
        // get the left panel
        m_leftPanel = getLeftPanel();

        // Establish Action button
        getActionBtn().setTextOfButton(ButtonText.save());
        getActionBtn().repaint();

        // Extra button
        getExtraBtn().setVisible(false);
        getExtraBtn().setEnabled(false);
        getExtraBtn().repaint();

        // Up button
        if (m_CentralContainer != m_CentralContainers[m_CentralContainers.length-1]) // not last container
        {
            // Up is labelled Next on every page except the last, found by reference comparison
            // against the container array. With two pages, page 0 shows Next and page 1 hides it.
            getUpBtn().setTextOfButton(ButtonText.next());
            getUpBtn().setVisible(true);
            getUpBtn().setEnabled(true);
            getUpBtn().repaint();
        } else {
            getUpBtn().setVisible(false);
            getUpBtn().setEnabled(false);
            getUpBtn().repaint();
        }

        // Down button
        if (m_CentralContainer != m_CentralContainers[0]) // not first container
        {
            // Mirrors the Up button: Previous appears on every page but the first, so page 1 of 2
            // shows it.
            getDownBtn().setTextOfButton(ButtonText.prev());
            getDownBtn().setVisible(true);
            getDownBtn().setEnabled(true);
            getDownBtn().repaint();
        } else {
            getDownBtn().setVisible(false);
            getDownBtn().setEnabled(false);
            getDownBtn().repaint();
        }

        // Screen Navigation button
        getScrNavBtn().setVisible(false);
        getScrNavBtn().setEnabled(false);
        getScrNavBtn().repaint();

        // Last button for return to menu
        getLastBtn().setTextOfButton(ButtonText.cancel());
        getLastBtn().setVisible(true);
        getLastBtn().setEnabled(true);
        getLastBtn().repaint();

        // Revalidates the panel and the form so the shown, hidden and relabelled buttons are laid
        // out again.
        getLeftPanel().revalidate();
        revalidate();

        getActionBtn().setFocus(true);
      
        // Builds a fresh listener on each call and attaches it to the four active buttons. It
        // sends Save, Next, Previous and Cancel to the same methods the menu commands use.
        setActionListener();
        getActionBtn().addActionListener(m_theActionListener);
        getUpBtn().addActionListener(m_theActionListener);
        getDownBtn().addActionListener(m_theActionListener);
        getLastBtn().addActionListener(m_theActionListener);
    } // end setupLeftPanel 

    private void setActionListener(){
        m_theActionListener = new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent e) {
                // Sources are matched against the current button instances. The hidden Extra and
                // screen navigation buttons get no listener here.
                if (e.getSource().equals(getActionBtn())) savePressed();
                else if (e.getSource().equals(getUpBtn())) displayNextScreen();
                else if (e.getSource().equals(getDownBtn())) displayPreviousScreen();
                else if (e.getSource().equals(getLastBtn())) cancelPressed();                
           }
        };
      }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelin.mdcclient.ui.screens.prompts.AbstractPromptsScreen#createCentralPanel()
     */
    @Override
    public void createCentralPanel() {
        // Items are sized together first. The page count the list then reports, 2 here, sets the
        // container array length, and super.createCentralPanel fills that array.
        createItems();

        m_Items.conformSizes();

        setLastScreen(m_Items.getNumScreens() );
        m_CentralContainers = new AutoSizedCentralContainer[getLastScreen()];

        super.createCentralPanel();
    } // end createCentralPanel 

    private void createItems() {
        m_Items = new FareItemArrayList();
        // Option order defines the stored answer: the first option is "0" and the second is "1",
        // as loadCurrentSettings and the getters assume. The last argument places the item on its
        // page.
        m_Items.addItem(new PromptItem(LabelsText.assignment(), new String[]{ButtonText.vehicle(), ButtonText.driver()}, 6, 0, DEVICE_ASSIGNMENT_ORDER[1] ));
        m_Items.addItem(new PromptItem(LabelsText.timeDisp(), new String[]{ButtonText.military(), ButtonText.standard()}, 6, 0, TIME_DISPLAY_ORDER[1] ));
        m_Items.addItem(new PromptItem(LabelsText.odoTrunc(), new String[]{ButtonText.truncated(), ButtonText.decimal()}, 6, 0, ODOMETER_STYLE_ORDER[1] ));
        m_Items.addItem(new PromptItem(LabelsText.odoDisp(), new String[]{ButtonText.hide(), ButtonText.display()}, 6, 0, ODOMETER_DISPLAY_ORDER[1] ));
        m_Items.addItem(new PromptItem(LabelsText.mapDisable(), new String[]{ButtonText.enable(), ButtonText.disable()}, 6, 0, MAPS_SCREEN_ORDER[1] ));
        // The language answer is used as an index into m_locales, so m_languages must list the
        // languages in the same order as m_locales.
        m_Items.addItem(new PromptItem(LabelsText.locale(), m_languages, 4, 0, LOCALE_ORDER[1]));

        // Two pages, matching the highest page value of 1 used in the ORDER arrays.
        m_Items.setScreenCount(2);
    } // end createItems 

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelin.mdcclient.ui.screens.prompts.AbstractPromptsScreen#updateScreen()
     */
    @Override
    public void updateScreen() {
        // Commands are removed along with the components so that addCommands below adds each
        // command only once. The current page and the left panel are then put back.
        removeAll();
        removeAllCommands();
        super.updateScreen();

        addCommands();
        addComponent(BorderLayout.CENTER, m_CentralContainer);
        addComponent(BorderLayout.WEST, getLeftPanel());
    } 

    public void backPressed() {
        cancelPressed();
    }

    /**
     * Leaves without writing anything to the anchor or to storage.
     */
    private void cancelPressed() {
        m_Anchor.logUI("Settings", "Cancel Pressed");
        UIController.getInstance().displayLoginScreen();
    } // end cancelPressed 

    private void savePressed() {
        m_Anchor.logUI("Settings", "Save Pressed");
        
        m_Items = new FareItemArrayList(); //clearing the old list
        
        // Container i contributes only items whose page is i. With five items on page 0 and the
        // language on page 1, the rebuilt list holds positions 0 to 4 and then 5, the positions
        // the getters read through the ORDER arrays, as long as each container keeps creation
        // order.
        for (int i=0; i< m_CentralContainers.length; i++ ){
            for (PromptItem temp : (FareItemArrayList) m_CentralContainers[i].getContents()) {
                if (temp.getScreen() == i){
                    m_Items.addItem(temp);
                }
            }
        }
        // If the rebuilt list reports no change, saving behaves exactly like Cancel and nothing is
        // written.
        if (!m_Items.hasChanged()) {
            cancelPressed();
        } // nothing changed 
        else {
            // The anchor is updated first because updateSDCard serialises the anchor's device
            // properties, so those properties must already carry the new values.
            updateAnchor();
            updateSDCard();
            m_Anchor.logFlow("Settings", "New device properties: " + Long.toString(m_Anchor.getConfigData().getDeviceProperties(), 16));

            // Use the new properties to update the Login screen
            UIController.getInstance().updateLoginScreen();
            UIController.getInstance().displayLoginScreen();
        }
    } 


    // Called by savePressed to update the value in the anchor
    private void updateAnchor() {
        // Device Assignment
        m_Anchor.setDeviceAssignment(getDeviceAssignment());

        // Time Display style
        m_Anchor.setTimeDisplay(getTimeDisplay());

        // Odometer Truncating style
        m_Anchor.setOdometerTruncating(getOdometerTruncating());

        // Odometer Display visibility
        m_Anchor.setOdometerStatusBarVisible(getOdometerDisplay());

        // MapScreen diabled or not
        m_Anchor.setMapScreenDisabled(getMapsScreenDisabled());

        // The stored language answer is an option index, so "1" selects m_locales[1]. A
        // non-numeric answer would make parseInt throw.
        m_Anchor.setLocale(m_locales[Integer.parseInt(getLocaleValue())]);
    } // end updateAnchor 

    // Called by savePressed to update the device's SD card
    private void updateSDCard() {
        // 0 index is VEHICLE
        // 1 index is DRIVER
        
         new SettingsHelper(m_Anchor).write(String.format("%s,%s", Long.toString(m_Anchor.getConfigData().getDeviceProperties(), 16), getLocaleValue()));

         // The record written above is the device properties in hex, a comma, then the locale
         // index; properties 26 with locale index 1 give "1a,1". The app configuration is stored
         // afterwards.
         m_Anchor.getConfigData().storeAppConfigurationData();
    } // end updateSDCard 
    /**
     * Each answer is seeded with "0" for the first option or "1" for the second, and then
     * setDefault is called on that item. Odometer display and maps are the reverse of the others:
     * visible gives "1" (Display) and disabled gives "1" (Disable).
     */
    private void loadCurrentSettings(){
        // Logs the current device properties in hex before they are read into the items.
        m_Anchor.logFlow("Settings", "Config Settings : " + Long.toString(m_Anchor.getConfigData().getDeviceProperties(), 16) );
        
        //Device Assignment
        m_Items.get(DEVICE_ASSIGNMENT_ORDER[0]).getAnswer().setValue(m_Anchor.isDeviceAssignedToVehicle() ? "0" : "1");
        m_Items.get(DEVICE_ASSIGNMENT_ORDER[0]).setDefault();
        
        //Time Display Style
        m_Items.get(TIME_DISPLAY_ORDER[0]).getAnswer().setValue(m_Anchor.is24HourDisplay() ? "0" : "1");
        m_Items.get(TIME_DISPLAY_ORDER[0]).setDefault();
        
        //Odometer Truncation Style
        m_Items.get(ODOMETER_STYLE_ORDER[0]).getAnswer().setValue(m_Anchor.truncateOdometer() ? "0" : "1");
        m_Items.get(ODOMETER_STYLE_ORDER[0]).setDefault();
        
        //Odometer Display
        m_Items.get(ODOMETER_DISPLAY_ORDER[0]).getAnswer().setValue(m_Anchor.getOdometerStatusBarVisible() ? "1" : "0");
        m_Items.get(ODOMETER_DISPLAY_ORDER[0]).setDefault();
        
        //Maps Screen
        m_Items.get(MAPS_SCREEN_ORDER[0]).getAnswer().setValue(m_Anchor.getMapScreenDisabled() ? "1" : "0");
        m_Items.get(MAPS_SCREEN_ORDER[0]).setDefault();

        //Language
        Locale locale = m_Anchor.getLocale();
        for (int i = 0; i < m_locales.length; i++) {
            // Locales are matched by language. If none matches, the locale item keeps the answer
            // it was created with and no default is set.
            if ( m_locales[i].getLanguage().equals(locale.getLanguage())){
                // The answer is the matching locale's index as a string, so a match at i = 1 gives
                // "1".
                m_Items.get(LOCALE_ORDER[0]).getAnswer().setValue(new String (Integer.toString(i)));
                m_Items.get(LOCALE_ORDER[0]).setDefault();
                break;
            }
        }
    }

    /**
     * Clears the anchor reference and empties the form, ending with removing the command listener
     * registered in addCommands.
     */
    public void preDispose() {
        m_Anchor = null;

        setUnselectedStyle(null); // this must be explicitly Null'd

        // Remove all the stuff from the old screen
        removeAll();
        removeAllCommands();
        removeCommandListener(this);
    }
    
    public boolean getDeviceAssignment(){
        // True means the device is assigned to the vehicle, because "0" is the first option.
        // compareTo(...)==0 is a string equality test.
        return m_Items.get(DEVICE_ASSIGNMENT_ORDER[0]).getAnswer().getValue().compareTo("0")==0;
    }
    
    public boolean getTimeDisplay(){
        return m_Items.get(TIME_DISPLAY_ORDER[0]).getAnswer().getValue().compareTo("0")==0;
    }
    
    public boolean getOdometerTruncating(){
        return m_Items.get(ODOMETER_STYLE_ORDER[0]).getAnswer().getValue().compareTo("0")==0;
    }
    
    /**
     * Unlike the first three getters, true here means answer "1", the second option, Display.
     */
    public boolean getOdometerDisplay(){
        return m_Items.get(ODOMETER_DISPLAY_ORDER[0]).getAnswer().getValue().compareTo("1")==0;
    }
    
    /**
     * True means answer "1", the second option, Disable.
     */
    public boolean getMapsScreenDisabled(){
        return m_Items.get(MAPS_SCREEN_ORDER[0]).getAnswer().getValue().compareTo("1")==0;
    }
    
    /**
     * Returns the raw index string, which updateAnchor uses to pick from m_locales and
     * updateSDCard writes to storage.
     */
    public String getLocaleValue(){
        return m_Items.get(LOCALE_ORDER[0]).getAnswer().getValue();
    }
    /**
     * Replaced by setActionListener each time setupLeftPanel runs.
     */
    private ActionListener m_theActionListener = null;
    
    //Static Variable Declarations---------------------------------------------------------------------------------
    private static final int INDEX   = 0;
    /**
     * INDEX and SCREEN name the two positions in each ORDER pair.
     */
    private static final int SCREEN  = 1;
    
    // Command Declarations
    private static final int SAVE_ID   = 1;
    /**
     * Ids must stay distinct, since actionPerformed dispatches on them.
     */
    private static final int CANCEL_ID = 2;
    private static final int ADMIN_ID  = 3;
    private static final int HELP_ID   = 4;
    private static final int INFO_ID   = 5;
    private static final int EXIT_ID   = 6;
    
    /**
     * The commands are static, so every instance of this screen shares the same Command objects.
     */
    private static final Command SAVE_COMMAND   = new Command(CommandsText.save(), SAVE_ID);
    private static final Command CANCEL_COMMAND = new Command(CommandsText.cancel(), CANCEL_ID);
    private static final Command ADMIN_COMMAND  = new Command(CommandsText.admin(), ADMIN_ID);
    private static final Command HELP_COMMAND   = new Command(CommandsText.help(), HELP_ID);
    private static final Command INFO_COMMAND   = new Command(CommandsText.sys(), INFO_ID);
    private static final Command EXIT_COMMAND   = new Command(CommandsText.exit(), EXIT_ID);
    // End Command Declarations

    private Locale[] m_locales;
    /**
     * Labels shown for the language item, in the same order as m_locales.
     */
    private String[] m_languages = { "English", "Espa\u00f1ol" };
}
