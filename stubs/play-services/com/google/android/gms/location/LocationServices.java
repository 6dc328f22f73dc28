// Stand-in for Google Play services: com.google.android.gms.location.LocationServices.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices
{
	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context)
	{
		return new FusedLocationProviderClient(context);
	}

	public static SettingsClient getSettingsClient(Context context)
	{
		return new SettingsClient(context);
	}
}
