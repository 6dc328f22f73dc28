/*
 * Builds the driver login form, with ID, PIN, odometer and optional vehicle fields in a vertical
 * central panel and a column of left-side buttons, then starts an asynchronous login once the
 * input checks pass. Soft commands and left buttons lead to the same handlers, so Login from
 * either place runs loginPressed. Shared state lives in the anchor: its configuration, saved UID
 * and last odometer prefill the form, and the driver action info stored there travels with the
 * login task. The screen is built by initScreen followed by getFields, both in the constructor and
 * in updateScreen.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.ConnectionDiagnostic;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextField;
import com.quatelin.mdcclient.ui.driver.tasks.LoginTaskNew;
import com.quatelin.mdcclient.ui.driver.tasks.WaitScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DriverLoginScreen extends BaseScreen implements ActionListener
{
	/**
	 * Vertical box holding one labeled row per input field, built by createCentralPanel.
	 */
	private Container	m_centralPanel;

	/** Input Fields. */
	private MediumFontTextField m_ID, m_PIN;
	private MediumFontTextField m_Odometer, m_VehicleName;
	private Container m_idContainer, m_pinContainer, m_odoContainer, m_vehContainer;

	private Command	m_loginCmd;
	private Command	m_exitCmd;
	private Command	m_configCmd;
	private Command	m_helpCmd;
	private Command	m_testCmd;

	private UIController		m_UIController	= UIController.getInstance();
	/**
	 * Index of the field the up and down buttons last moved focus to: 0 is ID, 1 PIN, 2 odometer,
	 * 3 vehicle.
	 */
	private int					m_focusedFld	= 0;
	/**
	 * Static, so it outlives each screen instance; here it is only read when the left panel is
	 * built, to decide whether the extra button becomes an active Diag button.
	 */
	public static boolean		hasFailedLogin	= false;

	/**
	 * The anchor argument is not used; MainAnchorPoint.getAnchor() supplies the shared anchor
	 * throughout. getFields must run after initScreen because it writes into the text fields that
	 * createCentralPanel creates.
	 */
	public DriverLoginScreen(MainAnchorPoint anchor) {
		initScreen();
		getFields();
		MainAnchorPoint.getAnchor().logHeap(this.getClass());
	}

	/**
	 * The action info is stored on the anchor after the form is built; loginPressed reads it back
	 * from the anchor and hands it to the login task and the wait screen.
	 */
	public DriverLoginScreen(MainAnchorPoint anchor, DriverActionInfo driverAction) {
		this(anchor);
		MainAnchorPoint.getAnchor().setDriverActionInfo(driverAction);
	}

	/**
	 * The integer passed with each command is its id. The screen registers itself as the only
	 * command listener, so actionPerformed handles all of them.
	 */
	private void setCommands() {
		m_exitCmd = new Command(CommandsText.exit(), 2);
		addCommand(m_exitCmd);
		m_loginCmd = new Command(CommandsText.login(), 1);
		addCommand(m_loginCmd);

		m_configCmd = new Command(CommandsText.config(), 4);
		addCommand(m_configCmd);
		addCommandListener(this);
	}

	public void initScreen() {
		// Debug output here and below is written only when the UI category bit is set in
		// RMLogger.DEBUG_FLAG.
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "initScreen called", RMLogger.DEBUG_CAT_UI);
		try {
			setTitle(TitlesText.rmmobile());
			// Clearing first lets updateScreen call this method again to rebuild the form from
			// scratch.
			removeAll();

			getLeftPanel().removeFromParent();

			setCommands();
			
			// The central panel must exist before createCentralPanel runs, since that method adds
			// the field rows to it.
			m_centralPanel = new Container();
			m_centralPanel.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

			getLeftPanel().removeFromParent();
			setupLeftPanel();

			createCentralPanel(); // ID, PIN, odometer and vehicle fields.

			setLayout(new BorderLayout());

			addComponent(BorderLayout.CENTER, m_centralPanel);
			addComponent(BorderLayout.WEST, getLeftPanel());
		}
		catch (Exception e) {
			// A failure while building is only logged, so construction still completes, possibly
			// with a partly built screen.
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L) {
				RMLogger.logOutput(this.getClass().getSimpleName(), "error in initScreen:", RMLogger.DEBUG_CAT_UI);
				RMLogger.logOutput(this.getClass().getSimpleName(), sw.toString(), RMLogger.DEBUG_CAT_UI);
			}
		}

		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "initScreen completed", RMLogger.DEBUG_CAT_UI);
	}

	public void setupLeftPanel() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "setupLeftPanel called", RMLogger.DEBUG_CAT_UI);
		try {
			// This really just puts the buttons on ONLY the left panel for this screen.
			getLeftPanel().resetButtons();
			// The action button always reads as login, and the up and down buttons are always
			// greyed out, although the listener below still routes their events.
			getLeftPanel().setActionButtonText(ButtonText.login());
			getLeftPanel().getActionBtn().setDefaultAttributes();

			// After a failed login the extra button becomes Diag, which opens the connection
			// diagnostic dialog; otherwise it is greyed out.
			if (hasFailedLogin) {
				getLeftPanel().setExtraButtonText("Diag");
				getLeftPanel().getExtraBtn().setDefaultAttributes();
			}
			else {
				getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
			}

			getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
			getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();

            // The config button is live only while no driver is logged in.
            if (! MainAnchorPoint.getAnchor().isDriverLoggedIn()) {
    			getLeftPanel().setScrNavButtonText(ButtonText.config());
    			getLeftPanel().getScrNavBtn().setDefaultAttributes();			

            }
 			else {
            	getLeftPanel().getScrNavBtn().setGreyedOutBtnAttributes();
            }
 			
            // The last button shows "CR Demo" only when the card reader demo mode is on in the
            // configuration.
            if (MainAnchorPoint.getAnchor().getConfigData().isBTswipeCardReaderDemoModeOn()) {
                getLeftPanel().getLastBtn().setText("CR Demo");
                getLeftPanel().getLastBtn().setDefaultAttributes();
            }
            else {
            	getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
            }
            
            // Called after every label is set, so the sizing is based on the final texts.
            getLeftPanel().conformButtonTextSize();
			
			getLeftPanel().setActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent actionEvent) {
					// Each event source is compared with the left panel's current buttons, so each
					// branch maps one button to one action.
					if (actionEvent.getSource().equals(getLeftPanel().getActionBtn())) {
						loginPressed();
					}
					else if (actionEvent.getSource().equals(getLeftPanel().getExtraBtn())) {
						displayDiagInfo();
					}					
					else if (actionEvent.getSource().equals(getLeftPanel().getUpBtn())) {
						upBtnPressed();
					}
					else if (actionEvent.getSource().equals(getLeftPanel().getDownBtn())) {
						downBtnPressed();
					}
					else if (actionEvent.getSource().equals(getLeftPanel().getScrNavBtn())) {
						UIController.getInstance().displayConfigSettingsScreen();
					}
					else if (actionEvent.getSource().equals(getLeftPanel().getLastBtn())) {
						UIController.getInstance().displayDemoScreen();
					}
				}
			});
		}
		catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L) {
				RMLogger.logOutput(this.getClass().getSimpleName(), "error creating left panel:", RMLogger.DEBUG_CAT_UI);
				RMLogger.logOutput(this.getClass().getSimpleName(), sw.toString(), RMLogger.DEBUG_CAT_UI);
			}
		}
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "setupLeftPanel completed", RMLogger.DEBUG_CAT_UI);
	}

	@Override
	public void setupTopPanel() {
		// I don't have a top panel for the login screen.
	}

	public void createCentralPanel() {
		// This is basically the main login panel.
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "createCentralPanel called", RMLogger.DEBUG_CAT_UI);
		try {
			
			// Enter Login, Password, Odometer and Vehicle.
			
			String initialIDValue = "";
			// When bit 0x10000 of the device properties is set, the ID, PIN and odometer fields
			// start with fixed values instead of empty or zero.
			if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x10000L) == 65536L) {
				initialIDValue = "1111";
			}
			// Fields accept at most 10 characters; the ID field takes initial focus, matching
			// m_focusedFld starting at 0.
			m_ID = new MediumFontTextField("ID", initialIDValue, 10, TextArea.NUMERIC);
			m_ID.setFocus(true);
			m_idContainer = UsefulTools.createPair(LabelsText.id(), m_ID);
			m_centralPanel.addComponent(m_idContainer);

			// Password
			String initialPINValue = "";
			if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x10000L) == 65536L) {
				initialPINValue = "2222";
			}
			m_PIN = new MediumFontTextField("PIN", initialPINValue, 10, TextArea.NUMERIC);
			m_pinContainer = UsefulTools.createPair(LabelsText.pin(), m_PIN);
			m_centralPanel.addComponent(m_pinContainer);
			
			// With truncation on, the odometer field is numeric and its default renders as "0", or
			// as "3333" with the property bit set. Otherwise it uses constraint value 8 and a
			// double default, so String.valueOf gives "0.0" or "3333.0".
			if (MainAnchorPoint.getAnchor().truncateOdometer()) {
				int initialOdometerValue = 0;
				if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x10000L) == 65536L) {
					initialOdometerValue = 3333;
				}
				m_Odometer = new MediumFontTextField("Odometer", String.valueOf(initialOdometerValue), 10, TextArea.NUMERIC);
			}
			else {
				double initialOdometerValue = 0.0;
				if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x10000L) == 65536L) {
					initialOdometerValue = 3333.00;
				}
				m_Odometer = new MediumFontTextField("Odometer", String.valueOf(initialOdometerValue), 10, 8);
			}
			
			// When suggestion is on, the last recorded odometer replaces whichever default was
			// chosen above.
			if (MainAnchorPoint.getAnchor().getSuggestOdometer()) {
				// Populate the Odometer with the last Odometer entry.
				m_Odometer.setText(MainAnchorPoint.getAnchor().getLastOdometerString());
					
			}
			m_odoContainer = UsefulTools.createPair(LabelsText.odometer(), m_Odometer);
			m_centralPanel.addComponent(m_odoContainer);

			// The vehicle row exists only when the device is assigned to a vehicle; otherwise
			// m_VehicleName stays null, which is why loginPressed and updateScreen test the same
			// condition before touching the vehicle row.
			if (MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle()) {
				m_VehicleName = new MediumFontTextField("Vehicle", "", 10, 9);
				m_vehContainer = UsefulTools.createPair(LabelsText.vehicle(), m_VehicleName);
				m_centralPanel.addComponent(m_vehContainer);
			}
		}
		catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L) {
				RMLogger.logOutput(this.getClass().getSimpleName(), "error creating central panel:", RMLogger.DEBUG_CAT_UI);
				RMLogger.logOutput(this.getClass().getSimpleName(), sw.toString(), RMLogger.DEBUG_CAT_UI);
			}
		}
	}

	/**
	 * Soft-command handler; each branch that leaves this screen resets the left container first.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getCommand().equals(m_loginCmd)) {
			// We're authenticating.
			loginPressed();
		}
		else if (event.getCommand().equals(m_exitCmd)) {
			// Just bail.
			UIController.getInstance().resetLeftContainer();
			// The exit reason names this class and the command.
			MainAnchorPoint.getAnchor().exitApplication(this.getClass().getSimpleName() + " Exit Command");
		}
		else if (event.getCommand().equals(m_configCmd)) {
			// first of all, reset leftcontainer
			UIController.getInstance().resetLeftContainer();

			// Configuraiton Settings
			UIController.getInstance().displayConfigSettingsScreen();
		}
		else if (event.getCommand().equals(m_helpCmd)) {
			// first of all, reset leftcontainer
			UIController.getInstance().resetLeftContainer();

			// The help screen is handed this screen as its screen to return to.
			UIController.getInstance().setCurrentScreen(new HelpScreen(MainAnchorPoint.getAnchor(), this, HelpScreen.LOGIN_SCREEN));
		}
		else if (event.getCommand().equals(m_testCmd)) {
		}
	}

	/**
	 * Checks run in the order ID, PIN, vehicle, odometer, and the first empty field shows an error
	 * and ends the call. Only emptiness is checked. Example: ID "12" with an empty PIN stops at
	 * the invalid PIN alert, even if the odometer is empty too.
	 */
	private void loginPressed() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "Processing okay command on login form...", RMLogger.DEBUG_CAT_UI);
		if (m_ID.getText().length() == 0) {
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
				RMLogger.logOutput(this.getClass().getSimpleName(), "No ID provided.", RMLogger.DEBUG_CAT_UI);
			m_UIController.showException(AlertsText.error(), StringsText.invalidID());
		}
		else if (m_PIN.getText().length() == 0) {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "No PIN provided.", RMLogger.DEBUG_CAT_UI);
			m_UIController.showException(AlertsText.error(), StringsText.invalidPIN());
		}
		else if (MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle() && m_VehicleName.getText().length() == 0) {
			m_UIController.showException(AlertsText.error(), StringsText.vehicleUnset());
		}
		else if (m_Odometer.getText().length() == 0) {
                m_UIController.showException(AlertsText.error(), StringsText.invalidOdometer());
		}
		else {
	        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
	            RMLogger.logOutput(this.getClass().getSimpleName(), "URL: " + MainAnchorPoint.getAnchor().getConfigData().getDatagramConnectString(), RMLogger.DEBUG_CAT_FLOW);
	        }
			// Configuration has to be complete before we start listening.
			if (MainAnchorPoint.getAnchor().getConfigData().isConfigurationComplete()) {
				
				// Listeners are started at most once; later presses skip this step while the
				// anchor reports them running.
				if (!MainAnchorPoint.getAnchor().areCommunicationListenersStarted()) {
		            MainAnchorPoint.getAnchor().startCommunicationListener();
		            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
		                RMLogger.logOutput(this.getClass().getSimpleName(), "Started Communication Listeners", RMLogger.DEBUG_CAT_FLOW);
		            }
				}
			}
			else if (!MainAnchorPoint.getAnchor().getConfigData().isConfigurationComplete()) {
				//We don't have enough information to get authenticated. Bail and notify the user.
				m_UIController.showException(AlertsText.error(), StringsText.completeSettings());
				// Without complete configuration the login stops before any task or wait screen is
				// created.
				return;
			}
			
			// Sent as an empty string when the device has no vehicle assignment.
			String vehicle = "";
			if (MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle()) {
				vehicle = m_VehicleName.getText();
			}
			UIController.getInstance().resetLeftContainer();
			// The latest fix may be null; it is logged either way and passed to the login task as
			// is.
			GPSInfo o_gpsInfo = GPSManager.getLatestGPS(MainAnchorPoint.getAnchor());
			if (o_gpsInfo != null) {
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 512L)
					RMLogger.logOutput(this.getClass().getSimpleName(), "LoginPressed - gpsInfo: " + o_gpsInfo.toString(), RMLogger.DEBUG_CAT_GPS);
			}
			else {
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 512L)
					RMLogger.logOutput(this.getClass().getSimpleName(), "LoginPressed - gpsInfo is null", RMLogger.DEBUG_CAT_GPS);
			}
			// The task is built from the raw field texts, together with the false flag and the
			// driver action info stored on the anchor.
			LoginTaskNew loginTask = LoginTaskNew.getInstance(MainAnchorPoint.getAnchor(), m_ID.getText(), m_PIN.getText(),
					m_Odometer.getText(), vehicle, o_gpsInfo, false, MainAnchorPoint.getAnchor().getDriverActionInfo());

			// The wait screen is built with the controller's login screen and the touch screen
			// interface, plus the stored driver action info.
			m_UIController.setWaitScreen(new WaitScreen(MainAnchorPoint.getAnchor(), m_UIController.getDriverLoginScreen(),
					DriverTouchScreenInterface.getInstance(MainAnchorPoint.getAnchor()), false, false, MainAnchorPoint.getAnchor()
							.getDriverActionInfo()));

			m_UIController.getWaitScreen().setTitle(TitlesText.loggingIn());
			// The task is set before displayWaitScreen, so the wait screen already has it when it
			// is shown.
			m_UIController.getWaitScreen().setTask(loginTask);
			m_UIController.getWaitScreen().displayWaitScreen();
		}
	}

    /**
     * Back does nothing on this screen.
     */
    public void backPressed()
    {
    }

	/**
	 * Moves focus one field up; ID is the top, so from ID or PIN the focus lands on ID, and from
	 * the vehicle field (3) it goes to the odometer (2).
	 */
	private void upBtnPressed() {

		if (m_focusedFld == 0 || m_focusedFld == 1) {
			m_ID.requestFocus();
			m_focusedFld = 0;
		}
		else if (m_focusedFld == 2) {
			m_PIN.requestFocus();
			m_focusedFld = 1;
		}
		else if (m_focusedFld == 3) {
			m_Odometer.requestFocus();
			m_focusedFld = 2;
		}
	}

	/**
	 * Moves focus one field down: ID goes to PIN, the odometer goes to vehicle when the device has
	 * one, and vehicle stays on vehicle. Any other index, such as PIN (1), goes to the odometer.
	 */
	private void downBtnPressed() {
		if (m_focusedFld == 0) {
			m_focusedFld = 1;
			m_PIN.requestFocus();
		}
		else if ((MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle() && m_focusedFld == 2) || m_focusedFld == 3) {
			m_VehicleName.requestFocus();
			m_focusedFld = 3;
		}
		else {
			m_Odometer.requestFocus();
			m_focusedFld = 2;
		}
	}

	/**
	 * Re-applies focus to the field recorded in m_focusedFld, for indexes 0 to 2.
	 */
	private void inputPressed() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "inputPressed - focsedFld: " + m_focusedFld, RMLogger.DEBUG_CAT_INFO);

		if (m_focusedFld == 0) {
			m_ID.requestFocus();
		}
		else if (m_focusedFld == 1) {
			m_PIN.requestFocus();
		}
		else if (m_focusedFld == 2) {
			m_Odometer.requestFocus();
		}
	}

	/**
	 * Old rows are cleared and initScreen then creates new fields, so typed text is not kept;
	 * getFields restores only the saved UID and last odometer.
	 */
	public void updateScreen() {
		// Clean up and rebuild the screen.
		m_idContainer.removeAll();
		m_pinContainer.removeAll();
		m_odoContainer.removeAll();
		if (m_vehContainer != null)
			m_vehContainer.removeAll();
		m_centralPanel.removeAll();

		this.removeAll();

		// Commands are removed because initScreen adds them again through setCommands.
		this.removeAllCommands();

		initScreen();
		
		getFields();
		show();
		this.revalidate();
	}
	
	/**
	 * ID and odometer are filled only when the anchor holds an authenticated UID; the PIN is never
	 * filled here.
	 */
	private void getFields() {
		if (MainAnchorPoint.getAnchor().getAuthUID() != null) {
			m_ID.setText(MainAnchorPoint.getAnchor().getAuthUID());
			m_Odometer.setText("" + MainAnchorPoint.getAnchor().getLastOdometerString());
		}
	}

	/**
	 * Drops references and detaches the commands and the listener; nothing else on this screen
	 * should be called afterwards, since m_UIController and m_centralPanel are now null.
	 */
	public void preDispose() {
		m_UIController = null;
		m_centralPanel = null;
		m_leftPanel = null;
		this.setUnselectedStyle(null);
		this.removeAll();
		this.removeAllCommands();
		this.removeCommandListener(this);
	}

    /**
     * Shows a dialog listing the machine's IP addresses and the results of two reachability
     * checks, each marked with a check mark or a cross.
     */
    private void displayDiagInfo() {

    	String checkmark = "\u2713";
        String xmark= "\u2718";
    	StringBuffer body = new StringBuffer();
    	body.append("IP Address(es) " + ConnectionDiagnostic.getIPAddresses() + "\n");
    	
    	ConnectionDiagnostic.TestResult rmGate = ConnectionDiagnostic.canReachRMGateAddress();
    	body.append("RMGate Machine is Up\t");
    	// A refused connection counts as a pass because the host still answered; any result other
    	// than REACHABLE or CONNECTION_REFUSED gets the cross.
    	if (rmGate == ConnectionDiagnostic.TestResult.CONNECTION_REFUSED || rmGate == ConnectionDiagnostic.TestResult.REACHABLE) {
        	body.append(checkmark + "\n");
    	}
    	else {
    		body.append(xmark + "\n");
    	}

    	// Same pass rule for the second check, reported as internet reachability.
    	ConnectionDiagnostic.TestResult rmatchDotCom = ConnectionDiagnostic.canReachRouteMatchDotCom();
    	body.append("Can Reach the Internet\t");
    	if (rmatchDotCom == ConnectionDiagnostic.TestResult.CONNECTION_REFUSED || rmatchDotCom == ConnectionDiagnostic.TestResult.REACHABLE) {
    		body.append(checkmark + "\n");
    	}
    	else {
    		body.append(xmark + "\n");
    	}
    	UIController.getInstance().showDialog("Connection Diagnostic", body.toString(), false);
    }
}
