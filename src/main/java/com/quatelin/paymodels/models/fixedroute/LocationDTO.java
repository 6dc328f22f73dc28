/*
 * A stop's position and identity, filled through setters. No getters exist, so the values are read
 * only by reflection, such as when Gson writes them.
 */
package com.quatelin.paymodels.models.fixedroute;

public class LocationDTO {

    private String latitude;
    private String longitude;
    private int stopId;
    private String stopName;

    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public void setStopId(int stopId) { this.stopId = stopId; }
    public void setStopName(String stopName) { this.stopName = stopName; }
}
