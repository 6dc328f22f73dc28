/*
 * Supplies localized message text by key through static getters over one shared ResourceBundle
 * loaded from the strings bundle. updateBundle must be called with a locale before any getter is
 * used. Every getter then does a single getString on that bundle, using a key identical to its own
 * method name.
 */
package com.quatelin.mdcclient.lib.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class StringsText {

    /**
     * Records the base name passed to the most recent setBundle call.
     */
    private static String m_path;
    /**
     * Null until updateBundle runs, so getters called earlier throw NullPointerException. This
     * bundle is separate from the one LabelsText loads, so a locale change must go through both
     * classes' updateBundle to reach all text.
     */
    private static ResourceBundle m_bundleStrings;

    /**
     * Writes the path first and then loads the bundle. If getBundle throws
     * MissingResourceException, m_bundleStrings keeps the bundle it already had.
     */
    private static void setBundle(String path, Locale locale){
        m_path = path;
        m_bundleStrings = ResourceBundle.getBundle(m_path, locale);
    }

    /**
     * The base name resolves the same way as the labels one: either a class
     * resources.strings.strings or resources/strings/strings properties files. Suffixed variants
     * such as _de_AT, then _de, are tried before the base file.
     */
    public static void updateBundle(Locale locale){
        setBundle("resources.strings.strings", locale);
    }

    /**
     * A key missing from the loaded locale is taken from the parent bundle. If no bundle in the
     * chain has the key, getString throws MissingResourceException when the getter is called, not
     * when the bundle is loaded.
     */
    public static String completeConfig() { return m_bundleStrings.getString("completeConfig"); }
    public static String completeSettings() { return m_bundleStrings.getString("completeSettings"); }
    public static String configDataNull() { return m_bundleStrings.getString("configDataNull"); }
    /**
     * The configUninitialized getters read seven separate keys, and each one needs its own entry
     * in the properties files.
     */
    public static String configUninitializedArrive() { return m_bundleStrings.getString("configUninitializedArrive"); }
    public static String configUninitializedDepart() { return m_bundleStrings.getString("configUninitializedDepart"); }
    public static String configUninitializedDriverMessage() { return m_bundleStrings.getString("configUninitializedDriverMessage"); }
    public static String configUninitializedNoShow() { return m_bundleStrings.getString("configUninitializedNoShow"); }
    public static String configUninitializedNoShowReasons() { return m_bundleStrings.getString("configUninitializedNoShowReasons"); }
    public static String configUninitializedOutOfOrder() { return m_bundleStrings.getString("configUninitializedOutOfOrder"); }
    public static String configUninitializedOutOfOrderReasons() { return m_bundleStrings.getString("configUninitializedOutOfOrderReasons"); }
    public static String contactDispatch() { return m_bundleStrings.getString("contactDispatch"); }
    public static String contactDispatchGPS() { return m_bundleStrings.getString("contactDispatchGPS"); }
    public static String destAddrUnavailable() { return m_bundleStrings.getString("destAddrUnavailable"); }
    public static String deviceIDNull() { return m_bundleStrings.getString("deviceIDNull"); }
    public static String dispatchMessage() { return m_bundleStrings.getString("dispatchMessage"); }
    public static String emptyRetryLimit() { return m_bundleStrings.getString("emptyRetryLimit"); }
    public static String emptyServerPort() { return m_bundleStrings.getString("emptyServerPort"); }
    public static String emptyTTL() { return m_bundleStrings.getString("emptyTTL"); }
    public static String failedToUpdateManifest() { return m_bundleStrings.getString("failedToUpdateManifest"); }
    public static String gpsUnavailable() { return m_bundleStrings.getString("gpsUnavailable"); }
    public static String gpsUnsupported() { return m_bundleStrings.getString("gpsUnsupported"); }
    public static String history() { return m_bundleStrings.getString("history"); }
    public static String info() { return m_bundleStrings.getString("info"); }
    /**
     * The invalid keys are matched case-sensitively, so entries such as invalidPIN and invalidID
     * must use exactly those capitals in every locale file.
     */
    public static String invalidAlreadyLoggedIn() { return m_bundleStrings.getString("invalidAlreadyLoggedIn"); }
    public static String invalidTriedToSwapWithSelf() { return m_bundleStrings.getString("invalidTriedToSwapWithSelf"); }
    public static String invalidAnswer() { return m_bundleStrings.getString("invalidAnswer"); }
    public static String invalidAttendants() { return m_bundleStrings.getString("invalidAttendants"); }
    public static String invalidDebugProperties() { return m_bundleStrings.getString("invalidDebugProperties"); }
    public static String invalidDeviceID() { return m_bundleStrings.getString("invalidDeviceID"); }
    public static String invalidDeviceProperties() { return m_bundleStrings.getString("invalidDeviceProperties"); }
    public static String invalidFareEntry() { return m_bundleStrings.getString("invalidFareEntry"); }
    public static String invalidGuests() { return m_bundleStrings.getString("invalidGuests"); }
    public static String invalidID() { return m_bundleStrings.getString("invalidID"); }
    public static String invalidIP() { return m_bundleStrings.getString("invalidIP"); }
    public static String invalidLastOdometer() { return m_bundleStrings.getString("invalidLastOdometer"); }
    public static String invalidOdometerEntry() { return m_bundleStrings.getString("invalidOdometerEntry"); }
    public static String invalidOdometer() {  return m_bundleStrings.getString("invalidOdometer"); }
    public static String invalidPassword() { return m_bundleStrings.getString("invalidPassword"); }
    public static String invalidPIN() { return m_bundleStrings.getString("invalidPIN"); }
    public static String invalidPrompts() { return m_bundleStrings.getString("invalidPrompts"); }
    public static String invalidRetryLimit() { return m_bundleStrings.getString("invalidRetryLimit"); }
    public static String invalidServerPort() { return m_bundleStrings.getString("invalidServerPort"); }
    public static String invalidServiceAnimal() { return m_bundleStrings.getString("invalidServiceAnimal"); }
    public static String invalidTTL() { return m_bundleStrings.getString("invalidTTL"); }
    public static String invalidWrongVehicle() { return m_bundleStrings.getString("invalidWrongVehicle"); }
    public static String mailbox() { return m_bundleStrings.getString("mailbox"); }
    public static String manifest() { return m_bundleStrings.getString("manifest"); }
    public static String manifestError() { return m_bundleStrings.getString("manifestError"); }
    public static String manifestOrder() { return m_bundleStrings.getString("manifestOrder"); }
    public static String map() { return m_bundleStrings.getString("map"); }
    public static String messageFail() { return m_bundleStrings.getString("messageFail"); }
    public static String missingManifest() { return m_bundleStrings.getString("missingManifest"); }
    public static String missingMUWID() { return m_bundleStrings.getString("missingMUWID"); }
    public static String muwMissingArrive() { return m_bundleStrings.getString("muwMissingArrive"); }
    public static String muwMissingPerform() { return m_bundleStrings.getString("muwMissingPerform"); }
    public static String passwordRequestContextFailure() { return m_bundleStrings.getString("passwordRequestContextFailure"); }
    public static String passwordRequestQueueFailure() { return m_bundleStrings.getString("passwordRequestQueueFailure"); }
    public static String passwordResponseNotReceived() { return m_bundleStrings.getString("passwordResponseNotReceived"); }
    public static String pickupIncomplete() { return m_bundleStrings.getString("pickupIncomplete"); }
    /**
     * The labels bundle also has a ptt key. The two bundles are separate files, so this returns
     * the strings text, which may differ from LabelsText.ptt().
     */
    public static String ptt() { return m_bundleStrings.getString("ptt"); }
    public static String restartRMMobile() { return m_bundleStrings.getString("restartRMMobile"); }
    public static String runAndVehicleEmpty() { return m_bundleStrings.getString("runAndVehicleEmpty"); }
    public static String runEmpty() { return m_bundleStrings.getString("runEmpty"); }
    public static String sdcardFailedWrite() { return m_bundleStrings.getString("sdcardFailedWrite"); }
    public static String sdcardUnallowed() { return m_bundleStrings.getString("sdcardUnallowed"); }
    /**
     * The three selectedIndex getters read independent keys; changing one message leaves the other
     * two untouched.
     */
    public static String selectedIndexDriverMessageError() { return m_bundleStrings.getString("selectedIndexDriverMessageError"); }
    public static String selectedIndexNoShowError() { return m_bundleStrings.getString("selectedIndexNoShowError"); }
    public static String selectedIndexOutOfOrderError() { return m_bundleStrings.getString("selectedIndexOutOfOrderError"); }
    public static String sendMsg() { return m_bundleStrings.getString("sendMsg"); }
    public static String settingsUnset() { return m_bundleStrings.getString("settingsUnset"); }
    public static String unconfigured() { return m_bundleStrings.getString("unconfigured"); }
    public static String vehicleUnset() { return m_bundleStrings.getString("vehicleUnset"); }
    public static String manifestDetails() { return m_bundleStrings.getString("manifestDetails"); }
    public static String unknown() { return m_bundleStrings.getString("unknown"); }
    /**
     * The threadInterrupted and timeSync keys are simple lookups like the rest; any formatting of
     * the returned text is left to the caller.
     */
    public static String threadInterrupted() { return m_bundleStrings.getString("threadInterrupted"); }
    public static String timeSyncException() { return m_bundleStrings.getString("timeSyncException"); }
    public static String timeSyncFailed() { return m_bundleStrings.getString("timeSyncFailed"); }
    public static String timeSyncNull() { return m_bundleStrings.getString("timeSyncNull"); }
    public static String loginRequestFailed() { return m_bundleStrings.getString("loginRequestFailed");  }
    public static String loginResponseNotReceived() { return m_bundleStrings.getString("loginResponseNotReceived"); }
    public static String tsrContextFailure() { return m_bundleStrings.getString("tsrContextFailure"); }
    public static String loginRequestContextFailure() { return m_bundleStrings.getString("loginRequestContextFailure"); }
    public static String loginRequestQueueFailure() { return m_bundleStrings.getString("loginRequestQueueFailure"); }
    public static String tsrQueueFailure() { return m_bundleStrings.getString("tsrQueueFailure"); }
    public static String invalidSameUser() { return m_bundleStrings.getString("invalidSameUser"); }
    public static String invalidProtocolVersion() { return m_bundleStrings.getString("invalidProtocolVersion"); }
    public static String remoteSysError() { return m_bundleStrings.getString("remoteSysError"); }
    public static String invalidDriverType() { return m_bundleStrings.getString("invalidDriverType"); }
    public static String invalidDeviceAssignment() { return m_bundleStrings.getString("invalidDeviceAssignment"); }
    public static String badLoginRequest() { return m_bundleStrings.getString("badLoginRequest"); }
    public static String invalidVehicle() { return m_bundleStrings.getString("invalidVehicle"); }
    public static String invalidVehicleName() { return m_bundleStrings.getString("invalidVehicleName"); }
    public static String vluNotLoggedIn() { return m_bundleStrings.getString("vluNotLoggedIn"); }
    public static String wifiNotOn() { return m_bundleStrings.getString("wifiNotOn"); }
    /**
     * Adding a message means adding a method here plus a key in the base strings bundle. With the
     * key in the base bundle, locales that have no entry of their own still resolve it.
     */
    public static String cancelTripStops() { return m_bundleStrings.getString("cancelTripStops"); }
}
