// Stand-in for Google Play services: com.google.android.gms.nearby.messages.Strategy (the medium used to
// find messages).
package com.google.android.gms.nearby.messages;

public class Strategy
{
	public static final Strategy BLE_ONLY = new Strategy();
}
