/*
 * Receives callbacks from the PTT core, both directly and through nested observers for calls, the
 * call manager, lists, location and messages. It turns each one into work on CoreService, the PTT
 * button state machine and whichever ControlListener is current. The default ControlAdapter
 * records call, floor, emergency and config events in static fields and may launch the call
 * activity. setControlListener replays those recorded events to a UI adapter. Message pages and
 * status updates are posted to a main-looper handler, which updates the database and pushes counts
 * to the listener.
 */
package com.milalia.eptt.android.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.milalia.eptt.android.common.MessageDatabase;
import com.milalia.eptt.android.common.RecentsDatabase;
import com.milalia.eptt.core.api.Call;
import com.milalia.eptt.core.api.CallManager;
import com.milalia.eptt.core.api.ListManager;
import com.milalia.eptt.core.api.LocationManager;
import com.milalia.eptt.core.api.Main;
import com.milalia.eptt.core.api.MessageManager;
import com.milalia.eptt.core.common.CallEndReason;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.Message;
import com.milalia.eptt.core.common.MessageDeliveryStatus;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageStatusMetaData;
import com.milalia.eptt.core.common.MessagingResult;
import com.milalia.eptt.core.common.NamedLocationInfo;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.core.common.TransactionProcessorState;
import com.milalia.eptt.core.platform.CallHist;
import com.milalia.eptt.core.platform.Util;
import com.milalia.eptt.jcommon.Debugger;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// observes the core and sends signals to core service and UI
public class CoreObserver implements Main.Observer, CallHist {
    private final static String TAG = "CO";

    /**
     * These values index list[] and are compared with List.type. Any type other than CONTACT_LIST
     * or GROUP_LIST is stored under GROUP_PRESENCE_LIST.
     */
    public final static int CONTACT_LIST = 0;
    public final static int GROUP_LIST = 1;
    public final static int GROUP_PRESENCE_LIST = 2;

    // reference to the core service, set in the constructor. It is static so that the
    // static ControlAdapter can reach it as well.
    private static CoreService coreService;
    /**
     * Receives every forwarded event. It is never null after construction, because clearing a
     * listener falls back to defaultControlListener.
     */
    private ControlListener controlListener;
    /**
     * The adapter built in the constructor on the service context. It records events for later
     * replay while no UI listener is installed.
     */
    private ControlListener defaultControlListener;

    // current call, used to refresh the participants on call updates
    private static Call call;

    /**
     * Activity class resolved from the service meta-data key uiCallClass. While it is null, the
     * adapter never launches an activity.
     */
    private static Class<?> uiCallClass;

    // ControlAdapter stores these so they may be delivered when a control listener is set
    // after the callback has already happened
    private static int callType;
    private static String callTitle;
    private static boolean callMobileOriginated;
    private static Participant[] callParticipants;
    private static boolean callStarted;
    private static boolean callEnded;
    /**
     * -1 means no end reason is recorded. It is reset to -1 once the reason is delivered or a new
     * call is recorded.
     */
    private static int callEndReason = -1;
    /**
     * Values written by the adapter: 2 after a grant, 3 after the floor is taken, and 0 after a
     * revoke, deny or idle. getFloorState exposes the value.
     */
    private static int floorState, floorGrantIndex;
    private static Participant floorTakenParticipant;
    /**
     * floorStatePending marks a floor state not yet delivered to a UI listener. It is cleared on
     * delivery and at call end, so a stale state is not replayed into a later session.
     */
    private static boolean floorTakenOp, floorStatePending;
    private static boolean emergencyCallStarted;
    private static boolean emergencyBurstCompletePending;
    /**
     * Set by the adapter's setConfig and consumed by wasConfigUpdated, which reads and clears it.
     */
    private static boolean configWasUpdated;
    /**
     * Last phone call state, written by voiceCallState and by the TelephonyManager query in
     * acceptIncomingCall.
     */
    private static int phoneCallState;
    /**
     * Starting value of lastError, restored by the constructor and by reset(). The default adapter
     * overwrites it with each error type it receives.
     */
    private static int lastError = 47;

    // true while a call is active
    private static boolean inCall;

    /**
     * Messaging counts as available only when both messagingSupported and messagingAllowed are
     * true. The first is set once the core reports feature 0; the second follows the config
     * feature key.
     */
    boolean messagingSupported = false;
    boolean messagingAllowed = false;
    boolean subscriptionSupported = false;
    boolean locationSupported = false;
    /**
     * Minutes reported by the core's subscriptionTimeout callback; -1 until one arrives.
     */
    int subscriptionTimeout = -1;
    /**
     * Holds the latest clone of each list kind, indexed by the list constants. reset() replaces
     * the whole array.
     */
    private List[] list = new List[3];
    /**
     * Must be set through setPttBsm before any call or floor callback. Those callbacks use it
     * without a null check.
     */
    private PTTButtonStateMachine pttBSM = null;
    private int moCallCount = 0, mtCallCount = 0;
    /**
     * One counter per end reason from 0 to 17. ended() ignores reasons outside that range, and
     * getCallStats reports all 18 counters.
     */
    private int[] callEndCounters = new int[18];

    private CallManagerObserver cmObserver = new CallManagerObserver();
    private CallObserver callObserver = new CallObserver();
    private ListManagerObserver lmObserver = new ListManagerObserver();
    private LocationManagerObserver locmObserver = new LocationManagerObserver();
    private MessageManagerObserver mmObserver = new MessageManagerObserver();
    /**
     * Scheduled by startRxNewMessageNotification. On expiry it stops the new-message alert, hides
     * the dialog on whatever listener is current at that moment, and resets the database's
     * new-message count.
     */
    private final Util.Timer rxNewMessageNotificationTimeout = new Util.Timer() {
        @Override
        public void expired() {
            Debugger.i(TAG, "rxNewMessageRemoveDialogTimeout");
            coreService.getVoice().playRxNewMessageAlert(false, 0);
            controlListener.showRxNewMessageDialog(false, 0, 0);
            coreService.getMessageDb().resetNewMessageCount();
        }
    };

    /**
     * Lists every event a UI can receive. setControlListener only accepts a ControlAdapter, so a
     * UI overrides the adapter's defaults. pttButtonPress answers whether the press was handled,
     * and inBackground feeds the notification decisions.
     */
    private interface ControlListener {
        void floorGrant(int index);

        void floorTaken(Participant p, boolean is_operator);

        void floorRevoke();

        void floorDeny();

        void floorIdle();

        void error(int type, String message);

        boolean groupExists(String groupName);

        void dndStateChange();

        void serviceStateUpdate();

        void lowerLayerUp();

        void presenceUpdate(List presenceList);

        void setConfig(Configuration config);

        void callStart(int type, String title, boolean mobileOriginated, Participant[] participants);

        void callUpdate(Participant[] participants);

        void callEnded(int endReason);

        void callStateChange(int state);

        void message(Message message);

        void messageDeliveryStatus(MessageDeliveryStatus mds);

        void messageListUpdate(int newMessageCount, int unopenedMessageCount, int totalMessageCount);

        void messagingResult(int messageId, int result, int resultType);

        void showRxNewMessageDialog(boolean show, int newMessageCount, int totalMessageCount);

        void listData(List list);

        void voiceCallState(int state);

        void sessionStateChange(int sessionState);

        void listManagementStateChange(int listManagementState);

        void listManagementResult(int listManagementResult);

        void locationManagerStateChange(int locationManagementState);

        void locationResults(NamedLocationInfo[] namedLocationInfo);

        void searchResults(int searchId, int searchError, String[] name, String[] entry);

        boolean pttButtonPress();

        void pttButtonRelease();

        void emergencyBurstComplete();

        void emergencyRecordComplete();

        void emergencyCallStart();

        void userAuthenticationRequired(String oauthHost, String oauthUrl);

        void callHistoryEntry(CallHist.Entry entry);

        void callLocation(int id, LocationInfo location);

        void callVoicePrivacyEnabled();

        void bluetoothConnected(boolean isConnected);

        void verifyConfigGroups();

        void featureSupported(int featureId);

        boolean inBackground();
    }

    /**
     * Installs a UI listener and replays what the default adapter recorded. Only one call event is
     * replayed, in this priority: emergency start, then call start, then call end, else the
     * current participants if any. Each flag is cleared before its replay so the event is
     * delivered once. Example: a call started and the floor was granted at index 1 before the UI
     * opened; the listener gets callStart, then floorGrant(1).
     */
    public void setControlListener(ControlAdapter controlListener) {
        Debugger.i(TAG, "setting controlListener: " + controlListener);
        this.controlListener = controlListener;

        if (emergencyCallStarted) {
            emergencyCallStarted = false;
            this.controlListener.emergencyCallStart();
        } else if (callStarted) {
            callStarted = false;
            this.controlListener.callStart(callType, callTitle, callMobileOriginated, callParticipants);
            // Only the title is dropped after delivery. Type and participants stay for getCallType
            // and later updates.
            callTitle = null;
        } else if (callEnded) {
            callEnded = false;
            this.controlListener.callEnded(callEndReason);
            callEndReason = -1;
        } else {
            if (null != callParticipants) {
                this.controlListener.callUpdate(callParticipants);
            }
        }

        // A recorded 2 is replayed as a grant and 3 as taken. Anything else, meaning revoke, deny
        // or idle, is replayed as idle.
        if (floorStatePending) {
            Debugger.i(TAG, "deliver pending floor state " + floorState);
            floorStatePending = false;
            if (floorState == 2) {
                this.controlListener.floorGrant(floorGrantIndex);
            } else if (floorState == 3) {
                this.controlListener.floorTaken(floorTakenParticipant, floorTakenOp);
            } else {
                this.controlListener.floorIdle();
            }
        }

        if (emergencyBurstCompletePending) {
            emergencyBurstCompletePending = false;
            this.controlListener.emergencyBurstComplete();
        }
    }


    /**
     * Drops the listener only if it is the installed one, so tearing down a stale adapter cannot
     * remove a newer listener.
     */
    public void clearControlListener(ControlAdapter controller) {
        if (controlListener == controller) {
            Debugger.i(TAG, "clearing controlListener");
            controlListener = defaultControlListener;
        }
    }

    /**
     * When relaunching, the listener returns to the default no matter which adapter asks.
     */
    public void clearControlListener(ControlAdapter adapter, boolean relaunching) {
        if (relaunching) {
            Debugger.i(TAG, "clearing controlListener");
            controlListener = defaultControlListener;
            return;
        }
        this.clearControlListener(adapter);
    }

    /**
     * Default listener and base class for UI listeners. Its overrides store call, floor and
     * emergency state in the outer static fields so setControlListener can replay them; most other
     * events are ignored. It reaches the service through the static coreService, so a CoreObserver
     * must have been constructed first.
     */
    public static class ControlAdapter implements ControlListener {
        private Context ctx;

        public ControlAdapter(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * Replaces the context used to start activities.
         */
        public void setCtx(Context c) {
            ctx = c;
        }

        /**
         * Records the grant instead of showing it. It is replayed as floorGrant(index) once a UI
         * listener is set.
         */
        public void floorGrant(int index) {
            Debugger.w(TAG, "FloorGrant pending: " + index);
            floorStatePending = true;
            floorState = 2;
            floorGrantIndex = index;
        }

        public void floorTaken(Participant p, boolean op) {
            floorStatePending = true;
            floorState = 3;
            floorTakenParticipant = p;
            floorTakenOp = op;
        }

        /**
         * Revoke and deny both record state 0, so both are replayed as floorIdle.
         */
        public void floorRevoke() {
            floorStatePending = true;
            floorState = 0;
        }

        public void floorDeny() {
            floorStatePending = true;
            floorState = 0;
        }

        /**
         * During an active emergency call the idle floor is not recorded. Instead the floor is
         * requested again on call 0, so the burst continues without a UI. Otherwise state 0 is
         * recorded for replay.
         */
        public void floorIdle() {
            boolean emergency = coreService.isEmergencyCallActive();
            Debugger.w(TAG, "FloorIdle: " + emergency);
            if (!emergency) {
                floorStatePending = true;
                floorState = 0;
            } else {
                // keep the emergency burst going by requesting the floor again
                Call call = coreService.getCore().getCallManager().getCall(0);
                if (call != null) {
                    call.floorRequest();
                }
            }
        }

        /**
         * Keeps only the type, which getLastError returns.
         */
        public void error(int type, String message) {
            lastError = type;
        }

        /**
         * With no UI present, no group is known, so the answer is false.
         */
        public boolean groupExists(String groupName) {
            return false;
        }

        public void dndStateChange() {
        }

        public void serviceStateUpdate() {
        }

        public void lowerLayerUp() {
        }

        public void presenceUpdate(List presenceList) {
        }

        /**
         * Only sets a flag, which wasConfigUpdated reports once.
         */
        public void setConfig(Configuration config) {
            final String TAG = "CO";
            Debugger.i(TAG, "setConfig: configWasUpdated: userToken: " + ((null == config) ? "null" : config.userToken));
            configWasUpdated = true;
        }

        /**
         * Marks the emergency for replay. When no config is stored, or the config asks to
         * foreground the app on incoming calls, it also starts the call activity in a new task
         * with the emergency extra set.
         */
        public void emergencyCallStart() {
            Debugger.i("CA", "emergencyCallStart");

            emergencyCallStarted = true;

            // launch the UI to process this call
            Configuration config = coreService.getConfig();

            if ((config == null || config.foregroundAppOnIncomingCall.use) && uiCallClass != null) {
                Intent intent = new Intent(ctx, uiCallClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.milalia.eptt.android.IS_EMERGENCY_CALL", true);
                ctx.startActivity(intent);
            }
        }

        public void emergencyRecordComplete() {
        }

        public void emergencyBurstComplete() {
            emergencyBurstCompletePending = true;
        }

        /**
         * Returning false makes the outer pttButtonPress start the default call.
         */
        public boolean pttButtonPress() {
            Debugger.i("CA", "pttButtonPress");
            return false;
        }

        /**
         * Opens the call activity on release when no call is active and the default callee cannot
         * be used directly. That means the config is missing, the callee is null, or the callee
         * has no colon. Example: with a config present and a callee containing ':', no activity is
         * started.
         */
        public void pttButtonRelease() {
            String defaultCallee = coreService.getDefaultCallee();
            Debugger.i("CA", "pttButtonRelease: " + defaultCallee + ", " +
                    coreService.getConfig() + ", " + inCall + ", " + uiCallClass);
            if (!inCall && (coreService.getConfig() == null || defaultCallee == null ||
                    !defaultCallee.contains(":")) &&
                    uiCallClass != null) {
                Intent intent = new Intent(ctx, uiCallClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        }

        public void userAuthenticationRequired(String oauthHost, String oauthUrl) {
        }

        public void listData(List list) {
        }

        public void voiceCallState(int state) {
        }

        public void sessionStateChange(int sessionState) {
        }

        public void listManagementStateChange(int listManagementState) {
        }

        public void listManagementResult(int listManagementResult) {
        }

        public void locationManagerStateChange(int locationManagerState) {
        }

        public void locationResults(NamedLocationInfo[] namedLocationInfo) {
        }

        public void searchResults(int searchId, int searchError, String[] name, String[] entry) {
            Debugger.i(TAG, "searchResults not handled");
        }

        public void verifyConfigGroups() {
        }

        /**
         * Records the call for replay and clears any earlier end. It then launches the activity
         * when no config is stored, when the config foregrounds the app on incoming calls, or when
         * the call type is 1, even if that option is off.
         */
        public void callStart(int type, String title, boolean mobileOriginated, Participant[] p) {
            Debugger.i("CA", "default callStart: " + type);
            callType = type;
            callTitle = title;
            callMobileOriginated = mobileOriginated;
            callParticipants = p;
            callStarted = true;
            callEnded = false;
            callEndReason = -1;

            // launch the UI to process this call
            Configuration config = coreService.getConfig();

            if ((config == null ||
                    config.foregroundAppOnIncomingCall.use || type == 1) &&
                    uiCallClass != null) {
                Intent intent = new Intent(ctx, uiCallClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        }

        /**
         * Keeps the newest participants, so setControlListener can send them when no start or end
         * is pending.
         */
        public void callUpdate(Participant[] p) {
            callParticipants = p;
        }

        /**
         * Clears the recorded call and any pending floor state, and records the end reason for
         * replay. callType goes back to 0.
         */
        public void callEnded(int endReason) {
            callStarted = false;
            callTitle = null;
            callParticipants = null;
            callEnded = true;
            callEndReason = endReason;
            floorStatePending = false;
            callType = 0;
        }

        /**
         * Reports background whenever no UI listener is installed. This drives the background
         * branches of the missed-call and new-message notifications.
         */
        public boolean inBackground() {
            return true;
        }

        public void callStateChange(int state) {
        }

        public void message(Message message) {
        }

        public void messageDeliveryStatus(MessageDeliveryStatus mds) {
        }

        public void messageListUpdate(int newMessageCount, int unopenedMessageCount, int totalMessageCount) {
        }

        public void messagingResult(int messageId, int messageStatus, int resultType) {
            Debugger.i(TAG, "messagingResult: " + messageId + ": " + messageStatus + ": " + MessagingResult.getName(resultType));
        }

        public void showRxNewMessageDialog(boolean show, int newMessageCount, int totalMessageCount) {
        }

        public void callHistoryEntry(CallHist.Entry entry) {
        }

        public void callLocation(int id, LocationInfo location) {
        }

        public void callVoicePrivacyEnabled() {
        }

        public void bluetoothConnected(boolean isConnected) {
        }

        public void featureSupported(int featureId) {
        }
    }

    /**
     * Publishes the service in the static field used by every adapter, installs the default
     * adapter, and resets the feature flags and lastError. A class name that cannot be loaded is
     * logged the same way as a missing name. In both cases the static uiCallClass keeps its
     * previous value, which is null on first construction.
     */
    public CoreObserver(CoreService coreService) {
        Debugger.i(TAG, "Construct");
        CoreObserver.coreService = coreService;
        this.defaultControlListener = new ControlAdapter(coreService);
        this.controlListener = this.defaultControlListener;
        this.messagingSupported = false;
        this.messagingAllowed = false;
        this.subscriptionSupported = false;
        this.locationSupported = false;
        this.subscriptionTimeout = -1;
        lastError = 47;

        String uiCallClassName = coreService.getMetaDataString("uiCallClass");

        if (null != uiCallClassName) {
            try {
                uiCallClass = Class.forName(uiCallClassName);
            } catch (ClassNotFoundException e) {
            }
        }

        if (null == uiCallClass) {
            Debugger.e(TAG, "uiCallClass not specified or class not found");
        }
    }

    public void setPttBsm(PTTButtonStateMachine pttBSM) {
        this.pttBSM = pttBSM;  // callback needs to tell the PTT button state about the floor changes.
    }

    /**
     * Builds a two-column table of 22 rows. Row 0 and row 3 are headers with a null value column.
     * Rows 1 and 2 hold the MO and MT counts. Rows 4 to 21 hold end reasons 0 to 17, named through
     * CallEndReason.
     */
    public String[][] getCallStats() {
        String[][] stats = new String[22][2];

        stats[0][0] = "Call Stats";
        stats[0][1] = null;
        stats[1][0] = "MO Calls";
        stats[1][1] = Integer.toString(moCallCount);
        stats[2][0] = "MT Calls";
        stats[2][1] = Integer.toString(mtCallCount);
        stats[3][0] = "Call End Reasons";
        stats[3][1] = null;

        for (int i = 0; i <= 17; i++) {
            stats[4 + i][0] = CallEndReason.getName(i);
            stats[4 + i][1] = Integer.toString(callEndCounters[i]);
        }
        return stats;
    }

    public boolean getInCall() {
        return inCall;
    }

    /**
     * Routes core errors to service notifications, updates the server-error flag and forwards the
     * error to the listener. Types 0, 20, 10 and 38 to 46, and 9 only when no config is stored,
     * raise authFailureNotify. With an OAuth config, types 0, 20 and 45 delete the user config and
     * restart the core on the provisioning config. Otherwise types 10 and 38 to 46 delete the
     * provisioning config. Example: type 45 without OAuth deletes the provisioning config.
     */
    public void error(int type, String message) {
        Debugger.i(TAG, "error: " + type + ", details: " + message);

        if (type == 2) {
            coreService.softwareUpdateNotify(0, true);
        } else if (type == 25) {
            coreService.subscriptionTimeoutNotify(true);
        } else if (type == 0 ||
                type == 20 ||
                type == 10 ||
                (type >= 38 && type <= 46) ||
                (type == 9 && coreService.getConfig() == null)) {
            coreService.authFailureNotify();
            Configuration config = coreService.getConfig();

            if (config != null && config.oauthConfig != null &&
                    (type == 0 ||
                            type == 20 ||
                            type == 45)) {
                Debugger.w(TAG, "delete user config on auth or unstrusted");
                coreService.deleteConfig();
                coreService.stopCore();
                coreService.startCoreWithProvisionConfig();
            } else if (type == 10 ||
                    (type >= 38 && type <= 46)) {
                Debugger.w(TAG, "delete provision config");
                coreService.deleteProvisionConfig(false);
            }
        } else if (type == 1) {
            coreService.serverBusyNotify();
        }

        // these error types do not count as a server error
        if (type == 6 ||
                type == 5 ||
                type == 14 ||
                type == 7 ||
                type == 24 ||
                type == 17 ||
                type == 34 ||
                type == 29 ||
                type == 30 ||
                type == 33) {
            coreService.setServerError(false);
        } else {
            coreService.setServerError(true);
        }
        // Forwarded last, so the listener sees the error after the service flags are updated.
        controlListener.error(type, message);
    }

    public void serviceStateUpdate() {
        Debugger.i(TAG, "serviceStateUpdate");
        controlListener.serviceStateUpdate();
    }

    public void lowerLayerUp() {
        Debugger.i(TAG, "lowerLayerUp");
        controlListener.lowerLayerUp();
    }

    /**
     * Reflects only what the adapter recorded: 2, 3 or 0.
     */
    public int getFloorState() {
        return floorState;
    }

    /**
     * Computes a SHA digest over, in order: the low byte of sequence, the low then high byte of
     * userToken, the password bytes (empty when the password is null), and the challenge. Example:
     * userToken 300 feeds 300 - 1*256 = 44, then 300/256 = 1. If the algorithm is unavailable, the
     * challenge is returned unchanged.
     */
    public byte[] getChallengeResponse(int sequence, int userToken, byte[] challenge) {
        final String TAG = "CO";
        Debugger.i(TAG, "getChallengeResponse: seq=" + sequence + ", uid=" + userToken);

        try {
            String note;
            MessageDigest digest = MessageDigest.getInstance("SHA");
            digest.update((byte) sequence);
            digest.update((byte) (userToken - (userToken / 256) * 256));
            digest.update((byte) (userToken / 256));

            note = getPassword();

            if (note != null) {
                digest.update(note.getBytes());
            } else {
                Debugger.w(TAG, "password null");
                digest.update(new String("").getBytes());
            }
            digest.update(challenge);
            challenge = digest.digest();
            Debugger.i(TAG, "Digest: (" + challenge.length + ")");
        } catch (NoSuchAlgorithmException e) {
            Debugger.i(TAG, "GetChallengeResponse failed");
        }

        return challenge;
    }

    /**
     * Tries the activation code first, then the stored config password, and finally the device
     * serial number. It returns null only when the serial number is null.
     */
    public String getPassword() {
        Debugger.i(TAG, "getPassword");
        String pass = coreService.getActivationCode();

        if (pass != null) {
            return pass;
        }

        Debugger.e(TAG, "activation code was null in shared preferences. " +
                "try using config.password");
        Configuration config = coreService.getConfig();

        if (config != null && config.password != null) {
            return config.password;
        }

        Debugger.w(TAG, "could not get password from config. Use serial number");
        return coreService.getSerialNumber();
    }

    public String getProvisioningUsername() {
        Debugger.i(TAG, "getProvisioningUsername");
        return coreService.getMobileNumber();
    }

    /**
     * Stores the clone under its list type and passes that same clone to the listener. A group
     * list also asks the listener to verify the configured groups. Any other non-contact type is
     * cast to GroupMemberList, and each non-null entry is logged.
     */
    public void listData(List list) {
        Debugger.i(TAG, "listData");
        final String TAG = "CO";
        List clone;

        if (list.type == CONTACT_LIST) {
            Debugger.i(TAG, "Got Contact List");
            clone = this.list[CONTACT_LIST] = list.clone();
        } else if (list.type == GROUP_LIST) {
            Debugger.i(TAG, "Got Group List");
            clone = this.list[GROUP_LIST] = list.clone();
            controlListener.verifyConfigGroups();
        } else {
            clone = this.list[GROUP_PRESENCE_LIST] = list.clone();
            GroupMemberList g = (GroupMemberList) clone;
            Debugger.i(TAG, "Got Group Presence List: " + g.name + "(" + g.id + ")");

            for (int i = 0; i < g.entries.length; i++) {
                GroupMemberList.Entry entry = g.getEntry(i);

                if (null == entry) {
                    continue;
                }
                Debugger.i(TAG, "ListData: " + g.id + ":" + i + ": " + entry.getFullyQualifiedName());
            }
        }
        controlListener.listData(clone);
    }

    /**
     * Uses the same storage as listData but skips the group check and entry logging. The listener
     * receives the stored clone.
     */
    public void presenceUpdate(List presenceList) {
        final String TAG = "CO";
        Debugger.i(TAG, "presenceUpdate");
        Debugger.i(TAG, "listData");
        List clone;

        if (presenceList.type == CONTACT_LIST) {
            clone = this.list[CONTACT_LIST] = presenceList.clone();
        } else if (presenceList.type == GROUP_LIST) {
            clone = this.list[GROUP_LIST] = presenceList.clone();
        } else {
            clone = this.list[GROUP_PRESENCE_LIST] = presenceList.clone();
        }
        controlListener.presenceUpdate(clone);
    }

    public void softwareUpgradeAvailable(int newSwVersion) {
        Debugger.i(TAG, "softwareUpgradeAvailable: " + newSwVersion);
        coreService.softwareUpdateNotify(newSwVersion, false);
    }

    /**
     * State 4 clears the server-error flag, and states 0 and 1 tell the service it is
     * unregistered. Every state is forwarded to the listener.
     */
    public void sessionStateChange(int sessionState) {
        Debugger.i(TAG, "sessionStateChange: " + sessionState);

        if (sessionState == 4) {
            coreService.setServerError(false);
        } else if (sessionState == 1
                || sessionState == 0) {
            coreService.unregistered();
        }
        controlListener.sessionStateChange(sessionState);
    }

    public void storeProvisionConfiguration(Configuration.ProvisionInfo config) {
        coreService.setProvisionConfig(config);
    }

    /**
     * Saves through the service, then gives the listener the config read back from the service
     * rather than the argument.
     */
    public void storeUserConfiguration(Configuration config) {
        final String TAG = "CO";
        Debugger.i(TAG, "storeConfiguration");
        coreService.setConfig(config);
        controlListener.verifyConfigGroups();
        controlListener.setConfig(coreService.getConfig());
    }

    /**
     * listId must be 0 to 2. The result is null until a list of that kind arrives, and again after
     * reset().
     */
    public List getList(int listId) {
        return list[listId];
    }

    public int getTotalMessageCount() {
        return coreService.getMessageDb().getMessageCount();
    }

    public int getUnopenedMessageCount() {
        return coreService.getMessageDb().getUnopenedMessageCount();
    }

    public int getLastError() {
        return lastError;
    }

    /**
     * For feature 0, it reads config feature key 7 on each call and notifies the listener only
     * when the allowed value changes. It then purges old messages if allowed and feature int 4 is
     * positive, or resets the message database if disabled. Feature 1 creates location support
     * every time but notifies only once. Example: key 7 true and int 4 of 30, previously
     * disallowed, gives a notification, then a purge.
     */
    public void featureSupported(int featureId) {
        final String TAG = "CO";
        Debugger.i(TAG, "featureSupported: " + featureId);

        // messaging
        if (featureId == 0) {
            Configuration config = coreService.getConfig();
            boolean messagingEnabled = (config != null) ? config.featureKeys[7] : false;
            this.messagingSupported = true;
            if (messagingAllowed != messagingEnabled) {
                messagingAllowed = messagingEnabled;
                controlListener.featureSupported(0);
            }
            if (messagingAllowed && messagingEnabled && config != null && config.featureKeyInts[4] > 0) {
                coreService.purgeOldMessages();
            } else if (!messagingEnabled) {
                Debugger.i(TAG, "featureSupported: messaging disabled: reset");
                coreService.getMessageDb().reset();
            }
        }

        // location
        if (featureId == 1) {
            coreService.createLocation();
            if (!this.locationSupported) {
                this.locationSupported = true;
                controlListener.featureSupported(1);
            }
        }
    }

    /**
     * The core's announcement and the config key must both agree.
     */
    public boolean getFeatureMessaging() {
        return this.messagingSupported && this.messagingAllowed;
    }

    public boolean getFeatureSubscription() {
        return this.subscriptionSupported;
    }

    public boolean getFeatureLocation() {
        return this.locationSupported;
    }

    /**
     * Receiving a timeout is the only thing that marks subscription as supported.
     */
    public void subscriptionTimeout(int timeoutMinutes) {
        Debugger.i("CoreObserver", "subscriptionTimeout: " + timeoutMinutes);
        subscriptionSupported = true;
        subscriptionTimeout = timeoutMinutes;
    }

    public void dndStateChange() {
        controlListener.dndStateChange();
    }

    /**
     * Clears per-session feature state, the lists, lastError and callType. The static call, floor
     * and emergency replay flags are left as they are.
     */
    public void reset() {
        Debugger.i("CoreObserver", "reset: " + callType);
        list = new List[3];
        messagingSupported = false;
        messagingAllowed = false;
        subscriptionSupported = false;
        locationSupported = false;
        subscriptionTimeout = -1;
        lastError = 47;
        callType = 0;
    }

    /**
     * Copies a history entry into the recents database when one exists, then notifies the
     * listener. It uses the first participant and names, or "Unknown Caller" when the first
     * participant is missing or empty. Always returns true.
     */
    public boolean addEntry(CallHist.Entry entry) {
        RecentsDatabase.RecentCall call = new RecentsDatabase.RecentCall();

        if (entry.participants != null && entry.participants.length > 0 &&
                entry.participants[0] != null && entry.participants[0].length() > 0) {
            call.from = entry.participants[0];
            call.firstName = (entry.firstNames != null) ? entry.firstNames[0] : null;
            call.lastName = (entry.lastNames != null) ? entry.lastNames[0] : null;
        } else {
            call.from = "Unknown Caller";
        }
        call.type = entry.callType;
        call.duration = entry.duration;
        call.endReason = entry.endReason;
        call.missed = entry.missed;
        call.mobileOriginated = entry.mobileOriginated;
        call.timestamp = entry.timestamp;
        RecentsDatabase recentsDb = coreService.getRecentsDb();

        if (null != recentsDb) {
            recentsDb.addRecentCall(call);
        }
        controlListener.callHistoryEntry(entry);
        Configuration config = coreService.getConfig();
        // Without a config, the endless alert is off and notify-for-all defaults to on.
        boolean endlessAlert = (config != null) ? config.missedCallEndlessAlert.use : false;
        boolean notifyForAll = (config != null) ? config.notifyForAllMissedCalls.use : true;
        boolean inBg = inBackground();
        boolean bgCallNotified = coreService.getBgCallNotified();
        Debugger.i("CO", "addEntry: playEndlessAlert setting=" + endlessAlert + ", inBg=" + inBg + ", nfamc=" + notifyForAll + ", bgCallNot=" + bgCallNotified);
        // The endless alert plays for an incoming missed call when it is enabled and any one of
        // these holds: the UI is in the foreground, notify-for-all is set, or no background call
        // notification happened yet. Example: in background, with notify-for-all off and
        // bgCallNotified true, no alert plays.
        if (!entry.mobileOriginated && entry.missed && endlessAlert &&
                (!inBg || notifyForAll || !bgCallNotified)) {
            Debugger.i("CO", "playEndlessAlert");
            coreService.getVoice().playEndlessAlert(true);
        }
        // The service notification is issued for every entry, whatever the alert decision.
        coreService.missedCallNotify(entry);
        return true;
    }

    /**
     * Alerts only when the alert index nma is positive and the app is in the foreground,
     * notify-for-all is set, or no background message notification happened yet.
     * newMessageAlertTime sets the dialog and timeout. A value of 1 gives no dialog and a 1000 ms
     * timer. A value of 5 shows the dialog with a 5000 ms timer. Zero or below shows the dialog
     * with no timer.
     */
    public void startRxNewMessageNotification(int newMessageCount, int totalMessageCount) {
        Configuration config = coreService.getConfig();
        boolean bgMessageNotified = coreService.getBgMessageNotified();
        boolean inBg = inBackground();
        boolean notifyForAll = (config != null) ? config.notifyForAllNewMessages.use : true;
        int nma = (config != null) ? config.newMessageAlert.use : 0;
        Debugger.i("CO", "messageNotify: " + newMessageCount + ", " + totalMessageCount + ", " +
                "nfanm=" + notifyForAll + ", inBg=" + inBg + ", bgMesgNot=" + bgMessageNotified + ", " +
                "nmaIdx=" + nma);
        if (notifyForAll || !inBg || !bgMessageNotified) {
            if (nma > 0) {
                coreService.getVoice().playRxNewMessageAlert(true, nma);
                int newMessageAlertTime = (config != null) ? config.newMessageAlertTime.use : 1;
                if (newMessageAlertTime != 1) {
                    Debugger.i("CO", "show new message dialog");
                    controlListener.showRxNewMessageDialog(true, newMessageCount, totalMessageCount);
                }
                if (newMessageAlertTime > 0) {
                    int durationMs = newMessageAlertTime * 1000;
                    Debugger.i("CO", "Schedule newMessageAlertTimeout for " + durationMs);
                    coreService.getUtil().scheduleTimer(rxNewMessageNotificationTimeout, durationMs);
                }
                // Becomes true only when alerting in background without notify-for-all. Later
                // alerts are then skipped while that flag and the background state both hold.
                coreService.setBgMessageNotified(inBg && !notifyForAll);
            }
        }
    }

    public void emergencyCallStart() {
        controlListener.emergencyCallStart();
    }

    /**
     * Clears the recorded emergency, so it is not replayed once recording is complete.
     */
    public void emergencyRecordComplete() {
        emergencyCallStarted = false;
        controlListener.emergencyRecordComplete();
    }

    public void emergencyBurstComplete() {
        controlListener.emergencyBurstComplete();
    }

    public void bluetoothConnected(boolean isConnected) {
        controlListener.bluetoothConnected(isConnected);
    }

    /**
     * During an emergency the press is reported as unhandled. Otherwise the listener may handle
     * it; if it does not, the default call starts. Outside an emergency the press counts as
     * handled either way.
     */
    public boolean pttButtonPress() {
        boolean processed;
        if (coreService.isEmergencyCallActive()) {
            processed = false;
        } else {
            if (!(processed = controlListener.pttButtonPress())) {
                coreService.startDefaultCall();
            }
            processed = true;
        }
        return processed;
    }

    public void pttButtonRelease() {
        controlListener.pttButtonRelease();
    }

    /**
     * The service is notified on every update, but the alert path runs only when there are new
     * messages.
     */
    public void messageListUpdate(int newMessageCount, int unopenedMessageCount, int totalMessageCount) {
        coreService.messageNotify(newMessageCount, unopenedMessageCount);
        if (newMessageCount > 0) {
            startRxNewMessageNotification(newMessageCount, unopenedMessageCount);
        }
        controlListener.messageListUpdate(newMessageCount, unopenedMessageCount, totalMessageCount);
    }

    /**
     * Delegates to the listener, so with only the default adapter installed this is always true.
     */
    public boolean inBackground() {
        return controlListener.inBackground();
    }

    public int getCallType() {
        Debugger.i("CO", "getCallType: " + callType);
        return callType;
    }

    /**
     * Stored before forwarding, so getVoiceCallState matches what the listener saw.
     */
    public void voiceCallState(int state) {
        phoneCallState = state;
        controlListener.voiceCallState(phoneCallState);
    }

    public int getVoiceCallState() {
        return phoneCallState;
    }

    /**
     * The OAuth parameters are saved on the service before the listener is told.
     */
    public void userAuthenticationRequired(String oauthHost, String oauthUrl) {
        Debugger.i("CO", "userAuthenticationRequired: url=" + oauthHost);
        coreService.setOauthParams(oauthHost, oauthUrl);
        controlListener.userAuthenticationRequired(oauthHost, oauthUrl);
    }

    /**
     * Reads and clears the flag. A second call with no new setConfig in between returns false.
     */
    public boolean wasConfigUpdated() {
        Debugger.i("CO", "wasConfigUpdated: " + configWasUpdated);
        boolean wasUpdated = configWasUpdated;
        configWasUpdated = false;
        return wasUpdated;
    }

    /**
     * Handles call-manager events. It classifies errors for the server-error flag, decides whether
     * to accept incoming calls, and attaches callObserver to each new call.
     */
    final class CallManagerObserver implements CallManager.Observer {
        private CallManagerObserver() {
        }

        /**
         * Codes 33, 35, 15, 32 and 16 clear the server-error flag; every other code sets it.
         */
        public void error(int channel, int errorCode, String errorMessage) {
            if (errorCode == 33 ||
                    errorCode == 35 ||
                    errorCode == 15 ||
                    errorCode == 32 ||
                    errorCode == 16) {
                coreService.setServerError(false);
            } else {
                coreService.setServerError(true);
            }
            controlListener.error(errorCode, errorMessage);
        }

        // setting force to TRUE disables DND feature setting and call priority setting
        public int acceptIncomingCall(boolean force) {
            // Returns 0 to accept, -10 when client-side DND blocks the call, and -11 when an
            // ongoing voice call keeps priority. An active emergency call is accepted before any
            // other check.
            final String TAG = "CO";
            boolean dndActive = false;
            Configuration config = coreService.getConfig();
            int ringerMode = coreService.getVoice().getRingerMode();
            boolean isEmergencyCall = coreService.isEmergencyCallActive();
            Debugger.i(TAG, "acceptIncomingCall: " + force + ", " + isEmergencyCall);

            if (isEmergencyCall) {
                // always accept emergency calls
                return 0;
            }

            // determine if DND is active, specifically for PTT calls.
            if (null != coreService && null != coreService.getConfig() && coreService.getConfig().featureKeys[18]) {
                // DND applies only in vibrate or silent ringer modes, and only when the matching
                // config option is on. Normal ringer mode never triggers it.
                if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    if (config != null && config.activateDndInVibrateMode.use) {
                        dndActive = true;
                        Debugger.i(TAG, "Ringer mode is vibrate and DndOnVibrate is enabled");
                    }
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    if (config != null && config.activateDndInSilentMode.use) {
                        dndActive = true;
                        Debugger.i(TAG, "Ringer mode is silent and DndOnSilent is enabled");
                    }
                }
            }

            // force bypasses only DND; the voice-call priority checks below still run.
            if (!force && dndActive) {
                Debugger.i(TAG, "Client Side DnD is on");
                return -10;
            }

            // handle call priority for voice vs PTT
            try {
                TelephonyManager tm;
                tm = (TelephonyManager) coreService.getSystemService(Context.TELEPHONY_SERVICE);
                // Priority defaults to 3 when no config is stored, which rejects PTT during a
                // voice call.
                int priority = (null != config) ? config.callPriority.use : 3;
                Debugger.i(TAG, "CallPriority = " + priority);

                /* if a voice call is already active, respect the call priority setting:
                PTT priority (or force) ends the voice call, voice priority rejects the
                PTT call, no preference accepts the PTT call and leaves the voice call alone. */
                phoneCallState = tm.getCallState();

                // phoneCallState is updated here as a side effect, so getVoiceCallState reflects
                // this query.
                if (phoneCallState != TelephonyManager.CALL_STATE_IDLE) {
                    if (force || priority == 1) {
                        Debugger.i(TAG, "We has priority. Ending voice call");

                        // Fetches the telephony binder through the manager's declared
                        // getITelephony method, made accessible by reflection, and invokes endCall
                        // on it. Any failure goes to the catch below, and the generic state check
                        // follows.
                        Class c = Class.forName(tm.getClass().getName());
                        Method m = c.getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        ITelephony telephony = (ITelephony) m.invoke(tm);
                        ITelephony.class.getMethod("endCall").invoke(telephony);
                        return 0;
                    } else if (priority == 2 || priority == 3) {
                        Debugger.i(TAG, "Voice has priority. Rejecting PTT call");
                        return -11;
                    } else {
                        Debugger.i(TAG, "No preference. Accept PTT call. Leave voice call alone");
                        return 0;
                    }
                }
            } catch (Exception e) {
                Debugger.e(TAG, "ERROR: could not connect to telephony subsystem");
                Debugger.e(TAG, "Exception object: " + e);
            }

            // A second check using the service's own phone state. If it throws, the exception is
            // ignored and the call is accepted.
            try {
                int phoneState = coreService.getGenericPhoneCallState();
                if (phoneState != TelephonyManager.CALL_STATE_IDLE) {
                    Debugger.i(TAG, "Voice has priority. Rejecting PTT call");
                    return -11;
                }
            } catch (Exception e) {
            }

            return 0;
        }

        /**
         * Sets up a new call. It registers callObserver, stores the call statically for update(),
         * marks inCall, tells the button state machine, silences pending alerts and starts call
         * audio. Incoming type-1 calls ring with the endless alert, and other non-emergency
         * incoming calls play a start tone. An outgoing call requests the floor at once if the PTT
         * button is still pressed. The listener is told last.
         */
        public void call(Call call) {
            Debugger.i(TAG, "callStart");

            // keep call title and call type local, so that they don't change as we process
            int callType = call.getCallType();
            String callTitle = call.getTitle();
            boolean mobileOriginated = call.isMobileOriginated();
            Participant[] participants = call.getParticipants();
            call.registerObserver(callObserver);
            CoreObserver.call = call;
            coreService.setCall(call);
            inCall = true;
            pttBSM.callStart();
            // Cloned, so the array held by the listener and the replay state is separate from the
            // call's own array.
            callParticipants = participants.clone();
            boolean emergency = coreService.isEmergencyCallActive();
            coreService.getVoice().playRxNewMessageAlert(false, 0);
            coreService.getVoice().playEndlessAlert(false);
            coreService.getVoice().callStart(emergency);

            if (!mobileOriginated) {
                mtCallCount++;

                if (callType == 1) {
                    coreService.getVoice().playEndlessAlert(true);
                } else if (!emergency) {
                    coreService.getVoice().playCallStart();
                }
            } else {
                moCallCount++;

                // if the PTT button is already held when an MO call starts, request the floor right away
                if (pttBSM.getState() == PTTButtonStateMachine.PTTButtonState.PRESSED) {
                    Debugger.i(TAG, "callStart MO floorRequest");
                    pttBSM.floorRequest();
                    call.floorRequest();
                }
            }
            controlListener.callStart(callType, callTitle, mobileOriginated, callParticipants);
        }
    }

    /**
     * Handles per-call events. Each floor event updates the button state machine before the
     * listener, so both stay in step.
     */
    private final class CallObserver implements Call.Observer {
        public void stateChange(int state) {
            Debugger.i(TAG, "callStateChange: " + state);
            controlListener.callStateChange(state);
        }

        /**
         * Reads participants from the static call set by CallManagerObserver, clones them and
         * forwards them.
         */
        public void update() {
            Debugger.i(TAG, "callUpdate");
            callParticipants = call.getParticipants().clone();
            controlListener.callUpdate(callParticipants);
        }

        /**
         * Counts the reason if it is within 0 to 17, clears the call state and stops the endless
         * alert. Reasons 12, 0, 17, 13, 5 and 16 also play the call-lost tone. The listener is
         * told before the compose context resumes.
         */
        public void ended(int endReason) {
            Debugger.i(TAG, "callEnded, reason=" + endReason);

            if (endReason >= 0 && endReason <= 17) {
                callEndCounters[endReason]++;
            }
            inCall = false;
            callParticipants = null;
            floorStatePending = false;
            pttBSM.callEnded();
            coreService.getVoice().playEndlessAlert(false);

            if (endReason == 12
                    || endReason == 0
                    || endReason == 17
                    || endReason == 13
                    || endReason == 5
                    || endReason == 16) {
                coreService.getVoice().playCallLost();
            }
            controlListener.callEnded(endReason);
            coreService.resumeComposeMessageContext();
        }

        public void floorDeny() {
            Debugger.i(TAG, "floorDeny");
            pttBSM.floorDeny();
            controlListener.floorDeny();
        }

        /**
         * A grant moves duty mode 0 to 1; any other mode is left unchanged.
         */
        public void floorGrant(int index) {
            Debugger.i(TAG, "floorGrant");
            pttBSM.floorGrant();
            controlListener.floorGrant(index);
            if (coreService.getDutyMode() == 0) {
                coreService.setDutyMode(1);
            }
        }

        public void floorIdle() {
            Debugger.i(TAG, "floorIdle");
            pttBSM.floorIdle();
            controlListener.floorIdle();
        }

        /**
         * A revoke ends any emergency burst still marked active.
         */
        public void floorRevoke() {
            Debugger.i(TAG, "floorRevoke");
            pttBSM.floorRevoke();
            controlListener.floorRevoke();
            if (coreService.isEmergencyCallActive()) {
                Debugger.e(TAG, "emergency burst still going. cancelling");
                coreService.setEmergencyCallActive(false);
            }
        }

        public void floorTaken(Participant p, boolean isOp) {
            Debugger.i(TAG, "floorTaken");
            pttBSM.floorTaken();
            controlListener.floorTaken(p, isOp);
        }

        public void location(int id, LocationInfo location) {
            controlListener.callLocation(id, location);
        }
    }

    /**
     * Handles list-manager events. Codes 17 and 33 clear the server-error flag and all other codes
     * set it; the remaining events pass straight to the listener.
     */
    final class ListManagerObserver implements ListManager.Observer {
        private ListManagerObserver() {
        }

        public void error(int errorCode, String errorMessage) {
            if (errorCode == 17
                    || errorCode == 33) {
                coreService.setServerError(false);
            } else {
                coreService.setServerError(true);
            }
            controlListener.error(errorCode, errorMessage);
        }

        public void stateChange(int newState) {
            Debugger.i(TAG, "listManagementStateChange");
            controlListener.listManagementStateChange(newState);
        }

        public void result(int result) {
            Debugger.i(TAG, "listManagementResult");
            controlListener.listManagementResult(result);
        }

        public void searchResults(int searchId, int searchError, String[] name, String[] entry) {
            Debugger.i(TAG, "searchResults");
            controlListener.searchResults(searchId, searchError, name, entry);
        }
    }

    /**
     * Handles location-manager events the same way as list-manager events, with codes 34 and 33 as
     * the ones that clear the server-error flag.
     */
    final class LocationManagerObserver implements LocationManager.Observer {
        private LocationManagerObserver() {
        }

        public void error(int errorCode, String errorMessage) {
            if (errorCode == 34
                    || errorCode == 33) {
                coreService.setServerError(false);
            } else {
                coreService.setServerError(true);
            }
            controlListener.error(errorCode, errorMessage);
        }

        public void stateChange(int newState) {
            Debugger.i(TAG, "locationManagerStateChange");
            controlListener.locationManagerStateChange(newState);
        }

        public void results(NamedLocationInfo[] namedLocationInfo) {
            Debugger.i(TAG, "locationResults");
            controlListener.locationResults(namedLocationInfo);
        }
    }

    /**
     * Runs on the main-looper handler. It adds one page of metadata to the message database,
     * pushes fresh counts to the listener, and fetches the next page when asked.
     */
    final class MessageListUpdaterRunnable implements Runnable {
        private boolean fetchNextPage;
        private int page;
        private MessageMetaData[] metadata;

        public MessageListUpdaterRunnable(boolean fetchNextPage, int page, MessageMetaData[] metadata) {
            this.fetchNextPage = fetchNextPage;
            this.page = page;
            this.metadata = metadata;
        }

        public void run() {
            MessageDatabase db = coreService.getMessageDb();
            int totalMessageCount, unopenedMessageCount, newMessageCount;

            // Uses a non-short-circuit &, so the metadata is always added. The next page is
            // fetched only when the page was full and the database call returned true. Example:
            // page 2 was full and the add returns true, so page 3 is requested.
            fetchNextPage = fetchNextPage & db.addMetaDataToDatabase(this.metadata);
            newMessageCount = db.getNewMessageCount();
            unopenedMessageCount = db.getUnopenedMessageCount();
            totalMessageCount = db.getMessageCount();

            controlListener.messageListUpdate(newMessageCount, unopenedMessageCount, totalMessageCount);
            if (fetchNextPage) {
                Debugger.i(TAG, "fetching page " + (this.page + 1));
                coreService.getMessageManager().getMessageList(this.page + 1);
            }
        }
    }

    /**
     * Handles message-manager events. Full messages go straight into the database, list pages and
     * status updates are posted to the handler, and notifications restart paging from page 1.
     * Errors are ignored and state changes are only logged.
     */
    final class MessageManagerObserver implements MessageManager.Observer {
        private MessageManagerObserver() {
        }

        public void error(int errorCode, String errorMessage) {
        }

        public void stateChange(int newState) {
            Debugger.i("CoreObserver", "messagingStateChange: " + TransactionProcessorState.getName(newState));
        }

        public void message(Message message) {
            Debugger.i(TAG, "message, got a message");
            coreService.getMessageDb().addMessageToDatabase(message);
            controlListener.message(message);
        }

        public void list(int totalMessageCount, int unopenedMessageCount, int page, MessageMetaData[] metadata) {
            Debugger.i(TAG, "messageList: " + totalMessageCount + "; page: " + page);
            // An empty first page with no metadata means no messages remain, so the database is
            // reset instead of updated.
            if (totalMessageCount <= 0 && unopenedMessageCount <= 0 && page <= 1 && metadata == null) {
                coreService.getMessageDb().reset();
            } else {
                boolean fetchNextPage = false;
                int numMessagesAdded = 0;

                // Counts non-null slots. A null array counts as zero, so no next page is fetched,
                // but the runnable is still posted.
                if (metadata != null) {
                    for (int i = 0; i < metadata.length; i++) {
                        if (metadata[i] != null) {
                            numMessagesAdded++;
                        }
                    }
                } else {
                    Debugger.w(TAG, "messageList: " + totalMessageCount + "; page: " + page + ": metadata null");
                }

                // a full page suggests there may be more pages to fetch
                if (numMessagesAdded >= coreService.getPlatformInfo().messagesPerPage) {
                    // Example: with 20 messages per page, 20 non-null entries on page 1 lead to a
                    // request for page 2.
                    fetchNextPage = true;
                }
                handler.post(new MessageListUpdaterRunnable(fetchNextPage, page, metadata));
            }
        }

        /**
         * The counts are only logged. The list is refetched from page 1, which drives list() and
         * the paging.
         */
        public void notify(int totalMessageCount, int unopenedMessageCount) {
            Debugger.i(TAG, "messageNotify total: " + totalMessageCount + ", unopened: " + unopenedMessageCount);
            coreService.getMessageManager().getMessageList(1);
        }

        /**
         * Status updates are applied on the handler thread, the same as list pages.
         */
        public void statusList(MessageStatusMetaData[] metadata) {
            Debugger.i(TAG, "messageStatusList: count=" + metadata.length);
            handler.post(new MessageStatusListRunnable(metadata));
        }

        public void deliveryStatus(MessageDeliveryStatus deliveryStatus) {
            Debugger.i(TAG, "messageDeliveryStatus: " + deliveryStatus);
            controlListener.messageDeliveryStatus(deliveryStatus);
        }

        /**
         * messageId 2 also triggers a refetch of page 1 before the listener is told.
         */
        public void result(int messageId, int result, int resultType) {
            Debugger.i("CoreObserver", "messagingResult: " + messageId + "; " + result + "; " + resultType);
            if (messageId == 2) {
                coreService.getMessageManager().getMessageList(1);
            }
            controlListener.messagingResult(messageId, result, resultType);
        }
    }

    /**
     * Applies status metadata to the database on the main looper, then pushes the resulting counts
     * to the listener.
     */
    private final class MessageStatusListRunnable implements Runnable {
        MessageStatusMetaData[] metadata;

        public MessageStatusListRunnable(MessageStatusMetaData[] metadata) {
            this.metadata = metadata;
        }

        public void run() {
            MessageDatabase db = coreService.getMessageDb();
            int totalMessageCount, unopenedMessageCount, newMessageCount;
            db.updateMessageStatusMetaDataInDatabase(this.metadata);
            newMessageCount = db.getNewMessageCount();
            unopenedMessageCount = db.getUnopenedMessageCount();
            totalMessageCount = db.getMessageCount();
            controlListener.messageListUpdate(newMessageCount, unopenedMessageCount, totalMessageCount);
        }
    }

    /**
     * Bound to the main looper, so posted database work and the listener calls it makes run on the
     * main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each of these accessors returns the single observer instance created with this CoreObserver.
     */
    CallManagerObserver getCallManagerObserver() {
        return this.cmObserver;
    }

    CallObserver getCallObserver() {
        return callObserver;
    }

    ListManagerObserver getListManagerObserver() {
        return this.lmObserver;
    }

    LocationManagerObserver getLocationManagerObserver() {
        return this.locmObserver;
    }

    MessageManagerObserver getMessageManagerObserver() {
        return this.mmObserver;
    }

    /**
     * Returns the same value as getVoiceCallState.
     */
    int getPhoneCallState() {
        return phoneCallState;
    }
}
