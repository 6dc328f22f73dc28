// Stand-in for the PTT engine's com.milalia.eptt.core.common.LocationInfo: a fix (degrees x 1e6, speed m/s x 4, time s).
package com.milalia.eptt.core.common;

public class LocationInfo {
    public static final int IS_VALID_LATITUDE = 1, IS_VALID_LONGITUDE = 2, IS_VALID_ACCURACY = 4,
            IS_VALID_SPEED = 8, IS_VALID_ALTITUDE = 16, IS_VALID_HEADING = 32;

    public int valid, latitude, longitude, accuracy, speed, altitude, heading, timestamp;
}
