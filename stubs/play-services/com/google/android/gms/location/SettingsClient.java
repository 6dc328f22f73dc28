// Stand-in for Google Play services: com.google.android.gms.location.SettingsClient. Checks the
// requests against the providers that Android's LocationManager has enabled.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient
{
	private final LocationManager m_manager;

	SettingsClient(Context context)
	{
		m_manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Fails, resolvable in the system location settings, when a request has no enabled provider. */
	public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request)
	{
		for (LocationRequest r : request.m_requests)
		{
			if (FusedLocationProviderClient.providers(m_manager, r).isEmpty())
				return new Task<>(null, new ResolvableApiException("Location settings not satisfied",
						new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
		}
		return new Task<>(new LocationSettingsResponse(), null);
	}
}
