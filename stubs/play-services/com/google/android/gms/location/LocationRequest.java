// Stand-in for Google Play services: com.google.android.gms.location.LocationRequest (how often and how
// accurately fixes are wanted).
package com.google.android.gms.location;

public class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private long m_interval = 3600000;
	private long m_fastestInterval = -1;
	private int m_priority = PRIORITY_BALANCED_POWER_ACCURACY;

	public static LocationRequest create()
	{
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis)
	{
		m_interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis)
	{
		m_fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority)
	{
		m_priority = priority;
		return this;
	}

	/** The minimum time between fixes handed to Android's LocationManager. */
	long getMinTime()
	{
		return m_fastestInterval < 0 ? m_interval : Math.min(m_interval, m_fastestInterval);
	}

	/** Only high accuracy turns on satellite positioning. */
	boolean usesGps()
	{
		return m_priority == PRIORITY_HIGH_ACCURACY;
	}
}
