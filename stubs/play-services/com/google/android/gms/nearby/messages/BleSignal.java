// Stand-in for Google Play services: com.google.android.gms.nearby.messages.BleSignal.
package com.google.android.gms.nearby.messages;

public interface BleSignal
{
	/** Received signal strength in dBm. */
	int getRssi();
}
