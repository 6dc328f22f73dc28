/*
 * Converts between JSON configuration text and the Configuration object in both directions, using
 * one Gson instance built in the constructor. Parsing first maps the text onto the nested inner
 * classes, whose field names are the JSON keys. The private convert then copies each section that
 * is present into Configuration fields and fixed array slots. Serializing runs the reverse convert
 * and hands the result to Gson. A failure object in the JSON stops the copy and is returned
 * instead of data. Provisioning data has its own parse and serialize pair, which goes straight to
 * Configuration.ProvisionInfo without the intermediate classes.
 */
package com.milalia.eptt.jcommon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonSyntaxException;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.WebserviceFailureResponse;
import com.milalia.eptt.core.platform.Debug;

import java.lang.reflect.Type;

/**
 * The only state is the Gson instance, so one parser can serve repeated calls; each method
 * otherwise works only on its arguments.
 */
public class RealConfigurationParser {

    /**
     * Built once in the constructor and used by every parse and serialize method. No naming policy
     * is set, so JSON keys must match the inner classes' field names exactly, including case.
     */
    private Gson gson;

    public RealConfigurationParser() {
        // FeatureKeys is an inner class with no no-argument constructor that Gson can call.
        // Without this creator, Gson would allocate it without running its field initializers.
        // Going through new FeatureKeys() keeps defaults such as FK_ALLOW_PTT being true for keys
        // the JSON leaves out.
        gson = new GsonBuilder().registerTypeAdapter(FeatureKeys.class, new FeatureKeysInstanceCreator()).create();
    }

    /**
     * Fills the given config in place and returns null on success. A failure object in the JSON
     * comes back as a Failure with its code and details, and config is left untouched. Null input,
     * input that Gson parses to null, and malformed JSON all fall through to a Failure with code
     * 32767. Sections absent from the JSON leave the matching config fields as they were, so this
     * can update an existing configuration.
     */
    public WebserviceFailureResponse.Failure parseConfigurationFile(Configuration config, String jsonConfigurationFile) {
        try {
            if (jsonConfigurationFile != null) {
                JsonConfiguration jsonConfiguration = gson.fromJson(jsonConfigurationFile, JsonConfiguration.class);
                // Gson returns null, rather than throwing, for input that holds no JSON value, so
                // a null result is handled apart from a syntax error.
                if (jsonConfiguration != null) {
                    return convert(config, jsonConfiguration);
                }
            }
            else {
                Debug.debug0(2, "parseConfigurationFile: NULL");
            }
        }
        catch (JsonSyntaxException e) {
            Debug.exception(e);
        }

        // Reached whenever no parsed object could be converted. 32767 is the only code this method
        // chooses itself; every other code comes from the JSON's failure object.
        WebserviceFailureResponse.Failure f = new WebserviceFailureResponse.Failure();
        f.code = 32767;
        return f;
    }

    /**
     * Builds a new Configuration from the text and returns it. Returns null for null input,
     * malformed JSON, a null parse result or a JSON failure object. The failure's code and details
     * are dropped, so callers that need them must use the two-argument overload.
     */
    public Configuration parseConfigurationFile(String jsonConfigurationFile) {
        if (jsonConfigurationFile == null) {
            return null;
        }
        try {
            JsonConfiguration jsonConfiguration = gson.fromJson(jsonConfigurationFile, JsonConfiguration.class);
            if (jsonConfiguration != null) {
                Configuration configuration = new Configuration();
                // A non-null result from convert means the JSON held a failure object, so the new
                // configuration is discarded. Convert returns before copying anything in that
                // case.
                if (convert(configuration,jsonConfiguration) != null) {
                    return null;
                }
                return configuration;
            }

        }
        catch (JsonSyntaxException e) {
            Debug.exception(e);
        }
        return null;
    }

    /**
     * Deserializes straight into Configuration.ProvisionInfo, bypassing JsonConfiguration and
     * convert. The expected input is therefore the provisioning object itself, not a full
     * configuration document with a provisionInfo section. Returns null for null input or
     * malformed JSON.
     */
    public Configuration.ProvisionInfo parseProvisionConfigFile(String jsonInput) {
        if (jsonInput == null) {
            return null;
        }
        try {
            return gson.fromJson(jsonInput, Configuration.ProvisionInfo.class);
        }
        catch (JsonSyntaxException e) {
            Debug.exception(e);
        }
        return null;
    }

    /**
     * Serializes the whole configuration by first building a JsonConfiguration through the reverse
     * convert. Only the toJson call is inside the try. An exception thrown inside convert reaches
     * the caller, while one from Gson is logged and gives a null return.
     */
    public String asJsonString(Configuration configuration) {
        JsonConfiguration jsonConfiguration = convert(configuration);
        String jsonString = null;
        try {
            jsonString = gson.toJson(jsonConfiguration, JsonConfiguration.class);
        }
        catch (Exception e) {
            Debug.exception(e);
        }

        return jsonString;
    }

    /**
     * Counterpart of parseProvisionConfigFile: it writes the provisioning object on its own, with
     * its class as the declared type. Any exception is logged and yields null.
     */
    public String asJsonString(Configuration.ProvisionInfo provisionInfo) {
        String jsonString = null;
        try {
            jsonString = gson.toJson(provisionInfo, Configuration.ProvisionInfo.class);
        }
        catch (Exception e) {
            Debug.exception(e);
        }

        return jsonString;
    }

    /**
     * Copies each section present in the parsed JSON into config and returns null, or returns a
     * Failure without touching config when the JSON has a failure object. A section that is
     * missing as a whole is skipped. A section that is present overwrites all of its target
     * fields, so keys missing inside it are still written from whatever the parsed object holds,
     * such as null, false or 0.
     */
    private WebserviceFailureResponse.Failure convert(Configuration config, JsonConfiguration jsonConfiguration) {
        // The failure check comes first so that a failure object never leaves partial data in
        // config.
        if (jsonConfiguration.failure != null) {
            WebserviceFailureResponse.Failure f = new WebserviceFailureResponse.Failure();
            f.set(jsonConfiguration.failure.code, new WebserviceFailureResponse.Details("details", jsonConfiguration.failure.details));
            return f;
        }

        if ( jsonConfiguration.clientInfo != null ) {
            config.username = jsonConfiguration.clientInfo.USERNAME;
            config.password = jsonConfiguration.clientInfo.PASSWORD;
            config.firstname = jsonConfiguration.clientInfo.FIRSTNAME;
            config.lastname = jsonConfiguration.clientInfo.LASTNAME;

            // Integer.valueOf throws NumberFormatException both for non-numeric text and for a
            // null value. For example, "42" gives 42, while "abc", "42 " with a trailing space, or
            // an absent USERTOKEN gives -1. SERVERPORT and GLOBALTOKEN below follow the same rule.
            try {
                config.userToken = Integer.valueOf(jsonConfiguration.clientInfo.USERTOKEN);
            }
            catch (NumberFormatException e) {
                config.userToken = -1;
            }

            config.serverName = jsonConfiguration.clientInfo.SERVERNAME;
            config.serverNameB = jsonConfiguration.clientInfo.SERVERNAME_B;

            try {
                config.serverPort = Integer.valueOf(jsonConfiguration.clientInfo.SERVERPORT);
            }
            catch (NumberFormatException e) {
                config.serverPort = -1;
            }

            config.serverUrl = jsonConfiguration.clientInfo.URL;

            try {
                config.globalToken = Integer.valueOf(jsonConfiguration.clientInfo.GLOBALTOKEN);
            }
            catch (NumberFormatException e) {
                config.globalToken = -1;
            }
        }

        if ( jsonConfiguration.vpInfo != null ) {
            config.certificate = jsonConfiguration.vpInfo.CERTIFICATE;
            config.certBundle = jsonConfiguration.vpInfo.CERTBUNDLE;
        }

        // These slot numbers must match the ones used by the reverse convert, because the arrays
        // carry no names. config.featureKeys must already exist with at least 22 entries,
        // featureKeyInts with at least 5 and featureKeyStrings with at least 2. Otherwise an
        // uncaught exception escapes, since this copy does not create the arrays.
        if ( jsonConfiguration.featureKeys != null ) {
            config.featureKeys[0] = jsonConfiguration.featureKeys.FK_REPORT_LOCATION;
            config.featureKeys[1] = jsonConfiguration.featureKeys.FK_SHOW_MAP;
            config.featureKeys[2] = jsonConfiguration.featureKeys.FK_ALLOW_USER_DEACTIVATE;
            config.featureKeys[3] = jsonConfiguration.featureKeys.FK_ALLOW_LM_CONTACTS;
            config.featureKeys[4] = jsonConfiguration.featureKeys.FK_ALLOW_LM_GROUPS;
            config.featureKeys[5] = jsonConfiguration.featureKeys.FK_ENABLE_PM_STATS;
            config.featureKeys[6] = jsonConfiguration.featureKeys.FK_ENABLE_ACT;
            config.featureKeys[7] = jsonConfiguration.featureKeys.FK_MESSAGING;
            config.featureKeys[8] = jsonConfiguration.featureKeys.FK_ADHOC_BROADCAST_CALL;
            config.featureKeys[9] = jsonConfiguration.featureKeys.FK_ALLOW_LOCATION_DISABLE;
            config.featureKeys[10] = jsonConfiguration.featureKeys.FK_FORCE_DUTY_MODE;

            config.featureKeys[11] = jsonConfiguration.featureKeys.FK_SHOW_CONTACTS;
            config.featureKeys[12] = jsonConfiguration.featureKeys.FK_SHOW_GROUPS;
            config.featureKeys[13] = jsonConfiguration.featureKeys.FK_SHOW_RECENT;
            config.featureKeys[14] = jsonConfiguration.featureKeys.FK_SHOW_SETTINGS;

            config.featureKeys[15] = jsonConfiguration.featureKeys.FK_SENT_MESSAGE_STATUS;
            config.featureKeys[16] = jsonConfiguration.featureKeys.FK_ALLOW_VOICE_RECORD;
            config.featureKeys[17] = jsonConfiguration.featureKeys.FK_ALLOW_REFRESH;
            config.featureKeys[18] = jsonConfiguration.featureKeys.FK_ALLOW_DND;

            config.featureKeys[19] = jsonConfiguration.featureKeys.FK_LOC_TRACKING_ENABLED;
            config.featureKeys[20] = jsonConfiguration.featureKeys.FK_ALLOW_PTT;
            config.featureKeys[21] = jsonConfiguration.featureKeys.FK_SEND_DEBUG_LOG;

            config.featureKeyInts[0] =  jsonConfiguration.featureKeys.FK_DEFAULT_VIEW;
            config.featureKeyInts[1] =  jsonConfiguration.featureKeys.FK_LOC_TRACKING_SAMPLE_PERIOD;
            config.featureKeyInts[2] =  jsonConfiguration.featureKeys.FK_LOC_TRACKING_REPORT_PERIOD;
            config.featureKeyInts[4] =  jsonConfiguration.featureKeys.FK_MESSAGE_PURGE_TIME;

            config.featureKeyStrings[0] = jsonConfiguration.featureKeys.FK_TOOLBAR_EMERGENCY_CALL;
            config.featureKeyStrings[1] = jsonConfiguration.featureKeys.FK_TOOLBAR_REQUEST_TO_TALK;
        }

        // Each setting passes through its Configuration parameter type's constructor, so config
        // receives new wrapper objects rather than the instances Gson built.
        if ( jsonConfiguration.settingsInfo != null ) {
            config.showAppOnPtt = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.showAppOnPtt);
            config.startOnPowerUp = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.startOnPowerUp);
            config.foregroundAppOnFlip = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.foregroundAppOnFlip);
            config.closeOnFlip = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.closeOnFlip);
            config.hideTabsInCall = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.hideTabsInCall);
            config.wholeScreenAsPtt = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.wholeScreenAsPtt);
            config.startCallWithSpeaker = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.startCallWithSpeaker);
            config.allowBluetooth = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.allowBluetooth);
            config.activateDndInSilentMode = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.activateDndInSilentMode);
            config.activateDndInVibrateMode = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.activateDndInVibrateMode);
            config.alertCallRingTime = new Configuration.IntParameter(jsonConfiguration.settingsInfo.alertCallRingTime);
            config.missedCallEndlessAlert = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.missedCallEndlessAlert);
            config.callPriority = new Configuration.IntParameter(jsonConfiguration.settingsInfo.callPriority);
            config.foregroundAppOnIncomingCall = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.foregroundAppOnIncomingCall);
            config.pttToggle = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.pttToggle);
            config.enableSurveillanceCall = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.enableSurveillanceCall);
            config.surveillanceCallBrightness = new Configuration.IntParameter(jsonConfiguration.settingsInfo.surveillanceCallBrightness);
            config.newMessageAlert = new Configuration.IntParameter(jsonConfiguration.settingsInfo.newMessageAlert);
            config.newMessageAlertTime = new Configuration.IntParameter(jsonConfiguration.settingsInfo.newMessageAlertTime);
            config.notifyForAllMissedCalls = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.notifyForAllMissedCalls);
            config.notifyForAllNewMessages = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.notifyForAllNewMessages);
            config.disableSoftPtt = new Configuration.BooleanParameter(jsonConfiguration.settingsInfo.disableSoftPtt);
            config.displayName = new Configuration.IntParameter(jsonConfiguration.settingsInfo.displayName);
            config.defaultCallee = new Configuration.StringParameter(jsonConfiguration.settingsInfo.defaultCallee);
            config.defaultSoundProfile = new Configuration.SoundProfile(jsonConfiguration.settingsInfo.defaultSoundProfile);
            config.headsetSoundProfile = new Configuration.SoundProfile(jsonConfiguration.settingsInfo.headsetSoundProfile);
        }

        // The array itself is assigned, so config and the parsed object share it. A missing
        // messageTemplates key leaves config's existing templates in place.
        if (jsonConfiguration.messageTemplates != null) {
            config.messageTemplates = jsonConfiguration.messageTemplates;
        }

        // The JSON section is held in this file's inner ProvisionInfo, a different type from
        // Configuration.ProvisionInfo. Its two fields are therefore copied into a new
        // Configuration.ProvisionInfo that replaces any previous one.
        if (jsonConfiguration.provisionInfo != null) {
            config.provisionInfo = new Configuration.ProvisionInfo();
            config.provisionInfo.configUrl = jsonConfiguration.provisionInfo.configUrl;
            config.provisionInfo.deviceToken = jsonConfiguration.provisionInfo.deviceToken;
        }

        // As with provisioning, the section is copied field by field into a new
        // Configuration.OauthConfig, which replaces the previous object.
        if (jsonConfiguration.oauthConfig != null) {
            config.oauthConfig = new Configuration.OauthConfig();
            config.oauthConfig.oauthUrl = jsonConfiguration.oauthConfig.oauthUrl;
            config.oauthConfig.accessUrl = jsonConfiguration.oauthConfig.accessUrl;
            config.oauthConfig.configUrl = jsonConfiguration.oauthConfig.configUrl;
        }

        // Null tells both public parse methods that the copy succeeded.
        return null;
    }

    /**
     * Builds the JSON-shaped mirror of a configuration. clientInfo, featureKeys and settingsInfo
     * are always created; vpInfo, provisionInfo and oauthConfig are created only when the source
     * has data for them. Gson leaves out null fields by default, so absent sections and the
     * never-set failure field do not appear in the output.
     */
    private JsonConfiguration convert(Configuration configuration) {
        JsonConfiguration jsonConfiguration = new JsonConfiguration();

        jsonConfiguration.clientInfo = new ClientInfo();
        jsonConfiguration.clientInfo.USERNAME = configuration.username;
        jsonConfiguration.clientInfo.PASSWORD = configuration.password;
        jsonConfiguration.clientInfo.FIRSTNAME = configuration.firstname;
        jsonConfiguration.clientInfo.LASTNAME = configuration.lastname;
        // Integers become strings to match ClientInfo's string fields. A -1 stored by a failed
        // parse is written as "-1" and parses back to -1.
        jsonConfiguration.clientInfo.USERTOKEN = Integer.toString(configuration.userToken);
        jsonConfiguration.clientInfo.SERVERNAME = configuration.serverName;
        jsonConfiguration.clientInfo.SERVERNAME_B = configuration.serverNameB;
        jsonConfiguration.clientInfo.SERVERPORT = Integer.toString(configuration.serverPort);
        jsonConfiguration.clientInfo.URL = configuration.serverUrl;
        jsonConfiguration.clientInfo.GLOBALTOKEN = Integer.toString(configuration.globalToken);

        // The section is written if either value is set. With both null it is left out entirely,
        // which on a later two-argument parse leaves the target's certificate fields unchanged.
        if (( configuration.certificate != null ) || (configuration.certBundle != null )) {
            jsonConfiguration.vpInfo = new VpInfo();
            jsonConfiguration.vpInfo.CERTIFICATE = configuration.certificate;
            jsonConfiguration.vpInfo.CERTBUNDLE = configuration.certBundle;
        }

        // Created through its constructor so that defaults such as FK_ALLOW_PTT being true survive
        // when configuration.featureKeys is null. Each array is checked separately, so each group
        // falls back to defaults on its own. Non-null arrays need the same minimum lengths as in
        // the forward convert.
        jsonConfiguration.featureKeys = new FeatureKeys();
        if ( configuration.featureKeys != null)
        {
            jsonConfiguration.featureKeys.FK_REPORT_LOCATION = configuration.featureKeys[0];
            jsonConfiguration.featureKeys.FK_SHOW_MAP = configuration.featureKeys[1];
            jsonConfiguration.featureKeys.FK_ALLOW_USER_DEACTIVATE = configuration.featureKeys[2];
            jsonConfiguration.featureKeys.FK_ALLOW_LM_CONTACTS = configuration.featureKeys[3];
            jsonConfiguration.featureKeys.FK_ALLOW_LM_GROUPS = configuration.featureKeys[4];
            jsonConfiguration.featureKeys.FK_ENABLE_PM_STATS = configuration.featureKeys[5];
            jsonConfiguration.featureKeys.FK_ENABLE_ACT = configuration.featureKeys[6];
            jsonConfiguration.featureKeys.FK_MESSAGING = configuration.featureKeys[7];
            jsonConfiguration.featureKeys.FK_ADHOC_BROADCAST_CALL = configuration.featureKeys[8];
            jsonConfiguration.featureKeys.FK_ALLOW_LOCATION_DISABLE = configuration.featureKeys[9];
            jsonConfiguration.featureKeys.FK_FORCE_DUTY_MODE = configuration.featureKeys[10];

            jsonConfiguration.featureKeys.FK_SHOW_CONTACTS = configuration.featureKeys[11];
            jsonConfiguration.featureKeys.FK_SHOW_GROUPS = configuration.featureKeys[12];
            jsonConfiguration.featureKeys.FK_SHOW_RECENT = configuration.featureKeys[13];
            jsonConfiguration.featureKeys.FK_SHOW_SETTINGS = configuration.featureKeys[14];

            jsonConfiguration.featureKeys.FK_SENT_MESSAGE_STATUS = configuration.featureKeys[15];
            jsonConfiguration.featureKeys.FK_ALLOW_VOICE_RECORD = configuration.featureKeys[16];
            jsonConfiguration.featureKeys.FK_ALLOW_REFRESH = configuration.featureKeys[17];
            jsonConfiguration.featureKeys.FK_ALLOW_DND = configuration.featureKeys[18];

            jsonConfiguration.featureKeys.FK_LOC_TRACKING_ENABLED = configuration.featureKeys[19];
            jsonConfiguration.featureKeys.FK_ALLOW_PTT = configuration.featureKeys[20];
            jsonConfiguration.featureKeys.FK_SEND_DEBUG_LOG = configuration.featureKeys[21];
        }

        if ( configuration.featureKeyInts != null) {
            jsonConfiguration.featureKeys.FK_DEFAULT_VIEW = configuration.featureKeyInts[0];
            jsonConfiguration.featureKeys.FK_LOC_TRACKING_SAMPLE_PERIOD = configuration.featureKeyInts[1];
            jsonConfiguration.featureKeys.FK_LOC_TRACKING_REPORT_PERIOD = configuration.featureKeyInts[2];
            jsonConfiguration.featureKeys.FK_MESSAGE_PURGE_TIME = configuration.featureKeyInts[4];
        }

        if ( configuration.featureKeyStrings != null) {
            jsonConfiguration.featureKeys.FK_TOOLBAR_EMERGENCY_CALL = configuration.featureKeyStrings[0];
            jsonConfiguration.featureKeys.FK_TOOLBAR_REQUEST_TO_TALK = configuration.featureKeyStrings[1];
        }

        // Unlike the feature keys, the settings have no null check: each Configuration parameter
        // goes straight to its type's constructor.
        jsonConfiguration.settingsInfo = new SettingsInfo();
        jsonConfiguration.settingsInfo.showAppOnPtt = new Configuration.BooleanParameter(configuration.showAppOnPtt);
        jsonConfiguration.settingsInfo.startOnPowerUp = new Configuration.BooleanParameter(configuration.startOnPowerUp);
        jsonConfiguration.settingsInfo.foregroundAppOnFlip = new Configuration.BooleanParameter(configuration.foregroundAppOnFlip);
        jsonConfiguration.settingsInfo.closeOnFlip = new Configuration.BooleanParameter(configuration.closeOnFlip);
        jsonConfiguration.settingsInfo.hideTabsInCall = new Configuration.BooleanParameter(configuration.hideTabsInCall);
        jsonConfiguration.settingsInfo.wholeScreenAsPtt = new Configuration.BooleanParameter(configuration.wholeScreenAsPtt);
        jsonConfiguration.settingsInfo.startCallWithSpeaker = new Configuration.BooleanParameter(configuration.startCallWithSpeaker);
        jsonConfiguration.settingsInfo.allowBluetooth = new Configuration.BooleanParameter(configuration.allowBluetooth);
        jsonConfiguration.settingsInfo.activateDndInSilentMode = new Configuration.BooleanParameter(configuration.activateDndInSilentMode);
        jsonConfiguration.settingsInfo.activateDndInVibrateMode = new Configuration.BooleanParameter(configuration.activateDndInVibrateMode);
        jsonConfiguration.settingsInfo.alertCallRingTime = new Configuration.IntParameter(configuration.alertCallRingTime);
        jsonConfiguration.settingsInfo.missedCallEndlessAlert = new Configuration.BooleanParameter(configuration.missedCallEndlessAlert);
        jsonConfiguration.settingsInfo.callPriority = new Configuration.IntParameter(configuration.callPriority);
        jsonConfiguration.settingsInfo.foregroundAppOnIncomingCall = new Configuration.BooleanParameter(configuration.foregroundAppOnIncomingCall);
        jsonConfiguration.settingsInfo.pttToggle = new Configuration.BooleanParameter(configuration.pttToggle);
        jsonConfiguration.settingsInfo.enableSurveillanceCall = new Configuration.BooleanParameter(configuration.enableSurveillanceCall);
        jsonConfiguration.settingsInfo.surveillanceCallBrightness = new Configuration.IntParameter(configuration.surveillanceCallBrightness);
        jsonConfiguration.settingsInfo.newMessageAlert = new Configuration.IntParameter(configuration.newMessageAlert);
        jsonConfiguration.settingsInfo.newMessageAlertTime = new Configuration.IntParameter(configuration.newMessageAlertTime);
        jsonConfiguration.settingsInfo.notifyForAllMissedCalls = new Configuration.BooleanParameter(configuration.notifyForAllMissedCalls);
        jsonConfiguration.settingsInfo.notifyForAllNewMessages = new Configuration.BooleanParameter(configuration.notifyForAllNewMessages);
        jsonConfiguration.settingsInfo.disableSoftPtt = new Configuration.BooleanParameter(configuration.disableSoftPtt);
        jsonConfiguration.settingsInfo.displayName = new Configuration.IntParameter(configuration.displayName);
        jsonConfiguration.settingsInfo.defaultCallee = new Configuration.StringParameter(configuration.defaultCallee);
        jsonConfiguration.settingsInfo.defaultSoundProfile = new Configuration.SoundProfile(configuration.defaultSoundProfile);
        jsonConfiguration.settingsInfo.headsetSoundProfile = new Configuration.SoundProfile(configuration.headsetSoundProfile);

        // Shared by reference, and left out of the output when null.
        jsonConfiguration.messageTemplates = configuration.messageTemplates;

        // Converted back into this file's ProvisionInfo type so that Gson writes it under the
        // provisionInfo key.
        if (configuration.provisionInfo != null) {
            jsonConfiguration.provisionInfo = new ProvisionInfo();
            jsonConfiguration.provisionInfo.configUrl = configuration.provisionInfo.configUrl;
            jsonConfiguration.provisionInfo.deviceToken = configuration.provisionInfo.deviceToken;
        }

        if (configuration.oauthConfig != null) {
            jsonConfiguration.oauthConfig = new OauthConfig();
            jsonConfiguration.oauthConfig.oauthUrl = configuration.oauthConfig.oauthUrl;
            jsonConfiguration.oauthConfig.accessUrl = configuration.oauthConfig.accessUrl;
            jsonConfiguration.oauthConfig.configUrl = configuration.oauthConfig.configUrl;
        }

        return jsonConfiguration;
    }

    /**
     * Top-level shape of the configuration JSON; each field name is the key of one section. A
     * section missing from the input stays null, which convert treats as no change.
     */
    public class JsonConfiguration {
        public ClientInfo clientInfo;
        public VpInfo vpInfo;
        public FeatureKeys featureKeys;
        public SettingsInfo settingsInfo;
        public ProvisionInfo provisionInfo;
        public OauthConfig oauthConfig;

        public String[] messageTemplates;

        /**
         * Set only when the input carries a failure object; convert then returns it and ignores
         * every other section.
         */
        public Failure failure;
    }

    /**
     * Holds the code and details that convert copies into WebserviceFailureResponse.Failure.
     */
    public class Failure {
        public int code;
        public String details;
    }

    /**
     * All values are strings as they appear in the JSON, including the token and port fields.
     * convert parses USERTOKEN, SERVERPORT and GLOBALTOKEN into integers, using -1 for anything
     * unparsable.
     */
    public class ClientInfo {
        public String USERNAME;
        public String PASSWORD;
        public String FIRSTNAME;
        public String LASTNAME;
        public String USERTOKEN;
        public String SERVERNAME;
        public String SERVERNAME_B;
        public String SERVERPORT;
        public String URL;
        public String GLOBALTOKEN;
        public String ENTERPRISEID;
    }

    public class VpInfo {
        public String CERTIFICATE;
        public String CERTBUNDLE;
    }

    /**
     * The booleans fill slots 0 to 21 of Configuration.featureKeys in declaration order. The ints
     * go to featureKeyInts and the two strings to featureKeyStrings. Fields without an initializer
     * default to false, 0 or null when missing from the JSON.
     */
    public class FeatureKeys {
        public boolean FK_REPORT_LOCATION;
        public boolean FK_SHOW_MAP;
        public boolean FK_ALLOW_USER_DEACTIVATE;
        public boolean FK_ALLOW_LM_CONTACTS;
        public boolean FK_ALLOW_LM_GROUPS;
        public boolean FK_ENABLE_PM_STATS;
        public boolean FK_ENABLE_ACT;
        public boolean FK_MESSAGING;
        public boolean FK_ADHOC_BROADCAST_CALL;
        public boolean FK_ALLOW_LOCATION_DISABLE;
        public boolean FK_FORCE_DUTY_MODE;

        public boolean FK_SHOW_CONTACTS;
        public boolean FK_SHOW_GROUPS;
        public boolean FK_SHOW_RECENT;
        public boolean FK_SHOW_SETTINGS;

        public boolean FK_SENT_MESSAGE_STATUS;
        public boolean FK_ALLOW_VOICE_RECORD;
        public boolean FK_ALLOW_REFRESH;
        public boolean FK_ALLOW_DND;

        public boolean FK_LOC_TRACKING_ENABLED;
        /**
         * This default holds for a missing key only because FeatureKeysInstanceCreator makes Gson
         * run this class's field initializers.
         */
        public boolean FK_ALLOW_PTT = true;
        public boolean FK_SEND_DEBUG_LOG = false;   /* By default, this feature key is inactive */

        public int FK_DEFAULT_VIEW;
        public int FK_LOC_TRACKING_SAMPLE_PERIOD;
        public int FK_LOC_TRACKING_REPORT_PERIOD;
        public int FK_MESSAGE_PURGE_TIME = 0;

        public String FK_TOOLBAR_EMERGENCY_CALL;
        public String FK_TOOLBAR_REQUEST_TO_TALK;
    }

    /**
     * Uses Configuration's own parameter types, so Gson reads and writes their structure directly;
     * convert still rewraps each one through its constructor.
     */
    public class SettingsInfo {
        public Configuration.BooleanParameter showAppOnPtt;
        public Configuration.BooleanParameter startOnPowerUp;
        public Configuration.BooleanParameter foregroundAppOnFlip;
        public Configuration.BooleanParameter closeOnFlip;
        public Configuration.BooleanParameter hideTabsInCall;
        public Configuration.BooleanParameter wholeScreenAsPtt;
        public Configuration.BooleanParameter startCallWithSpeaker;
        public Configuration.BooleanParameter allowBluetooth;
        public Configuration.BooleanParameter activateDndInSilentMode;
        public Configuration.BooleanParameter activateDndInVibrateMode;
        public Configuration.IntParameter alertCallRingTime;
        public Configuration.BooleanParameter missedCallEndlessAlert;
        public Configuration.IntParameter callPriority;
        public Configuration.BooleanParameter foregroundAppOnIncomingCall;
        public Configuration.BooleanParameter pttToggle;
        public Configuration.BooleanParameter enableSurveillanceCall;
        public Configuration.IntParameter surveillanceCallBrightness;
        public Configuration.IntParameter newMessageAlert;
        public Configuration.IntParameter newMessageAlertTime;
        public Configuration.BooleanParameter notifyForAllMissedCalls;
        public Configuration.BooleanParameter notifyForAllNewMessages;
        public Configuration.BooleanParameter disableSoftPtt;
        public Configuration.IntParameter displayName;
        public Configuration.StringParameter defaultCallee;
        public Configuration.SoundProfile defaultSoundProfile;
        public Configuration.SoundProfile headsetSoundProfile;
    }

    /**
     * JSON-side copy of provisioning data inside a full configuration document. It is distinct
     * from Configuration.ProvisionInfo, which the standalone provisioning methods use.
     */
    public class ProvisionInfo {
        public String configUrl;
        public String deviceToken;
    }

    /**
     * JSON-side copy of the OAuth section, converted field by field to and from
     * Configuration.OauthConfig.
     */
    public class OauthConfig {
        public String oauthUrl;
        public String accessUrl;
        public String configUrl;
    }

    /**
     * Being an inner class lets new FeatureKeys() supply the enclosing parser instance that
     * FeatureKeys needs. Gson calls it for each FeatureKeys value it deserializes.
     */
    private class FeatureKeysInstanceCreator implements InstanceCreator<FeatureKeys> {
        @Override
        public FeatureKeys createInstance(Type type) {
            return new FeatureKeys();
        }
    }
}
