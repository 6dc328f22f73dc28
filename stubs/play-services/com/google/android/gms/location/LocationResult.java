// Stand-in for Google Play services: com.google.android.gms.location.LocationResult (the fixes of one
// delivery, oldest first).
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult
{
	private final List<Location> m_locations;

	LocationResult(List<Location> locations)
	{
		m_locations = locations;
	}

	public List<Location> getLocations()
	{
		return m_locations;
	}
}
