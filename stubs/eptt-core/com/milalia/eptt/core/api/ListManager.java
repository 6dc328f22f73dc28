// Stand-in for the PTT engine's com.milalia.eptt.core.api.ListManager.
package com.milalia.eptt.core.api;

public interface ListManager {
    interface Observer {
        void error(int code, String msg);
        void stateChange(int state);
        void result(int result);
        void searchResults(int searchId, int searchError, String[] name, String[] entry);
    }

    void registerObserver(Observer observer);
}
