/*
 * Route state filled field by field through setters, with no getters; toString is the only way the
 * class itself shows the values.
 */
package com.quatelin.paymodels.models.fixedroute;

public class RouteDTO {

    private String routeName;
    private String deviceId;
    private String currentStopName;
    private String lastStopName;
    private int routeId;
    private int lastStopId;
    private String timestamp;

    public void setRouteName(String routeName) { this.routeName = routeName; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setCurrentStopName(String currentStopName) { this.currentStopName = currentStopName; }
    public void setLastStopName(String lastStopName) { this.lastStopName = lastStopName; }
    public void setRouteId(int routeId) { this.routeId = routeId; }
    public void setLastStopId(int lastStopId) { this.lastStopId = lastStopId; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    @Override
    public String toString() {
        // Lists the values without field names, in declaration order: route name, device id,
        // current and last stop names, route id, last stop id, timestamp. Null strings print as
        // "null".
        return "RouteDTO{" + routeName + ", " + deviceId + ", " + currentStopName + ", " + lastStopName + ", "
                + routeId + ", " + lastStopId + ", " + timestamp + "}";
    }
}
