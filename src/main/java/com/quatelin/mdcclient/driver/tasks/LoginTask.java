/*
 * Logs a driver in: it checks the stored configuration, device ID and odometer, then either
 * re-checks the credentials against those saved on the anchor by an earlier server login, or syncs
 * time with the server, builds and enqueues a login request, polls the anchor's shared message
 * context for the reply and maps the server status onto a result enum. All callers share one
 * instance, and each getInstance overload overwrites its credential fields before perform() runs.
 * After the first successful server login, m_localReauth is set, and this class never clears it,
 * so later perform() calls on the instance take the local path. sendLoginMessage takes ownership
 * of the message context; it is released on a failed enqueue, on timeout, or in processLogin once
 * the reply has been read. The steps return the failures they detect as enum values instead of
 * throwing them.
 */
package com.quatelin.mdcclient.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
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
import com.quatelin.mdcclient.threadtasks.LogFilePurger;

import java.util.Date;

public class LoginTask {

    /**
     * Result codes for perform(). ALL_OK is the one success value. Values ending in TSR come from
     * the time-sync step, values ending in LOGIN from the send and wait steps, and the
     * LOGON_STATUS values from the server's status code in processLogin or from the local PIN
     * check.
     */
    public enum LoginTaskResponse {
        NO_CONFIG_DATA_PRESENT, LOGIN_NOT_ATTEMPTED,
        INTERRUPTED_WAITING_TO_SEND_TSR, COULD_NOT_SEND_TSR, COULD_NOT_QUEUE_MESSAGE_TSR, COULD_NOT_GET_MESSAGE_CONTEXT_TSR, RECEIVED_NO_TSR_RESPONSE,
        COULD_NOT_SEND_LOGIN, COULD_NOT_QUEUE_MESSAGE_LOGIN, COULD_NOT_GET_MESSAGE_CONTEXT_LOGIN, RECEIVED_NO_LOGIN_RESPONSE,
        LOGGED_INTO_DIFFERENT_VEHICLE, PIN_INVALID, INVALID_VEHICLE_ID, ALREADY_LOGGED_IN, DEVICE_ID_NULL, ODOMETER_NOT_NUMBER,

        // various statuses of logon response
        LOGON_STATUS_FAILURE_BADUSERNAME,
        /**
         * LOCAL_BADPASSWORD is produced by the PIN comparison in localAuthentication.
         * REMOTE_BADPASSWORD is what the server's bad-password status maps to.
         */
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

        // success
        ALL_OK
    }

    /**
     * Created lazily by the one-argument getInstance, and every overload returns this same object,
     * so credentials set by one caller stay until the next overload overwrites them.
     */
    private static LoginTask m_singletonInstance = null;
    private boolean m_isSilent = false;

    // Data members
    private String m_sUID = null;
    private String m_sPIN = null;
    /**
     * The six-argument overload sets this to an empty string. It is sent in LoginRequestInfo,
     * saved as the authenticated vehicle on success, and compared case-insensitively during local
     * re-authentication.
     */
    private String m_sVehicle = null;
    /**
     * Kept as text. preLogin parses it with Double.parseDouble, so "12345.6" is accepted while
     * "12,345" gives ODOMETER_NOT_NUMBER. endBreak also uses the raw string in its EventTimeInfo.
     */
    private String m_sOdometer = null;
    private GPSInfo m_gpsInfo = null;
    /**
     * False until a server login succeeds, then set by setupConfigFromLogonResponse. Once it is
     * true, perform() never sends a login message again and only compares against the stored UID,
     * PIN and vehicle.
     */
    private boolean m_localReauth = false;
    private String m_displayTextForFailedLogin = null;

    // Constructors
    private LoginTask(MainAnchorPoint oAnchor) {

    }

    private LoginTask(MainAnchorPoint oAnchor, String sUID, String sPIN, String sOdometer, GPSInfo gpsInfo) {
        m_sUID = sUID;
        m_sPIN = sPIN;
        m_sOdometer = sOdometer;
        m_gpsInfo = gpsInfo;
    }

    /**
     * Returns the shared instance and creates it on the first call only. Calling perform() after
     * using just this overload reuses whatever credentials the last full overload stored.
     */
    public static LoginTask getInstance(MainAnchorPoint oAnchor) {
        if (m_singletonInstance == null){
            m_singletonInstance = new LoginTask(oAnchor);
        }

        return m_singletonInstance;
    }

    /**
     * This overload clears the vehicle to an empty string. A later local re-authentication on a
     * device assigned to a vehicle then compares "" against the stored vehicle, which fails unless
     * the stored vehicle is also empty.
     */
    public static LoginTask getInstance(MainAnchorPoint oAnchor, String sUID, String sPIN, String sOdometer, GPSInfo gpsInfo, boolean isSilent) {
        LoginTask loginTask = getInstance(oAnchor);

        loginTask.m_sUID = sUID;
        loginTask.m_sPIN = sPIN;
        loginTask.m_sOdometer = sOdometer;
        loginTask.m_sVehicle = "";
        loginTask.m_gpsInfo = gpsInfo;
        loginTask.m_isSilent = isSilent;

        return loginTask;
    }

    /**
     * Same as the previous overload, except the caller's vehicle is stored.
     */
    public static LoginTask getInstance(MainAnchorPoint oAnchor, String sUID, String sPIN, String sOdometer, String sVehicle, GPSInfo gpsInfo, boolean isSilent) {
        LoginTask loginTask = getInstance(oAnchor);

        loginTask.m_sUID = sUID;
        loginTask.m_sPIN = sPIN;
        loginTask.m_sOdometer = sOdometer;
        loginTask.m_sVehicle = sVehicle;
        loginTask.m_gpsInfo = gpsInfo;
        loginTask.m_isSilent = isSilent;

        return loginTask;
    }

    public static LoginTask getInstance(MainAnchorPoint oAnchor, String sUID, String sPIN, String sOdometer, String sVehicle, GPSInfo gpsInfo, boolean isSilent, DriverActionInfo oDriverActionInfo) {
        LoginTask loginTask = getInstance(oAnchor);

        loginTask.m_sUID = sUID;
        loginTask.m_sPIN = sPIN;
        loginTask.m_sOdometer = sOdometer;
        loginTask.m_sVehicle = sVehicle;
        loginTask.m_gpsInfo = gpsInfo;
        loginTask.m_isSilent = isSilent;

        return loginTask;
    }

    /**
     * Runs the login steps in sequence. Each later step runs only while the previous one returned
     * ALL_OK, so the first failing step's code is what comes back.
     */
    public LoginTaskResponse perform() {
        LoginTaskResponse loginTaskResponse = LoginTaskResponse.ALL_OK;

        // Validate config data, device id and odometer
        loginTaskResponse = preLogin();

        // Only the server path fills this in. The local path never builds a message.
        LoginRequestMessage loginRequestMsg = null;

        if (loginTaskResponse == LoginTaskResponse.ALL_OK) {
            // If it is already authenticated locally, then just re-authenticate with the username
            // and pin that is stored locally
            if (m_localReauth) {
                // Local path: no network traffic for the credentials themselves. A pending break
                // is ended only when the local check passed.
                loginTaskResponse = localAuthentication();

                // If we were able to log in locally, then check to see if we have need to send a Break-Over-Message.
                if (loginTaskResponse == LoginTaskResponse.ALL_OK) {
                    endBreak();
                }
            } else {
                // First, sync the time with the server.
                loginTaskResponse = syncTimeWithServer();

                // The login request is crafted only after the time-sync attempt reports ALL_OK, so
                // it can use the server-synchronised clock when one is available.
                if (loginTaskResponse == LoginTaskResponse.ALL_OK) {
                    // Create a message
                    loginRequestMsg = craftLoginMessage();

                    // Send the Login
                    loginTaskResponse = sendLoginMessage(loginRequestMsg);

                    if (loginTaskResponse == LoginTaskResponse.ALL_OK) {
                        // Wait for login reply
                        loginTaskResponse = waitForLoginResponse();

                        if (loginTaskResponse == LoginTaskResponse.ALL_OK) {
                            // processLogin reads the reply that waitForLoginResponse confirmed has
                            // arrived, and it releases the message context taken in
                            // sendLoginMessage.
                            loginTaskResponse = processLogin();
                        }
                    }
                }
            }
        }

        return loginTaskResponse;
    }

    /**
     * Called only for a success status. It marks the driver logged in, starts a new LogFilePurger
     * thread on each call, stores the response, copies the GPS, mode and speed settings into
     * configData, then starts the position listener and records the login odometer.
     */
    private void setupConfigFromLogonResponse(ConfigData configData, LogonResponseInfo oLogonResponseInfo) {
        m_localReauth = true;

        MainAnchorPoint.getAnchor().setDriverAsLoggedIn(true);

        // start the log-purger
        new LogFilePurger(MainAnchorPoint.getAnchor()).start();

        configData.setLogonResponse(oLogonResponseInfo);

        // The masked test logs only when DEBUG_FLAG ANDed with the category equals the literal.
        // For the flow category this holds when DEBUG_CAT_FLOW is 0x100L and that bit is set. The
        // same pattern guards every log call in the class.
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "setting gps interval and everything else", RMLogger.DEBUG_CAT_FLOW);
        }

        // Retrieve the necessary config data from the logon response sent by the server.
        configData.setGPSInterval(oLogonResponseInfo.GetGPSInterval());
        // These setters copy values straight from the server's response. Anything read later from
        // configData, such as in the info log below, reflects the server's values.
        configData.setMDCMode(oLogonResponseInfo.isFullMDCMode());
        configData.setMinTime(oLogonResponseInfo.GetMimimumTime());
        configData.setDistanceInterval(oLogonResponseInfo.GetDelaDistance());
        configData.setGPSConfidenceInterval(oLogonResponseInfo.getGPSConfidenceInterval());
        configData.setScreenLockSPeed(oLogonResponseInfo.getScreenLockSpeed());
        configData.setSpeedThresholds(oLogonResponseInfo.getSpeedThresholds());
        // The values are read back from configData rather than from the response, so this log
        // shows what was actually stored.
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L){
            RMLogger.logOutput(getClass().getSimpleName(), "Login-Successful: GPS Interval: " + configData.getGPSInterval()
                    + "MDC Mode: " + configData.isMDCMode() + " GPS MinTime: " + configData.getMinTime()
                    + " GPS Delta Distance: " + configData.getDistanceInterval() + " GPS Confidence Interval: " +
                    configData.getGPSConfidenceInterval() + " Screen Lock Speed: " + configData.getScreenLockSpeed() +
                    " is Screen Lock Requd: " + configData.isScrnLockRequired() + " GroupArrive radius: " +
                    configData.getGroupArriveRadius() + " GroupArrive Time Window: " + configData.getGroupArriveTimeWindow(), RMLogger.DEBUG_CAT_INFO);
        }

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "About to display ManifestScreen", RMLogger.DEBUG_CAT_FLOW);
        }

        // The position listener and the login odometer are handled after the GPS settings above
        // have been written to configData. The odometer recorded is the anchor's last odometer,
        // which preLogin has already updated from this login's input.
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "successfull Login, hence starting PositionListener", RMLogger.DEBUG_CAT_FLOW);
        }

        // Start the position listener on successful login.
        MainAnchorPoint.getAnchor().startPositionListener();

        // Record the last known odometer as the login odometer.
        GPSManager.getInstance(MainAnchorPoint.getAnchor()).setLoginOdometer(MainAnchorPoint.getAnchor().getLastOdometer());
    }

    /**
     * Ends a driver break.
     */
    private void endBreak() {
        //  If the DriverActionInfo is not null, then we know we need
        //  to end their break that they had before logging back in.
        if (MainAnchorPoint.getAnchor().getDriverActionInfo() != null) {
            // A break is ended only when the anchor still holds a DriverActionInfo. Its request ID
            // is reused in the new DriverActionInfo (flags 1 and 0) so the server can match the
            // break-over to the original request.
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
                RMLogger.logOutput(getClass().getSimpleName(), "DriverActionInfo was not null so sending DriverActionMessage.", RMLogger.DEBUG_CAT_FLOW);
            }

            // Send the end break
            EventTimeInfo oEventTimeInfo = new EventTimeInfo(new Date(), m_sOdometer);
            // Send Break Over flag of "1";
            // Set the ModificationReason of "0";
            // Set the Request ID to be the same one that was received in the Break Request Message;
            DriverActionTask oDATask = new DriverActionTask(MainAnchorPoint.getAnchor(), oEventTimeInfo, new DriverActionInfo(1, 0, MainAnchorPoint.getAnchor().getDriverActionInfo().getRequestID()));
            // Any exception from the driver-action task is only logged at warn level. endBreak
            // returns nothing, so a failed break-over message still leaves perform() returning
            // ALL_OK.
            try {
                oDATask.perform();
            } catch (Exception e){
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L){
                    RMLogger.logOutput(getClass().getSimpleName(), "Caught Excetion attemptint to send DriverActionMessage - " + e.getMessage(), RMLogger.DEBUG_CAT_WARN);
                }
            }
        }
    }

    /**
     * Runs TimeSyncTask and turns its exceptions into result codes by matching substrings of the
     * message text. The checks run in order and the first match wins.
     */
    private LoginTaskResponse syncTimeWithServer() {
        LoginTaskResponse loginTaskResponse = LoginTaskResponse.ALL_OK;

        try {
            (new TimeSyncTask(MainAnchorPoint.getAnchor())).perform();
        } catch (WirelessClientException e){
            // Matching is on message text, so a WirelessClientException whose message matches none
            // of the four substrings leaves the result at ALL_OK, and the login proceeds.
            if (e.getMessage().contains("Unable to execute TimeSyncTask - deviceId is null; configData has not been initialized.")){
                loginTaskResponse = LoginTaskResponse.DEVICE_ID_NULL;
            } else if (e.getMessage().contains("Please try again to login! Error trying to sync Time with server; could not get control of MessageContext. ")){
                loginTaskResponse = LoginTaskResponse.COULD_NOT_GET_MESSAGE_CONTEXT_TSR;
            } else if (e.getMessage().contains("Unable to queue outbound message.")){
                loginTaskResponse = LoginTaskResponse.COULD_NOT_QUEUE_MESSAGE_TSR;
            } else if (e.getMessage().contains("Unable to sync time with server; can not proceed to logon!")) {
                loginTaskResponse = LoginTaskResponse.RECEIVED_NO_TSR_RESPONSE;
            }
        } catch (InterruptedException e) {
            // An interrupt during the sync yields its own code, separate from the generic failure
            // below.
            loginTaskResponse = LoginTaskResponse.INTERRUPTED_WAITING_TO_SEND_TSR;
        } catch (Exception e) {
            // Any other exception type from TimeSyncTask is reported as COULD_NOT_SEND_TSR.
            loginTaskResponse = LoginTaskResponse.COULD_NOT_SEND_TSR;
        }

        return loginTaskResponse;
    }

    /**
     * Checks, in order, that config data exists, that it has a device ID, and that the odometer
     * parses, then stores the parsed odometer on the anchor. The config and device checks come
     * first, so their codes take precedence over a bad odometer.
     */
    private LoginTaskResponse preLogin() {
        LoginTaskResponse loginTaskResponse = LoginTaskResponse.ALL_OK;

        // locate config data
        try {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
                RMLogger.logOutput(getClass().getSimpleName(), "Processing login request.", RMLogger.DEBUG_CAT_INFO);
            }

            // Get the configuration data as it has the deviceID in it.
            ConfigData oCD = MainAnchorPoint.getAnchor().getConfigData();

            // Verify that we have config data
            if (oCD == null) {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L) {
                    RMLogger.logOutput(getClass().getSimpleName(), "failed to load config data", RMLogger.DEBUG_CAT_ERROR);
                }
                // The exception carries the configDataNull text so that the catch below can tell
                // this case apart from the device-ID case.
                throw new java.lang.Exception(StringsText.configDataNull());
            }

            // Verify that we have a deviceID
            String sDeviceID = oCD.getDeviceID();

            if (sDeviceID == null) {
                // The message is built from the deviceIDNull format with this class's simple name,
                // then both logged and thrown.
                String sMessage = String.format(StringsText.deviceIDNull(), this.getClass().getSimpleName());
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
                    RMLogger.logOutput(getClass().getSimpleName(), sMessage, RMLogger.DEBUG_CAT_WARN);
                }
                throw new java.lang.Exception(sMessage);
            }

            // Set anchorpoint with latest Odometer value
            MainAnchorPoint.getAnchor().setOdometer(Double.parseDouble(m_sOdometer));
        } catch (NumberFormatException e) {
            // Thrown by Double.parseDouble, for example for "abc" or an empty string.
            loginTaskResponse = LoginTaskResponse.ODOMETER_NOT_NUMBER;
        } catch (Exception e){
            // Any other exception whose message lacks the configDataNull text, including the
            // device-ID exception above, is reported as DEVICE_ID_NULL.
            if (e.getMessage().contains(StringsText.configDataNull())){
                loginTaskResponse = LoginTaskResponse.NO_CONFIG_DATA_PRESENT;
            } else {
                loginTaskResponse = LoginTaskResponse.DEVICE_ID_NULL;
            }
        }

        return loginTaskResponse;
    }

    /**
     * Compares the supplied UID, PIN and, when the device is assigned to a vehicle, the vehicle
     * name against the values saved by the last successful server login. All comparisons ignore
     * case, so "ab12" matches "AB12".
     */
    private LoginTaskResponse localAuthentication() {
        LoginTaskResponse loginTaskResponse = LoginTaskResponse.ALL_OK;

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "Using the locally stored user name and pin to reauthenticate.", RMLogger.DEBUG_CAT_FLOW);
        }

        // If they supplied an authenticated ID that doesn't match the last authenticated ID, then we need to start over.
        if (!m_sUID.equalsIgnoreCase(MainAnchorPoint.getAnchor().getAuthUID())) {
            // A different UID than the one last authenticated is reported as ALREADY_LOGGED_IN,
            // and the PIN is not checked at all.
            loginTaskResponse = LoginTaskResponse.ALREADY_LOGGED_IN;
        } else {
            // If their PIN doesn't match, then the authentication has failed
            if (!m_sPIN.equalsIgnoreCase(MainAnchorPoint.getAnchor().getAuthPIN())) {
                loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_LOCAL_BADPASSWORD;
            } else {
                // The vehicle is compared only for devices assigned to a vehicle. Otherwise a
                // matching UID and PIN are enough.
                if (MainAnchorPoint.getAnchor().isDeviceAssignedToVehicle()) {
                    // If the vehicleID passed in does NOT match the vehicle from the last authentication, then authentication fails
                    if (!m_sVehicle.equalsIgnoreCase(MainAnchorPoint.getAnchor().getAuthVehicle())) {
                        loginTaskResponse = LoginTaskResponse.LOGGED_INTO_DIFFERENT_VEHICLE;
                    }
                }
            }
        }

        // Logged whatever the outcome, since this path never sends a login message.
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "Authentication is local-only. Skipping login message.", RMLogger.DEBUG_CAT_FLOW);
        }

        return loginTaskResponse;
    }

    /**
     * Builds the login request: a header with the device ID, the login message type and the next
     * message tag, a timestamp, the credentials and vehicle, the config data and a new DeviceInfo.
     */
    private LoginRequestMessage craftLoginMessage() {
        ConfigData configData = null;

        LoginRequestMessage loginRequestMsg = null;
        configData = MainAnchorPoint.getAnchor().getConfigData();
        EventTimeInfo oEventInfo = null;

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "Logging in through server.", RMLogger.DEBUG_CAT_FLOW);
        }

        // Uses AppClock's milliseconds when the anchor reports the time as synchronised with the
        // server, and the device clock otherwise.
        if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer()) {
            // This flow check tests for any overlap with the category bits, unlike the equality
            // tests elsewhere.
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) != 0) {
                RMLogger.logOutput(getClass().getSimpleName(), "Creating LoginRequest message with the synched-time.", RMLogger.DEBUG_CAT_FLOW);
            }

            // Get the current date from the server-synched time
            oEventInfo = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()));
        } else {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) != 0) {
                RMLogger.logOutput(getClass().getSimpleName(), "Creating LoginRequest message with device time.", RMLogger.DEBUG_CAT_FLOW);
            }

            // Get the current date from the device's time
            oEventInfo = new EventTimeInfo(new Date());
        }

        // configData is read from the anchor again here without a null check, relying on preLogin
        // having already confirmed it exists.
        loginRequestMsg = new LoginRequestMessage(
                new HeaderInfo(configData.getDeviceID(), MessageFormatter.LOGINMSG, MessageFormatter.getNextMessageTag(), true, MainAnchorPoint.getAnchor()),
                oEventInfo,
                new LoginRequestInfo(m_sUID, m_sPIN, m_sVehicle),
                configData,
                new DeviceInfo(),
                null);

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(),"Login Msg created for user: " + m_sUID + " vehicle: " + m_sVehicle, RMLogger.DEBUG_CAT_FLOW);
        }

        return loginRequestMsg;
    }

    private LoginTaskResponse sendLoginMessage(LoginRequestMessage loginRequestMessage) {
        LoginTaskResponse loginTaskResponse = LoginTaskResponse.ALL_OK;

        // Don't try to get a hold of the message context until the outbound message queue is empty.
        while (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty()) {
            // Waits without any upper bound for the outbound queue to empty, polling every 100 ms.
            // An interrupt is logged and the loop keeps waiting.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
                    RMLogger.logOutput(getClass().getSimpleName(), "Interrupted during sleep, but shouldn't be a problem.", RMLogger.DEBUG_CAT_WARN);
                }
            }
        }

        // Grab the message context; take control of it.
        boolean canAccessMsgContext = MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(getClass().getSimpleName());

        // Wait if the subsystem is currently busy
        if (!canAccessMsgContext) {
            // If this task is recorded as the owner of the message context, make the OBSender release ownership
            if (MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner().equals(getClass().getSimpleName())) {
                // If the context already names this class as its owner but takeOwnership failed,
                // the outbound sender is asked to release it before the retry.
                MainAnchorPoint.getAnchor().getOutboundMsgMgr().makeOBSenderReleaseOwnership();
            }

            // Three ownership attempts in total, 100 ms apart (about 200 ms of waiting), before
            // giving up.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
                    RMLogger.logOutput(getClass().getSimpleName(), "Interrupted during sleep, but shouldn't be a problem.", RMLogger.DEBUG_CAT_WARN);
                }
            }

            canAccessMsgContext = MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(getClass().getSimpleName());

            if (!canAccessMsgContext) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
                        RMLogger.logOutput(getClass().getSimpleName(), "Interrupted during sleep, but shouldn't be a problem.", RMLogger.DEBUG_CAT_WARN);
                    }
                }

                canAccessMsgContext = MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(getClass().getSimpleName());

                if (!canAccessMsgContext) {
                    // Ownership was never obtained, so nothing is released on this return.
                    loginTaskResponse = LoginTaskResponse.COULD_NOT_GET_MESSAGE_CONTEXT_LOGIN;
                    return loginTaskResponse;
                }
            }
        }

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "enqueuing outbound login message", RMLogger.DEBUG_CAT_FLOW);
        }

        try {
            // When the enqueue reports false, ownership is released so other senders are not
            // blocked. When it succeeds, ownership is kept for waitForLoginResponse and
            // processLogin.
            if (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(loginRequestMessage, false)) {
                loginTaskResponse = LoginTaskResponse.COULD_NOT_QUEUE_MESSAGE_LOGIN;
                MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
            } else {
                // 	set flags to make sure response to login message is handled appropriately.
                MainAnchorPoint.getAnchor().m_MsgCntxt.setMessageAsLogInMsg(true);

                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
                    RMLogger.logOutput(getClass().getSimpleName(), "set message as login message in msg cntxt", RMLogger.DEBUG_CAT_FLOW);
                }
            }
        } catch (WirelessClientException e) {
            // The exception path releases ownership just as the false-return path does, and logs
            // the stack trace at error level unconditionally.
            loginTaskResponse = LoginTaskResponse.COULD_NOT_QUEUE_MESSAGE_LOGIN;
            MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
            RMLogger.logOutput(getClass().getSimpleName(), "Unable to send message. \n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
            e.printStackTrace();
        }

        return loginTaskResponse;
    }

    /**
     * Polls the message context every 250 ms until a response arrives or its time-to-live expires.
     * The context's own TTL is the only bound on this wait.
     */
    private LoginTaskResponse waitForLoginResponse() {
        LoginTaskResponse loginTaskResponse = LoginTaskResponse.ALL_OK;

        // wait until response message has been received or time-to-live has been exceeded
        while (!MainAnchorPoint.getAnchor().m_MsgCntxt.responseReceived() && !MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired()) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
                    RMLogger.logOutput(getClass().getSimpleName(), "thread sleep while waiting for login response interrupted. Should not cause harm.", RMLogger.DEBUG_CAT_WARN);
                }
            }
        }

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "receiving login response or ttl expired.", RMLogger.DEBUG_CAT_FLOW);
        }

        // TTL is checked after the loop, so when a response and expiry are both observed, the
        // result is still RECEIVED_NO_LOGIN_RESPONSE. On timeout ownership is released here;
        // otherwise processLogin releases it.
        if (MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired()) {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
                RMLogger.logOutput(getClass().getSimpleName(), "Login timed-out: " + m_displayTextForFailedLogin, RMLogger.DEBUG_CAT_WARN);
            }

            loginTaskResponse = LoginTaskResponse.RECEIVED_NO_LOGIN_RESPONSE;
            MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
        }

        return loginTaskResponse;
    }

    private LoginTaskResponse processLogin() {
        LoginTaskResponse loginTaskResponse = LoginTaskResponse.ALL_OK;
        ConfigData configData = MainAnchorPoint.getAnchor().getConfigData();

        // We will now verify what type of response we have and act accordingly.
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "picking up logon response from message's info", RMLogger.DEBUG_CAT_FLOW);
        }
        // The cast assumes the context holds a LogonResponseMessage, as set up by marking the
        // message as a login message in sendLoginMessage.
        LogonResponseMessage loginResponseMessage = (LogonResponseMessage) MainAnchorPoint.getAnchor().m_MsgCntxt.getResponseMessage();
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "after pickingup logon response from message's info", RMLogger.DEBUG_CAT_FLOW);
        }

        // The response info is read before ownership is released below, so both the success and
        // failure branches run with the context already freed.
        LogonResponseInfo logonResponseInfo=loginResponseMessage.getLogonResponseInfo();
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "Login Response for RMMobile version: " + ConfigData.getAppVersionNum() + " received: " + loginResponseMessage.toString(), RMLogger.DEBUG_CAT_FLOW);
        }

        // Release control over the message context.
        MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
            RMLogger.logOutput(getClass().getSimpleName(), "released owner ship of login response message", RMLogger.DEBUG_CAT_FLOW);
        }

        // Verify whether the login was successful or not (status 0 means success)
        if (logonResponseInfo.GetStatus() == LogonResponseInfo.LOGON_STATUS_SUCCESS) {
            // Success: the credentials are saved on the anchor so that localAuthentication can
            // compare against them later.
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
                RMLogger.logOutput(getClass().getSimpleName(), "login success", RMLogger.DEBUG_CAT_FLOW);
            }

            // Store successful login info
            MainAnchorPoint.getAnchor().setAuthUID(m_sUID);
            MainAnchorPoint.getAnchor().setAuthPIN(m_sPIN);
            // The vehicle is saved as supplied, including the empty string set by the six-argument
            // getInstance overload.
            MainAnchorPoint.getAnchor().setAuthVehicle(m_sVehicle);

            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
                RMLogger.logOutput(getClass().getSimpleName(), "set authenticated ID and pin and setting logon response info", RMLogger.DEBUG_CAT_FLOW);
            }

            // update configuration from logon response
            setupConfigFromLogonResponse(configData, logonResponseInfo);
        } else {
            // Each known server failure status maps to the enum value of the same name, except bad
            // password, which becomes REMOTE_BADPASSWORD to distinguish it from the local check.
            switch (logonResponseInfo.GetStatus()) {
                case LogonResponseInfo.LOGON_STATUS_FAILURE_BADUSERNAME:
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_BADUSERNAME;
                    break;
                case LogonResponseInfo.LOGON_STATUS_FAILURE_BADPASSWORD:
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_REMOTE_BADPASSWORD;
                    break;
                case LogonResponseInfo.LOGON_STATUS_FAILURE_ALREADYON:
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_ALREADYON;
                    break;
                case LogonResponseInfo.LOGON_STATUS_FAILURE_BADPROTVER:
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_BADPROTVER;
                    break;
                case LogonResponseInfo.LOGON_STATUS_FAILURE_SYSERR:
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_SYSERR;
                    break;
                case LogonResponseInfo.LOGON_STATUS_FAILURE_BADDRIVERTYPE:
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_BADDRIVERTYPE;
                    break;
                case LogonResponseInfo.LOGON_STATUS_FAILURE_INVALID_DEVICE:
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_INVALID_DEVICE;
                    break;
                case LogonResponseInfo.LOGON_STATUS_FAILURE_IMPROPER_MSG:
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_IMPROPER_MSG;
                    break;
                case LogonResponseInfo.LOGON_STATUS_FAILURE_BAD_VEHICLE_NAME:
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_BAD_VEHICLE_NAME;
                    break;
                case LogonResponseInfo.LOGON_STATUS_FAILURE_VEHNAME_NOT_SUPPORTED:
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_VEHNAME_NOT_SUPPORTED;
                    break;
                case LogonResponseInfo.LOGON_STATUS_FAILURE_VLU_UNAVAILABLE:
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_VLU_UNAVAILABLE;
                    break;
                default:
                    // Any status code not listed above is reported as a system error.
                    loginTaskResponse = LoginTaskResponse.LOGON_STATUS_FAILURE_SYSERR;
                    break;
            }

            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
                RMLogger.logOutput(getClass().getSimpleName(), "login failed", RMLogger.DEBUG_CAT_FLOW);
            }

            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
                // Only the warn-level log records the failure. The mapped code is what callers
                // see.
                RMLogger.logOutput(getClass().getSimpleName(), "Login-failure Exception: " + m_displayTextForFailedLogin, RMLogger.DEBUG_CAT_WARN);
            }
        }

        return loginTaskResponse;
    }
}
