/*
 * Edits the device properties bit field in the stored configuration through a settings screen.
 * Each entry of m_Settings becomes one setting row. load reads the current bit field into the rows
 * by index: single bits become checkboxes, and multiple-choice entries select the first choice
 * whose bit is set. save ORs the chosen bits back into one long and writes it to the config data.
 * If the GPS record bit and the read-from-file bit are both set, it stores nothing and raises
 * m_isGPSConflicted, so Save keeps the user here with a warning; otherwise Save and Cancel both go
 * on to ConfigPane.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.SettingData;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.sun.lwuit.events.ActionEvent;

public class DeviceSettingsPane extends SettingsPane {
    /**
     * Order matters: save and load pair entry i with setting container i, so inserting or moving
     * an entry changes which row a stored bit maps to. Single-choice entries carry one bit;
     * multiple-choice entries carry one bit per choice plus labels. For three labels, the third is
     * the default shown when none of the bits is set.
     */
    private static final SettingData[] m_Settings = {
	new SettingData(6,
		LabelsText.encrypt(),
		"Encrypt all outbound messages and decrypt all inbound messages with RSA.",
		256L),
	new SettingData(6,
		LabelsText.units(),
		"Units (speed, distance etc.) are in SI (metric) instead of Imperial (US).  This results in msg flag x40 to be \"ON\" when sending messages to RMGate to indicate that SI (metric) units are used.",
		4096L),
	new SettingData(6,
		LabelsText.gpsDefault(),
		"Select the Source for GPS:  " +
			"\n1 = GooglePlay Fused Location Provider, " +
			"\n2 = Location Manager, " +
			"\n3 = External NMEA, " +
			"\n4 = Internal NMEA, " +
			"\n5 = Emulate GPS (at speed), " +
			"\n6 = City/State, " +
			"\n7 = from Recorded File ",
		new long[]{16384L,
        		    32768L,
        		    1024L,
        		    2048L,
        		    131072L,
        		    262144L,
        		    137438953472L},
		new String[]{"1", "2", "3", "4", "5", "6", "7"}),
	new SettingData(6,
		LabelsText.gpsRecording(),
		"Record GPS hits to file.",
		34359738368L),
	new SettingData(6,
		LabelsText.deviceTest(),
		"Navigates straight to the login screen with the last entered ID, PIN, and Odometer as 3333 pre-populated.  Also allows for the vehicle in motion screen blocker to be disabled for 60 seconds.",
		65536L),
	new SettingData(6,
		LabelsText.debugToFile(),
		"Allows debugging to file before a login response has been received.",
		524288L),
	new SettingData(6,
		LabelsText.odometerEstimateWithManifest(),
		"Improve odometer by using manifest item locations in addition to GPS fixes",
		8192L),
	new SettingData(6,
		LabelsText.odoTrunc(),
		"This bit is used for displaying the odometer to include the tenths place.",
		4194304L),
	new SettingData(6,
		LabelsText.previousOdo(),
		"This bit is to store the previous day's odometer to be displayed as a suggestion at the next login.  Note that this bit is tied to 0x0000000000100000 where if the device is assigned to driver then this bit will function as though it were off. The device must be assigned to vehicle for this bit to make sense/have use.",
		67108864L),
	new SettingData(6,
		LabelsText.odometerOverride(),
		"Enabling this bit causes the odometer entry field to never be displayed.",
		1073741824L),
	new SettingData(6,
		LabelsText.enableHeartbeat(),
		"Setting this enables the heartbeat messages between RMMobile and RMGate",
		140737488355328L),
	new SettingData(6,
		LabelsText.vehicleNamePrompt(),
		"This bit is used for (on) driver assigned tablets, (off) is for vehicle assigned tablet. ",
		1048576L),
	new SettingData(6,
		LabelsText.timeDisp(),
		"This bit is used for switching between standard and military time in the left panel and status bar clocks.",
		2097152L),
	new SettingData(6,
		LabelsText.navigationDefault(),
		"Select the default navigation tool to use on Maps tab. The map pane must be enabled.",
		new long[]{8388608L, 16777216L},
		new String[]{"WAZE", "Sygic", "Maps"}),
	new SettingData(6,
		LabelsText.mapDisable(),
		"This bit is to disable the use of the \"Map\" tab in order to prevent excess data from being used.",
		33554432L),
	new SettingData(6,
		LabelsText.magTekBTDemo(),
		"Diplay MagtekBullet swipe card reader Demo.",
		134217728L),
	new SettingData(6,
		LabelsText.cubic(),
		"Display the cubic mockup tab.",
		268435456L),
	new SettingData(6,
		LabelsText.automaticPayment(),
		"Allow automatic payment demo mode.",
		536870912L),
	new SettingData(6,
		LabelsText.externalNFCReader(),
		"External ACS ACR1222L NFC Reader connected.",
		2147483648L),
	new SettingData(6,
		LabelsText.ptt(),
		"PTT (Push-to-talk)",
		8589934592L),
	new SettingData(6,
		LabelsText.lockScreen(),
		"Lock Screen.",
		549755813888L),
	new SettingData(6,
		LabelsText.notifyOthers(),
		"Enables communication with other apps on the device (like RMPay) via RMMobile",
		new long[]{1099511627776L,
        		    2199023255552L},
		new String[]{"Demand", "Fixed", "Off"}
	),
	new SettingData(6,
		LabelsText.enableWVA(),
		"Enables new WVA API for data from AVM (ie. odometer, engine speed, etc.)",
		4398046511104L
	),
	new SettingData(6,
		LabelsText.enableEditExpectedPayment(),
		"Allows user to change the fare manually on multifare v3",
		new long[]{8796093022208L,
        		    70368744177664L},
		new String[]{"Amount", "Amount + Fare Type", "Off"}
	),
	new SettingData(6,
		LabelsText.enableHHV(),
		"Enable handheld validator (HHV) mode on RMPay; this will also enable RMPay Integ.",
		18691697672192L
	),
    };

    /**
     * Fetched in the constructor only after super(true) returns; load fetches it itself if it is
     * still null.
     */
    RMLogger logger;

    public DeviceSettingsPane() {
	super(true);
	setPaneType(PANETYPE_DEVICE_SETTINGS_PANE);
	setCentralContainer(new SettingsCentralContainer());
	setLeftContainer(new SettingsLeftContainer());
	logger = RMLogger.getInstance();
    }

    /**
     * LWUIT Call Back Event Handler
     *
     * @param evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
	// The conflict flag is only known after save() runs, so it is checked afterwards; on a
	// conflict nothing is stored and the pane stays open behind the dialog.
	if (evt.getSource().equals(getLeftContainer().getButton0())) {
	    logger.u(this, "Save Pressed");
	    save();
	    if (!m_isGPSConflicted) {
		m_NextScreen = new ConfigPane();
		dismiss();
	    }
	    else {
		UIController.getInstance().showDialog("GPS Options",
		    "Both \"Record GPS hits to file\" and \"Read GPS hits from file\" cannot be selected at the same time.");
	    }
	}
	else if (evt.getSource().equals(getLeftContainer().getButton1())) {
	    // Toggles whether row descriptions are shown; both containers are rebuilt so the new state
	    // is drawn, then revalidate and repaint lay out and redraw the pane.
	    m_isDescriptionEnabled = !m_isDescriptionEnabled;
	    getLeftContainer().build();
	    getCentralContainer().build();
	    revalidate();
	    repaint();
	}
	else if (evt.getSource().equals(getLeftContainer().getButton4())) {
	    // Cancel leaves without calling save, so any edits made to the rows are dropped.
	    logger.u(this, "Cancel Pressed");
	    m_NextScreen = new ConfigPane();
	    dismiss();
	}
    }

    @Override
    protected SettingData[] getSettingData() {
	return m_Settings;
    }

    @Override
    protected void save() {
	// Starts from zero and ORs in each row's bits, so the stored value ends up holding only bits
	// that some entry of m_Settings defines.
	long deviceProperties = 0x0000000000000000;
	int numberOfChoices;
	for (int i = 0; i < getSettingData().length; i++) {
	    SettingData settingData = getSettingData()[i];
	    // For a checkbox row, a true answer contributes the entry's bit and false contributes
	    // nothing, e.g. a checked Units row adds 4096.
	    long answer = (getSettingContainers()[i].getSettingAnswerValue()) ? settingData
		    .getBit() : 0L;
	    if (settingData.isMultipleChoice()) {
		numberOfChoices = settingData.getNumberOfChoices();
		int multipleAnswerValue = getSettingContainers()[i]
			.getSettingAnswerValueMultiple();
		// Multiple-choice rows replace the boolean result with the bit for the selected index.
		answer = settingData.getBitProperty(multipleAnswerValue);
		// For three-choice entries other than the navigation default, any selection beyond the
		// first two saves no bit. For example, "Off" at index 2 of the notify-others entry
		// contributes 0. The navigation entry keeps whatever getBitProperty returns for its index.
		if (numberOfChoices == 3
			&& !settingData.getQuestion().equals(
				LabelsText.navigationDefault())) {
		    if (multipleAnswerValue != 0 && multipleAnswerValue != 1) {
			answer = 0;
		    }
		}
	    }
	    deviceProperties = deviceProperties | answer;
	}
	/**
	 * Needs to check that the two gps recording options aren't
	 * selected at the same time. Popup warning and don't save if both are
	 * selected.
	 */
	if (((deviceProperties & 0x800000000L) != 0)
		&& ((deviceProperties & 0x2000000000L) != 0)) {
	    // The masks are the "Record GPS hits to file" bit (34359738368) and the seventh GPS source
	    // bit, from Recorded File (137438953472).
	    m_isGPSConflicted = true;
	}
	else {
	    m_isGPSConflicted = false;
	    // Only a conflict-free value replaces the stored properties; the log line re-reads it and
	    // prints it in hexadecimal.
	    MainAnchorPoint.getAnchor().getConfigData().setDeviceProperties(deviceProperties);
	    logger.f(this, "New device properties: "
		    + Long.toString(MainAnchorPoint.getAnchor().getConfigData()
			    .getDeviceProperties(), 0x10));
	}
    }

    @Override
    protected void load() {
	// Fetches the logger itself in case load runs before the constructor body has assigned the
	// field.
	if (logger == null) {
	    logger = RMLogger.getInstance();
	}
	logger.f(this, "Config Settings : "
		+ Long.toString(MainAnchorPoint.getAnchor().getConfigData()
			.getDeviceProperties(), 0x10));

	// Read once for the checkbox pass; setMultipleAnswerValue reads the value again for each
	// multiple-choice row.
	long configSettingsValue = MainAnchorPoint.getAnchor().getConfigData()
		.getDeviceProperties();
	for (int i = 0; i < getSettingContainers().length; i++) {
	    SettingData settingData = getSettingData()[i];
	    // A row is checked only when all bits of its getBit value are present. Rows are never
	    // unchecked here, so a row keeps whatever state it had before load.
	    if ((settingData.getBit() & configSettingsValue) == settingData
		    .getBit()) {
		getSettingContainers()[i].setSettingAnswerValue(true);
	    }
	    if (settingData.isMultipleChoice()) {
		// Multiple-choice rows get their selected index from a separate scan of their choice bits.
		setMultipleAnswerValue(i);
	    }
	}
    }

    /**
     * Look through all of the properties to see which one is set and set the
     * answer to that. With three choices the last item is the default if none
     * are selected, otherwise the first one.
     */
    private void setMultipleAnswerValue(int i) {
	long configSettingsValue = MainAnchorPoint.getAnchor().getConfigData()
		.getDeviceProperties();
	int singleAnswerValue = 0;

	SettingData settingData = getSettingData()[i];
	int numberOfChoices = settingData.getNumberOfChoices();
	String value = "0";
	if (numberOfChoices == 3) {
	    /* To set the default value the last entry shown to the user */
	    value = "2";
	}
	// The first choice whose bit overlaps the config wins. For notify-others, a config holding
	// 2199023255552 but not 1099511627776 misses at j=0 and hits at j=1, selecting "1" (Fixed).
	// With neither bit set, the default "2" (Off) stays.
	for (int j = 0; j < numberOfChoices; j++) {
	    singleAnswerValue = j;
	    if ((settingData.getBitProperty(j) & configSettingsValue) != 0) {
		value = String.valueOf(singleAnswerValue);
		break;
	    }
	}
	// The selected index is handed to the container as a decimal string.
	getSettingContainers()[i].setSettingAnswerValueMultiple(value);
    }

    @Override
    public DisplayContainer onDismiss() {
	// Dismissal always leads back to ConfigPane.
	return new ConfigPane();
    }

    @Override
    public String getTitle() {
	return "Device Settings";
    }
}
