/*
 * Shows one On/Off toggle per device property bit and writes the chosen bits back to the anchor's
 * configuration. The constructor's call to updateScreen builds the screen. First initScreen,
 * through the base class, recreates the central container and wires the left panel. It then adds
 * the menu commands and loads the stored device properties into the toggles, and finally the
 * container and left panel are placed in the layout. Save, from the menu or the left action
 * button, ORs together the masks of all items switched on and stores the result. Cancel and back
 * store nothing, and all three then return to the config settings screen.
 */
package com.quatelin.mdcclient.ui.screens.properties;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.PropertiesCentralContainer;
import com.quatelin.mdcclient.ui.screens.AdminPasswordScreen;
import com.quatelin.mdcclient.ui.screens.HelpScreen;
import com.quatelin.mdcclient.ui.screens.SystemInfoScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This screen is dynamically sized for any screen size. It is used to
 * display all available user selectable device settings.
 */
public class AutoSizedDevicePropertiesScreen extends PropertiesScreen {

    private static final int SCREEN = 1;
    private static final int INDEX = 0;

    private static final int SAVE_ID = 1;
    private static final int CANCEL_ID = 2;
    private static final int ADMIN_ID = 3;
    private static final int HELP_ID = 4;
    private static final int INFO_ID = 5;
    private static final int EXIT_ID = 6;

    /**
     * These Command objects are static, so every instance of this screen shares them.
     * actionPerformed tells them apart only by the numeric ids above, which must stay distinct.
     */
    private static final Command SAVE_COMMAND = new Command(CommandsText.save(), SAVE_ID);
    private static final Command CANCEL_COMMAND = new Command(CommandsText.cancel(), CANCEL_ID);
    private static final Command ADMIN_COMMAND = new Command(CommandsText.admin(), ADMIN_ID);
    private static final Command HELP_COMMAND = new Command(CommandsText.help(), HELP_ID);
    private static final Command INFO_COMMAND = new Command(CommandsText.sys(), INFO_ID);
    private static final Command EXIT_COMMAND = new Command(CommandsText.exit(), EXIT_ID);

    /*
     * Hard coded order of the menu options that are displayed to the user.
     */
    // Encrypt
    private static final int[] ENCRYPT_ORDER = { 0, 0 };
    // Device Units
    private static final int[] DEVICE_UNITS_ORDER = { 1, 0 };
    // Device Test
    private static final int[] DEVICE_TEST_ORDER = { 2, 0 };
    // Emulate GPS
    private static final int[] EMULATE_GPS_ORDER = { 3, 0 };
    // Bypass GPS
    private static final int[] BYPASS_GPS_ORDER = { 4, 0 };
    // DebugToFile
    private static final int[] DEBUG_TO_FILE_ORDER = { 5, 0 };
    // Device Assignment
    private static final int[] DEVICE_ASSIGNMENT_ORDER = { 6, 0 };
    // Time Display
    private static final int[] TIME_DISPLAY_ORDER = { 7, 0 };
    // Odometer Truncation
    private static final int[] ODOMETER_STYLE_ORDER = { 8, 0 };
    // Odometer Displayed
    private static final int[] ODOMETER_DISPLAY_ORDER = { 9, 0 };
    // Sygic as Default
    private static final int[] SYGIC_AS_DEFAULT_ORDER = { 10, 0 };
    // Maps Not Allowed
    private static final int[] MAPS_SCREEN_ORDER = { 11, 0 };
    // Previous Odometer
    private static final int[] PREVIOUS_ODOMETER_ORDER = { 12, 0 };

    /**
     * Holds the toggles whose bit masks updateAnchor and loadCurrentSettings walk. It is replaced
     * each time createCentralPanel runs.
     */
    protected PropertiesCentralContainer m_CentralContainer;

    public AutoSizedDevicePropertiesScreen(@SuppressWarnings("unused") MainAnchorPoint anchor) {
        super();
        // createCentralPanel runs here and again through initScreen during updateScreen. The
        // container from the later call is the one that is loaded with settings and placed in the
        // layout.
        createCentralPanel();
        // We want the menu on the left.
        setLayout(new BorderLayout());
        // Lets setup the initial screen.
        getLeftPanel();
        // updateScreen does the full build, so the constructor leaves the screen laid out with the
        // current settings loaded.
        updateScreen();
    }

    public void initScreen() {
        // The base initScreen recreates the central container and calls the overridden
        // setupLeftPanel, so loadCurrentSettings below must run after it to fill the container
        // that gets displayed.
        super.initScreen();
        setTitle(TitlesText.settings());
        // Lets setup the menus.
        addCommands();
        loadCurrentSettings();
    }

    private void addCommands() {
        addCommand(EXIT_COMMAND);
        addCommand(INFO_COMMAND);
        addCommand(HELP_COMMAND);
        addCommand(ADMIN_COMMAND);
        addCommand(CANCEL_COMMAND);
        addCommand(SAVE_COMMAND);
        // updateScreen removes this listener and all commands before calling initScreen, so each
        // rebuild starts with none attached.
        addCommandListener(this);
    }

    public void actionPerformed(ActionEvent evt) {

        // Dispatches on the command id; an id without a case is ignored.
        switch (evt.getCommand().getId()) {
        case SAVE_ID:
            savePressed();
            break;
        case CANCEL_ID:
            cancelPressed();
            break;
        // Each branch below resets the left container before leaving this screen. The admin, help
        // and info screens receive this screen as an argument.
        case ADMIN_ID:
            // Go to the admin password screen.
            UIController.getInstance().resetLeftContainer();
            new AdminPasswordScreen(MainAnchorPoint.getAnchor(), this);
            break;
        case HELP_ID:
            // Lets go to the help screen.
            UIController.getInstance().resetLeftContainer();
            UIController.getInstance().setCurrentScreen(
                    new HelpScreen(MainAnchorPoint.getAnchor(), this, HelpScreen.SETTINGS_SCREEN));
            break;
        case INFO_ID:
            // Lets go to the system info screen.
            UIController.getInstance().resetLeftContainer();
            new SystemInfoScreen(MainAnchorPoint.getAnchor(), this);
            break;
        case EXIT_ID:
            // Lets exit the application.
            UIController.getInstance().resetLeftContainer();
            MainAnchorPoint.getAnchor().exitApplication(getClass().getSimpleName() + " Exit Command");
            break;
        }
    }

    @Override
    public void setupLeftPanel() {
        super.setupLeftPanel();
        // Must follow super.setupLeftPanel, which removes the panel's action listener; installed
        // earlier, this listener would be removed again.
        setActionListener();
    }

    private void setActionListener() {
        getLeftPanel().setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Sources are matched against the panel's current buttons. The action button saves
                // and the screen navigation button cancels, while up, down and any other source do
                // nothing.
                if (actionEvent.getSource().equals(getLeftPanel().getActionBtn())) {
                    savePressed();
                } else if (actionEvent.getSource().equals(getLeftPanel().getUpBtn())) {
                    // we do nothing with this
                } else if (actionEvent.getSource().equals(getLeftPanel().getDownBtn())) {
                    // we do nothing with this
                } else if (actionEvent.getSource().equals(getLeftPanel().getScrNavBtn())) {
                    cancelPressed();
                }
            }
        });
    }

    public void createCentralPanel() {
        super.createCentralPanel();
        // Each call builds a fresh item list, so radio selections on the previous container are
        // not kept.
        m_CentralContainer = new PropertiesCentralContainer(createItems());
    }

    private List<PropertiesItem> createItems() {
        // Each mask is a single distinct bit: 256 is bit 8, 4096 is bit 12, and the rest are bits
        // 16 through 26. Setting or testing one item therefore never touches another, and the list
        // order is the order handed to the container.
        List<PropertiesItem> properties = new ArrayList<PropertiesItem>();

        properties.add(new PropertiesItem(LabelsText.encrypt(),
                "Enabling this bit will encrypt all transactions with the RMGate server.",
                256L));

        properties.add(new PropertiesItem(
                LabelsText.units(),
                "Enabling this bit will change the unit of measure to kilometers, rather than miles.  Note that this will cause errors if your server is not setup to use metric units.",
                4096L));
        properties
                .add(new PropertiesItem(
                        LabelsText.deviceTest(),
                        "This bit is used for developer testing.  Navigates straight to the login screen with the ID as 1111, PIN as 2222 and Odometer as 3333",
                        65536L));
        properties.add(new PropertiesItem(
                LabelsText.emulateGPS(),
                "This bit is used for developer testing.  Enabling this bit will cause the device to emulate GPS so that 1 minute the speed is more than 5 mph and the next minute it is less than 5mph.",
                131072L));

        properties.add(new PropertiesItem(
                LabelsText.bypassGPS(),
                "Enabling this bit will pass the City and Zip of the destination as the starting address to Google maps/nav if satellite GPS or any previous GPS (stop arrival) is unavailable.",
                262144L));
        properties.add(new PropertiesItem(LabelsText.debugToFile(),
                "Enabling this bit turns on file logging before a login is completed.",
                524288L));

        properties
                .add(new PropertiesItem(
                        LabelsText.assignment(),
                        "This bit is used for the driver login option, disabling it uses legacy assignment to the vehicle, while enabling it will assign it to a driver.",
                        1048576L));
        properties
                .add(new PropertiesItem(
                        LabelsText.timeDisp(),
                        "This bit is used for switching between standard and military time in the left panel and status bar clocks.",
                        2097152L));

        properties
                .add(new PropertiesItem(
                        LabelsText.odoTrunc(),
                        "Enabling this bit causes the status bar clock to be displayed as 12-hour (AM/PM) time.  Disabling will display military time.",
                        4194304L));
        properties.add(new PropertiesItem(LabelsText.odoDisp(),
                "Enabling this bit will cause the odometer to display on the status bar.",
                8388608L));

        properties.add(new PropertiesItem(LabelsText.sygicDefault(),
                "Enabling this bit will enable Sygic as the default navigation tool.  Note that this setting will be overwritten by the RMGate setting upon logging in.",
                16777216L));
        properties
                .add(new PropertiesItem(
                        LabelsText.mapDisable(),
                        "Enabling this bit will disable the use of the \"Map\" tab.  This helps to prevent excessive wireless data usage.",
                        33554432L));

        properties
                .add(new PropertiesItem(
                        LabelsText.previousOdo(),
                        "Enabling this bit stores the previous day's odometer value and displays it at the login screen.  Note that the device must be assigned to a vehicle for this to function properly.",
                        67108864L));

        return properties;
    }

    public void updateScreen() {
        // Clears components, commands and this listener before initScreen adds them back, so
        // calling updateScreen again rebuilds the screen rather than stacking duplicates.
        removeAll();
        removeAllCommands();
        removeCommandListener(this);
        // Lets setup the initial screen.
        UIController.getInstance().resetLeftContainer();
        initScreen();
        // Runs the left panel setup again after the pass inside initScreen, ending with the
        // panel's buttons reset and the save/cancel listener in place.
        setupLeftPanel();

        // These are BorderLayout constraints: the toggles fill the center and the left panel sits
        // on the west edge.
        addComponent("Center", m_CentralContainer);
        addComponent("West", getLeftPanel());

        // Lays the screen out again after components were removed and re-added.
        revalidate();
    }

    private void cancelPressed() {
        UIController.getInstance().resetLeftContainer();
        // Logs only when the UI debug category check on RMLogger.DEBUG_FLAG passes.
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
            RMLogger.logOutput(getClass().getSimpleName(), "Cancel Pressed", RMLogger.DEBUG_CAT_UI);
        }
        // Nothing is written to the configuration, so changed toggles are dropped and the stored
        // device properties stay as they were.
        UIController.getInstance().displayConfigSettingsScreen();
    }

    private void savePressed() {
        UIController.getInstance().resetLeftContainer();
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
            RMLogger.logOutput(getClass().getSimpleName(), "Save Pressed", RMLogger.DEBUG_CAT_UI);
        }
        // Stores the new value before the flow log below, so the log shows the saved properties.
        updateAnchor();
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            // Logs the stored value in hex. With encrypt and units on, that is 256 | 4096 = 4352,
            // printed as 1100.
            RMLogger.logOutput(
                    getClass().getSimpleName(),
                    "New device properties: "
                            + Long.toString(
                                    MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties(), 16),
                    RMLogger.DEBUG_CAT_FLOW);

        }
        UIController.getInstance().displayConfigSettingsScreen();
    }

    private void updateAnchor() {
        // Starting from 0 means the stored value holds only the bits of items switched on. Bits in
        // the earlier value that no item covers are not carried over.
        long props = 0;
        for (PropertiesItem item : m_CentralContainer.getProperties()) {
            if (item.getRadioValue() == true) {
                props |= item.getBitMask();
            }
        }
        // Replaces the whole device properties value in the anchor's configuration data.
        MainAnchorPoint.getAnchor().getConfigData().setDeviceProperties(props);
    }

    private void loadCurrentSettings() {
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(
                    getClass().getSimpleName(),
                    "Config Settings : "
                            + Long.toString(
                                    MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties(), 16),
                    RMLogger.DEBUG_CAT_FLOW);

        }
        long props = MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties();
        for (PropertiesItem item : m_CentralContainer.getProperties()) {
            // An item is on when all bits of its mask are set, which for single-bit masks is a
            // plain bit test. For props 0x1100, only the encrypt (0x100) and units (0x1000) items
            // turn on.
            if ((item.getBitMask() & props) == item.getBitMask()) {
                item.setRadioValue(true);
            } else {
                // Every item is set explicitly either way, so no earlier selection survives the
                // load.
                item.setRadioValue(false);
            }
        }
    }

    public void backPressed() {
        // Back behaves as cancel, so no changes are saved.
        cancelPressed();
    }
}
