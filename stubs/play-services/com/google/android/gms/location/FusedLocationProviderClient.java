// Stand-in for Google Play services: com.google.android.gms.location.FusedLocationProviderClient. Fuses
// as Play services does, from Android's own LocationManager: every enabled provider the request allows
// (satellite only at high accuracy, never the passive one) feeds the caller.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient
{
	private final LocationManager m_manager;
	/** The LocationManager listeners of each caller's callback, one per provider. */
	final Map<Object, List<android.location.LocationListener>> m_listeners = new HashMap<>();

	FusedLocationProviderClient(Context context)
	{
		m_manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest last known fix of the enabled providers, or null. */
	public Task<Location> getLastLocation()
	{
		Location best = null;
		for (String provider : m_manager.getProviders(true))
		{
			Location l = m_manager.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return new Task<>(best, null);
	}

	public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper)
	{
		add(callback, request, l -> callback.onLocationResult(new LocationResult(Collections.singletonList(l))), looper);
	}

	public void removeLocationUpdates(LocationCallback callback)
	{
		remove(callback);
	}

	static List<String> providers(LocationManager manager, LocationRequest request)
	{
		List<String> providers = new ArrayList<>();
		for (String p : manager.getProviders(true))
		{
			if (!LocationManager.PASSIVE_PROVIDER.equals(p) && (request.usesGps() || !LocationManager.GPS_PROVIDER.equals(p)))
				providers.add(p);
		}
		return providers;
	}

	/** Replaces key's earlier request. Android keeps one request per listener, so each provider gets its own. */
	synchronized void add(Object key, LocationRequest request, android.location.LocationListener sink, Looper looper)
	{
		remove(key);
		List<android.location.LocationListener> listeners = new ArrayList<>();
		for (String p : providers(m_manager, request))
		{
			android.location.LocationListener l = sink::onLocationChanged;
			m_manager.requestLocationUpdates(p, request.getMinTime(), 0f, l, looper);
			listeners.add(l);
		}
		m_listeners.put(key, listeners);
	}

	synchronized void remove(Object key)
	{
		List<android.location.LocationListener> listeners = m_listeners.remove(key);
		if (listeners != null)
		{
			for (android.location.LocationListener l : listeners)
				m_manager.removeUpdates(l);
		}
	}
}
