/*
 * Logs a driver into fallback mode and then, if that works, moves the client UI into fallback
 * operation. execute() builds a login request with the fallback request code and waits until the
 * outbound queue is empty. It then takes ownership of the anchor's shared message context, queues
 * the request, and polls until a response arrives or the TTL runs out. On any failure it releases
 * that ownership and rethrows, with user-facing text left in m_displayTextForFailedLogin. init()
 * must be called first because it creates the listener list. onFinished() tells listeners about an
 * error, then uses the stored fallback response together with the previously stored logon response
 * to reconfigure the client, rebuild the tabs and start the fallback connection check.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.LoginListener;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.permanentstorage.device.LogonResponseStoreHelper;
import com.quatelin.mdcclient.protocol.messages.FallBackLoginResponse;
import com.quatelin.mdcclient.protocol.messages.LoginRequestMessage;
import com.quatelin.mdcclient.protocol.messages.LogonResponseMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.DeviceInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.FallBackLoginResponseInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LoginRequestInfo;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.dialogs.BasicLWUITDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FallbackLoginTask extends com.quatelin.mdcclient.lib.tasks.AndroidTaskImpl {

	private String m_sUID;
	private String m_sPIN;
	private String m_sPINType;
	private String m_sVehicle;
	private String m_sOdometer;
	/**
	 * User-facing failure text. It is cleared at the start of each execute() and set by specific
	 * branches before they throw. The catch blocks fill in generic text only when it is still
	 * null, so the most specific message is kept.
	 */
	private String m_displayTextForFailedLogin;

	/**
	 * Only the first init() call stores its values and creates the listener list. Later calls
	 * change nothing and only log a warning.
	 */
	private boolean initCalled = false;

	private RMLogger m_logger = RMLogger.getInstance();

	/**
	 * Set only when a response arrives before the TTL expires, and null otherwise.
	 * getFailureMessage() and onFinished() both use it to tell "no response" apart from "response
	 * received".
	 */
	private FallBackLoginResponse m_fbLoginResponse;
	/**
	 * Created by init(), so addLoginListener() must be called after init().
	 */
	private List<LoginListener> m_Listeners;

	public void addLoginListener(LoginListener listener) {
		m_Listeners.add(listener);
	}

	public FallbackLoginTask() {
		super("Logging Into Fallback Mode.  Please wait.", true);
		
	}

	/**
	 * Returns this so that construction and init() can be chained.
	 */
	public FallbackLoginTask init(String UID, String PIN, String odometer, String vehicle, GPSInfo gpsInfo,
			boolean isEmergencyLogin) {

		if (!initCalled) {

			m_sUID = UID;
			m_sPIN = PIN;
			m_sOdometer = odometer;
			m_sVehicle = vehicle;

			initCalled = true;
			m_Listeners = new ArrayList<LoginListener>();

		} else if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)) {

			RMLogger.getInstance()
					.log(this,
							"'initialize()' method was attempted after it has already been called.  this is not an error, but is inefficient.  please report to dev.",
							RMLogger.DEBUG_CAT_WARN);
		}

		return this;
	}

	@Override
	public String getFailureMessage() {

		// Returns one of two fixed texts, chosen only by whether any fallback response was stored.
		String failureMsg = "Fallback failed.  No response received.";
		if (m_fbLoginResponse != null) {
			m_fbLoginResponse.getFallBackResponseInfo().getFallBackLoginStatus();
			failureMsg = "An unknown error occurred";
		}

		return failureMsg;
	}

	@Override
	public void execute() throws Exception {

		if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)) {
			RMLogger.getInstance().log(this, "Processing login request.", RMLogger.DEBUG_CAT_INFO);
		}

		// The PIN type comes from the anchor; HoneyDOTask, for example, sets it from a remote
		// sign-in command.
		m_sPINType = MainAnchorPoint.getAnchor().getAuthPINType();

		ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
		// The config and device-ID checks throw before the try block, so no message-context
		// ownership is taken or released on these paths.
		if (config == null) {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
				RMLogger.getInstance().log(this, "failed to load config data", RMLogger.DEBUG_CAT_ERROR);
			}
			throw new Exception(StringsText.configDataNull());
		}
		String deviceID = config.getDeviceID();
		if (deviceID == null) {
			String error = String.format(StringsText.deviceIDNull(), getClass().getSimpleName());
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
				RMLogger.getInstance().log(this, error, RMLogger.DEBUG_CAT_WARN);
			}
			throw new Exception(error);
		}

		try {
			// A non-numeric odometer string is logged and ignored. The anchor keeps its previous
			// odometer value and the login carries on.
			MainAnchorPoint.getAnchor().setOdometer(Double.parseDouble(m_sOdometer));
		} catch (NumberFormatException nfe) {
			if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)) {
				RMLogger.getInstance().log(this, "NumberFormatException in parsing odometer: " + nfe.toString(),
						RMLogger.DEBUG_CAT_WARN);
			}
			nfe.toString();
		}

		// reset to null from failed command if exists from prior
		m_displayTextForFailedLogin = null;

		EventTimeInfo createTimestamp = null;

		if ((m_logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
			m_logger.log(this, " It's a fallback login request, shouldn't be synching time with server.",
					RMLogger.DEBUG_CAT_FLOW);
		}

		// Uses the server-synchronised clock when it is available and otherwise the device's own
		// time.
		if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer()) {
			if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)) {
				RMLogger.getInstance().log(this,
						"Creating LoginRequest message with the synched-time.", RMLogger.DEBUG_CAT_FLOW);
			}
			createTimestamp = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()));
		} else {
			if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)) {
				RMLogger.getInstance().log(this, "Creating LoginRequest message with device time.",
						RMLogger.DEBUG_CAT_FLOW);
			}
			createTimestamp = new EventTimeInfo(new Date());
		}

		// 15 is the login request message type
		LoginRequestMessage msg = new LoginRequestMessage(
				new HeaderInfo(deviceID, MessageFormatter.CMD_FALLBACKREQ_MSGCODE, MessageFormatter
						.getNextMessageTag(), true), createTimestamp, new LoginRequestInfo(
						m_sUID, m_sPIN, m_sPINType, m_sVehicle), config,
				new DeviceInfo(), null);

		if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)) {
			RMLogger.getInstance().log(this, "Login Msg: " + msg.getOriginalFormattedMessage(),
					RMLogger.DEBUG_CAT_FLOW);
		}

		// Polls every 100 ms until the outbound queue is empty, so the login request is not queued
		// behind earlier messages. There is no time limit, so this blocks for as long as the queue
		// stays non-empty.
		while (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty()) {
			Thread.sleep(100);
		}

		// Both catch blocks below release message-context ownership, so every failure inside this
		// block leaves the context free.
		try {

			// if we failed trying to take ownership of the message context
			// for this thread...
			if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass()
					.getSimpleName())) {

				// if the message context is owned by this current thread,
				// we're going to free up ownership
				if (MainAnchorPoint
						.getAnchor()
						.m_MsgCntxt
						.getMsgContextOwner()
						.equals(this.getClass().getSimpleName())) {

					MainAnchorPoint.getAnchor().getOutboundMsgMgr()
							.makeOBSenderReleaseOwnership();
				}

				// sleep for 100ms to let the sender thread release the context
				Thread.sleep(100);

				// we wait for the context to become freed up to take
				// ownership...
				if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass()
						.getSimpleName())) {

					Thread.sleep(100);

					// one last final try at getting ownership before
					// giving up; an exception is thrown if it fails.
					if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass()
							.getSimpleName())) {

						// Set before the throw so the catch block keeps this specific text instead
						// of the generic wireless error.
						m_displayTextForFailedLogin = "Please try again to login! Error trying to send login message; could not get control of MessageContext. ";

						// completely fail if not able to take ownership
						throw new WirelessClientException(m_displayTextForFailedLogin);
					}
				}
			}

			// attempt to enqueue the message
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
				RMLogger.getInstance().log(this, "enqueing outbound login message", RMLogger.DEBUG_CAT_FLOW);
			}

			// A false result means the message was not queued; this leads to the else branch,
			// which throws.
			if (MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(msg, false)) {

				// indicate this message is a login message
				MainAnchorPoint.getAnchor().m_MsgCntxt.setMessageAsLogInMsg(true);
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
					RMLogger.getInstance().log(this, "set message as login message in msg context",
							RMLogger.DEBUG_CAT_FLOW);
				}

				// wait for the message loop to get a response
				while (!(MainAnchorPoint.getAnchor().m_MsgCntxt.responseReceived() || MainAnchorPoint
						.getAnchor().m_MsgCntxt.ttlExpired())) {
					// Polls every 250 ms while this task still owns the message context. The loop
					// ends as soon as either a response is recorded or the TTL expires.
					Thread.sleep(250);
				}

				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
					RMLogger.getInstance().log(this, "receiving login response or ttl expired.",
							RMLogger.DEBUG_CAT_FLOW);
				}

				// oh no, TTL expired for the login request, it may be ACK'd,
				// but the server never returned a login response.
				if (MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired()) {
					m_displayTextForFailedLogin = MainAnchorPoint.getAnchor().m_MsgCntxt
							.awaitingACK() ? "ACK received, but TTL expired waiting for login response.  Please attempt login again."
							: "TTL expired for login attempt before ACK was recieved.  Please try again.";

					if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)) {
						RMLogger.getInstance().log(this,
								"Login timed-out: " + m_displayTextForFailedLogin,
								RMLogger.DEBUG_CAT_WARN);
					}
					// A plain Exception, so the general catch below handles it. Because the
					// display text is already set, the final message becomes "Communication
					// Failure\n[" plus that TTL text plus "].".
					throw new Exception("TTL Exception - Please revisit configuration settings.");

					// login response received and ownership of message context
					// still set. pick up the response and then release the
					// ownership. throw a wireless client exception with any
					// failed login response instruction
				} else {

					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
						RMLogger.getInstance().log(this, "picking up logon response from message's info",
								RMLogger.DEBUG_CAT_FLOW);
					}

					// The cast expects the context's response to be a FallBackLoginResponse. Any
					// other type throws ClassCastException, which the general catch turns into a
					// communication failure.
					m_fbLoginResponse = (FallBackLoginResponse) MainAnchorPoint.getAnchor().m_MsgCntxt
							.getResponseMessage();

					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
						RMLogger.getInstance().log(this, "Fallback response received: "
								+ m_fbLoginResponse.toString(), RMLogger.DEBUG_CAT_FLOW);
					}

					FallBackLoginResponseInfo fallbackInfo = m_fbLoginResponse
							.getFallBackResponseInfo();

					// Released as soon as the response has been read, before the status check, so
					// both the success and the failure paths free the context.
					MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();

					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
						RMLogger.getInstance().log(this, "released owner ship of login response message",
								RMLogger.DEBUG_CAT_FLOW);
					}

					// status 0 means the fallback login succeeded
					if (fallbackInfo.getFallBackLoginStatus() == FallBackLoginResponseInfo.FALLBACK_STATUS_SUCCESS) {

						// On success the driver is marked as logged in and execute() returns
						// normally. onFinished() then acts on the same stored response.
						MainAnchorPoint.getAnchor().setDriverAsLoggedIn(true);

					} else {

						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
							RMLogger.getInstance().log(this, "login failed", RMLogger.DEBUG_CAT_FLOW);
						}

						// m_fbLoginResponse is non-null at this point, so getFailureMessage()
						// returns "An unknown error occurred".
						m_displayTextForFailedLogin = getFailureMessage();

						if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)) {
							RMLogger.getInstance().log(this,
									"Login-failure Exception: " + m_displayTextForFailedLogin,
									RMLogger.DEBUG_CAT_WARN);
						}
						throw new WirelessClientException(m_displayTextForFailedLogin);
					}
				}

				// message was not queued; errors must have occurred
			} else {

				// exception will be thrown at wireless client exception
				// handler
				throw new WirelessClientException("Unable to queue outbound message.");
			}

			// wireless client exception occurred sending the login message;
			// ensure message context ownership is released. if nothing was set
			// for the displaytext, assign a generic wireless error.
		} catch (WirelessClientException wce) {

			// release message context ownership for all failure scenarios
			MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();

			if (m_displayTextForFailedLogin == null) {
				m_displayTextForFailedLogin = "Internal communication error; please try again.";
			}
			if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)) {
				RMLogger.getInstance().log(
						this,
						"Caught WirelessClientException trying to send logon message: "
								+ UsefulTools.getExceptionStackTrace(wce), RMLogger.DEBUG_CAT_WARN);
			}
			// Rethrown unchanged. The sibling catch(Exception) below does not see it, because Java
			// catch clauses do not catch exceptions thrown from a neighbouring clause.
			throw wce;

			// any other exception occurred sending the login message; ensure
			// message context ownership is released. if nothing was set for
			// the displaytext, assign a general communication error
		} catch (Exception e) {
			// release message context ownership for all failure scenarios
			MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();

			if (m_displayTextForFailedLogin == null) {
				m_displayTextForFailedLogin = "General communication error; please try again.";
			}
			if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)) {
				RMLogger.getInstance().log(
						this,
						"Caught Exception trying to send logon message: "
								+ UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
			}
			// Wraps the text. For example, TTL expiry before an ACK gives "Communication
			// Failure\n[TTL expired for login attempt before ACK was recieved.  Please try
			// again.]."
			throw new Exception("Communication Failure\n[" + m_displayTextForFailedLogin + "].");
		}
	}
	
	

	@Override
	public void onFinished() {
		super.onFinished();

		// Listeners hear only about errors. The code below still runs, but it acts only when a
		// stored fallback response has the success status.
		if(this.getException() != null) {
			for(LoginListener listener : m_Listeners) {
				listener.onError();
			}
			
		}

		// load back the previously-stored response if available to see
		// whether fallback mode is allowed
		LogonResponseMessage previousResponse = LogonResponseStoreHelper.getPreviousResponse();

		// Fallback needs a previously stored logon response that allows fallback mode; if there is
		// none, onFinished() does nothing further.
		if (previousResponse != null && previousResponse.getLogonResponseInfo().isFallBackModeAllowed()) {

			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
				RMLogger.getInstance().log(this, "fallback mode allowed...", RMLogger.DEBUG_CAT_FLOW);
			}

			if (m_fbLoginResponse != null) {

				if (m_fbLoginResponse.getFallBackResponseInfo().getFallBackLoginStatus() == FallBackLoginResponseInfo.FALLBACK_STATUS_SUCCESS) {

					// try resetting the configuration
					try {
						// Rebuilds the current config from the previously stored logon response.
						// Any exception is only logged, and the switch to fallback mode continues.
						MainAnchorPoint.getAnchor().getConfigData()
								.setupConfigFromLogonResponse(
										MainAnchorPoint.getAnchor().getConfigData(),
										previousResponse.getLogonResponseInfo(), true);

					} catch (Exception e) {
						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
							RMLogger.getInstance().log(
									this,
									"caught exception while loading response info from file."
											+ UsefulTools.getExceptionStackTrace(e),
									RMLogger.DEBUG_CAT_ERROR);
						}
					}

					// A null or empty tab-1 prompt string blocks fallback mode and shows an error
					// dialog instead.
					if ((MainAnchorPoint.getAnchor().getTab1PromptsToAsk() != null)
							&& (!MainAnchorPoint.getAnchor().getTab1PromptsToAsk().equals(""))) {

						// switch the client into fallback mode and rebuild the tabs
						MainAnchorPoint.getAnchor().setFallbackMode(true);

						// Read before setEnabledTabs() so that the current default-order setting
						// carries over into the new tab set.
						boolean defaultOrder = MainAnchorPoint.getAnchor().getConfigData()
								.getEnabledTabs().isTabDefaultOrder();

						MainAnchorPoint.getAnchor().getConfigData()
								.setEnabledTabs(14, defaultOrder);

						// All tabs are reset before build() so the rebuilt screen reflects the
						// newly enabled tabs.
						TabScreen.getInstance().resetAllTabs();
						TabScreen.getInstance().build();
						
						UIController.getInstance().show();
						// change the tab to cubic
						try {
							// If switching to the custom tab fails, a dialog is shown but the
							// connection check below is still started.
							TabScreen.getInstance().switchTab(
									TabScreen.getInstance().getCustomTab1Index());
						} catch (Exception exc) {
							new BasicLWUITDialog("Failure", false,
									"Error switching to CUBIC tab!  fallback mode is not possible.")
									.showPacked("Center", false);
						}

						// begin the fallback connection checking
						try {
							// Starts the periodic time-sync check used while in fallback mode. A
							// failure here is only logged.
							MainAnchorPoint.getAnchor().startFallbackConnectionCheckTask();
						} catch (Exception e) {

							if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
								RMLogger.getInstance().log(this,
										"caught exception during fallback connection checking!",
										RMLogger.DEBUG_CAT_ERROR);
							}

						}

					} else {

						new BasicLWUITDialog("Failure", false,
								"CUBIC tab does not exist!  fallback mode is not possible.")
								.showPacked("Center", false);

						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
							RMLogger.getInstance()
									.log(this,
											"received fallback response but there is no CUBIC tab to display!",
											RMLogger.DEBUG_CAT_ERROR);
						}
					}

				} else {
					// A non-success status is only logged; the UI and config are left unchanged.
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
						RMLogger.getInstance()
								.log(this,
										"fallback logon returned response with failure code:"
												+ m_fbLoginResponse.getFallBackResponseInfo()
														.getFallBackLoginStatus(),
										RMLogger.DEBUG_CAT_ERROR);
					}
				}
			} else {
				// Reached when fallback is allowed but no response was stored, for example after a
				// TTL expiry or a failure in an earlier step.
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
					RMLogger.getInstance().log(this, "fallback logon response was null!",
							RMLogger.DEBUG_CAT_ERROR);
				}
			}
		}
	}
}
