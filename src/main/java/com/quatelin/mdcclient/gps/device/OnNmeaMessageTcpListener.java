package com.quatelin.mdcclient.gps.device;

/**
 * Receives the NMEA sentences NmeaTcpClient reads from an external NMEA source.
 */
public interface OnNmeaMessageTcpListener
{
    void nmeaMessageReceived(String nmeaSentence);
}
