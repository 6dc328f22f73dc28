package com.quatelin.mdcclient.gps;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.quatelin.mdcclient.framework.GPSSettingToggler;
import com.sun.lwuit.impl.android.LWUITActivity;

/**
 * Singleton GPSSettingToggler for Android. Apps cannot switch GPS on themselves, so enableGPS
 * opens the system location settings for the user.
 */
public class AndroidGPSSettingToggler implements GPSSettingToggler {

	private static AndroidGPSSettingToggler m_Instance;

	public static AndroidGPSSettingToggler getInstance(){
		if (m_Instance == null)
			m_Instance = new AndroidGPSSettingToggler();
		return m_Instance;
	}

	private AndroidGPSSettingToggler(){
	}

	@Override
	public boolean isGPSEnabled() {
		// LWUITActivity.currentActivity must be set, as for AndroidGPSSettingAdapter.
		LocationManager locationManager = (LocationManager)LWUITActivity.currentActivity.getSystemService("location");
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Returns false because the user's choice in the settings screen is not known here.
	 */
	@Override
	public boolean enableGPS() {
		LWUITActivity.currentActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		return false;
	}
}
