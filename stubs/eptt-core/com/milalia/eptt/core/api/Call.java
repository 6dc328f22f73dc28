// Stand-in for the PTT engine's com.milalia.eptt.core.api.Call.
package com.milalia.eptt.core.api;

import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.Participant;

public interface Call {
    interface Observer {
        void stateChange(int state);
        void update();
        void ended(int reason);
        void floorDeny();
        void floorGrant(int participantIndex);
        void floorIdle();
        void floorRevoke();
        void floorTaken(Participant p, boolean isOperator);
        void location(int id, LocationInfo location);
    }

    void endCall(int reason);
    void floorRequest();
    void floorRelease();
    /** 1 = alert call */
    int getCallType();
    String getTitle();
    boolean isMobileOriginated();
    Participant[] getParticipants();
    /** 0 idle, 1-4 active, 4 established */
    int getState();
    void registerObserver(Observer observer);
}
