// Stand-in for Google Play services: com.google.android.gms.location.LocationClient, the old location API
// (removed from Play services). Runs on FusedLocationProviderClient, i.e. Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient
{
	private final Context m_context;
	private final GooglePlayServicesClient.ConnectionCallbacks m_callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener m_failedListener;
	private volatile FusedLocationProviderClient m_client;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener)
	{
		m_context = context;
		m_callbacks = callbacks;
		m_failedListener = failedListener;
	}

	/** Asynchronous: ends in onConnected, or onConnectionFailed when there is no location manager. */
	public void connect()
	{
		new Handler(looper()).post(() -> {
			int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_context);
			if (code != ConnectionResult.SUCCESS)
			{
				m_failedListener.onConnectionFailed(new ConnectionResult(code));
				return;
			}
			m_client = new FusedLocationProviderClient(m_context);
			m_callbacks.onConnected(null);
		});
	}

	/** Drops every request of this client. */
	public void disconnect()
	{
		FusedLocationProviderClient client = m_client;
		m_client = null;
		if (client != null)
		{
			synchronized (client)
			{
				for (Object key : client.m_listeners.keySet().toArray())
					client.remove(key);
			}
		}
	}

	public boolean isConnected()
	{
		return m_client != null;
	}

	/** Fixes arrive on the calling thread's looper (the main one if it has none). */
	public void requestLocationUpdates(LocationRequest request, LocationListener listener)
	{
		connected().add(listener, request, listener::onLocationChanged, looper());
	}

	public void removeLocationUpdates(LocationListener listener)
	{
		connected().remove(listener);
	}

	private FusedLocationProviderClient connected()
	{
		FusedLocationProviderClient client = m_client;
		if (client == null)
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
		return client;
	}

	private static Looper looper()
	{
		Looper l = Looper.myLooper();
		return l != null ? l : Looper.getMainLooper();
	}
}
