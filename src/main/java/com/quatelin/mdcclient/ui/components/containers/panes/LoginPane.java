/*
 * Shows the login screen: ID, PIN, odometer, run and vehicle fields, a connectivity status heading
 * with an icon, and a warning about the navigation app. Button presses become login, reconnect,
 * fallback, config, heartbeat or diagnostic actions. The constructor creates the fields and labels
 * before installing LoginCentralContainer and LoginLeftContainer. Their build methods read pane
 * state, mainly connectivityTestResult and m_LoginFailedAtLeastOnce. A login first queues a
 * logoff, then validates the inputs against the configured or previous logon response and checks
 * the odometer against the stored value. It then either hands a LoginData to a LoginSummaryPane
 * through dismiss and onDismiss, or runs a LoginTask with this pane as listener; onError rebuilds
 * the buttons so that fallback and diagnostics can appear.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.avm.WVAListener;
import com.quatelin.mdcclient.debug.ConnectionDiagnostic;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listener.InboundMessageHandler;
import com.quatelin.mdcclient.framework.listener.OutboundMessageManager;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.interfaces.LoginListener;
import com.quatelin.mdcclient.lib.objects.LoginData;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.tasks.FallbackLoginTask;
import com.quatelin.mdcclient.lib.tasks.LoginTask;
import com.quatelin.mdcclient.lib.tasks.PasswordTask;
import com.quatelin.mdcclient.lib.utils.ConfigListener;
import com.quatelin.mdcclient.lib.utils.RMConnectivityStatusUtils;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.permanentstorage.device.LogonResponseStoreHelper;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.HeartbeatRequestMessage;
import com.quatelin.mdcclient.protocol.messages.LogoffMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.dialogs.OdometerPrompt;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.labels.SmallLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Container;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Serves as its own LoginListener for login and fallback tasks. It is the WVA listener when WVA is
 * enabled, and the config listener that InboundMessageHandler holds in a static field.
 */
public class LoginPane extends LeftButtonPane implements LoginListener, WVAListener, ConfigListener
{
	/**
	 * Preference keys. Run and vehicle are only read in this class, and only when run entry is
	 * shown. ID, PIN and odometer are written by loginPressed in testing mode and read back as
	 * defaults by the central build.
	 */
	public static final String PREF_RUN = "login.run";
	public static final String PREF_VEH = "login.veh";
	private static final String PREF_ID = "login.id";
	private static final String PREF_PIN = "login.pin";
	private static final String PREF_ODO = "login.odo";

	RMLogger logger = RMLogger.getInstance();

	/**
	 * Returned by onDismiss. It stays null unless an auto run swap login creates a
	 * LoginSummaryPane.
	 */
	private DisplayContainer m_nextScreen = null;

	/**
	 * Label/field pairs recreated by each central build. They are kept so the next build can pass
	 * them to clean, together with their fields, before making new ones.
	 */
	private Container m_idContainer;
	private Container m_pinContainer;
	private Container m_runContainer;
	private Container m_vehContainer;
	private Container m_odoContainer;

	/**
	 * Created once in the constructor and reused by every rebuild. Typed text survives a rebuild
	 * only where build does not overwrite it: ID, PIN and odometer are always reset, while run and
	 * vehicle are reset only when prepopulation is on.
	 */
	private MediumTextField m_ID;
	private MediumTextField m_Odometer;
	private MediumTextField m_PIN;
	private MediumTextField m_Run;
	private MediumTextField m_VehicleName;

	/**
	 * Set only by populateConnectivityStatusComponents from the anchor. isLoginEnabled and
	 * isRetryEnabled both decide from this stored value, not from the tests they may start.
	 */
	private int connectivityTestResult;
	/**
	 * Set true by login(...) and reset only by a press of button 0. While it is true, loginPressed
	 * skips the vehicle-name check and the odometer validation, and always sends the vehicle
	 * field.
	 */
	private boolean m_IsRemoteLogin = false;
	/**
	 * Set by onError and never cleared in this class. Once it is true, the left container offers
	 * Fallback/Diag instead of Heartbeat, and button 5 shows diagnostics instead of sending a
	 * heartbeat.
	 */
	private boolean m_LoginFailedAtLeastOnce = false;

	/**
	 * Created by the central build only when odometer saving is on, the same condition under which
	 * loginPressed writes to it.
	 */
	private MediumLabel validationWarning;
	/**
	 * First and second odometer entries, both starting at 0.0. loginPressed opens the second-entry
	 * prompt only while the two differ. For example, a first entry of 0 equals the initial 0.0, so
	 * no prompt is shown even when the value is out of threshold.
	 */
	private Double m_savedOdometerValidation1;
	private Double m_savedOdometerValidation2;

	private Label m_ConnectivityStatusHeading;
	private Label m_ConnectivityStatusErrorText;
	private Label m_WazeWarning;

	public LoginPane()
	{
		super(true);
		setPaneType(PANETYPE_LOGIN);
		m_savedOdometerValidation2 = m_savedOdometerValidation1 = 0.0;

		// Registered in a static field so inbound config messages reach onConfigChanged; each new
		// LoginPane replaces the previous one there.
		InboundMessageHandler.m_configListener = this;

		RMLogger log = RMLogger.getInstance();
		log.cf(this, "Calling LoginPane constructor");

		// Shows the remote-logout notice once, then clears the anchor flag so a later LoginPane
		// does not repeat it.
		if (MainAnchorPoint.getAnchor().isRemoteLogout())
		{
			log.cf(this, "Calling UIController.getInstance.showOKDialog");
			UIController.getInstance().showOKDialog("Remote Logout", "You have been remotely logged out.");
			log.cf(this, "Ending UIController.getInstance.showOKDialog");

			log.cf(this, "Calling UIController.getAnchor.setRemoteLogout");
			MainAnchorPoint.getAnchor().setRemoteLogout(false);
			log.cf(this, "Ending UIController.getAnchor.setRemoteLogout");
		}

		// Truncation changes only the field's initial text and its last constructor argument; the
		// other fields are built the same in both cases.
		if (MainAnchorPoint.getAnchor().isTruncateOdometer())
		{
			m_Odometer = new MediumTextField("Odometer", "", 10, 2);
		} else
		{
			m_Odometer = new MediumTextField("Odometer", "0.0", 10, 8);
		}

		m_ID = new MediumTextField("ID", "", 10, 2);
		m_PIN = new MediumTextField("PIN", "", 10, 2);
		m_Run = new MediumTextField("Run", "", 10, 10);
		m_VehicleName = new MediumTextField("Vehicle", "", 10, 10);

		// The status labels and the warning label must exist before the central build runs,
		// because build adds all three to the panel.
		createConnectivityStatusComponents();
		createWazeComponent();

		log.cf(this, "Calling LoginPane.setCentralContainer");
		setCentralContainer(new LoginCentralContainer());
		log.cf(this, "Ending LoginPane.setCentralContainer");

		log.cf(this, "Calling LoginPane.setLeftContainer");
		setLeftContainer(new LoginLeftContainer());
		log.cf(this, "Ending LoginPane.setLeftContainer");

		log.cf(this, "Calling LoginPane.setFields");
		// Prefills the ID and the last odometer when the anchor holds an auth UID.
		setFields();
		log.cf(this, "Ending LoginPane.setFields");

		MainAnchorPoint.getAnchor().logHeap(getClass());
		log.cf(this, "Ending LoginPane constructor");

		// WVA is set up and this pane registered only when the config enables it, so the
		// WVAListener callbacks arrive only then.
		if (MainAnchorPoint.getAnchor().getConfigData().isWVAEnabled())
		{
			MainAnchorPoint.getAnchor().setupWVA();
			MainAnchorPoint.getAnchor().getRMMobileActivity().registerWVAListener(this);
		}
	}

	@Override
	public String getTitle()
	{
		return "Login";
	}

	@Override
	public void onLoggedIn()
	{
		// do nothing
	}

	@Override
	public void onConfigChanged()
	{
		// Rebuilds the central fields, which also reruns the connectivity tests through
		// populateConnectivityStatusComponents, then repaints the root form.
		getCentralContainer().build();
		UIController.getInstance().getRootForm().repaint();
	}

	@Override
	public void onOdometerChange()
	{
		// Keeps the field in step with the anchor's last odometer whenever WVA reports a change.
		m_Odometer.setText(MainAnchorPoint.getAnchor().getLastOdometerString());
	}

	@Override
	public void onError()
	{
		// Marks the failure before the rebuild, because LoginLeftContainer.build reads this flag
		// to add the Fallback and Diag buttons.
		m_LoginFailedAtLeastOnce = true;
		getLeftContainer().build();
		UIController.getInstance().getRootForm().repaint();
	}

	/**
	 * Starts the heading as OFFLINE with "Please wait..." before running the tests; populate then
	 * overwrites the text from the result. If an icon fails to load, the labels already exist but
	 * have no icon, and the tests are not run here; the next central build runs them.
	 */
	private void createConnectivityStatusComponents()
	{
		try
		{
			MainAnchorPoint.getAnchor();

			m_ConnectivityStatusHeading = new SmallLabel("OFFLINE", 1, 0xFFFF0000);
			m_ConnectivityStatusErrorText = new SmallLabel("", 8, 0xFF000000);

			// Create red dot Image from Resource
			Image dot_red = Image.createImage("/dot_red.png").scaledHeight(34);
			Image.createImage("/dot_green.png").scaledHeight(34);

			m_ConnectivityStatusHeading.setIcon(dot_red);
			m_ConnectivityStatusHeading.setGap(8);
			m_ConnectivityStatusHeading.getStyle().setMargin(40, 0, 40, 0);
			m_ConnectivityStatusHeading.getStyle().setFgColor(0xFFFF0000);
			m_ConnectivityStatusHeading.setText("OFFLINE");

			m_ConnectivityStatusErrorText.getStyle().setMargin(4, 4, 40, 0);
			m_ConnectivityStatusErrorText.setText("Please wait...");

			populateConnectivityStatusComponents();
		} catch (IOException e)
		{
			logger.w(this, "I/O Error finding icon for connectivity status labels: " + e.getMessage());
		}
	}

	private void populateConnectivityStatusComponents()
	{
		// The result is read from the anchor after the tests are started. Thread.yield only offers
		// other threads a turn and does not wait for them, so the value read is whatever the
		// anchor holds at that moment.
		RMConnectivityStatusUtils.runConnectivityTests();
		Thread.yield();

		// At this point - the test has been executed.  Update the login screen
		// appropriately.
		MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
		// If either icon fails to load, the matching variable stays null and is passed to setIcon
		// as null.
		Image dot_red = null;
		Image dot_green = null;
		try
		{
			// Create red and green dot Images from Resource
			dot_red = Image.createImage("/dot_red.png").scaledHeight(34);
			dot_green = Image.createImage("/dot_green.png").scaledHeight(34);
		} catch (IOException e)
		{
			logger.w(this, "I/O Error finding icon for connectivity status labels: " + e.getMessage());
		}
		connectivityTestResult = anchor.getConnectivityTestResult();

		// Only ALL_CHECKS_PASSED shows ONLINE, enables button 0 and may beep. Every other value,
		// including ones not listed, shows OFFLINE with the text chosen by its case.
		switch (connectivityTestResult)
		{
			case RMConnectivityStatusUtils.ALL_CHECKS_PASSED:
				m_ConnectivityStatusHeading.setText("ONLINE");
				m_ConnectivityStatusHeading.getStyle().setFgColor(0x008000);
				m_ConnectivityStatusHeading.setIcon(dot_green);
				m_ConnectivityStatusErrorText.setText("Please login");

				logger.i(this, "ALL Connectivity checks passed!");
				// This case only enables the button; no case disables it. Otherwise its state
				// comes from isLoginEnabled in LoginLeftContainer.build.
				getLeftContainer().getButton0().setEnabled(true);

				if (anchor.getConfigData().isConnectivityBeepSuppressed() == false)
				{
					anchor.getRMMobileActivity().playBeep();
				}

				break;
			case RMConnectivityStatusUtils.CONFIG_NOTCOMPLETE:
				m_ConnectivityStatusHeading.setText("OFFLINE");
				m_ConnectivityStatusHeading.getStyle().setFgColor(0xFFFF0000);
				m_ConnectivityStatusHeading.setIcon(dot_red);
				m_ConnectivityStatusErrorText.setText("Configuration not complete");

				logger.i(this, "Configuration options not complete and checked during connectivity test");

				break;
			case RMConnectivityStatusUtils.NETWORK_UNAVAILABLE:
				m_ConnectivityStatusHeading.setText("OFFLINE");
				m_ConnectivityStatusHeading.getStyle().setFgColor(0xFFFF0000);
				m_ConnectivityStatusHeading.setIcon(dot_red);
				m_ConnectivityStatusErrorText.setText("Network Unavailable");

				logger.i(this, "Network unavailable and/or no ip address found during connectivity test");

				break;
			case RMConnectivityStatusUtils.RMGATE_UNAVALABLE:
				m_ConnectivityStatusHeading.setText("OFFLINE");
				m_ConnectivityStatusHeading.getStyle().setFgColor(0xFFFF0000);
				m_ConnectivityStatusHeading.setIcon(dot_red);
				m_ConnectivityStatusErrorText.setText("Server Unavailable.  Please try to reconnect.");

				logger.i(this, "RMGate connectivity unavailable even with network connected");
				break;
			default:
				{
					m_ConnectivityStatusHeading.setText("OFFLINE");
					m_ConnectivityStatusHeading.getStyle().setFgColor(0xFFFF0000);
					m_ConnectivityStatusHeading.setIcon(dot_red);
					m_ConnectivityStatusErrorText.setText("Please wait...");

					logger.i(this, "Default error during connectivity test.");
					break;
				}
		}
	}

	/**
	 * The label text stays empty unless Waze is configured but not installed, so the label is
	 * always added to the panel but is blank in the normal case. Any exception is logged and not
	 * rethrown.
	 */
	private void createWazeComponent()
	{
		try
		{
			MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
			String wazeError = "";

			if (anchor.getConfigData().isWazeEnabled())
			{
				if (anchor.isWazeInstalled() == false)
				{
					wazeError = "WAZE is configured as the Map Navigation tool, yet WAZE app is not installed";
				}
			}

			m_WazeWarning = new SmallLabel(wazeError, 8, 0xFF000000);
			m_WazeWarning.setGap(8);
			m_WazeWarning.getStyle().setMargin(40, 0, 40, 0);
		} catch (Exception e)
		{
			logger.e(this, "Error setting up WAZE warning: " + e.getMessage());
		}
	}

	private boolean isLoginEnabled()
	{
		// True for exactly one stored result, the same one that turns the heading ONLINE.
		if (connectivityTestResult == RMConnectivityStatusUtils.ALL_CHECKS_PASSED)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Reconnect is offered for codes 100, -1, 1 and 2 and for no other code. The tests are rerun,
	 * but the decision uses connectivityTestResult as last stored by
	 * populateConnectivityStatusComponents.
	 */
	private boolean isRetryEnabled()
	{
		RMConnectivityStatusUtils.runConnectivityTests();
		Thread.yield();

		boolean enableReconnect;
		// Worked cases: a stored RMGATE_UNAVALABLE sets both flags and returns true. A result
		// outside the four switch cases leaves both false, so no Reconnect button is added.
		enableReconnect = (connectivityTestResult == RMConnectivityStatusUtils.RMGATE_UNAVALABLE || connectivityTestResult == RMConnectivityStatusUtils.NETWORK_UNAVAILABLE);

		boolean retry = false;

		switch(connectivityTestResult)
		{
			case RMConnectivityStatusUtils.RMGATE_UNAVALABLE:
			case RMConnectivityStatusUtils.NETWORK_UNAVAILABLE:
			case RMConnectivityStatusUtils.ALL_CHECKS_PASSED:
			case RMConnectivityStatusUtils.CONFIG_NOTCOMPLETE:
				retry = true;
		}

		if (retry)
		{
			return true;
		}
		else
		{
			return enableReconnect;
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// ***************************** Public Methods *****************************
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// The buttons are fetched from the current left container on every event, so they match
		// its most recent build.
		LeftContainerButton b0 = this.getLeftContainer().getButton0();
		LeftContainerButton b1 = this.getLeftContainer().getButton1();
		LeftContainerButton b2 = this.getLeftContainer().getButton2();
		LeftContainerButton b4 = this.getLeftContainer().getButton4();
		LeftContainerButton b5 = this.getLeftContainer().getButton5();

		if (ae.getSource().equals(b0))
		{
			// A button press is always a local login, even if an earlier login(...) left the flag
			// set.
			m_IsRemoteLogin = false;
			loginPressed();
		} else if (ae.getSource().equals(b1))
		{
			// Reconnect runs time sync and the checks, waits two seconds on the calling thread,
			// and requests config. It then rebuilds both containers; the central build reruns the
			// tests and refreshes the status labels.
			MainAnchorPoint.getAnchor().startTimeSyncAndConnectivityChecks();

			try
			{
				Thread.sleep(2000);
			} catch (InterruptedException e)
			{
				// nothing to be done.
			}

			MainAnchorPoint.getAnchor().requestConfig();

			getLeftContainer().build();
			getCentralContainer().build();
			UIController.getInstance().getRootForm().repaint();
		} else if (ae.getSource().equals(b2))
		{
			fallbackPressed();
		} else if (ae.getSource().equals(b4))
		{
			// Config button. Without the serial password file, a PasswordTask runs on a new
			// thread; with the file, the password dialog is shown instead.
			final File serialPSW = new File(MainAnchorPoint.getExternalSerialPSW());

			if (!serialPSW.exists())
			{
				new Thread(new PasswordTask(true)).start();
			} else
			{
				UIController.getInstance().showPasswordDialog();
			}
		} else if (ae.getSource().equals(b5))
		{
			// Send Heartbeat Message without moving device.
			if (!m_LoginFailedAtLeastOnce && MainAnchorPoint.getAnchor().getConfigData().getLogonResponse() != null
					&& MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isHeartbeatButtonEnabled())
			{
				// The config data was already dereferenced in the condition above. A null device
				// ID from either source is sent as the text NULL in the header.
				ConfigData cfdReader = MainAnchorPoint.getAnchor().getConfigData();
				String strDeviceID = "NULL";
				if (cfdReader != null)
				{
					strDeviceID = cfdReader.getDeviceID();
				}
				try
				{ // Creating Heartbeat Message
					if (strDeviceID == null)
					{
						strDeviceID = "NULL";
					}
					// Each heartbeat takes a fresh message tag. It is enqueued with true, whereas
					// the logoff in logoutFromRMGate passes false.
					int tag = MessageFormatter.getNextMessageTag();
					HeaderInfo headerInfo = new HeaderInfo(strDeviceID, MessageFormatter.CMD_HEARTBEAT_REQUEST_MSGCODE, tag, true);
					HeartbeatRequestMessage heartbeat = new HeartbeatRequestMessage(MainAnchorPoint.getAnchor(), headerInfo);
					MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(heartbeat, true);
				} catch (Exception e)
				{
					RMLogger.getInstance().e(this, "Error creating and sending Heartbeat" + e.getMessage());
				}
			} else
			{
				// The same button shows diagnostics after a failed login or when heartbeat is not
				// enabled, matching the Diag label that LoginLeftContainer gives it after a
				// failure.
				displayDiagInfo();
			}
		}
	}

	private void fallbackPressed()
	{
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
			RMLogger.getInstance().log(this, "Fallback button pressed.", RMLogger.DEBUG_CAT_UI);

		// Fallback sends the vehicle only for vehicle-assigned devices. It ignores the run field
		// and m_IsRemoteLogin, and does none of the validation that loginPressed performs.
		String sVehicle = "";
		if (MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle())
		{
			sVehicle = m_VehicleName.getText();
		}

		GPSManager.getInstance();

		FallbackLoginTask loginTask = new FallbackLoginTask().init(m_ID.getText(), m_PIN.getText(), m_Odometer.getText(), sVehicle, GPSManager.getLatestGPS(), false);
		Thread thread = new Thread(loginTask);
		thread.setName("FallbackLoginTask thread: " + thread.getId());
		// The listener is added before start, so the task cannot report before this pane is
		// registered.
		loginTask.addLoginListener(this);
		thread.start();
	}

	/**
	 * Login driven from outside the buttons. It fills the fields, forces the odometer to 0 and
	 * marks the login as remote, then takes the same loginPressed path.
	 */
	public void login(String sID, String sPIN, String sVehicle)
	{
		Boolean isMainThread = (Looper.getMainLooper().getThread() == Thread.currentThread());
		RMLogger.getInstance().f(this, "This thread is the mainThread: " + isMainThread);

		m_ID.setText(sID);
		m_PIN.setText(sPIN);
		m_VehicleName.setText(sVehicle);
		m_Odometer.setText("0");
		m_IsRemoteLogin = true;

		loginPressed();
	}


	/**
	 * Synchronized on the pane, so a remote login and a button press cannot run this method at the
	 * same time. The steps, in order: end the old session, validate the fields, validate the
	 * odometer, start the listeners, then hand off to the summary pane or a LoginTask.
	 */
	private synchronized void loginPressed()
	{
		Boolean isMainThread = (Looper.getMainLooper().getThread() == Thread.currentThread());
		RMLogger.getInstance().f(this, "This thread is the mainThread: " + isMainThread);
		// The inbound queue is cleared and a logoff queued before any validation, so even a login
		// rejected below ends the previous session.
		MainAnchorPoint.getAnchor().clearInboundQueue();
		logoutFromRMGate();

		Boolean isAutoRunSwap = false;

		// isAutoRunSwap, which chooses between the summary pane and LoginTask, comes from this
		// previous response. The run-field check further down uses the config response whenever
		// one exists.
		LogonResponseInfo logonResponse = getPrevLogonResponse();

		// This logon response should not be null, but if it is, just stop performing the login
		if (logonResponse == null)
		{
			RMLogger.getInstance().e(this, "Can not log in, no Prev logon Response Info");
			UIController.getInstance().showException(AlertsText.error(), "Can not log in, no Prev logon Response Info");
			return;
		}

		if (MainAnchorPoint.getAnchor().getConfigData().isConfigurationComplete() == false)
		{
			// If configuration is not complete, display an error to the user.
			RMLogger.getInstance().e(this, "Can not log in, configuration is not complete");
			UIController.getInstance().showException(AlertsText.error(), "Can not log in, configuration is not complete");
			return;
		}

		if (logonResponse != null)
		{
			isAutoRunSwap = logonResponse.isAutoRunSwapEnabled();
		}
		String sID = m_ID.getText();
		String sPIN = m_PIN.getText();
		String sOdometer = m_Odometer.getText();
		String sVehicleName = m_VehicleName.getText();
		String sRunRequested = m_Run.getText();
		// In testing mode, remember the entered login values
		if ( MainAnchorPoint.getAnchor().getConfigData().isTestingMode() )
		{
			// Only testing mode stores the entered values; the central build reads them back as
			// defaults. apply writes them asynchronously.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LWUITActivity.currentActivity);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREF_ID, sID);
			editor.putString(PREF_PIN, sPIN);
			editor.putString(PREF_ODO, sOdometer);
			editor.apply();
		}
		// The PIN is masked in this log line and in the later info log.
		RMLogger.getInstance().f(this, "1. Processing login - ID: "+sID+" PIN: ****"+" Veh: "+sVehicleName+" Odo: "+sOdometer);

		// ID Validation
		if (sID.length() == 0)
		{
			RMLogger.getInstance().f(this, "No ID provided.");
			UIController.getInstance().showException(AlertsText.error(), StringsText.invalidID());
			return;
		}
		// PIN Validation
		if (sPIN.length() == 0)
		{
			RMLogger.getInstance().f(this, "No PIN provided.");
			UIController.getInstance().showException(AlertsText.error(), StringsText.invalidPIN());
			return;
		}
		RMLogger.getInstance().f(this, "Pin and ID checked");
		// Run Swap when device assigned to vehicle
		LogonResponseInfo configLogonResponse = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();
		if (configLogonResponse == null)
		{
			if (logonResponse == null)
			{
				// This logon response should not be null, but if it is, just stop performing the login
				RMLogger.getInstance().e(this, "Can not log in, no logon Response Info loaded");
				UIController.getInstance().showException(AlertsText.error(), "Can not log in, no logon Response Info loaded");
				return;
			}
		} else
		{
			logonResponse = configLogonResponse;
		}
		// With auto run swap on, an empty run blocks login. The message also names the vehicle
		// when a vehicle-assigned device has none entered.
		if (logonResponse.isAutoRunSwapEnabled() && sRunRequested.isEmpty() )
		{
			if (MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle() && sVehicleName.isEmpty())
			{
				RMLogger.getInstance().f(this, "Both Vehicle and Requested Run are empty.");
				UIController.getInstance().showException(AlertsText.error(), StringsText.runAndVehicleEmpty());
				return;
			} else
			{
				RMLogger.getInstance().f(this, "Requested Run is empty.");
				UIController.getInstance().showException(AlertsText.error(), StringsText.runEmpty());
				return;
			}
		}
		RMLogger.getInstance().f(this, "Run Swap fields checked");
		// Validate Vehicle Name if one is needed (device assigned to vehicle)
		if (MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle() && sVehicleName.length() == 0 && !m_IsRemoteLogin)
		{
			// Reached only for local logins; a remote login with an empty vehicle name proceeds.
			RMLogger.getInstance().f(this, "Vehicle assigned device but no vehicle name provided.");
			UIController.getInstance().showException(AlertsText.error(), StringsText.vehicleUnset());
			return;
		}
		RMLogger.getInstance().f(this, "Vehicle Name checked");
		// Validate Odometer
		if (sOdometer.length() == 0)
		{
			RMLogger.getInstance().f(this, "No Odometer provided.");
			UIController.getInstance().showException(AlertsText.error(), StringsText.invalidOdometer());
			return;
		}
		RMLogger.getInstance().f(this, "Odometer checked");
		RMLogger.getInstance().f(this,
				"RMGate URL: " + MainAnchorPoint.getAnchor().getConfigData().getDatagramConnectString());

		// For a local login, the entered odometer is validated against the stored one; if it is
		// outside the threshold, the user has to enter it a second time.
		if (!m_IsRemoteLogin)
		{
			try
			{
				// A non-numeric entry leaves m_savedOdometerValidation1 at its earlier value, and
				// that value takes part in the comparisons below.
				m_savedOdometerValidation1 = Double.parseDouble(sOdometer);
			} catch (Exception e)
			{
				RMLogger.getInstance().e(this, "Double calculation failed for m_savedOdometerValidation1: " + UsefulTools.getExceptionStackTrace(e));
			}

			// Validation happens only when odometer saving is on. Otherwise a local login
			// continues with the entered value unchecked.
			if (MainAnchorPoint.getAnchor().isOdoSaveOn() == true)
			{
				OdometerPrompt odometerPrompt = new OdometerPrompt();
				String dOldOdometer = MainAnchorPoint.getAnchor().getOdometer();
				// The value stays -1.0 when the stored odometer is missing or not numeric. Any
				// negative value skips the threshold check, so login proceeds.
				Double dOldOdometerDouble = -1.0;
				try
				{
					dOldOdometerDouble = Double.parseDouble(dOldOdometer);
				} catch (Exception e)
				{
					RMLogger.getInstance().e(this, "Double calculation failed for dOldOdometer: " + UsefulTools.getExceptionStackTrace(e));
				}
				if (dOldOdometerDouble >= 0.0)
				{
					// Accepted as is when OdometerPrompt finds it within the configured threshold
					// and the text is at most 10 characters.
					if (odometerPrompt.isOdometerWithinThreshold(sOdometer, MainAnchorPoint.getAnchor().getConfigData().getOdometerValidationThreshold()) &&
							m_Odometer.getText().length() <= 10)
					{
						RMLogger.getInstance().f(this, "Valid Odometer was entered." + m_Odometer.getText());
					}
					// Otherwise ask for the odometer a second time
					else if (Double.compare(m_savedOdometerValidation1, m_savedOdometerValidation2) != 0)
					{
						// Example: stored 1000, entered 5000, out of threshold. saved1 is 5000 and
						// saved2 still 0.0, so the prompt opens. Typing 5000 makes them equal: the
						// anchor odometer becomes 5000 and login continues. Typing 5001 leaves
						// them unequal: the warning shows and login stops. If 5001 is then entered
						// on the next attempt, saved1 equals saved2, the prompt is skipped and
						// login continues without setOdometer.
						try
						{
							m_savedOdometerValidation2 = Double.parseDouble(odometerPrompt.showPrompt());
						} catch (Exception e)
						{
							RMLogger.getInstance().e(this, "Double calculation failed for m_savedOdometerValidation2: " + UsefulTools.getExceptionStackTrace(e));
						}
						// If the validation values match, let login and allow value to be saved in config data
						odometerPrompt.closePrompt();
						// The field is cleared on both outcomes. On a match, login continues with
						// sOdometer, which was read before the clear.
						m_Odometer.setText("");
						if (Double.compare(m_savedOdometerValidation1, m_savedOdometerValidation2) != 0)
						{
							// If the odometer validation values don't match, display a warning and don't let login
							// happen; the odometer has to be entered again.

							RMLogger.getInstance().f(this,
									"Odometer Validation Don't Match!: " + m_savedOdometerValidation1 + " " + m_savedOdometerValidation2);
							validationWarning.setText("Re-enter odometer as values don't match. ");
							// Revalidates so the new warning text is laid out before returning.
							revalidate();

							return;
						} else
						{
							try
							{
								// The anchor odometer is updated only here, after two matching
								// entries.
								MainAnchorPoint.getAnchor().setOdometer(Double.parseDouble(sOdometer));
							} catch (Exception e)
							{
								RMLogger.getInstance().e(this, "Double calculation failed for setOdometer() in LoginPane: " + UsefulTools.getExceptionStackTrace(e));
							}
						}
					}
				}
			} else
			{
				RMLogger.getInstance().i(this, "Remote login, so not performing any odometer validation.");
			}
		}

		RMLogger.getInstance().f(this, "Odometer checked");

		if (MainAnchorPoint.getAnchor().getConfigData().isConfigurationComplete())
		{
			// Starts listening for response from RMGate
			if (MainAnchorPoint.getAnchor().areCommunicationListenersStarted() == false)
			{
				// Communication listeners are started only once, before any request is sent, so
				// the logon response from RMGate can be received.
				MainAnchorPoint.getAnchor().startCommunicationListener();
				RMLogger.getInstance().f(this, "Started Communication Listeners");
			}

			RMLogger.getInstance().f(this, "GPS checked");
			// Setup the login task
			String sVehicle = "";
			// The vehicle is sent for vehicle-assigned devices and for every remote login;
			// otherwise it is an empty string.
			if (MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle() || m_IsRemoteLogin)
			{
				sVehicle = m_VehicleName.getText();
			}

			// May be null; it is logged and passed to LoginTask as is.
			GPSInfo gpsInfo = GPSManager.getLatestGPS();

			if (gpsInfo != null)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0L)
					RMLogger.getInstance().log(this, "LoginPressed - gpsInfo: " + gpsInfo.toString(), RMLogger.DEBUG_CAT_GPS);
			} else
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0L)
					RMLogger.getInstance().log(this, "LoginPressed - gpsInfo is null", RMLogger.DEBUG_CAT_GPS);
			}
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0L)
				RMLogger.getInstance().log(this, "Processing login - ID: "+sID+" PIN: ****"+" Veh: "+sVehicleName+" Odo: "+sOdometer, RMLogger.DEBUG_CAT_INFO);

			// On older Android versions, prepare a Looper if this thread has none.
			if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) && (Looper.myLooper() == null))
				Looper.prepare();

			// With auto run swap, no login happens here. The values go to a LoginSummaryPane,
			// stored before dismiss so that onDismiss can return it. Otherwise a LoginTask runs
			// with this pane registered as its listener.
			if (isAutoRunSwap == true)
			{
				m_nextScreen = new LoginSummaryPane(true, new LoginData(sID, sPIN, sOdometer, sVehicle, sRunRequested));
				dismiss();
			} else
			{
				LoginTask loginTask = new LoginTask().initialize(sID, sPIN, sOdometer, sVehicle, gpsInfo, false);
				loginTask.addLoginListener(this);
				loginTask.execute();
			}

			RMLogger.getInstance().f(this, "Next Screen initiated");
		} else
		{
			// Display Configuration Needed Message
			UIController.getInstance().showException(AlertsText.error(), StringsText.completeSettings());
		}
	}

	private void logoutFromRMGate()
	{
		// Skips queuing when a logoff is already at the head of the queue; logoffs further back
		// are not searched for.
		OutboundMessageManager oMsgMgr = MainAnchorPoint.getAnchor().getOutboundMsgMgr();
		if (oMsgMgr.getOutboundQueueSize() > 0)
		{
			AbstractMessage msg = oMsgMgr.retrieveHeadOfQueue();
			if (msg != null)
			{
				// A logoff is already waiting at the head of the queue
				if (msg.getHeaderInfo().getMsgCode() == MessageFormatter.LOGOFFMSG)
					return;
			}
		}

		String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
		// Without a device ID, nothing is queued and the caller's login still continues.
		if (deviceId == null)
		{
			logger.w(this, "Can not send logoff to RMGate, - deviceId is null; configData has not been initialized.");
			return;
		}
		logger.f(this, "Creating Logoff message with device time.");

		// The event time is the device clock at the moment of the call, not a server time.
		EventTimeInfo eventTimeInfo = new EventTimeInfo(new Date());
		LogoffMessage logoff = new LogoffMessage(
				new HeaderInfo(deviceId, MessageFormatter.LOGOFFMSG, MessageFormatter.getNextMessageTag(), true),
				eventTimeInfo,
				GPSManager.getLatestGPS());

		try
		{
			MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(logoff, false);
		} catch (WirelessClientException e)
		{
			logger.e(this, "Unable to send logout request to RMGate. " + UsefulTools.getExceptionStackTrace(e));
		}
	}

	private void setFields()
	{
		// Only with an auth UID are the ID and the last odometer prefilled; otherwise the fields
		// keep the text they have.
		if (MainAnchorPoint.getAnchor().getAuthUID() != null)
		{
			m_ID.setText(MainAnchorPoint.getAnchor().getAuthUID());
			m_Odometer.setText("" + MainAnchorPoint.getAnchor().getLastOdometerString());
		}
	}

	@Override
	public DisplayContainer onDismiss()
	{
		// Null unless loginPressed chose the auto run swap path.
		return m_nextScreen;
	}

	// ********************************************************************
	// * Overridden Classes
	// ********************************************************************
	@SuppressWarnings("synthetic-access")
	public class LoginCentralContainer extends CentralContainer
	{

		// ********************************************************************
		// * Instance Methods
		// ********************************************************************


		// Detaches the fields and their containers from their previous parents before rebuilding

		private void removeContainersFromPreviousParent()
		{
			clean(m_odoContainer, m_Odometer, m_idContainer, m_ID, m_pinContainer, m_PIN, m_runContainer, m_Run, m_vehContainer, m_VehicleName);
		}

		@Override
		public void build()
		{
			RMLogger.getInstance().ui(this, "createCentralPanel called");
			try
			{
				// The panel is cleared and rebuilt from config on each call, including each config
				// change and each Reconnect.
				CentralContainer centralPanel = this;
				centralPanel.removeAll();
				removeContainersFromPreviousParent();

				boolean setTestValue = MainAnchorPoint.getAnchor().getConfigData().isTestingMode();
				// Uses the config response first and the previous stored response as fallback.
				// With neither, run entry is hidden and not prefilled.
				LogonResponseInfo logonOverrideDevConfig = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();
				if (logonOverrideDevConfig == null)
				{
					logonOverrideDevConfig =  getPrevLogonResponse();
				}
				boolean showRun = false;
				boolean prepopulateRun = false;

				if (logonOverrideDevConfig != null)
				{
					showRun = logonOverrideDevConfig.isAutoRunSwapEnabled();
					prepopulateRun = logonOverrideDevConfig.isAutoRunSwapPrePopulateEnabled();
				}

				String lastID = "";
				String lastPIN = "";
				String lastRun = "";
				String lastVehicle = "";
				String lastOdometer = "";

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LWUITActivity.currentActivity);

				// Testing mode fills ID, PIN and odometer from saved preferences, using fixed
				// defaults when nothing was saved. Otherwise ID and PIN start empty, so each
				// rebuild clears what was typed.
				if ( setTestValue )
				{
					lastID = prefs.getString(PREF_ID, "1111");
					lastPIN = prefs.getString(PREF_PIN, "2222");
					lastOdometer = prefs.getString(PREF_ODO, "3333");
				} else
				{
					lastID = "";
					lastPIN = "";
				}

				// Run and vehicle are read from preferences only when run entry is shown; they are
				// not written in this class.
				if (showRun)
				{
					lastRun = prefs.getString(PREF_RUN, "");
					lastVehicle = prefs.getString(PREF_VEH, "");
				}

				// Whenever odometer suggestion is enabled, the last odometer is suggested in the odometer text box.
				if (MainAnchorPoint.getAnchor().isSuggestOdometerEnabled())
				{
					// Overrides the testing-mode odometer as well.
					lastOdometer = MainAnchorPoint.getAnchor().getLastOdometerString();
				}

				// ID & PIN
				m_idContainer = UsefulTools.createPairScaled(LabelsText.id(), m_ID);
				m_pinContainer = UsefulTools.createPairScaled(LabelsText.pin(), m_PIN);
				m_odoContainer = UsefulTools.createPairScaled(LabelsText.odometer(), m_Odometer);

				centralPanel.addComponent(m_idContainer);
				centralPanel.addComponent(m_pinContainer);
				m_ID.setText(lastID);
				m_PIN.setText(lastPIN);
				// Set to 0 first and replaced with lastOdometer only when the field is shown. A
				// hidden odometer therefore submits 0 and passes the empty-odometer check.
				m_Odometer.setText("0");

				if (MainAnchorPoint.getAnchor().isOdometerNeverDisplayed() == false)
				{
					centralPanel.addComponent(m_odoContainer);
					m_Odometer.setText(lastOdometer);
				}

				// Run - Only if Run Entry is Enabled
				if (showRun)
				{
					m_runContainer = UsefulTools.createPairScaled(LabelsText.run(), m_Run);
					centralPanel.addComponent(m_runContainer);
					if (prepopulateRun)
					{
						m_Run.setText(lastRun);
					}
				}

				if (MainAnchorPoint.getAnchor().isOdoSaveOn() == true)
				{
					// Label for the warning shown when the odometer validation values don't match.
					validationWarning = new MediumLabel("");
					validationWarning.getStyle().setFgColor(0xFFFF0000);
					centralPanel.addComponent(validationWarning);
				}

				// Vehicle - Only if Device Assigned to Vehicle
				if (MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle())
				{
					m_vehContainer = UsefulTools.createPairScaled(LabelsText.vehicle(), m_VehicleName);
					centralPanel.addComponent(m_vehContainer);
					if (prepopulateRun)
					{
						m_VehicleName.setText(lastVehicle);
					}
				}

				// The labels are added before populate runs, so the test result updates components
				// that are already on the panel.
				centralPanel.addComponent(m_ConnectivityStatusHeading);
				centralPanel.addComponent(m_ConnectivityStatusErrorText);

				populateConnectivityStatusComponents();

				centralPanel.addComponent(m_WazeWarning);

			} catch (Exception e)
			{
				// Any failure leaves the panel built only up to that point; the trace is logged
				// twice, to the error and UI channels.
				final String causedBy = UsefulTools.getExceptionStackTrace(e);
				RMLogger.getInstance().e(this, "error creating central panel: " + causedBy);
				RMLogger.getInstance().ui(this, causedBy);
			}

		}
	}

	@SuppressWarnings("synthetic-access")
	public class LoginLeftContainer extends LeftContainer
	{

		
		/* (non-Javadoc)
		 * @see com.quatelin.mdcclient.ui.components.containers.LeftContainer#build()
		 */
		@Override
		public void build()
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
				RMLogger.getInstance().log(this, "setupLeftContainer called", RMLogger.DEBUG_CAT_FLOW);
			try
			{
				resetButtons();
				getLeftContainer().resetButtons();

				getLeftContainer().setButton0Text(ButtonText.login());
				getLeftContainer().getButton0().setDefaultAttributes();

				getLeftContainer().setButton4Text(ButtonText.config());
				getLeftContainer().getButton4().setDefaultAttributes();

				// After a failed login attempt, offer the fallback and diag buttons
				// if the previous logon response allows fallback mode.
				if ( m_LoginFailedAtLeastOnce)
				{
					// Fallback and Diag need both a failed login and a previous response that
					// allows fallback. After a failure, the Heartbeat label is never offered.
					if ((getPrevLogonResponse() != null) && (getPrevLogonResponse().isFallBackModeAllowed()))
					{
						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
							RMLogger.getInstance().log(this, "Fallback and diag button should appear..", RMLogger.DEBUG_CAT_UI);

						getLeftContainer().setButton2Text(ButtonText.fallback());
						getLeftContainer().getButton2().setDefaultAttributes();

						getLeftContainer().setButton5Text(ButtonText.diag());
						getLeftContainer().getButton5().setDefaultAttributes();

					}
				}
				else
				{
					ConfigData cfgData = MainAnchorPoint.getAnchor().getConfigData();
					// Heartbeat is offered only before any failure and only when the config logon
					// response enables it; actionPerformed checks the same conditions.
					if ((cfgData.getLogonResponse()!=null) && cfgData.getLogonResponse().isHeartbeatButtonEnabled())
					{ 	// creating Heartbeat-button.
						getLeftContainer().setButton5Text("Heartbeat");
						getLeftContainer().getButton5().setDefaultAttributes();
					}

				}

				MainAnchorPoint.getAnchor().setFirstLoadingIn(false);
				// Enabled from the stored result, so it reflects the last populate call, not the
				// tests that isRetryEnabled starts next.
				getLeftContainer().getButton0().setEnabled(isLoginEnabled());

				if(isRetryEnabled())
				{
					getLeftContainer().setButton1Text("Reconnect");
					getLeftContainer().getButton1().setDefaultAttributes();
				}
			}
			catch (Exception e)
			{
				// Build errors are swallowed. The stack trace is logged only when UI debug logging
				// is on.
				StringWriter stackOut = new StringWriter();
				e.printStackTrace(new PrintWriter(stackOut));

				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
				{
					RMLogger.getInstance().log(this, "error creating left panel:", RMLogger.DEBUG_CAT_UI);
					RMLogger.getInstance().log(this, stackOut.toString(), RMLogger.DEBUG_CAT_UI);
				}
			}
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
				RMLogger.getInstance().log(this, "setupLeftContainer completed", RMLogger.DEBUG_CAT_UI);
		}
	}

	/**
	 * @return LogonResponseInfo
	 */
	private LogonResponseInfo getPrevLogonResponse()
	{
		// Null when no previous response is stored. The helper is called twice, once for the check
		// and once for the value.
		return LogonResponseStoreHelper.getPreviousResponse() != null ?
				LogonResponseStoreHelper.getPreviousResponse().getLogonResponseInfo() : null;
	}

	private void displayDiagInfo()
	{
		// Both checks run on the calling thread before the dialog appears.
		ConnectionDiagnostic.TestResult testResult;
		StringBuffer sb = new StringBuffer();
		sb.append("IP Address(es) " + ConnectionDiagnostic.getIPAddresses() + '\n');

		testResult = ConnectionDiagnostic.canReachRMGateAddress();
		sb.append("RMGate Machine is Up\t");
		// A refused connection counts as a pass, because the refusal shows the host answered.
		if ((testResult == ConnectionDiagnostic.TestResult.CONNECTION_REFUSED) || (testResult == ConnectionDiagnostic.TestResult.REACHABLE))
		{
			sb.append("" + '\u2713' + '\n');		// checkmark
		} else
		{
			sb.append("" + '\u2718' + '\n');			// X mark
		}

		testResult = ConnectionDiagnostic.canReachRouteMatchDotCom();
		sb.append("Can Reach the Internet\t");
		if ((testResult == ConnectionDiagnostic.TestResult.CONNECTION_REFUSED) || (testResult == ConnectionDiagnostic.TestResult.REACHABLE))
		{
			sb.append("" + '\u2713' + '\n');		// checkmark
		} else
		{
			sb.append("" + '\u2718' + '\n');			// X mark
		}

		UIController.getInstance().showOKDialog("Connection Diagnostic", sb.toString());
	}
}
