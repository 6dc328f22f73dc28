/*
 * Callback that GPSAnalysisThread calls once for each GPSEvent it fires.
 */
package com.quatelin.mdcclient.gps.process;

public interface GPSEventListener
{
    public void handleGPSEvent(GPSEvent event);
}
