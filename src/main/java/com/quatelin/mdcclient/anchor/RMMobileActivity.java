/*
 * Hosts the app's LWUIT user interface and connects Android callbacks to the rest of the client.
 * onCreate installs a process-wide uncaught exception handler, sets the static context used by the
 * toast helpers, and builds the Nearby Messages client. Results of started activities are routed
 * either to the RMPay handlers or to listeners registered per request code. Odometer readings from
 * a WVA connector flow to the anchor, then to registered WVAListeners, then to the GPS manager.
 * Beacon scanning runs as a loop: scanForBeacons stores the unit of work and connects, onConnected
 * calls subscribe, and each 20 second timer calls subscribe again and then reports the closest
 * beacon.
 */
package com.quatelin.mdcclient.anchor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.digi.wva.async.EventFactory;
import com.digi.wva.async.VehicleDataEvent;
import com.digi.wva.async.VehicleDataListener;
import com.digi.wva.async.VehicleDataResponse;
import com.digi.wva.async.WvaCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.BleSignal;
import com.google.android.gms.nearby.messages.EddystoneUid;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.MessagesOptions;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.quatelin.mdcclient.R;
import com.quatelin.mdcclient.avm.WVAConnector;
import com.quatelin.mdcclient.avm.WVAListener;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.interfaces.AndroidResultReceiver;
import com.quatelin.mdcclient.lib.objects.Beacons;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.orientation.ScreenOrientation;
import com.quatelin.mdcclient.lib.utils.NetReceiver;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.media.AudioVolumeWatchdog;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.BeaconMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.BeaconInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.receiver.Receiver;
import com.quatelin.mdcclient.receiver.ResponseReceiver;
import com.quatelin.mdcclient.rmpay.ListenRMPay;
import com.quatelin.mdcclient.rmpay.NotifyRMPay;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.ManifestPane;
import com.quatelin.mdcclient.ui.components.containers.panes.WhatsNextPane;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RMMobileActivity extends LWUITActivity implements Receiver, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Request codes given when other activities are started and matched in onActivityResult: the
     * RMPay codes go to ListenRMPay, while navigation, GPS settings and Play Services results are
     * not dispatched.
     */
    public static final int SIGNATURE_REQUEST_CODE = 0;
    public static final int SCAN_REQUEST_CODE = 0;
    public static final int RMPAY_FIXED_REQUEST_CODE = 99;

    public static final int NAVIGATION_REQUEST_CODE = 70214;
    public static final int RMPAY_DEMAND_REQUEST_CODE = 98;
    public static final int GPS_SETTINGS_REQUEST_CODE = 100;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 101;

    /* BEACON SCANNING */
    private ManifestUnitOfWorkDO MUWObjectTemp;
    /**
     * Built once by buildGoogleApiClient from onCreate; scanForBeacons, subscribe and unsubscribe
     * use it without a null check, so onCreate must run first.
     */
    private GoogleApiClient mGoogleApiClient;
    private boolean mSubscribed = false;
    /**
     * Beacon ID reported ON in the previous round; when a new closest ID differs, the active
     * entries are first sent OFF under this ID and then it is replaced.
     */
    private String lastClosestBeacon = "";
    /**
     * Listener of the current subscription, kept so subscribe can drop it before registering a new
     * one and unsubscribe can remove it.
     */
    private MessageListener mMessageListener;

    /**
     * Static so it outlives each activity instance; this lets onCreate see that it is already the
     * default handler and avoid chaining it to itself.
     */
    private static MyUncaughtExceptionHandler m_UncaughtExceptionHandler = new MyUncaughtExceptionHandler();

	public static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler 
	{	
		/**
		 * Default handler that was installed before this one took over; it stays null if there was
		 * none.
		 */
		private Thread.UncaughtExceptionHandler m_Previous;

		/**
		 * Set as the process-wide default handler in onCreate. Only an exact OutOfMemoryError gets
		 * a heap dump; any other throwable is logged. One on the main thread then goes on to the
		 * previous default handler, which ends the process.
		 */
		public void uncaughtException(Thread t, Throwable e) 
		{
			// if this is an OOME then write a heap dump, otherwise log the stack trace
            if(e.getClass().equals(OutOfMemoryError.class))
            {
                // Hprof dumping can throw IOException; it is caught and printed so the handler
                // still reaches the chaining step below.
                try
                {
                    Calendar cal = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, so +1 gives the calendar month; month index 0
                    // is written as 01, and every field is zero-padded.
                    String fileName = String.format(Locale.US, "%04d-%02d-%02d_%02d-%02d-%02d_dump.hprof",
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH)+1,
                            cal.get(Calendar.DAY_OF_MONTH),
                            cal.get(Calendar.HOUR_OF_DAY),
                            cal.get(Calendar.MINUTE),
                            cal.get(Calendar.SECOND));

                    String dumpDirectory = "";

                    // External storage is used only while mounted; otherwise the dump goes to the
                    // app's internal files directory.
                    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    {
                        System.out.println("log files are stored in the external storage");
                        dumpDirectory = MainAnchorPoint.getExternalLogDir();

                        File file = new File(dumpDirectory);

                        if(!file.exists())
                        {
                            System.out.println("creating directory as it doesn't exist");
                            file = new File(dumpDirectory);
                            // mkdir creates only the last level of the path.
                            file.mkdir();
                        }
                    }
                    else
                    {
                        System.out.println("log files are stored in the local files directory");
                        // dumpDirectory starts empty, so the append yields just the files
                        // directory path.
                        dumpDirectory += RMMobile.getInstance().getAndroidActivity().getApplicationContext().getFilesDir();
                    }

                    Debug.dumpHprofData(dumpDirectory + "/" + fileName);
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
            else
            {
                String trace = UsefulTools.getThrowableStackTrace(e);

                RMLogger.getInstance().log(this, "uncaught exception: \n" + trace, RMLogger.DEBUG_CAT_ERROR);

                Log.e("Bad News Bro", trace);
            }

            // A throwable on any other thread stops here, so only that thread ends and the app
            // keeps running.
            if(m_Previous != null && t == Looper.getMainLooper().getThread())
            {
                m_Previous.uncaughtException(t, e);
            }
		}

		/**
		 * Writes the text to a time-stamped ".badnews" file in a Crash_Reports folder at the root
		 * of external storage, creating the folder first; any failure is only logged.
		 */
		private void writeToFile(String currentStacktrace)
		{
			try
			{
				SimpleDateFormat curDate = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				String date = curDate.format(new Date()) + ".badnews";

				File dir = new File(Environment.getExternalStorageDirectory(), "Crash_Reports");

				if(!dir.exists())
				{
					dir.mkdirs();
				}
				File myReport = new File(dir, date);
				
				FileWriter fw = new FileWriter(myReport);
				fw.append(currentStacktrace);
				fw.flush();
				fw.close();

			} catch (Exception e2)
			{
				Log.e("ExceptionHandler", e2.getMessage());
			}
		}
	}
	
	
	/**
	 * Static and set in onCreate; the static Toast helper and makeToast build their toasts from
	 * it.
	 */
	private static Context context;
	/**
	 * Created in onCreate from a raw resource and started by playBeep, so playBeep relies on
	 * onCreate having run.
	 */
	MediaPlayer m_AlertBeep;
	private ResponseReceiver m_ResponseReceiver;
	private Handler m_Handler;
	private AudioVolumeWatchdog m_Watchdog;
	/**
	 * Maps a request code to the receivers waiting for its result; deregisterResultListener
	 * removes a key once its list is empty, so stored lists are never empty.
	 */
	Map<Integer, ArrayList<AndroidResultReceiver>> listeners =
			new HashMap<Integer, ArrayList<AndroidResultReceiver>>();

	/**
	 * Order matters: context must be set before any Toast call, and the Google API client must be
	 * built before scanForBeacons connects it.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;

		// The previous handler is recorded only when it is not this handler itself; otherwise a
		// recreated activity would make the handler chain to itself and recurse.
		Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		if(previousHandler != m_UncaughtExceptionHandler)
		{
			m_UncaughtExceptionHandler.m_Previous = previousHandler;
		}
		Thread.setDefaultUncaughtExceptionHandler(m_UncaughtExceptionHandler);
		
		// keep the screen on while the activity is shown
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.main);
		
		if(m_ResponseReceiver == null)
		{
			// Created with a Handler on the thread running onCreate (the main thread), so results
			// it receives are delivered there.
			m_ResponseReceiver = new ResponseReceiver(new Handler());
		}
		
		// Main-looper handler passed to the volume watchdog; onDestroy unregisters the watchdog as
		// a content observer.
		m_Handler = new Handler(Looper.getMainLooper());
		m_Watchdog = AudioVolumeWatchdog.create(RMMobileActivity.this, m_Handler);
		
		m_AlertBeep = MediaPlayer.create(currentActivity.getApplicationContext(), R.raw.beep_alert);

		verifyStoragePermissions(this);

        // Builds the client only; connecting waits for scanForBeacons.
        buildGoogleApiClient();
	}

    /**
     * Set by startNetConnectionReceiver; stopWifiReceiver, called from onDestroy, unregisters it
     * only if it was set.
     */
    NetReceiver netReceiver = null;

    /**
     * Registers a NetReceiver for connectivity-change broadcasts; pair each call with
     * stopWifiReceiver.
     */
    public void startNetConnectionReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        netReceiver = new NetReceiver();
        registerReceiver(netReceiver, intentFilter);
    }

    public void stopWifiReceiver()
    {
        if(netReceiver != null)
        {
            unregisterReceiver(netReceiver);
        }
    }

	/**
	 * Null until setupWVA runs; onDestroy (when WVA is enabled), stopWVA and isWVAdead dereference
	 * it, so setupWVA must come first.
	 */
	WVAConnector m_wvaConnector;

	/**
	 * Creates the connector, probes asynchronously for WVA support, subscribes to the odometer and
	 * listens for "TotalDistance" events.
	 */
	public void setupWVA()
	{
        // only create a new connector when there is none yet or the WVA is flagged as new
		if(m_wvaConnector == null || MainAnchorPoint.getAnchor().isWVANew())
		{
            // The flag is cleared first, so repeated calls reuse this connector until the anchor
            // marks the WVA as new again.
            MainAnchorPoint.getAnchor().setWVANew(false);

			m_wvaConnector = new WVAConnector();

			//make connection call
			m_wvaConnector.getWVA().isWVA(new WvaCallback<Boolean>() {

				@Override
				public void onResponse(Throwable error, Boolean isSupported)
				{
					// On an error the trace is only printed and the dead flag is left as it was.
					if (error != null)
					{
						error.printStackTrace();
					}
					else if (isSupported)
					{
						RMLogger.getInstance().f(this, "WVA connection successful!");
						RMMobileActivity.Toast("WVA connection successful!");
						// Only a successful probe clears the dead flag; while the connector is
						// dead, odometer events fall to the error branch below.
						m_wvaConnector.setDead(false);
					}
					else
					{
						RMLogger.getInstance().f(this, "WVA connection pending (disconnected)");
						RMMobileActivity.Toast("WVA isn't working");
					}
				}
			});

			//subscribe to odometer
			m_wvaConnector.subscribeToOdometer();

			//all data from odometer comes here
			m_wvaConnector.getWVA().setVehicleDataListener("TotalDistance",
					new VehicleDataListener() {
						@Override
						public void onEvent(VehicleDataEvent event)
						{
							VehicleDataResponse data = event.getResponse();
							// For subscription events the anchor odometer is set before listeners
							// are notified, so a listener reading the anchor sees the new value;
							// the GPS manager is updated last.
							if(event.getType() == EventFactory.Type.SUBSCRIPTION && !m_wvaConnector.isWVAdead())
							{
								final double odometer = data.getValue().doubleValue();
								Log.i("WVA Tutorial", "EngineSpeed value: " + String.valueOf(data.getValue()));
								RMLogger.getInstance().f(this, String.format("Odometer = %.3f at %s", odometer, data.getTime().toString()));
								MainAnchorPoint.getAnchor().setOdometer(odometer);

								//odometerChange logic
								onOdometerChange();

								GPSManager.getInstance().updateCurrentOdometer(odometer);
							}
							else if(event.getType() == EventFactory.Type.ALARM && !m_wvaConnector.isWVAdead())
							{
								// Alarm events only store the odometer; listeners and the GPS
								// manager are not told.
								Log.i("WVA Tutorial", "EngineSpeed alarm value: " + String.valueOf(data.getValue()));
								final double odometer = data.getValue().doubleValue();
								RMLogger.getInstance().f(this, String.format("Odometer alarm = %.3f at %s", odometer, data.getTime().toString()));
								MainAnchorPoint.getAnchor().setOdometer(odometer);
							}
							else
							{
								// Also reached for any event while the connector is dead.
								RMLogger.getInstance().e(RMMobileActivity.class, "Error getting value from subscription: " + event.getType());
							}

							//display the value from odometer
							if(MainAnchorPoint.getAnchor().getConfigData().isTestingMode() && !m_wvaConnector.isWVAdead())
							{
								// Toast checks testing mode again, so this shows nothing outside
								// testing mode either way.
								RMMobileActivity.Toast(Double.toString(data.getValue().doubleValue()));
							}
						}
					});
		}
	}


	/**
	 * Filled by registerWVAListener; registering the same listener twice makes it notified twice
	 * per reading.
	 */
	List<WVAListener> m_wvaListeners = new ArrayList<WVAListener>();

	/**
	 * Called from the WVA subscription branch after the anchor odometer has been updated;
	 * listeners run in registration order.
	 */
	public void onOdometerChange()
	{
		//tell caller of change
		if(!m_wvaListeners.isEmpty())
		{
			for(WVAListener l : m_wvaListeners)
			{
				l.onOdometerChange();
			}
		}
	}

	public void registerWVAListener(WVAListener listener)
	{
		m_wvaListeners.add(listener);
	}

	public void playBeep()
	{
		m_AlertBeep.start();
	}


	@Override
	protected void onDestroy()
	{
		// The data listener is removed only when WVA is enabled in the configuration, which relies
		// on setupWVA having created the connector.
		super.onDestroy();

        ConfigData configData = MainAnchorPoint.getAnchor().getConfigData();

		if (configData.isWVAEnabled())
		{
			//close the connection
			m_wvaConnector.removeDataListener();
		}
		getContentResolver().unregisterContentObserver(this.m_Watchdog);

        stopWifiReceiver();

        if(configData.isNotifyRMDPDemandEnabled() || configData.isNotifyRMDPFixedEnabled())
		{
            // Sent only when either RMPay notify option is enabled in the configuration.
            MainAnchorPoint.getAnchor().notify(129, 0);
		}
	}

	/**
	 * Marking the connector dead makes later events fall to the error branch until a new setupWVA
	 * probe succeeds.
	 */
	public void stopWVA()
    {
        m_wvaConnector.removeDataListener();
        m_wvaConnector.setDead(true);
    }
	
	protected void onPause()
	{
		super.onPause();
	}

	protected void onStart()
	{
		super.onStart();
	}
	
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// when started from an NFC tag, keep the ISO tag connection open while it is read
		if(getIntent() != null)
		{
			if(getIntent().getAction() != null)
			{
				if(getIntent().getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED))
				{
					// The tag is taken from the intent that started the activity, so this repeats
					// on every resume while that intent is unchanged.
					Tag tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);

					IsoDep isoDep = IsoDep.get(tag);

					try
					{
						isoDep.connect();
					}
					catch (IOException e)
					{
						// A failed connect only shows a toast; the rest of onResume still runs.
						Toast.makeText(this, "NFC Error; Please try again...", Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		// Orientation is reapplied on every resume.
		ScreenOrientation.getInstance().setOrientation();
		
		// refresh the manifest buttons of the pane currently shown
		if(TabScreen.hasInstance())
		{
            if(TabScreen.getInstance().isPaneCurrentlyBeingShown(21))
            {
                ManifestPane.getInstance().refreshManifestButtons();
            }
            else if(TabScreen.getInstance().isPaneCurrentlyBeingShown(36))
            {
                WhatsNextPane.getInstance().refreshManifestButtons();
            }
		}
	}

	/**
	 * Adds the receiver to the list for this code, creating the list on first use; adding the same
	 * receiver twice makes it receive each result twice.
	 */
	public void registerResultListener(AndroidResultReceiver resultReceiver, int requestCode)
	{
		if(listeners.get(requestCode) != null)
		{
			listeners.get(requestCode).add(resultReceiver);
		}
		else
		{
			ArrayList<AndroidResultReceiver> list = new ArrayList<AndroidResultReceiver>();
			list.add(resultReceiver);
			listeners.put(requestCode, list);
		}
	}

	/**
	 * Removes one occurrence; when the list becomes empty the key is removed, so register later
	 * starts a fresh list.
	 */
	public void deregisterResultListener(AndroidResultReceiver resultReceiver, int requestCode)
	{
		if(listeners.get(requestCode) != null)
		{
			listeners.get(requestCode).remove(resultReceiver);

			if(listeners.get(requestCode).isEmpty())
			{
				listeners.remove(requestCode);
			}
		}
	}

	/**
	 * Each branch is picked only by request code; the result code matters only for the two RMPay
	 * codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
        {
		    RMLogger.getInstance().log(this, "Inside onActivityResult " + requestCode + " " + resultCode, RMLogger.DEBUG_CAT_FLOW);
        }

		// Any result other than cancel goes to ListenRMPay with false; a cancel with data logs the
		// failure, retries the login and adds the selected unit of work's trip again, and a cancel
		// without data does nothing.
		if(requestCode == RMPAY_DEMAND_REQUEST_CODE)
		{
			if(resultCode != RESULT_CANCELED)
			{
				ListenRMPay.activityResult(data, false);
			}
			else if(data != null)
			{
				String failureMessage = data.getStringExtra("Failure Message");
				ManifestUnitOfWorkDO manifestUnitOfWorkDO = ManifestTable.getInstance().getSelectedMUW();

				RMLogger.getInstance().e(this, failureMessage);

				NotifyRMPay.retryLogin();

				NotifyRMPay.addTrip(manifestUnitOfWorkDO.getId(), manifestUnitOfWorkDO.getAddressOneDO(), true);
			}
		}
		else if(requestCode == RMPAY_FIXED_REQUEST_CODE)
		{
			if(resultCode != RESULT_CANCELED)
			{
				ListenRMPay.activityResult(data, true);
			}
			else if(data != null)
			{
				String failureMessage = data.getStringExtra("Failure Message");

				Toast.makeText(this, failureMessage, Toast.LENGTH_LONG).show();

				RMLogger.getInstance().e(this, failureMessage);
			}
		}
		else if(requestCode != NAVIGATION_REQUEST_CODE &&
				requestCode != GPS_SETTINGS_REQUEST_CODE &&
				requestCode != PLAY_SERVICES_RESOLUTION_REQUEST)
		{
			// Any other request code goes to its registered listeners, if any; navigation, GPS
			// settings and Play Services results are not dispatched.
			List<AndroidResultReceiver> receiverList = listeners.get(requestCode);

			if(receiverList != null)
			{
				// a copy: a receiver deregisters itself from the list as it takes its result
				for(AndroidResultReceiver resultReceiver : new ArrayList<AndroidResultReceiver>(receiverList))
				{
					resultReceiver.receive(requestCode, resultCode, data);
				}
			}
		}
	}

    /**
     * Static variant of makeToast; shows text only in testing mode and needs the context set in
     * onCreate.
     */
    public static void Toast(String text)
    {
        if(MainAnchorPoint.getAnchor().getConfigData().isTestingMode())
        {
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);

            toast.show();
        }
    }

	/**
	 * Points the shared receiver at this activity on every call, so results it gets reach
	 * onReceiveResult here.
	 */
	public ResponseReceiver getResponseReceiver()
	{
        if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
        {
		    RMLogger.getInstance().log(this, "", RMLogger.DEBUG_CAT_FLOW);
        }
		m_ResponseReceiver.setReceiver(this);
		return m_ResponseReceiver;
	}

	/**
	 * Writing the receiver to a Parcel and reading it back yields a plain ResultReceiver that
	 * still forwards send calls to the original through its binder, so the other side never needs
	 * the ResponseReceiver class.
	 */
	public static ResultReceiver getReceiver(ResultReceiver responseReceiver)
	{
        if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
        {
            RMLogger.getInstance().log(RMMobileActivity.class, "getting receiver from RMMobileActivity to send as extra to RMPay",
                    RMLogger.DEBUG_CAT_FLOW);
        }

		Parcel resultParcel = Parcel.obtain();
		responseReceiver.writeToParcel(resultParcel, 0);
		// The read must start from the beginning of the parcel the write just filled.
		resultParcel.setDataPosition(0);
		ResultReceiver resultPass = ResultReceiver.CREATOR.createFromParcel(resultParcel);
		resultParcel.recycle();

		return resultPass;
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData)
	{

	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
		RMLogger.getInstance().w(this, "memory dangerously low!!! rmmobile might be dismissed by android.");
		android.util.Log.w("onLowMemory", "memory dangerously low!!! rmmobile might be dismissed by android.");
		
		// Requests a collection after logging; the runtime may ignore the request.
		System.gc();
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		android.util.Log.w("onTrimMemory", "memory is low so trimming; level: " + level);
		
		System.gc();
	}

	/**
	 * Returns the fully qualified name of the RMMobile class in this package.
	 */
	@Override
	public String getFullApplicationPath() 
	{
		return "com.quatelin.mdcclient.anchor.RMMobile";
	}
	
	/**
	 * Instance twin of the static Toast helper, with the same testing-mode gate and the same
	 * static context.
	 */
	public void makeToast(String message)
	{
        if(MainAnchorPoint.getAnchor().getConfigData().isTestingMode())
        {
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, message, duration);

            toast.show();
        }
	}
	
	/**
	 * Dereferences the connector, so setupWVA must have run.
	 */
	public boolean isWVAdead() 
	{
		return m_wvaConnector.isWVAdead();
	}


    /* BEACON SCANNING */

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the Nearby Messages API.
     */
    private synchronized void buildGoogleApiClient()
    {
        // Builds the client only once, however often this is called.
        if (mGoogleApiClient == null)
        {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Nearby.MESSAGES_API, new MessagesOptions.Builder()
                            .setPermissions(2) // BLE
                            .build())
                    .addConnectionCallbacks(this)
                    .build();
        }
    }

    /**
     * Starts the first scan with the unit of work that scanForBeacons stored before connecting.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        Log.i("CONNECTED", "GOOGLE API CONNECTED");
        subscribe(MUWObjectTemp);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * If the client is already connected, connect does not call onConnected again; the running
     * timer loop still picks up the new unit of work on its next round, because it re-subscribes
     * with the field.
     */
    public void scanForBeacons(ManifestUnitOfWorkDO muw)
    {
        MUWObjectTemp = muw;
        mGoogleApiClient.connect();
    }

    /**
     * Subscribes to nearby Eddystone beacons and reports the closest one after each 20 second scan.
     */
    public void subscribe(ManifestUnitOfWorkDO muw) {
        MUWObjectTemp = muw;
        // Does nothing when disconnected; this is what ends the timer loop after unsubscribe
        // disconnects the client.
        if(mGoogleApiClient.isConnected())
        {
            // The namespace is fixed and the instance is null, so any beacon instance within that
            // namespace matches.
            MessageFilter mFilter = new MessageFilter.Builder().includeEddystoneUids(
                    "526f7574656d61746368"
                    , null
            ).build();

            SubscribeOptions options = new SubscribeOptions.Builder()
                    .setStrategy(Strategy.BLE_ONLY)
                    .setFilter(mFilter)
                    .build();

            // Fresh list for this round, shared by the listener and the timer below.
            final ArrayList<Beacons> mBeaconsList = new ArrayList<Beacons>();

            // The previous listener is dropped first, so only one subscription is active at a
            // time.
            if(mMessageListener != null)
            {
                Nearby.Messages.unsubscribe(mGoogleApiClient, mMessageListener);
            }

            mMessageListener = new MessageListener()
            {
                @Override
                public void onFound(Message message)
                {
                    byte[] byteArray = message.getContent();
                    // Beacons are keyed by the hex form of the message content; a second sighting
                    // of the same ID adds nothing.
                    Beacons beaconObj = new Beacons(getBeaconUID(byteArray));
                    boolean isPresent = false;

                    for (Beacons beacons : mBeaconsList)
                    {
                        if (beacons.getBeaconId().equals(getBeaconUID(byteArray)))
                        {
                            isPresent = true;
                        }
                    }

                    if(!isPresent)
                    {
                        mBeaconsList.add(beaconObj);
                    }
                }

                @Override
                public void onLost(Message message) {}

                private final char[] hexArray = "0123456789ABCDEF".toCharArray();
                // Each byte becomes two uppercase hex digits: masking with 0xFF turns a signed
                // byte such as -1 into 255, v >>> 4 picks the high digit and v & 0x0F the low, so
                // bytes {0x1A, 0xFF} give "1AFF".
                public String getBeaconUID(byte[] bytes)
                {
                    char[] hexChars = new char[bytes.length * 2];
                    for ( int j = 0; j < bytes.length; j++ ) {
                        int v = bytes[j] & 0xFF;
                        hexChars[j * 2] = hexArray[v >>> 4];
                        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                    }
                    return new String(hexChars);
                }
                @Override
                public void onBleSignalChanged(Message message, BleSignal bleSignal) {
                    // Each RSSI sample is appended to the beacon with the matching ID;
                    // EddystoneUid.from is used only for the log, so when it throws the catch
                    // still records the sample.
                    String uid = getBeaconUID(message.getContent());
                    try
                    {
                        EddystoneUid namespace = EddystoneUid.from(message);
                        for (Beacons beacons : mBeaconsList)
                        {
                            if (beacons.getBeaconId().equals(uid))
                            {
                                beacons.addToSignalList(bleSignal.getRssi());
                            }
                        }
                        Log.i("EDDYSTONE", new String(message.getContent()) + " signal " + bleSignal.getRssi() + " eid: " + namespace.getInstance());
                    }
                    catch (Exception e)
                    {
                        Log.i("EDDYSTONE", new String(message.getContent()) + " signal " + bleSignal.getRssi() + " eid: none ");
                        for (Beacons beacons : mBeaconsList)
                        {
                            if (beacons.getBeaconId().equals(uid))
                            {
                                beacons.addToSignalList(bleSignal.getRssi());
                            }
                        }
                    }
                }
            };
            // The timer starts right after subscribing; its ticks are unused and only onFinish
            // acts.
            Nearby.Messages.subscribe(mGoogleApiClient, mMessageListener, options);

            new CountDownTimer(20000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // Re-subscribing first creates a fresh list and listener for the next round,
                    // so the list judged below stops receiving samples.
                    subscribe(MUWObjectTemp);
                    if(mGoogleApiClient.isConnected()) {
                        if (!mBeaconsList.isEmpty()) {
                            getClosestBeacon(mBeaconsList);
                        } else {
                            if(UIController.getInstance().getInfoPane() != null)
                            {
                                UIController.getInstance().getInfoPane().setBeaconLabelText("No Beacons Found. Scanning Again...");
                            }
                        }
                    }
                    else
                    {
                        if(UIController.getInstance().getInfoPane() != null)
                        {
                            UIController.getInstance().getInfoPane().setBeaconLabelText("Not Scanning For Beacons");
                        }
                    }

                }

                // Picks the beacon with the highest integer-average RSSI; e.g. A with [-60, -70]
                // averages -65 and beats B with [-80], and [-61, -62] sums to -123 and divides to
                // -61 because division truncates toward zero. A beacon with no samples sets the ID
                // unconditionally, and a later beacon with samples can still replace it.
                private void getClosestBeacon(ArrayList<Beacons> mBeaconsList)
                {
                    String closestBeaconId = "";
                    // Starting at -200 lets any real RSSI average win the first comparison.
                    int highestAverage = -200;
                    for(Beacons beacons : mBeaconsList)
                    {
                        int averageSignal = 0;
                        for(int i = 0; i < beacons.getBeaconSignals().size(); i++)
                        {
                            averageSignal += beacons.getBeaconSignals().get(i);
                        }
                        if(beacons.getBeaconSignals().size() == 0)
                            closestBeaconId = beacons.getBeaconId();
                        else
                        {
                            averageSignal = averageSignal / beacons.getBeaconSignals().size();
                            if(averageSignal > highestAverage)
                            {
                                highestAverage = averageSignal;
                                closestBeaconId = beacons.getBeaconId();
                            }
                        }

                        Log.i("BEACON LIST", "BEACON: " + beacons.getBeaconId() + "\n\t" + beacons.getBeaconSignals().toString() + " - Average: " + averageSignal);
                    }
                    if (!closestBeaconId.equals(""))
                    {
                        // The timetable ID comes from the JSON after the first "_" of the
                        // additional info; if parsing fails it stays 0.
                        String line = MUWObjectTemp.getAdditionalInfo();
                        String[] tokens = line.split("_");
                        int dailyTimeTableID = 0;
                        try
                        {
                            JSONObject obj = new JSONObject(tokens[1]);
                            dailyTimeTableID = obj.getInt("DailyTimeTableID");
                        }
                        catch (JSONException e) {}

                        if (!closestBeaconId.equals(lastClosestBeacon))
                        {
                            // When the closest beacon changes, an OFF message is queued under the
                            // previous ID for each active timetable, and each entry is removed.
                            for(Map.Entry<String, String> entry : MUW_RecordManager.getInstance().getActiveBeaconList().entrySet())
                            {
                                String dailyTimeTable = entry.getKey();
                                HeaderInfo headerInfo = new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
                                        MessageFormatter.CMD_BEACONS,
                                        MessageFormatter.getNextMessageTag(),
                                        false,
                                        false);
                                BeaconInfo beaconInfo = new BeaconInfo(lastClosestBeacon, dailyTimeTable, MessageFormatter.BEACON_MSG_STATUS_OFF);
                                BeaconMessage beaconMessage = new BeaconMessage(MainAnchorPoint.getAnchor(), headerInfo, beaconInfo);
                                MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(beaconMessage);
                                MUW_RecordManager.getInstance().deleteFromActiveBeaconList(dailyTimeTable);
                            }
                        }
                        lastClosestBeacon = closestBeaconId;
                        HeaderInfo headerInfo = new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
                                MessageFormatter.CMD_BEACONS,
                                MessageFormatter.getNextMessageTag(),
                                false,
                                false);
                        // The ON message is queued after the active list is updated; it is built
                        // even when the beacon is unchanged, so each round resends ON.
                        BeaconInfo beaconInfo = new BeaconInfo(closestBeaconId, Integer.toString(dailyTimeTableID), MessageFormatter.BEACON_MSG_STATUS_ON);
                        BeaconMessage beaconMessage = new BeaconMessage(MainAnchorPoint.getAnchor(), headerInfo, beaconInfo);

                        if(UIController.getInstance().getInfoPane() != null)
                        {
                            UIController.getInstance().getInfoPane().setBeaconLabelText("Closest Beacon: " + lastClosestBeacon + " - Scanning Again...");
                        }
                        MUW_RecordManager.getInstance().addToActiveBeaconList(Integer.toString(dailyTimeTableID), closestBeaconId);

                        MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(beaconMessage);
                    }
                    else
                    {
                        if(UIController.getInstance().getInfoPane() != null)
                        {
                            UIController.getInstance().getInfoPane().setBeaconLabelText("No Beacon Found");
                        }
                    }

                    // Emptied once the round is judged, and the list is not used again afterwards.
                    mBeaconsList.clear();
                }

            }.start();
        }
    }

    /**
     * Stops subscribing to messages and disconnects the Google API client.
     */
    public void unsubscribe() {
        // Using Nearby Messages API
        if(mGoogleApiClient.isConnected())
        {
            // Clearing the field stops the next subscribe from unsubscribing it again.
            if(mMessageListener != null)
            {
                Nearby.Messages.unsubscribe(mGoogleApiClient, mMessageListener);
                mMessageListener = null;
            }
            // After disconnecting, the pending timer's subscribe does nothing and the label shows
            // that scanning stopped.
            mGoogleApiClient.disconnect();
        }
    }
}
