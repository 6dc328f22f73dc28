/*
 * Gives the rest of the client localized label text through static getters that all read one
 * shared ResourceBundle. updateBundle must run first: it loads the labels bundle for a locale into
 * a static field. Each getter then looks up one fixed key in whichever bundle was loaded last.
 * Changing the locale means calling updateBundle again, and every later getter call sees the new
 * text. Nothing else is cached, so the getters need no other state and return the bundle's string
 * as stored.
 */
package com.quatelin.mdcclient.lib.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class LabelsText {

    /**
     * Holds the base name of the bundle most recently requested; setBundle writes it just before
     * loading m_bundle.
     */
    private static String m_path;
    /**
     * Every getter shares this field, and it stays null until updateBundle first runs, so a getter
     * called earlier throws NullPointerException. Because it is static, one locale applies to the
     * whole process, and each updateBundle call replaces it for all callers at once.
     */
    private static ResourceBundle m_bundle;

    /**
     * ResourceBundle.getBundle tries locale-specific candidates before the base bundle. For a
     * Locale of fr_CA it tries labels_fr_CA, then labels_fr, then the default locale's variants,
     * and finally plain labels. If nothing is found it throws MissingResourceException. In that
     * case m_bundle keeps its earlier value, but m_path has already been overwritten.
     */
    private static void setBundle(String path, Locale locale) {
        m_path = path;
        m_bundle = ResourceBundle.getBundle(m_path, locale);
    }

    /**
     * Fixes the base name, whose dots act as package separators. The default loader therefore
     * looks for a class resources.labels.labels or for resources/labels/labels properties files on
     * the classpath. Call this at startup and after any locale change, before using a getter.
     * Repeated calls with the same locale are served from ResourceBundle's own cache.
     */
    public static void updateBundle(Locale locale) {
        setBundle("resources.labels.labels", locale);
    }

    /**
     * Each getter is a single getString lookup on the current bundle. A key absent from the loaded
     * locale is taken from its parent bundle, and if no bundle in the chain has the key, getString
     * throws MissingResourceException. Unless a comment below says otherwise, the key equals the
     * method name.
     */
    public static String animals() { return m_bundle.getString("animals"); }

    public static String actual() { return m_bundle.getString("actual"); }

    public static String application() { return m_bundle.getString("application"); }

    public static String appointment() { return m_bundle.getString("appointment"); }

    public static String assistance() { return m_bundle.getString("assistance"); }

    public static String assignment() { return m_bundle.getString("assignment"); }

    public static String vehicleNamePrompt() { return m_bundle.getString("vehicleNamePrompt"); }

    public static String attendants() { return m_bundle.getString("attendants"); }

    public static String appVer() { return m_bundle.getString("appVer"); }

    public static String breakTimes() { return m_bundle.getString("breakTimes"); }

    public static String bypassGPS() { return m_bundle.getString("bypassGPS"); }

    public static String clients() { return m_bundle.getString("clients"); }

    public static String codeVer() { return m_bundle.getString("codeVer"); }

    public static String comments() { return m_bundle.getString("comments"); }

    public static String cubic() { return m_bundle.getString("cubic"); }

    public static String dbreak() { return m_bundle.getString("dbreak"); }

    public static String debugBits() { return m_bundle.getString("debugBits"); }

    public static String debugToFile() { return m_bundle.getString("debugToFile");  }

    public static String debugProp() { return m_bundle.getString("debugProp");  }

    public static String deviceID() { return m_bundle.getString("deviceID"); }

    public static String deviceProp() { return m_bundle.getString("deviceProp"); }

    public static String deviceTest() { return m_bundle.getString("deviceTest"); }

    public static String disclaimer() { return m_bundle.getString("disclaimer"); }

    public static String driverID() { return m_bundle.getString("driverID"); }

    public static String drop() { return m_bundle.getString("drop"); }

    public static String emergencyMode() { return m_bundle.getString("emergencyMode"); }

    public static String emergencyQuestion() { return m_bundle.getString("emergencyQuestion"); }

    /**
     * Reads the key editExpectedPayment, not the method name. Renaming the method changes nothing
     * in the lookup, but renaming the key in the properties files breaks it.
     */
    public static String enableEditExpectedPayment() { return m_bundle.getString("editExpectedPayment");  }

    public static String enableHeartbeat() { return m_bundle.getString("enableHeartbeat"); }

    public static String enableHHV() { return m_bundle.getString("enableHHV"); }

    /**
     * The four enable...GPS keys and gpsDefault are distinct entries. A missing one is only
     * detected when its getter is called, not when updateBundle loads the bundle.
     */
    public static String enableExtGPS() { return m_bundle.getString("enableExtGPS");  }

    public static String enableFusedGPS() { return m_bundle.getString("enableFusedGPS");  }

    public static String enableLocMgrGPS() { return m_bundle.getString("enableLocMgrGPS"); }

    public static String enableIntGPS() { return m_bundle.getString("enableIntGPS");  }

    public static String gpsDefault() { return m_bundle.getString("gpsDefault");  }

    public static String emulateGPS() { return m_bundle.getString("emulateGPS");  }

    public static String enableWVA() { return m_bundle.getString("enableWVA"); }

    public static String encrypt() { return m_bundle.getString("encrypt"); }

    public static String eventTime() { return m_bundle.getString("eventTime");  }

    public static String expected() { return m_bundle.getString("expected"); }

    public static String fallback() { return m_bundle.getString("fallback"); }

    public static String farereport() { return m_bundle.getString("farereport"); }

    public static String funding() { return m_bundle.getString("funding"); }

    public static String guests() { return m_bundle.getString("guests"); }

    /**
     * Short keys such as id and in are matched verbatim and case-sensitively, so a file entry
     * spelled Id would not satisfy id().
     */
    public static String id() { return m_bundle.getString("id"); }

    public static String in() { return m_bundle.getString("in"); }

    public static String inMotion() { return m_bundle.getString("inMotion");  }

    public static String ip() { return m_bundle.getString("ip"); }

    public static String latSeed() { return m_bundle.getString("latSeed"); }

    public static String locale() { return m_bundle.getString("locale"); }

    public static String lockScreen() { return m_bundle.getString("lockScreen"); }

    /**
     * The logging getters form one run of keys that all start with logging. A new one needs an
     * entry at least in the base labels file, or the getter throws for any locale that lacks it.
     */
    public static String loggingInfo() { return m_bundle.getString("loggingInfo"); }

    public static String loggingError() { return m_bundle.getString("loggingError"); }

    public static String loggingWarn() { return m_bundle.getString("loggingWarn"); }

    public static String loggingFlow() { return m_bundle.getString("loggingFlow"); }

    public static String loggingGPS() { return m_bundle.getString("loggingGPS"); }

    public static String loggingIncoming() { return m_bundle.getString("loggingIncoming"); }

    public static String loggingOutgoing() { return m_bundle.getString("loggingOutgoing"); }

    public static String loggingUI() { return m_bundle.getString("loggingUI"); }

    public static String loggingMUWTree() { return m_bundle.getString("loggingMUWTree"); }

    public static String loggingRAWGPS() { return m_bundle.getString("loggingRAWGPS"); }

    public static String loggingDev() { return m_bundle.getString("loggingDev"); }

    public static String loggingACK() { return m_bundle.getString("loggingACK"); }

    public static String loggingTargetAnalysis() { return m_bundle.getString("loggingTargetAnalysis"); }

    public static String loggingGPSAnalysis() { return m_bundle.getString("loggingGPSAnalysis"); }

    public static String loggingAPC() { return m_bundle.getString("loggingAPC"); }

    public static String loggingPeripherals() { return m_bundle.getString("loggingPeripherals"); }

    public static String loggingLocation() { return m_bundle.getString("loggingLocation"); }

    public static String loggingNMEAParser() { return m_bundle.getString("loggingNMEAParser"); }

    public static String loggingJ17() { return m_bundle.getString("loggingJ17"); }

    public static String loggingJ17Out() { return m_bundle.getString("loggingJ17Out"); }

    public static String loggingJ17In() { return m_bundle.getString("loggingJ17In"); }

    public static String loggingThreadTiming() { return m_bundle.getString("loggingThreadTiming"); }

    public static String loggingTargetDetail() { return m_bundle.getString("loggingTargetDetail"); }

    public static String loggingJ17Detail() { return m_bundle.getString("loggingJ17Detail"); }

    public static String loggingADB() { return m_bundle.getString("loggingADB"); }

    public static String loggingSystem() { return m_bundle.getString("loggingSystem"); }

    public static String loggingNoBufferedLog() { return m_bundle.getString("loggingNoBufferedLog"); }

    public static String loggingMemory() { return m_bundle.getString("loggingMemory"); }

    public static String loggingPTT() { return m_bundle.getString("loggingPTT"); }

    public static String loggingBinary() { return m_bundle.getString("loggingBinary"); }

    public static String loggingCallFlow() { return m_bundle.getString("loggingCallFlow"); }

    public static String logFlushToFile() { return m_bundle.getString("logFlushToFile"); }

    public static String loginSummaryQuestion() { return m_bundle.getString("loginSummaryQuestion"); }

    public static String lonSeed() { return m_bundle.getString("lonSeed"); }

    public static String magTekBTDemo() { return m_bundle.getString("magTekBTDemo"); }

    public static String mapDisable() { return m_bundle.getString("mapDisable"); }

    public static String mapDisabled() { return m_bundle.getString("mapDisabled"); }

    /**
     * Plain-word keys such as max, total and type share one flat key space with every other label,
     * so each key can map to only one text per locale.
     */
    public static String max() { return m_bundle.getString("max"); }

    public static String mobility() { return m_bundle.getString("mobility"); }

    public static String money() { return m_bundle.getString("money"); }

    public static String muws() { return m_bundle.getString("muws"); }

    public static String nmeaIP() { return m_bundle.getString("nmeaIP"); }

    public static String nmeaPort() { return m_bundle.getString("nmeaPort"); }

    public static String newVima() { return m_bundle.getString("newVima"); }

    public static String notifyOthers() { return m_bundle.getString("notifyOthers"); }

    public static String odometer() { return m_bundle.getString("odometer"); }

    /**
     * Reads the key odometerEstimate; the WithManifest suffix exists only in the method name.
     */
    public static String odometerEstimateWithManifest() { return m_bundle.getString("odometerEstimate"); }

    public static String odometerKM() { return m_bundle.getString("odometerKM"); }

    public static String odometerMiles() { return m_bundle.getString("odometerMiles"); }

    public static String odometerOverride() { return m_bundle.getString("odometerOverride"); }

    public static String odoTrunc() { return m_bundle.getString("odoTrunc"); }

    public static String odoDisp() { return m_bundle.getString("odoDisp"); }

    public static String onBreak() { return m_bundle.getString("onBreak"); }

    public static String out() { return m_bundle.getString("out"); }

    public static String passengerreport() { return m_bundle.getString("passengerreport"); }

    public static String password() { return m_bundle.getString("password"); }

    public static String payment() { return m_bundle.getString("payment"); }

    public static String pick() { return m_bundle.getString("pick"); }

    public static String pin() { return m_bundle.getString("pin"); }

    public static String platform() { return m_bundle.getString("platform"); }

    public static String port() { return m_bundle.getString("port"); }

    public static String previousOdo() { return m_bundle.getString("previousOdo"); }

    public static String ptt() { return m_bundle.getString("ptt"); }

    public static String purgeOutboundMessagesBeforeLogin() { return m_bundle.getString("purgeOutboundMessagesBeforeLogin"); }

    public static String retry() { return m_bundle.getString("retry"); }

    public static String revisionNum() { return m_bundle.getString("revisionNum"); }

    public static String run() { return m_bundle.getString("run"); }

    /**
     * stat and status are separate keys and may carry different text.
     */
    public static String stat() { return m_bundle.getString("stat"); }

    public static String status() { return m_bundle.getString("status"); }

    public static String sygicDefault() { return m_bundle.getString("sygicDefault"); }

    public static String suppressConnectivityBeep() { return m_bundle.getString("suppressConnectivityBeep"); }

    public static String time() { return m_bundle.getString("time"); }

    public static String timeDisp() { return m_bundle.getString("timeDisp"); }

    public static String timeFormat() { return m_bundle.getString("timeFormat"); }

    public static String toastGPS() { return m_bundle.getString("toastGPS"); }

    public static String total() { return m_bundle.getString("total"); }

    public static String tripID() { return m_bundle.getString("tripID"); }

    public static String ttl() { return m_bundle.getString("ttl"); }

    public static String type() { return m_bundle.getString("type"); }

    public static String units() { return m_bundle.getString("units"); }

    public static String updatingManifest() { return m_bundle.getString("updatingManifest"); }

    public static String vehicle() { return m_bundle.getString("vehicle"); }

    public static String automaticPayment() { return m_bundle.getString("automaticPayment"); }

    public static String externalNFCReader() { return m_bundle.getString("externalNFCReader"); }

    public static String vluPresent() { return m_bundle.getString("vluPresent"); }

    public static String gpsRecording() { return m_bundle.getString("gpsRecording"); }

    public static String gpsReading() { return m_bundle.getString("gpsReading"); }

    public static String autoArriveDepart() { return m_bundle.getString("autoArriveDepart"); }

    public static String stopRadius() { return m_bundle.getString("stopRadius"); }

    /**
     * Reads the key pttActivation, which is shorter than the method name.
     */
    public static String pttActivationCode() { return m_bundle.getString("pttActivation"); }

    public static String wvaIP() { return m_bundle.getString("wvaIP"); }

    public static String wazeDefault() { return m_bundle.getString("wazeDefault"); }
    /**
     * Like every getter here, it keeps no copy of the text, so its result follows the most recent
     * updateBundle call.
     */
    public static String navigationDefault() { return m_bundle.getString("navigationDefault"); }
}
