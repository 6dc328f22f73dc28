// Stand-in for the PTT engine's location interface (com.milalia.eptt.core.platform.Location), implemented by RealLocation.
package com.milalia.eptt.core.platform;

import com.milalia.eptt.core.common.LocationInfo;

public interface Location {
    interface Observer {
        void locationUpdate(LocationInfo info);
    }
    void registerObserver(Observer observer);
    boolean updateCurrentLocation();
    LocationInfo getCurrentLocation(boolean disableUpdating);
    boolean startTracking(int samplePeriodSeconds);
    boolean stopTracking();
}
