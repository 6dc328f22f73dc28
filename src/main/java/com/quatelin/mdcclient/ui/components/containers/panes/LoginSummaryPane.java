/*
 * Shows the login details the driver entered for confirmation and drives the run swap and login
 * that follow. Continue formats a run swap request as a canned message, shows a progress dialog
 * and runs the task. The reply arrives through onRunSwapReceived, because the constructor
 * registers this pane in a static field of InboundMessageHandler. A successful swap, or a run that
 * is already assigned, saves run and vehicle to shared preferences and starts a LoginTask. A stale
 * driver session resends the request forced, and any other reply is shown as an alert. Going back,
 * or a failed login, marks the pane discarded and shows LoginPane.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.quatelin.mdcclient.R;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listener.InboundMessageHandler;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.interfaces.LoginListener;
import com.quatelin.mdcclient.lib.interfaces.RunSwapListener;
import com.quatelin.mdcclient.lib.objects.CannedMessage;
import com.quatelin.mdcclient.lib.objects.LoginData;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.tasks.CannedMessageTask;
import com.quatelin.mdcclient.lib.tasks.LoginTask;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.protocol.messages.DriverCannedMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.alert.AlertController;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.Container;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.util.Date;

public class LoginSummaryPane extends LeftButtonPane implements LoginListener, RunSwapListener
{
	public class LoginSummaryCentralContainer extends CentralContainer
	{
		@SuppressWarnings("unused")
		private MediumLabel header;
		@SuppressWarnings("unused")
		private Container id;
		@SuppressWarnings("unused")
		private Container pin;
		@SuppressWarnings("unused")
		private Container odometer;
		@SuppressWarnings("unused")
		private Container run;
		@SuppressWarnings("unused")
		private Container vehicle;
		
		private void removeContainersFromPreviousParent()
		{
			// Runs first in build, so the components from an earlier build are passed to clean
			// before the fields are replaced.
			clean(header, id, pin, odometer, run, vehicle);
		}
		
		private Container createComponentPair(String label, String val)
		{
			return UsefulTools.createPairScaled(label, new MediumLabel(val));
		}
		
		@Override
		public void build()
		{
			removeContainersFromPreviousParent();
			// The vehicle row is built and added only when the vehicle string is non-empty, so
			// getVeh must not return null.
			final boolean hasVehicle = !(m_loginData.getVeh().isEmpty());
			
			header = new MediumLabel(LabelsText.loginSummaryQuestion());
			id = createComponentPair(LabelsText.id(), m_loginData.getId());
			pin = createComponentPair(LabelsText.pin(), m_loginData.getPin());
			odometer = createComponentPair(LabelsText.odometer(), m_loginData.getOdo());
			run = createComponentPair(LabelsText.run(), m_loginData.getRun());
			if (hasVehicle)
				vehicle = createComponentPair(LabelsText.vehicle(), m_loginData.getVeh());
			
			addToView(header, id, pin, odometer, run);
			if (hasVehicle)
				addToView(vehicle);
			
			// Showing the summary already stores run and vehicle, before any dispatch reply
			// arrives.
			saveRunAndVehicle();
		}
	}
	
	public class LoginSummaryLeftContainer extends LeftContainer
	{
		@Override
		public void build()
		{
			// Failures while setting button texts are logged and not rethrown, so the pane is
			// still shown.
			try
			{
				resetButtons();
				getLeftContainer().resetButtons();

				// Button 0 is Continue and button 4 is Go back; actionPerformed matches on these
				// same two buttons.
				getLeftContainer().setButton0Text(ButtonText.continueBtn());
				getLeftContainer().getButton0().setDefaultAttributes();
					
				getLeftContainer().setButton4Text(ButtonText.goBack());
				getLeftContainer().getButton4().setDefaultAttributes();
			}
			catch (Exception exc)
			{
				RMLogger.getInstance().e(this, "failed to populate login header screen: " + UsefulTools.getExceptionStackTrace(exc));
			}
		}
	}
	
	private LoginData m_loginData;
	
	// Set once this pane has been left; later run swap responses are then ignored.
	private volatile boolean m_discarded = false;
	
	public LoginSummaryPane(boolean hasLeftButtons, LoginData loginData)
	{
		super(hasLeftButtons);
		
		m_loginData = loginData;

		setCentralContainer(new LoginSummaryCentralContainer());
		setLeftContainer(new LoginSummaryLeftContainer());
		
		// Only the most recently constructed summary pane receives replies; this pane stays
		// registered after going back, which is why m_discarded exists.
		InboundMessageHandler.m_runSwapListener = this;
	}
		
	@Override
	public String getTitle() { return null; }

	@Override
	public DisplayContainer onDismiss() { return null; }
	
	@Override
	public void onRunSwapReceived(DispatchMessageDO dmdo)
	{
		if (m_discarded)
			return;
		
		if (m_ProgressDialog != null)
			dismissProgressDialog();
		
		// Checked in this order: successful swap response, run already assigned, stale session,
		// then anything else. The first two cases both save and log in.
		if (dmdo.isRunSwapResponse() &&
			dmdo.isRunSwapSuccessful())
		{
			RMLogger.getInstance().i(this, "run swap request sent, verifying login");
			
			saveRunAndVehicle();
			
			sendLoginRequest();
		}
		else if (dmdo.isRunAlreadyAssigned())
		{
			RMLogger.getInstance().i(this, "run swap request not needed, run already assigned to vehicle");
			
			saveRunAndVehicle();
			
			sendLoginRequest();
		}
		else if (dmdo.isStaleDriverSessionFound())
		{
			RMLogger.getInstance().i(this, "Stale Session found for driver");
			// Resends the same request with force 'Y'; its reply comes back through this method,
			// and no new progress dialog is opened.
			generateRunSwapRequest('Y').execute();
		}
		else
		{
			showResponse(dmdo);
		}
	}
	
	private void saveRunAndVehicle()
	{
		// Keys "login.veh" and "login.run"; apply writes to disk asynchronously.
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LWUITActivity.currentActivity).edit();
		editor.putString("login.veh", m_loginData.getVeh());
		editor.putString("login.run", m_loginData.getRun());
		editor.apply();
	}
	
	private void showResponse(DispatchMessageDO dmdo)
	{
		AlertController.getInstance().addToTail("Dispatch Message", dmdo.printRunSwapResponse());
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		final Object src = evt.getSource();
		
		final LeftContainerButton btn0 = getLeftContainer().getButton0();
		final LeftContainerButton btn4 = getLeftContainer().getButton4();
		
		if (src.equals(btn0))
		{
			if (m_ProgressDialog != null)
				dismissProgressDialog();

			// The first request is never forced; force 'Y' is used only after a stale session
			// reply.
			sendRunSwapRequest('N');
		}
		else if (src.equals(btn4))
		{
			if (m_ProgressDialog != null)
				dismissProgressDialog();

			goBack();
		}
	}

	/**
	 * Example with the force suffix: driver 12, device D1, run R5, vehicle V9 and force 'N' give
	 * "?REQUEST_RUN_SWAP, DRIVER:12, DEVICE:D1, RUN:R5, VEHICLE:V9, FORCE:N".
	 */
	private final String runSwapMsgFormat = "?REQUEST_RUN_SWAP, DRIVER:%1$s, DEVICE:%2$s, RUN:%3$s, VEHICLE:%4$s";
	private final String forceFormat = ", FORCE:%1$s";
	
	private void sendLoginRequest()
	{
		generateLoginRequest().execute();
	}
	
	private LoginTask generateLoginRequest()
	{
		// The vehicle is sent only when the device is assigned to a vehicle; otherwise an empty
		// string is sent.
		LoginTask loginTask = new LoginTask().initialize(m_loginData.getId(), m_loginData.getPin(), m_loginData.getOdo(), MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle() ? m_loginData.getVeh() : "", GPSManager.getLatestGPS(), false);
		loginTask.addLoginListener(this);
		return loginTask;
	}
	
	private void sendRunSwapRequest(char force)
	{
		// The dialog is created on the UI thread by initProcessDialog, showProgressDialog waits
		// for it, and only then does the task run.
		initProcessDialog();
		showProgressDialog();
		generateRunSwapRequest(force).execute();
	}
	
	private CannedMessageTask generateRunSwapRequest(char force)
	{
		// Event time comes from AppClock, paired with the entered odometer value.
		EventTimeInfo eti = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()), m_loginData.getOdo());
		String msg = null;
		final String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
		msg = String.format(runSwapMsgFormat, m_loginData.getId(), deviceId, m_loginData.getRun(), m_loginData.getVeh());
		// The force char is formatted through %1$s, so 'N' yields ", FORCE:N" on the end of the
		// base text.
		msg += String.format(forceFormat, force);
		new DriverCannedMessage(MainAnchorPoint.getAnchor(), new HeaderInfo(deviceId, MessageFormatter.CANNEDMSG, MessageFormatter.getNextMessageTag(), true ), eti, msg, GPSManager.getLatestGPS()); 
		return new CannedMessageTask(new CannedMessage(MainAnchorPoint.getAnchor(), eti, -1, msg));
	}
	
	private void goBack()
	{
		// Set before switching panes so that a late run swap reply is dropped.
		m_discarded = true;
		UIController.getInstance().show(new LoginPane());
	}
	
	@Override
	public void onLoggedIn()
	{
		RMLogger.getInstance().i(this, "successfully logged in");
	}

	@Override
	public void onError()
	{
		RMLogger.getInstance().w(this, "failed to login");
		// A failed login returns the driver to the login pane.
		goBack();
	}
	
	private Dialog m_ProgressDialog = null;
	private View m_ProgressDialogContentView = null;
	
	private String m_Title = "Contacting Dispatch, Back to cancel.";
		
	private void initProcessDialog()
	{
		final LayoutInflater inflater = LWUITActivity.currentActivity.getLayoutInflater();
		// The content view is inflated on the calling thread, and the dialog itself is built on
		// the UI thread.
		m_ProgressDialogContentView = inflater.inflate(R.layout.progress_dialog, null);
		
		RMLogger.getInstance().f(this, "calling on on UiThread ");

		LWUITActivity.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_ProgressDialog = new Dialog(LWUITActivity.currentActivity);
				m_ProgressDialog.setCancelable(true);
				// Cancelling with Back clears the field, so later dismiss calls return early.
				m_ProgressDialog.setOnCancelListener(dialog -> m_ProgressDialog = null);
				m_ProgressDialog.setContentView(m_ProgressDialogContentView);
				if (m_Title != null)
					m_ProgressDialog.setTitle(m_Title);
			}
		});
	}
	
	private void showProgressDialog()
	{
		// Yields until the UI thread runnable from initProcessDialog has assigned the dialog.
		while (m_ProgressDialog == null)
			Thread.yield();
		

		if (m_ProgressDialog != null)
		{
			LWUITActivity.currentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (m_ProgressDialog != null)
						m_ProgressDialog.show();
				}
			});
		}
	}
	
	private void dismissProgressDialog()
	{
		if (m_ProgressDialog == null)
			return;
		
		// Runs on the UI thread, waits until the dialog reports showing, then dismisses it and
		// clears the field.
		LWUITActivity.currentActivity.runOnUiThread( () ->
		{
			if (m_ProgressDialog != null)
				while (!m_ProgressDialog.isShowing())
					Thread.yield();
			if (m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		});			
	}
}
