// Stand-in for the PTT engine's com.milalia.eptt.core.api.Main: the engine as the service drives it.
package com.milalia.eptt.core.api;

import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.DndState;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.PlatformInfo;
import com.milalia.eptt.core.common.ServiceStates;
import com.milalia.eptt.core.platform.Location;
import com.milalia.eptt.core.platform.PerformanceMonitoring;

public interface Main {
    interface Observer {
        void error(int type, String msg);
        void serviceStateUpdate();
        void lowerLayerUp();
        byte[] getChallengeResponse(int sequence, int userToken, byte[] challenge);
        String getPassword();
        String getProvisioningUsername();
        void listData(List list);
        void presenceUpdate(List list);
        void softwareUpgradeAvailable(int version);
        void sessionStateChange(int state);
        void storeProvisionConfiguration(Configuration.ProvisionInfo info);
        void storeUserConfiguration(Configuration config);
        /** 0 messaging, 1 location */
        void featureSupported(int feature);
        void subscriptionTimeout(int minutes);
        void dndStateChange();
        void userAuthenticationRequired(String oauthHost, String oauthUrl);
    }

    CallManager getCallManager();
    ListManager getListManager();
    LocationManager getLocationManager();
    MessageManager getMessageManager();
    void registerObserver(Observer observer);
    int getSessionState();
    boolean isRunning();
    void forceRegister();
    String getVersion();
    String[][] getDebugInfo();
    void start(Configuration config, PlatformInfo info, ServiceStates states);
    void startWithProvisionConfig(Configuration.ProvisionInfo provision, PlatformInfo info, ServiceStates states);
    void provisionActivate(String code, PlatformInfo info, ServiceStates states);
    void stop(boolean unregister);
    void updateServiceStates();
    void registerLocation(Location location);
    void registerPerfMon(PerformanceMonitoring perfMon);
    void setGroupDnd(DndState[] states);
    void setContactDnd(DndState[] states);
    void clearAllContactAndGroupDnd();
    void emailSupport(byte[] zip);
}
