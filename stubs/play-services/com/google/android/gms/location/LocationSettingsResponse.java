// Stand-in for Google Play services: com.google.android.gms.location.LocationSettingsResponse (the
// settings met every request).
package com.google.android.gms.location;

public class LocationSettingsResponse
{
}
