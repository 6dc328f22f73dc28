/*
 * Holds values taken from an NMEA sentence in public fields that start empty or zero. toString
 * prints fix time, latitude/longitude, quality and satellite count on one line, leaving out
 * nmeaSentence.
 */
package com.quatelin.mdcclient.lib.objects;

/**
 * represent the data delivered from a nmea string
 */
public class NMEAInfo 
{
	public String nmeaSentence = "";
	public String fixTime = "";
	public String lat = "";
	public String lon = "";
	public int quality = 0;
	public String satNum = "";

	public String toString()
	{
		StringBuffer stringRep = new StringBuffer();
		
		stringRep.append("UTC:");
		stringRep.append(fixTime);
		stringRep.append(" Lat/Lon:");
		stringRep.append(lat);
		stringRep.append("/");
		stringRep.append(lon);
		stringRep.append(" Qauality:");
		stringRep.append(quality);
	 	stringRep.append(" Sats:");
	 	stringRep.append(satNum);
		
		return stringRep.toString();
	}
}
