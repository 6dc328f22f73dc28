/*
 * Runs a driver login as a background task. run() takes one of four paths: it defers to a fresh
 * task once the vehicle unit logs on, or it sends a time sync and then a login or driver-swap
 * request and waits for the server's logon response, or, while a break is in progress, it checks
 * the entered credentials against those stored on the anchor and ends the break locally, or it
 * fails early. Each failure path records a LoginTaskResponse in the response field before
 * throwing, and getFailureMessage() turns that value into user text. onPostExecute() then shows an
 * error or a fallback-mode dialog, notifies the listeners and, on a non-silent success, opens the
 * pre-inspection prompts or the tab screen. initialize() must run before addLoginListener() or
 * run(), because it creates the listener list and stores the credentials.
 */
package com.quatelin.mdcclient.lib.tasks;

import android.os.Looper;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.EchoDebugChannel;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.framework.listener.OutboundMessageSender;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.interfaces.LoginListener;
import com.quatelin.mdcclient.lib.objects.SystemNodeProcessor;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.objects.prompts.PromptBook;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.permanentstorage.EnabledTabs;
import com.quatelin.mdcclient.permanentstorage.device.LogonResponseStoreHelper;
import com.quatelin.mdcclient.protocol.messages.DriverSwapRequestMessage;
import com.quatelin.mdcclient.protocol.messages.LoginRequestMessage;
import com.quatelin.mdcclient.protocol.messages.LogonResponseMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.DeviceInfo;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LoginRequestInfo;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPane;
import com.quatelin.mdcclient.ui.components.dialogs.BasicLWUITDialog;
import com.quatelin.mdcclient.ui.screens.TabNotFoundException;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * run() does the work and reports failure by throwing, after setting response. onPostExecute()
 * then reads getException() and getFailureMessage() to decide what the driver sees and which
 * listener callback fires.
 */
public class LoginTask extends AsyncTaskImpl {

    /*********************************
     * Member Variables
     *********************************/
    private List<LoginListener> m_Listeners;

    /**
     * Starts as LOGIN_NOT_ATTEMPTED. run() sets it to ALL_OK first and each failure branch
     * overwrites it, so after run() it names the last recorded outcome. getFailureMessage()
     * switches on it.
     */
    private LoginTaskResponse response = LoginTaskResponse.LOGIN_NOT_ATTEMPTED;
    /**
     * Text for the network login path. It is reset to null before each send, set by the specific
     * failure branches, and filled with a generic message by the catch handlers when still null.
     * It also becomes the message of the thrown exception.
     */
    private String m_displayTextForFailedLogin;
    /**
     * Built by getFailureMessage(). addFallbackSuffix() may extend it in place, which is why that
     * helper writes to this field instead of returning a value.
     */
    private String m_reasonForFailure;
    /**
     * Makes initialize() take effect once per instance. Later calls keep the first credentials.
     */
    private boolean initCalled = false;
    private String m_sUID;
    private String m_sPIN;
    private String m_sOdometer;
    private String m_sVehicle;
    private GPSInfo m_gpsInfo;
    /**
     * Not set by initialize(). On the regular path it is sent in the login request as it stands,
     * and it is replaced with PIN_TYPE_CLEAR_TEXT if still null after a successful response. On
     * the break path it is loaded from the anchor's stored PIN type.
     */
    private String m_sPINType ;
    /**
     * When true, onPostExecute() still notifies listeners of errors but skips the logged-in UI
     * work: the notify callback, the prompts and the tab screen.
     */
    private boolean m_isSilent = false;
    /**
     * Selects the DRIVERSWAPMSG subtype, rejects a swap to the UID that is already authenticated,
     * and skips the pre-inspection or tab display after success.
     */
    private boolean m_isSwap = false;
    /**
     * Set only by the String constructor. It suppresses error dialogs in onPostExecute() and makes
     * a rejected logon response return from run() without throwing.
     */
    private boolean m_isMock = false;
    /**
     * Only a stored PIN type equal to this value makes the break path compare the entered PIN. The
     * same value is also the default type saved after a successful network login that had no type.
     */
    private static String PIN_TYPE_CLEAR_TEXT = "0";

    /**
     * Default Constructor
     *
     */
    public LoginTask() {
        // The wait text is handed to AsyncTaskImpl. onPostExecute() later calls
        // dismissProgressDialog().
        super("Logging In.  Please wait.", true);
        RMLogger rmLogger = RMLogger.getInstance();
    }
    
    public LoginTask(String args) {
    	// Mock instances skip the error dialogs and the throw on a rejected logon response. They
    	// still need initialize() before listeners are added.
    	this.m_isMock = true;
    	RMLogger rmLogger = RMLogger.getInstance();
    }
    
    /**
     * Add Listener
     *
     */
    public void addLoginListener(LoginListener listener) {
        // Listeners get onError() when the task ends with an exception and onLoggedIn() after a
        // non-silent regular login. Adding the same listener twice makes it notified twice.
        m_Listeners.add(listener);
    }

    /**
     * Each value identifies where run() or syncTimeWithServer() stopped. LOGON_STATUS_* values
     * mirror the server's logon status codes, except LOCAL_BADPASSWORD, which run() sets itself on
     * the break path. getFailureMessage() maps each value to text.
     */
    public enum LoginTaskResponse {
        NO_CONFIG_DATA_PRESENT,
        LOGIN_NOT_ATTEMPTED,
        INTERRUPTED_WAITING_TO_SEND_TSR,
        COULD_NOT_SEND_TSR,
        COULD_NOT_QUEUE_MESSAGE_TSR,
        COULD_NOT_GET_MESSAGE_CONTEXT_TSR,
        RECEIVED_NO_TSR_RESPONSE,
        RECEIVED_NULL_TSR,
        COULD_NOT_SEND_LOGIN,
        COULD_NOT_QUEUE_MESSAGE_LOGIN,
        COULD_NOT_GET_MESSAGE_CONTEXT_LOGIN,
        RECEIVED_NO_LOGIN_RESPONSE,
        LOGGED_INTO_DIFFERENT_VEHICLE,
        PIN_INVALID,
        INVALID_VEHICLE_ID,
        ALREADY_LOGGED_IN,
        TRIED_TO_SWAP_WITH_SELF,
        DEVICE_ID_NULL,
        ODOMETER_NOT_NUMBER,
        LOGON_STATUS_FAILURE_BADUSERNAME,
        LOGON_STATUS_FAILURE_LOCAL_BADPASSWORD,
        LOGON_STATUS_FAILURE_REMOTE_BADPASSWORD,
        LOGON_STATUS_FAILURE_ALREADYON,
        LOGON_STATUS_FAILURE_BADPROTVER,
        LOGON_STATUS_FAILURE_SYSERR,
        LOGON_STATUS_FAILURE_BADDRIVERTYPE,
        LOGON_STATUS_FAILURE_INVALID_DEVICE,
        LOGON_STATUS_FAILURE_IMPROPER_MSG,
        LOGON_STATUS_FAILURE_BAD_VEHICLE_NAME,
        LOGON_STATUS_FAILURE_VEHNAME_NOT_SUPPORTED,
        LOGON_STATUS_FAILURE_VLU_UNAVAILABLE,
        LOGON_CANCELED,
        ALL_OK,
        LOGON_STATUS_FAILURE_NOTABS, // no enabled tab has anything to show.
    }

    /**
     * Initializes the login task with the specified parameters.
     *
     * @param id Unique driver identification code (i.e. user ID)
     * @param pin Authentication Key
     * @param odo Vehicle odometer reading
     * @param vehicle Vehicle that driver should be paired to
     * @param gpsInfo Location and speed at the time of login.
     *
     * @return LoginTask
     */
    public synchronized LoginTask initialize(
            String id,
            String pin,
            String odo,
            String vehicle,
            GPSInfo gpsInfo,
            boolean isSilent) {
    	RMLogger rmLogger = RMLogger.getInstance();
    	// The first call stores every argument and creates the listener list. Any later call
    	// changes nothing and only logs a warning. Returning this allows chaining, as run() does
    	// with new LoginTask().initialize(...).
    	if (!initCalled) {
    		m_sUID = id;
    		m_sPIN = pin;
    		m_sOdometer = odo;
    		m_sVehicle = vehicle;
    		m_gpsInfo = gpsInfo;
    		m_isSilent = isSilent;
    		initCalled = true;
    		m_Listeners = new ArrayList<LoginListener>();
            // toString() masks the PIN, so this log line carries the ID, odometer and vehicle but
            // not the PIN digits.
            if ((rmLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) rmLogger.log(this, "Login parms: " + toString(), RMLogger.DEBUG_CAT_FLOW);

    	} else {
            if ((rmLogger.getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) rmLogger.log(this, "'initialize()' method was attempted after it has already been called.  this is not an error, but is inefficient.  please report to dev.",
                    RMLogger.DEBUG_CAT_WARN);
    	}
		return this;
    }

    public void isSwap(boolean b) {
    	// Must be set before run(). The deferred task built in run() copies this flag, so a
    	// deferred swap stays a swap.
    	m_isSwap = b;
    }

    /**
     * Sends a driver swap request for the entered driver.
     */
    public void swapDriver() throws Exception {
        // Sends a driver-swap request and returns once it is queued; it does not wait for any
        // response. The timestamp comes from the server-synced clock when the anchor reports
        // synchronization, otherwise from the device clock.
        RMLogger rmLogger = RMLogger.getInstance();
        MainAnchorPoint anchorPoint = MainAnchorPoint.getAnchor();
		EventTimeInfo eti;
		if (anchorPoint.isTimeSynchronizedWithServer()) {
			if ((rmLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) rmLogger.log(this, "Creating LoginRequest message with the synched-time.", RMLogger.DEBUG_CAT_FLOW);
			eti = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()));
		} else {
			if ((rmLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) rmLogger.log(this, "Creating LoginRequest message with device time.", RMLogger.DEBUG_CAT_FLOW);
			eti = new EventTimeInfo(new Date());
		}
		ConfigData configData = anchorPoint.getConfigData();
        // Claims the shared message context under this class's simple name, the same owner name
        // run() uses.
        anchorPoint.m_MsgCntxt.takeOwnership(getClass().getSimpleName());
        String device_id = configData.getDeviceID();
        String configPIN = anchorPoint.getAuthPIN();
        String configVehicle = anchorPoint.getAuthVehicle();
        int msgSubType = MessageFormatter.DRIVERSWAPMSG; // driver swap
        boolean isAuthenticationRequired = true;
        // LoginRequestInfo here gets the entered ID and PIN, the PIN stored on the anchor from the
        // last login, and the entered vehicle. run() puts m_sPINType in the third slot instead.
        DriverSwapRequestMessage driverSwapMessage = new DriverSwapRequestMessage(
                new HeaderInfo(device_id, msgSubType, MessageFormatter.getNextMessageTag(), isAuthenticationRequired),
                eti,
                new LoginRequestInfo(
                		m_sUID,
                		m_sPIN,
                		configPIN,
                		m_sVehicle
                        ),
                configData,
                new DeviceInfo(),
                null);
        if ((rmLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) rmLogger.log(this, "driverSwapMessage Msg: " + driverSwapMessage.getOriginalFormattedMessage(),
                RMLogger.DEBUG_CAT_FLOW);
        // If the outbound manager refuses the message, the caller receives a
        // WirelessClientException and nothing is sent.
        if (!anchorPoint.getOutboundMsgMgr().enqueueOutboundMsg(driverSwapMessage, false)) {
            throw new WirelessClientException("Unable to queue outbound message.");
        }
    }

    /**
    *
    * @return toString
    */
    @Override
    public String toString() {
    	// A non-null PIN appears as "****" and a null PIN as "null", so the two cases can be told
    	// apart without the value.
    	return "ID: " + m_sUID + " " +
    			"PIN: " + (m_sPIN != null ? "****" : null) + " " +
    			"Odo: " + m_sOdometer + " " +
    			"Veh: " + m_sVehicle;
    }

    @Override
    public void run() throws Exception {
        // Set before any check so that a deferred or fully successful run leaves ALL_OK.
        // getFailureMessage() then yields an empty reason (unless the fallback suffix is added),
        // and onPostExecute() treats the run as error-free because no exception is set.
        response = LoginTaskResponse.ALL_OK;
        RMLogger rmLogger = RMLogger.getInstance();
        MainAnchorPoint anchorPoint = MainAnchorPoint.getAnchor();
        ConfigData configData = anchorPoint.getConfigData();

        // Logs whether run() is on the main thread; it blocks in several sleep-based polling loops
        // below.
        rmLogger.f(this,
                "This thread (in LoginTask) is the mainThread: " +
                (Looper.getMainLooper().getThread() == Thread.currentThread()));

        rmLogger.i(this, "Processing login request.");
        // A swap to the UID already authenticated on the anchor fails before any message is built
        // or sent.
        if (m_isSwap && anchorPoint.getAuthUID().equals(m_sUID)) {
        	 response = LoginTaskResponse.TRIED_TO_SWAP_WITH_SELF; // Correct: TRIED_TO_SWAP_WITH_SELF not ALREADY_LOGGED_IN.
             throw new Exception("Already logged in under this username.");
        } else if ((configData != null && anchorPoint.isVLUPresent() && !SystemNodeProcessor.getInstance().getAgentProcessor().isLogonStateLoggedIn())) {
            // When a vehicle unit is present but not logged on, this run hands its work to a fresh
            // LoginTask, with the same credentials, swap flag and listeners, run by
            // VLULoginWaitTask on a new thread. It then returns normally. maxWaitTime is TTL times
            // retry limit; for example, TTL 30 with retry limit 3 gives 90, in the config's own
            // units.
            int maxWaitTime = configData.getTTL() * configData.getRetryLimit();
            rmLogger.i(this, "VLU is not logged in.  waiting for VLU response before logging in.  total wait time: " + maxWaitTime);
            // The copy is built with the default constructor, so it has no mock flag. It starts
            // with response LOGIN_NOT_ATTEMPTED until its own run() executes.
            LoginTask deferredLoginTask = new LoginTask().initialize(
            		m_sUID,
            		m_sPIN,
            		m_sOdometer,
            		m_sVehicle,
            		m_gpsInfo,
            		m_isSilent);
            deferredLoginTask.isSwap(m_isSwap);
            for (LoginListener ll : m_Listeners) {
                deferredLoginTask.addLoginListener(ll);
            }
            VLULoginWaitTask vluLoginWaitTask = new VLULoginWaitTask(deferredLoginTask,
            		maxWaitTime);
            Thread thread = new Thread(vluLoginWaitTask);
            thread.start();
            return;
        } else if (configData == null) {
            rmLogger.e(this, "failed to load config data");
            response = LoginTaskResponse.NO_CONFIG_DATA_PRESENT;
            throw new Exception(StringsText.configDataNull());
        }

		String device_id = configData.getDeviceID();
        // Without a device ID no message header can be built, so the login stops here with
        // DEVICE_ID_NULL.
        if (device_id == null) {
            String errorMsg = String.format(StringsText.deviceIDNull(), getClass().getSimpleName());
            rmLogger.w(this, errorMsg);
            response = LoginTaskResponse.DEVICE_ID_NULL;
            throw new Exception(errorMsg);
        }

        // A non-numeric reading records ODOMETER_NOT_NUMBER but does not stop the login; a later
        // failure overwrites that value. A null m_sOdometer makes parseDouble throw
        // NullPointerException, which this catch does not handle.
        try {
            anchorPoint.setOdometer(Double.parseDouble(m_sOdometer));
        } catch (NumberFormatException nfe) {
            rmLogger.w(this, "NumberFormatException in parsing odometer: " + UsefulTools.getExceptionStackTrace(nfe));
            response = LoginTaskResponse.ODOMETER_NOT_NUMBER;
        }
        m_displayTextForFailedLogin = null;

        // A non-null DriverActionInfo means the driver is returning from a break. That case is
        // handled locally in the else branch at the end, without contacting the server.
        if (anchorPoint.getDriverActionInfo() == null) { // its a regular(not a fallback) logon.
            rmLogger.f(this, "isPurgeOutboundMessageEnabled() - " + configData.isPurgeOutboundMessageEnabled());
            // The purge runs before the time sync, so it acts on the queue as it stood before this
            // login's messages.
            if (configData.isPurgeOutboundMessageEnabled()) {
                anchorPoint.getOutboundMsgMgr().purgeNonPertinentOutboundMessageQueue();
            }
            rmLogger.f(this, "Regular login request, NOT a fallback login, so synching time with server.");
            // Runs outside the try below, so its failures propagate directly with the response
            // already set by syncTimeWithServer(). No message-context cleanup is done for them.
            this.syncTimeWithServer();

            EventTimeInfo eti;
            // The sync just made decides whether the login timestamp uses AppClock or the device
            // clock.
            if (anchorPoint.isTimeSynchronizedWithServer()) {
                rmLogger.f(this, "Creating LoginRequest message with the synched-time.");
                eti = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()));
            } else {
                rmLogger.f(this, "Creating LoginRequest message with device time.");
                eti = new EventTimeInfo(new Date());
            }

            // Swap requests use the swap subtype but still go through the full login-response
            // handling below.
            int msgSubType = (m_isSwap) ? MessageFormatter.DRIVERSWAPMSG : MessageFormatter.LOGINMSG; // driver swap : login
            boolean isAuthenticationRequired = true;
            LoginRequestMessage driverLoginMessage = new LoginRequestMessage(
                      new HeaderInfo(device_id, msgSubType, MessageFormatter.getNextMessageTag(), isAuthenticationRequired),
                      eti,
                      new LoginRequestInfo(
                              m_sUID,
                              m_sPIN,
                              m_sPINType,
                              m_sVehicle
                      ),
                      configData,
                      new DeviceInfo(),
                      null);
              rmLogger.f(this, "Login Msg: " + driverLoginMessage.getOriginalFormattedMessage());
            // Polls every 100 ms with no time limit until earlier outbound messages have left the
            // queue. The login message has only been built at this point; it is queued below.
            while (!anchorPoint.getOutboundMsgMgr().isOutboundMsgQueueEmpty()) {
                Thread.sleep(100);
            }
            try {
                // take control of the msg context
                if (!anchorPoint.m_MsgCntxt.takeOwnership(getClass().getSimpleName())) {
                    // If the context is held by this class name or by the outbound sender, the
                    // sender is asked to let go, and the claim is retried after 100 ms. If that
                    // retry also fails, one more claim is made after another 100 ms, and the login
                    // is then failed with COULD_NOT_GET_MESSAGE_CONTEXT_LOGIN whatever that last
                    // claim returns.
                    if (anchorPoint.m_MsgCntxt.getMsgContextOwner().equals(getClass().getSimpleName()) ||
                        anchorPoint.m_MsgCntxt.getMsgContextOwner().equals(OutboundMessageSender.class.getSimpleName())) {
                        anchorPoint.getOutboundMsgMgr().makeOBSenderReleaseOwnership();
                    }
                    Thread.sleep(100);
                    if (!anchorPoint.m_MsgCntxt.takeOwnership(getClass().getSimpleName())) {
                        Thread.sleep(100);
                        anchorPoint.m_MsgCntxt.takeOwnership(getClass().getSimpleName());
                        m_displayTextForFailedLogin = "Please try again to login! Error trying to send login message; could not get control of MessageContext. ";
                        response = LoginTaskResponse.COULD_NOT_GET_MESSAGE_CONTEXT_LOGIN;
                        throw new WirelessClientException(m_displayTextForFailedLogin);
                    }
                }
                rmLogger.f(this, "enqueing outbound login message");
                // The message is queued only after the context is owned, so the response wait
                // below reads the state of this context.
                if (!anchorPoint.getOutboundMsgMgr().enqueueOutboundMsg(driverLoginMessage, false)) {
                    response = LoginTaskResponse.COULD_NOT_QUEUE_MESSAGE_LOGIN;
                    throw new WirelessClientException("Unable to queue outbound message.");
                }
                // Flags the context's current message as a login before waiting, so the response
                // handling treats it as one.
                anchorPoint.m_MsgCntxt.setMessageAsLogInMsg(true);
                rmLogger.f(this, "set message as login message in msg context");
                // Polls every 250 ms until the context reports a response or its TTL expiry. The
                // wait is bounded only by the context's TTL.
                while (!anchorPoint.m_MsgCntxt.responseReceived() && !anchorPoint.m_MsgCntxt.ttlExpired()) {
                    Thread.sleep(250);
                }
                 rmLogger.f(this, "receiving login response or ttl expired.");

                //responseReceived(): the resonse was received from the client, however we cannot assume a valid response packet
                if (anchorPoint.m_MsgCntxt.ttlExpired()) {
                    // The wording tells the driver whether an ACK had been seen before the TTL ran
                    // out, based on awaitingACK().
                    m_displayTextForFailedLogin = anchorPoint.m_MsgCntxt.awaitingACK() ?
                            "ACK received, but TTL expired waiting for login response.  Please attempt login again." :
                            "TTL expired for login attempt before ACK was recieved.  Please try again.";
                    rmLogger.w(this, "Login timed-out: " + m_displayTextForFailedLogin);
                    response = LoginTaskResponse.RECEIVED_NO_LOGIN_RESPONSE;
                    // This plain Exception is caught by the generic handler below. That handler
                    // releases the context and wraps the display text, while response keeps
                    // RECEIVED_NO_LOGIN_RESPONSE.
                    throw new Exception("TTL Exception - Please revisit configuration settings.");
                }

                rmLogger.f(this, "picking up logon response from message's info");
                // The context's response must be a LogonResponseMessage. Any other type raises
                // ClassCastException, which the generic handler reports as a communication
                // failure.
                LogonResponseMessage lrm = (LogonResponseMessage)anchorPoint.m_MsgCntxt.getResponseMessage();
                rmLogger.f(this, "after pickingup logon response from message's info");
                LogonResponseInfo info = lrm.getLogonResponseInfo();
                rmLogger.f(this, "Login Response for RMMobile version: "+ConfigData.getAppVersionNum()+" received: "+ lrm.toString());

                // Released as soon as the response is read. The catch handlers release again if a
                // later step throws.
                anchorPoint.m_MsgCntxt.releaseOwnership();
                rmLogger.f(this, "released owner ship of login response message");
                    // True when custom tab 1, 2 or 3 is enabled and has a non-empty prompt string,
                    // or when any enabled-tab bit in the 0xff1 mask is set. For example, a custom
                    // tab whose bit lies outside that mask and whose prompt string is empty
                    // contributes nothing.
                    boolean pertinentTabsExists = (
                			((anchorPoint.getTab1PromptsToAsk() != null &&
                			!anchorPoint.getTab1PromptsToAsk().equals("")) &&
                			(configData.getEnabledTabs().getBits() & EnabledTabs.CUSTOM1) != 0)
                			||
                			((anchorPoint.getTab2PromptsToAsk() != null &&
                			!anchorPoint.getTab2PromptsToAsk().equals("")) &&
                			(configData.getEnabledTabs().getBits() & EnabledTabs.CUSTOM2) != 0)
                			||
                			((anchorPoint.getTab3PromptsToAsk() != null &&
                			!anchorPoint.getTab3PromptsToAsk().equals("")) &&
                			(configData.getEnabledTabs().getBits() & EnabledTabs.CUSTOM3) != 0)
                			||
                			(configData.getEnabledTabs().getBits() & 0xff1) != 0
                    );
                    // No enabled tab has prompts or content, so the driver would log into an empty client.
                    if (!pertinentTabsExists) {
                    	// Marks the response info as the no-tabs case before the status test
                    	// below, so a server success with nothing to show is still handled as a
                    	// failed login.
                    	info.SetStatusNoTabs();
                    }
                    if (info.GetStatus() != LogonResponseInfo.LOGON_STATUS_SUCCESS || !pertinentTabsExists) {
                        if (m_isMock) {
                        	// A mock stops here without throwing. response stays at its earlier
                        	// value and no login state is written to the anchor.
                        	return;
                        }
                        rmLogger.f(this, "login failed");
                        // The server's status text becomes both the exception message and the text
                        // the catch handler keeps.
                        m_displayTextForFailedLogin = info.GetStatusString();

                        // Translates the server status into a LoginTaskResponse. BADPASSWORD
                        // becomes REMOTE_BADPASSWORD, distinct from the local ID mismatch on the
                        // break path. An unlisted status leaves response unchanged.
                        switch (info.GetStatus()) { // save for exception thrown.
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_VLU_UNAVAILABLE:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_VLU_UNAVAILABLE;
                                break;
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_BAD_VEHICLE_NAME:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_BAD_VEHICLE_NAME;
                                break;
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_VEHNAME_NOT_SUPPORTED:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_VEHNAME_NOT_SUPPORTED;
                                break;
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_BADPASSWORD:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_REMOTE_BADPASSWORD;
                                break;
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_ALREADYON:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_ALREADYON;
                                break;
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_SYSERR:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_SYSERR;
                                break;
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_BADDRIVERTYPE:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_BADDRIVERTYPE;
                                break;
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_BADPROTVER:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_BADPROTVER;
                                break;
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_BADUSERNAME:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_BADUSERNAME;
                                break;
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_INVALID_DEVICE:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_INVALID_DEVICE;
                                break;
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_IMPROPER_MSG:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_IMPROPER_MSG;
                                break;
                            case LogonResponseInfo.LOGON_STATUS_FAILURE_NOTABS:
                                response = LoginTaskResponse.LOGON_STATUS_FAILURE_NOTABS;
                                break;
							default:
								break;
                        }
                        rmLogger.w(this, "Login-failure Exception: " + m_displayTextForFailedLogin);
                        // Caught by the WirelessClientException handler below, which releases the
                        // context and rethrows this same exception.
                        throw new WirelessClientException(m_displayTextForFailedLogin);
                    }
                    rmLogger.f(this, "login success");
		     // The echo debug channel is registered only after a successful server login, using
		     // the config's echo bits and device ID.
		     rmLogger.registerChannel("echo", new EchoDebugChannel(configData.getDbgEchoBits(), configData.getDeviceID(), false, anchorPoint.getOutboundMsgMgr()));
                    // These authenticated values are what a later break-return login compares
                    // against in the else branch.
                    anchorPoint.setDriverAsLoggedIn(true);
                    anchorPoint.setAuthUID(m_sUID);
                    anchorPoint.setAuthVehicle(m_sVehicle);
                    if (m_sPINType != null)
                    {
                        rmLogger.f(this, "Received Driver PIN Type - " + m_sPINType);
                    }
                    else
                    {
                        // A successful login with no PIN type stores clear text. A later
                        // break-return login then compares the entered PIN directly.
                        m_sPINType = PIN_TYPE_CLEAR_TEXT;
                        rmLogger.f(this, "Did not receive PIN Type (setting to 'clear text') - " + m_sPINType);
                    }
                    anchorPoint.setAuthPIN(m_sPIN);
                    anchorPoint.setAuthPINType(m_sPINType);
                    rmLogger.f(this, "set authenticated ID and pin and setting logon response info");
                    // Applies the settings carried in the logon response to the stored
                    // configuration.
                    anchorPoint.getConfigData().setupConfigFromLogonResponse(configData, info, true);
                    anchorPoint.startPositionListener();
                    // Passes the anchor's odometer, parsed as a double, to
                    // GPSManager.setLoginOdometer().
                    GPSManager.getInstance().setLoginOdometer(Double.parseDouble(anchorPoint.getOdometer()));
                    // PasswordTask runs on its own thread, and run() does not wait for it.
                    PasswordTask pwt = new PasswordTask(false);
                    Thread pwtThread = new Thread(pwt);
                    pwtThread.start();

                    // retry activating push-to-talk if it is configured but not yet active
                    try {
                        // Retries only when push-to-talk activation is configured and not yet
                        // active. The bridge is marked activated only if its call manager reports
                        // "Idle" or "Busy". Any exception is logged and ignored, so push-to-talk
                        // cannot fail the login.
                        if (!"".equals(configData.getESChatActivation()) && !ESChatBridge.getInstance().isActivated()) {
                            rmLogger.f(this, "Retrying to activate PTT given the call manager state is " + ESChatBridge.getInstance().getCallManagerState());
                            if ("Idle".equals(ESChatBridge.getInstance().getCallManagerState()) ||
                                "Busy".equals(ESChatBridge.getInstance().getCallManagerState())) {
                                rmLogger.f(this, "PTT succesfully reactivated");
                                ESChatBridge.getInstance().setActivated(true);
                            }
                        }
                    } catch (Exception pttException) {
                        rmLogger.e(this, "PTT activation Failed: " + UsefulTools.getExceptionStackTrace(pttException));
                    }
            } catch (WirelessClientException wce) {
                // Releases the context, gives a default display text if no branch set one, and
                // rethrows the same exception. The response value set before the throw is kept.
                anchorPoint.m_MsgCntxt.releaseOwnership();
                if (m_displayTextForFailedLogin == null) {
                    m_displayTextForFailedLogin = "Internal communication error; please try again.";
                }
                if ((rmLogger.getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) rmLogger.log(this, "Caught WirelessClientException trying to send logon message: " + UsefulTools.getExceptionStackTrace(wce), RMLogger.DEBUG_CAT_WARN);
                throw wce;
            } catch (Exception e) {
                // Catches everything else from the block, including the TTL expiry, sleep
                // interruptions and a wrong response type. Each becomes a new Exception whose
                // message wraps the display text in "Communication Failure\n[...]."
                anchorPoint.m_MsgCntxt.releaseOwnership();
                if (m_displayTextForFailedLogin == null) {
                    m_displayTextForFailedLogin = "General communication error; please try again.";
                }
                if ((rmLogger.getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
                    rmLogger.log(this, "Caught Exception trying to send logon message: " + UsefulTools.getExceptionStackTrace(e),
                            RMLogger.DEBUG_CAT_WARN);
                }
                throw new Exception("Communication Failure\n" + "[" + m_displayTextForFailedLogin + "].");
            }
        } else { // it's a fall back login.
            // Break-return path: no server message is sent. The entered values are checked against
            // those saved on the anchor at the last successful login.
            rmLogger.f(this, "Using the locally stored user name and pin to reauthenticate.");
            m_sPINType = anchorPoint.getAuthPINType(); // the pin type used at the last login.
            // the id entered does not match.
            if (!m_sUID.equalsIgnoreCase(anchorPoint.getAuthUID())) {
                // The ID comparison ignores case. A mismatch is reported as LOCAL_BADPASSWORD,
                // which getFailureMessage() shows as the already-logged-in text.
                response = LoginTaskResponse.LOGON_STATUS_FAILURE_LOCAL_BADPASSWORD;
                throw new IllegalStateException(
                    "ID " + anchorPoint.getAuthUID() +
                    " is currently logged in. " +
                    "Restart the application to log in with a different ID."
                );
            }
            // If there was a pin-type, check it.
            if ( m_sPINType != null ){
                // If the pin-type is clear-text then compare the pin.
                if (m_sPINType.equals(PIN_TYPE_CLEAR_TEXT)){
                    // The PIN is compared, ignoring case, only when the stored type is clear text.
                    // A null or other type skips the PIN check entirely.
                    if ( !m_sPIN.equalsIgnoreCase(anchorPoint.getAuthPIN()) ) {
                        response = LoginTaskResponse.PIN_INVALID;
                        throw new IllegalArgumentException("User PIN invalid, please try again.");
                    }
                }
                // Else the pin-type is something we don't handle so do nothing here and let
                //  the fall-through code below handles the login.
                else{
                    rmLogger.f(this, "Encryption type (" + m_sPINType + ") is not handled by RMMobile so continue with local sign in after break");
                }
            }
            // the vehicle entered does not match.
            if (anchorPoint.isDeviceAssignedToVehicle() && !m_sVehicle.equalsIgnoreCase(anchorPoint.getAuthVehicle())) {
                // The vehicle must match, ignoring case, only when the device is assigned to a
                // vehicle; otherwise any vehicle text is accepted.
                response = LoginTaskResponse.LOGGED_INTO_DIFFERENT_VEHICLE;
                throw new IllegalStateException(
                    "Currently signed in to vehicle " + anchorPoint.getAuthVehicle() +
                    ". Restart the application to log in with a different vehicle."
                );
            }

	        rmLogger.f(this, "Authentication is local-only. Skipping login message.");
		    // All local checks passed, so the break is closed by sending an off-break driver
		    // action.
		    this.endBreak();
		}
    }

    /**
     * Sends the off-break action only while DriverActionInfo exists. It changes that info's action
     * type in place and hands it to a DriverActionTask on a new thread without waiting. The event
     * time uses the device clock and the entered odometer. onPostExecute() clears DriverActionInfo
     * afterwards.
     */
    private void endBreak() {
        MainAnchorPoint anchorPoint = MainAnchorPoint.getAnchor();
        RMLogger rLog = RMLogger.getInstance();
        if (anchorPoint.getDriverActionInfo() != null) {
            if ((rLog.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) rLog.log(this,
                    "sending DriverActionMessage to end break.",
                    RMLogger.DEBUG_CAT_FLOW);
            EventTimeInfo eti = new EventTimeInfo(
                new Date(),
                m_sOdometer);
            anchorPoint.getDriverActionInfo().setActionType(DriverActionInfo.ACTION_TYPE_OFF_BREAK);
            DriverActionTask dat = new DriverActionTask(eti, anchorPoint.getDriverActionInfo());
            // if we want this to be single-threaded the task needs to be done at the AsyncTask level.
            try {
                Thread datThread = new Thread(dat);
                datThread.start();
            } catch (Exception e) {
                if ((rLog.getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) rLog.log(this, "Caught Exception attempting to send DriverActionMessage - " + e.getMessage(),
                		RMLogger.DEBUG_CAT_WARN);
            }
        }
    }

    /**
     * Synchronizes the devices time with the server.
     */
    private void syncTimeWithServer() throws Exception {
        // Maps TimeSync failures to response values by matching substrings of the exception
        // message, so these texts must stay identical to those TimeSync throws. An unmatched
        // message leaves response unchanged. Every failure is rethrown to run().
        try {
            new TimeSync().perform();
        } catch (WirelessClientException wce) {
            if (wce.getMessage().contains(
                "Unable to execute TimeSyncTask - deviceId is null; configData has not been initialized.")) {
                response = LoginTaskResponse.DEVICE_ID_NULL;
            } else if (wce.getMessage().contains(
                "Please try again to login! Error trying to sync Time with server; could not get control of MessageContext. ")) {
                response = LoginTaskResponse.COULD_NOT_GET_MESSAGE_CONTEXT_TSR;
            } else if (wce.getMessage().contains(
                "Unable to queue outbound message.")) {
                response = LoginTaskResponse.COULD_NOT_QUEUE_MESSAGE_TSR;
            } else if (wce.getMessage().contains(
                "Unable to sync time with server; can not proceed to logon!")) {
                response = LoginTaskResponse.RECEIVED_NO_TSR_RESPONSE;
            } else if (wce.getMessage().contains(
                "Timesync response was null!")) {
                response = LoginTaskResponse.RECEIVED_NULL_TSR;
            }
            throw wce;
        } catch (InterruptedException ie) {
            response = LoginTaskResponse.INTERRUPTED_WAITING_TO_SEND_TSR;
            throw ie;
        } catch (Exception e) {
            response = LoginTaskResponse.COULD_NOT_SEND_TSR;
            RMLogger.getInstance().e(this, "Time sync response (TSR) error; could not send");
            throw e;
        }
    }

    /**
     * Gets failure message for matching a case in the status response.
     *
     * @return Failure Message
     */
    @Override
    public String getFailureMessage() {
        // Recomputed on every call; onPostExecute() calls it several times. Transport and
        // server-side failures go through addFallbackSuffix(); credential and configuration
        // failures do not. For example, RECEIVED_NO_LOGIN_RESPONSE with a stored earlier response
        // that allows fallback yields the no-response text plus "  Would you like to enable
        // fallback mode?".
        switch (response) {
            case ALL_OK:
                m_reasonForFailure = "";
                // The suffix may be appended even here, because the helper checks only the stored
                // earlier response and not whether a failure happened.
                addFallbackSuffix(m_reasonForFailure);
                break;
            case INTERRUPTED_WAITING_TO_SEND_TSR:
                m_reasonForFailure = StringsText.threadInterrupted();
                addFallbackSuffix(m_reasonForFailure);
                break;
            case COULD_NOT_SEND_TSR:
                m_reasonForFailure = StringsText.timeSyncException();
                addFallbackSuffix(m_reasonForFailure);
                break;
            case RECEIVED_NO_TSR_RESPONSE:
                m_reasonForFailure = StringsText.timeSyncFailed();
                addFallbackSuffix(m_reasonForFailure);
                break;
            case RECEIVED_NULL_TSR:
                m_reasonForFailure = StringsText.timeSyncNull();
                addFallbackSuffix(m_reasonForFailure);
                break;
            case COULD_NOT_SEND_LOGIN:
                m_reasonForFailure = StringsText.loginRequestFailed();
                addFallbackSuffix(m_reasonForFailure);
                break;
            case RECEIVED_NO_LOGIN_RESPONSE:
                m_reasonForFailure = StringsText.loginResponseNotReceived();
                addFallbackSuffix(m_reasonForFailure);
                break;
            case ODOMETER_NOT_NUMBER:
                m_reasonForFailure = StringsText.invalidOdometer();
                break;
            case NO_CONFIG_DATA_PRESENT:
                m_reasonForFailure = StringsText.completeConfig();
                break;
            case DEVICE_ID_NULL:
                m_reasonForFailure = StringsText.invalidID();
                break;
            case ALREADY_LOGGED_IN:
                m_reasonForFailure = StringsText.invalidAlreadyLoggedIn();
                break;
            case TRIED_TO_SWAP_WITH_SELF:
                m_reasonForFailure = StringsText.invalidTriedToSwapWithSelf();
                break;
            case LOGGED_INTO_DIFFERENT_VEHICLE:
                 m_reasonForFailure = StringsText.invalidWrongVehicle();
                 break;
            case COULD_NOT_QUEUE_MESSAGE_TSR:
                m_reasonForFailure = StringsText.tsrQueueFailure();
                addFallbackSuffix(m_reasonForFailure);
                break;
            case COULD_NOT_GET_MESSAGE_CONTEXT_TSR:
                m_reasonForFailure = StringsText.tsrContextFailure();
                addFallbackSuffix(m_reasonForFailure);
                break;
            case COULD_NOT_GET_MESSAGE_CONTEXT_LOGIN:
                m_reasonForFailure = StringsText.loginRequestContextFailure();
                addFallbackSuffix(m_reasonForFailure);
                break;
            case COULD_NOT_QUEUE_MESSAGE_LOGIN:
                m_reasonForFailure = StringsText.loginRequestQueueFailure();
                addFallbackSuffix(m_reasonForFailure);
                break;
            // From the LogonResponseInfo.
            case LOGON_STATUS_FAILURE_BADUSERNAME:
                m_reasonForFailure = StringsText.invalidID();
                break;
            // The break-path ID mismatch reuses the already-logged-in text rather than a password
            // message.
            case LOGON_STATUS_FAILURE_LOCAL_BADPASSWORD:
                m_reasonForFailure = StringsText.invalidAlreadyLoggedIn();
                break;
            case LOGON_STATUS_FAILURE_REMOTE_BADPASSWORD:
                m_reasonForFailure = StringsText.invalidPassword();
                break;
            case LOGON_STATUS_FAILURE_ALREADYON:
                m_reasonForFailure =  StringsText.invalidSameUser();
                break;
            case LOGON_STATUS_FAILURE_BADPROTVER:
                m_reasonForFailure =  StringsText.invalidProtocolVersion();
                break;
            case LOGON_STATUS_FAILURE_SYSERR:
                m_reasonForFailure =  StringsText.remoteSysError();
                addFallbackSuffix(m_reasonForFailure);
                break;
            case LOGON_STATUS_FAILURE_BADDRIVERTYPE:
                m_reasonForFailure =  StringsText.invalidDriverType();
                break;
            case LOGON_STATUS_FAILURE_INVALID_DEVICE:
                m_reasonForFailure =  StringsText.invalidDeviceAssignment();
                break;
            case LOGON_STATUS_FAILURE_IMPROPER_MSG:
                m_reasonForFailure =  StringsText.badLoginRequest();
                addFallbackSuffix(m_reasonForFailure);
                break;
            case LOGON_STATUS_FAILURE_BAD_VEHICLE_NAME:
                m_reasonForFailure =  StringsText.invalidVehicle();
                break;
            case LOGON_STATUS_FAILURE_VEHNAME_NOT_SUPPORTED:
                m_reasonForFailure =  StringsText.invalidVehicleName();
                break;
            case LOGON_STATUS_FAILURE_VLU_UNAVAILABLE:
                m_reasonForFailure = StringsText.vluNotLoggedIn();
                break;
            case PIN_INVALID:
                m_reasonForFailure = StringsText.invalidPIN();
                break;
            case LOGON_CANCELED:
            	m_reasonForFailure = "No Connection.";
            	break;
            case LOGON_STATUS_FAILURE_NOTABS:
            	m_reasonForFailure = "No tabs configured to show.";
            	break;
            // Reached by LOGIN_NOT_ATTEMPTED and INVALID_VEHICLE_ID, the only values without their
            // own case.
            default:
                m_reasonForFailure = StringsText.unknown();
        }
        return m_reasonForFailure;
    }

    /**
     * checks to see if the appendToString needs a fallback login message suggestion.
     *
     */
    private void addFallbackSuffix(String appendToString) {
        // Appends the fallback question only when a logon response from an earlier login is stored
        // and it allows fallback mode. The result is written to m_reasonForFailure, so callers
        // ignore any return and read the field.
        LogonResponseMessage previousResponseMessage = LogonResponseStoreHelper.getPreviousResponse();
        // if there was a previous response, and fallback is allowed, add suggestion. If not, don't add suggestion.
        if ((previousResponseMessage != null) &&
            previousResponseMessage.getLogonResponseInfo().isFallBackModeAllowed() &&
            appendToString != null) {
            m_reasonForFailure = appendToString + "  Would you like to enable fallback mode?";
        }
    }

    /**
     * Handles onPostExecute for the LoginTask
     *
     * @param result Unused result object.
     */
    @Override
    public void onPostExecute(Void result) {
        // The error UI runs only when an exception was recorded. getFailureMessage() yields text
        // even for ALL_OK, so the exception is the deciding condition.
        dismissProgressDialog();
        if (getFailureMessage() != null && getException() != null) {
            getException().printStackTrace();//for real-device debugging

            // previous logon response, stored at an earlier login
            LogonResponseMessage loginResponseMessage = LogonResponseStoreHelper.getPreviousResponse();
            if (loginResponseMessage != null) {
                // Needs both the stored permission and the exact suffix text added by
                // addFallbackSuffix(). Credential failures never carry the suffix, so they go to
                // the plain error dialog.
                if (loginResponseMessage.getLogonResponseInfo().isFallBackModeAllowed()
                        && getFailureMessage().contains("Would you like to enable fallback mode?")) {
                        BasicLWUITDialog fallbackDialog = new BasicLWUITDialog("Task Error", true, getFailureMessage());
                        // Confirming the dialog starts a FallbackLoginTask on its own thread; the
                        // dialog callback itself stays non-blocking.
                        fallbackDialog.setOKActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) RMLogger.getInstance().log(this, "Fallback button pressed.",
                                		RMLogger.DEBUG_CAT_UI);
                                // The vehicle is passed only when the device is assigned to one.
                                // Otherwise an empty string is used, matching the break path,
                                // which checks the vehicle only for assigned devices.
                                String vehicle = "";
                                if (MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle()) {
                                    vehicle = m_sVehicle;
                                }
                                
                                // Reuses the entered ID, PIN and odometer, but takes the latest
                                // GPS fix instead of the one given to initialize(), and always
                                // runs non-silent.
                                FallbackLoginTask loginTask = new FallbackLoginTask().init(
                                		m_sUID,
                                		m_sPIN,
                                		m_sOdometer,
                                		vehicle,
                                		GPSManager.getInstance().getLatestGPS(),
                                		false);
                                Thread fallbackThread = new Thread(loginTask);
                                fallbackThread.setName("FallbackLoginTask thread: " + fallbackThread.getId());

                                // Listeners are copied before the thread starts so the fallback
                                // outcome reaches the same listeners.
                                for (LoginListener ll : m_Listeners){
                                    loginTask.addLoginListener(ll);
                                }

                                // This method is non-blocking. DO NOT DO ANYTHING TIME CONSUMING here!
                                fallbackThread.start();
                            }
                        });
                        fallbackDialog.showPacked("Center", false);
                } else {
                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) {
                        RMLogger.getInstance().log(this,
                        		"there was no previous response.  could not determine if fallback mode is available.",
                        		RMLogger.DEBUG_CAT_INFO);
                    }
                    // legitimate exception with login.  cath it.
                    if (!m_isMock) {
                    	// Mock tasks never show the dialog; real tasks show the failure text
                    	// without a fallback option.
                    	UIController.getInstance().showException("Task Error", getFailureMessage());
                    }
                }
            } else { // legitimate exception with login.  cath it.
            	if (!m_isMock) {
            		UIController.getInstance().showException("Task Error", getFailureMessage());
            	}
            }
        }
        // Runs for every recorded exception, silent or not and with or without a dialog, so
        // listeners always learn of a failed attempt.
        if (getException() != null) {
            for (LoginListener ll : m_Listeners) {
                ll.onError();
            }
        }

        // Checks the anchor's logged-in flag, not this task's result, so it also fires when the
        // driver was already logged in and this attempt failed.
        if (MainAnchorPoint.getAnchor().isDriverLoggedIn()) {
            ConfigData configData = MainAnchorPoint.getAnchor().getConfigData();
            if (configData.isNotifyRMDPDemandEnabled() || configData.isNotifyRMDPFixedEnabled()) {
            	MainAnchorPoint.getAnchor().notify(65, 0);
            }
        }
        // continue only if the login was successful and not silent.
        if (!(MainAnchorPoint.getAnchor().isDriverLoggedIn() && !m_isSilent && getException() == null)) {
        	return;
        } else {
            // A null DriverActionInfo marks a regular login, which notifies and then shows prompts
            // or tabs. Otherwise a break just ended and only the tab screen is restored.
            if (MainAnchorPoint.getAnchor().getDriverActionInfo() == null) {
                // at this point the user has successfully logged in.  now its
                // time to notify the appropriate people.
                UIController.getInstance().notifyLoggedIn(true);
                for (LoginListener ll : m_Listeners) {
                    ll.onLoggedIn();
                }
                // show the pre-inspection prompts, or the manifest tab.
                if (!m_isSwap) {
                            // An empty, null or "(none)" pre-inspection label skips the prompts.
                            // With a label but no prompt list loaded yet, PreInspectionWaitTask is
                            // started on a new thread instead.
                            String label = MainAnchorPoint.getAnchor().getConfigData().getPreInspectionList();
                            PromptsListItem[] prompts = MainAnchorPoint.getAnchor().getConfigData().getPromptsList();
                            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) RMLogger.getInstance().log(this, "pre-inspection logged in: " + label,
                            		RMLogger.DEBUG_CAT_UI);
                            if (label != null && !label.equals("") && ! label.equals("(none)")) {
                            	if (prompts != null) {
                            		UIController.getInstance().show(new PromptPane(new PromptBook(label), 1));
                            	} else {
                            		new Thread(new PreInspectionWaitTask()).start();
                            	}
                            } else {
                                // Builds and resets the tabs before showing the screen, then
                                // selects the manifest tab if enabled or tab 0 otherwise. A
                                // TabNotFoundException falls back to a reset and plain show.
                                TabScreen.getInstance().build();
    							TabScreen.getInstance().resetAllTabs();
    							UIController.getInstance().show();
                                try {
                                    if (MainAnchorPoint.getAnchor().getConfigData().getEnabledTabs().isManifestTabEnabled()) {
                                        TabScreen.getInstance().switchTab(TabScreen.getInstance().getManifestTabIndex());
                                    } else {
                                        // show tab 0;
                                        TabScreen.getInstance().switchTab(0);
                                    }
                                } catch (TabNotFoundException tnfe) {
                                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                                        RMLogger.getInstance().log(this,
                                        		tnfe.getClass().getSimpleName() + " could not display manifest tab after login.  it is disabled.\n" +
                                                UsefulTools.getExceptionStackTrace(tnfe),
                                                RMLogger.DEBUG_CAT_ERROR);
                                    }
                                    TabScreen.getInstance().resetAllTabs();
                                    UIController.getInstance().show();
                                }
                            }
                }
            } else { // driver action task (break)
                // now need to clear driver action info so the driver can go on breaks.
                MainAnchorPoint.getAnchor().setDriverActionInfo(null);
                // be sure to (re)display tabscreen, etc after break.
                TabScreen.getInstance().build();
                UIController.getInstance().show();
                // selects the manifest tab. if it is not enabled, the first tab is selected.
                try {
                    // Same tab selection as after a regular login, applied after the break info
                    // has been cleared so new breaks can begin.
                    if (MainAnchorPoint.getAnchor().getConfigData().getEnabledTabs().isManifestTabEnabled()) {
                        TabScreen.getInstance().switchTab(TabScreen.getInstance().getManifestTabIndex());
                    } else {
                        // show tab 0;
                        TabScreen.getInstance().switchTab(0);
                    }
                } catch (TabNotFoundException tnfe) {
                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                        RMLogger.getInstance().log(this,
                        		tnfe.getClass().getSimpleName() + " could not display manifest tab after break from LoginTask.  it is disabled.\n" +
                                UsefulTools.getExceptionStackTrace(tnfe),
                                RMLogger.DEBUG_CAT_ERROR);
                    }
                    TabScreen.getInstance().resetAllTabs();
                    UIController.getInstance().show();
                }
            }
        }
    }
}
