package com.quatelin.mdcclient.framework;

/**
 * Told when the system GPS provider is switched on or off (see AndroidGPSSettingAdapter).
 */
public interface GPSSettingObserver
{
	void onGPSEnabled();

	void onGPSDisabled();
}
