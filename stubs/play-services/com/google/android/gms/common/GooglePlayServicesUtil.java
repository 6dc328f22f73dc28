// Stand-in for Google Play services: com.google.android.gms.common.GooglePlayServicesUtil (old static API).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
	}

	/**
	 * Always null here, unlike Play services' dialog for resolvable errors.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		return GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, requestCode);
	}
}
