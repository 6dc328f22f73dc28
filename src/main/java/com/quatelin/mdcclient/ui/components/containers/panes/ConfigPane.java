/*
 * Lets the user view and edit the device configuration held in MainAnchorPoint's config data. Text
 * fields sit in a table-based central container beside a left container with Save, Cancel and
 * System-info buttons. Each build of the central container refills the fields from config data,
 * and when every value is unset it falls back to loadConfig or to the SD-card backup read by
 * restore. The hex device-properties text decides which optional rows are shown: PTT activation,
 * WVA IP, and NMEA IP and port. Button presses go to actionPerformed, which stores values when
 * saving, records the next pane in m_NextScreen and dismisses; onDismiss then hands that pane
 * back.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import android.os.Environment;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.tasks.PTTActivationTask;
import com.quatelin.mdcclient.lib.utils.BaseConversion;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.device.ConfigStoreHelper;
import com.quatelin.mdcclient.protocol.messages.ConfigRequestMessage;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.SingleCharButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Component;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.table.TableLayout;

/**
 * This is the UI pane for setting various configuration
 * values for the MDC device.  It displays the device properties,
 * device id, TTL, Retry limit, and the server IP address.
 *
 */
public class ConfigPane extends LeftButtonPane {

    /**
     * Shared logger singleton; its current flags seed the initial debug-bits text in the
     * constructor.
     */
    private RMLogger logger = RMLogger.getInstance();
    /**
     * Input fields are created once in the constructor and reused on every rebuild, so build
     * detaches them with orphanEverything before adding them again. The PTT, WVA and NMEA fields
     * exist even while their rows are hidden, and storeValues, saveState and backup still read
     * their text.
     */
    private MediumTextField m_DeviceIDField,
            m_ServerIPField,
            m_ServerPortField,
            m_AckTTLField,
            m_RetryLimitField,
            m_DevicePropertiesTxtField,
            m_DebugBitsTxtField,
            m_PTTActivationField,
            m_WVAIPField,
    		m_NmeaIPField,
    		m_NmeaPortField;
    /**
     * Kept as fields, unlike the other labels that build creates fresh, because the data-change
     * listener adds and removes these two by identity.
     */
    private MediumLabel m_PTTActivationLabel, m_WVAIPLabel;
    /**
     * Each of the three buttons sends its presses to actionPerformed on this pane. The two '='
     * buttons save state and open the device-settings or debug-settings pane, and 'A' starts PTT
     * activation.
     */
    private SingleCharButton m_SettingsButton,
                                m_DebugButton,
                                m_ActivatePTTButton;
    /**
     * Pane to show after dismissal. It stays null until actionPerformed picks one, so onDismiss
     * returns null if it is called before any event has been handled.
     */
    private DisplayContainer m_NextScreen;
    /**
     * Device ID text as it stood when build finished. Save compares the edited ID with it to
     * decide whether the outbound queue is cleared and a new config requested.
     */
    private String m_OriginalDeviceID;

    /**
     * Creates every field and button first, then registers the left and central containers, whose
     * build methods use these fields through ConfigPane.this.
     */
    public ConfigPane() {
        super(true);
        m_NextScreen = null;
        m_OriginalDeviceID = "";
        m_DeviceIDField = new MediumTextField("ID","",12,2);
        m_ServerIPField = new MediumTextField("Server","",12,9);
        m_ServerPortField = new MediumTextField("Port","",12,2);
        m_AckTTLField = new MediumTextField("TTL","",12,2);
        m_RetryLimitField = new MediumTextField("Retry","",12,2);
        // Both hex fields start from the current values as uppercase hex, so properties 0x400 show
        // as '400'. Build later overwrites both from config data.
        m_DevicePropertiesTxtField = new MediumTextField("Properties",
                Long.toHexString(
                    MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties()).toUpperCase()
                ,9,7,16,"0");
        m_DebugBitsTxtField = new MediumTextField("Debug",
                Long.toHexString(
                    logger.getLogFlags())
                .toUpperCase()
            ,9,7,16,"0");
        m_PTTActivationField = new MediumTextField("PTT","",9,0,16,"");
        m_PTTActivationLabel = new MediumLabel(LabelsText.pttActivationCode());

        //wva ip
        m_WVAIPField = new MediumTextField("WVA","",12,9);
        m_NmeaIPField = new MediumTextField("NmeaIP","",12,9);
        m_NmeaPortField = new MediumTextField("NmeaPort","",12,2);
        m_WVAIPLabel = new MediumLabel(LabelsText.wvaIP());

        m_SettingsButton = new SingleCharButton("=");
        m_DebugButton = new SingleCharButton("=");
        m_ActivatePTTButton = new SingleCharButton("A");
        // Pane type and the two containers are set last, after all the components their build
        // methods touch already exist.
        setPaneType(PANETYPE_CONFIG_PANE);
        setLeftContainer(new ConfigSettingsLeftContainer());
        setCentralContainer(new ConfigSettingsCentralContainer());       
    }

    /**
     * Leaving this pane goes through actionPerformed, which always ends by calling dismiss().
     */
    @Override
    public void backPressed() {
        // Back is disabled for this pane
    }

    @Override
    public String getTitle()
    {
        return "Configuration";
    }

    /**
     * Returns the pane chosen by the latest actionPerformed call: Save and Cancel lead to
     * LoginPane, and the '=' buttons and System info lead to their own panes.
     */
    @Override
    public DisplayContainer onDismiss() {
        return m_NextScreen;
    }


    /**
     * Detaches each reusable field and the two '=' buttons from whatever container holds them, so
     * build can add them again without a component having two parents.
     */
    private void orphanEverything() {
        m_DeviceIDField.removeFromParent();
        m_ServerIPField.removeFromParent();
        m_ServerPortField.removeFromParent();
        m_AckTTLField.removeFromParent();
        m_RetryLimitField.removeFromParent();
        m_DevicePropertiesTxtField.removeFromParent();
        m_DebugBitsTxtField.removeFromParent();
        m_SettingsButton.removeFromParent();
        m_DebugButton.removeFromParent();
        m_PTTActivationField.removeFromParent();
        m_WVAIPField.removeFromParent();
        if (m_NmeaIPField != null) {
        	m_NmeaIPField.removeFromParent();
        }
        if (m_NmeaPortField != null) {
        	m_NmeaPortField.removeFromParent();
        }
    }

    /**
     * Left button column: button 0 is Save, button 2 is System info and button 4 is Cancel.
     * actionPerformed matches events against these through getButton0, getButton2 and getButton4.
     */
    public class ConfigSettingsLeftContainer extends LeftContainer {

        @Override
        public void build() {
            // Clears the buttons from an earlier build before setting new text, so a rebuild
            // starts from a known state.
            ConfigPane.this.getLeftContainer().resetButtons();
            ConfigPane.this.getLeftContainer().setButton0Text(ButtonText.save());
            ConfigPane.this.getLeftContainer().getButton0().setDefaultAttributes();

            ConfigPane.this.getLeftContainer().setButton4Text(ButtonText.cancel());
            ConfigPane.this.getLeftContainer().getButton4().setDefaultAttributes();

            ConfigPane.this.getLeftContainer().setButton2Text(ButtonText.systemInfo());
            ConfigPane.this.getLeftContainer().getButton2().setDefaultAttributes();

            // request a new config
            try {
                ConfigRequestMessage configMsg = ConfigRequestMessage.createMessage();
                configMsg.request();
            } catch (Exception e) {
                RMLogger.getInstance().e(this, "failed to obtain new config");
            }
        }
    }

    /**
     * Central grid of label and value rows; its build lays out the rows, fills them, and handles
     * the fallback to stored configuration.
     */
    public class ConfigSettingsCentralContainer extends CentralContainer {

        /**
         * Seven rows by three columns. Most rows put a label in the first column and a field
         * spanning the other two; the properties, debug and PTT rows use all three cells for a
         * label, a button and a field.
         */
        TableLayout m_Layout = new TableLayout(7,3);
        /**
         * Created at most once and attached to the properties field only once, so repeated builds
         * do not stack listeners on that field.
         */
        private DataChangedListener m_PropertiesListener;

        public ConfigSettingsCentralContainer() {
            setLayout(m_Layout);
        }

        /**
         * Rebuilds from scratch. removeAll empties this container and orphanEverything detaches
         * the shared fields from any other parent; then rows are added in display order and the
         * fields are filled last.
         */
        @Override
        public void build() {
            this.removeAll();
            orphanEverything();

            this.getStyle().setBgColor(0x444444);

            MediumLabel serviceIDLabel = new MediumLabel(LabelsText.deviceID());
            TableLayout.Constraint deviceIDFieldConstraint = m_Layout.createConstraint();
            deviceIDFieldConstraint.setHorizontalSpan(2);
            deviceIDFieldConstraint.setHorizontalAlign(Component.RIGHT);
            this.addComponent(serviceIDLabel);
            this.addComponent(deviceIDFieldConstraint, m_DeviceIDField);

            TableLayout.Constraint serverIPFieldConstraint = m_Layout.createConstraint();
            serverIPFieldConstraint.setHorizontalSpan(2);
            serverIPFieldConstraint.setHorizontalAlign(Component.RIGHT);
            this.addComponent(new MediumLabel(LabelsText.ip()));
            this.addComponent(serverIPFieldConstraint, m_ServerIPField);

            TableLayout.Constraint serverPortFieldConstraint = m_Layout.createConstraint();
            serverPortFieldConstraint.setHorizontalSpan(2);
            serverPortFieldConstraint.setHorizontalAlign(Component.RIGHT);
            this.addComponent(new MediumLabel(LabelsText.port()));
            this.addComponent(serverPortFieldConstraint, m_ServerPortField);

            //only add if nmea IP bit set
            if (isNmeaBitOn(m_DevicePropertiesTxtField.getText())) {
	            TableLayout.Constraint nmeaIPFieldConstraint = m_Layout.createConstraint();
	            nmeaIPFieldConstraint.setHorizontalSpan(2);
	            nmeaIPFieldConstraint.setHorizontalAlign(Component.RIGHT);
	            this.addComponent(new MediumLabel(LabelsText.nmeaIP()));
	            this.addComponent(nmeaIPFieldConstraint, m_NmeaIPField);
	            
	            TableLayout.Constraint nmeaPortFieldConstraint = m_Layout.createConstraint();
	            nmeaPortFieldConstraint.setHorizontalSpan(2);
	            nmeaPortFieldConstraint.setHorizontalAlign(Component.RIGHT);
	            this.addComponent(new MediumLabel(LabelsText.nmeaPort()));
	            this.addComponent(nmeaPortFieldConstraint, m_NmeaPortField);
            }

            TableLayout.Constraint ttlFieldConstraint = m_Layout.createConstraint();
            ttlFieldConstraint.setHorizontalSpan(2);
            ttlFieldConstraint.setHorizontalAlign(Component.RIGHT);
            this.addComponent(new MediumLabel(LabelsText.ttl()));
            this.addComponent(ttlFieldConstraint, m_AckTTLField);

            TableLayout.Constraint retryFieldConstraint = m_Layout.createConstraint();
            retryFieldConstraint.setHorizontalSpan(2);
            retryFieldConstraint.setHorizontalAlign(Component.RIGHT);
            this.addComponent(new MediumLabel(LabelsText.retry()));
            this.addComponent(retryFieldConstraint, m_RetryLimitField);

            m_SettingsButton.addActionListener(ConfigPane.this);
            this.addComponent(new MediumLabel(LabelsText.deviceProp()));
            this.addComponent(m_SettingsButton);
            this.addComponent(m_DevicePropertiesTxtField);
            if (m_PropertiesListener == null) {
            // Keeps the optional rows in step with edits. On each change of the properties text,
            // the PTT row (label, 'A' button and field) is appended when bit 0x200000000 is set
            // and removed when it is clear, and the WVA row follows bit 0x40000000000 the same
            // way. The contains checks make repeated notifications with unchanged bits harmless.
            m_PropertiesListener = new DataChangedListener()
            {
                public void dataChanged(int type, int index)
                {
                    // For example, text '200000000' parses to 0x200000000, so the PTT row is
                    // added; editing it to '0' removes the row again.
                    if (isPTTBitOn(m_DevicePropertiesTxtField.getText()))
                    {
                        if (!contains(m_PTTActivationField))
                        {
                            TableLayout.Constraint constraint = m_Layout.createConstraint();
                            constraint.setHorizontalSpan(2);
                            constraint.setHorizontalAlign(Component.RIGHT);
                            addComponent(m_PTTActivationLabel);
                            addComponent(m_ActivatePTTButton);
                            addComponent(m_PTTActivationField);
                        }
                    }
                    else
                    {
                        if (contains(m_PTTActivationField))
                        {
                            removeComponent(m_PTTActivationLabel);
                            removeComponent(m_ActivatePTTButton);
                            removeComponent(m_PTTActivationField);
                        }
                    }

                    // The WVA bit appears in hex text as '40000000000', eleven digits. Its label
                    // takes the first column, and the field gets a right-aligned constraint
                    // spanning two columns.
                    if (isWVABitOn(m_DevicePropertiesTxtField.getText()))
                    {
                        if (!contains(m_WVAIPField))
                        {
                            TableLayout.Constraint constraint = m_Layout.createConstraint();
                            constraint.setHorizontalSpan(2);
                            constraint.setHorizontalAlign(Component.RIGHT);

                            addComponent(m_WVAIPLabel);

                            addComponent(constraint, m_WVAIPField);

                        }
                    }
                    else 
                    {
                        if (contains(m_WVAIPField))
                        {
                            removeComponent(m_WVAIPLabel);
                           removeComponent(m_WVAIPField);
                        }
                    }

                }

            };
            m_DevicePropertiesTxtField.addDataChangeListener(m_PropertiesListener);
            }
            m_DebugButton.addActionListener(ConfigPane.this);
            MediumLabel debugLabel = new MediumLabel(LabelsText.debugProp());
            m_ActivatePTTButton.addActionListener(ConfigPane.this);

            // Padding for the debug label: the gap between the central container width and the ID
            // label plus ID field. With a width of 300, a label of 80 and a field of 120 this
            // gives 100, so the debug label is stretched to its own width plus 100.
            int minValueFieldWidth = serviceIDLabel.getPreferredW() +
                                     m_DeviceIDField.getPreferredW();
            int preferredWidth = UIController.ScreenSize.getCentralContainerWidth();
            // Math.abs keeps the padding non-negative when the ID row is wider than the container;
            // for example, 180 minus 200 gives 20 instead of -20.
            int debugFieldWidth = Math.abs(preferredWidth - minValueFieldWidth);
            int debugLabelWidth = debugLabel.getPreferredW() + debugFieldWidth;
            debugLabel.setWidth(debugLabelWidth);
            debugLabel.setPreferredW(debugLabelWidth);
            addComponent(debugLabel);
            addComponent(m_DebugButton);
            addComponent(m_DebugBitsTxtField);
            // With the PTT bit set at build time, the PTT row is added after the debug row, and
            // its label is widened to the debug label's width so the columns line up.
            if (isPTTBitOn(m_DevicePropertiesTxtField.getText())) {
                TableLayout.Constraint constraint = m_Layout.createConstraint();
                constraint.setHorizontalSpan(2);
                constraint.setHorizontalAlign(Component.RIGHT);
                m_PTTActivationLabel.setWidth(debugLabelWidth);
                m_PTTActivationLabel.setPreferredW(debugLabelWidth);
                addComponent(m_PTTActivationLabel);
                addComponent(m_ActivatePTTButton);
                addComponent(m_PTTActivationField);
            }

            if (isPTTBitOn(m_DevicePropertiesTxtField.getText()) && !contains(m_PTTActivationField)) {
                TableLayout.Constraint constraint = m_Layout.createConstraint();
                constraint.setHorizontalSpan(2);
                constraint.setHorizontalAlign(Component.RIGHT);
                addComponent(m_PTTActivationLabel);
                addComponent(m_PTTActivationField);
            }

            // The WVA row follows the same pattern, with its field placed under the two-column
            // right-aligned constraint.
            if (isWVABitOn(m_DevicePropertiesTxtField.getText())) {
                TableLayout.Constraint constraint = m_Layout.createConstraint();
                constraint.setHorizontalSpan(2);
                constraint.setHorizontalAlign(Component.RIGHT);
                m_WVAIPLabel.setWidth(debugLabelWidth);
                m_WVAIPLabel.setPreferredW(debugLabelWidth);
                addComponent(m_WVAIPLabel);
                addComponent(constraint, m_WVAIPField);

            }

            if (isWVABitOn(m_DevicePropertiesTxtField.getText()) && !contains(m_WVAIPField)) {
                TableLayout.Constraint constraint = m_Layout.createConstraint();
                constraint.setHorizontalSpan(2);
                constraint.setHorizontalAlign(Component.RIGHT);

                addComponent(m_WVAIPLabel);

                addComponent(m_WVAIPField);
            }
            // Completeness is read before the fields are filled; further down it decides whether
            // loadConfig is tried before the SD-card restore.
            boolean isConfigComplete = MainAnchorPoint.getAnchor().getConfigData().isConfigurationComplete();
        
	        RMLogger.getInstance().log(this, "isConfigurationComplete=" + isConfigComplete, RMLogger.DEBUG_CAT_FLOW);

            // A value is copied only when it is set in config data, where a null string or a 0
            // integer counts as unset. An unset value leaves the field's existing text; for
            // example, a TTL of 0 keeps the old TTL text.
            if ( MainAnchorPoint.getAnchor().getConfigData().getServerPort() != null ) 
                m_ServerPortField.setText( MainAnchorPoint.getAnchor().getConfigData().getServerPort());
            if ( MainAnchorPoint.getAnchor().getConfigData().getRetryLimit() != 0 ) 
                m_RetryLimitField.setText(String.valueOf( MainAnchorPoint.getAnchor().getConfigData().getRetryLimit()));
            if ( MainAnchorPoint.getAnchor().getConfigData().getTTL() != 0 ) 
                m_AckTTLField.setText(String.valueOf( MainAnchorPoint.getAnchor().getConfigData().getTTL()));
            if ( MainAnchorPoint.getAnchor().getConfigData().getDeviceID() != null ) 
                m_DeviceIDField.setText(MainAnchorPoint.getAnchor().getConfigData().getDeviceID());

        // NOTE: since we'vebeen getting this for the display in the box, it is best to be consistent and
        //  explicitly do the upper case transition since there are different settings based on it's origin
            m_DevicePropertiesTxtField.setText(
                    Long.toString(MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties(), 16).toUpperCase());

            // Debug bits come from config data here, replacing the logger flags the constructor
            // used.
            m_DebugBitsTxtField.setText(
                    Long.toString(MainAnchorPoint.getAnchor().getConfigData().getDebugBits(), 16).toUpperCase());

            if ( MainAnchorPoint.getAnchor().getConfigData().getServerIP() != null )
                m_ServerIPField.setText( MainAnchorPoint.getAnchor().getConfigData().getServerIP());
            
	         // PTT activation and WVA IP are copied whatever the property bits say, so hidden
	         // fields still hold the stored values that saveState and storeValues write back.
	         // Errors are logged and ignored.
	         try {
	            if (m_PTTActivationField != null) {
	                m_PTTActivationField.setText(MainAnchorPoint.getAnchor().getConfigData().getESChatActivation());
	            }
	        } catch ( Exception e ) {
	            RMLogger.getInstance().log(this, "Error setting ESChat activation: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
	        }

	       try {
	            if (m_WVAIPField != null) {
	                m_WVAIPField.setText(MainAnchorPoint.getAnchor().getConfigData().getWVAIP());
	            }
	        } catch ( Exception e ) {
	            RMLogger.getInstance().e(this, "Error setting WVA IP: " + UsefulTools.getExceptionStackTrace(e));
	        }
	       
	       //nmea
	       if (m_NmeaIPField != null && MainAnchorPoint.getAnchor().getConfigData().getNmeaIP() != null) {
	           m_NmeaIPField.setText(MainAnchorPoint.getAnchor().getConfigData().getNmeaIP());
	       }
	       if (m_NmeaIPField != null && MainAnchorPoint.getAnchor().getConfigData().getNmeaPort() != null) {
	           m_NmeaPortField.setText(MainAnchorPoint.getAnchor().getConfigData().getNmeaPort());
	       }
	       

            // Each optional value counts as set only when its property bit is on and config data
            // holds a non-null value. With the bit off, the value is treated as unset even if it
            // is stored.
            boolean pttSet = isPTTBitOn(m_DevicePropertiesTxtField.getText()) && MainAnchorPoint.getAnchor().getConfigData().getESChatActivation() != null;
            boolean wvaSet = isWVABitOn(m_DevicePropertiesTxtField.getText()) && MainAnchorPoint.getAnchor().getConfigData().getWVAIP() != null;
            boolean nmeaIPSet = isNmeaBitOn(m_DevicePropertiesTxtField.getText()) && MainAnchorPoint.getAnchor().getConfigData().getNmeaIP() != null;
            boolean nmeaPortSet = isNmeaBitOn(m_DevicePropertiesTxtField.getText()) && MainAnchorPoint.getAnchor().getConfigData().getNmeaPort() != null;
            // The fallback runs only when nothing at all is configured: every string null, TTL and
            // retry limit 0, and no optional value set. loadConfig is tried when the config
            // reports complete; the SD-card backup is read when it does not, or when loading
            // fails.
            if (MainAnchorPoint.getAnchor().getConfigData().getServerIP() == null &&
                    MainAnchorPoint.getAnchor().getConfigData().getServerPort() == null &&
                    MainAnchorPoint.getAnchor().getConfigData().getRetryLimit() == 0 && 
                    MainAnchorPoint.getAnchor().getConfigData().getDeviceID() == null &&
                    MainAnchorPoint.getAnchor().getConfigData().getTTL() == 0 &&
                    pttSet == false &&
                    wvaSet == false &&
                    nmeaIPSet == false &&
                    nmeaPortSet == false ) {
                boolean storeLoaded = false;
                if ( isConfigComplete )
                    storeLoaded = loadConfig();

                // fall back to the SD card backup when nothing could be loaded
                if ( false == storeLoaded ) {
                    restore();
                    }
                }

            // The snapshot is taken after all filling and fallbacks, so a restored ID counts as
            // the original, and saving it unchanged does not clear the outbound queue.
            m_OriginalDeviceID = m_DeviceIDField.getText();

            // Layout widths are printed to standard output only; they play no part in the layout.
            System.out.println("PreferredW: " + this.getPreferredW());
            System.out.println("LeftCwidth: " + UIController.ScreenSize.getLeftContainerWidth());
            System.out.println("TotalWidth: " + UIController.ScreenSize.getDisplayWidth());
            System.out.println("CentralCW : " + (UIController.ScreenSize.getDisplayWidth() -
                    UIController.ScreenSize.getLeftContainerWidth()));
            System.out.println("Actual W  : " + (m_DebugBitsTxtField.getPreferredW() +
                    debugLabel.getPreferredW() +m_DebugButton.getPreferredW()));
            System.out.println("Padding   : " + debugFieldWidth);

        }
    }

    /**
     * Runs after a successful save when the ID text differs from m_OriginalDeviceID. Any queued
     * outbound messages are cleared first, then a new config is requested through the anchor; with
     * an empty queue, only the request happens.
     */
    private void deviceIdChanged() {
        int outboundMsgQueueSize =
                MainAnchorPoint.getAnchor().getOutboundMsgMgr().getOutboundQueueSize();
        if (outboundMsgQueueSize > 0) {
            // discard all previous messages since we are using a new deviceID
            RMLogger.getInstance().w(this, "OutboundMessageQueue has "
                    + outboundMsgQueueSize
                    + " messages from old deviceID. These messages are being discarded");
            MainAnchorPoint.getAnchor().getOutboundMsgMgr().clearOutboundMsgQueue();
        }

        MainAnchorPoint.getAnchor().requestConfig();
    }

    /**
     * Sources are compared one after another, and every path reaches dismiss(), so any event,
     * matched or not, closes this pane. When no branch matches, m_NextScreen keeps its previous
     * value.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource().equals(getLeftContainer().getButton0())) {
            RMLogger.getInstance().u(this, "Save Pressed");
            // The rest of Save runs only when storeValues returns true, which needs a complete
            // config. On false, m_NextScreen is left unchanged and dismiss still runs.
            if ( storeValues(true) ) {
                if ( !m_OriginalDeviceID.equals(m_DeviceIDField.getText())) {
                    deviceIdChanged();
                }
                // Connectivity checks start with the newly saved values, and Thread.yield gives
                // other threads a chance to run before the login pane is created.
                MainAnchorPoint.getAnchor().startTimeSyncAndConnectivityChecks();
                Thread.yield();
                m_NextScreen = new LoginPane();
                // PTT activation runs after saving only when the properties text has bit
                // 0x200000000 set and the bridge reports it is not yet activated.
                if (isPTTBitOn(m_DevicePropertiesTxtField.getText())) {
                    if (!ESChatBridge.getInstance().isActivated()) {
                        activatePTT();
                    }
                }
            }
        }
        if (evt.getSource().equals(getLeftContainer().getButton4())) {
            m_NextScreen = new LoginPane();
        }
        // Both '=' buttons first write the current field texts into config data, so the settings
        // panes start from the edited values and a later build of this pane refills from them.
        if (evt.getSource().equals(m_DebugButton)) {
            saveState();
            m_NextScreen = new DebugSettingsPane();
        }
        if (evt.getSource().equals(m_SettingsButton)) {
            saveState();
            m_NextScreen = new DeviceSettingsPane();
        }
        if (evt.getSource().equals(getLeftContainer().getButton2())) {
            m_NextScreen = new SystemInfoPane();
        }
        // Activation uses the field text as typed, without saving it first.
        if (evt.getSource().equals(m_ActivatePTTButton)) {
            activatePTT();
        }

        dismiss();
    }

    /**
     * Parses each field into config data, and the flag decides whether the write-to-file debug
     * bits are also updated. It shows an error and returns false when the resulting config is
     * incomplete; otherwise it backs up to the SD card and returns true.
     */
    private boolean storeValues(boolean writeDebugMsgFileBitsConfigValue) {

        logger.f(this, "Processing Save command");

        // saveState writes every field first, with null and empty guards. If a parse below fails,
        // the fields after the failing one keep the values saveState stored.
        saveState();

        logger.f(this, "After saving state");

        try {
            MainAnchorPoint.getAnchor().getConfigData().setDeviceID(m_DeviceIDField.getText());
            MainAnchorPoint.getAnchor().getConfigData().setServerIP(m_ServerIPField.getText().trim());
            MainAnchorPoint.getAnchor().getConfigData().setServerPort(m_ServerPortField.getText());
            // Integer.parseInt throws on empty or non-numeric text, such as a blank TTL. That ends
            // this block, and the error is only logged.
            MainAnchorPoint.getAnchor().getConfigData().setTTL(Integer.parseInt(m_AckTTLField.getText()));
            MainAnchorPoint.getAnchor().getConfigData().setRetryLimit(Integer.parseInt(m_RetryLimitField.getText()));
            // Properties and debug bits are parsed as hex, so '80400' gives 0x80400.
            MainAnchorPoint.getAnchor().getConfigData().setDeviceProperties(Long.parseLong(m_DevicePropertiesTxtField.getText(), 16));
            MainAnchorPoint.getAnchor().getConfigData().setDebugBits(Long.parseLong(m_DebugBitsTxtField.getText(), 16));
        } catch ( Exception e ) {
            logger.e(this, "Error saving default config settings: " + UsefulTools.getExceptionStackTrace(e) );
        }

        try {
            if (m_PTTActivationField != null && m_PTTActivationField.getText() != null) {
                logger.f(this, "set ESChat activation: " + m_PTTActivationField.getText());
                MainAnchorPoint.getAnchor().getConfigData().setESChatActivation(m_PTTActivationField.getText());
            }
            else {
                logger.f(this, "ESChat activation field is null.");
            }
        } catch ( Exception e ) {
            logger.e(this, "Error setting ESChat activation: " + UsefulTools.getExceptionStackTrace(e));
        }

        try {
            if (m_WVAIPField != null && m_WVAIPField.getText() != null) {
                logger.f(this, "set WVA IP: " + m_WVAIPField.getText());
                MainAnchorPoint.getAnchor().getConfigData().setWVAIP(m_WVAIPField.getText());
            }
            else {
                logger.f(this, "WVA IP field is null.");
            }
        } catch ( Exception e ) {
            logger.f(this, "Error setting WVA IP: " + UsefulTools.getExceptionStackTrace(e));
        }

        // Debug bits are parsed again on their own, so that text that will not parse stores 0.
        try {
            MainAnchorPoint.getAnchor().getConfigData().setDebugBits(Long.parseLong(m_DebugBitsTxtField.getText(), 16));
        } catch ( Exception e ) {
            logger.w(this, "Could not save debug bits; setting them to 0");
            MainAnchorPoint.getAnchor().getConfigData().setDebugBits(0);
        }
        
        //try nmeaIp and port
        try {
            if (m_NmeaIPField != null && m_NmeaIPField.getText() != null) {
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                    RMLogger.getInstance().log(this, "set Ext NMEA IP: " + m_NmeaIPField.getText(), RMLogger.DEBUG_CAT_FLOW);
                }
                MainAnchorPoint.getAnchor().getConfigData().setNmeaIP(m_NmeaIPField.getText());
            }
            else {
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                    RMLogger.getInstance().log(this, "NMEA IP field is null.", RMLogger.DEBUG_CAT_FLOW);
                }
            }
        } catch ( Exception e ) {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                RMLogger.getInstance().log(this, "Error setting NMEA IP: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
            }
        }
        
        try {
            if (m_NmeaPortField != null && m_NmeaPortField.getText() != null) {
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                    RMLogger.getInstance().log(this, "set Ext NMEA Port: " + m_NmeaPortField.getText(), RMLogger.DEBUG_CAT_FLOW);
                }
                MainAnchorPoint.getAnchor().getConfigData().setNmeaPort(m_NmeaPortField.getText());
            }
            else {
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                    RMLogger.getInstance().log(this, "NMEA Port field is null.", RMLogger.DEBUG_CAT_FLOW);
                }
            }
        } catch ( Exception e ) {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                RMLogger.getInstance().log(this, "Error setting NMEA Port: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
            }
        }

        // When the flag is true, bit 0x80000 of the stored properties decides the write-to-file
        // debug bits. If it is set they copy the debug bits, so properties 0x80400 with debug bits
        // 0x3 give 0x3; if it is clear they become 0.
        if ( writeDebugMsgFileBitsConfigValue ) {
            // local device property: debug to log file
            if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x80000L)
                    == 0x80000L ) {
                logger.f(this, "Local device property to debug to log file is on.");
                MainAnchorPoint.getAnchor().getConfigData().setDdbgWrite2FileBits(MainAnchorPoint.getAnchor().getConfigData().getDebugBits());
            } else {
                MainAnchorPoint.getAnchor().getConfigData().setDdbgWrite2FileBits(0);
            }
        }

        // Diagnostic logs of the properties text; the second one parses it as hex and treats an
        // empty field as 0.
        logger.f(this, "Save - devicePropertiesHexString: "+BaseConversion.stringToHex(m_DevicePropertiesTxtField.getText()));
        logger.f(this, "Save - devicePropertiesHexString - Long.toHexString: "+Long.toHexString(m_DevicePropertiesTxtField.getText().length() > 0 ? Long.parseLong(m_DevicePropertiesTxtField.getText(),16) : 0L));

        // Completeness is judged on config data after every setter has run, not on the field
        // texts. An incomplete config shows an error and skips the backup.
        if (!MainAnchorPoint.getAnchor().getConfigData().isConfigurationComplete()) {
            UIController.getInstance().showException(AlertsText.error(), StringsText.completeConfig());
            return false;
        }

        // back up the values to the SD card
        backup();
        return true;
    }

    /**
     * Null text (and empty text in the two hex fields) stores "" or 0 in place of the field value.
     * Always returns true.
     */
    public boolean saveState() {
        logger.f(this,"Saving state. ");
        
        if (m_ServerPortField.getText() != null) {
            MainAnchorPoint.getAnchor().getConfigData().setServerPort(m_ServerPortField.getText());
        }
        else {
            MainAnchorPoint.getAnchor().getConfigData().setServerPort("");
        }
        
        if (m_RetryLimitField.getText() != null) {
            // TTL and retry limit are passed as text here, whereas storeValues parses them into
            // ints.
            MainAnchorPoint.getAnchor().getConfigData().setRetryLimit(m_RetryLimitField.getText());
        }
        else {
            MainAnchorPoint.getAnchor().getConfigData().setRetryLimit("");
        }
        
        if (m_AckTTLField.getText() != null) {
            MainAnchorPoint.getAnchor().getConfigData().setTTL(m_AckTTLField.getText());
        }
        else {
            MainAnchorPoint.getAnchor().getConfigData().setTTL("");
        }
        
        if (m_DeviceIDField.getText() != null) {
            MainAnchorPoint.getAnchor().getConfigData().setDeviceID(m_DeviceIDField.getText());
        }
        else {
            MainAnchorPoint.getAnchor().getConfigData().setDeviceID("");
        }
        
        // Empty properties text stores 0 without parsing; other non-hex text makes Long.parseLong
        // throw NumberFormatException out of saveState.
        if (m_DevicePropertiesTxtField.getText() != null && m_DevicePropertiesTxtField.getText().length() > 0) {
            MainAnchorPoint.getAnchor().getConfigData().setDeviceProperties(Long.parseLong(m_DevicePropertiesTxtField.getText(), 16));
        }
        else {
            MainAnchorPoint.getAnchor().getConfigData().setDeviceProperties(0);
        }
        
        // NMEA, PTT and WVA values are written whatever the property bits say, so hidden rows
        // still carry their last text into config data.
        if (m_NmeaIPField != null && m_NmeaIPField.getText() != null) {
            MainAnchorPoint.getAnchor().getConfigData().setNmeaIP(m_NmeaIPField.getText());
        }
        else {
            MainAnchorPoint.getAnchor().getConfigData().setNmeaIP("");
        }
        
        if (m_NmeaPortField != null && m_NmeaPortField.getText() != null) {
            MainAnchorPoint.getAnchor().getConfigData().setNmeaPort(m_NmeaPortField.getText());
        }
        else {
            MainAnchorPoint.getAnchor().getConfigData().setNmeaPort("");
        }


         try {
            if (m_PTTActivationField != null && m_PTTActivationField.getText() != null) {
                logger.f(this, "set ESChat activation: " + m_PTTActivationField.getText());
                MainAnchorPoint.getAnchor().getConfigData().setESChatActivation(m_PTTActivationField.getText());
            }
            else {
                logger.f(this, "ESChat activation is null.");
            }
        } catch ( Exception e ) {
            logger.e(this, "Error setting ESChat activation: " + UsefulTools.getExceptionStackTrace(e));
        }

       try {
            if (m_WVAIPField != null && m_WVAIPField.getText() != null) {
                logger.f(this, "set WVA IP: " + m_WVAIPField.getText());
                MainAnchorPoint.getAnchor().getConfigData().setWVAIP(m_WVAIPField.getText());
            }
            else {
                logger.f(this, "WVA IP field is null.");
            }
        } catch ( Exception e ) {
            logger.f(this, "Error setting WVA IP: " + UsefulTools.getExceptionStackTrace(e));
        }

        // Long.toHexString(Long.MIN_VALUE) is "8000000000000000". Long.parseLong in radix 16
        // rejects that text as out of range, so it is stored as 0 rather than parsed, as is an
        // empty (cleared) field.
        if (m_DebugBitsTxtField.getText() != null && m_DebugBitsTxtField.getText().length() > 0 && !m_DebugBitsTxtField.getText().equals(Long.toHexString(Long.MIN_VALUE))) {
            MainAnchorPoint.getAnchor().getConfigData().setDebugBits(Long.parseLong(m_DebugBitsTxtField.getText(), 16));
        }
        else {
            MainAnchorPoint.getAnchor().getConfigData().setDebugBits(0);
        }
        // A server IP of '...' is treated the same as an empty field, and both store an empty
        // server IP.
        if (m_ServerIPField.getText() != null && !m_ServerIPField.getText().equals("") && !m_ServerIPField.getText().equals("...")) {
            MainAnchorPoint.getAnchor().getConfigData().setServerIP(m_ServerIPField.getText());
        }
        else {
            MainAnchorPoint.getAnchor().getConfigData().setServerIP("");
        }

        return true;

    }

    /**
     * Writes the field texts, not config data, to the SD card. Without mounted external storage it
     * shows an error and writes nothing. The seven-value write is used when no optional field has
     * text; otherwise the extended write adds PTT, WVA and NMEA values, with null for each empty
     * one.
     */
    private void backup() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))     // SD Card not found
        {
            UIController.getInstance().showException(AlertsText.error(),StringsText.sdcardUnallowed());
            return;
        }

        // text builds a summary of which optional values will be written; it is logged only when
        // the FLOW flag is set.
        boolean esChatActivationStored = false;
        String text = "";
        String esChatActivationCode = null;
        text = text + "ESChat Activation ";
        if (isPTTPopulated()) {
            esChatActivationStored  = true;
            esChatActivationCode = m_PTTActivationField.getText();
            text = text + " value stored is: " + esChatActivationCode;
        }
        else {
            text = text + " is null,  ";
        }

        boolean wvaIPSet = false;
        String wvaIP = null;
        text = text + "\nWVA IP ";
        if (isWVAPopulated()) {
            wvaIPSet  = true;
            wvaIP = m_WVAIPField.getText();
            text = text + " value stored is: " + wvaIP;
        }
        else {
            text = text + " is null,  ";
        }
        
        boolean nmeaIPSet = false;
        String nmeaIP = null;
        text = text + "\nNMEA IP ";
        if (isNmeaIPPopulated()) {
        	nmeaIPSet = true;
            nmeaIP  = m_NmeaIPField.getText();
            text = text + " value stored is: " + nmeaIP;
        }
        else {
            text = text + " is null,  ";
        }
        
        boolean nmeaPortSet = false;
        String nmeaPort = null;
        text = text + "\nNMEA Port ";
        if (isNmeaPortPopulated()) {
        	nmeaPortSet = true;
            nmeaPort = m_NmeaPortField.getText();
            text = text + " value stored is: " + nmeaPort;
        }
        else {
            text = text + " is null,  ";
        }


        
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
            RMLogger.getInstance().log(this, text, RMLogger.DEBUG_CAT_FLOW);
        }

        try {
            // The seven-value write is chosen only when all four optional fields are empty.
            if (esChatActivationStored == false && wvaIPSet == false && nmeaIPSet == false && nmeaPortSet == false) {
                ConfigStoreHelper configStoreHelper = new ConfigStoreHelper();
                if (!configStoreHelper.write(m_DeviceIDField.getText(), m_ServerIPField.getText(), m_ServerPortField.getText(), m_AckTTLField.getText(), m_RetryLimitField.getText(), m_DevicePropertiesTxtField.getText(), m_DebugBitsTxtField.getText())) {
                    UIController.getInstance().showException(AlertsText.error(),StringsText.sdcardFailedWrite());
                }
            }
            else {
                ConfigStoreHelper configStoreHelper = new ConfigStoreHelper();
                // In argument order the null and the four optional values sit at positions 7 to
                // 11. This matches the indices restore reads: activation at 8, WVA IP at 9, and
                // NMEA IP and port at 10 and 11.
                if (!configStoreHelper.write(m_DeviceIDField.getText(), m_ServerIPField.getText(), m_ServerPortField.getText(), m_AckTTLField.getText(), m_RetryLimitField.getText(), m_DevicePropertiesTxtField.getText(), m_DebugBitsTxtField.getText(), null, esChatActivationCode, wvaIP, nmeaIP, nmeaPort)) {
                    UIController.getInstance().showException(AlertsText.error(),StringsText.sdcardFailedWrite());
                }
            }
        }
        catch (Exception e) {
            // Any exception from the write is shown to the user and logged with its stack trace.
            UIController.getInstance().showException("Error",e.getMessage());
            logger.e(this, "Unhandled Exception\n" + UsefulTools.getExceptionStackTrace(e));
        }
    }
    
    private void debugUIFields() {
        String text = "";
        text = text + m_DeviceIDField.getText() + "\n";
        text = text + m_ServerIPField.getText() + "\n";
        text = text + m_ServerPortField.getText()+"\n";
        text = text + m_RetryLimitField.getText()+"\n";
        text = text + m_AckTTLField.getText() + "\n";
        text = text + m_DevicePropertiesTxtField.getText() + "\n";
        text = text + m_DebugBitsTxtField.getText() + "\n";
        text = text + m_PTTActivationField.getText()+"\n";
        text = text + m_WVAIPField.getText()+"\n";
        text = text + m_NmeaIPField.getText()+"\n";
        text = text + m_NmeaPortField.getText();

    }

    /**
     * Copies config data into the fields and returns true. It returns false when config data is
     * incomplete or when any copy throws; fields already set by then keep their new text.
     */
    private boolean loadConfig() {

        if ( false == MainAnchorPoint.getAnchor().getConfigData().isConfigurationComplete())
                return false;
        
        try {
            logger.f(this, "constructor - ConfigData.getDeviceProperties: " + MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties());

            m_DeviceIDField.setText(MainAnchorPoint.getAnchor().getConfigData().getDeviceID());
            m_ServerIPField.setText(MainAnchorPoint.getAnchor().getConfigData().getServerIP());
            m_ServerPortField.setText(MainAnchorPoint.getAnchor().getConfigData().getServerPort());

            // A TTL or retry limit of 0 shows as an empty field instead of '0'.
            if (MainAnchorPoint.getAnchor().getConfigData().getTTL() == 0) {
                m_AckTTLField.setText("");
            }
            else {
                m_AckTTLField.setText(Integer.toString(MainAnchorPoint.getAnchor().getConfigData().getTTL()));
            }

            if (MainAnchorPoint.getAnchor().getConfigData().getRetryLimit() == 0) {
                m_RetryLimitField.setText("");
            }
            else {
                m_RetryLimitField.setText(Integer.toString(MainAnchorPoint.getAnchor().getConfigData().getRetryLimit()));
            }
            // NOTE: since we'vebeen getting this for the display in the box, it is best to be consistent and
            //  explicitly do the upper case transition since there are different settings based on it's origin
            m_DevicePropertiesTxtField.setText(
                    Long.toString(MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties(), 16).toUpperCase());

            m_DebugBitsTxtField.setText(
                    Long.toString(MainAnchorPoint.getAnchor().getConfigData().getDebugBits(), 16).toUpperCase());

            // Activation is copied only with bit 0x200000000 set. Errors are logged, and the load
            // still counts as successful.
            try {
                if (isPTTBitOn(m_DevicePropertiesTxtField.getText()) && m_PTTActivationField != null) {
                    m_PTTActivationField.setText(MainAnchorPoint.getAnchor().getConfigData().getESChatActivation());
                }
            } catch ( Exception e ) {
                logger.e(this, "Error setting ESChat activation: " + UsefulTools.getExceptionStackTrace(e));
            }
            try {
                if (isPTTBitOn(m_DevicePropertiesTxtField.getText()) && m_WVAIPField != null) {
                    m_WVAIPField.setText(MainAnchorPoint.getAnchor().getConfigData().getWVAIP());
                }
            } catch ( Exception e ) {
                RMLogger.getInstance().log(this, "Error setting ESChat activation: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
            }

           // NMEA values are copied even when they are null or the NMEA bit is off.
           if (m_NmeaIPField != null ) {
        	   m_NmeaIPField.setText(MainAnchorPoint.getAnchor().getConfigData().getNmeaIP());
           }
           if (m_NmeaPortField != null ) {
        	   m_NmeaPortField.setText(MainAnchorPoint.getAnchor().getConfigData().getNmeaPort());
           }

        } catch ( Exception e ) {
            logger.log(this, "Caught Exception trying to load config values, ignoring since they will " +
                    "be updated from this form.", RMLogger.DEBUG_CAT_WARN);
            return false;
        }
        return true;
    }

    /**
     * Refills the fields from the SD-card backup read by ConfigStoreHelper. Without mounted
     * storage it shows an error; a null read only logs a warning and leaves the fields unchanged.
     */
    private void restore() {
        String[] values = null;

        logger.log(this, "Performing restore", RMLogger.DEBUG_CAT_UI);
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))     // SD Card not found
        {
            UIController.getInstance().showException(AlertsText.error(),StringsText.sdcardUnallowed());
            return;
        }

        try {
            ConfigStoreHelper configStoreHelper = new ConfigStoreHelper();
            values = configStoreHelper.read();
        } catch ( Exception e ) {
            logger.e( this, "Error, not sure from what, nothing thows it\n" + UsefulTools.getExceptionStackTrace(e) );
        }

        if (values == null) {
            logger.w( this, "Could not create/access config file on SD Card");
        } else {
            // Indices 0 to 6 follow the order backup writes: ID, server IP, port, TTL, retry
            // limit, properties and debug bits.
            m_DeviceIDField.setText(values[0]);
            m_ServerIPField.setText(values[1]);
            m_ServerPortField.setText(values[2]);
            m_AckTTLField.setText(values[3]);
            m_RetryLimitField.setText(values[4]);
            m_DevicePropertiesTxtField.setText(values[5]);
            // Any exception in this block, whether from the debug text or from an optional entry,
            // resets the debug field to '0'. Optional values already set remain.
            try {
                m_DebugBitsTxtField.setText(values[6]);

                if (isPTTBitOn(m_DevicePropertiesTxtField.getText())  && m_PTTActivationField != null) {
                    m_PTTActivationField.setText(values[8]);
                }

                //wva ip is [9]
                if (isWVABitOn(m_DevicePropertiesTxtField.getText()) && m_WVAIPField != null && values.length > 9) {
                    m_WVAIPField.setText(values[9]);
                }
            } catch ( Exception e ) {
                logger.w(this, "Could not restore debugBits; defaulting them to 0");
                m_DebugBitsTxtField.setText("0");
            }
            // Add NMEA values if nmeaBit is set
            if (isNmeaBitOn(m_DevicePropertiesTxtField.getText())) {
            	 
            	if (m_NmeaIPField != null && values.length > 10) {
            		m_NmeaIPField.setText(values[10]);
                }
            	if (m_NmeaPortField != null && values.length > 11) {
            		m_NmeaPortField.setText(values[11]);
                }
            }
        }
    }
    
    
    /**
     * Parses the properties text as hex and tests bit 33 (0x200000000). Null or empty text gives
     * false, and non-hex text throws NumberFormatException to the caller. For example, '3FF' gives
     * false and '200000400' gives true.
     */
    private boolean isPTTBitOn(String deviceProperties) {
        boolean pttBitOn = false;
        Long devicePropertiesLong;
        if (deviceProperties != null && deviceProperties.length() > 0) {
            logger.f(this, "Current local device properties: " + deviceProperties);
            devicePropertiesLong = Long.valueOf(Long.parseLong(deviceProperties, 16));
            if ((devicePropertiesLong.longValue() & 0x200000000L) != 0) {
                pttBitOn = true;
            }
        }
        return pttBitOn;
    }

    /**
     * Same test for bit 42 (0x40000000000): '40000000000' gives true and '400' gives false.
     */
    private boolean isWVABitOn(String deviceProperties) {
        boolean wvaBitOn = false;
        Long devicePropertiesLong;
        if (deviceProperties != null && deviceProperties.length() > 0) {
            logger.f(this, "Current local device properties: " + deviceProperties);
            devicePropertiesLong = Long.valueOf(Long.parseLong(deviceProperties, 16));
            if ((devicePropertiesLong.longValue() & 0x40000000000L) != 0) {
                wvaBitOn = true;
            }
        }
        return wvaBitOn;
    }

    /**
     * Returns true if the NMEA bit is set in the given hex device properties.
     */
    private boolean isNmeaBitOn(String deviceProperties) {
        boolean nmeaEnabled = false;
        Long devicePropertiesLong;
        if (deviceProperties != null && deviceProperties.length() > 0) {
            RMLogger.getInstance().f(getClass(), "Current local device properties: " + deviceProperties);
            devicePropertiesLong = Long.valueOf(Long.parseLong(deviceProperties, 16));         
            // Bit 10 (0x400): 'C00', which is 0x800 plus 0x400, has it; '3FF' does not.
            if ((devicePropertiesLong.longValue() & 0x400L) != 0) {
            	nmeaEnabled = true;
            }
        }
        return nmeaEnabled;
    }
    
    /**
     * A field counts as populated only when it exists and its text is non-null and non-empty.
     * backup uses these four checks to choose between its two writes.
     */
    private boolean isPTTPopulated() {
        if (m_PTTActivationField != null && m_PTTActivationField.getText() != null && !m_PTTActivationField.getText().equals("") ) {
            return true;
        }
        return false;
    }

    private boolean isWVAPopulated() {
        if (m_WVAIPField != null && m_WVAIPField.getText() != null && !m_WVAIPField.getText().equals("") ) {
            return true;
        }
        return false;
    }
    private boolean isNmeaIPPopulated() {
        if (m_NmeaIPField != null && m_NmeaIPField.getText() != null && !m_NmeaIPField.getText().equals("") ) {
            return true;
        }
        return false;
    }
    private boolean isNmeaPortPopulated() {
        if (m_NmeaPortField != null && m_NmeaPortField.getText() != null && !m_NmeaPortField.getText().equals("") ) {
            return true;
        }
        return false;
    }


    /**
     * Starts a PTTActivationTask with the activation field text exactly as it is; both Save and
     * the 'A' button lead here.
     */
    private void activatePTT() {
        PTTActivationTask pttActivationTask = new PTTActivationTask(m_PTTActivationField.getText());
        pttActivationTask.execute();
    }

}
