// Stand-in for Google Play services: com.google.android.gms.common.api.ResolvableApiException (a failure
// that the user can fix in the activity the exception opens).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public class ResolvableApiException extends Exception
{
	private final Intent m_resolution;

	public ResolvableApiException(String message, Intent resolution)
	{
		super(message);
		m_resolution = resolution;
	}

	/** Opens the resolution; its result goes back to the activity with requestCode. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		try
		{
			activity.startActivityForResult(m_resolution, requestCode);
		}
		catch (ActivityNotFoundException e)
		{
			throw new IntentSender.SendIntentException(e);
		}
	}
}
