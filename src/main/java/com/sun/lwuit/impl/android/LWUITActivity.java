/*
 * Base Android activity that hosts a MIDlet-style application. onCreate builds the MIDlet by
 * reflection from getFullApplicationPath, and the pause, resume and destroy callbacks forward to
 * doPauseApp, doStartApp and doDestroyApp. It also starts and binds CoreService and hands the
 * binder to ESChatBridge through a bound listener. It requests storage and location permissions
 * and caches whether fine location was granted. A second onCreate while currentActivity is set, a
 * failed MIDlet creation, or destruction with FORCE_PROCESS_END_ON_DESTROY set ends the process
 * one second later.
 */
package com.sun.lwuit.impl.android;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;

import androidx.core.app.ActivityCompat;

import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.milalia.eptt.android.service.CoreBinder;
import com.milalia.eptt.android.service.CoreService;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class LWUITActivity extends Activity {
	/**
	 * Static, so the MIDlet outlives any one activity instance; onCreate creates it only while
	 * this is still null.
	 */
	private static MIDlet midlet;

	public static LWUITActivity currentActivity;
	public static final int REQUEST_EXTERNAL_STORAGE = 1;
	public static final int REQUEST_FINE_LOCATION = 6;
	/**
	 * When true, destroying the activity, or creating a second one while currentActivity is set,
	 * ends the process.
	 */
	public static boolean FORCE_PROCESS_END_ON_DESTROY = true;

	protected CoreBoundListener m_CoreBoundCallback;
	protected CoreBinder m_Service;
	protected boolean m_Bound = false;
	/**
	 * No-op default, so onServiceDisconnected can call it even if no other listener is installed.
	 */
	protected CoreUnboundListener m_CoreUnboundCallback = new DefaultCoreUnboundListener();
	/**
	 * Uses the looper of the thread that constructs the activity, so coreStarter posted through it
	 * runs on that thread rather than on the caller's.
	 */
	final Handler m_Handler = new Handler();

	/*
	 * 	Permissions requested by the app
	 */
	private static final String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	//method all subclasses must implement.
	public abstract String getFullApplicationPath();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("LWUIT", "onCreate");
		System.out.println("LWUITActivity - onCreate");
		super.onCreate(savedInstanceState);

		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (FORCE_PROCESS_END_ON_DESTROY && currentActivity != null) {
			//WARNING.  in LWUIT, if ANY java reference in a previous activity lingered, then this will be false.
			//this may occur if anyone in your app references A Android activity (context) thats no longer valid.
			Log.w("LWUIT", "previous activity found!!!");
			killProcessSoon();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		currentActivity = this;

		// Reflection needs getFullApplicationPath to name a MIDlet subclass with an accessible
		// no-argument constructor. Any Throwable, including a ClassCastException, is logged and
		// schedules the kill, while onCreate still returns normally.
		if(midlet == null) {
			try {
				currentActivity = this;
				midlet = (MIDlet) Class.forName(getFullApplicationPath()).newInstance();
				midlet.doSetAndroidActivity(currentActivity);
			} catch (Throwable e) {
				Log.e("LWUIT", "FAILED TO CREATE MIDLET " +  e.toString());
				killProcessSoon();
			}
		}
	}

	@Override
	protected void onStart() {
		Log.d("LWUIT", "onStart");
		System.out.println("LWUITActivity - onStart");
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		Log.d("LWUIT", "onDestroy");
		System.out.println("LWUITActivity - onDestroy");
		super.onDestroy();
		try {
			// The MIDlet is told to destroy unconditionally (true). A MIDletStateChangeException
			// is only logged, and the process kill below still follows.
			if (midlet != null) midlet.doDestroyApp(true);
		} catch (MIDletStateChangeException e) {
			Log.e("LWUIT", "Problem destroying midlet.", e);
		}
		
		if(FORCE_PROCESS_END_ON_DESTROY){
			//if this flag is set, the process is killed when the activity is destroyed
			killProcessSoon();
		}

		// Runs even after a kill is scheduled, because killProcessSoon waits a second before
		// ending the process.
		ESChatBridge.getInstance().cleanup();
	}

	@Override
	protected void onPause() {
		Log.d("LWUIT", "onPause");
		System.out.println("LWUITActivity - onPause");
		super.onPause();
		try {
			if (midlet != null) midlet.doPauseApp(this.isFinishing());
		} catch (MIDletStateChangeException e) {
			Log.e("LWUIT", "Problem pausing midlet.", e);
		}
	}

	@Override
	protected void onResume() {
		Log.d("LWUIT", "onResume");
		System.out.println("LWUITActivity - onResume");
		super.onResume();
		(new Thread(() -> {
			try {
				// doStartApp runs on a new thread on every resume, so onResume returns without
				// waiting. Start code that blocks on UI-thread callbacks, as
				// AndroidView.showAndWaitUntilValid does, can therefore wait here.
				if (midlet != null) midlet.doStartApp();
			} catch (MIDletStateChangeException e) {
				Log.e("LWUIT", "Midlet start failed.", e);
			}
		})).start();
	}

	@Override
	protected void onRestart() {
		Log.d("LWUIT", "onRestart");
		System.out.println("LWUITActivity - onRestart");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		Log.d("LWUIT", "onStop");
		System.out.println("LWUITActivity - onStop");
		super.onStop();
	}

	/**
	 * Sleeps one second on its own thread, so the lifecycle method that called it returns before
	 * killProcess ends this process.
	 */
	private void killProcessSoon() {
		(new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Throwable e) {
					Log.e("LWUIT", "problem killing self.", e);
				}
			}
		})).start();
	}

	public CoreBinder getCoreBinderService() {
		return m_Service;
	}

	public ServiceConnection getESChatServiceConnection() {
		return serviceConnection;
	}

	/**
	 * coreStarter assigns m_CoreBoundCallback just before bindService, so onServiceConnected
	 * reaches ESChatBridge with the stored binder.
	 */
	protected ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder serviceVal) {
			Log.d("LWUITActivity", "onServiceConnected");
			// The cast requires CoreService to return a CoreBinder; any other binder throws
			// ClassCastException here.
			m_Service = (CoreBinder) serviceVal;

			m_Bound = true;

			m_CoreBoundCallback.onBind();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.d("LWUITActivity", "onServiceDisconnected");

			m_Service = null;
			m_Bound = false;

			m_CoreUnboundCallback.onUnbind();
		}
	};

	protected interface CoreBoundListener {
		void onBind();
	}

	protected interface CoreUnboundListener {
		void onUnbind();
	}

	protected class DefaultCoreUnboundListener implements CoreUnboundListener {
		@Override
		public void onUnbind() {
		}
	}

	public boolean isESChatServiceBound() {
		return m_Bound;
	}

	/** Starts and binds CoreService (push-to-talk) unless it is bound. */
	public void startCoreService() {
		// m_Bound becomes true only once onServiceConnected runs, so each call made before then
		// posts coreStarter again.
		if (!m_Bound) m_Handler.post(coreStarter);
	}

	final Runnable coreStarter = new Runnable() {
		public void run() {
			m_CoreBoundCallback = new CoreBoundListener() {
				@Override
				public void onBind() {
					m_Bound = true;
					ESChatBridge.serviceBound(LWUITActivity.this, m_Service);
				}
			};

			Intent serviceIntent = new Intent(getApplicationContext(), CoreService.class);

			// Only an ACTION_VIEW launch intent is forwarded. The null checks cover an activity
			// started without an intent or without an action.
			if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)){
				// Forward the view action and its data to the CoreService
				serviceIntent.setAction(getIntent().getAction());
				serviceIntent.setData(getIntent().getData());
			}

			try {
				// startService keeps the service running past an unbind, while bindService with
				// BIND_AUTO_CREATE delivers the binder to serviceConnection. Exceptions are
				// printed and otherwise ignored.
				startService(serviceIntent);
				bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Only WRITE_EXTERNAL_STORAGE is checked, but when it is missing the whole PERMISSIONS_STORAGE
	 * array, location included, is requested. The answer arrives in onRequestPermissionsResult
	 * under REQUEST_EXTERNAL_STORAGE.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		}
	}

	//Stores whether the permission for GPS/location was granted
	private static boolean s_IsGPSPermissionGranted = false;

	/**
	 * Returns true only when fine location is already granted. Otherwise it starts an asynchronous
	 * request for the whole PERMISSIONS_STORAGE array and returns false at once; the answer
	 * arrives as REQUEST_FINE_LOCATION.
	 */
	public static boolean verifyGPSPermissions(Activity activity) {
		if (activity == null)
			return false;

		// Check if we have fine location permission
		if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION
		) == PackageManager.PERMISSION_GRANTED) {
			s_IsGPSPermissionGranted = true;
			return true;
		}

		ActivityCompat.requestPermissions(
				activity,
				PERMISSIONS_STORAGE,
				REQUEST_FINE_LOCATION
		);
		s_IsGPSPermissionGranted = false;
		return false;
	}

	/**
	 * Once the flag is true it short-circuits, so the permission is not checked again. A false
	 * flag runs verifyGPSPermissions again, which can show the request again.
	 */
	public static boolean isGPSPermissionGranted(Activity activity) {
		if (s_IsGPSPermissionGranted)
			return true;

		s_IsGPSPermissionGranted = verifyGPSPermissions(activity);
		return s_IsGPSPermissionGranted;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Both requests send PERMISSIONS_STORAGE, so grantResults[0] is always the
		// READ_EXTERNAL_STORAGE result. A denial or an empty result asks again, unless the user
		// chose not to be asked again.
		switch (requestCode) {
			// A grant calls exitApp on RMMobile. A cancelled request, or a denial the user can
			// still be asked about, prompts again. A denial marked don't-ask-again does nothing.
			case REQUEST_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					RMMobile.getInstance().exitApp();

				} else if (grantResults.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					//Need to verify that we have the appropriate permissions
					verifyStoragePermissions(LWUITActivity.this);
				}
				return;
			}

			case REQUEST_FINE_LOCATION: {
				// The permission is read with checkSelfPermission instead of grantResults, because
				// the results array does not start with fine location.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
					s_IsGPSPermissionGranted = true;
				} else if (grantResults.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					//Need to verify that we have the appropriate permissions
					verifyGPSPermissions(LWUITActivity.this);
				}
				return;
			}
		}
	}
}
