// Stand-in for the PTT engine's com.milalia.eptt.core.api.CallManager.
package com.milalia.eptt.core.api;

public interface CallManager {
    interface Observer {
        void error(int channel, int code, String msg);
        /** 0 accept, -10 rejected by DnD, -11 cellular call has priority */
        int acceptIncomingCall(boolean force);
        void call(Call call);
    }

    /** index 0 = current call; null when none */
    Call getCall(int index);
    int getState();
    void originateAdhocCall(int type, String[] participants);
    void originateGroupCall(String group);
    boolean getLastCallWasOverrideCall();
    void registerObserver(Observer observer);
}
