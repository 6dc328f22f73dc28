/*
 * Supplies two kinds of text: locale-dependent titles and help strings looked up by key in the
 * resources.strings.titles bundle, and fixed name strings held as constants. updateBundle must run
 * before any lookup method, because every lookup reads the static bundle that only it sets; until
 * then the field is null and a lookup throws NullPointerException. The bundle is shared by the
 * whole process, so changing the locale changes what every later lookup returns. The constants
 * never touch the bundle and can be read at any time.
 */
package com.quatelin.mdcclient.lib.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class FileNames
{
    /**
     * Base name of the loaded bundle; setBundle writes it, and nothing else in this class reads
     * it.
     */
    private static String m_path;
    /**
     * Static and unsynchronized; each updateBundle call replaces it, and later lookups read
     * whichever bundle was set last.
     */
    private static ResourceBundle m_bundle;

    /**
     * Stores the base name first and then loads the bundle for that name and locale.
     */
    private static void setBundle(String sPath, Locale locale)
    {
        m_path = sPath;
        // ResourceBundle.getBundle falls back through less specific locales and then to the base
        // bundle; if none exists it throws MissingResourceException, and m_path already holds the
        // new name while m_bundle keeps its previous value.
        m_bundle = ResourceBundle.getBundle(m_path, locale);
    }

    /**
     * Only public way to set the bundle; call it at startup and again whenever the locale changes,
     * since the base name is fixed and only the locale varies.
     */
    public static void updateBundle(Locale locale)
    {
        setBundle("resources.strings.titles", locale);
    }

    /**
     * These constants are fixed text and never come from the bundle; most hold a single class
     * name, and RMMOBILE_DATABASE_HELPER holds a dotted name of a nested class.
     */
    public static final String RMMOBILE = "RMMobile";
    public static final String RMMOBILE_DATABASE="RMMobileDatabase";
    public static final String RMMOBILE_DATABASE_HELPER="RMMobileDatabase.DatabaseHelper";
    public static final String DATABASE_OPEN_HELPER="DatabaseOpenHelper";
    public static final String DATA_HELPER = "DataHelper";
    public static final String ACTIVE_RECORD_MANAGER_HELPER = "ActiveRecordManagerHelper";

    /**
     * Each lookup method passes one fixed key to the current bundle; getString throws
     * MissingResourceException when the key is missing from the bundle and from all of its parent
     * bundles.
     */
    public static String admin()
    {
        return m_bundle.getString("admin");
    }

    public static String configuration()
    {
        return m_bundle.getString("configuration");
    }

    public static String confirmation()
    {
        return m_bundle.getString("confirmation");
    }

    public static String driverActionTask()
    {
        return m_bundle.getString("driverActionTask");
    }

    /**
     * The key string matches the method name, as it does for every lookup here, so renaming a key
     * means changing both this method and each properties file that holds it.
     */
    public static String dbreak()
    {
        return m_bundle.getString("dbreak");
    }

    public static String debug()
    {
        return m_bundle.getString("debug");
    }

    public static String delete()
    {
        return m_bundle.getString("delete");
    }

    public static String dispatch()
    {
        return m_bundle.getString("dispatch");
    }

    public static String emergency()
    {
        return m_bundle.getString("emergency");
    }

    public static String inbound()
    {
        return m_bundle.getString("inbound");
    }

    /**
     * The help lookups run from here down to helpSys, and each reads a key that starts with help;
     * a new key needs an entry at least in the base bundle, because a missing localized entry
     * falls back to the parent bundle.
     */
    public static String helpBreak()
    {
        return m_bundle.getString("helpBreak");
    }

    public static String helpConfig()
    {
        return m_bundle.getString("helpConfig");
    }

    public static String helpDepart()
    {
        return m_bundle.getString("helpDepart");
    }

    public static String helpDetail()
    {
        return m_bundle.getString("helpDetail");
    }

    public static String helpEmergency()
    {
        return m_bundle.getString("helpEmergency");
    }

    public static String helpLogin()
    {
        return m_bundle.getString("helpLogin");
    }

    public static String helpMailbox()
    {
        return m_bundle.getString("helpMailbox");
    }

    public static String helpManifest()
    {
        return m_bundle.getString("helpManifest");
    }

    public static String helpManHist()
    {
        return m_bundle.getString("helpManHist");
    }

    public static String helpMUW()
    {
        return m_bundle.getString("helpMUW");
    }

    public static String helpPayment()
    {
        return m_bundle.getString("helpPayment");
    }

    public static String helpSettings()
    {
        return m_bundle.getString("helpSettings");
    }

    public static String helpSend()
    {
        return m_bundle.getString("helpSend");
    }

    public static String helpSys()
    {
        return m_bundle.getString("helpSys");
    }

    /**
     * loginTask and loggingIn read separate keys, so each can be translated on its own.
     */
    public static String loginTask()
    {
        return m_bundle.getString("loginTask");
    }

    public static String loggingIn()
    {
        return m_bundle.getString("loggingIn");
    }

    public static String loggingOff()
    {
        return m_bundle.getString("loggingOff");
    }

    public static String outbound()
    {
        return m_bundle.getString("outbound");
    }

    /**
     * pre and post return whatever text the bundle holds for those keys, so the method names fix
     * only the key and not the wording.
     */
    public static String pre()
    {
        return m_bundle.getString("pre");
    }

    public static String post()
    {
        return m_bundle.getString("post");
    }

    /**
     * Not the same as the RMMOBILE constant: this returns the localized entry under key rmmobile,
     * while the constant is always the fixed text RMMobile.
     */
    public static String rmmobile()
    {
        return m_bundle.getString("rmmobile");
    }

    public static String screenLocked()
    {
        return m_bundle.getString("screenLocked");
    }

    public static String settings()
    {
        return m_bundle.getString("settings");
    }

    public static String sys()
    {
        return m_bundle.getString("sys");
    }

    /**
     * These are compile-time constants, so Java copies their values into every class that reads
     * them; changing a value requires recompiling those classes too.
     */
    public static final String ABSTRACT_MESSAGE = "AbstractMessage";
    public static final String GENERIC_STATUS_SCREEN = "GenericStatusScreen";
    public static final String LOGON_RESPONSE_MESSAGE = "LogonResponseMessage";
    public static final String LOGON_RESPONSE_INFO = "LogonResponseInfo";
    public static final String SYSTEM_INFO_SCREEN = "SystemInfoScreen";
    public static final String DISCLAIMER_TOUCH_SCREEN = "DisclaimerTouchScreen";
    public static final String INBOUND_MESSAGE_LISTENER = "InboundMessageListener";
    public static final String INBOUND_MESSAGE_HANDLER = "InboundMessageHandler";
    public static final String INBOUND_MESSAGE_MANAGER = "InboundMessageManager";

    public static final String CONFIG_STORE_HELPER = "ConfigStoreHelper";
    public static final String LOGIN_TASK = "LoginTask";
    public static final String LOG_OFF_TASK = "LogOffTask";

    public static final String DRIVER_BREAK_SCREEN = "DriverBreakScreen";

    /**
     * The value is DepartureDataTouchScreen exactly as written; it does not follow from the
     * constant's name.
     */
    public static final String DEPARTURE_DATA_CENTRAL_CONTAINER = "DepartureDataTouchScreen";

    public static final String DISPATCH_RESPONSE_MESSAGE = "DispatchResponseMessage";
    public static final String CANNED_MESSAGE_TASK = "CannedMessageTask";
    public static final String CANNED_MESSAGE_LIST_ITEM="CannedMessageListItem";
    public static final String DRIVE_MESSAGE_TOUCH_SCREEN = "DriveMessageTouchScreen";
    public static final String PROMPTS_LIST_ITEM="PromptsListItem";
    public static final String DRIVER_LOGIN_SCREEN = "DriverLoginScreen";
    public static final String LIST_ITEMS_MESSAGE = "ListItemsMessage";
    public static final String MANIFEST_REJECT_INFO = "ManifestRejectInfo";
    public static final String DRIVER_ACTION_TASK = "DriverActionTask";
    public static final String TIMER_SEND_TASK = "TimerSendTask";
    public static final String GPS = "GPS";
    /**
     * Pattern for String.format with one %s slot, so String.format(GPS_METHOD, "start") gives "GPS
     * -> start".
     */
    public static final String GPS_METHOD = "GPS -> %s";

    public static final String SIMPLE_CANCELLABLE_TASK = "SimpleCancellableTask";
    public static final String DRIVER_ACTION_TASK_NEW = "DriverActionTaskNew";
    public static final String LOG_OFF_TASK_NEW = "LogOffTaskNew";
    public static final String LOGIN_TASK_NEW = "LoginTaskNew";

    public static final String LOG_PURGE = "LogPurge";
    public static final String MESSAGE_TAG_INFO = "MessageTagInfo";
    public static final String CANNED_MESSAGE_DO = "CannedMessageDO";
    public static final String MANIFEST_UNIT_OF_WORK_DO = "ManifestUnitOfWorkDO";
    public static final String ABSTRACT_MAIL_MESSAGE_DO = "AbstractMailMessageDo";
    public static final String DISPATCH_RESPONSE_MESSAGE_DO = "DispatchResponseMessageDO";
    public static final String DISPATCH_MESSAGE_DO = "DispatchMessageDO";
    public static final String SD_CARD_HELPER = "SDCardHelper";
    public static final String PERMANENT_STORAGE_MANAGER = "PermanentStorageManager";

    public static final String SETTINGS_HELPER = "SettingsHelper";
    public static final String DRIVER_TOUCH_SCREEN_INTERFACE = "DriverTouchScreenInterface";
    public static final String DRIVER_MANIFEST_TABBED_SCREEN = "DriverManifestTabbedScreen";
    public static final String OUTBOUND_MESSAGE_SENDER = "OutboundMessageSender";
    public static final String OUTBOUND_MESSAGE_MANAGER = "OutboundMessageManager";
    public static final String QUEUE = "Queue";
    public static final String MAIL_BOX_TOUCH_SCREEN = "MailBoxTouchScreen";
    public static final String MANIFEST_HISTORY_TOUCH_SCREEN = "ManifestHistoryTouchScreen";
    public static final String MANIFEST_HISTORY_TABLE = "ManifestHistoryTable";
    public static final String MANIFEST_TABLE = "ManifestTable";
    public static final String MAP_TOUCH_SCREEN = "MapTouchScreen";
    public static final String INFO_TOUCH_SCREEN = "InfoTouchScreen";
    public static final String BREAK_TOUCH_SCREEN = "BreakTouchScreen";
    public static final String BREAK_TYPE_LIST_ITEM = "BreakTypeListItem";
    public static final String EMERGENCY_TOUCH_SCREEN = "EmergencyTouchScreen";
    public static final String EMERGENCY_STATUS_SCREEN = "EmergencyStatusScreen";
    public static final String WAIT_SCREEN = "WaitScreen";
    public static final String PROGRESS_DIALOG_FRAGMENT = "ProgressDialogFragment";

    public static final String CONFIG_DATA = "ConfigData";

    public static final String MUW_DETAIL_CENTRAL_CONTAINER = "MUWDetailCentralContainer";
    public static final String MUW_ACTION_CENTRAL_CONTAINER = "MUWActionCentralContainer";
    public static final String MUW_RECORD_MANAGER = "MUW_RecordManager";
    public static final String ADMIN_PASSWORD_SCREEN = "AdminPasswordScreen";
    public static final String ADMIN_SETTINGS = "AdminSettings";
    public static final String DISPLAY_STACKED_ALERTS = "DisplayStackedAlerts";
    public static final String DISPLAY_QUEUED_ALERTS = "DisplayQueuedAlerts";
    public static final String DISPLAY_QUEUED_ALERTS_NEW = "DisplayQueuedAlertsNew";
    public static final String CONFIRM_EMERGENCY_SCREEN = "ConfirmEmergencyScreen";
    public static final String HEADER_INFO = "HeaderInfo";
    public static final String NOSHOW_REASON_LIST_ITEM = "NoshowReasonListItem";
    public static final String NOSHOW_CENTRAL_CONTAINER = "NoshowCentralContainer";
    public static final String FARE_SCREEN = "FareScreen";
    public static final String RSA_ENCRYPTION_UTIL = "RSAEncyptionUtil";
    public static final String PAYMENT_TYPE_CENTRAL_CONTAINER = "PaymentTypeCentralContainer";
    public static final String PAYMENT_TYPE_LIST_ITEM = "PaymentTypeListItem";
    public static final String LOGGING_MANAGER = "LoggingManager";
    public static final String LOGGING_WRITER_THREAD = "LoggingWriterThread";
    public static final String INSPECTION_SCREEN = "InspectionScreen";
    public static final String GPS_MONITOR = "GPSMonitor";
    public static final String GPS_INFO = "GPSInfo";

    public static final String FARE_PROMPTS_SCREEN = "FarePromptsScreen";
    public static final String MAIL_BOX_TOUCH_ALERT = "MailBoxTouchAlert";
    public static final String MAIN_ANCHOR_POINT = "MainAnchorPoint";

    public static final String GPS_MANAGER = "GPSManager";
    /**
     * Each *_METHOD pattern appends its argument with no separator, so
     * String.format(GPS_MANAGER_METHOD, ".start()") gives "GPSManager.start()", and the caller
     * must supply any dot or spacing.
     */
    public static final String GPS_MANAGER_METHOD = "GPSManager%s";
    public static final String GPS_SPEED_ANALYSIS = "GPSSpeedAnalysis";
    public static final String GPS_SPEED_ANALYSIS_METHOD = "GPSSpeedAnalysis%s";
    public static final String GPS_INFO_ANALYSIS = "GPSInfoAnalysis";
    public static final String GPS_INFO_ANALYSIS_METHOD = "GPSInfoAnalysis%s";
    public static final String GPS_PROCESSOR = "GPSProcessor";
    public static final String GPS_PROCESSOR_METHOD = "GPSProcessor%s";

    public static final String DEBUG = "Debug";
    public static final String DEBUG_ECHO_MESSAGE = "DebugEchoMessage";
    public static final String DEBUG_INFO = "DebugInfo";

    public static final String DISPATCH_ALERT = "Dispatch";
    public static final String DISPATCH_MSG_TOUCH_ALERT = "DispatchMsgTouchAlert";
    public static final String DISPATCH_MSG_NEW_TOUCH_ALERT = "DispatchMsgNewTouchAlert";

    public static final String SAVE_STATE_HELPER = "SaveStateHelper";

    public static final String SPLASH_LOAD_SCREEN = "SplashLoadScreen";

    public static final String ACKMESSAGE = "ACKMessage";

    public static final String LIST_ITEM_RENDERER = "ListItemRenderer";
    /**
     * Puts " - " before its argument, so String.format(FORCED_GC, "onPause") gives "ForcedGC -
     * onPause".
     */
    public static final String FORCED_GC = "ForcedGC - %s";

    public static final String STANDARD_ALERT = "StandardAlert";

    /**
     * SETTINGS is the fixed text Settings, while settings() returns the localized entry under key
     * settings, which may differ by locale.
     */
    public static final String SETTINGS = "Settings";

    public static final String HELP_SCREEN = "HelpScreen";

    public static final String LOCKED_SCREEN_TOUCH_ALERT = "LockedScreenTouchAlert";

    public static final String SPLASH_SCREEN = "SplashScreen";
    public static final String RMMobileFontResource = "RMMobileFontResource";

    public static final String STORE_FORWARD = "StoreForward";
    public static final String STORE_FORWARD_HELPER = "StoreForwardHelper";

    public static final String MATH_FUNCTIONS = "MathFunctions";
    public static final String RMSERIALIZE = "RMSerialize";
    public static final String UI_CONTROLLER = "UIController";


    public static final String STANDARD_TOUCH_ALERT = "StandardTouchAlert";
    /**
     * These three already include a class and method name and have no % slot, so they need no
     * formatting.
     */
    public static final String UI_CONTROLLER_REMOVE_LOCK = "UIController.removeLockScreenAlert()";
    public static final String UI_CONTROLLER_CLEAR_ALERTS = "UIController.clearAlerts()";
    public static final String UI_CONTROLLER_MANIFEST = "UIController.displayManifestScreen()";
    public static final String RESCHEDULABLE_TIMER = "ReschedulableTimer";

    /**
     * Each constant stands alone and is independent of the bundle, so adding one needs no other
     * change in this class.
     */
    public static final String CONFIG_SETTINGS_SCREEN = "ConfigSettingsScreen";
}
