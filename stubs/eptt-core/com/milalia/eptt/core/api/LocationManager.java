// Stand-in for the PTT engine's com.milalia.eptt.core.api.LocationManager.
package com.milalia.eptt.core.api;

import com.milalia.eptt.core.common.NamedLocationInfo;

public interface LocationManager {
    interface Observer {
        void error(int code, String msg);
        void stateChange(int state);
        void results(NamedLocationInfo[] results);
    }

    void registerObserver(Observer observer);
}
