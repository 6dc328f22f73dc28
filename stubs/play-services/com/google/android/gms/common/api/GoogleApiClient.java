// Stand-in for Google Play services: com.google.android.gms.common.api.GoogleApiClient. The APIs it is
// built with (Nearby Messages) run in-process here, so connecting always succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient
{
	private final List<ConnectionCallbacks> m_callbacks = new CopyOnWriteArrayList<>();
	private volatile boolean m_connected;

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final GoogleApiClient m_client = new GoogleApiClient();

		public Builder(Context context)
		{
		}

		public <O> Builder addApi(Api<O> api, O options)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			m_client.m_callbacks.add(callbacks);
			return this;
		}

		public GoogleApiClient build()
		{
			return m_client;
		}
	}

	/** Asynchronous: onConnected follows on the main thread, unless already connected. */
	public void connect()
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!m_connected)
			{
				m_connected = true;
				for (ConnectionCallbacks c : m_callbacks)
					c.onConnected(null);
			}
		});
	}

	public boolean isConnected()
	{
		return m_connected;
	}

	/** Subscriptions made through this client stop receiving messages. */
	public void disconnect()
	{
		m_connected = false;
	}
}
