/*
 * Presents one setting per debug logging category and stores the chosen categories as a single bit
 * mask in ConfigData. SettingsPane builds a setting container for each entry returned by
 * getSettingData. load ticks those whose bit is set in the stored debug bits, and save ORs the
 * bits of the ticked ones back together. Save stores the mask and returns to ConfigPane, Cancel
 * returns without saving, and the second button toggles descriptions and rebuilds both containers.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.SettingData;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.sun.lwuit.events.ActionEvent;

public class DebugSettingsPane extends SettingsPane {

    /**
     * Each entry pairs a label, a description and a single-bit mask. Array order is both the
     * display order and the index that save and load use to match entries with setting containers.
     * From 2147483648L, which is 2 to the 31st, upward the masks exceed the int range, which is
     * why they are long literals.
     */
    private static final SettingData[] m_Settings =
    { 
    	 new SettingData(6, LabelsText.loggingInfo(),
                         "Information about where the execution is within the code (now entering, now leaving, etc.).",
                         2L ),

         new SettingData(6, LabelsText.loggingWarn(),
                         "General warning for possible and handled exceptions (usually in try/catch blocks).",
                         4L ),

         new SettingData(6, LabelsText.loggingError(),
                         "Blocking/halting errors that cause a crash/reboot.",
                         8L ),

         new SettingData(6, LabelsText.loggingFlow(),
                         "General flow in the code and dev output.",
                         256L ),
                         
         new SettingData(6, LabelsText.logFlushToFile(),
                 "Flush the log fileWriter to file after every message",
                 16384L ),
         

         new SettingData(6, LabelsText.loggingGPS(),
                         "Related to GPS gathering/sending/etc.",
                         512L ),
                         
         new SettingData(6, LabelsText.toastGPS(),
                 "Toasts on progress of registering for GPS both internal and external sources",
                 2147483648L ),

         new SettingData(6, LabelsText.loggingIncoming(),
                         "Related to incoming(outbound from RMGate) messages to the device.",
                         1024L ),

         new SettingData(6, LabelsText.loggingOutgoing(),
                         "Related to outgoing(inbound to RMGate) messages from the device.",
                         2048L ),

         new SettingData(6, LabelsText.loggingUI(),
                         "User interface related interactions (button pressed, processing selection, etc.).",
                         4096L ),

         new SettingData(6, LabelsText.loggingMUWTree(),
                         "Related to tree DS holding MUWs.",
                         8192L ),

         new SettingData(6, LabelsText.loggingDev(),
                         "Logging for developers.  Only enable if directed to do so.",
                         32768L ),

         new SettingData(6, LabelsText.loggingACK(),
                         "Outbound message which is an ACK to an inbound msg.",
                         65536L ),

         new SettingData(6, LabelsText.loggingTargetAnalysis(),
                         "All the gps etc. related stuff related to target analysis.",
                         131072L ),

         new SettingData(6, LabelsText.loggingGPSAnalysis(),
                         "All the gps related analysis(speed, distance/odometer etc.)",
                         262144L ),

         new SettingData(6, LabelsText.loggingAPC(),
                         "Automatic passenger counter related debug.",
                         524288L ),

         new SettingData(6, LabelsText.loggingPeripherals(),
                         "Anything related to generic peripherals.",
                         2097152L ),

         new SettingData(6, LabelsText.loggingLocation(),
                         "Location only, without the extra noise...",
                         4194304L ),

         new SettingData(6, LabelsText.loggingNMEAParser(),
                         "Include raw NMEA sentences in RMMobile logs.",
                         8388608L ),

         new SettingData(6, LabelsText.loggingJ17(),
                         "J17 only related debug.",
                         16777216L ),

         new SettingData(6, LabelsText.loggingJ17Out(),
                         "All the J17 stuff that\'s going OUT on the wire.",
                         33554432L ),

         new SettingData(6, LabelsText.loggingJ17In(),
                         "All the J17 stuff that\'s coming IN on the wire.",
                         67108864L ),

         new SettingData(6, LabelsText.loggingThreadTiming(),
                         "Thread timing and queue sizes.",
                         134217728L ),

         new SettingData(6, LabelsText.loggingTargetDetail(),
                 "Detailed target analysis; per target distance on every gps hit, etc.",
                 268435456L ),

         new SettingData(6, LabelsText.loggingJ17Detail(),
                 "Detailed J17 info, how every J17 msg is constructed, parsed.",
                 536870912L ),
                 
         new SettingData(6, LabelsText.loggingADB(),
                 "Capture adb log - BE VERY MINDFUL WHEN TURNING THIS ON AS IT " +
                 "RESULTS IN HUGE LOG FILE SIZE AND WILL INCUR SIGNIFICANT OVERHEAD.  " +
                 "After the desired log has been captured, MAKE SURE to turn OFF this " +
                 "bit and reboot the device.", 4294967296L ),

         new SettingData(6, LabelsText.loggingSystem(),
                 "Dump to (system) console...  This setting must " +
                 "be exclusive of DEBUG_CAT_ADB..", 8589934592L ),

         new SettingData(6, LabelsText.loggingNoBufferedLog(),
                 "Do NOT buffer log messages before notifying (writeToFile or " +
                 "'print to console').  i.e. if this bit is on, the log message will be " +
                 "written to file and printed to console verbatim.",
                 17179869184L ),

         new SettingData(6, LabelsText.loggingMemory(),
                 "Current memory/heap usage vs total allocated.",
                 34359738368L ),

         new SettingData(6, LabelsText.loggingPTT(),
                 "Related to PTT messages.",
                 274877906944L ),

         new SettingData(6, LabelsText.loggingBinary(),
                 "Related to binary messages.",
                 549755813888L ),
                 
         new SettingData(6, LabelsText.loggingCallFlow(),
                 "Related to the flow of our functions",
                 1L)
	 };
	
    /**
     * Constructor
     */
    public DebugSettingsPane() {
        super(true);      
        setPaneType(PANETYPE_DEBUG_SETTINGS_PANE);
        setCentralContainer(new SettingsCentralContainer());
        setLeftContainer(new SettingsLeftContainer());
    }

    /**
     * Invoked when an action event occurs.
     * This event is based on the button pressed.
     */
    public void actionPerformed(ActionEvent evt) {

        // If the Save bottom button is pressed
        if (evt.getSource().equals(getLeftContainer().getButton0())) {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L) {
                RMLogger.getInstance().log(this, "Save Pressed", RMLogger.DEBUG_CAT_UI);
            }

            // The mask is stored before ConfigPane is set as the next screen that onDismiss
            // returns.
            save();

            // Return to config menu
            m_NextScreen = new ConfigPane();
            dismiss();
        }
        // Modifies the layout to add/remove description
        else if (evt.getSource().equals(getLeftContainer().getButton1())) {
            // Flipping the inherited description flag alone changes nothing visible, so both
            // containers are rebuilt and the pane is revalidated and repainted to show the new
            // layout.
            m_isDescriptionEnabled = !m_isDescriptionEnabled;
            getLeftContainer().build();
            getCentralContainer().build();
            revalidate();
            repaint();
        }
        // If the Cancel bottom button is pressed
        else if (evt.getSource().equals(getLeftContainer().getButton4())) {

            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L) {
                RMLogger.getInstance().log(this, "Cancel Pressed", RMLogger.DEBUG_CAT_UI);
            }
            // Return to config menu
            m_NextScreen = new ConfigPane();
            // Cancel dismisses without calling save, so ConfigData keeps its previous debug bits
            // and the ticks made here are dropped.
            dismiss();
        }
    }

    public DisplayContainer onDismiss() {
        // Returns the ConfigPane stored by Save or Cancel; before either is pressed it returns
        // whatever the inherited field already holds.
        return m_NextScreen;
    }

    protected SettingData[] getSettingData() {
        // Returns the shared static array, so every instance of this pane shows the same entries
        // in the same order.
        return m_Settings;
    }

    protected void save() {
    
        // Starts from zero, so a category left unticked ends up cleared rather than carried over
        // from the old mask.
        long selectedBits = 0;

        // Check the selections and set the bits
        for (int i = 0; i < m_Settings.length; i++) {
            // Relies on getSettingContainers() holding one container per m_Settings entry, in the
            // same order. For example, ticking only the first and fourth entries gives 2 | 256 =
            // 258.
            selectedBits |= (getSettingContainers()[i].getSettingAnswerValue()) ?
                    m_Settings[i].getBit() : 0;
        }
        
        // Replaces the whole debug bit field with the mask built above.
        MainAnchorPoint.getAnchor().getConfigData().setDebugBits(selectedBits);

        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
            RMLogger.getInstance().log(this, "New device properties: " + Long.toString(MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties(), 16), RMLogger.DEBUG_CAT_FLOW);
        }
    }

    protected void load() {
        
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
            RMLogger.getInstance().log(this, "Config Settings : " + Long.toString(MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties(), 16), RMLogger.DEBUG_CAT_FLOW);
        }

        long debugBits = MainAnchorPoint.getAnchor().getConfigData().getDebugBits();

        // Turn on the various bits on the checklist
        for (int i = 0; i < getSettingContainers().length; i++) {
            // A setting is ticked when all of its mask bits are present, which for these
            // single-bit masks means its one bit is set. For example, a stored 258 ticks the
            // entries for 2 and 256, and settings whose bit is absent are left untouched.
            if ((m_Settings[i].getBit() & debugBits) == m_Settings[i].getBit()) {
                getSettingContainers()[i].setSettingAnswerValue(true);
            }
        }
    }

    /**
     * Returns the title of this screen.
     * @return String containing the title.
     */
    public String getTitle() {
        return "Debug Settings";
    }
}
