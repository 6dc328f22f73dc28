/*
 * Wraps the bound CoreBinder PTT service for the rest of the app: a lazily created singleton holds
 * the activity, the service and a set of call-state flags that other classes read and set through
 * public getters and setters. Until the service is bound, the getters that reach the service
 * return null or false. serviceBound later supplies the binder and runs init, which brings voice
 * back, handles any activation intent and installs the ContactListCoreObserver as the control
 * listener. Call start and end paths switch to or update the PTT tab, show short timed dialogs and
 * queue canned messages to dispatch through the anchor's outbound queue. cleanup reverses the
 * binding: it clears the listener, unbinds and resets the bound flag.
 */
package com.quatelin.mdcclient.external.ptt.eschat;

import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.tasks.PTTCovertAlarmAndDelayTask;
import com.quatelin.mdcclient.lib.tasks.PTTCovertAlarmTask;
import com.quatelin.mdcclient.lib.tasks.PTTDialogTimeoutTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.peripherals.alc.ALCController;
import com.quatelin.mdcclient.protocol.messages.DriverCannedMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.dialogs.MissedCallDialog;
import com.quatelin.mdcclient.ui.components.dialogs.PTTDialog;
import com.quatelin.mdcclient.ui.screens.TabNotFoundException;
import com.milalia.eptt.android.common.RealVoice;
import com.milalia.eptt.android.service.CoreBinder;
import com.milalia.eptt.android.service.CoreObserver;
import com.milalia.eptt.android.service.PTTButtonStateMachine;
import com.milalia.eptt.core.api.Call;
import com.milalia.eptt.core.api.CallManager;
import com.milalia.eptt.core.api.Main;
import com.milalia.eptt.core.common.CallManagerState;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.Participant;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public class ESChatBridge {
	/**
	 * Shared instance built by getInstance or serviceBound; it stays null while RMMobile has no
	 * instance and serviceBound has not run.
	 */
	private static ESChatBridge m_Instance;
	
	/**
	 * True once the binder is usable; every service getter checks it, and cleanup resets it after
	 * unbinding.
	 */
	private boolean m_Bound = false;
	/**
	 * Set true by startCall and cleared by endCall only when it reports an end whose cause is not
	 * DISPATCH.
	 */
	private boolean m_DidDispatchEndCall = false; 
	private boolean m_InCall = false;
	private boolean m_IsActivated = false;
	private boolean m_IsInBroadcastCall = false;
	private boolean m_IsInCovertCall = false;
	private boolean m_IsCallIncoming = false;
	private boolean m_IsCovertAlarmActivated = false;
	private boolean m_IsDispatchRequest = false;
	private boolean m_IsFloorGranted = false;
	/**
	 * Starts true; endCall shows its end-of-call report only while this is true, and
	 * startCovertAlarmThread sets it back to true.
	 */
	private boolean m_IsPTTAllowed = true;
	private boolean m_Replied = false;
	/**
	 * Read by endCall after a reported end to start the covert alarm delay task.
	 */
	private boolean m_ShouldActivateCovertAlarm = false;
	/**
	 * Read by endCall after a reported end to show a missed-call dialog with no name.
	 */
	private boolean m_ShouldShowMissedCallDialog = false;
	private boolean m_ShouldShowPTTDialog = false;
	
	private LWUITActivity m_Activity;
	private ContactListCoreObserver m_CoreObserver;
	private PTTDialog m_PTTDialog;
	
	private CoreBinder m_Service;
	private ServiceConnection m_ServiceConnection;
	
	/**
	 * Named in the call-failed message; a null value appears there as the text "null" through
	 * string concatenation.
	 */
	private String m_MostRecentContact;
	private String m_PTTStatusIcon;
	
	private RMLogger m_RMLogger;
	
	// 3 seconds
	public static final int DIALOG_TIMEOUT = 3000;
	
	// 30 seconds
	public static final int CALL_TIMEOUT = 30000;

	/**
	 * Listeners told by notifyObservers, which only setPTTStatusIcon calls.
	 */
	private Vector<DataChangedListener> m_Listeners;
	
	/**
	 * Takes the service connection from the activity and reads whether it is already bound; init
	 * runs here only when bound, otherwise it waits for serviceBound.
	 */
	public ESChatBridge(LWUITActivity activity, CoreBinder service)
	{
		m_Activity = activity;
		m_Listeners = new Vector<DataChangedListener>();
		
		m_Service = service;
		m_ServiceConnection = m_Activity.getESChatServiceConnection();
		m_RMLogger = RMLogger.getInstance();

		m_Bound = m_Activity.isESChatServiceBound();
		if (m_Bound)
		{
			init(m_Bound);
		}
	}
	
	/**
	 * Builds the bridge on first use from RMMobile's Android activity, cast both as
	 * RMMobileActivity and LWUITActivity, and returns null while RMMobile has no instance. The
	 * check and the assignment are not synchronized.
	 */
	public static ESChatBridge getInstance()
	{
		if (m_Instance == null &&
			RMMobile.getInstance() != null)
		{
			m_Instance = new ESChatBridge((RMMobileActivity)RMMobile.getInstance().getAndroidActivity(),
										  ((LWUITActivity)RMMobile.getInstance().getAndroidActivity()).getCoreBinderService());
		}
		
		return m_Instance;
	}

	/**
	 * Called by the activity once CoreService is bound. A bridge made before the bind took the
	 * unbound state, so it now takes the service and initialises; without a bridge one is made.
	 */
	public static void serviceBound(LWUITActivity activity, CoreBinder service)
	{
		// A bridge that is already bound is left as it is, so a repeated bind does not run init
		// twice.
		if (m_Instance == null)
			m_Instance = new ESChatBridge(activity, service);
		else if (!m_Instance.m_Bound)
		{
			// The service and the bound flag are set before init, because init and every getter it
			// calls read them.
			m_Instance.m_Service = service;
			m_Instance.m_Bound = true;
			m_Instance.init(true);
		}
	}
	
	/**
	 * Precondition: the bridge must be bound, since m_Service is used here without the m_Bound
	 * check that startCore makes.
	 */
	public void activate(String activationCode)
	{
		// Each log call is guarded by its category flag, so the message string is built only when
		// that logging is on.
		if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
			m_RMLogger.log(this, "activate - [hidden]", RMLogger.DEBUG_CAT_FLOW);
		
		m_Service.startCore(activationCode);
	}
	
	public void addDataChangedListener(DataChangedListener listener)
	{
		m_Listeners.add(listener);
	}
	
	/**
	 * Acts only when bound, so a second call does nothing.
	 */
	public void cleanup()
	{
		if (m_Bound)
		{
			if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
				m_RMLogger.log(this, "Unbind from core service", RMLogger.DEBUG_CAT_FLOW);
			
			// force voice into background mode
			// since we're no longer around
			if (getVoice() != null)
				getVoice().enterBackground();
			                 
			// The listener is detached and dropped, so the next init builds a new
			// ContactListCoreObserver.
			m_Service.getObserver().clearControlListener(m_CoreObserver);
			m_CoreObserver = null;
			m_Activity.unbindService(m_ServiceConnection);
			// The service and the flag are cleared last; after that the getters return null or
			// false.
			m_Service = null;
			m_Bound = false;
		}
	}
	
	/**
	 * Declining only marks the call as replied; the call itself is not ended here.
	 */
	public void declineCall()
	{
		setReplied(true);
	}
	
	public boolean didDispatchEndCall()
	{
		return m_DidDispatchEndCall;
	}
	
	/**
	 * Ends call slot 0 on the service, then reports the end only for an ordinary call that is not
	 * incoming and while PTT is allowed. DISPATCH shows a dialog only; USER, VIMA, ALARM and any
	 * other cause map to a text that is also queued to dispatch as a canned message. For example,
	 * cause "VIMA" queues and shows "Call terminated because the vehicle is in motion".
	 */
	public void endCall(String cause)
	{
		if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
			m_RMLogger.log(this, "endCall - "+cause, RMLogger.DEBUG_CAT_FLOW);
		
		Call currentCall = getCall();
		if (currentCall != null)
	    	currentCall.endCall(2);
    	
		if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
			m_RMLogger.log(this, "isInBroadcastCall - "+isInBroadcastCall()+", isInCovertCall - "+isInCovertCall()+", isCallIncoming - "+
						   isCallIncoming()+", isPTTAllowed - "+isPTTAllowed(), RMLogger.DEBUG_CAT_FLOW);
		
		// Broadcast, covert and incoming calls skip the whole report, as does a state where PTT is
		// not allowed.
		if (!isInBroadcastCall() &&
			!isInCovertCall()    &&
			!isCallIncoming()    &&
			 isPTTAllowed())
		{
			String displayString;
			
			// A null cause also skips the dialog, the pane update, the missed-call dialog and the
			// covert alarm.
			if (cause == null)
				return;
			
			// An end that came from dispatch is not sent back to dispatch as a message.
			if (cause.equals("DISPATCH"))
			{
				displayString = "Call terminated by dispatch";
			}
			else
			{
				if (cause.equals("USER"))
					displayString = "Call terminated by the driver";
				else if (cause.equals("VIMA"))
					displayString = "Call terminated because the vehicle is in motion";
				else if (cause.equals("ALARM"))
					displayString = "Call terminated because the covert alarm has been activated";
				else
					displayString = "Call terminated";
				
				// let dispatch know why the call ended
				DriverCannedMessage cannedMsg = new DriverCannedMessage(MainAnchorPoint.getAnchor(),
		                new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
		                			   MessageFormatter.CANNEDMSG,
		                			   MessageFormatter.getNextMessageTag(),
		                			   true),
		                MainAnchorPoint.getAnchor().getEventTimeInfo(),
		                displayString,
		                GPSManager.getLatestGPS());
				
				// The message is queued without immediate send.
				cannedMsg.setRequiresImmediateSend(false);
				MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(cannedMsg);
				
				// Clears the mark that startCall set, since this cause was not DISPATCH.
				setDidDispatchEndCall(false);
			}
			
			// The dialog is skipped while the UI lock is on, but the pane still ends the call
			// below.
			if (!UIController.getInstance().getLockController().isLocked())
				UIController.getInstance().showDialog("PTT", displayString).setTimeout(DIALOG_TIMEOUT);
			
			TabScreen.getInstance().getPTTPane().endCall();
			
			// These follow-ups run only after a reported end: first the missed-call dialog, then
			// the covert alarm delay task.
			if (shouldShowMissedCallDialog())
				showMissedCallDialog(null);
			
			if (shouldActivateCovertAlarm())
				new PTTCovertAlarmAndDelayTask().execute();
		}
	}
	
	public void finish()
	{
		cleanup();
		m_Activity.finish();
	}
	
	/**
	 * Precondition: the bridge is bound and has a current call, since getCall's result is used
	 * without a null check.
	 */
	public void floorRefresh()
	{
		// force a cycle of talk permit
		getCall().floorRequest();
		getCall().floorRelease();
	}

	/**
	 * Reads call slot 0 of the call manager; it returns null while unbound.
	 */
	public Call getCall()
	{
		if (m_Bound)
			return m_Service.getCore().getCallManager().getCall(0);

		return null;
	}
	
	protected CallManager getCallManager()
	{
		if (m_Bound)
			return m_Service.getCore().getCallManager();
 
		return null;
	}
	
	/**
	 * Returns the state's name as text rather than its numeric code.
	 */
	public String getCallManagerState()
	{
		if (m_Bound)
			return CallManagerState.getName(m_Service.getCore().getCallManager().getState());
		
		return null;
	}
	
	public Configuration getConfig()
	{
		if (m_Bound)
			return m_Service.getConfig();
		
		return null;
	}
	
	protected Main getCore()
	{
		if (m_Bound)
			return m_Service.getCore();
		
		return null; 
	}
	
	public ContactListCoreObserver getCoreObserver()
	{
		return m_CoreObserver;
	}
	
	/**
	 * Asks the service directly rather than reading m_InCall.
	 */
	public boolean getInCall()
	{
		if (m_Bound)
			return m_Service.getInCall();

		return false;
	}
 
	public String getMostRecentContact()
	{
		if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
			m_RMLogger.log(this, "getMostRecentContact - "+m_MostRecentContact, RMLogger.DEBUG_CAT_FLOW);
		
		return m_MostRecentContact;
	}
	
	protected CoreObserver getObserver()
	{
		if (m_Bound)
			return m_Service.getObserver();

		return null;
	}
	
	public PTTButtonStateMachine getPTTButtonStateMachine()
	{
		if (m_Bound)
			return m_Service.getPTTButtonStateMachine();
			
		return null;
	}
	
	public String getPTTStatusIcon()
	{
		return m_PTTStatusIcon;
	}
	
	public boolean getReplied()
	{
		return m_Replied;
	}

	public RealVoice getVoice()
	{
		if (m_Bound)
			return m_Service.getVoice();

		return null;
	}
	
	/**
	 * Runs once binding is known. On last error 18 it finishes the activity; otherwise it waits
	 * for voice, takes it out of the background, routes volume keys to its stream, optionally
	 * handles the launch intent, then attaches the core observer and forces a register for a
	 * running core in session state 1.
	 */
	private void init(boolean processIntent)
	{
		if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
			m_RMLogger.log(this, "init "+Integer.toHexString(System.identityHashCode(this)), RMLogger.DEBUG_CAT_FLOW);

		if(m_Service.getObserver().getLastError() == 18) {
			if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_ERROR) != 0)
				m_RMLogger.log(this, "App fatal exceptioned", RMLogger.DEBUG_CAT_ERROR);
			// finish calls cleanup, which unbinds, so the rest of init must not run after it.
			finish();
			return;
		}
		
		m_InCall = getInCall();
	
		// The volume stream is read only after waitInit and leaveBackground have returned.
		getVoice().waitInit();
		getVoice().leaveBackground();
		
		m_Activity.setVolumeControlStream(getVoice().getStream());
				                             
		CoreObserver observer = getObserver();
		// -1 marks the case with no observer and is only logged.
		int callType = (observer != null) ? observer.getCallType() : -1;
		
		if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
			m_RMLogger.log(this, "init: "+m_InCall+", "+callType, RMLogger.DEBUG_CAT_FLOW);
		
		// reset the background call flag
		m_Service.setBgCallNotified(false);
		
		// The intent can start or restart the core before the listener is attached and the
		// register check below runs.
		if (processIntent)
			processIntent(m_Activity.getIntent());
		
		// The observer is reused across inits; cleanup nulls it so that a rebind builds a new one.
		if (getCoreObserver() == null)
			m_CoreObserver = new ContactListCoreObserver(m_Activity);
		
		if(observer != null)
			observer.setControlListener(getCoreObserver());
		
		Main core = getCore();
		
		if (core != null &&
			core.getSessionState() == 1 &&
			core.isRunning())
		{
			core.forceRegister();
		}
	}
	
	public boolean isActivated()
	{
		return m_IsActivated;
	}
	
	public boolean isCallIncoming()
	{
		return m_IsCallIncoming;
	}

	public boolean isCovertAlarmActivated()
	{
		return m_IsCovertAlarmActivated;
	}
	
	public boolean isDispatchRequest()
	{
		return m_IsDispatchRequest;
	}
	
	public boolean isFloorGranted()
	{
		return m_IsFloorGranted;
	}
	
	public boolean isInBroadcastCall()
	{
		return m_IsInBroadcastCall;
	}
	
	public boolean isInCovertCall()
	{
		return m_IsInCovertCall;
	}
	
	public boolean isPTTAllowed()
	{
		return m_IsPTTAllowed;
	}
	
	/**
	 * Sends dataChanged(2, 0) to each listener in the order they were added; the arguments are the
	 * same on every call.
	 */
	private void notifyObservers()
	{
		Iterator<DataChangedListener> i = m_Listeners.iterator();
		while (i.hasNext())
		{
			DataChangedListener listener = i.next();
			listener.dataChanged(2, 0);
		}
	}
	
	/**
	 * Handles only ACTION_VIEW intents whose host is "activate" and whose path is not empty. The
	 * first character, the path's slash, is dropped and the rest is trimmed, so the path "/ AB12 "
	 * gives "AB12" and the path "/" gives an empty code. With no core, the code starts one; with a
	 * core in session state 1 but no configuration, the core is stopped and restarted; otherwise
	 * the code is only compared with the configured password and logged.
	 */
	private void processIntent(Intent intent)
	{
		if (intent != null &&
			intent.getAction() != null &&
			intent.getAction().equals(Intent.ACTION_VIEW))
		{
			Uri uri = intent.getData();
			if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
				m_RMLogger.log(this, "processIntent: "+uri.getHost()+", "+uri.getPath(), RMLogger.DEBUG_CAT_FLOW);
			
			if (uri.getHost().equals("activate") &&
				uri.getPath() != null &&
				uri.getPath().length() > 0)
			{
				String code = uri.getPath().substring(1).trim(); 

				if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
					m_RMLogger.log(this, "activate intent with code: [hidden]", RMLogger.DEBUG_CAT_FLOW); 
					
				String currentActivationCode = "";
				// avoid a null pointer exception if getConfig() returns null
				if (getConfig() != null)
					currentActivationCode = getConfig().password;
				
				if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
					m_RMLogger.log(this, "currentActivationCode: [hidden]", RMLogger.DEBUG_CAT_FLOW);
        		
				// if it's not running, start it with that code.
				if (getCore() == null)
				{
					startCore(code);
				}
				else if (getCore() != null &&
						 getCore().getSessionState() == 1 &&
						 getConfig() == null)
				{
					// no configuration yet, so restart with the new code
					stopCore();
					startCore(code);
				}
				else
				{
					if (!code.equals(currentActivationCode))
					{
						// Activation code has changed
						if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
							m_RMLogger.log(this, "Activation failed.", RMLogger.DEBUG_CAT_FLOW);
					}
					else
					{	// Activation code has not changed
						if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
							m_RMLogger.log(this, "ignoring identical activation", RMLogger.DEBUG_CAT_FLOW);
					}
				}
			}
		}
	}
	
	public void removeDataChangedListener(DataChangedListener listener)
	{
		m_Listeners.remove(listener);
	}
	
	/**
	 * Shows a timed "Call Failed" dialog even while the UI lock is on, unlike endCall, and queues
	 * a canned message naming the most recent contact.
	 */
	public void sendCallFailedMessage()
	{
		UIController.getInstance().showDialog("PTT", "Call Failed").setTimeout(DIALOG_TIMEOUT);
		
		// let dispatch know the call could not be connected
		DriverCannedMessage cannedMsg = new DriverCannedMessage(MainAnchorPoint.getAnchor(),
                new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
                			   MessageFormatter.CANNEDMSG,
                			   MessageFormatter.getNextMessageTag(),
                			   true),
                MainAnchorPoint.getAnchor().getEventTimeInfo(),
                "Call failed because unable to connect to "+getMostRecentContact(),
                GPSManager.getLatestGPS());
		
		cannedMsg.setRequiresImmediateSend(false);
		MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(cannedMsg);
	}
	
	public void setActivated(boolean value)
	{
		m_IsActivated = value;
	}
	
	public void setCallIncoming(boolean value)
	{
		m_IsCallIncoming = value;
	}
	
	/**
	 * Every change is logged through f before it is stored.
	 */
	public void setCovertAlarmActivated(boolean value)
	{
		RMLogger.getInstance().f(this.getClass(), "Covert alarm state is: "+value);
		
		m_IsCovertAlarmActivated = value;
	}
	
	public void setDidDispatchEndCall(boolean value)
	{
		m_DidDispatchEndCall = value;
	}
	
	public void setDispatchRequest(boolean value)
	{
		m_IsDispatchRequest = value;
	}
	
	public void setFloorGranted(boolean value)
	{
		m_IsFloorGranted = value;
	}
	
	/** The older audio controller's cradle state, kept where the present one keeps it. */
	public void setCradled(boolean cradled)
	{
		ALCController.getInstance().setCradled(cradled);
	}

	public void setInBroadcastCall(boolean value)
	{
		m_IsInBroadcastCall = value;
	}
	
	public void setInCall(boolean value)
	{
		m_InCall = value;
	}
	
	public void setInCovertCall(boolean value)
	{
		m_IsInCovertCall = value;
	}
	
	public void setMostRecentContact(String name)
	{
		m_MostRecentContact = name;
	}
	
	public void setPTTAllowed(boolean value)
	{
		m_IsPTTAllowed = value;
	}
	
	public void setPTTDialog(PTTDialog dialog)
	{
		m_PTTDialog = dialog;
	}
	
	/**
	 * The only setter that notifies listeners; setting the same filename again still notifies.
	 */
	public void setPTTStatusIcon(String filename)
	{
		m_PTTStatusIcon = filename;
		notifyObservers();
	}
	
	public void setReplied(boolean value)
	{
		m_Replied = value;
	}
	
	public void setShouldActivateCovertAlarm(boolean value)
	{
		m_ShouldActivateCovertAlarm = value;
	}
	
	public void setShouldShowMissedCallDialog(boolean value)
	{
		m_ShouldShowMissedCallDialog = value;
	}

	public void setShouldShowPTTDialog(boolean value)
	{
		m_ShouldShowPTTDialog = value;
	}
	
	/**
	 * Starts a PTTDialogTimeoutTask on whatever dialog setPTTDialog last stored, with the given
	 * milliseconds.
	 */
	public void setTimeout(long time, boolean isInitialTask)
	{
		if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
			m_RMLogger.log(this, "setTimeout: time - "+time+", isInitialTask - "+isInitialTask, RMLogger.DEBUG_CAT_FLOW);
		
		PTTDialogTimeoutTask task = new PTTDialogTimeoutTask(m_PTTDialog, time, isInitialTask);
		task.execute();
	}
	
	public boolean shouldActivateCovertAlarm()
	{
		return m_ShouldActivateCovertAlarm;
	}
	
	public boolean shouldShowMissedCallDialog()
	{
		return m_ShouldShowMissedCallDialog;
	}
	
	public boolean shouldShowPTTDialog()
	{
		return m_ShouldShowPTTDialog;
	}
	
	public void showMissedCallDialog(String name)
	{
		new MissedCallDialog(name).show();
	}
	
	/**
	 * Shows the dialog again only for what is left of its 30-second window, counted from its
	 * initialization time. For example, at 12000 ms after creation it gets 18000 ms; at 30000 ms
	 * or later nothing is shown.
	 */
	public void showPTTDialog()
	{
		if (m_PTTDialog != null)
		{
			long timeout = CALL_TIMEOUT - (System.currentTimeMillis() - m_PTTDialog.getInitializationTime());
			if (timeout > 0)
			{
				m_PTTDialog.showPacked("Center", false);
				// false marks this as a resumed timeout rather than the initial one.
				setTimeout(timeout, false);
			}
		}
	}
	
	/**
	 * Starts an ad hoc call in slot 0 only when given participants, bound and activated, and names
	 * the first participant in the PTT pane, so the array must hold at least one name. Otherwise
	 * it sends the call-failed message. Either way the call is marked replied.
	 */
	public void startAdhocCall(String[] participants)
	{
		if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
			m_RMLogger.log(this, "startAdhocCall - "+Arrays.toString(participants), RMLogger.DEBUG_CAT_FLOW);

		CallManager callManager = getCallManager();
		
		if (participants != null &&
			callManager != null &&
			isActivated())
		{
			callManager.originateAdhocCall(0, participants);

			TabScreen.getInstance().getPTTPane().startCall(participants[0]);
		}
		else
			sendCallFailedMessage();

		setReplied(true);
	}
	
	/**
	 * Marks the call active and sets m_DidDispatchEndCall; it stays true afterwards unless endCall
	 * reports an end with a cause other than DISPATCH.
	 */
	public void startCall(int callType, String TalkgroupName, boolean local, Participant[] participants)
	{
		if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
			m_RMLogger.log(this, "startCall: callType - "+callType+", title - "+TalkgroupName+", mobileOriginated - "+local+", participants - "+Arrays.toString(participants), RMLogger.DEBUG_CAT_FLOW);
		
		setInCall(true);
		setDidDispatchEndCall(true);
		
		try
		{
			// During a covert alarm the tab switch is skipped, so the screen stays as it is.
			if (!isCovertAlarmActivated())
				TabScreen.getInstance().switchTab(TabScreen.getInstance().getPTTTabIndex());
		}
		catch (TabNotFoundException e)
		{
			if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_ERROR) != 0)
				m_RMLogger.log(this, "Could not display PTT tab after startCall.\n"+UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		}
	}
	
	/**
	 * The covert flag is set before trying, so it stays set even when the call cannot start and
	 * only a "CovertAlarm Failed" message is queued; while it is set, endCall skips its report.
	 */
	public void startCovertCall(String[] participants)
	{
		if ((m_RMLogger.getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
			m_RMLogger.log(this, "startCovertCall - "+Arrays.toString(participants), RMLogger.DEBUG_CAT_FLOW);
		
		setInCovertCall(true);
		CallManager callManager = getCallManager();
		
		if (participants != null &&
			callManager != null &&
			isActivated())
			callManager.originateAdhocCall(0, participants);
		else
		{
			// let dispatch know the covert alarm call could not be started
			DriverCannedMessage cannedMsg = new DriverCannedMessage(MainAnchorPoint.getAnchor(),
	                new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
	                			   MessageFormatter.CANNEDMSG,
	                			   MessageFormatter.getNextMessageTag(),
	                			   true),
	                MainAnchorPoint.getAnchor().getEventTimeInfo(),
	                "CovertAlarm Failed",
	                GPSManager.getLatestGPS());
			
			cannedMsg.setRequiresImmediateSend(false);
			MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(cannedMsg);
		}
	}

	/**
	 * Does nothing while unbound.
	 */
	protected void startCore(String activationCode)
	{
		if (m_Bound)
			m_Service.startCore(activationCode);
	}
	
	/**
	 * The alarm flag is set before PTTCovertAlarmTask runs for the given talkgroup id, so
	 * startCall sees it and skips the tab switch.
	 */
	public void startCovertAlarmThread(String alarmTGID)
	{
		// make sure PTT button is re-enabled
		setPTTAllowed(true);
		
		setCovertAlarmActivated(true);
		new PTTCovertAlarmTask(alarmTGID).execute();
	}
	
	/**
	 * Does nothing while unbound.
	 */
	protected void stopCore()
	{
		if (m_Bound)
			m_Service.stopCore();
	}
}
