/*
 * Lazily created singleton that asks the Android location service for GPS updates every 1000 ms.
 * It turns the GPS provider's enabled and disabled callbacks into calls on registered observers.
 * Position changes, status changes and other providers are ignored.
 */
package com.quatelin.mdcclient.gps;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.quatelin.mdcclient.framework.GPSSettingObserver;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.util.ArrayList;
import java.util.List;

public class AndroidGPSSettingAdapter implements LocationListener {

	private List<GPSSettingObserver> m_Listeners = new ArrayList<GPSSettingObserver>();
	
	private static AndroidGPSSettingAdapter m_Instance;
	private LocationManager m_LocationManager = null;
	
	/**
	 * Updates are requested once, when the first call builds the instance, and only if the
	 * location service was found; 0 sets no minimum distance between updates.
	 */
	public static AndroidGPSSettingAdapter getInstance(){
		if (m_Instance == null){
			m_Instance = new AndroidGPSSettingAdapter();			
			if (m_Instance.m_LocationManager != null){
				m_Instance.m_LocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, m_Instance);
			}
				
		}
		return m_Instance;
	}
	
	private AndroidGPSSettingAdapter(){
		m_LocationManager  = (LocationManager)LWUITActivity.currentActivity.getSystemService("location");
		
	}
	
	/**
	 * Adding the same observer twice is ignored, so each one hears each change once.
	 */
	public void registerGPSSettingListener(GPSSettingObserver oListener){
		if (!m_Listeners.contains(oListener))
			m_Listeners.add(oListener);
	}
	
	
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER))
			for (GPSSettingObserver oListener : m_Listeners)
				oListener.onGPSDisabled();
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER))
			for (GPSSettingObserver oListener : m_Listeners)
				oListener.onGPSEnabled();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
