// Stand-in for Google Play services: com.google.android.gms.nearby.messages.Messages. There is no Nearby
// service (BLE scanning, Google's cloud) here: the messages sighted are the ones given to deliver().
package com.google.android.gms.nearby.messages;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Messages
{
	private final List<Subscription> m_subscriptions = new CopyOnWriteArrayList<>();

	private static class Subscription
	{
		final GoogleApiClient m_client;
		final MessageListener m_listener;
		final MessageFilter m_filter;
		final Set<Message> m_found = new HashSet<>();

		Subscription(GoogleApiClient client, MessageListener listener, MessageFilter filter)
		{
			m_client = client;
			m_listener = listener;
			m_filter = filter;
		}
	}

	public void subscribe(GoogleApiClient client, MessageListener listener, SubscribeOptions options)
	{
		m_subscriptions.add(new Subscription(client, listener, options.m_filter));
	}

	public void unsubscribe(GoogleApiClient client, MessageListener listener)
	{
		m_subscriptions.removeIf(s -> s.m_client == client && s.m_listener == listener);
	}

	/**
	 * A sighting of message at signal strength rssi (dBm). On the main thread, each matching subscription
	 * of a connected client gets onFound on its first sighting, then onBleSignalChanged. Subscriptions of
	 * disconnected clients are dropped.
	 */
	public void deliver(Message message, int rssi)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			m_subscriptions.removeIf(s -> !s.m_client.isConnected());
			for (Subscription s : m_subscriptions)
			{
				if (s.m_filter == null || s.m_filter.matches(message))
				{
					if (s.m_found.add(message))
						s.m_listener.onFound(message);
					s.m_listener.onBleSignalChanged(message, () -> rssi);
				}
			}
		});
	}
}
