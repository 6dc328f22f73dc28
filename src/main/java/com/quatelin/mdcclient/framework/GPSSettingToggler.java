package com.quatelin.mdcclient.framework;

/**
 * Reads and switches the system GPS setting.
 */
public interface GPSSettingToggler
{
	boolean isGPSEnabled();

	/**
	 * Returns true only if GPS is known to be on afterwards.
	 */
	boolean enableGPS();
}
