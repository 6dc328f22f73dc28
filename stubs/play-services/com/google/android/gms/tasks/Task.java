// Stand-in for Google Play services: com.google.android.gms.tasks.Task. Every task of the stand-in is
// complete when returned; listeners get its result or failure on the main thread, as in Play services.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T>
{
	private final T m_result;
	private final Exception m_error;

	/** A null error means success. */
	public Task(T result, Exception error)
	{
		m_result = result;
		m_error = error;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener)
	{
		if (m_error == null)
			post(() -> listener.onSuccess(m_result));
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener)
	{
		if (m_error != null)
			post(() -> listener.onFailure(m_error));
		return this;
	}

	/** Activity-scoped: nothing is delivered once the activity is finishing. */
	public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener)
	{
		return addOnSuccessListener(r -> {
			if (!activity.isFinishing())
				listener.onSuccess(r);
		});
	}

	public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener)
	{
		return addOnFailureListener(e -> {
			if (!activity.isFinishing())
				listener.onFailure(e);
		});
	}

	private static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
