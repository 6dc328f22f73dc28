/*
 * Asks the driver to confirm an emergency and, on confirmation, queues a start-emergency
 * driver-action message. The constructor creates the soft commands and the two buttons, lays out
 * the question, spacer labels and the button row, registers itself as command listener and shows
 * itself at once. Cancel, whether from the command, the button or key code 27, only re-shows the
 * parent form. Confirm first opens an EmergencyStatusScreen, then builds and queues the message
 * and resets the GPS timer task. If building or queueing fails, it warns the user and shows this
 * screen again.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.enumerations.DebugEnum;
import com.quatelin.mdcclient.lib.enumerations.MessageFormatter;
import com.quatelin.mdcclient.lib.objects.RMMobileClientException;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.FileNames;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Form;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

import java.util.Date;

/**
 * This class is used to present the confirmation screen for emergency. 
 */
public class ConfirmEmergencyScreen extends Form implements ActionListener
{
	/**
	 * Form that cancel returns to; confirm also hands it to the status screen.
	 */
	private Form		m_ParentScr;
	/**
	 * Supplies the configuration, the debug logger, the outbound message manager and the GPS
	 * manager lookup.
	 */
	private MainAnchorPoint	m_AnchorPt;
	
	/**
	 * Kept as fields so actionPerformed can tell which soft command fired.
	 */
	private Command		m_CancelCommand;
	private Command		m_ConfirmCommand;
	
	private MediumFontButton m_CancelBtn;
	private MediumFontButton m_ConfirmBtn;

	public ConfirmEmergencyScreen(Form parentScr, MainAnchorPoint anchor)
	{
		m_ParentScr = parentScr;
		m_AnchorPt = anchor;
		
		m_CancelCommand = new Command(CommandsText.cancel(), 1);
		addCommand(m_CancelCommand);
		
		m_ConfirmCommand = new Command(CommandsText.confirm(), 2);
		addCommand(m_ConfirmCommand);
		
		m_CancelBtn = new MediumFontButton(ButtonText.cancel());
		// The buttons call the same handlers as the soft commands, so both paths behave the same.
		m_CancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				cancelPressed();
			}
		});
		
		m_ConfirmBtn = new MediumFontButton(ButtonText.confirm());
		m_ConfirmBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				confirmPressed();
			}
		});

		addComponent(new MediumFontLabel(LabelsText.emergencyQuestion(), 1));
		
		addButtons();
		
		addCommandListener(this);
		
		setTitle(FileNames.confirmation());
		
		// Building the screen displays it, so callers need no separate show call.
		show();
	}

	/**
	 * Adds spacer labels followed by the cancel/confirm button row.
	 */
	private void addButtons() {
		// Ten empty labels pad the space between the question and the button row; changing the
		// count moves the buttons.
		for (int i = 0; i < 10; i++) {
			addComponent(new MediumFontLabel("", 1));
		}
		addComponent(arrangeButtons());
	}

	private Container arrangeButtons()
	{
		Container pair = new Container(new BorderLayout());

		// Cancel sits on the left edge and confirm on the right.
		pair.addComponent(BorderLayout.WEST, m_CancelBtn);
		pair.addComponent(BorderLayout.EAST, m_ConfirmBtn);
		
		return pair;
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		// Commands that match neither field fall through both checks and are ignored.
		if (ev.getCommand().equals(m_CancelCommand))
		{
			cancelPressed();
		}
		if (ev.getCommand().equals(m_ConfirmCommand))
		{
			confirmPressed();
		}
	}
	
	private void cancelPressed()
	{
		// Nothing is sent on cancel; the parent form simply comes back.
		m_ParentScr.show();
	}
	
	public void keyPressed(int keycode) {
		// The superclass runs first so the form's normal key handling is kept. Key code 27 is an
		// extra way to cancel.
		super.keyPressed(keycode);
		switch ( keycode ) {
    		case 27:
    			this.cancelPressed();
    			break;
    		}	
	}
	
	private void confirmPressed()
	{
		// Each debug check masks one bit of DEBUG_FLAG, so a category logs only when its bit is
		// set.
		if((DebugEnum.DEBUG_FLAG & 4096L) == 4096L)
			m_AnchorPt.logSynchOutput("ConfirmEmergencyScreen","Processing confirm command.",4096L);

		// put up the status screen
		new EmergencyStatusScreen(m_AnchorPt, m_ParentScr);

		// Any RMMobileClientException from building or queueing the message is logged, the user is
		// warned, and this confirmation screen is shown again so the report can be retried.
		try
		{
		// Construct the EVENT TIME record
		EventTimeInfo oEventTimeInfo = new EventTimeInfo(new Date(), "0");

		// Create the HeaderInfo object
		// Read the configuration data
		ConfigData oConfig = m_AnchorPt.getConfigData();
		// Construct the Header
		HeaderInfo oHeaderInfo = null;

		// A new message tag is fetched for every confirm attempt, including a retry after a
		// failure.
		oHeaderInfo = new HeaderInfo(oConfig.getDeviceID(),
			MessageFormatter.DRIVERACTIONMSG, // Message Type
			MessageFormatter.getNextMessageTag(), // Message Tag
			true, m_AnchorPt);

		// A null fix is logged but not treated as an error: the message is still built and gets
		// null GPS data.
		GPSInfo gpsInfo = GPSManager.getLatestGPS(m_AnchorPt);
		if (gpsInfo != null) {
			if((DebugEnum.DEBUG_FLAG & 512L) == 512L )
				m_AnchorPt.logSynchOutput("ConfirmEmergencyScreen","confirmPressed - gpsInfo: " + gpsInfo.toString(),512L);
		} else {
			if((DebugEnum.DEBUG_FLAG & 512L) == 512L )
				m_AnchorPt.logSynchOutput("ConfirmEmergencyScreen","confirmPressed - gpsInfo is null",512L);
		}
		// Create the DriverActionInfo object
		DriverActionInfo driverActionInfo = null;
		// Marks the action as an emergency start and carries "911" as its additional info.
		driverActionInfo = new DriverActionInfo(DriverActionInfo.ACTION_TYPE_START_EMERGENCY,
			0,
			"911"); // AddInfo

		// Create the DriverActionMessage object
		if((DebugEnum.DEBUG_FLAG & 2L) == 2L)
			m_AnchorPt.logSynchOutput("ConfirmEmergencyScreen","Creating DriverActionMessage.",2L);
		DriverActionMessage driverActionMsg
			= new DriverActionMessage(oHeaderInfo, oEventTimeInfo,
										driverActionInfo, gpsInfo);

		if((DebugEnum.DEBUG_FLAG & 2048L) == 2048L)
			m_AnchorPt.logSynchOutput("ConfirmEmergencyScreen","Queuing message to send.",2048L);
		// A false return from the queue becomes an exception, so it takes the same failure path as
		// a build error.
		if (!m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(driverActionMsg, false))
		{
			throw new RMMobileClientException(
				"Unable to queue outbound message.");
		}

		//Reinitialize GPS timer task
		GPSManager.getInstance(m_AnchorPt).resetGPSTimerTask(2L);

		}
		catch (RMMobileClientException | WirelessClientException e)
		{
			// The status screen is already up by now, so the catch block must put the user back on
			// this screen.
			if((DebugEnum.DEBUG_FLAG & 4L) == 4L)
				m_AnchorPt.logSynchOutput("ConfirmEmergencyScreen",
				"Caught RMMobileClientException processing Send command.",4L);
			Dialog.show(FileNames.confirmation(),
				"Emergency message could not be sent. Please try again.", "OK", null);
			// Brings this screen back in front of the status screen so the driver can confirm
			// again.
			show();
		}
	}
}
