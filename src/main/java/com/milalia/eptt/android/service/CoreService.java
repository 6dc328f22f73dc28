/*
 * Runs the app's long-lived Android service. It builds the platform adapters (voice, network,
 * databases, location, voice privacy), hands them to the core made by Factory.createMain, and
 * turns broadcasts, button presses and phone-call events into calls on that core and on the PTT
 * button state machine. Configuration flows from config.json or the legacy file through getConfig
 * into the core, and back from the core through setConfig, which merges it, mirrors it into the
 * default shared preferences and rewrites the file. Shared fields such as errorBits, serverError,
 * displayFailureNotification, serviceStates and the DND flags feed updateNotificationMessage and
 * updateCoreServiceStates, which many setters call after changing them. onCreate must run before
 * any start method, since continueOnCreate builds everything the core and listeners use;
 * onStartCommand rebuilds through onCreate when core is null and starts the core when it is not
 * running.
 */
package com.milalia.eptt.android.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.android.internal.telephony.ITelephony;
import com.milalia.eptt.android.common.AndroidDevice;
import com.milalia.eptt.android.common.DebuggerObserver;
import com.milalia.eptt.android.common.DisplayNameFactory;
import com.milalia.eptt.android.common.GenericBluetoothButton;
import com.milalia.eptt.android.common.GenericButtonReceiver;
import com.milalia.eptt.android.common.GenericPhoneStateReceiver;
import com.milalia.eptt.android.common.GenericPttButton;
import com.milalia.eptt.android.common.MessageDatabase;
import com.milalia.eptt.android.common.RealDb;
import com.milalia.eptt.android.common.RealPerfMonObserver;
import com.milalia.eptt.android.common.RealUtil;
import com.milalia.eptt.android.common.RealVoice;
import com.milalia.eptt.android.common.RecentsDatabase;
import com.milalia.eptt.android.common.RemoteControlReceiver;
import com.milalia.eptt.android.location.RealLocation;
import com.milalia.eptt.core.api.Call;
import com.milalia.eptt.core.api.Factory;
import com.milalia.eptt.core.api.Main;
import com.milalia.eptt.core.api.MessageManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.DndState;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.FeatureKeyInt;
import com.milalia.eptt.core.common.FeatureKeyString;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.PlatformInfo;
import com.milalia.eptt.core.common.ServiceStates;
import com.milalia.eptt.core.platform.CallHist;
import com.milalia.eptt.core.platform.Network;
import com.milalia.eptt.core.platform.Util;
import com.milalia.eptt.core.voiceprivacy.KeyInvalidException;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.EmergencyVoice;
import com.milalia.eptt.jcommon.RealJsonParser;
import com.milalia.eptt.jcommon.RealNetwork;
import com.milalia.eptt.jcommon.RealPerfMon;
import com.milalia.eptt.jcommon.RealPim;
import com.milalia.eptt.jcommon.RealVoicePrivacy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Inner listener classes below read and write this object's fields directly (call, errorBits,
 * genericPhoneCallState, the network type fields), so their callbacks share state with the public
 * methods; apart from getConfig and setConfig, nothing here is synchronized.
 */
public class CoreService extends Service {
    private static final String TAG = "SERV";

    /**
     * Compared with getPackageName() in setConfigAmr; only when they match does the incoming
     * configuration's displayName get overwritten from the integer meta-data entry
     * setting-displayName.
     */
    public static final String PACKAGE_AMR = "com.amr.eptt.android";

    /**
     * Private preferences file for state only this service sets: dnd, dutyMode, locationMode,
     * configBuildNumber, softwareUpdateNotifyVersion, activationCode and the last in-call volumes.
     * User-facing settings live in the default shared preferences, which updateConfigFromSettings
     * and updateSettingsFromConfig keep in step with the configuration.
     */
    public static final String PREFS_NAME = "eschat-prefs";

    /**
     * Legacy configuration file, read only by readConfigOld when config.json is missing or cannot
     * be parsed, and removed by deleteConfig.
     */
    private static final String CONFIG_FILE = "configfile";
    /**
     * File holding the voice privacy key; loadKey reads it or generates a new key into it, and
     * only deleteProvisionConfig(true) removes it.
     */
    private static final String KEY_FILE = "keyfile";

    /**
     * Current configuration store: getConfig reads it first, setConfig and
     * updateConfigFromSettings rewrite it as one JSON string, and getDebugZip packs it.
     */
    public static final String CONFIG_FILE_JSON = "config.json";
    /**
     * Provisioning data saved by setProvisionConfig and read lazily by getProvisionConfig;
     * deleteProvisionConfig removes it.
     */
    public static final String PROVISION_CONFIG_FILE_JSON = "provision.json";

    public static final String GOOGLE_MARKET_INSTALLER = "com.android.vending";
    public static final String PAYMENT_URL = "https://www.sla-ptt.com/index.php?page=pricing";

    /**
     * Page size copied into platformInfo.messagesPerPage; getMessageList turns a 1-based page
     * number into a database offset with it.
     */
    private static final int MESSAGES_PER_PAGE = 20;
    /**
     * Passed to the core as platformInfo.platformId and to the performance monitor when feature
     * key 5 enables it.
     */
    private static final int PLATFORM_ID = 0x7FFFFFFC;

    /**
     * Returned from every onBind; onUnbind keeps it, so later clients reach the same service
     * instance.
     */
    private CoreBinder binder = new CoreBinder(this);
    /**
     * Created by createCore during onCreate; destroyCore(true) sets it to null, after which
     * onStartCommand calls onCreate again to rebuild it. Several methods dereference it without a
     * check, so they need the service to be fully built.
     */
    Main core = null;
    /**
     * Current call handed in through setCall; the phone-state, ringer and emergency listeners read
     * its state and end it or release the floor, and each of them copes with null.
     */
    private Call call = null;
    /**
     * Non-null exactly while an emergency burst is active: setEmergencyCallActive(true) creates
     * it, and setEmergencyCallActive(false) or voiceDeliveryComplete clears it;
     * isEmergencyCallActive just tests it.
     */
    private EmergencyVoice emergencyVoice = null;

    /**
     * Extra name offered to other components; onStartCommand itself reacts only to the two actions
     * below.
     */
    public static final String EXTRA_IS_EMERGENCY_CALL = "com.milalia.eptt.android.IS_EMERGENCY_CALL";
    /**
     * Action handled by onStartCommand: it starts an emergency call only when the core exists and
     * none is active, so repeated intents do not stack bursts.
     */
    private static final String START_EMERGENCY_CALL = "com.milalia.eptt.android.START_EMERGENCY_CALL";
    /**
     * Action handled by onStartCommand: it cancels only when the core exists and an emergency call
     * is active.
     */
    private static final String CANCEL_EMERGENCY_CALL = "com.milalia.eptt.android.CANCEL_EMERGENCY_CALL";

    /**
     * Error values are combined into errorBits with OR and removed with AND NOT by updateErrorBits
     * and the connectivity listener; updateNotificationMessage shows the error status whenever
     * errorBits is above zero and failure display is on.
     */
    public static final byte ERROR_BIT_OFFLINE = 0x00;
    public static final byte ERROR_BIT_OFFLINE_VOICECALL = 0x01;
    public static final byte ERROR_BIT_OFFLINE_RADIO_OFF = 0x02;
    public static final byte ERROR_BIT_SERVICE_FAILURE = 0x03;
    public static final byte ERROR_BIT_NO_CONFIG = 0x04;

    /**
     * Audio engine shared with the core, the PTT state machine and emergency recording; created in
     * createCoreInterfaces before anything that reads the ringer mode.
     */
    RealVoice voice;
    private VoiceListener voiceListener;
    RealLocation location;
    private RealJsonParser jsonParser;
    private RealDb db;
    private RealPim pim;
    private RealPerfMon perfMon;
    /**
     * Created only when the useVoicePrivacy meta-data flag is true; otherwise the core receives
     * null for it.
     */
    RealVoicePrivacy vp;
    /**
     * Local message store; its listener forwards count changes to the observer, and
     * purgeOldMessages and statusMessage delete from it.
     */
    private MessageDatabase messageDb;
    private MessageDbListener messageDbListener;
    private RecentsDatabase recentsDb;
    RealUtil util;

    /**
     * Connectivity broadcasts go through this receiver to ConnectivityListener, which updates the
     * network type and the lower-layer state.
     */
    private ConnectivityReceiver connectivityReceiver;
    private ConnectivityListener connectivityListener;
    /**
     * Optional receiver named by the genericPhoneStateReceiver meta-data; stays null when the
     * entry is absent or loading fails.
     */
    private GenericPhoneStateReceiver genericPhoneStateReceiver;
    private RealGenericPhoneStateListener genericPhoneStateListener;
    /**
     * Built-in phone state receiver; its listener also receives signal strength callbacks through
     * telephonyManager.listen.
     */
    private PhoneStateReceiver phoneStateReceiver;
    private RealPhoneStateListener phoneStateListener;
    /**
     * Ringer mode changes drive implicit DND through RingerModeListener.
     */
    private RingerModeReceiver ringerModeReceiver;
    private RingerModeListener ringerModeListener;
    private TelephonyManager telephonyManager;

    /**
     * Optional button receivers named by the genericButtonReceiver and genericButtonReceiver2
     * meta-data; each feeds the PTT state machine through its own GenericButtonListener.
     */
    private GenericButtonReceiver genericButtonReceiver;
    private GenericButtonReceiver genericButtonReceiver2;
    /**
     * Media-button component handed to voice; its presses arrive through RemoteControlListener.
     */
    private ComponentName remoteControlReceiver;

    /**
     * Optional bluetooth PTT button, started by doGenericBluetoothButtonConnect only for a
     * supported connected device and stopped otherwise.
     */
    private GenericBluetoothButton genericBluetoothButton;
    private GenericPttButton genericPttButton;
    private RemoteControlListener remoteControlListener;

    /**
     * Lazily loaded by getConfig and merged by setConfig, both synchronized; many other methods
     * read the field directly and must cope with null before provisioning.
     */
    private Configuration config;
    /**
     * Provisioning data used by doRegister when no full configuration exists.
     */
    private Configuration.ProvisionInfo provisionConfig;
    private PlatformInfo platformInfo;
    private ServiceStates serviceStates;
    /**
     * Optional components created by reflection from manifest meta-data; every use checks them for
     * null, falling back to defaults such as the name Unknown.
     */
    private ServiceNotification serviceNotification;
    private ServiceResources serviceResources;
    private ServiceIntent serviceIntent;

    /**
     * Bridge to the UI and the core's observer interfaces; created in createCoreInterfaces before
     * the network and the core, which take it.
     */
    CoreObserver observer;
    RealNetwork network;
    /**
     * PTT button state machine, built after the core because it takes the core's call manager.
     */
    PTTButtonStateMachine pttBSM;

    /**
     * Implicit DND derived from the ringer mode; kept only in memory, unlike user DND.
     */
    boolean implicitDnd = false;
    /**
     * 1 means the user has location on, 0 off. It follows the duty mode (1 turns it on, any other
     * duty mode off) or setLocationMode, and createLocation and updateCoreServiceStates read it.
     */
    private int userLocationState = 1;
    /**
     * Created on the thread that constructs the service, the main thread, so createLocation's
     * posted work runs there.
     */
    private Handler handler = new Handler();

    /**
     * Raw ConnectivityManager type and subtype from the latest setNetworkType; incomingCall and
     * networkChange test them for mobile links without simultaneous voice and data.
     */
    private int networkType;
    private int networkSubtype;
    /**
     * Derived codes from setNetworkType: the speed type goes to voice and getNetworkSpeedType, the
     * network type to the core through NetworkObserver.getNetworkType.
     */
    private int lastNetworkSpeedType;
    private int lastNetworkType;
    /**
     * Latest reading from onSignalStrengthsChanged, reported to the core through
     * NetworkObserver.getSignalStrength.
     */
    private int lastSignalStrength;
    private NetworkObserver networkObserver;

    /**
     * Set by PttButtonStateChangeListener on a press or an emergency hold and cleared on release.
     */
    boolean pttButtonPressed = false;
    /**
     * Starts true so the notification shows an error until setServerError(false) arrives; clearing
     * it also restores state to SOFTARE_VALID.
     */
    boolean serverError = true;
    /**
     * Starts with the no-config bit set; getConfig, setConfig and networkUp clear it, while
     * deleteConfig sets it again and destroyCore resets the whole value to it.
     */
    int errorBits = ERROR_BIT_NO_CONFIG;
    /**
     * Gates the error status in updateNotificationMessage; failureNotify sets it, and airplane
     * mode, a voice call on a link without simultaneous data, or an offline network check turn it
     * back on.
     */
    boolean displayFailureNotification = true;

    /**
     * Call state from the optional generic receiver, exposed through getGenericPhoneCallState; the
     * built-in listener does not update it.
     */
    private int genericPhoneCallState = TelephonyManager.CALL_STATE_IDLE;

    private boolean bgMessageNotified = false;
    private boolean bgCallNotified = false;

    /**
     * Read by unregistered(): when true, the next unregistration tears the service down and stops
     * it.
     */
    private boolean stopServiceWhenUnregistered = false;

    /**
     * Result of the last start attempt as reported through the notify methods; each startCore
     * variant resets it to SOFTARE_VALID.
     */
    private CsState state = CsState.SOFTARE_VALID;

    /**
     * One listener and one timer serve every emergency burst; reset() clears the listener's
     * delivery flag between bursts.
     */
    private EmergencyVoiceListener emergencyVoiceListener = new EmergencyVoiceListener();
    private EmergencyVoiceRecordTimer emergencyVoiceRecordTimer = new EmergencyVoiceRecordTimer();

    /**
     * Emergency recording is stopped when this 30000 ms, 30 second, timer expires with a burst
     * still active.
     */
    private static final int EMERGENCY_BURST_TIMEOUT = 30000;

    /**
     * Opaque value the UI parks here and reads back; the service does not interpret it.
     */
    private Object uiState;

    /**
     * Listener the core supplies through NetworkObserver.registerListener; ConnectivityListener
     * calls it directly, so connectivity events need the core to have registered it first.
     */
    private Network.Listener coreNetworkListener;

    /**
     * Bluetooth audio state and the last connected device, updated by VoiceListener and consumed
     * by doGenericBluetoothButtonConnect.
     */
    private boolean isBluetoothConnected;
    private String bluetoothAddress = null;
    private String bluetoothName = null;

    /**
     * Compose screen context saved by storeComposeMessageContext and replayed once by
     * resumeComposeMessageContext.
     */
    private Bundle composeMsgBundle;
    private Intent composeMsgIntent;

    /**
     * OAuth parameters stored by setOauthParams for later retrieval; kept only in memory.
     */
    private String oauthUrl = null;
    private String oauthMethod = null;

    /**
     * Callee strings take the form prefix, token, name, e.g. G:team for a group or C:bob for a
     * contact; defaultCalleeExists and startDefaultCall split at the first colon.
     */
    public static final String CONTACT_PREFIX = "C:";
    public static final String GROUP_PREFIX = "G:";
    public static final String INVALID_CALLEE = "";
    public static final String CALLEE_TOKEN = ":";

    /**
     * Outcome reported by getState; the notify methods move it to a failure value, and
     * setServerError(false) or any start resets it.
     */
    public enum CsState { SOFTARE_VALID, SOFTWARE_INVALID, SUBSCRIPTION_TIMEOUT, AUTH_FAILURE, SERVER_BUSY }

    @Override
    public void onCreate() {
        // CoreServiceStates.running is raised before continueOnCreate and lowered last in
        // onDestroy, so it stays true through the whole setup and teardown; a rebuild through
        // onStartCommand raises it again.
        super.onCreate();
        CoreServiceStates.running = true;
        Debugger.i(TAG, "onCreate");
        continueOnCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debugger.i(TAG, "onDestroy");
        // Receivers are unregistered before voice cleanup and timer shutdown; unregisterReceivers
        // ignores receivers that were never registered.
        unregisterReceivers();
        if (voice != null) {
            voice.cleanup(0);
        }
        // Cancels every timer scheduled through util, including the message purge and emergency
        // recording timers.
        util.stopAllTimers();
        CoreServiceStates.running = false;
    }

    public CsState getState() {
        return this.state;
    }

    public RealVoice getVoice() {
        return voice;
    }

    public int getNetworkSpeedType() {
        return lastNetworkSpeedType;
    }

    public ServiceStates getServiceStates() {
        return serviceStates;
    }

    public Main getCore() {
        return core;
    }

    /**
     * Needs core to be non-null, so it must not be reached after destroyCore(true) until the core
     * is rebuilt.
     */
    public MessageManager getMessageManager() {
        return core.getMessageManager();
    }

    public CoreObserver getObserver() {
        return observer;
    }

    public RealUtil getUtil() {
        return util;
    }

    public PlatformInfo getPlatformInfo() {
        return platformInfo;
    }

    public MessageDatabase getMessageDb() {
        return messageDb;
    }

    public RecentsDatabase getRecentsDb() {
        return recentsDb;
    }

    public int getGenericPhoneCallState() {
        return genericPhoneCallState;
    }

    /**
     * Order matters: util and the Debugger come first because every later step logs or schedules
     * timers, receivers are registered before createCoreInterfaces, and the optional components
     * load afterwards, so the software version string is computed again once serviceResources
     * exists.
     */
    private void continueOnCreate() {
        String debugDirectory = RealUtil.getDebugDirectoryName(this);
        // AlarmReceiver gets the util instance statically, so alarms fired later reach this timer
        // scheduler.
        util = new RealUtil(this, AlarmReceiver.class);
        AlarmReceiver.setUtil(util);

        Debugger.create(debugDirectory, new DebuggerObserver());

        Debugger.w(TAG, "ESCHAT: " + "Starting Version " + getVersionName());

        Debugger.w(TAG, "ESCHAT: This is a " + android.os.Build.MANUFACTURER + " "
                + android.os.Build.MODEL);

        Debugger.w(TAG, "ESCHAT: package=" + getPackageName());

        Debugger.w(TAG, "ESCHAT: " + getApkInfoAsString());

        // Connectivity changes feed ConnectivityListener, which maps them to setNetworkType and to
        // the core's lower-layer up and down calls.
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        connectivityListener = new ConnectivityListener();
        connectivityReceiver.setListener(connectivityListener);


        Debugger.i(TAG, "attempt to load generic phone state receiver");

        // Optional receiver loaded by class name from the manifest meta-data through its public
        // no-argument constructor; any failure, from a missing class to a wrong type, is swallowed
        // silently and leaves the field null.
        try{
            String genericPhoneStateReceiverName = getMetaDataString("genericPhoneStateReceiver");

            if ( genericPhoneStateReceiverName != null){

                Class<?> clazz = Class.forName(genericPhoneStateReceiverName);
                if (clazz != null){

                    Constructor<?> ctor;

                    ctor = clazz.getConstructor();
                    genericPhoneStateReceiver =  (GenericPhoneStateReceiver) ctor.newInstance();

                    registerReceiver(genericPhoneStateReceiver, genericPhoneStateReceiver.getIntentFilter());
                    genericPhoneStateListener = new RealGenericPhoneStateListener();
                    genericPhoneStateReceiver.setListener(genericPhoneStateListener);
                    Debugger.i(TAG, "registered generic phone state receiver");
                }
            }
        }
        catch(Exception e){
        }

        phoneStateReceiver = new PhoneStateReceiver();
        registerReceiver(phoneStateReceiver, phoneStateReceiver.getIntentFilter());
        phoneStateListener = new RealPhoneStateListener();
        phoneStateReceiver.setListener(phoneStateListener);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only signal strength is subscribed here; call events reach RealPhoneStateListener
        // through the broadcast receiver above, and unregisterReceivers unsubscribes with
        // LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        ringerModeReceiver = new RingerModeReceiver();
        registerReceiver(ringerModeReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        ringerModeListener = new RingerModeListener();
        ringerModeReceiver.setListener(ringerModeListener);

        // Builds the core and its adapters; it runs before serviceResources is loaded, so the
        // version string set inside it names the application Unknown until the call below
        // recomputes it.
        createCoreInterfaces();


        Debugger.i(TAG, "attempt to load service resources");

        // Failures here are logged, unlike the phone state receiver above; without
        // serviceResources the debug subject, application name and UI context fall back to
        // defaults.
        try{
            String serviceResourcesName = getMetaDataString("serviceResources");
            if ( serviceResourcesName != null){
                Class<?> clazz = Class.forName(serviceResourcesName);
                if (clazz != null){
                    Constructor<?> ctor = clazz.getConstructor();
                    serviceResources = (ServiceResources) ctor.newInstance();
                    serviceResources.setContext(this);
                    // Recomputes platformInfo.softwareVersionString now that the application name
                    // is known.
                    setSoftwareversionString();
                }
            }
        }
        catch(Exception e){
            Debugger.e(TAG, "Failed to load service resources: ", e);
        }

        Debugger.i(TAG, "attempt to load service notifier");

        try{
            String serviceNotifierName = getMetaDataString("serviceNotification");
            if ( serviceNotifierName != null){
                Class<?> clazz = Class.forName(serviceNotifierName);
                if (clazz != null){
                    Constructor<?> ctor = clazz.getConstructor();
                    // The notifier gets the service first, then an immediate status update, so the
                    // notification reflects the current error and DND state.
                    serviceNotification = (ServiceNotification) ctor.newInstance();
                    if (serviceNotification != null) {
                        serviceNotification.setCoreService(this);
                        updateNotificationMessage();
                    }
                }
            }

        }
        catch(Exception e){
            Debugger.e(TAG, "Failed to load service notifier", e);
        }

        Debugger.i(TAG, "attempt to load serviceIntent");

        // serviceIntent is consulted only by storeComposeMessageContext to build the intent
        // resumed later.
        try{
            String serviceIntentName = getMetaDataString("serviceIntent");
            if ( serviceIntentName != null){
                Class<?> clazz = Class.forName(serviceIntentName);
                if (clazz != null){
                    Constructor<?> ctor = clazz.getConstructor();
                    serviceIntent = (ServiceIntent) ctor.newInstance();
                    if (serviceIntent != null) {
                        serviceIntent.setCoreService(this);
                    }
                }
            }
        }
        catch(Exception e) {
            Debugger.e(TAG, "Failed to load serviceIntent", e);
        }
    }

    /**
     * Construction order is load-bearing: the config is read before voice so voice starts with it,
     * voice exists before implicit DND reads the ringer mode, observer exists before the core that
     * takes it, and the core exists before the PTT state machine that takes its call manager. A
     * voice privacy key failure throws out of here and aborts onCreate.
     */
    private void createCoreInterfaces(){
        String debugDirectory = RealUtil.getDebugDirectoryName(this);

        jsonParser = new RealJsonParser();

        // Loads config.json or the legacy file into config when present; leaves config null on a
        // fresh install.
        getConfig();

        // Platform description handed to the core on every start; the version fields get real
        // values from setSoftwareversionString when the package info is readable.
        platformInfo = new PlatformInfo();
        platformInfo.platformId = PLATFORM_ID;
        platformInfo.messageCacheEnabled = false;
        platformInfo.messagesPerPage = MESSAGES_PER_PAGE;
        platformInfo.messageManagerAllowedOnCall = false;
        platformInfo.locationOsDriven = getMetaDataBoolean("locationOsDriven");
        platformInfo.softwareVersion = 0;
        platformInfo.softwareVersionString = "Unknown";
        setSoftwareversionString();

        // Null when no oauthClientId meta-data exists.
        platformInfo.clientId = getMetaDataString("oauthClientId");

        db = new RealDb(this);
        pim = new RealPim();

        Debugger.i(TAG, "create voice: " + config);
        voiceListener = new VoiceListener();
        // Tone file names come from the defaults with optional meta-data overrides; stored in-call
        // volumes come from AudioSettingsReal.
        voice = new RealVoice(this, getToneFilenames(), new AudioSettingsReal(), util);
        voice.setConfig(config);
        voice.configChange();
        voice.setListener(voiceListener);

        // Seeds implicit DND from the current ringer mode; with no config, or feature key 18 off,
        // it stays false.
        setImplicitDndFromRingerMode(getVoice().getRingerMode());

        Debugger.i(TAG, "register media button");
        // The media button receiver is wired statically: its listener and util are set on the
        // class, and voice receives the component name.
        remoteControlReceiver = new ComponentName(getPackageName(),
                RemoteControlReceiver.class.getName());
        remoteControlListener = new RemoteControlListener();
        RemoteControlReceiver.registerListener(remoteControlListener);
        RemoteControlReceiver.setUtil(this.util);
        voice.setRemoteControlReceiver(remoteControlReceiver);


        Debugger.i(TAG, "attempt to load generic PTT button");

        // Three optional button sources follow the same reflection pattern; each gets its own
        // GenericButtonListener carrying that source's debounceEvents() choice, which is passed on
        // every pressed and released call to the state machine.
        try{
            String genericPttButtonName = getMetaDataString("genericPttButton");
            if (genericPttButtonName != null){
                Class<?> clazz = Class.forName(genericPttButtonName);
                if (clazz != null){
                    Constructor<?> ctor = clazz.getConstructor();
                    genericPttButton = (GenericPttButton) ctor.newInstance();

                    if (genericPttButton != null){
                        genericPttButton.registerListener(new GenericButtonListener(genericPttButton.debounceEvents()));
                    }
                }
            }
        }
        catch(Exception e){
            Debugger.e(TAG, "Failed to load generic button receiver", e);
        }

        Debugger.i(TAG, "attempt to load generic button receiver");

        try{
            String genericButtonReceiverName = getMetaDataString("genericButtonReceiver");
            if (genericButtonReceiverName != null){
                Class<?> clazz = Class.forName(genericButtonReceiverName);
                if (clazz != null){
                    Constructor<?> ctor = clazz.getConstructor();
                    genericButtonReceiver = (GenericButtonReceiver) ctor.newInstance();

                    if (genericButtonReceiver != null){
                        registerReceiver(genericButtonReceiver, genericButtonReceiver.getIntentFilter());
                        genericButtonReceiver.registerListener(new GenericButtonListener(genericButtonReceiver.debounceEvents()));
                    }
                }
            }
        }
        catch(Exception e){
            Debugger.e(TAG, "Failed to load generic button receiver", e);
        }

        Debugger.i(TAG, "attempt to load generic bluetooth button");

        try{
            String genericBluetoothButtonName = getMetaDataString("genericBluetoothButton");
            if (genericBluetoothButtonName != null){
                Class<?> clazz = Class.forName(genericBluetoothButtonName);
                if (clazz != null){
                    Constructor<?> ctor = clazz.getConstructor();
                    genericBluetoothButton = (GenericBluetoothButton) ctor.newInstance();

                    if (genericBluetoothButton != null){
                        // The bluetooth button needs a context; it is not started here but by
                        // doGenericBluetoothButtonConnect once a matching device connects.
                        genericBluetoothButton.setContext(this);
                        genericBluetoothButton.registerListener(new GenericButtonListener(genericBluetoothButton.debounceEvents()));
                    }
                }
            }
        }
        catch(Exception e){
            Debugger.e(TAG, "Failed to load generic bluetooth button", e);
        }


        try{
            String genericButtonReceiverName2 = getMetaDataString("genericButtonReceiver2");
            if (genericButtonReceiverName2 != null){
                Debugger.i(TAG, "attempt to load generic button receiver");
                Class<?> clazz = Class.forName(genericButtonReceiverName2);
                if (clazz != null){
                    Constructor<?> ctor = clazz.getConstructor();
                    genericButtonReceiver2 = (GenericButtonReceiver) ctor.newInstance();

                    if (genericButtonReceiver2 != null){
                        registerReceiver(genericButtonReceiver2, genericButtonReceiver2.getIntentFilter());
                        genericButtonReceiver2.registerListener(new GenericButtonListener(genericButtonReceiver2.debounceEvents()));
                    }
                }
            }
        }
        catch(Exception e){
            Debugger.e(TAG, "Failed to load Kyocera button receiver", e);
        }


        // Performance monitor writing to the debug directory; processFeatureKeysAndSettings
        // enables it only with feature key 5.
        perfMon = new RealPerfMon(debugDirectory, new RealPerfMonObserver());

        // Initial service states: user DND from preferences, and silent mode equal to implicit DND
        // only when a config with feature key 18 exists; with no config it is false even if the
        // ringer is silent.
        serviceStates = new ServiceStates();
        serviceStates.dndMode = getUserDndEnabled();
        serviceStates.silentMode = (getConfig() != null)
            && getConfig().featureKeys[18]
            ?  getImplicitDndEnabled() : false;

        // The location mode read first only seeds serviceStates.location; initDutyModeFromPrefs
        // then sets userLocationState from the duty mode, so a stored locationMode does not reach
        // userLocationState at startup.
        initLocationModeFromPrefs();
        initDutyModeFromPrefs();

        // Voice privacy loads the jnivp native library and a key; loadKey returning false makes
        // this throw KeyInvalidException, which propagates out of onCreate.
        Boolean vpEnabled = getMetaDataBoolean("useVoicePrivacy");
        if ( vpEnabled == true){
            Debugger.e(TAG, "using voice privacy");
            System.loadLibrary("jnivp");
            vp = new RealVoicePrivacy();
            if (!loadKey()) {
                Debugger.e(TAG, "Failed to load/generate ECDSA key. Die");
                throw new KeyInvalidException("Failed to generate key pair");
            }
        }

        messageDb = new MessageDatabase(this);
        messageDbListener = new MessageDbListener();
        messageDb.registerListener(messageDbListener);
        recentsDb = new RecentsDatabase(this);
        observer = new CoreObserver(this);

        // A SocketException while building the network is printed and ignored, leaving network and
        // networkObserver null for the core.
        try {
            createNetwork();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // Posts the initial message notification from the stored database counts before the core
        // starts.
        messageNotifyInit();

        // The state machine needs the core's call manager and the observer needs the state machine
        // to route button events, so these steps follow createCore.
        createCore();
        pttBSM = new PTTButtonStateMachine(this, core.getCallManager(), voice);
        pttBSM.setListener(new PttButtonStateChangeListener());
        observer.setPttBsm(pttBSM);
    }

    /**
     * The observer supplies the lower-layer state, network type and signal strength, and receives
     * the core's network listener through registerListener.
     */
    private void createNetwork() throws SocketException {
        Debugger.i(TAG, "LMR: createNetwork: ");
        network = new RealNetwork();
        networkObserver = new NetworkObserver();
        network.registerObserver(networkObserver);
    }

    /**
     * The core is built from every adapter created above, with vp null when voice privacy is off;
     * each of its managers then gets the matching observer from CoreObserver.
     */
    protected void createCore() {
        core = Factory.createMain(observer, db, network, pim, util,
                voice, vp, jsonParser, 1);
        core.registerObserver(observer);
        core.getCallManager()
                .registerObserver(observer.getCallManagerObserver());
        core.getListManager().registerObserver(observer
                .getListManagerObserver());
        core.getLocationManager()
                .registerObserver(observer.getLocationManagerObserver());
        core.getMessageManager()
                .registerObserver(
                        observer.getMessageManagerObserver());
    }

    /**
     * Reconciles the RealLocation instance with feature keys 0 and 1, the user location state and
     * the platform location settings. The work is posted to the handler, so callers only schedule
     * it. Example: key 0 off, key 1 on and user state 0 keep an instance, deregister it from the
     * core and call getCurrentLocation(true).
     */
    protected void createLocation() {
        handler.post(new Runnable() {
            public void run() {
                // Every condition must hold to keep location: observer support, a config with key
                // 0 or 1, and the platform reporting location available and enabled; otherwise the
                // else branch tears the instance down.
                if (observer.locationSupported
                        && (config != null)
                        && (config.featureKeys[0] || config.featureKeys[1])
                        && RealLocation.isLocationAvailable(CoreService.this)
                        && RealLocation.isLocationEnabled(CoreService.this)) {
                    // An instance is needed when key 0 is on with user location on, or when key 1
                    // is on regardless of the user.
                    if ((config.featureKeys[0]
                            && (userLocationState == 1))
                            || config.featureKeys[1]) {
                        if (location == null) {
                            Debugger.i(TAG, "create real location");
                            location = new RealLocation(CoreService.this, util);
                            location.setServiceListener(new LocationListener());
                        }
                    } else if (location != null) {
                        Debugger.i(TAG, "destroy real location");
                        core.registerLocation(null);
                        location.realStop();
                        location = null;
                    }
                    // Only key 0 with user location on registers the instance with the core;
                    // otherwise the core gets null, even if an instance is kept for key 1.
                    if (config.featureKeys[0]
                            && (userLocationState == 1)) {
                        Debugger.i(TAG, "register location with core");
                        core.registerLocation(location);
                    } else {
                        Debugger.i(TAG, "deregister location with core");
                        core.registerLocation(null);
                    }
                    // Reached only with key 1 on, so the instance above was just kept or created
                    // and is not null here.
                    if ((!config.featureKeys[0] || (userLocationState == 0))
                            && (config.featureKeys[1])) {
                        Debugger.i(TAG, "stop updating core location");
                        location.getCurrentLocation(true);
                    }
                } else {
                    // Location became unavailable or disabled: drop the instance and the core's
                    // reference. With no instance but features wanting location, log when the
                    // availability check is the part that failed.
                    if (location != null) {
                        Debugger.i(TAG, "destroy real location");
                        if (core != null) {
                            core.registerLocation(null);
                        }
                        location.realStop();
                        location = null;
                    } else if (observer.locationSupported
                            && (config != null)
                            && (config.featureKeys[0] || config.featureKeys[1])) {
                        boolean isAvailable = RealLocation
                                .isLocationAvailable(CoreService.this);
                        if (!isAvailable) {
                            Debugger.e(TAG,
                                    "GooglePlayServices returned "
                                            + isAvailable);
                        }
                    }
                }
            }
        });
    }

    /**
     * Three outcomes: with no config, the autoProvisionWithSerialNumber meta-data on and no
     * provision file, the serial number is sent as the activation code; with a config or a
     * provision file, doRegister starts the core; otherwise nothing starts until an activation
     * code arrives.
     */
    @SuppressLint("DefaultLocale")
    protected void startCore() {
        Debugger.i(TAG, "startCore");
        this.state = CsState.SOFTARE_VALID;

        if (voice != null) {
            voice.waitInit();
        }
        getConfig(); // get the config if it exists

        if (config == null && getMetaDataBoolean("autoProvisionWithSerialNumber")
                && getProvisionConfig() == null) {
            String sn = getSerialNumber();
            Debugger.i(TAG, "Do auto provision with serial number: " + sn);
            core.provisionActivate(sn, platformInfo, serviceStates);
        } else if (config != null || provisionConfig != null) {
            doRegister();
        }
    }

    /**
     * activationCode must be non-empty, since substring(1) is taken on it. A code equal to the
     * serial number, or to the serial number after its first character, e.g. XABC123 for serial
     * ABC123, is treated as serial-based and the stored code is removed; any other code is saved
     * in upper case.
     */
    public void startCore(String activationCode) {
        Debugger.i(TAG, "startCore with activationCode");
        this.state = CsState.SOFTARE_VALID;

        if (voice != null) {
            // give it a moment to wake up if needed (don't need to wait for it
            // to become fully functional)
            voice.waitInit();
        }
        getConfig(); // get the config if it exists

        String sn = getSerialNumber();
        if (activationCode.equals(sn) || activationCode.substring(1).equals(sn)) {
            Debugger.i(TAG, "This device uses serial number instead of activation code.");
            setActivationCode(null);
        } else {
            setActivationCode(activationCode);
        }

        // The code is sent for activation only without any stored configuration; with either file
        // present the stored data is used instead.
        if ((config == null) && (provisionConfig == null)) {
            core.provisionActivate(activationCode, platformInfo, serviceStates);
        } else {
            doRegister();
        }
    }

    /**
     * Drops the in-memory config, not the file, so doRegister skips feature-key processing and
     * starts from provisionConfig; if provisionConfig is also null, nothing starts.
     */
    public void startCoreWithProvisionConfig() {
        Debugger.i(TAG, "startCore with provisionConfig");
        this.state = CsState.SOFTARE_VALID;

        if (voice != null) {
            // give it a moment to wake up if needed (don't need to wait for it
            // to become fully functional)
            voice.waitInit();
        }
        config = null;
        doRegister();
    }

    /**
     * Calls core.stop(false) only when the core reports that it is running; a stopped core is left
     * alone.
     */
    protected void stopCore() {
        Debugger.i(TAG, "stopCore");
        if (core.isRunning()) {
            core.stop(false);
        }
    }

    /**
     * Resets the error state to no-config, clears notifications and cleans up voice before
     * stopping the core.
     */
    protected void destroyCore(boolean die) {
        Debugger.i(TAG, "destroyCore, die=" + die);

        serverError = true;
        errorBits = ERROR_BIT_NO_CONFIG;

        cancelNotifications();

        // stopServiceWhenUnregistered is set before either path below so that unregistered() sees
        // it. With die true, core is dropped at the end, and the next onStartCommand rebuilds it.
        this.stopServiceWhenUnregistered = die;

        if (voice != null) {
            voice.cleanup(0);
        }

        if (core != null && core.isRunning()) {
            int sessionState = core.getSessionState();

            // Session states 4 through 8 go through core.stop(true); any other state, or a core
            // that is absent or not running, calls unregistered() at once, so teardown or the
            // network check happens right here.
            if (sessionState == 4 || sessionState == 5 || sessionState == 6
                    || sessionState == 7 || sessionState == 8) {
                core.stop(true);
            } else {
                unregistered();
            }
        } else {
            unregistered();
        }

        if (die) core = null;

        // Reset CoreObserver so that a recreated UI requests its data from the
        // service again.
        observer.reset();
    }

    /**
     * Applies the feature keys, records the current network type for voice and the core, then
     * starts from the full configuration if present, else from provisioning data; with neither,
     * nothing starts.
     */
    private void doRegister() {
        Debugger.i(TAG, "doRegister");
        processFeatureKeysAndSettings();
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null without an active network; the previous network type
        // values are kept in that case.
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        if ( netInfo != null){

            int type = netInfo.getType();
            int subtype = netInfo.getSubtype();
            setNetworkType(type, subtype);
        }

        if (config != null) {
            core.start(config, platformInfo, serviceStates);
        } else if (provisionConfig != null) {
            core.startWithProvisionConfig(provisionConfig, platformInfo, serviceStates);
        }
    }

    /**
     * Pushes config-dependent settings to the components; returns false and changes nothing
     * without a config. Called from doRegister and setConfig.
     */
    public boolean processFeatureKeysAndSettings() {
        if (config == null) {
            return false;
        }


        // The message store is scoped by the configured username.
        if (messageDb != null){
            messageDb.setUsername(config != null ? config.username : null);
        }

        // Enable perfMon flag
        if (perfMon != null) {
            // Performance monitoring is on only with feature key 5; it then uploads every 600000
            // ms, ten minutes, and is registered with the core. With the key off the core gets
            // null.
            if (config.featureKeys[5]) {
                perfMon.setEnabled(true);
                perfMon.setUsername(config.username);
                perfMon.setServerUrl(config.serverUrl);
                perfMon.setSoftwareVersion(platformInfo.softwareVersionString);
                perfMon.setPlatformId(platformInfo.platformId);
                perfMon.setUploadPeriod(600000L);
                core.registerPerfMon(perfMon);
            } else {
                perfMon.setEnabled(false);
                core.registerPerfMon(null);
            }
        }
        // Location
        if (config.featureKeys[0]
                || config.featureKeys[1]) {
            // create? destroy? and/or register with core as appropriate
            createLocation();
        }

        // With feature key 18 and a voice engine, implicit DND follows the ringer mode; otherwise
        // disableDnd(true) clears user DND, implicit DND and every contact and group block in the
        // core.
        if (config.featureKeys[18] && getVoice() != null) {
            setImplicitDndFromRingerMode(getVoice().getRingerMode());
        } else {
            disableDnd(true);
        }

        // Media button handling takes the headset type from the headset sound profile.
        RemoteControlReceiver
                .setHeadsetType(((config != null) ? config.headsetSoundProfile.headsetType.use
                        : 0));

        // The bluetooth button and duty mode are re-evaluated for the new config; without feature
        // key 10 the duty mode is forced to 1.
        doGenericBluetoothButtonConnect();

        setDefaultDutyMode();

        // Applies the display name override and configures DisplayNameFactory from the held
        // config.
        setConfigAmr(config);

        return true;
    }

    // //////////////////////////////////////////////////////
    //
    // Settings that are only settable locally (not in config
    // or provisioning
    //
    // //////////////////////////////////////////////////////
    protected boolean getUserDndEnabled() {
        // User DND lives in the private preferences under dnd, default false, and survives
        // restarts.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean("dnd", false);
    }

    /**
     * Writes the preference only; setUserDndEnabled also pushes the change to the core, while
     * disableDnd calls this and updates afterwards itself.
     */
    protected void setUserDndEnabledPref(boolean on) {
        Debugger.i(TAG, "setUserDnd " + on);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("dnd", on);
        editor.commit();
    }

    /**
     * Persists user DND, then recomputes the service states and forces a core update.
     */
    protected void setUserDndEnabled(boolean on) {
        setUserDndEnabledPref(on);
        updateCoreServiceStates(true);
    }

    protected boolean getImplicitDndEnabled() {
        return implicitDnd;
    }

    /**
     * Stored only in memory; every change forces a core update.
     */
    protected void setImplicitDndEnabled(boolean on) {
        this.implicitDnd = on;
        updateCoreServiceStates(true);
    }

    /**
     * Implicit DND is on only with feature key 18 and either vibrate mode with
     * activateDndInVibrateMode or silent mode with activateDndInSilentMode; normal ringer mode, or
     * the matching setting off, gives off. The core is updated only when the value flips, so
     * silent to vibrate with both settings on changes nothing.
     */
    protected void setImplicitDndFromRingerMode(int ringerMode) {
        boolean oldDnd = implicitDnd;
        boolean newDnd = false;
        Debugger.i(TAG, "setImplicitDnd: old=" + oldDnd + ", RM=" + ringerMode);
        Configuration cfg = getConfig();

        if ((cfg != null) && (getConfig().featureKeys[18])) {
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                if (config != null && config.activateDndInVibrateMode.use) {
                    newDnd = true; // vibrate mode is "silent"
                    Debugger.i(TAG, "setImplictDndOn");
                }
            } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                if (config != null && config.activateDndInSilentMode.use) {
                    newDnd = true; // silent mode
                    Debugger.i(TAG, "setImplictDndOn");
                }
            }
        }
        if (oldDnd != newDnd) {
            setImplicitDndEnabled(newDnd);
        }
    }

    /**
     * Clears implicit DND and updates the core only when it is on.
     */
    protected void disableImplicitDnd() {
        Debugger.i(TAG, "disableImplicitDnd: old=" + implicitDnd);
        if (implicitDnd) {
            setImplicitDndEnabled(false);
        }
    }

    /**
     * Persists the duty mode and mirrors it into serviceStates and userLocationState (1 turns user
     * location on, any other value off), then re-evaluates location and forces a core update.
     */
    protected void setDutyMode(int mode) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("dutyMode", mode);
        editor.commit();
        serviceStates.dutyMode = mode;

        if (mode == 0x01) {
            userLocationState = 1;
        } else {
            userLocationState = 0;
        }
        createLocation();
        updateCoreServiceStates(true);
    }

    /**
     * Without feature key 10 the duty mode is forced to 1, which also turns user location on; with
     * it the stored mode stays and only the notification refreshes.
     */
    private void setDefaultDutyMode() {
        if (!config.featureKeys[10]) {
            setDutyMode(0x01);
        } else {
            updateNotificationMessage();
        }
    }

    /**
     * Duty mode 1 is the default when nothing is stored.
     */
    private void initDutyModeFromPrefs() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        serviceStates.dutyMode = settings.getInt("dutyMode", 1);
        if (serviceStates.dutyMode == 0x01) {
            userLocationState = 1;
        } else {
            userLocationState = 0;
        }
    }

    protected int getDutyMode() {
        return serviceStates.dutyMode;
    }

    /**
     * Unlike setDutyMode, this writes the value straight into userLocationState, so createLocation
     * acts on it only when it equals 1 and updateCoreServiceStates copies it as given.
     */
    protected void setLocationMode(int mode) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("locationMode", mode);
        editor.commit();
        userLocationState = mode;
        createLocation();
        updateCoreServiceStates(true);
    }

    /**
     * Default location mode 1 when nothing is stored.
     */
    private void initLocationModeFromPrefs() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        serviceStates.location = settings.getInt("locationMode", 1);
    }

    protected int getLocationMode() {
        return userLocationState;
    }

    /**
     * Build number of the app that last wrote config.json through setConfig; getConfig forces
     * re-registration when it differs from the installed build, and it reads -1 when never
     * written.
     */
    private void setConfigBuildNumber(int buildNumber) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("configBuildNumber", buildNumber);
        editor.commit();
    }

    private int getConfigBuildNumber() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt("configBuildNumber", -1);
    }

    /**
     * Highest version for which a non-forced update notice was shown; softwareUpdateNotify
     * compares new versions with it.
     */
    private void setSoftwareUpdateNotifyVersion(int version) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("softwareUpdateNotifyVersion", version);
        editor.commit();
    }

    int getSoftwareUpdateNotifyVersion() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt("softwareUpdateNotifyVersion", 0);
    }

    // //////////////////////////////////////////////////////
    //
    // Core facilitators
    //
    // //////////////////////////////////////////////////////

    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * currPage is 1-based: page 3 with 20 per page asks the database for 20 entries from offset
     * 40; page 0 would give a negative offset.
     */
    protected MessageMetaData[] getMessageList(int currPage) {
        int messagesPerPage = platformInfo.messagesPerPage;
        return messageDb.getMessageMetaData(
                (currPage - 1) * messagesPerPage, messagesPerPage);
    }

    /**
     * The core is told first; locally status 2 removes the message, which purgeOldMessages relies
     * on, while any other status is stored.
     */
    protected void statusMessage(int mid, int status) {
        getMessageManager().statusMessage(mid, status);
        if (status == 2) {
            messageDb.deleteMessage(mid);
        } else {
            messageDb.statusMessage(mid, status);
        }

    }

    /**
     * Recomputes the DND, silent and location states; the changed argument forces a core update,
     * and a location change forces one as well. When no core update happens, the observer alone is
     * told.
     */
    private void updateCoreServiceStates(boolean changed) {
        if (serviceStates == null) {
            return;
        }

        // An active emergency burst masks both DND flags in the states sent to the core; the
        // stored preferences keep their values.
        boolean inEmergency = isEmergencyCallActive();
        serviceStates.dndMode = inEmergency ? false : getUserDndEnabled();
        serviceStates.silentMode = (getConfig() != null)
                && getConfig().featureKeys[18] && !inEmergency
                ? getImplicitDndEnabled() : false;

        Debugger.i(TAG, "updateCoreServiceStates: dnd: " + serviceStates.dndMode + ", " +
                serviceStates.silentMode + ", " + inEmergency);

        // Location reported to the core is the user state while the platform provider is on, else
        // 0; e.g. user state 1 with the provider turned off changes 1 to 0 and forces a core
        // update.
        boolean locationProviderOn = RealLocation.isLocationEnabled(this);
        Debugger.i(TAG, "location provider state: " + serviceStates.location);
        if (locationProviderOn) {
            if (serviceStates.location != userLocationState) {
                changed = true;
            }
            Debugger.i(TAG, "location provider on: " + changed);
            serviceStates.location = userLocationState;
        } else {
            if (serviceStates.location != 0) {
                changed = true;
            }
            Debugger.i(TAG, "location provider off: " + changed);
            serviceStates.location = 0;
        }

        updateNotificationMessage();

        if (changed && core != null){
            core.updateServiceStates();

            // Location is registered with the core again when feature key 0 is on and either
            // neither key 9 nor key 10 is on or user location is on.
            if (config != null
                    && (!(config.featureKeys[10] || config.featureKeys[9]) || (userLocationState != 0))
                    && config.featureKeys[0]) {
                Debugger.i(TAG, "updateCoreServiceStates: registerLocation");
                core.registerLocation(location);
            }
        } else if (observer != null) {
            observer.serviceStateUpdate();
        }
    }

    // The core stores a configuration here on its own thread while getConfig, on the activation
    // task's or the UI's, sets config to null as long as no file exists: the two take the service's lock.
    public synchronized void setConfig(Configuration configuration) {
        // A configuration carrying feature key 21 triggers a debug upload: the flag is cleared
        // before merging, so the saved config has it off, and the zip is built and mailed on a new
        // thread so setConfig returns without waiting.
        if( configuration != null && configuration.featureKeys[21]){
            Debugger.w(TAG, "Got FK_SEND_DEBUG_LOG. Doing email support");
            configuration.featureKeys[21] = false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This getConfig blocks on the service lock until the synchronized setConfig
                    // has returned, so the thread sees the merged config.
                    Configuration config = getConfig();
                    String serverName = getEnterpriseServerName();
                    if (serverName == null) {
                        serverName = "UNKNOWN";
                    }
                    String phone = getMobileNumber();
                    if (phone == null) {
                        phone = "UNKNOWN";
                    }
                    String debugSubject = "Subject: " +
                            (serviceResources != null ? serviceResources.getDebugSubject()
                                    : "Unknown Android Debug: ");
                    debugSubject += (config != null ? config.username + "@" + serverName
                            : "Unconfigured: Phone Number: " + phone);
                    String debugData = debugSubject + '\n'
                            + "Message: Auto-generated by FK_SEND_DEBUG_LOG\n"
                            + getDebugInformation();
                    byte[] zipData = getDebugZip(debugData);
                    // The zip goes out through the core; getDebugZip returns null if the archive
                    // could not be written.
                    core.emailSupport(zipData);
                }
            }).start();
        }

        // First configuration: an empty one is created so the incoming values can be merged into
        // it.
        if (config == null) {
            config = new Configuration();
        }

        // Bluetooth is disabled on releases before API 14 ahead of the merge;
        // updateConfigFromSettings applies the same rule.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            config.allowBluetooth.use = false;
        }

        // Headset normalisation applies to the held config, the display name override to the
        // incoming one, and the merge then copies the incoming values by version.
        normalizeHeadsetType(config);
        setConfigAmr(configuration);
        config.copyWithVersionCompare(configuration);

        // The merged config is mirrored into the default shared preferences before voice and the
        // file see it.
        updateSettingsFromConfig();

        if (voice != null) {
            voice.setConfig(config);
            voice.configChange();
        }

        // The build number is recorded only when the write succeeds, so after a failed write
        // getConfig forces re-registration on its next file load.
        if (writeConfig(CONFIG_FILE_JSON,
                jsonParser.getConfigurationParser().asJsonString(config))) {
            setConfigBuildNumber(getBuildNumber());
        }

        processFeatureKeysAndSettings();

        // A merged config exists now, so the no-config error bit is cleared.
        updateErrorBits(0, ERROR_BIT_NO_CONFIG);
        updateNotificationMessage();
    }

    public boolean wasConfigUpdated(){
        // Delegates to the observer, which tracks configuration updates.
        return observer.wasConfigUpdated();
    }

    /**
     * Kept in memory and written at once to provision.json; a write failure is only logged.
     */
    public void setProvisionConfig(Configuration.ProvisionInfo provisionConfig ) {
        this.provisionConfig = provisionConfig;
        writeConfig(PROVISION_CONFIG_FILE_JSON, jsonParser.getConfigurationParser().asJsonString(provisionConfig));
    }

    /**
     * Lazy load: config.json first, then the legacy file. A legacy config is refreshed from the
     * user settings and its tokens are zeroed, forcing a new registration while keeping the
     * username. Once loaded, later calls return the cached object without touching the files.
     */
    public synchronized Configuration getConfig() {
        if (config == null) {
            readConfigJson();
            if (config == null) {
                readConfigOld();
                if (config != null) {
                    Debugger.i(TAG, "Read in old style config. Force config update");
                    // updateConfigFromSettings calls getConfig again; config is already set and
                    // the lock is reentrant, so the nested call returns at once.
                    updateConfigFromSettings();

                    // keep the current username but force a re-register
                    config.userToken = 0;
                    config.globalToken = 0;
                }
            }

            if (config != null) {
                normalizeHeadsetType(config);
                setConfigAmr(config);

                // A config written by another build, including -1 when none was recorded, keeps
                // its username but has both tokens zeroed to force re-registration.
                int configVersion = getConfigBuildNumber();
                int buildNumber = getBuildNumber();
                if ( (configVersion != buildNumber) ) {
                    Debugger.w(TAG, "Version number mismatch. Force config update. " + configVersion + " != " + buildNumber);

                    // keep the current username but force a re-register
                    config.userToken = 0;
                    config.globalToken = 0;

                    // Configs from builds below 300 get defaultCallee moved from the default
                    // preferences into the config, marked version 1 and shown, and the file is
                    // rewritten at once.
                    if ( (configVersion < 300) ) { // Convert old defaultCallee strings to new config
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                        String callee = null;
                        if (settings != null) {
                            callee = settings.getString("defaultCallee", null);
                        }
                        if ( (callee != null) && (!callee.equals("")) ) {
                            Debugger.w(TAG, "Set defaultCallee in config to " + callee);
                            config.defaultCallee.version = 1;
                            config.defaultCallee.show = true;
                            config.defaultCallee.use = callee;
                            writeConfig(CONFIG_FILE_JSON,
                                    jsonParser.getConfigurationParser().asJsonString(config));
                        }
                    }
                }
                // The loaded config is logged, the no-config bit cleared and the notification
                // refreshed.
                printConfig();
                updateErrorBits(0, ERROR_BIT_NO_CONFIG);
                updateNotificationMessage();
            }
        }
        return config;
    }

    /**
     * Reads provision.json only while no provisioning data is held; a missing or unparsable file
     * leaves null and the next call tries again.
     */
    Configuration.ProvisionInfo getProvisionConfig(){
        if ( provisionConfig == null){
            readProvisionConfig();
        }

        return provisionConfig;
    }

    private void readProvisionConfig() {
        provisionConfig = null;
        try {
            InputStream inputStream = openFileInput(PROVISION_CONFIG_FILE_JSON);
            if (inputStream != null) {

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Line breaks are dropped while joining; the writer stores the JSON as one string.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                String provisionConfigJSON = stringBuilder.toString();
                Debugger.i(TAG, "ProvisionConfigJSON: " + provisionConfigJSON);

                provisionConfig = jsonParser.getConfigurationParser()
                        .parseProvisionConfigFile(provisionConfigJSON);
            }
        } catch (Exception e) {
            Debugger.e(TAG, "error reading config file: " + e.toString());
            provisionConfig = null;
        }
    }

    /**
     * Any failure, including a missing file, leaves config null so getConfig falls back to the
     * legacy format.
     */
    private void readConfigJson() {
        try {
            InputStream inputStream = openFileInput(CONFIG_FILE_JSON);
            if (inputStream != null) {

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                String configJSON = stringBuilder.toString();
                Debugger.i(TAG, "ConfigJSON: " + configJSON);

                config = jsonParser.getConfigurationParser().parseConfigurationFile(configJSON);
            }
        } catch (Exception e) {
            Debugger.e(TAG, "error reading config file: " + e.toString());
            config = null;
        }
    }

    /**
     * Tries the current legacy parser, then reopens the file for the older-format parser when the
     * first returns null; a missing file or any error leaves config null.
     */
    private void readConfigOld(){
        Debugger.i(TAG, "readConfig");

        try {
            FileInputStream fis = openFileInput(CONFIG_FILE);
            config = ConfigInfo.parse(fis);
            fis.close();

            if (config == null) {
                Debugger.e(TAG, "no config. try to read old format");

                fis = openFileInput(CONFIG_FILE);
                InputStreamReader isr = new InputStreamReader(fis);
                config = ConfigInfo.parseOld(isr);
                fis.close();
            }

            // Certificate data is logged as hex only on this legacy path.
            if (config != null) {
                if (config.certificate != null) {
                    Debugger.i(TAG,
                            "certificate: " + Helpers.toHexString(config.certificate.getBytes()));
                }
                if (config.certBundle != null) {
                    Debugger.i(TAG,
                            "certBundle: " + Helpers.toHexString(config.certBundle.getBytes()));
                }
            }
        } catch (FileNotFoundException ex) {
            Debugger.i(TAG, "config file does not exist");
            config = null;
        } catch(Exception e){
            e.printStackTrace();
            config = null;
        }
    }

    private void printConfig(){
        Debugger.i(TAG, "printConfig (ConfigBuildNumber: " + getConfigBuildNumber() + ")");
        if (config != null) {

            Debugger.i(TAG, "username: " + config.username);
            Debugger.i(TAG, "userToken: " + config.userToken);
            Debugger.i(TAG, "serverName: " + config.serverName);
            Debugger.i(TAG, "serverPort: " + config.serverPort);
            Debugger.i(TAG, "serverUrl: " + config.serverUrl);
            Debugger.i(TAG, "globalToken: " + config.globalToken);
            Debugger.i(TAG, "certBundle: " + config.certBundle);
            Debugger.i(TAG, "callPriority: " + (config.callPriority != null ? config.callPriority : "null"));

            // Loop bounds 22, 2 and 5 are the feature key, feature key string and feature key int
            // counts also used by getDebugInformation.
            for (int i = 0; i < 22; i++) {
                Debugger.i(TAG,
                        "FeatureKey[" + i + "] " + FeatureKey.getName(i) + ": "
                                + config.featureKeys[i]);
            }
            for (int i = 0; i < 2; i++) {
                Debugger.i(TAG,
                        "FeatureKeyString[" + i + "] " + FeatureKeyString.getName(i) + ": "
                                + config.featureKeyStrings[i]);
            }
            for (int i = 0; i < 5; i++) {
                Debugger.i(TAG,
                        "FeatureKeyInt[" + i + "] " + FeatureKeyInt.getName(i) + ": "
                                + config.featureKeyInts[i]);
            }
        }
    }

    /**
     * MODE_PRIVATE replaces the file's contents; returns false on any failure so callers can skip
     * recording the build number.
     */
    private boolean writeConfig(String configFile, String configJSON) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    openFileOutput(configFile, Context.MODE_PRIVATE));
            Debugger.i(TAG, "writeConfig " + configFile + "=" + configJSON);
            outputStreamWriter.write(configJSON);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            return true;
        } catch (Exception e) {
            Debugger.e(TAG, "writeConfig failure");
            Debugger.exception(e);
            return false;
        }
    }

    /**
     * Provisioning data is dropped along with the config unless the config came with an
     * oauthConfig; the voice privacy key file is kept either way. Afterwards the no-config error
     * is raised and failure display is turned back on.
     */
    protected void deleteConfig() {
        if (config != null && (config.oauthConfig == null)) {
            deleteProvisionConfig(false);
        }
        config = null;
        deleteFile(CONFIG_FILE);
        deleteFile(CONFIG_FILE_JSON);

        messageDb.setUsername(null);
        updateErrorBits(ERROR_BIT_NO_CONFIG, 0);
        displayFailureNotification = true;
        updateNotificationMessage();
    }

    /**
     * removeUniqueId true also deletes the voice privacy key file, so loadKey generates a new key
     * on the next start.
     */
    protected void deleteProvisionConfig(boolean removeUniqueId) {
        Debugger.i(TAG, "deleteProvisionConfig");
        provisionConfig = null;
        deleteFile(PROVISION_CONFIG_FILE_JSON);
        if (removeUniqueId == true) {
            deleteFile(KEY_FILE);
        }
    }

    protected void resetDb() {
    	// Resets the database adapter handed to the core, if it exists.
    	if ( db != null)
    		db.reset();
    }

    public String getEnterpriseServerName() {
        String enterpriseServerName = null;
        if (config != null) {
            enterpriseServerName = config.serverName;
            if (config.serverUrl != null) {
                int httpOffset = config.serverUrl.indexOf('/', 8);
                if (httpOffset > 0) {
                    int start = httpOffset + 1;
                    int end = config.serverUrl.indexOf('/', start);
                    if (end > 0) {
                        enterpriseServerName = config.serverUrl.substring(start, end);
                    }
                }
            }
        }
        return enterpriseServerName;
    }

    /**
     * Loads the key from KEY_FILE; if that fails, a new key is generated into the same file.
     * Returns false when both fail or when voice privacy is off.
     */
    private boolean loadKey() {
        if (vp != null) {
            Debugger.i(TAG, "load vp key");
            boolean result = false;
            try {
                result = vp.loadKey(openFileInput(KEY_FILE));
            } catch (Exception e) {
                Debugger.e(TAG, "Failed to load VP key: " + e.toString());
            }

            if (result) {
                return true;
            }
            Debugger.i(TAG, "could not read key. try to make new one");

            try {
                if (vp.generateKey(openFileOutput(KEY_FILE, Context.MODE_PRIVATE))) {
                    return true;
                } else {
                    Debugger.e(TAG, "could not generate and save key");
                }
            } catch (Exception e) {
                Debugger.exception(e);
            }
        } else {
            Debugger.i(TAG, "no vp");
        }
        return false;
    }

    //////////////////////////////////////////////////////////////
    //
    //   Android service related code
    //
    //////////////////////////////////////////////////////////////

    // called on first binding only
    @Override
    public IBinder onBind(Intent intent) {
        Debugger.i(TAG, "onBind: " + intent);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Debugger.i(TAG, "onUnbind: " + intent);

        // leave binder around; if re-bound later then onRebind is called
        return true;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debugger.i(TAG, "onStartCommand: Intent: " +
                (intent != null ? intent.getPackage() + "/" + intent.getAction() : "null"));

        // A service torn down by destroyCore(true) has core null; onCreate is called again to
        // rebuild every component and register the receivers before the intent is handled.
        if (core == null) {
            onCreate();
        }

        if (intent != null && START_EMERGENCY_CALL.equals(intent.getAction())) {
            Debugger.i(TAG, "onStartCommand: start emergency call: " + getCore() + ", " +
                    isEmergencyCallActive());
            if (getCore() != null && !isEmergencyCallActive()) {
                startEmergencyCall();
            }
        } else if (intent != null && CANCEL_EMERGENCY_CALL.equals(intent.getAction())) {
            Debugger.i(TAG, "onStartCommand: cancel emergency call: " + getCore() + ", " +
                    isEmergencyCallActive());
            if (getCore() != null && isEmergencyCallActive()) {
                cancelEmergencyCall();
            }
        }

        // Any start command restarts a stopped core through startCore with its stored config or
        // auto-provisioning.
        if ( core != null && !core.isRunning()){
        	startCore();
        }

        // START_REDELIVER_INTENT makes the system restart the service and redeliver the last
        // intent if the process is killed.
        return START_REDELIVER_INTENT;
    }


    //////////////////////////////////////////////////////////////
    //
    //   Notifications
    //
    //////////////////////////////////////////////////////////////

    protected void setServerError(boolean error) {
        // Only a change logs and refreshes the notification, and clearing the error also resets
        // state; the network check runs on every call.
        if (serverError != error) {
            serverError = error;
            Debugger.i(TAG, "setServerError: " + error);
            if(!error)
            {
            	state = CsState.SOFTARE_VALID;
            }
            updateNotificationMessage();
        }

        checkNetworkStatus();
    }

    /**
     * Status precedence: ERROR when failure display is on and the server is in error,
     * network.isLowerLayerUp(false) reports down or any error bit is set; else DND when user or
     * implicit DND is on and no emergency burst runs; else NORMAL. The duty mode goes along for
     * display.
     */
    public void updateNotificationMessage() {
        if (serviceNotification != null) {
            Debugger.i(TAG, "Update Notification: " + "serverError: " + serverError + ", lowerLayerUp: " + network.isLowerLayerUp(false) +
                            ", errorBits: 0x" + Integer.toHexString(errorBits) + ", display: " + displayFailureNotification);
            ServiceNotification.Status status = ServiceNotification.Status.NORMAL;

            if (displayFailureNotification
                    && (serverError || !network.isLowerLayerUp(false) || errorBits > 0)) {
                Debugger.i(TAG,
                        "set error status icon");
                status = ServiceNotification.Status.ERROR;
            } else if ((getUserDndEnabled() || getImplicitDndEnabled()) && !isEmergencyCallActive()) {
                Debugger.i(TAG, "set dnd status icon");
                status = ServiceNotification.Status.DND;
            }

            serviceNotification.statusUpdate(status, serviceStates.dutyMode);
        }
    }

    public void updateServiceNotification(Notification notification) {
        // Foreground notification uses id 1, the same id cancelNotifications cancels.
        startForeground(1, notification);
    }

    /**
     * Both notify paths read the counts from messageDb; the last argument is true only for this
     * initial call.
     */
    private void messageNotifyInit() {
        if (serviceNotification != null) {
            serviceNotification.messageNotify(messageDb.getNewMessageCount(),
                messageDb.getUnopenedMessageCount(),
               getNewMessageMetaData(0, messageDb
                       .getNewMessageCount()), true);
            updateNotificationMessage();
        }
    }

    public void messageNotify(int newCount, int unopenedCount) {
        if (serviceNotification != null) {
            serviceNotification.messageNotify(messageDb.getNewMessageCount(),
                    messageDb.getUnopenedMessageCount(),
                    getNewMessageMetaData(0, messageDb.getNewMessageCount()), false);
            updateNotificationMessage();
        }
    }

    /**
     * Returns up to count unread messages from others: entries with no sender, sent by this user
     * or with a nonzero status are skipped. Without a config the list is empty.
     */
    private List<MessageMetaData> getNewMessageMetaData(int offset, int count) {
        List<MessageMetaData> newList = new ArrayList<MessageMetaData>(0);
        MessageMetaData[] metaData = messageDb.getMessageMetaData(0, count);

        if ((metaData != null) && (config != null)) {
            int numAdded = 0;
            for (int i = 0; (i < metaData.length) && (numAdded < count); i++) {
                if ((metaData[i] == null) || (metaData[i].from == null)
                        || (metaData[i].from.equals(config.username))
                        || (metaData[i].status != 0)) {
                    continue;
                }
                newList.add(metaData[i]);
                numAdded++;
            }
        }

        return newList;
    }

    /**
     * Stores the failure display choice and refreshes the notification at once.
     */
    protected void failureNotify(boolean on) {
        Debugger.i(TAG, "serviceFailureNotify: " + on);
        displayFailureNotification = on;
        updateNotificationMessage();
    }

    protected boolean getFailureNotifyState() {
        Debugger.i(TAG, "getFailureNotifyState: " + displayFailureNotification);
        return displayFailureNotification;
    }

    /**
     * Update the service error bits
     *
     * @param setBits bits to set
     * @param resetBits bits to clear
     */
    protected void updateErrorBits(int setBits, int resetBits) {
        // Clears first, then sets, so a bit in both masks ends up set; e.g. errorBits 0x04 with
        // set 0x01 and clear 0x04 becomes 0x01.
        errorBits &= ~resetBits;
        errorBits |= setBits;
        Debugger.i(TAG, "updateErrorBits: 0x" + errorBits + ", set 0x" + Integer.toHexString(setBits) +
                                        ", clear 0x" + Integer.toHexString(resetBits));
    }

    /**
     * Non-forced notices go out once per version above both the installed version and the last one
     * noticed: installed 500, last 510, new 520 notifies and records 520; new 515 is skipped.
     * Forced notices skip both checks, mark the software invalid and are not recorded.
     */
    protected void softwareUpdateNotify(int newVersion, boolean forced) {
        int current = getPlatformInfo().softwareVersion;
        if (forced || newVersion > current) {
            int lastNotify = getSoftwareUpdateNotifyVersion();
            if (forced || (newVersion > lastNotify)) {
                if ( forced) {
                	state = CsState.SOFTWARE_INVALID;
                } else {
                    setSoftwareUpdateNotifyVersion(newVersion);
                }
                if (serviceNotification != null) {
                    serviceNotification.softwareUpdateNotify(newVersion, forced);
                    updateNotificationMessage();
                }
            }
        }
    }

    /**
     * Only a fatal timeout changes state; the notification goes out either way when a notifier
     * exists.
     */
    protected void subscriptionTimeoutNotify(boolean fatal) {
        Debugger.i(TAG, "subscriptionTimeoutNotify, fatal: " + fatal);
        if (fatal) {
            state = CsState.SUBSCRIPTION_TIMEOUT;
        }
        if (serviceNotification != null) {
            serviceNotification.subscriptionTimeoutNotify(fatal);
            updateNotificationMessage();
        }
    }

    /**
     * Auth failures and server-busy reports only set state; nothing is refreshed.
     */
    protected void authFailureNotify() {
        state = CsState.AUTH_FAILURE;
    }

    protected void serverBusyNotify() {
        state = CsState.SERVER_BUSY;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void missedCallNotify(CallHist.Entry entry) {
        if (serviceNotification != null) {
            serviceNotification.missedCallNotify(entry);
            updateNotificationMessage();
        }
    }

    /**
     * Cancels the foreground id 1 and then every other notification this app posted.
     */
    protected void cancelNotifications() {
        Debugger.i(TAG, "Cancel Notifications");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        notificationManager.cancelAll();
    }

    /**
     * Flags set and read by other components; the service only stores them.
     */
    public void setBgCallNotified(boolean notified) {
        this.bgCallNotified = notified;
    }

    public boolean getBgCallNotified() {
        return bgCallNotified;
    }

    public void setBgMessageNotified(boolean notified) {
        this.bgMessageNotified = notified;
    }

    public boolean getBgMessageNotified() {
        return bgMessageNotified;
    }

    protected void setUiState(Object state) {
        this.uiState = state;
        Debugger.i(TAG, "setListViewState: " + state);
    }

    protected Object getUiState() {
        return uiState;
    }

    /**
     * Delegates to the observer, which tracks whether the UI is in the background.
     */
    public boolean getInBackground() {
        return observer.inBackground();
    }

    /**
     * Defaults to 2 without a config; the phone-state listeners treat 1 and 3 as rejecting voice
     * calls, 2 as ending the PTT call and other values as releasing the floor.
     */
    protected int getCallPriority() {
        return (config != null) ? config.callPriority.use : 2;
    }

    @SuppressLint("DefaultLocale")
    public String getSerialNumber() {
        // Build.SERIAL upper-cased; startCore sends it as the auto-provisioning code and compares
        // activation codes against it.
        return Build.SERIAL.toUpperCase();
    }

    // //////////////////////////////////////////////////////
    //
    // Message & call related actions
    //
    // //////////////////////////////////////////////////////


    public void unregistered() {
        // With stopServiceWhenUnregistered set, everything is torn down and the service stops
        // itself. The flag is then reset, so a later unregistration only refreshes the network
        // status.
        if(stopServiceWhenUnregistered == true)
        {
            // Teardown order: location, bluetooth button and voice stop first, the compose context
            // is dropped, receivers are removed, and only then does the service stop itself.
            Debugger.w(TAG, "EPTT core service going away");
            if(location != null){
                location.realStop();
                location = null;
            }
            if (genericBluetoothButton != null) {
                genericBluetoothButton.stop();
                genericBluetoothButton = null;
            }
            if(voice != null){
                voice.quit();
            }
            clearComposeMessageContext();
            unregisterReceivers();
            stopSelf();
            stopServiceWhenUnregistered = false;
        }
        else
        {
            // Without the flag, unregistration only refreshes the offline error bit.
            checkNetworkStatus();
        }
    }

    // Receivers that were never registered throw IllegalArgumentException; ignore it.
    private void unregisterReceivers(){
        // Stops the signal-strength callbacks; each receiver is unregistered in its own try so one
        // that was never registered does not keep the rest registered.
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            unregisterReceiver(connectivityReceiver);
        }
        catch (IllegalArgumentException e) {
        }
        try {
            unregisterReceiver(phoneStateReceiver);
        }
        catch (IllegalArgumentException e) {
        }
        try {
            if ( genericPhoneStateReceiver != null){
                unregisterReceiver(genericPhoneStateReceiver);
            }
        }
        catch (IllegalArgumentException e) {
        }
        try {
            unregisterReceiver(ringerModeReceiver);
        }
        catch (IllegalArgumentException e) {
        }

        try {
            if (genericButtonReceiver != null) {
                unregisterReceiver(genericButtonReceiver);
            }
        }
        catch (IllegalArgumentException e) {
        }

        try {
            if (genericButtonReceiver2 != null) {
                unregisterReceiver(genericButtonReceiver2);
            }
        }
        catch (IllegalArgumentException e) {
        }
    }

    /**
     * Asks network with fresh set to true; offline sets the voice-call error bit and forces
     * failure display on, online clears only that bit.
     */
    private void checkNetworkStatus() {
        if (network != null) {
            if(!network.isLowerLayerUp(true)) {
                Debugger.i(TAG, "checkNetworkStatus: offline");
                updateErrorBits(ERROR_BIT_OFFLINE_VOICECALL, 0);
                failureNotify(true);
            } else {
                Debugger.i(TAG, "checkNetworkStatus: online");
                updateErrorBits(0, ERROR_BIT_OFFLINE_VOICECALL);
            }
        }
    }

    /**
     * Turning on while a burst is active does nothing; turning off tears down recording, releases
     * the floor, drops the emergency voice and tells the observer, and does nothing when no burst
     * is active.
     */
    public void setEmergencyCallActive(boolean on) {
        Debugger.i(TAG, "setEmergencyCallActive: " + on);
        if (on && emergencyVoice == null) {
            // start recording and turn off DND
            emergencyVoice = new EmergencyVoice(voice, util);
            emergencyVoice.registerListener(emergencyVoiceListener);
            // DND is lifted with clearAll false: only the group named by featureKeyStrings[0] is
            // unblocked, or every blocked group and contact when that string is "0".
            disableDnd(false);

            voice.setEmergencyVoice(emergencyVoice);
            voice.startVoiceRecordEmergency();

            // Recording is capped by the 30-second timer started here.
            emergencyVoiceRecordTimer.start();
        } else if (emergencyVoice != null) {
            // Resetting the listener first clears any earlier delivery flag and the key-down time
            // before the teardown.
            emergencyVoiceListener.reset();

            // turn off recording, release floor
            voice.stopVoiceRecordEmergency();
            if (call != null) {
                call.floorRelease();
            }
            emergencyVoice.quit();
            voice.setEmergencyVoice(null);
            emergencyVoice = null;

            observer.emergencyBurstComplete();
        }
    }

    public boolean isEmergencyCallActive() {
        return (emergencyVoice != null);
    }

    /**
     * True when no burst is active or once the listener has seen delivery complete.
     */
    public boolean isEmergencyCallDeliveryComplete() {
        Debugger.i(TAG, "isEmergencyCallDeliveryComplete: " + emergencyVoice + "," +
                emergencyVoiceListener.isDeliveryComplete());
        return ((emergencyVoice == null) || emergencyVoiceListener.isDeliveryComplete());
    }

    /**
     * The floorDenyTone and rxNewMessageTone meta-data replace the default file names at the
     * floor-deny and custom tone slots.
     */
    private String[] getToneFilenames() {
        String[] filenames = RealVoice.getDefaultToneFilenames();
        String filename = getMetaDataString("floorDenyTone");
        if (filename != null) {
            filenames[RealVoice.ToneEnum.FLOOR_DENY.ordinal()] = filename;
        }
        filename = getMetaDataString("rxNewMessageTone");
        if (filename != null) {
            filenames[RealVoice.ToneEnum.CUSTOM_TONE.ordinal()] = filename;
        }
        return filenames;
    }

    /**
     * Returns null without a config or for an index outside 0..1.
     */
    public String getFeatureKeyString(final int index) {
        String value = null;
        if ((getConfig() != null) && (index >= 0)
                && (index < 2)) {
            value = getConfig().featureKeyStrings[index];
        }
        return value;
    }

    public boolean getMetaDataBoolean(String key) {
        return getMetaDataBoolean(key, false);
    }

    /**
     * Missing meta-data or any lookup failure yields defaultValue.
     */
    public boolean getMetaDataBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;

        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            value = ai.metaData.getBoolean(key, defaultValue);
        } catch (Exception e) {
        }

        Debugger.i(TAG, "getMetaDataBoolean: " + key + ": " + value);
        return value;
    }

    /**
     * Returns null when the entry is absent or the lookup fails.
     */
    String getMetaDataString(String key) {
        String value = null;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            value = ai.metaData.getString(key);
        } catch (Exception e) {
        }

        Debugger.i(TAG, "getMetaDataString: " + key + ": " + value);
        return value;
    }


    /**
     * Timer instance reused on each reschedule; purgeOldMessages cancels it before scheduling, so
     * one stays pending.
     */
    private final Util.Timer purgeOldMessagesTimeout = new Util.Timer() {
        @Override
        public void expired() {
            purgeOldMessages();
        }
    };

    /**
     * One hour, 3,600,000 ms, between purges.
     */
    private static final int PURGE_OLD_MESSAGES_TIMEOUT = 1000 * 60 * 60 * 1;

    /**
     * Deletes messages older than featureKeyInts[4] hours, e.g. 24 gives a cutoff 86,400,000 ms
     * before now, through statusMessage(mid, 2) so the core is told too, then schedules itself
     * again an hour later. Needs a config.
     */
    public void purgeOldMessages() {
        util.cancelTimer(purgeOldMessagesTimeout);

        long threshold = System.currentTimeMillis()
                - (60L * 60 * 1000 * config.featureKeyInts[4]);
        int[] mids = messageDb.getMessageMidsOlderThan(threshold);

        Debugger.i(TAG, "purgeOldMessages: " + ((mids != null) ? mids.length : 0));

        if (mids != null) {
            for (int mid : mids) {
                statusMessage(mid, 2);
            }
        }

        util.scheduleTimer(this.purgeOldMessagesTimeout, PURGE_OLD_MESSAGES_TIMEOUT);
    }

    /**
     * A null name, a missing group list or a name absent from it gives false and a warning.
     */
    public boolean groupExists(String groupFQN){
        GroupList groupList = (GroupList)observer.getList(CoreObserver.GROUP_LIST);
        // The GROUP_LIST list is read as a GroupList keyed by fully qualified name; CONTACT_LIST is
        // the ContactList used below.
        boolean exists = (groupFQN != null) && (groupList != null) && (groupList.getEntry(groupFQN) != null);
        if (!exists) {
            Debugger.w(TAG, "groupExists: Fail: " + groupFQN + ": " + groupList);
        }

        return exists;
    }

    /**
     * Same check as groupExists, against the contact list.
     */
    public boolean contactExists(String contactFQN){
        ContactList contactList = (ContactList)observer.getList(CoreObserver.CONTACT_LIST);
        boolean exists = (contactFQN != null) && (contactList != null) && (contactList.getEntry(contactFQN) != null);
        if (!exists) {
            Debugger.w(TAG, "contactExists: Fail: " + contactFQN + ": " + contactList);
        }

        return exists;
    }

    /**
     * Reflects VoiceListener.bluetoothAudioConnected, which is separate from the device connection
     * that sets the stored address.
     */
    public boolean getBluetoothConnected() {
        Debugger.i(TAG, "getBluetoothConnected: " + isBluetoothConnected + ", " +
                bluetoothAddress + ", " + bluetoothName);
        return isBluetoothConnected;
    }

    // Copy the user settings into the config and save it.
    public void updateConfigFromSettings() {
        // Copies the user settings from the default preferences into the config, with defaults for
        // missing keys, writes config.json and re-applies voice, headset type and bluetooth button
        // state. Values stored as strings are converted where getInt throws.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration cfg = getConfig();

        if ((cfg != null) && (settings != null)) {
            cfg.startOnPowerUp.use = settings.getBoolean("powerOnStart", true);

            // Older string values map none to 0, ptt to 1, current to 3 and anything else to 2.
            try {
                cfg.callPriority.use = settings.getInt("callPriority", 2);
            }
            catch (Exception e) {
                // Older versions stored this as a string
                String str = settings.getString("callPriority", "voice");
                if (str.equalsIgnoreCase("none")) {
                    cfg.callPriority.use = 0;
                } else if (str.equalsIgnoreCase("ptt")) {
                    cfg.callPriority.use = 1;
                } else if (str.equalsIgnoreCase("current")) {
                    cfg.callPriority.use = 3;
                } else {
                    cfg.callPriority.use = 2;
                }
                Debugger.w(TAG, "Convert old call priority string to int: " + str + " -> " + cfg.callPriority.use);
            }

            cfg.foregroundAppOnIncomingCall.use = settings.getBoolean("foregroundAppOnCall", true);
            cfg.activateDndInSilentMode.use = settings.getBoolean("activateDndOnSilentMode", false);
            cfg.activateDndInVibrateMode.use = settings.getBoolean("activateDndOnVibrateMode", false);
            cfg.startCallWithSpeaker.use = settings.getBoolean("startWithSpeakerphone", true);
            cfg.wholeScreenAsPtt.use = settings.getBoolean("inCallListAsPtt", false);
            cfg.hideTabsInCall.use = settings.getBoolean("hideTabsInCall", false);
            cfg.pttToggle.use = settings.getBoolean("lockPttButton", false);
            cfg.notifyForAllMissedCalls.use = settings.getBoolean("notifyForAllMissedCalls", true);
            cfg.missedCallEndlessAlert.use = settings.getBoolean("playEndlessAlert", false);

            cfg.disableSoftPtt.use = settings.getBoolean("disableSoftPtt", false);

            cfg.defaultCallee.use = settings.getString("defaultCallee", "");

            // A string value is parsed as an integer, and an unparsable one falls back to 30.
            try {
                cfg.alertCallRingTime.use = settings.getInt("alertCallRingTime", 30);
            }
            catch (Exception e) {
                Debugger.w(TAG, "Convert old alertCallRingTime string to int");
                try {
                    cfg.alertCallRingTime.use = Integer.parseInt(settings.getString("alertCallRingTime", "30"));
                }
                catch (Exception e2) {
                    cfg.alertCallRingTime.use = 30;
                }
            }

            cfg.notifyForAllNewMessages.use = settings.getBoolean("notifyForAllNewMessages", true);
            Debugger.i(TAG, "notifyForAllNewMessages.use = " + cfg.notifyForAllNewMessages.use);
            try {
                cfg.newMessageAlert.use = settings.getInt("rxNewMessageAlert", 0);
            }
            catch (Exception e) {
                Debugger.w(TAG, "Convert old newMessageAlert string to int");
                try {
                    cfg.newMessageAlert.use = Integer.parseInt(settings.getString("rxNewMessageAlert", "0"));
                }
                catch (Exception e2) {
                    cfg.newMessageAlert.use = 0;
                }
            }

            try {
                cfg.newMessageAlertTime.use = settings.getInt("rxNewMessageAlertTime", 1);
            }
            catch (Exception e) {
                Debugger.w(TAG, "Convert old newMessageAlertTime string to int");
                try {
                    cfg.newMessageAlertTime.use = Integer.parseInt(settings.getString("rxNewMessageAlertTime", "1"));
                }
                catch (Exception e2) {
                    cfg.newMessageAlertTime.use = 1;
                }
            }

            cfg.enableSurveillanceCall.use = settings.getBoolean("dimScreenInCall", false);
            cfg.surveillanceCallBrightness.use = settings.getInt("brightnessInCall", 50);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cfg.allowBluetooth.use = false;
            }
            else {
                cfg.allowBluetooth.use = settings.getBoolean("allowBluetooth", false);
            }

            cfg.defaultSoundProfile.callVolume.use = settings.getInt("normalVolume", 25);
            cfg.defaultSoundProfile.ringOnIncomingCall.use = settings.getBoolean("normalRing", true);
            cfg.defaultSoundProfile.vibrateOnIncomingCall.use = settings.getBoolean("normalVibrate", false);
            cfg.defaultSoundProfile.toneGain.use = settings.getInt("normalToneGain", 100);
            cfg.defaultSoundProfile.playGrantTone.use = settings.getBoolean("normalGrant", true);
            cfg.defaultSoundProfile.vibrateOnGrant.use = settings.getBoolean("normalGrantVibrate", false);
            cfg.defaultSoundProfile.playTakenTone.use = settings.getBoolean("normalTaken", false);
            cfg.defaultSoundProfile.playIdleTone.use = settings.getBoolean("normalIdle", false);
            cfg.defaultSoundProfile.playDenyTone.use = settings.getBoolean("normalDeny", true);
            cfg.defaultSoundProfile.playRevokeTone.use = settings.getBoolean("normalRevoke", true);
            cfg.defaultSoundProfile.playCallLostTone.use = settings.getBoolean("normalCallLost", false);

            // A string headsetType from older settings is reset to 0 rather than parsed.
            try {
                cfg.headsetSoundProfile.headsetType.use =
                        settings.getInt("headsetType", 0);
            }
            catch (Exception e) {
                Debugger.w(TAG, "Convert old headsetType string to int");
                cfg.headsetSoundProfile.headsetType.use = 0;
            }
            cfg.headsetSoundProfile.wakeLock.use = settings.getBoolean("headsetWakeLock", true);

            cfg.headsetSoundProfile.callVolume.use = settings.getInt("headsetVolume", 25);
            cfg.headsetSoundProfile.ringOnIncomingCall.use = settings.getBoolean("headsetRing", true);
            cfg.headsetSoundProfile.vibrateOnIncomingCall.use = settings.getBoolean("headsetVibrate", false);
            cfg.headsetSoundProfile.toneGain.use = settings.getInt("headsetToneGain", 100);
            cfg.headsetSoundProfile.playGrantTone.use = settings.getBoolean("headsetGrant", true);
            cfg.headsetSoundProfile.vibrateOnGrant.use = settings.getBoolean("headsetGrantVibrate", false);
            cfg.headsetSoundProfile.playTakenTone.use = settings.getBoolean("headsetTaken", false);
            cfg.headsetSoundProfile.playIdleTone.use = settings.getBoolean("headsetIdle", false);
            cfg.headsetSoundProfile.playDenyTone.use = settings.getBoolean("headsetDeny", true);
            cfg.headsetSoundProfile.playRevokeTone.use = settings.getBoolean("headsetRevoke", true);
            cfg.headsetSoundProfile.playCallLostTone.use = settings.getBoolean("headsetCallLost", false);

            // Save for next setConfig()
            writeConfig(CONFIG_FILE_JSON,
                    jsonParser.getConfigurationParser().asJsonString(cfg));

            // After saving, voice reloads its settings, media button handling takes the headset
            // type and the bluetooth button is re-evaluated.
            if (voice != null) {
                voice.configChange();
            }

            RemoteControlReceiver.setHeadsetType(
                    ((cfg != null) ? cfg.headsetSoundProfile.headsetType.use
                            : 0));

            doGenericBluetoothButtonConnect();
        }
    }

    /**
     * Inverse of updateConfigFromSettings: writes the config's values into the default preferences
     * so a later updateConfigFromSettings reads them back unchanged. Needs config to be non-null.
     */
    public void updateSettingsFromConfig() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        editor.putBoolean("powerOnStart", config.startOnPowerUp.use);
        editor.putInt("callPriority", config.callPriority.use);
        editor.putBoolean("foregroundAppOnCall", config.foregroundAppOnIncomingCall.use);
        editor.putBoolean("activateDndOnSilentMode", config.activateDndInSilentMode.use);
        editor.putBoolean("activateDndOnVibrateMode", config.activateDndInVibrateMode.use);
        editor.putBoolean("startWithSpeakerphone", config.startCallWithSpeaker.use);
        editor.putBoolean("inCallListAsPtt", config.wholeScreenAsPtt.use);
        editor.putBoolean("hideTabsInCall", config.hideTabsInCall.use);
        editor.putBoolean("lockPttButton", config.pttToggle.use);
        editor.putBoolean("notifyForAllMissedCalls", config.notifyForAllMissedCalls.use);
        editor.putBoolean("playEndlessAlert", config.missedCallEndlessAlert.use);
        editor.putInt("alertCallRingTime", config.alertCallRingTime.use);
        editor.putBoolean("notifyForAllNewMessages", config.notifyForAllNewMessages.use);
        editor.putInt("rxNewMessageAlert", config.newMessageAlert.use);
        editor.putInt("rxNewMessageAlertTime", config.newMessageAlertTime.use);
        editor.putBoolean("dimScreenInCall", config.enableSurveillanceCall.use);
        editor.putInt("brightnessInCall", config.surveillanceCallBrightness.use);
        editor.putBoolean("allowBluetooth", config.allowBluetooth.use);
        editor.putBoolean("disableSoftPtt", config.disableSoftPtt.use);
        editor.putString("defaultCallee", config.defaultCallee.use);

        editor.putInt("normalVolume", config.defaultSoundProfile.callVolume.use);
        editor.putBoolean("normalRing", config.defaultSoundProfile.ringOnIncomingCall.use);
        editor.putBoolean("normalVibrate", config.defaultSoundProfile.vibrateOnIncomingCall.use);
        editor.putInt("normalToneGain", config.defaultSoundProfile.toneGain.use);
        editor.putBoolean("normalGrant", config.defaultSoundProfile.playGrantTone.use);
        editor.putBoolean("normalGrantVibrate", config.defaultSoundProfile.vibrateOnGrant.use);
        editor.putBoolean("normalTaken", config.defaultSoundProfile.playTakenTone.use);
        editor.putBoolean("normalIdle", config.defaultSoundProfile.playIdleTone.use);
        editor.putBoolean("normalDeny", config.defaultSoundProfile.playDenyTone.use);
        editor.putBoolean("normalRevoke", config.defaultSoundProfile.playRevokeTone.use);
        editor.putBoolean("normalCallLost", config.defaultSoundProfile.playCallLostTone.use);

        editor.putInt("headsetType", config.headsetSoundProfile.headsetType.use);
        editor.putBoolean("headsetWakeLock", config.headsetSoundProfile.wakeLock.use);
        editor.putInt("headsetVolume", config.headsetSoundProfile.callVolume.use);
        editor.putBoolean("headsetRing", config.headsetSoundProfile.ringOnIncomingCall.use);
        editor.putBoolean("headsetVibrate", config.headsetSoundProfile.vibrateOnIncomingCall.use);
        editor.putInt("headsetToneGain", config.headsetSoundProfile.toneGain.use);
        editor.putBoolean("headsetGrant", config.headsetSoundProfile.playGrantTone.use);
        editor.putBoolean("headsetGrantVibrate", config.headsetSoundProfile.vibrateOnGrant.use);
        editor.putBoolean("headsetTaken", config.headsetSoundProfile.playTakenTone.use);
        editor.putBoolean("headsetIdle", config.headsetSoundProfile.playIdleTone.use);
        editor.putBoolean("headsetDeny", config.headsetSoundProfile.playDenyTone.use);
        editor.putBoolean("headsetRevoke", config.headsetSoundProfile.playRevokeTone.use);
        editor.putBoolean("headsetCallLost", config.headsetSoundProfile.playCallLostTone.use);

        editor.commit();
    }

    /**
     * Starts the bluetooth button only with a config allowing bluetooth, headset type 3, a stored
     * device address and name, and a device the button supports; any missing condition stops it.
     * Without a button it does nothing.
     */
    private void doGenericBluetoothButtonConnect() {
        Configuration cfg = getConfig();
        Debugger.i(TAG, "doBluetoothButtonConnect headsetType=" +
                ((cfg != null) ? cfg.headsetSoundProfile.headsetType.use : -1) +
                ", bluetoothAddress=" + ((bluetoothAddress != null) ? bluetoothAddress : "null") +
                ", bluetoothName=" + ((bluetoothName != null) ? bluetoothName : "null") +
                ", genericBluetoothButton=" + genericBluetoothButton);

        if (genericBluetoothButton == null) {
            return;
        }

        // Generic bluetooth button is specified.
        if ( (cfg == null) ||
             (!cfg.allowBluetooth.use) ||
             (cfg.headsetSoundProfile.headsetType.use != 3) ||
             (this.bluetoothAddress == null) || (this.bluetoothName == null) ||
             !genericBluetoothButton.isDeviceSupported(bluetoothName) ) {
            genericBluetoothButton.stop();
            return;
        }

        // We have valid headset/button/address/name.
        genericBluetoothButton.start(bluetoothAddress);
    }

    /**
     * Builds an in-memory zip of the message, config.json, provision.json when present and up to
     * six debug logs; returns null if an I/O error aborts the archive.
     */
    public byte[] getDebugZip(String message) {
        boolean fail = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Debugger debugger = Debugger.getInstance();
        // Flushed first so the log files hold everything written so far.
        debugger.flush();
        ZipOutputStream zos = null;

        try {
            zos = new ZipOutputStream(new BufferedOutputStream(baos));

            Debugger.i(TAG, "add mesg.txt to debug.zip");
            zos.putNextEntry(new ZipEntry("mesg.txt"));
            zos.write(message.getBytes());

            Debugger.i(TAG, "add config.json to debug.zip");
            addFileToZipfile(zos, CONFIG_FILE_JSON);

            // provision.json is added only when it exists; config.json is attempted regardless and
            // skipped by addFileToZipfile when missing.
            File provisionConfigFile = getFileStreamPath(PROVISION_CONFIG_FILE_JSON);
            if (provisionConfigFile.exists() == true) {
                Debugger.i(TAG, "add provision.json to debug.zip");
                addFileToZipfile(zos, PROVISION_CONFIG_FILE_JSON);
            }

            // order the debug files by modification time
            SortedMap<Long, String> map = new TreeMap<Long, String>();

            // Logs are keyed by modification time so they appear oldest first as debug-0.txt
            // upward; two logs with the same time keep only the one put last.
            for (int i = 0; i < 6; i++) {
                if (debugger.getDebugFile(i).exists()) {
                    map.put(debugger.getDebugFile(i).lastModified(), debugger.getDebugFileName(i));
                }
            }

            int i = 0;
            for (Map.Entry<Long, String> entry : map.entrySet()) {
                File file = new File(entry.getValue());
                Debugger.i(TAG, "add debug-" + i + ".txt to debug.zip: " + entry.getValue() + " (" +
                        entry.getKey() + ")");
                if (file.exists()) {
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                    zos.putNextEntry(new ZipEntry("debug-" + i + ".txt"));
                    int data;
                    // A read error truncates only this entry; the stream and entry are closed
                    // either way and the next file continues.
                    try {
                        data = bis.read();
                        while (data >= 0) {
                            zos.write(data);
                            data = bis.read();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Debugger.e(TAG, "Error adding debug-" + i + ".txt to zip file");
                    }
                    finally {
                        bis.close();
                        zos.closeEntry();
                    }
                    i++;
                }
            }
        } catch (IOException ex) {
            Debugger.e(TAG, "Error creating debug.zip");
            ex.printStackTrace();
            fail = true;
        }
        finally {
            // Closing the zip writes its central directory, which the bytes need to form a
            // readable archive.
            if (zos != null) {
                try {
                    zos.close();
                }
                catch(Exception e) {
                    // not much we can do
                }
            }
        }

        // fail is set only by an IOException escaping the entries above.
        if (!fail) {
            return baos.toByteArray();
        }

        Debugger.e(TAG, "error creating debug.zip");
        return null;
    }

    public String getDebugInformation(){
        Configuration config = getConfig();
        ServiceStates states = getServiceStates();
        String uiContext = serviceResources != null ? serviceResources.getUiContext() : "Unknown";
        String APP_NAME = serviceResources != null ? serviceResources.getApplicationName() : "EPTT";
        String[][] generalInfo = null;
        if (getCore() != null) {
            // Core status rows for the section at the end; null when no core exists.
            generalInfo = getCore().getDebugInfo();
        }
        String debugData = "LastUiContext: " + uiContext + '\n' + APP_NAME + " Android v" +
                getVersionName() + '\n' + getApkInfoAsString();

        debugData += '\n' + APP_NAME + " Configuration:"
                + ((config != null) ? "\nUsername: " + config.username
                    + "\nFirst Name: " + config.firstname
                    + "\nLast Name: " + config.lastname
                    + "\nEnterprise Server: " + getEnterpriseServerName()
                    + "\nserverName: " + config.serverName
                    + "\nserverPort: " + config.serverPort
                    + "\nserverUrl: " + config.serverUrl
                    + "\nuserToken: " + config.userToken
                    + "\nglobalToken: " + config.globalToken
                    + "\ncertificate: " + config.certificate
                    + "\ncertbundle: " + config.certBundle
                    : "null");

        debugData += "\ncallPriority: " + ((config != null && config.callPriority != null) ? config.callPriority : "null");

        if (config != null) {
            // Feature values appear by name, with null strings shown empty.
            for (int i = 0; i < 22; i++) {
                debugData += "\n" + FeatureKey.getName(i) + ": " + config.featureKeys[i];
            }
            for (int i = 0; i < 2; i++) {
                debugData += "\n" + FeatureKeyString.getName(i) + ": "
                        + ((config.featureKeyStrings[i] != null) ? config.featureKeyStrings[i] : "");
            }
            for (int i = 0; i < 5; i++) {
                debugData += "\n" + FeatureKeyInt.getName(i) + ": " + config.featureKeyInts[i];
            }
        }

        debugData += "\n\n" + APP_NAME + " Service States:"
                + "\nUser DnD Mode: " + states.dndMode
                + "\nSilent Mode: " + states.silentMode
                + "\nDuty Mode: " + states.dutyMode
                + "\nLocation State: " + states.location;

        // Provider names are listed only while a RealLocation instance exists.
        if (location != null) {
            debugData += "\nLocation Service Providers: ";
            List<String> locationProviders = location.getLocationProviders();
            if (locationProviders != null) {
                for (String provider : locationProviders) {
                    debugData += provider + ", ";
                }
            } else {
                debugData += "None";
            }
        }

        debugData += "\n\n" + APP_NAME + " Client meta-data:"
                + "\nuseVoicePrivacy: " + getMetaDataBoolean("useVoicePrivacy")
                + "\nquitIsSignOut: " + getMetaDataBoolean("quitIsSignOut")
                + "\nrxNewMessageTone: " + getMetaDataString("rxNewMessageTone")
                + "\nfloorDenyTone: " + getMetaDataString("floorDenyTone")
                + "\nprovisionActivity: " + getMetaDataString("provisionActivity");

        // The detected phone number and the first account name matching the email pattern are
        // added when present.
        String mobileNumber = getMobileNumber();
        if (mobileNumber != null) {
            debugData += "\n\nDetectedPhoneNumber: " + mobileNumber;
        }
        Vector<String> emails = getEmailAddresses();
        String email = (emails.size() > 0) ? emails.elementAt(0) : null;
        if (email != null) {
            debugData += "\n\nDetectedEmails: " + email;
        }
        debugData += "\n\nPlatform Build:"
                + "\nMANUFACTURER: " + android.os.Build.MANUFACTURER
                + "\nMODEL: " + android.os.Build.MODEL
                + "\nBRAND: " + android.os.Build.BRAND
                + "\nDEVICE: " + android.os.Build.DEVICE
                + "\nHARDWARE: " + android.os.Build.HARDWARE
                + "\nFINGERPRINT: " + android.os.Build.FINGERPRINT
                + "\nID: " + android.os.Build.ID
                + "\nTAGS: " + android.os.Build.TAGS
                + "\nProduct: " + android.os.Build.PRODUCT
                + "\nBoard: " + android.os.Build.BOARD
                + "\nBOOTLOADER: " + android.os.Build.BOOTLOADER
                + "\nCPU_ABI: " + android.os.Build.CPU_ABI
                + "\nCPU_ABI2: " + android.os.Build.CPU_ABI2
                + "\nDISPLAY: " + android.os.Build.DISPLAY
                + "\nHOST: " + android.os.Build.HOST
                + "\nRADIO: " + android.os.Build.RADIO
                + "\nTIME: " + android.os.Build.TIME
                + "\nTYPE: " + android.os.Build.TYPE
                + "\nUSER: " + android.os.Build.USER;

        debugData += "\n\nPlatform Android Version:"
                + "\nRelease: " + android.os.Build.VERSION.RELEASE
                + "\nCodename: " + android.os.Build.VERSION.CODENAME
                + "\nIncremental: " + android.os.Build.VERSION.INCREMENTAL
                + "\nSDK: " + android.os.Build.VERSION.SDK
                + "\nAPI Level: " + android.os.Build.VERSION.SDK_INT;

        // Each row is label and value; a row with a null value gets an extra blank line before it
        // and shows the label with nothing after the colon, e.g. rows Calls/null then Active/1
        // give a blank line, Calls:, then Active: 1.
        if (generalInfo != null) {
            int length = generalInfo.length;
            debugData += "\n\n" + APP_NAME + " status information:";
            for (int i = 0; i < length; i++) {
                if (generalInfo[i] != null) {
                    debugData += ((generalInfo[i][1] == null) ? "\n" : "")
                            + '\n' + generalInfo[i][0]
                            + ": " + ((generalInfo[i][1] != null) ? generalInfo[i][1] : "");
                }
            }
        } else {
            debugData += "\n\nNo " + APP_NAME + " status information available.";
        }

        return debugData;
    }

    /**
     * versionName with the build code, e.g. 1.2 (Build 345), or Unknown when the package cannot be
     * read.
     */
    public String getVersionName() {
        String version;
        try {
            ComponentName comp = new ComponentName(this, CoreService.class);
            PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);

            version = pinfo.versionName + " (Build " + pinfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Debugger.w(TAG, "Fail getVersionName: " + e.toString());
            e.printStackTrace();
            version = "Unknown";
        }
        return version;
    }

    /**
     * versionCode, or -1 when the package cannot be found; getConfig and setConfig compare it with
     * the stored config build number.
     */
    public int getBuildNumber() {
        int build;
        try {
            ComponentName comp = new ComponentName(this, CoreService.class);
            PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);

            build = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Debugger.w(TAG, "Fail getBuildNumber: " + e.toString());
            build = -1;
        }
        return build;
    }

    public String getServiceVersion()
    {
      // Requires a core.
      return core.getVersion(); 
    }


    // //////////////////////////////////////////////////////
    //
    // Phone (aka call log aka history) related methods
    //
    // //////////////////////////////////////////////////////
    private static final String CALLEE_NUMBER = "number";
    private static final String CALL_DATE = "date";
    private static final String CALL_DURATION = "duration";
    private static final String CALL_TYPE = "type";
    private static final String CALL_NEW = "new"; // Indicates whether the
    // call has been seen by
    // the user
    private static final String CALLEE_NAME = "name";
    private static final String CALLEE_NUMBER_TYPE = "numbertype";
    private static final String CALLEE_NUMBER_LABEL = "numberlabel";

    /**
     * Inserts a missed-call entry into the system call log with the current time and zero
     * duration, marked new.
     */
    public void logMissedPhoneCall(String callerNumber)
    {
        ContentValues values;

        values = new ContentValues();
        values.put(CALLEE_NUMBER, callerNumber);
        values.put(CALL_DATE, System.currentTimeMillis());
        values.put(CALL_DURATION, 0);
        values.put(CALL_TYPE, CallLog.Calls.MISSED_TYPE);
        values.put(CALL_NEW, 1);
        values.put(CALLEE_NAME, "");
        values.put(CALLEE_NUMBER_TYPE, 0);
        values.put(CALLEE_NUMBER_LABEL, "");

        Debugger.i(TAG, "Inserting call log for " + callerNumber);
        getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Copies an app-private file into a zip entry of the same name; a null zip, an empty name or a
     * missing file skips it. readLine drops line breaks, so the entry holds the lines joined.
     */
    private void addFileToZipfile(ZipOutputStream zos, String filename) {
        InputStream is;
        BufferedReader br = null;

        if ((zos == null) || (filename == null) || (filename.length() <= 0)) {
            Debugger.w(TAG, "Skip addFileToZipfile: invalid: " + zos + ", " + filename);
            return;
        }

        try {
            is = openFileInput(filename);
        }
        catch (FileNotFoundException e) {
            Debugger.w(TAG, "Skip addFileToZipfile: not found: " + filename + ": " + e);
            Debugger.w(TAG, "Skip addFileToZipfile: invalid: " + zos + ", " + filename);
            return;
        }
        catch (Throwable e) {
            Debugger.w(TAG, "Skip addFileToZipfile: invalid: " + zos + ", " + filename);
            return;
        }

        if (is == null) {
            Debugger.w(TAG, "Skip addFileToZipfile: invalid: " + zos + ", " + filename);
            return;
        }

        Debugger.i(TAG, "addFileToZipfile: " + filename);
        try {
            br = new BufferedReader(new InputStreamReader(is));
            zos.putNextEntry(new ZipEntry(filename));

            String line;
            while ((line = br.readLine()) != null) {
                zos.write(line.getBytes());
            }
            is.close();
        }
        catch(Exception e) {
            Debugger.e(TAG, "Fail addFileToZipfile: add: " + filename + ": " + e);
        }
        if (br != null) {
            try {
                br.close();
            }
            catch (IOException e) {
                Debugger.w(TAG, "Fail addFileToZipfile: close: " + filename + ": " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the configured default callee only when the named group or contact is in the current
     * list, else null.
     */
    public String getDefaultCallee() {
        String callee = null;
        
        if (config != null) {
            callee = config.defaultCallee.use;
        }

        if (defaultCalleeExists(callee)){
            Debugger.i(TAG, "getDefaultCallee<" + callee + ">");
            return callee;
        }

        return null;
    }
    
    /**
     * A callee needs the token; the text after the first colon is the name, checked against groups
     * when prefixed G: and against contacts otherwise, e.g. C:bob looks up bob.
     */
    public boolean defaultCalleeExists( String callee){
        boolean exists = (callee != null) && (callee.contains(CALLEE_TOKEN));
        if (exists) {
            boolean isGroup = callee.startsWith(GROUP_PREFIX);
            String name = callee.substring(callee.indexOf(CALLEE_TOKEN) + 1);
            exists = isGroup ? groupExists(name) : contactExists(name);
        }
        
        Debugger.i(TAG, "defaultCalleeExists<" + callee + ">, " +exists);
        return exists;
    }

    /**
     * Group callees start a group call; any other prefixed callee starts an ad hoc call with that
     * single name.
     */
    public void startDefaultCall() {

        Main core = getCore();
        String callee = getDefaultCallee();

        Debugger.i(TAG, "startDefaultCall: " + callee + ", " + core);
        if ( core != null && callee != null && callee.contains(CALLEE_TOKEN) ){
            boolean isGroup = callee.startsWith(GROUP_PREFIX);
            callee = callee.substring(callee.indexOf(CALLEE_TOKEN) + 1);
            if (isGroup) {
                core.getCallManager().originateGroupCall(callee);
            } else {
                String [] calleeArr = { callee };
                core.getCallManager().originateAdhocCall(0, calleeArr);
            }
        }
    }

    /**
     * Emergency calls go ahead only when featureKeyStrings[0] equals "0"; the listener is reset
     * first either way. With foregroundAppOnCall on, the observer starts the call; otherwise
     * recording starts here directly.
     */
    private void startEmergencyCall() {
        Configuration cfg = getConfig();
        boolean enabled = false;
        if (cfg != null) {
            enabled = "0".equals(cfg.featureKeyStrings[0]);
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean foreground;
        if (settings != null) {
            foreground = settings.getBoolean("foregroundAppOnCall", true);
        } else {
            foreground = true;
        }
        emergencyVoiceListener.reset();
        if (!enabled) {
            Debugger.w(TAG, "startEmergencyCall: Skip");
            return;
        }
        Debugger.i(TAG, "startEmergencyCall: " + enabled + ", " + foreground + ", " +
                getUserDndEnabled() + ", " + getImplicitDndEnabled());
        if (foreground) {
            observer.emergencyCallStart();
        } else {
            setEmergencyCallActive(true);
        }
    }

    /**
     * Cancels regardless of the feature string; the values read here are only logged.
     */
    private void cancelEmergencyCall() {
        Configuration cfg = getConfig();
        boolean enabled = (cfg != null) ? "0".equals(cfg.featureKeyStrings[0]) : false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        Debugger.i(TAG, "cancelEmergencyCall: " + enabled + ", " +
                ((settings != null) ? settings.getBoolean("foregroundAppOnCall", true) : true));
        setEmergencyCallActive(false);
    }

    /**
     * Codes are stored in upper case using the default locale; null removes the entry.
     */
    protected void setActivationCode(String activationCode) {
        Debugger.i(TAG, "setActivationCode");
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (activationCode == null) {
            editor.remove("activationCode");
        } else {
            editor.putString("activationCode", activationCode.toUpperCase(Locale.getDefault()));
        }
        editor.commit();
    }

    protected String getActivationCode() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("activationCode", null);
    }

    void setOauthParams(String url, String method) {
        this.oauthUrl = url;
        this.oauthMethod = method;
    }

    String getOauthUrl() {
        return oauthUrl;
    }

    String getOauthMethod() {
        return oauthMethod;
    }

    /**
     * Headset type 2 is rewritten to 0 with its version raised, and the headsetType preference is
     * updated to match.
     */
    private void normalizeHeadsetType(Configuration configuration) {
        if (configuration != null && configuration.headsetSoundProfile.headsetType.use == 2) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            Debugger.i(TAG, "setConfig: Force headsetType = HEADSET_TYPE_DEFAULT");
            configuration.headsetSoundProfile.headsetType.use = 0;
            configuration.headsetSoundProfile.headsetType.version++;
            editor.putInt("headsetType", configuration.headsetSoundProfile.headsetType.use);
            editor.commit();
        }
    }

    /**
     * clearAll true asks the core to clear every contact and group block. clearAll false unblocks
     * only the group named by featureKeyStrings[0], or, when that string is "0", every group and
     * contact currently marked DND. User and implicit DND are cleared first in every case.
     */
    private void disableDnd(boolean clearAll) {
        String target = config.featureKeyStrings[0];
        boolean unblockAll = (config != null) ? "0".equals(config.featureKeyStrings[0]) : false;
        boolean userDnd = getUserDndEnabled();
        boolean implicitDndOn = getImplicitDndEnabled();
        Debugger.i(TAG, "disableDnd: " + clearAll + ", " + unblockAll + ", " + target + ", " +
                userDnd + ", " + implicitDndOn);

        if (userDnd) {
            setUserDndEnabledPref(false);
        }
        if (implicitDndOn) {
            implicitDnd = false;
        }
        if (userDnd || implicitDndOn) {
            updateCoreServiceStates(true);
        }

        if (!unblockAll && !clearAll) {
            // unblock only the configured group
            if (target != null) {
                // The target is looked up by name in the group list and unblocked by its fully
                // qualified name.
                com.milalia.eptt.core.common.List.Entry entry = getObserver().getList(CoreObserver.GROUP_LIST).getEntry(target);
                Debugger.i(TAG, "disableDnd: unblock (" + target + ")");
                if (entry != null && core != null) {
                    DndState[] states = { new DndState(entry.getFullyQualifiedName(), false) };
                    core.setGroupDnd(states);
                } else {
                    Debugger.w(TAG, "Fail disableDnd: unblock (" + target + "): " + entry + ", " + core);
                }
            } else {
                Debugger.w(TAG, "Fail disableDnd: clear blocks: " + unblockAll + ", " + target);
            }
        } else if (core != null) {
            if (clearAll) {
                core.clearAllContactAndGroupDnd();
            } else {
                GroupList groupList = (GroupList) observer.getList(CoreObserver.GROUP_LIST);
                com.milalia.eptt.core.common.List.ListIterator groupIterator =
                        (groupList != null) ? groupList.iterator() : null;
                // Two passes: the first counts entries with DND on to size the array, the second
                // fills it, so the list must not change between them.
                if (((groupList != null) ? groupList.getEntryCount() : 0) > 0 && groupIterator != null) {
                    int count = 0;
                    while (groupIterator.hasNext()) {
                        com.milalia.eptt.core.common.List.Entry entry = groupIterator.next();
                        if (entry != null && entry.isDndOn()) {
                            Debugger.i(TAG, "disableDnd: group[" + count + "]=" + entry.getFullyQualifiedName());
                            count++;
                        }
                    }
                    if (count > 0) {
                        DndState[] states = new DndState[count];
                        com.milalia.eptt.core.common.List.ListIterator it = groupList.iterator();
                        int n = 0;
                        while (it.hasNext()) {
                            com.milalia.eptt.core.common.List.Entry entry = it.next();
                            if (entry != null && entry.isDndOn()) {
                                states[n] = new DndState(entry.getFullyQualifiedName(), false);
                                n++;
                            }
                        }
                        core.setGroupDnd(states);
                    }
                }

                ContactList contactList = (ContactList) observer.getList(CoreObserver.CONTACT_LIST);
                com.milalia.eptt.core.common.List.ListIterator contactIterator =
                        (contactList != null) ? contactList.iterator() : null;
                if (((contactList != null) ? contactList.getEntryCount() : 0) > 0 && contactIterator != null) {
                    int count = 0;
                    while (contactIterator.hasNext()) {
                        com.milalia.eptt.core.common.List.Entry entry = contactIterator.next();
                        if (entry != null && entry.isDndOn()) {
                            Debugger.i(TAG, "disableDnd: contact[" + count + "]=" + entry.getFullyQualifiedName());
                            count++;
                        }
                    }
                    if (count > 0) {
                        DndState[] states = new DndState[count];
                        com.milalia.eptt.core.common.List.ListIterator it = contactList.iterator();
                        int n = 0;
                        while (it.hasNext()) {
                            com.milalia.eptt.core.common.List.Entry entry = it.next();
                            if (entry != null && entry.isDndOn()) {
                                states[n] = new DndState(entry.getFullyQualifiedName(), false);
                                n++;
                            }
                        }
                        core.setContactDnd(states);
                    }
                }
            }
        } else {
            Debugger.w(TAG, "Fail disableDnd: unblock all: " + unblockAll + ", " + clearAll);
        }
    }

    /**
     * For the package named by PACKAGE_AMR, the incoming configuration's display name comes from
     * the setting-displayName meta-data, and both the incoming and the held config must exist. The
     * held config's display name then configures DisplayNameFactory.
     */
    public void setConfigAmr(Configuration configuration) {
        if (getPackageName().equals(PACKAGE_AMR) && configuration != null && config != null) {
            try {
                int displayName = getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getInt("setting-displayName");
                configuration.displayName.use = displayName;
            } catch (Exception e) {
                Debugger.e(TAG, "Fail AMR setting-displayName: " + config.displayName.use + ": " + e);
            }
            Debugger.w(TAG, "AMR setting-displayName: " + config.displayName.use);
        }
        if (config != null) {
            DisplayNameFactory.configureDisplayName(config.displayName.use);
        }
    }

    /**
     * Bluetooth events from voice: the audio link state goes to the observer, and device
     * connections drive the generic bluetooth button.
     */
    private class VoiceListener implements RealVoice.Listener {
        @Override
        public void bluetoothAudioConnected(boolean connected) {
            isBluetoothConnected = connected;
            Debugger.i(TAG, "bluetoothAudioConnected: " + isBluetoothConnected);
            if (observer != null) {
             observer.bluetoothConnected(isBluetoothConnected);
            }
        }

        @Override
        public void bluetoothDeviceConnected(String address, String deviceName) {
            Debugger.i(TAG, "bluetoothDeviceConnected: " + address);
            bluetoothAddress = address;
            bluetoothName = deviceName;
            // A new device replaces the stored one and re-runs the button start checks.
            doGenericBluetoothButtonConnect();
        }
        
        @Override
        public void bluetoothDeviceDisconnected(String address) {
            Debugger.i(TAG, "bluetoothDeviceDisconnected: " + address);
            // Only the disconnect of the device stored last clears the address and stops the
            // button; other disconnects are ignored.
            if ((bluetoothAddress != null) && bluetoothAddress.equals(address)) {
                bluetoothAddress = null;
                bluetoothName = null;
                if (genericBluetoothButton != null) {
                    genericBluetoothButton.stop();
                }
            }
        }

    }

    /**
     * Connectivity events: type changes go to the core and may declare the link up again; down and
     * up set the error bits, the cached lower-layer state and the core's lower-layer status.
     */
    private class ConnectivityListener implements ConnectivityReceiver.Listener {
        @Override
        public void networkChange(int type, int subtype) {
            // Type and subtype are stored before the core hears of the change, so getNetworkType
            // reports the new link.
            setNetworkType(type, subtype);
            coreNetworkListener.networkChanged();
            // Once the link is marked down, it is declared up again unless it is a mobile link of
            // subtype 1xRTT, CDMA, EVDO_0 or EVDO_A. incomingCall treats that same combination as
            // lacking simultaneous voice and data.
            if (!network.isLowerLayerUp(false) && (((networkType != ConnectivityManager.TYPE_MOBILE) ||
                ((networkSubtype != TelephonyManager.NETWORK_TYPE_1xRTT) &&
                 (networkSubtype != TelephonyManager.NETWORK_TYPE_CDMA) &&
                 (networkSubtype != TelephonyManager.NETWORK_TYPE_EVDO_0) &&
                 (networkSubtype != TelephonyManager.NETWORK_TYPE_EVDO_A))))) {
                networkUp();
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void networkDown() {
            // Airplane mode sets the radio-off bit, forces failure display and passes 2 to
            // lowerLayerDown; otherwise the voice-call bit is set and 0 is passed.
            boolean airplaneMode = Settings.System.getInt(getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            if (airplaneMode) {
                errorBits |= ERROR_BIT_OFFLINE_RADIO_OFF;
                displayFailureNotification = true;
            } else {
                errorBits |= ERROR_BIT_OFFLINE_VOICECALL;
            }
            networkObserver.setLowerLayerUp(false);
            updateNotificationMessage();
            if (airplaneMode) {
                coreNetworkListener.lowerLayerDown(2);
            } else {
                coreNetworkListener.lowerLayerDown(0);
            }
        }

        @Override
        public void networkUp() {
            // Coming up clears both offline bits and the no-config bit before telling the core.
            errorBits &= ~ERROR_BIT_OFFLINE_VOICECALL;
            errorBits &= ~ERROR_BIT_OFFLINE_RADIO_OFF;
            errorBits &= ~ERROR_BIT_NO_CONFIG;
            networkObserver.setLowerLayerUp(true);
            updateNotificationMessage();
            coreNetworkListener.lowerLayerUp();
        }
    }

    /**
     * Handles events from the optional receiver: ringing and answering end a PTT call in states 1
     * to 4 with endCall(11) without consulting the call priority, and idle re-checks connectivity
     * and voice.
     */
    private final class RealGenericPhoneStateListener implements GenericPhoneStateReceiver.Listener{
        @Override
        public void incomingCall(String caller) {
            // Ringing is recorded as the generic call state before the PTT call is checked.
            genericPhoneCallState = TelephonyManager.CALL_STATE_RINGING;
            if (call != null)
            {
                int state = call.getState();
                if ( state == 1
                    || state == 2
                    || state == 3
                    || state == 4
                    )
                {
                    Debugger.i(TAG, "Voice has priority. Ending EPTT call");
                    call.endCall(11);
                }
            }
            else {
                Debugger.e(TAG, "call is null");
            }
            if (observer != null) {
                observer.voiceCallState(TelephonyManager.CALL_STATE_RINGING);
            }
        }

        @Override
        public void answeredCall(String caller) {
            genericPhoneCallState = TelephonyManager.CALL_STATE_OFFHOOK;
            if ((call != null)) {
                int state = call.getState();
                if ( state == 1
                    || state == 2
                    || state == 3
                    || state == 4
                    )
                {
                    Debugger.i(TAG, "Voice has priority. Ending EPTT call");
                    call.endCall(11);
                } else {
                    Debugger.e(TAG, "core or call is null");
                }
            }

            if (observer != null) {
                observer.voiceCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            }
        }

        @Override
        public void callIdle() {
            Debugger.i(TAG, "call idle");
            genericPhoneCallState = TelephonyManager.CALL_STATE_IDLE;

            // On idle the connectivity receiver re-evaluates the link and voice is told the voice
            // call ended.
            if (connectivityReceiver != null) {
                connectivityReceiver.determineState();
            }

            if (voice != null) {
                voice.voiceCallEnded();
            }

            if (observer != null) {
                observer.voiceCallState(TelephonyManager.CALL_STATE_IDLE);
            }
        }
    }

    /**
     * Built-in phone state handling. Signal strength is kept for the core. On a mobile link of
     * subtype 1xRTT, CDMA, EVDO_0 or EVDO_A an incoming voice call takes the link down; otherwise
     * the call priority decides between rejecting the voice call, ending the PTT call and
     * releasing the floor.
     */
    private final class RealPhoneStateListener extends PhoneStateListener implements GenericPhoneStateReceiver.Listener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            int strength;
            // CDMA reports dBm; phone types other than GSM and CDMA store 0.
            int phoneType = telephonyManager.getPhoneType();
            switch (phoneType) {
                case TelephonyManager.PHONE_TYPE_GSM:
                    // GSM 0..31. This is the rssi level, not signal strength in dBm.
                    strength = signalStrength.getGsmSignalStrength();
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    strength = signalStrength.getCdmaDbm();
                    break;
                default:
                    strength = 0;
                    break;
            }
            lastSignalStrength = strength;
        }
        
        @Override
        public void incomingCall(String caller) {
            // These subtypes mark the link down, pass 1 to lowerLayerDown and return without
            // touching the PTT call.
            if ((networkType == ConnectivityManager.TYPE_MOBILE) &&
                ((networkSubtype == TelephonyManager.NETWORK_TYPE_1xRTT) ||
                 (networkSubtype == TelephonyManager.NETWORK_TYPE_CDMA) ||
                 (networkSubtype == TelephonyManager.NETWORK_TYPE_EVDO_0) ||
                 (networkSubtype == TelephonyManager.NETWORK_TYPE_EVDO_A))) {
                Debugger.i(TAG, "Voice call. Network (" + networkSubtype + ") does not support simultaneous voice/data");
                errorBits |= ERROR_BIT_OFFLINE_RADIO_OFF;
                displayFailureNotification = true;
                if (networkObserver != null) {
                    networkObserver.setLowerLayerUp(false);
                }
                updateNotificationMessage();
                if (coreNetworkListener != null) {
                    coreNetworkListener.lowerLayerDown(1);
                }
                return;
            }
            
            if ((core == null) || (call == null)) {
                Debugger.e(TAG, "incomingCall core or call is null");
            } else {
                int state = call.getState();
                if (state == 1 ||
                    state == 2 ||
                    state == 3 ||
                    state == 4) {
    
                    // Rejection goes through ITelephony obtained by reflection on the
                    // TelephonyManager; any failure there is logged and skips the priority
                    // handling.
                    int priority = getCallPriority();
                    Debugger.i(TAG, "incomingCall CallPriority = " + priority);
    
                    try {
                        TelephonyManager systemTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        Class c = Class.forName(systemTelephonyManager.getClass().getName());
                        Method m = c.getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        ITelephony telephonyService = (ITelephony) m.invoke(systemTelephonyManager);
                        boolean emergency = core.getCallManager().getLastCallWasOverrideCall();
                        // A last call that was an override call, or priority 1 or 3, ends the
                        // voice call and logs it as missed; priority 2 ends the PTT call only once
                        // the phone is off hook; otherwise the floor is released.
                        if (emergency || (priority == 1) ||
                                        (priority == 3)) {
                            Debugger.i(TAG, "EPTT has priority. Rejecting voice call");
                            ITelephony.class.getMethod("endCall").invoke(telephonyService);
                            if (caller != null) {
                                logMissedPhoneCall(caller);
                            }
                        }
                        else if ((priority == 2) &&
                                 (systemTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)) {
                            Debugger.i(TAG, "Voice has priority. Ending EPTT call");
                            call.endCall(11);
                        } else {
                            // At least release talk permission.
                            Debugger.i("Serivce","No preference. Accept voice call. Leave EPTT alone");
                            call.floorRelease();
                        }
                    } catch( Exception e ) {
                        Debugger.e(TAG, "ERROR: could not connect to telephony subsystem");
                        Debugger.e(TAG, "Exception object: " + e);
                    }
                }
            }

            if (observer != null) {
                observer.voiceCallState(TelephonyManager.CALL_STATE_RINGING);
            }
        }
        
        @Override
        public void answeredCall(String connectedNumber) {
            if ((core == null) || (call == null)) {
                Debugger.e(TAG, "answeredCall core or call is null");
            } else {
                int state = call.getState();
                if ((state == 1) ||
                    (state == 2) ||
                    (state == 3) ||
                    (state == 4)) {
        
                    int priority = getCallPriority();

                    Debugger.i(TAG, "answeredCall CallPriority = "
                            + priority);
                    try {
                        TelephonyManager systemTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        Class c = Class.forName(systemTelephonyManager.getClass().getName());
                        Method m = c.getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        ITelephony telephonyService = (ITelephony) m.invoke(systemTelephonyManager);
                        boolean emergency = core.getCallManager().getLastCallWasOverrideCall();
                        if (emergency || (priority == 1) ||
                                        (priority == 3)) {
                            Debugger.i(TAG, "EPTT has priority. End voice call");
                            ITelephony.class.getMethod("endCall").invoke(telephonyService);
                            if (connectedNumber != null) {
                                logMissedPhoneCall(connectedNumber);
                            }
                        } else if (priority == 2) {
                            // Unlike incomingCall, priority 2 ends the PTT call here without an
                            // off-hook check.
                            Debugger.i(TAG, "Voice has priority. Ending EPTT call");
                            call.endCall(11);
                        } else {
                            // At least release talk permission.
                            Debugger.i("Serivce","No preference. Keep voice call. Leave EPTT alone");
                            call.floorRelease();
                        }
                    } catch( Exception e ) {
                        Debugger.e(TAG, "ERROR: could not connect to telephony subsystem");
                        Debugger.e(TAG, "Exception object: " + e);
                    }
                }
            }

            if (observer != null) {
                observer.voiceCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            }
        }

        @Override
        public void callIdle() {
            Debugger.i(TAG, "call idle");
            
            if (connectivityReceiver != null) {
                connectivityReceiver.determineState();
            }

            if (voice != null) {
                voice.voiceCallEnded();
            }

            if (observer != null) {
                observer.voiceCallState(TelephonyManager.CALL_STATE_IDLE);
            }
        }
    }


    /**
     * Forwards presses from the generic sources, passing the debounce choice made by each source.
     */
    private class GenericButtonListener implements GenericPttButton.Listener {

        private boolean debounce;

        public GenericButtonListener(boolean debounceEvents){

            debounce = debounceEvents;
        }

        @Override
        public void buttonPress(){
            pttBSM.pressed(debounce);
        }

        @Override
        public void buttonRelease(){
            pttBSM.released(debounce);
        }
    }

    /**
     * Media button presses go to the state machine without debouncing.
     */
    private class RemoteControlListener implements RemoteControlReceiver.Listener {
        @Override
        public void buttonPress(){
            pttBSM.pressed(false);
        }

        @Override
        public void buttonRelease(){
            pttBSM.released(false);
        }
    }

    /**
     * Ringer changes are ignored while the call is in states 1 to 4; with no call the state is -1
     * and the change applies.
     */
    private class RingerModeListener implements RingerModeReceiver.Listener {
        @Override
        public void ringerModeChange(int ringerMode) {
            int state;
            if (call != null) {
                state = call.getState();
            } else {
                state = -1;
            }
            Debugger.i(TAG, "ringerModeChange: " + ringerMode + ", " + state);
            if (state != 1 && state != 2 && state != 3 && state != 4) {
                setImplicitDndFromRingerMode(ringerMode);
            }
        }
    }

    /**
     * Callbacks from the PTT state machine; presses and emergency holds require feature key 20.
     */
    private class PttButtonStateChangeListener implements PTTButtonStateMachine.Listener {

        @Override
        public boolean pttButtonPressed() {
            Configuration config = getConfig();
            boolean result = false;
            // Presses count only with feature key 20 and no phone call; the observer's result is
            // returned to the state machine.
            if ((config != null) && config.featureKeys[20]
                && (observer.getPhoneCallState() == TelephonyManager.CALL_STATE_IDLE)) {
                Debugger.i(TAG, "PTT pressed");
                pttButtonPressed = true;
                result = observer.pttButtonPress();
            }
            return result;
        }

        @Override
        public void pttButtonHeldInEmergency() {
            Configuration config = getConfig();
            if ((config != null) && config.featureKeys[20]){
                Debugger.i(TAG, "PTT held");
                pttButtonPressed = true;
                cancelEmergencyCall();
            }

        }

        @Override
        public void pttButtonReleased() {
            Configuration config = getConfig();
            // Releases are also forwarded without a config when the AndroidDevice check matches
            // and the app is in the background.
            if (((config != null) && config.featureKeys[20]) ||
                (AndroidDevice.isSonim() && (config == null) && observer.inBackground())) {
                Debugger.i(TAG, "PTT released");
                pttButtonPressed = false;
                observer.pttButtonRelease();
            }
        }
    }

    /**
     * Maps the link to a speed type and network code for voice and the core: Wi-Fi gives 1 and 1,
     * LTE 2 and 2, HSPA 2 and 6; unlisted mobile subtypes and other link types keep 6 and 0.
     */
    private void setNetworkType(int type, int subtype) {
        networkType = type;
        networkSubtype = subtype;

        lastNetworkSpeedType = 6;
        lastNetworkType = 0;

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            lastNetworkSpeedType = 1;
            lastNetworkType = 1;
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            switch (networkSubtype) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    lastNetworkSpeedType = 5;
                    lastNetworkType = 15;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    lastNetworkSpeedType = 4;
                    lastNetworkType = 13;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    lastNetworkSpeedType = 3;
                    lastNetworkType = 10;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    lastNetworkSpeedType = 5;
                    lastNetworkType = 14;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    lastNetworkSpeedType = 3;
                    lastNetworkType = 8;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    lastNetworkSpeedType = 3;
                    lastNetworkType = 9;
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    lastNetworkSpeedType = 4;
                    lastNetworkType = 12;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    lastNetworkSpeedType = 2;
                    lastNetworkType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    lastNetworkSpeedType = 2;
                    lastNetworkType = 7;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    lastNetworkSpeedType = 2;
                    lastNetworkType = 6;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    lastNetworkSpeedType = 5;
                    lastNetworkType = 16;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    lastNetworkSpeedType = 2;
                    lastNetworkType = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    lastNetworkSpeedType = 2;
                    lastNetworkType = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    lastNetworkSpeedType = 3;
                    lastNetworkType = 11;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    lastNetworkSpeedType = 2;
                    lastNetworkType = 4;
                    break;
                default:
                    break;
            }
        } else if (networkType == ConnectivityManager.TYPE_WIMAX) {
            lastNetworkSpeedType = 2;
            lastNetworkType = 17;
        }


        Debugger.w(TAG, "setNetworkType: type: " + lastNetworkType +
                ", lastNetworkSpeedType: " + lastNetworkSpeedType);

        if (voice != null) {
            voice.setNetworkSpeedType(lastNetworkSpeedType);
        }
    }

    /**
     * Remembers the last in-call volume separately for headset and normal audio; getStoredVolume
     * returns current when nothing is stored.
     */
    private class AudioSettingsReal implements RealVoice.AudioSettings {
        @Override
        public void storeVolume(boolean headset, int volume) {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String key = headset
                    ? "lastInCallHeadsetVolume"
                    : "lastInCallNormalVolume";

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, volume);
            editor.commit();
        }

        @Override
        public int getStoredVolume(boolean headset, int current) {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String key = headset
                    ? "lastInCallHeadsetVolume"
                    : "lastInCallNormalVolume";

            return settings.getInt(key, current);
        }
    }

    public void clearComposeMessageContext() {
        Debugger.i(TAG, "clearComposeMessageContext");
        composeMsgIntent = null;
        composeMsgBundle = null;
    }

    /**
     * The bundle is copied; the intent is built only when serviceIntent exists, so without it
     * nothing is resumed later.
     */
    public void storeComposeMessageContext(Bundle bundle) {
        Debugger.i(TAG, "storeComposeMessageContext: " + bundle + ", " + serviceIntent);
        if(serviceIntent != null){
            composeMsgIntent = serviceIntent.getComposeMessageIntent(bundle);
        }
        composeMsgBundle = new Bundle(bundle);
    }

    /**
     * Starts the saved activity once and clears the context; the bundle form of startActivity
     * needs API 16, so older releases start without it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
     public void resumeComposeMessageContext() {
        Debugger.i(TAG, "resumeComposeMessageContext: " + this.composeMsgIntent);

        if (this.composeMsgIntent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                startActivity(this.composeMsgIntent, this.composeMsgBundle);
            } else {
                startActivity(this.composeMsgIntent);
            }

            composeMsgIntent = null;
            composeMsgBundle = null;
        }
    }

    /**
     * Builds the version string from the application name, version name and code and the Android
     * release; on lookup failure the previous values stay.
     */
    private void setSoftwareversionString() {
        try {
            ComponentName comp = new ComponentName(this, CoreService.class);
            PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);

            String serviceName = serviceResources != null ? serviceResources.getApplicationName() : "Unknown";
            platformInfo.softwareVersionString = serviceName + " " + pinfo.versionName + " (" + pinfo.versionCode +
                                                                "), Android " + android.os.Build.VERSION.RELEASE;
            platformInfo.softwareVersion = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Debugger.w(TAG, "Fail setSoftwareversionString: " + e);
        }
    }

    /**
     * Collects the package name, directories, every manifest meta-data entry and every entry of
     * both preference files for logs and debug reports; a failure in any section is logged and
     * that section skipped.
     */
    private String getApkInfoAsString() {
        String info = '\n' + (serviceResources != null ? serviceResources.getApplicationName() : "Unknown");
        info += "Package: " + getPackageName();
        info += "\nDebugDir: " + RealUtil.getDebugDirectoryName(this);
        try {
            PackageManager manager = getPackageManager();
            ApplicationInfo appInfo = manager.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            info += "\nDataDir: " + appInfo.dataDir;
            info += "\nSourceDir: " + appInfo.sourceDir;
            info += '\n' + "\nMetadata: ";

            if(appInfo.metaData != null){
                for(String key: appInfo.metaData.keySet()){
                    info += "\n " + key + " = " + appInfo.metaData.get(key);
                }
            }
        } catch (Exception e) {
            Debugger.w(TAG, "Fail getPackageInfoAsString: ApplicationInfo: " + e);
        }

        try {
        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	        info += "\n\nUser SharedPreferences:";
            if (settings != null) {
                Map<String, ?> allEntries = settings.getAll();
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    if (entry != null) {
                        info += "\n " + entry.getKey() + ": "
                                + ((entry.getValue() != null) ? entry.getValue().toString() : null);
                    }
                }
            }
        } catch (Exception e) {
            Debugger.w(TAG, "Fail getPackageInfoAsString: User: " + e);
        }

        try {
            SharedPreferences internal = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            info += "\n\nInternal SharedPreferences:";
            if (internal != null) {
                Map<String, ?> internalEntries = internal.getAll();
                for (Map.Entry<String, ?> entry : internalEntries.entrySet()) {
                    if (entry != null) {
                        info += "\n " + entry.getKey() + ": "
                                + ((entry.getValue() != null) ? entry.getValue().toString() : null);
                    }
                }
            }
        } catch (Exception e) {
            Debugger.w(TAG, "Fail getPackageInfoAsString: Internal: " + e);
        }

        info += "\n";
        return info;
    }

    /**
     * Keeps the last 10 characters of the line-1 number, e.g. +12345678901 becomes 2345678901;
     * shorter numbers stay as they are. Null on emulators or when the number is unknown.
     */
    public String getMobileNumber() {
        // Get Phone Number
        String phoneNumber = null;
        if (!isEmulator() && (telephonyManager != null)) {
            phoneNumber = telephonyManager.getLine1Number();
            if ((phoneNumber != null) && (phoneNumber.length() >= 10)) {
                phoneNumber = phoneNumber.substring(phoneNumber.length() - 10,
                        phoneNumber.length());
            }
        }
        return phoneNumber;
    }

    /**
     * Lists account names matching the platform email pattern; empty on emulators.
     */
    public Vector<String> getEmailAddresses() {
        Vector<String> result = new Vector<String>(0);
        if (!isEmulator()) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager manager = AccountManager.get(this);
            Account[] accounts = manager.getAccounts();
            for (Account account : accounts) {
                String possibleEmail = account.name;
                if (emailPattern.matcher(possibleEmail).matches()) {
                    result.add(possibleEmail);
                    Debugger.i(TAG, "getEmailAddresses: " + possibleEmail);
                }
            }
        }
        return result;
    }

    /**
     * Treated as an emulator when Build.PRODUCT is google_sdk or generic.
     */
    private final boolean isEmulator() {
        return ("google_sdk".equals(Build.PRODUCT) || "generic".equals(Build.PRODUCT));
    }

    /**
     * Provider changes re-run location reconciliation and force a core service-state update.
     */
    private final class LocationListener implements RealLocation.ServiceListener {
        @Override
        public void providerStateChange(boolean available) {
            Debugger.i(TAG, "service listener state change: " + available);

            createLocation();
            updateCoreServiceStates(true);
        }
    }

    /**
     * Tracks whether the current burst's voice was delivered; isEmergencyCallDeliveryComplete
     * reads it.
     */
    private final class EmergencyVoiceListener implements EmergencyVoice.Listener {
        private boolean deliveryCompleted;

        @Override
        public void voiceRecordError(int result) {
            Debugger.w(TAG, "voiceRecordError: " + result);
        }

        @Override
        public void voiceRecordComplete() {
            Debugger.i(TAG, "voiceRecordComplete");
            // A finished recording starts a new delivery, so the flag is cleared until delivery
            // completes.
            deliveryCompleted = false;
            observer.emergencyRecordComplete();
        }

        @Override
        public void voiceDeliveryComplete() {
            Debugger.i(TAG, "Emergency voice delivery complete. Release floor");
            // Delivery ends the burst the way setEmergencyCallActive(false) does, but without
            // stopping the recording.
            deliveryCompleted = true;

            if (call != null) {
                call.floorRelease();
            }

            if (emergencyVoice != null) {
                emergencyVoice.quit();
                voice.setEmergencyVoice(null);
                emergencyVoice = null;
            }

            observer.emergencyBurstComplete();
        }

        /**
         * Also resets the PTT state machine's key-down time.
         */
        public void reset() {
            pttBSM.resetKeyDownTime();
            deliveryCompleted = false;
        }

        public boolean isDeliveryComplete() {
            return deliveryCompleted;
        }
    }

    /**
     * Stops emergency recording 30 seconds after start if a burst is still active.
     */
    private final class EmergencyVoiceRecordTimer extends Util.Timer {
        public void start() {
            util.scheduleTimer(this, EMERGENCY_BURST_TIMEOUT);
        }

        @Override
        public void expired() {
            Debugger.i(TAG, "emergency record timer expired");
            if (emergencyVoice != null) {
                voice.stopVoiceRecordEmergency();
            }
        }
    }

    /**
     * Forwards message count changes from messageDb straight to the observer.
     */
    private class MessageDbListener implements MessageDatabase.Listener {

        @Override
        public void newMessage(int newMessageCount, int unopenedCount, int totalCount) {
            observer.messageListUpdate(newMessageCount, unopenedCount, totalCount);
        }
    }

    /**
     * Adapter the core uses for network facts: the cached lower-layer state, the network type,
     * signal strength and the hand-off of its network listener.
     */
    private final class NetworkObserver implements RealNetwork.Observer {
        /**
         * Starts true; ConnectivityListener and incomingCall set it, and isLowerLayerUp(true)
         * refreshes it.
         */
        private boolean lowerLayerUp = true;

        @Override
        public void registerListener(Network.Listener listener) {
            coreNetworkListener = listener;
        }

        @Override
        public int getNetworkType() {
            return lastNetworkType;
        }

        @Override
        public void error(RealNetwork.Error error) {
            Debugger.e(TAG, "Network error: " + error);
        }

        @Override
        public int getInitialResendTimeoutBoost() {
            return 1000;
        }

        public void setLowerLayerUp(boolean state) {
            lowerLayerUp = state;
        }

        /**
         * fresh false returns the cached value; fresh true reads the active network and caches
         * whether it is connected, with no active network giving false.
         */
        @Override
        public boolean isLowerLayerUp(boolean fresh) {
            if (!fresh) {
                return lowerLayerUp;
            } else {
                ConnectivityManager connMgr =
                    (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                // Without a ConnectivityManager the link is reported up and the cache is left
                // unchanged.
                if (connMgr == null) {
                    Debugger.e(TAG, "Could not get ConnectivityManager");
                    return true;
                }

                NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
                if (netInfo != null) {
                    Debugger.i(TAG, "active network: " + netInfo.toString());
                    lowerLayerUp = netInfo.isConnected();
                } else {
                    Debugger.w(TAG, "no active network");
                    lowerLayerUp = false;
                }
            }
            return lowerLayerUp;
        }

        @Override
        public int getSignalStrength() {
            return lastSignalStrength;
        }

    }
}
