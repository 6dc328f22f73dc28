/*
 * Builds a configuration form and copies its entries into the anchor's config data. The entries
 * are a device ID, a dotted four-segment server address split over four fields, a port, TTL and
 * retry values, hex device-property bits and hex debug bits. initScreen creates the commands, sets
 * up the shared left button panel and calls createCentralPanel. createCentralPanel fills the
 * fields from config data; when the key values are all empty it falls back to loadConfig and then
 * to restore, which reads the external-storage file. Save, from the left button or the save
 * command, runs savePressed: saveState pushes the field text into config data and composes
 * m_ServerIP, then the save stops while the configuration is incomplete, and otherwise resets
 * communication settings, applies a changed locale and writes a backup. Cancel and back return to
 * the login screen without saving, and the two "=" buttons save state before opening the
 * device-properties or debug-properties screen.
 */
package com.quatelin.mdcclient.ui.screens;

import android.os.Environment;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.resources.SupportedLanguagesText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.BaseConversion;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.device.ConfigStoreHelper;
import com.quatelin.mdcclient.ui.RMMobileFontResource;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.MediumFontComboBox;
import com.quatelin.mdcclient.ui.components.buttons.SingleCharButton;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextField;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Locale;

/**
 * Every createCentralPanel call creates fresh field widgets, so the widget references held below
 * only point at the widgets of the current build of the form.
 */
public class ConfigSettingsScreen extends BaseScreen
{
    /**
     * The Command objects are kept in fields so that M_CommandListener can tell which command
     * fired by comparing the event's command against each of them with equals.
     */
    private Command                   m_helpCommand;
    private Command                   m_AdminSettingsCommand;
    private Command                   m_CancelCommand;
    private Command                   m_saveCommand;
    /**
     * Assigned in the constructor before initScreen runs, because the build path (restore) and the
     * save path raise alerts through it.
     */
    private UIController              m_UIController;
    /**
     * Preferred width of the row of four IP fields, measured in createServerIPFields. Every other
     * entry container uses it as its preferred width, so all rows line up with the IP row. It
     * stays 0 until createServerIPFields has run.
     */
    private int                       m_FieldWidth;
    /**
     * The outer container that scrolls vertically; it holds m_ContentWrapper, which stacks the
     * label/field rows on the Y axis.
     */
    private Container                 m_centralPanel;
    private Container                 m_ContentWrapper;
    private Command                   m_SystemInfoCommand;

    private MediumFontTextField       m_DeviceIDField             = null;
    private MediumFontTextField       m_ServerPortField           = null;
    private MediumFontTextField       m_AckTTLField               = null;
    private MediumFontTextField       m_RetryLimitField           = null;

    /**
     * Used when reading config data to fill the form, while the save paths go through
     * MainAnchorPoint.getAnchor() instead.
     */
    private MainAnchorPoint           m_AnchorPt                  = null;

    /**
     * The four server address segments; saveState joins their trimmed text with dots, and
     * setServerIPFields splits a stored address back into them.
     */
    private MediumFontTextField       m_serverIP1stThree          = null;
    private MediumFontTextField       m_serverIP2ndThree          = null;
    private MediumFontTextField       m_serverIP3rdThree          = null;
    private MediumFontTextField       m_serverIPLastThree         = null;
    /**
     * Holds hex text; the save paths parse it with Long.parseLong using radix 16.
     */
    private MediumFontTextField       m_DevicePropertiesTxtField  = null;
    private MediumFontTextField       m_DebugBitsTxtField         = null;

    /**
     * Its selected index is used directly as an index into the anchor's getSupportedLocales array.
     */
    private MediumFontComboBox        m_localeComboBox            = null;

    /**
     * Set only by saveState, and read by savePressed and backup, so both rely on saveState having
     * run first; before that it is null.
     */
    private String                    m_ServerIP;

    /**
     * The anchor and the controller must be assigned before initScreen, since building the form
     * reads config data from m_AnchorPt and may show alerts through m_UIController.
     */
    public ConfigSettingsScreen(MainAnchorPoint anchor)
    {
        m_AnchorPt = anchor; // Reference to the main anchor point for this
                             // application
        m_UIController = UIController.getInstance();
        initScreen();
    }

    /**
     * Also called by updateScreen to rebuild the whole form; it creates new containers and
     * commands each time and finishes by showing the form.
     */
    public void initScreen()
    {

        setTitle(TitlesText.configuration());

        setCommands();

        m_centralPanel = new Container();
        m_ContentWrapper = new Container();
        m_ContentWrapper.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        setupLeftPanel();
        createCentralPanel();

        setLayout(new BorderLayout());

        // The left panel is shared with other screens, and a component can sit in only one
        // container at a time, so the panel's former parent is emptied before it is added to this
        // form below.
        if (getLeftPanel().getParent() != null)
        {
            getLeftPanel().getParent().removeAll();

        }
        // The wrapper goes inside the central panel so that the central panel can scroll it, and
        // its width is pinned to the central panel width that BaseScreen reports.
        m_centralPanel.addComponent(m_ContentWrapper);
        // Explicitly set the width of the content wrapper
        m_ContentWrapper.setPreferredW(BaseScreen.getCentralPanelWidth());
        // BorderLayout puts the form content in the center and the shared button panel on the west
        // side.
        addComponent(BorderLayout.CENTER, m_centralPanel);
        addComponent(BorderLayout.WEST, getLeftPanel());

        // Revalidating before show makes the first display use the layout of the components just
        // added.
        revalidate();

        show();

    }

    /**
     * Updates the left navigation buttons with credentials specific to this
     * screen
     */
    public void setupLeftPanel()
    {

        // The panel is shared between screens, so its buttons and listeners are reset before this
        // screen attaches its own Save and Cancel handlers.
        getLeftPanel().resetButtons();

        getLeftPanel().removeActionListener();

        getLeftPanel().setActionButtonText(ButtonText.save());
        getLeftPanel().getActionBtn().setDefaultAttributes();
        // Request that the action button not be auto-focused
        getLeftPanel().getActionBtn().setFocus(false);
        // The action button saves through saveListener, which calls savePressed(true) and moves to
        // the login screen only when that returns true.
        getLeftPanel().getActionBtn().addActionListener(saveListener);

        // Row 1
        getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();

        // Row 2
        getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();

        // Row 3
        getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();

        // Row 4
        getLeftPanel().setScrNavButtonText(ButtonText.cancel());
        getLeftPanel().getScrNavBtn().setDefaultAttributes();
        // The navigation button cancels through cancelListener, which leaves without saving.
        getLeftPanel().getScrNavBtn().addActionListener(cancelListener);

        // Row 5
        getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();

        // Called after both button texts have been set, so it works with the final Save and Cancel
        // labels.
        getLeftPanel().conformButtonTextSize();

        getLeftPanel().revalidate();

        // Width comes from BaseScreen, so this panel matches the west column width of other
        // screens.
        getLeftPanel().setPreferredW(BaseScreen.getLeftContainerWidth());

    }

    // ////////////////////////////////////
    // Create Form Content
    // ////////////////////////////////////
    public void createCentralPanel()
    {
        m_ContentWrapper.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        // Explicitly set the width of the content wrapper
        m_ContentWrapper.setPreferredW(BaseScreen.getCentralPanelWidth());

        // The server ip label and fields are laid out manually
        Container ipFields = createServerIPFields();

        // createServerIPFields has already run just above, so m_FieldWidth now holds the IP row
        // width that this container and every later entry container use. Creating these containers
        // before it would leave their widths at 0.
        m_DeviceIDField = new MediumFontTextField("ID", "", 10, TextArea.NUMERIC);
        Container IDCont = new Container(new BorderLayout());
        IDCont.addComponent(BorderLayout.CENTER, m_DeviceIDField);
        IDCont.setPreferredW(m_FieldWidth);

        // Rows are added in display order: device ID first, then the IP row, then port, TTL,
        // retry, properties and debug.
        m_ContentWrapper.addComponent(UsefulTools.createPair(LabelsText.deviceID(), IDCont));

        // Now add in the manually created ip labels and fields
        m_ContentWrapper.addComponent(ipFields);

        m_ServerPortField = new MediumFontTextField("Port", "", 10, TextArea.NUMERIC);
        Container PortCont = new Container(new BorderLayout());
        PortCont.addComponent(BorderLayout.CENTER, m_ServerPortField);
        PortCont.setPreferredW(m_FieldWidth);

        m_ContentWrapper.addComponent(UsefulTools.createPair(LabelsText.port(), PortCont));

        m_AckTTLField = new MediumFontTextField("TTL", "", 10, TextArea.NUMERIC);

        Container TTLCont = new Container(new BorderLayout());
        TTLCont.addComponent(BorderLayout.CENTER, m_AckTTLField);
        TTLCont.setPreferredW(m_FieldWidth);

        m_ContentWrapper.addComponent(UsefulTools.createPair(LabelsText.ttl(), TTLCont));

        m_RetryLimitField = new MediumFontTextField("Retry", "", 10, TextArea.NUMERIC);

        Container RetryCont = new Container(new BorderLayout());
        RetryCont.addComponent(BorderLayout.CENTER, m_RetryLimitField);
        RetryCont.setPreferredW(m_FieldWidth);

        m_ContentWrapper.addComponent(UsefulTools.createPair(LabelsText.retry(),
                                                             RetryCont));

        // The properties field first shows the config value formatted with Long.toHexString; the
        // text is replaced further down with Long.toString(..., 16). For non-negative values both
        // give the same text, for example 524288 becomes "80000".
        m_DevicePropertiesTxtField = new MediumFontTextField("Properties",
                                                             Long.toHexString(m_AnchorPt.getConfigData()
                                                                 .getDeviceProperties()).toUpperCase(),
                                                             16,
                                                             7,
                                                             16,
                                                             "0");


        // The "=" button saves the current entries through saveState, then opens the
        // device-properties screen.
        SingleCharButton scb = new SingleCharButton("=");
        scb.getStyle().setAlignment(CENTER, true);
        scb.addActionListener(settingsListener);
        Container properties = new Container(new BoxLayout(BoxLayout.X_AXIS));
        properties.addComponent(scb);
        properties.addComponent(m_DevicePropertiesTxtField);
        properties.setPreferredW(m_FieldWidth);
        Container propertiesCont = new Container(new BorderLayout());
        propertiesCont.addComponent(BorderLayout.CENTER, properties);
        propertiesCont.setPreferredW(m_FieldWidth);

        m_ContentWrapper.addComponent(UsefulTools.createPair(LabelsText.deviceProp(),
                                                             propertiesCont));

        // The debug field first shows the logger's current DEBUG_FLAG, but this text is replaced a
        // few lines down with the debug bits from config data.
        m_DebugBitsTxtField = new MediumFontTextField("Debug",
                                                      Long.toHexString(RMLogger.DEBUG_FLAG).toUpperCase(),
                                                      16,
                                                      7,
                                                      16,
                                                      "0");

        SingleCharButton scb2 = new SingleCharButton("=");
        scb2.getStyle().setAlignment(CENTER, true);
        scb2.addActionListener(debugListener);
        Container debugCont = new Container(new BoxLayout(BoxLayout.X_AXIS));
        debugCont.addComponent(scb2);
        debugCont.addComponent(m_DebugBitsTxtField);
        debugCont.setPreferredW(m_FieldWidth);

        m_ContentWrapper.addComponent(UsefulTools.createPair(LabelsText.debugProp(),
                                                             debugCont));

        // The order of these names must match the order of getSupportedLocales, because
        // savePressed and loadConfig map the combo index straight onto that array.
        String[] locales =
            new String[] { SupportedLanguagesText.english(),
                SupportedLanguagesText.spanish() };
        m_localeComboBox = new MediumFontComboBox(locales);
        Container localeCont = new Container(new BorderLayout());
        localeCont.addComponent(BorderLayout.CENTER, m_localeComboBox);
        localeCont.setPreferredW(m_FieldWidth);

        // Read once, before any field is filled, and used below to choose between loadConfig and
        // restore.
        boolean isConfigurationComplete =
            m_AnchorPt.getConfigData().isConfigurationComplete();

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
            RMLogger.logOutput(getClass().getSimpleName(),
                               "isConfigurationComplete="
                                   + isConfigurationComplete,
                               RMLogger.DEBUG_CAT_FLOW);

        // If the system property related to the port is not null, set the
        // textfield
        // with this value
        if (m_AnchorPt.getConfigData().getPort() != null)
        {
            // The port is copied only when config data has one; otherwise the field keeps its
            // empty text.
            m_ServerPortField.setText(m_AnchorPt.getConfigData().getPort());
        }

        // If the system property related to the retry limit is not 0, set
        // the
        // textfield with this value
        if (m_AnchorPt.getConfigData().getRetryLimit() != 0)
        {
            // A retry limit of 0 counts as unset, so the field stays empty instead of showing "0";
            // the TTL below follows the same rule.
            m_RetryLimitField.setText(String.valueOf(m_AnchorPt.getConfigData()
                .getRetryLimit()));
        }

        // If the system property related to the ttl limit is not 0, set the
        // textfield with this value
        if (m_AnchorPt.getConfigData().getTTL() != 0)
        {
            m_AckTTLField.setText(String.valueOf(m_AnchorPt.getConfigData()
                .getTTL()));
        }

        if (m_AnchorPt.getConfigData().getDeviceID() != null)
        {
            m_DeviceIDField.setText(m_AnchorPt.getConfigData().getDeviceID());
        }

        // Both hex fields are always overwritten from config data; when the stored bits are 0,
        // Long.toString(0, 16) makes them show "0".
        m_DevicePropertiesTxtField.setText(Long.toString(m_AnchorPt.getConfigData()
            .getDeviceProperties(), 16).toUpperCase());
        m_DebugBitsTxtField.setText(Long.toString(m_AnchorPt.getConfigData()
            .getDebugBits(), 16).toUpperCase());

        // The address is split only when present, because setServerIPFields needs a dotted string
        // to search.
        if (m_AnchorPt.getConfigData().getIPAddr() != null)
        {
            setServerIPFields(m_AnchorPt.getConfigData().getIPAddr());
        }

        /*
         * Attempt to load saved values if all of the key underlying
         * configuration attributes we were trying to load above happen to be
         * still null. The config data is loaded only if the configuration was
         * previously stored as complete; otherwise the values are restored
         * from external storage.
         */
        boolean loadedConfig = false;
        // Example: the configuration is flagged complete but the IP is null. loadConfig's call to
        // setServerIPFields(null) throws, its catch swallows the exception and it returns false,
        // so restore runs next.
        if (m_AnchorPt.getConfigData().getIPAddr() == null
            && m_AnchorPt.getConfigData().getPort() == null
            && m_AnchorPt.getConfigData().getRetryLimit() == 0
            && m_AnchorPt.getConfigData().getDeviceID() == null
            && m_AnchorPt.getConfigData().getTTL() == 0)
        {
            if (isConfigurationComplete)
            {
                loadedConfig = loadConfig();
            }
            if (!loadedConfig)
            {
                restore();
            }
        }

        // Set the wrapper height to the sum of the preferred heights of its
        // components
        int wrapperHeight = 0;
        // The wrapper height is the sum of its rows' preferred heights; for example, seven rows of
        // 40 pixels each give 280.
        for (int i = 0; i < m_ContentWrapper.getComponentCount(); i++)
        {
            wrapperHeight +=
                m_ContentWrapper.getComponentAt(i).getPreferredH();

        }

        // Pinning the wrapper's preferred height to this sum gives the scrolling central panel the
        // full extent of the content.
        m_ContentWrapper.setPreferredH(wrapperHeight);

        m_ContentWrapper.layoutContainer();

        // The form itself does not scroll; the central panel scrolls
        // vertically instead
        setScrollable(false);
        m_centralPanel.setScrollableY(true);

        m_ContentWrapper.revalidate();
        m_ContentWrapper.setPreferredW(BaseScreen.getCentralPanelWidth());

        layoutContainer();

    }

    /** Overriden to do nothing */
    public void setupTopPanel()
    {
    }

    /**
     * Clears both the central panel and the form, then rebuilds everything through initScreen;
     * field values are filled again from config data, not kept from the old widgets.
     */
    public void updateScreen()
    {
        if (m_centralPanel != null)
        {
            m_centralPanel.removeAll();
        }
        // removeAll empties the form, so the components initScreen adds afterwards are not added
        // to it twice.
        removeAll();
        initScreen();

        revalidate();
    }

    /**
     * Manually sets up the screen commands.
     */
    private void setCommands()
    {
        // The numbers are passed to Command unchanged; the listener tells commands apart by
        // object, not by these ids.
        m_helpCommand = new Command(CommandsText.help(), 3);
        addCommand(m_helpCommand);

        m_saveCommand = new Command(CommandsText.save(), 1);
        addCommand(m_saveCommand);

        m_CancelCommand = new Command(CommandsText.cancel(), 2);
        addCommand(m_CancelCommand);

        m_SystemInfoCommand = new Command(CommandsText.sys(), 16);
        addCommand(m_SystemInfoCommand);

        // A new listener instance is registered on each call.
        addCommandListener(new M_CommandListener(this));
    }

    /**
     * Returns true unconditionally, so savePressed resets the communication configuration after
     * every save that passes the completeness check.
     */
    private boolean needToResetCommConfig()
    {
        return true;
    }

    /**
     * Called when SAVE action is selected by user (from the left button
     * container or from the command)
     */
    private boolean savePressed(boolean onConfigScreen)
    {
        // The order matters: saveState runs first because it composes m_ServerIP, which is trimmed
        // below; without it m_ServerIP could still be null. The method returns false only when the
        // configuration is incomplete and true after backup, and callers go to the login screen
        // only on true.
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
        {
            RMLogger.logOutput(getClass().getSimpleName(),
                               "Processing Save command",
                               RMLogger.DEBUG_CAT_FLOW);
        }

        /*
         * Save the updated communication-related credential attributes.
         */
        saveState();

        /*
         * Update the config data anchor point attributes with all values from
         * the entry fields.
         */
        MainAnchorPoint.getAnchor().getConfigData()
            .setDeviceID(m_DeviceIDField.getText());

        // m_ServerIP is the dotted address that saveState composed from the four segment fields.
        MainAnchorPoint.getAnchor().getConfigData().setIPAddr(m_ServerIP.trim());

        MainAnchorPoint.getAnchor().getConfigData().setPort(m_ServerPortField.getText());

        // The String setters store an empty or non-numeric TTL or retry entry as 0, which the
        // completeness check below reports.
        MainAnchorPoint.getAnchor().getConfigData()
            .setTTL(m_AckTTLField.getText());

        MainAnchorPoint.getAnchor().getConfigData()
            .setRetryLimit(m_RetryLimitField.getText());

        // An empty (cleared) field stores 0, as saveState does.
        MainAnchorPoint.getAnchor().getConfigData()
            .setDeviceProperties(m_DevicePropertiesTxtField.getText().length() > 0
                ? Long.parseLong(m_DevicePropertiesTxtField.getText(), 16) : 0L);

        MainAnchorPoint.getAnchor().getConfigData()
            .setDebugBits(m_DebugBitsTxtField.getText().length() > 0
                ? Long.parseLong(m_DebugBitsTxtField.getText(), 16) : 0L);

        /*
         * Parse the debug bits again, falling back to 0 if the text is not
         * valid hex.
         */
        try
        {
            MainAnchorPoint.getAnchor().getConfigData()
                .setDebugBits(Long.parseLong(m_DebugBitsTxtField.getText(), 16));
        }
        catch (Exception e)
        {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
            {
                RMLogger.logOutput(getClass().getSimpleName(),
                                   "Could not save debug bits; setting them to 0",
                                   RMLogger.DEBUG_CAT_WARN);
            }
            MainAnchorPoint.getAnchor().getConfigData().setDebugBits(0L);
        }

        /*
         * If local device property to write debugging info to log file is set,
         * set the related system property. If it has been turned OFF, set the
         * bits to 0.
         */
        if (onConfigScreen)
        {

            // When bit 0x80000 of the device properties is set, the debug bits are copied into the
            // write-to-file bits; otherwise those bits are cleared. Both callers in this class
            // pass true, so this branch runs on every save.
            if ((MainAnchorPoint.getAnchor().getConfigData()
                .getDeviceProperties() & 0x80000L) == 0x80000L)
            {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                {
                    RMLogger.logOutput(getClass().getSimpleName(),
                                       "Local device property to debug to log file is on.",
                                       RMLogger.DEBUG_CAT_FLOW);
                }
                MainAnchorPoint.getAnchor().getConfigData()
                    .setDdbgWrite2FileBits(MainAnchorPoint.getAnchor().getConfigData()
                        .getDebugBits());
            }
            else
            {
                MainAnchorPoint.getAnchor().getConfigData().setDdbgWrite2FileBits(0L);
            }
        }

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
        {
            RMLogger.logOutput(getClass().getSimpleName(),
                               "Save - devicePropertiesHexString: "
                                   + BaseConversion.stringToHex(m_DevicePropertiesTxtField.getText()),
                               RMLogger.DEBUG_CAT_FLOW);

            RMLogger.logOutput(getClass().getSimpleName(),
                               "Save - devicePropertiesHexString - Long.toHexString: "
                                   + Long.toHexString(m_DevicePropertiesTxtField.getText().length() > 0
                                       ? Long.parseLong(m_DevicePropertiesTxtField.getText(), 16) : 0L),
                               RMLogger.DEBUG_CAT_FLOW);
        }

        // Completeness is checked only after config data has been updated, so when the check fails
        // the typed values stay in config data. Only the log cleanup, communication reset, locale
        // change and backup are skipped.
        if (!MainAnchorPoint.getAnchor().getConfigData().isConfigurationComplete())
        {
            /*
             * The configuration is not complete yet; report it and do not
             * save.
             */
            m_UIController.showException(AlertsText.error(),
                                         StringsText.completeConfig());
            // Returning false keeps the user on this screen, because both callers navigate only on
            // true.
            return false;

        }

        if (onConfigScreen)
        {
            /*
             * If no debug flags are set or the debug writing to file property
             * is not set, delete the log file.
             */
            if ((RMLogger.DEBUG_FLAG == 0L)
                || ((MainAnchorPoint.getAnchor().getConfigData()
                    .getDeviceProperties() & 0x80000L) != 0x80000L))
            {
                // The log file is deleted when DEBUG_FLAG is 0 or when bit 0x80000 of the device
                // properties is clear.
                RMLogger.deleteLogFile();
            }
        }

        /*
         * At this point, the configuration is determined complete. Reset all
         * communication-related status before returning to the Login Screen.
         */
        if (needToResetCommConfig())
        {
            // This reset happens only after a complete configuration has passed the check above.
            MainAnchorPoint.getAnchor().resetCommunicationConfig();
        }

        /*
         * Save the locale if different than the currently selected one.
         */
        if (MainAnchorPoint.getAnchor().getSelectedLocale() != m_localeComboBox.getSelectedIndex())
        {

            // The stored selected locale is compared as an int with the combo index. When they
            // differ, the locale at that index is applied and the left button font is regenerated;
            // for example, picking the second entry applies getSupportedLocales()[1].
            MainAnchorPoint.getAnchor()
                .setLocale(MainAnchorPoint.getAnchor().getSupportedLocales()[m_localeComboBox.getSelectedIndex()]);
            RMMobileFontResource.generateLeftContainerBtnFnt();

        }

        /* Regenerate the left container button font */
        RMMobileFontResource.generateLeftContainerBtnFnt();

        // Backup runs last so that it writes the final field texts and m_ServerIP. Its storage
        // alerts do not change the true result, so navigation to login still happens.
        this.backup();

        return true;

    }

    /**
     * Returns to the Login screen without saving the communication
     * parameters.
     */
    private void cancelPressed()
    {
        // Nothing from the fields is written here, but values that settingsPressed or debugPressed
        // already pushed into config data stay there.
        UIController.getInstance().resetLeftContainer();
        UIController.getInstance().displayLoginScreen();
    }

    /**
     * saveState runs first, so the entries survive the trip to the device-properties screen: when
     * this form is rebuilt, createCentralPanel reads them back from config data.
     */
    private void settingsPressed()
    {
        saveState();
        UIController.getInstance().resetLeftContainer();
        m_UIController.displayDevicePropertiesScreen();
    }

    /**
     * Same pattern as settingsPressed, leading to the debug-properties screen.
     */
    private void debugPressed()
    {
        saveState();
        UIController.getInstance().resetLeftContainer();
        m_UIController.displayDebugPropertiesScreen();
    }

    /**
     * Copies the values of the text boxes into the anchor's config data.
     * 
     * @return boolean
     */
    private boolean saveState()
    {

        // Stores the raw field text through the String setters, so TTL and retry values are not
        // parsed here. savePressed sets them again the same way.
        if (m_ServerPortField.getText() != null)
        {
            // A null field text is stored as an empty port; the retry, TTL and device ID fields
            // below follow the same rule.
            MainAnchorPoint.getAnchor().getConfigData().setPort(m_ServerPortField.getText());
        }
        else
        {
            MainAnchorPoint.getAnchor().getConfigData().setPort("");
        }

        if (m_RetryLimitField.getText() != null)
        {
            MainAnchorPoint.getAnchor().getConfigData()
                .setRetryLimit(m_RetryLimitField.getText());
        }
        else
        {
            MainAnchorPoint.getAnchor().getConfigData().setRetryLimit("");
        }

        if (m_AckTTLField.getText() != null)
        {
            MainAnchorPoint.getAnchor().getConfigData().setTTL(m_AckTTLField.getText());
        }
        else
        {
            MainAnchorPoint.getAnchor().getConfigData().setTTL("");
        }

        if (m_DeviceIDField.getText() != null)
        {
            MainAnchorPoint.getAnchor().getConfigData().setDeviceID(m_DeviceIDField.getText());
        }
        else
        {
            MainAnchorPoint.getAnchor().getConfigData().setDeviceID("");
        }

        // An empty (cleared) field stores 0, as a null one does. Long.parseLong with radix 16
        // throws NumberFormatException on non-hex text. Nothing in this method catches it, so a
        // bad properties or debug entry stops saveState before the server address is composed.
        // The caller (savePressed, settingsPressed or debugPressed) stops with it.
        if (m_DevicePropertiesTxtField.getText() != null && m_DevicePropertiesTxtField.getText().length() > 0)
        {
            // Example: the text "80000" parses to 524288; any character outside 0-9 and A-F makes
            // parseLong throw.
            MainAnchorPoint.getAnchor().getConfigData()
                .setDeviceProperties(Long.parseLong(m_DevicePropertiesTxtField.getText(),
                                                    16));
        }
        else
        {
            MainAnchorPoint.getAnchor().getConfigData().setDeviceProperties(0L);
        }

        if (m_DebugBitsTxtField.getText() != null && m_DebugBitsTxtField.getText().length() > 0)
        {
            MainAnchorPoint.getAnchor().getConfigData()
                .setDebugBits(Long.parseLong(m_DebugBitsTxtField.getText(), 16));
        }
        else
        {
            MainAnchorPoint.getAnchor().getConfigData().setDebugBits(0L);
        }


        m_ServerIP = m_serverIP1stThree.getText().trim() + "."
            + m_serverIP2ndThree.getText().trim() + "."
            + m_serverIP3rdThree.getText().trim() + "."
            + m_serverIPLastThree.getText().trim();

        if (m_ServerIP != null && m_ServerIP != "" && m_ServerIP != "...")
        {
            MainAnchorPoint.getAnchor().getConfigData().setIPAddr(m_ServerIP);
        }
        else
        {
            MainAnchorPoint.getAnchor().getConfigData().setIPAddr("");
        }

        return true;

    }

    /**
     * Perform a simple IP validation. Returns an exception string in case of
     * any detected inconsistencies, null if success.
     * 
     * @param ipAddressString
     * @return String
     */
    private String isValidIPFormat(String ipAddressString)
    {

        // Returns null when the address passes every check, and otherwise a message that it also
        // logs when the warning category is enabled. The checks run in order: length, segment
        // count, then each segment.
        String exceptionString;

        try
        {
            /*
             * Start with overall length check, must be 15 characters or less.
             */
            if (ipAddressString.length() > 15)
            {
                exceptionString =
                    "IP '"
                        + ipAddressString
                        + "' is too long, "
                        + ipAddressString.length()
                        + ".";

                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
                {
                    RMLogger.logOutput(getClass().getSimpleName(),
                                       exceptionString,
                                       RMLogger.DEBUG_CAT_WARN);
                }
                return exceptionString;
            }

            /*
             * Make sure the IP contains 4 segments, each of them numeric.
             */
            String ipParts[] = StringHelpers.split(ipAddressString, '.', true);

            // Any count other than four, for example "10.0.12" with three segments, is rejected.
            if (ipParts.length != 4)
            {
                exceptionString =
                    "IP '"
                        + ipAddressString
                        + "' has wrong number of segments, "
                        + ipParts.length
                        + ".";

                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
                {
                    RMLogger.logOutput(getClass().getSimpleName(),
                                       exceptionString,
                                       RMLogger.DEBUG_CAT_WARN);
                }
                return exceptionString;
            }

            for (int ipIndex = 0; ipIndex < ipParts.length; ipIndex++)
            {
                try
                {
                    // This only checks that the segment parses as an int; the value's range is not
                    // checked, so "300" or "-1" passes.
                    Integer.parseInt(ipParts[ipIndex]);

                }
                catch (NumberFormatException nfe)
                {
                    exceptionString =
                        "IP '"
                            + ipAddressString
                            + "' has non-numeric segment#"
                            + (ipIndex + 1)
                            + ", '"
                            + ipParts[ipIndex]
                            + "'.";

                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
                    {
                        RMLogger.logOutput(getClass().getSimpleName(),
                                           exceptionString,
                                           RMLogger.DEBUG_CAT_WARN);
                    }
                    return exceptionString;

                }

            }

            /* If we get here, the IP format validation is OK */

            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
            {
                RMLogger.logOutput(getClass().getSimpleName(), "IP '"
                    + ipAddressString + "' is valid format.",
                                   RMLogger.DEBUG_CAT_WARN);
            }

            // null signals success to the caller; any failure returns a message string.
            return null;

        }
        catch (Exception e)
        {
            // Also covers null input: length() on null throws inside the try, so the method
            // returns a message instead of throwing.
            exceptionString =
                "Exception trying to validate IP '"
                    + ipAddressString
                    + "' format - "
                    + e.toString();

            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
            {
                RMLogger.logOutput(getClass().getSimpleName(),
                                   exceptionString,
                                   RMLogger.DEBUG_CAT_WARN);
            }
            return exceptionString;
        }

    }

    /**
     * Instance field initializers run before the constructor body, so this listener and the three
     * below already exist when initScreen attaches them in setupLeftPanel and createCentralPanel.
     */
    private ActionListener   saveListener        = new ActionListener() {
                                                     // Save the configuration
                                                     // and return to login
                                                     public void actionPerformed(ActionEvent evt)
                                                     {

                                                         if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
                                                         {
                                                             RMLogger.logOutput(getClass().getSimpleName(),
                                                                                "Save Pressed",
                                                                                RMLogger.DEBUG_CAT_UI);
                                                         }

                                                         // Pressing Save will
                                                         // attempt to validate
                                                         // and then get back
                                                         // out to the login
                                                         // screen
                                                         if (savePressed(true))
                                                         {
                                                             UIController.getInstance()
                                                                 .resetLeftContainer();
                                                             UIController.getInstance()
                                                                 .displayLoginScreen();
                                                         }
                                                     }
                                                 };

    /**
     * Logs the press at the UI category, then leaves through cancelPressed without saving.
     */
    private ActionListener   cancelListener      = new ActionListener() {
                                                     // Cancel without saving
                                                     // the configuration, but
                                                     // returning to Login
                                                     // screen
                                                     public void actionPerformed(ActionEvent evt)
                                                     {
                                                         RMLogger.logOutput(getClass().getSimpleName(),
                                                                            "Cancel Pressed",
                                                                            RMLogger.DEBUG_CAT_UI);

                                                         cancelPressed();
                                                     }

                                                 };
    /**
     * Wired to the "=" button beside the properties field.
     */
    private ActionListener   settingsListener    = new ActionListener() {

                                                     public void actionPerformed(ActionEvent evt)
                                                     {
                                                         settingsPressed();
                                                     }
                                                 };
    /**
     * Wired to the "=" button beside the debug field.
     */
    private ActionListener   debugListener       = new ActionListener() {

                                                     public void actionPerformed(ActionEvent evt)
                                                     {
                                                         debugPressed();
                                                     }
                                                 };

    /**
     * Returns a container with the IP label on the west side and the four segment fields in a
     * horizontal box on the east side. It also sets m_FieldWidth from that box, which is why
     * createCentralPanel calls it before building any other row.
     */
    private Container createServerIPFields()
    {

        Container pair = new Container(new BorderLayout());
        Container ipFields = new Container(new BoxLayout(BoxLayout.X_AXIS));

        MediumFontLabel ipLabel = new MediumFontLabel(LabelsText.ip(),
                                                      1);
        // The label's preferred size is read, its width kept non-negative with Math.max, and the
        // size set back explicitly.
        Dimension size = ipLabel.getPreferredSize();
        size.setWidth(Math.max(size.getWidth(), 0));
        ipLabel.setPreferredSize(size);
        ipLabel.getStyle().setBgTransparency(0);

        pair.addComponent(BorderLayout.WEST, ipLabel);

        m_serverIP1stThree = new MediumFontTextField("IP1",
                                                     "",
                                                     3,
                                                     TextArea.NUMERIC,
                                                     3,
                                                     "");
        ipFields.addComponent(m_serverIP1stThree);

        m_serverIP2ndThree = new MediumFontTextField("IP2",
                                                     "",
                                                     3,
                                                     TextArea.NUMERIC,
                                                     3,
                                                     "");
        ipFields.addComponent(m_serverIP2ndThree);

        m_serverIP3rdThree = new MediumFontTextField("IP3",
                                                     "",
                                                     3,
                                                     TextArea.NUMERIC,
                                                     3,
                                                     "");
        ipFields.addComponent(m_serverIP3rdThree);

        m_serverIPLastThree = new MediumFontTextField("IP4",
                                                      "",
                                                      3,
                                                      TextArea.NUMERIC,
                                                      3,
                                                      "");
        ipFields.addComponent(m_serverIPLastThree);

        // Measured while the four fields sit alone in their box, so the width covers exactly the
        // four segments.
        m_FieldWidth = ipFields.getPreferredW();
        pair.addComponent(BorderLayout.EAST, ipFields);

        return pair;
    }

    /**
     * Splits the given IP address into the four IP segment fields.
     * 
     * @param ip
     */
    private void setServerIPFields(String ip)
    {
        m_serverIP1stThree.setText(ip.substring(0, ip.indexOf(".")));

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
        {
            RMLogger.logOutput(getClass().getSimpleName(),
                               "setServerIPFields - m_serverIP1stThree.getText(): "
                                   + m_serverIP1stThree.getText(),
                               RMLogger.DEBUG_CAT_FLOW);
        }

        // Starts one past the first segment (2 + 1 = 3) and ends at the next dot (index 4), giving
        // "0".
        m_serverIP2ndThree.setText(ip.substring(m_serverIP1stThree.getText()
            .trim()
            .length() + 1, ip.indexOf(".", m_serverIP1stThree.getText()
            .trim()
            .length() + 1)));

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
        {
            RMLogger.logOutput(getClass().getSimpleName(),
                               "setServerIPFields - m_serverIP2ndThree.getText(): "
                                   + m_serverIP2ndThree.getText(),
                               RMLogger.DEBUG_CAT_FLOW);
        }

        // Starts at 2 + 1 + 1 + 1 = 5 and ends at the dot at 7, giving "12".
        m_serverIP3rdThree.setText(ip.substring(m_serverIP1stThree.getText()
            .trim()
            .length()
            + 1
            + m_serverIP2ndThree.getText().trim().length()
            + 1, ip.indexOf(".", m_serverIP1stThree.getText()
            .trim()
            .length()
            + 1 + m_serverIP2ndThree.getText().trim().length() + 1)));

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
        {
            RMLogger.logOutput(getClass().getSimpleName(),
                               "setServerIPFields - m_serverIP3rdThree.getText(): "
                                   + m_serverIP3rdThree.getText(),
                               RMLogger.DEBUG_CAT_FLOW);
        }

        // Starts at 5 + 2 + 1 = 8 and runs to the end of the string, giving "7".
        m_serverIPLastThree.setText(ip.substring(m_serverIP1stThree.getText()
            .trim()
            .length()
            + 1
            + m_serverIP2ndThree.getText().trim().length()
            + 1
            + m_serverIP3rdThree.getText().trim().length() + 1, ip.length()));

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
        {
            RMLogger.logOutput(getClass().getSimpleName(),
                               "m_serverIPLastThree.getText(): "
                                   + m_serverIPLastThree.getText(),
                               RMLogger.DEBUG_CAT_FLOW);
        }
    }

    /**
     * Backs up the configuration to external storage.
     * 
     */
    private void backup()
    {
        // "mounted" is the value Environment.getExternalStorageState returns when external storage
        // is available for reading and writing; any other state only shows an alert.
        if (!"mounted".equals(Environment.getExternalStorageState()))
        {
            m_UIController.showException(AlertsText.error(),
                                         StringsText.sdcardUnallowed());
        }
        else
        {
            // The argument order here (ID, address, port, TTL, retry, properties, debug) is the
            // order restore expects from read(), indices 0 to 6.
            if (!(new ConfigStoreHelper(MainAnchorPoint.getAnchor()).write((m_DeviceIDField.getText()),
                                                                           (m_ServerIP),
                                                                           (m_ServerPortField.getText()),
                                                                           (m_AckTTLField.getText()),
                                                                           (m_RetryLimitField.getText()),
                                                                           (m_DevicePropertiesTxtField.getText()),
                                                                           (m_DebugBitsTxtField.getText()))))
            {
                m_UIController.showException(AlertsText.error(),
                                             StringsText.sdcardFailedWrite());
            }
        }
    }

    /**
     * Loads the fields from the anchor's config data. Returns true if the
     * values were loaded.
     * */
    private boolean loadConfig()
    {

        /*
         * The config may still be incomplete; then do nothing.
         */
        if (m_AnchorPt.getConfigData().isConfigurationComplete())
        {
            // Any exception while filling the fields lands in the catch below, and the method then
            // returns false.
            try
            {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                {
                    RMLogger.logOutput(getClass().getSimpleName(),
                                       "constructor - ConfigData.getDeviceProperties: "
                                           + m_AnchorPt.getConfigData()
                                               .getDeviceProperties(),
                                       RMLogger.DEBUG_CAT_FLOW);
                }

                m_DeviceIDField.setText(m_AnchorPt.getConfigData()
                    .getDeviceID());

                // Throws when the stored IP is null or has fewer than three dots; that exception
                // is caught below.
                setServerIPFields(m_AnchorPt.getConfigData().getIPAddr());

                m_ServerPortField.setText(m_AnchorPt.getConfigData().getPort());

                // A TTL of 0 counts as unset and leaves the field empty rather than showing "0";
                // the retry limit below follows the same rule.
                if (m_AnchorPt.getConfigData().getTTL() == 0)
                {
                    m_AckTTLField.setText("");
                }
                else
                {
                    m_AckTTLField.setText(Integer.toString(m_AnchorPt.getConfigData()
                        .getTTL()));
                }

                if (m_AnchorPt.getConfigData().getRetryLimit() == 0)
                {
                    m_RetryLimitField.setText("");
                }
                else
                {
                    m_RetryLimitField.setText(Integer.toString(m_AnchorPt.getConfigData()
                        .getRetryLimit()));
                }

                m_DevicePropertiesTxtField.setText(Long.toString(m_AnchorPt.getConfigData()
                    .getDeviceProperties(), 16).toUpperCase());

                m_DebugBitsTxtField.setText(Long.toString(m_AnchorPt.getConfigData()
                    .getDebugBits(), 16).toUpperCase());

                // Select the current locale, if found, in the locales list
                Locale locale = m_AnchorPt.getLocale();
                Locale[] locales = m_AnchorPt.getSupportedLocales();
                // Matches on the language code only, so any locale whose language is "es" selects
                // the Spanish entry. When nothing matches, the combo keeps its current selection.
                for (int i = 0; i < locales.length; i++)
                {
                    if (locales[i].getLanguage().equals(locale.getLanguage()))
                    {
                        m_localeComboBox.setSelectedIndex(i);
                        break;
                    }
                }

                // true tells createCentralPanel that restore is not needed.
                return true;

            }
            catch (Exception e)
            {
                // The exception is swallowed, and the false result makes createCentralPanel fall
                // back to restore.
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
                {
                    RMLogger.logOutput(getClass().getSimpleName(),
                                       "Caught Exception trying to load config values, ignoring since they will be updated from this form.",
                                       RMLogger.DEBUG_CAT_WARN);
                }
            }

        }

        return false;

    }

    /**
     * Restores the config fields from external storage.
     * 
     */
    private void restore()
    {

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
        {
            RMLogger.logOutput(getClass().getSimpleName(),
                               "Performing restore",
                               RMLogger.DEBUG_CAT_UI);
        }

        // When storage is not mounted, the fields stay as createCentralPanel left them.
        if (!"mounted".equals(Environment.getExternalStorageState()))
        {
            m_UIController.showException(AlertsText.error(),
                                         StringsText.sdcardUnallowed());
        }
        else
        {

            // A null result from read() leaves the fields untouched apart from the log line.
            String[] data = new ConfigStoreHelper(m_AnchorPt).read();
            if (data == null)
            {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
                {
                    RMLogger.logOutput(getClass().getSimpleName(),
                                       "Could not create/access config file on SD Card",
                                       RMLogger.DEBUG_CAT_WARN);
                }
            }
            else
            {
                // The indices follow the argument order used by backup's write call.
                m_DeviceIDField.setText(data[0]);

                setServerIPFields(data[1]);

                m_ServerPortField.setText(data[2]);

                m_AckTTLField.setText(data[3]);

                m_RetryLimitField.setText(data[4]);
                m_DevicePropertiesTxtField.setText(data[5]);

                try
                {
                    // This try catches an exception raised when index 6 is read, for example when
                    // read() returned fewer than seven entries, and the field then falls back to
                    // "0".
                    m_DebugBitsTxtField.setText(data[6]);
                }
                catch (Exception e)
                {
                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
                    {
                        RMLogger.logOutput(getClass().getSimpleName(),
                                           "Could not restore debugBits; defaulting them to 0",
                                           RMLogger.DEBUG_CAT_WARN);
                    }
                    m_DebugBitsTxtField.setText("0");
                }

            }
        }
    }

    /**
     * Dispatches the form's commands and keeps the form as parent, so the help, system-info and
     * admin screens receive a screen to refer back to.
     */
    private class M_CommandListener implements ActionListener
    {

        private ConfigSettingsScreen parent;

        /**
         * Standard constructor
         * 
         * @param parent <code>ConfigSettingsScreen</code> - parent of this listener
         */
        public M_CommandListener(ConfigSettingsScreen parent)
        {
            this.parent = parent;
        }

        /**
         * Standard interface command action. This method redirects according to
         * which command was sent. The following commands are handled:
         * "Help," "System Info," "Administrator Settings," "Save," and
         * "Cancel."
         */
        public void actionPerformed(ActionEvent event)
        {
            // Commands are matched by object equality against the fields set in setCommands.
            if (event.getCommand().equals(m_helpCommand))
            {
                // Redirect to the help screen
                UIController.getInstance()
                    .setCurrentScreen(new HelpScreen(m_AnchorPt, parent,
                                                     HelpScreen.CONFIGURATION_SCREEN));
            }
            else if (event.getCommand().equals(m_SystemInfoCommand))
            {
                new SystemInfoScreen(m_AnchorPt, parent);

            }
            else if (event.getCommand().equals(m_AdminSettingsCommand))
            {
                new AdminPasswordScreen(m_AnchorPt, parent);
            }
            else if (event.getCommand().equals(m_saveCommand))
            {
                // Pressing Save will attempt to validate and then get back
                // out to the login screen
                if (savePressed(true))
                {

                    UIController.getInstance().resetLeftContainer();
                    UIController.getInstance().displayLoginScreen();
                }
            }
            else if (event.getCommand().equals(m_CancelCommand))
            {
                // We cancel without resetting status.
                UIController.getInstance().resetLeftContainer();

                cancelPressed();

            }
        }
    }

    /**
     * The back key behaves like Cancel: it returns to login without saving.
     */
    public void backPressed()
    {
        cancelPressed();
    }

    /**
     * Drops the panel references and removes all components and commands before the form is
     * disposed.
     */
    public void preDispose()
    {
        m_centralPanel = null;
        m_leftPanel = null;
        setUnselectedStyle(null);
        removeAll();
        removeAllCommands();
    }
}
