// Stand-in for Google Play services: com.google.android.gms.location.LocationSettingsRequest (the requests
// whose settings SettingsClient checks).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest
{
	final List<LocationRequest> m_requests;

	private LocationSettingsRequest(List<LocationRequest> requests)
	{
		m_requests = requests;
	}

	public static final class Builder
	{
		private final List<LocationRequest> m_requests = new ArrayList<>();

		public Builder addLocationRequest(LocationRequest request)
		{
			m_requests.add(request);
			return this;
		}

		public LocationSettingsRequest build()
		{
			return new LocationSettingsRequest(m_requests);
		}
	}
}
