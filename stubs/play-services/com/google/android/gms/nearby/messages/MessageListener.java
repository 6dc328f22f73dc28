// Stand-in for Google Play services: com.google.android.gms.nearby.messages.MessageListener.
package com.google.android.gms.nearby.messages;

public abstract class MessageListener
{
	public void onFound(Message message)
	{
	}

	/**
	 * Messages never calls onLost, unlike Play services, which calls it when a message is lost.
	 */
	public void onLost(Message message)
	{
	}

	public void onBleSignalChanged(Message message, BleSignal bleSignal)
	{
	}
}
