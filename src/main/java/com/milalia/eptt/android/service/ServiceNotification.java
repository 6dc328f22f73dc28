package com.milalia.eptt.android.service;

import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.platform.CallHist;

import java.util.List;

/**
 * Plug-in that shows the service's state to the user. CoreService loads the class named by the
 * manifest meta-data "serviceNotification" through its public no-argument constructor.
 */
public interface ServiceNotification {
    enum Status { NORMAL, ERROR, DND }

    void setCoreService(CoreService coreService);

    /** dutyMode 0 is off duty. */
    void statusUpdate(Status status, int dutyMode);

    void messageNotify(int newCount, int unopenedCount, List<MessageMetaData> newest, boolean init);

    void missedCallNotify(CallHist.Entry entry);

    void softwareUpdateNotify(int version, boolean mandatory);

    void subscriptionTimeoutNotify(boolean fatal);
}
