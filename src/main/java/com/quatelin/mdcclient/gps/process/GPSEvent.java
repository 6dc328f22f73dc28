package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.protocol.sections.GPSInfo;

/**
 * Pairs the GPSManager that fired the event with the fix it reports. Listeners read both through
 * the getters, and the class has no setters.
 */
public class GPSEvent
{
	private GPSInfo m_GPSInfo;
	private GPSManager m_theGPSManager;
	
	/**
	 * The constructor for the GPSEvent Class that hands in 
	 * that GPSInfo that should be used for processing. 
	 * 
	 * @param theCallingGPSManager the GPSManager firing the event
	 * @param theGPSInfo the GPSInfo to process
	 */
	public GPSEvent (GPSManager theCallingGPSManager, GPSInfo theGPSInfo)
	{
		m_theGPSManager = theCallingGPSManager;
		m_GPSInfo = theGPSInfo;
	}
	
	/**
	 * Access to the GPSInfo that
	 * was used to fire the GPSEvent.
	 * 
	 * @return GPSInfo
	 */
	public GPSInfo getGPSInfo()
	{
		return m_GPSInfo;
	}
	
	/**
	 * Access to the GPSManager that
	 * fired this given GPSEvent
	 * @return GPSManager
	 */
	public GPSManager getGPSManager()
	{
		return m_theGPSManager;
	}
}
