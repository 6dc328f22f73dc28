// Stand-in for Google Play services: com.google.android.gms.common.GoogleApiAvailability. The stand-in's
// location serves through Android's LocationManager, so it is available exactly where that manager is.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability s_instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return s_instance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		return context.getSystemService(Context.LOCATION_SERVICE) != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
	}

	/** No user action (install, update, enable) can add a missing location manager. */
	public boolean isUserResolvableError(int errorCode)
	{
		return false;
	}

	/** As for any error that is not user resolvable, there is no dialog. */
	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		return null;
	}
}
