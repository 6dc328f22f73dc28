/*
 * Gives in-process clients of CoreService one handle to the running push-to-talk core, its
 * configuration, state, databases, notifications and debug data. Nearly every method forwards
 * straight to CoreService, to one of its fields, or to the observer or message database it holds.
 * Because the binder itself is returned to callers, they get live Java objects rather than
 * parcelled copies, so the methods only work within the service's own process. The only state kept
 * in the binder is the contacts search filter.
 */
package com.milalia.eptt.android.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.milalia.eptt.android.common.MessageDatabase;
import com.milalia.eptt.android.common.RealUtil;
import com.milalia.eptt.android.common.RealVoice;
import com.milalia.eptt.android.common.RecentsDatabase;
import com.milalia.eptt.android.location.RealLocation;
import com.milalia.eptt.core.api.Main;
import com.milalia.eptt.core.api.MessageManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.PlatformInfo;
import com.milalia.eptt.core.common.ServiceStates;

import java.util.Vector;

/**
 * No method here is synchronized, and the binder adds no locking, so each call runs on the
 * caller's thread with whatever thread rules CoreService has.
 */
public class CoreBinder extends Binder {

    /**
     * Assigned once in the constructor and dereferenced without checks, so it must be non-null for
     * any method to work.
     */
    private CoreService coreService;

    public CoreBinder(CoreService coreService) {
        this.coreService = coreService;
    }

    /**
     * Allows access to the ESCPoC EPTT Core from UI.
     * @return Main manager to the Core
     */
    public Main getCore() {
        return coreService.core;
    }

    /**
     * Allows access to the ESCPoC EPTT Core from UI.
     * @return Manager to the Message Core
     */
    public MessageManager getMessageManager() {
        // Dereferences core, so this throws if core is not yet assigned; getCore instead returns
        // the field as it stands, possibly null.
        return coreService.core.getMessageManager();
    }

    /**
     * Allows access to Location implementation from UI.
     * @return location
     */
    public RealLocation getLocation() {
        return coreService.location;
    }

    public String[][] getNetworkDebugInfo() {
        // Reads coreService.network without a null check, so the network layer must already exist.
        return coreService.network.getDebugInfo();
    }

    public RealVoice getVoice() {
        return coreService.voice;
    }

    public byte[] getPublicKeyHash() {
        // Returns null when vp is not set, so callers must handle a null hash.
        if (coreService.vp != null) {
            return coreService.vp.getPublicKeyHash();
        }
        return null;
    }

    public CoreObserver getObserver() {
        return coreService.observer;
    }

    public RealUtil getUtil() {
        return coreService.util;
    }

    public String getEnterpriseServerName() {
        return coreService.getEnterpriseServerName();
    }

    public void setConfig(Configuration config) {
        coreService.setConfig(config);
    }

    public Configuration getConfig() {
        return  coreService.getConfig();
    }

    public Configuration.ProvisionInfo getProvisionConfig() {
        return coreService.getProvisionConfig();
    }

    public ServiceStates getServiceStates() {
        return coreService.getServiceStates();
    }

    public PlatformInfo getPlatformInfo() {
        return coreService.getPlatformInfo();
    }

    /**
     * Starts the Core.
     */
    public void startCore() {
        coreService.startCore();
    }

    /**
     * Starts the Core with the specified password.
     */
    public void startCore(String appPass) {
        coreService.startCore(appPass);
    }

    /**
     * Start core using provisioning information.
     */
    public void startCoreWithProvisionConfig() {
        coreService.startCoreWithProvisionConfig();
    }

    /**
     * Stops the Core.
     */
    public void stopCore() {
        coreService.stopCore();
    }

    public void createCore() {
        coreService.createCore();
    }

    public void destroyCore(boolean die) {
        coreService.destroyCore(die);
    }

    public void deleteConfig() {
        coreService.deleteConfig();
    }

    public void deleteProvisionConfig(boolean fromAppDetail) {
        coreService.deleteProvisionConfig(fromAppDetail);
    }

    public void resetDb() {
        coreService.resetDb();
    }

    public void setUserDndEnabled(boolean enabled) {
        coreService.setUserDndEnabled(enabled);
    }

    public boolean getUserDndEnabled() {
        return coreService.getUserDndEnabled();
    }

    /**
     * Reads the field directly and is separate from the user setting handled by setUserDndEnabled
     * and getUserDndEnabled.
     */
    public boolean getImplicitDnd() {
        return coreService.implicitDnd;
    }


    public void setDutyMode(int mode) {
        coreService.setDutyMode(mode);
    }

    public int getDutyMode() {
        return coreService.getDutyMode();
    }

    public void setLocationMode(int mode) {
        coreService.setLocationMode(mode);
    }

    public int getLocationMode() {
        return coreService.getLocationMode();
    }


    public List getList(int listId) {
        // List lookup goes to the service's observer, which also supplies the message count and
        // the feature flags below.
        return coreService.getObserver().getList(listId);
    }

    public void setSortOrder(int order) {
        // The sort order is written to the message database, which is the same database that
        // getMessageDb returns.
        coreService.getMessageDb().setSortOrder(order);
    }

    public MessageMetaData[] getMessageList(int currPage) {
        return coreService.getMessageList(currPage);
    }

    public void statusMessage(int mid, int status) {
        coreService.statusMessage(mid, status);
    }

    public int getTotalMessageCount() {
        return coreService.getObserver().getTotalMessageCount();
    }

    public boolean getFeatureKeyBoolean(int featureID) {
        // Valid indexes are 0 to 21; with no configuration or an index outside that range it
        // returns false instead of throwing, e.g. 22 gives false and 3 gives featureKeys[3].
        return getConfig() != null && featureID >= 0 && featureID < 22
                ? getConfig().featureKeys[featureID] : false;
    }

    public String getFeatureKeyString(int featureID) {
        return coreService.getFeatureKeyString(featureID);
    }

    public int getFeatureKeyInt(int featureID) {
        // Valid indexes are 0 to 4; otherwise, or with no configuration, it returns -1, which
        // cannot be told apart from a stored value of -1.
        return getConfig() != null && featureID >= 0 && featureID < 5
                ? getConfig().featureKeyInts[featureID] : -1;
    }

    public boolean getFeatureMessaging() {
        return coreService.getObserver().getFeatureMessaging();
    }

    public boolean getFeatureSubscription() {
        return coreService.getObserver().getFeatureSubscription();
    }

    public boolean getFeatureLocation() {
        // Needs both the observer's location feature and configuration flag 0; the && chain stops
        // at the first false, so a null configuration never reaches featureKeys.
        return coreService.getObserver().getFeatureLocation() && getConfig() != null &&
                getConfig().featureKeys[0];
    }

    public boolean getFeatureMap() {
        // Uses the same observer location check as getFeatureLocation but configuration flag 1, so
        // the map is off whenever the observer reports location off.
        return coreService.getObserver().getFeatureLocation() && getConfig() != null &&
                getConfig().featureKeys[1];
    }

    public void failureNotify(boolean on) {
        coreService.failureNotify(on);
    }

    public boolean getFailureNotifyState() {
        return coreService.getFailureNotifyState();
    }

    public void updateErrorBits(int setBits, int resetBits) {
        coreService.updateErrorBits(setBits, resetBits);
    }

    public void cancelNotifications() {
        coreService.cancelNotifications();
    }

    public void setUiState(Object uiState) {
        coreService.setUiState(uiState);
    }

    public Object getUiState() {
        return coreService.getUiState();
    }

    public String getSerialNumber() {
        return coreService.getSerialNumber();
    }

    public String getMobileNumber() {
        return coreService.getMobileNumber();
    }

    public Vector<String> getEmailAddresses() {
        return coreService.getEmailAddresses();
    }

    public int getNetworkSpeedType() {
        return coreService.getNetworkSpeedType();
    }

    public CoreService.CsState getState() {
        return coreService.getState();
    }

    public MessageDatabase getMessageDb() {
        return coreService.getMessageDb();
    }

    public RecentsDatabase getRecentsDb() {
        return coreService.getRecentsDb();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String[][] getDebugInfo() {
        // Eight label/value rows; row 0 is a section header whose value is null.
        String[][] debugInfo = new String[8][2];

        // Stays "N/A" before API 19, or when the setting is not found, because the exception is
        // printed and not rethrown.
        String debugStr = "N/A";
        // The runtime check guards the API 19 constants, since @TargetApi only silences lint and
        // does not stop the call on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int mode = Settings.Secure.getInt(coreService.getContentResolver(), Settings.Secure.LOCATION_MODE);
                debugStr = Integer.toString(mode);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Each provider is followed by ", ", e.g. "gps, network, "; an empty list gives "", a null
        // list "None", and no location object "N/A".
        String debugList = "";
        if (coreService.location != null) {
            java.util.List<String> list = coreService.location.getLocationProviders();
            if (list != null) {
                for (String e : list) {
                    debugList += e + ", ";
                }
            } else {
                debugList += "None";
            }
        } else {
            debugList += "N/A";
        }

        debugInfo[0][0] = "CoreService";
        debugInfo[0][1] = null;
        debugInfo[1][0] = "IsLowerLayerUp";
        // Dereferences network without a check, unlike isLowerLayerUp below.
        debugInfo[1][1] = Boolean.toString(coreService.network.isLowerLayerUp(false));
        debugInfo[2][0] = "ServerError";
        debugInfo[2][1] = Boolean.toString(coreService.serverError);
        debugInfo[3][0] = "ErrorBits";
        // Shown as hex, e.g. errorBits 10 becomes "0xa".
        debugInfo[3][1] = ("0x" + Integer.toHexString(coreService.errorBits));
        debugInfo[4][0] = "DisplayFailureNotification";
        debugInfo[4][1] = Boolean.toString(coreService.displayFailureNotification);
        debugInfo[5][0] = "LocMode";
        debugInfo[5][1] = debugStr;
        debugInfo[6][0] = "LocProv";
        // Raw secure setting string, passed through as is and possibly null.
        debugInfo[6][1] = Settings.Secure.getString(coreService.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        debugInfo[7][0] = "LocProvAll";
        debugInfo[7][1] = debugList;

        return debugInfo;
    }

    public void setEmergencyCallActive(boolean active) {
        coreService.setEmergencyCallActive(active);
    }

    public boolean isEmergencyCallActive() {
        return coreService.isEmergencyCallActive();
    }

    public boolean getMetaDataBoolean(String key) {
        return coreService.getMetaDataBoolean(key);
    }

    public String getMetaDataString(String key) {
        return coreService.getMetaDataString(key);
    }

    public boolean groupExists(String callee) {
        return coreService.groupExists(callee);
    }

    public void setImplicitDndFromRingerMode(int ringerMode) {
        coreService.setImplicitDndFromRingerMode(ringerMode);
    }

    /**
     * Held only in this binder object and not persisted; null until setContactsSearchFilter is
     * called.
     */
    private String contactsFilter;
    public String getContactsSearchFilter() {
        return contactsFilter;
    }
    public void setContactsSearchFilter(String filterText) {
        this.contactsFilter = filterText;
    }

    public boolean getBluetoothConnected() {
        return coreService.getBluetoothConnected();
    }

    public boolean isLowerLayerUp(boolean client) {
        // Reports false instead of throwing when the network layer has not been created.
        return coreService.network != null ? coreService.network.isLowerLayerUp(client) : false;
    }

    public void updateConfigFromSettings() {
        coreService.updateConfigFromSettings();
    }

    public void updateSettingsFromConfig() {
        coreService.updateSettingsFromConfig();
    }

    public boolean getPttButtonPressed() {
        return coreService.pttButtonPressed;
    }

    public byte[] getDebugZip(String message) {
        return coreService.getDebugZip(message);
    }

    public String getDebugInformation() {
        return coreService.getDebugInformation();
    }

    public String getVersionName() {
        return coreService.getVersionName();
    }

    public int getVoiceCallState() {
        return coreService.observer.getVoiceCallState();
    }

    public boolean getInCall() {
        return coreService.observer.getInCall();
    }

    public PTTButtonStateMachine getPTTButtonStateMachine() {
        return coreService.pttBSM;
    }

    public int getBuildNumber() {
        return coreService.getBuildNumber();
    }

    public int getSoftwareUpdateNotifyVersion() {
        return coreService.getSoftwareUpdateNotifyVersion();
    }

    public String getActivationCode() {
        return coreService.getActivationCode();
    }

    public void startDefaultCall() {
        coreService.startDefaultCall();
    }

    public String getDefaultCallee() {
        return coreService.getDefaultCallee();
    }

    public void storeComposeMessageContext(Bundle args) {
        coreService.storeComposeMessageContext(args);
    }

    public void clearComposeMessageContext() {
        coreService.clearComposeMessageContext();
    }

    public void updateServiceNotification(Notification notification) {
        coreService.updateServiceNotification(notification);
    }

    public void setBgCallNotified(boolean bgCallNotified) {
        coreService.setBgCallNotified(bgCallNotified);
    }

    public boolean getBgCallNotified() {
        return coreService.getBgCallNotified();
    }

    public void setBgMessageNotified(boolean bgMessageNotified) {
        coreService.setBgMessageNotified(bgMessageNotified);
    }

    public boolean getBgMessageNotified() {
        return coreService.getBgMessageNotified();
    }

    public String getOauthUrl() {
        return coreService.getOauthUrl();
    }

    public String getOauthMethod() {
        return coreService.getOauthMethod();
    }

    public boolean wasConfigUpdated() {
        return coreService.wasConfigUpdated();
    }

    public String getServiceVersion() {
        return coreService.getServiceVersion();
    }
}
