package com.quatelin.mdcclient.gps.device;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSEvent;
import com.quatelin.mdcclient.gps.process.GPSEventDispatcher;
import com.quatelin.mdcclient.gps.process.GPSInfoAnalysis;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.device.GPSRecordReadHelper;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.util.Random;

public class GPS 
{
    /** 
     * private members
     */
    private MainAnchorPoint m_AnchorPt;
    private GPSManager m_TheGPSManger;

    private GPSInfo m_oGPSInfo;
    private GPSInfo m_lastGPSInfo;
    private long m_lastGPSResetTime;
    private static final int s_maxShowNmeaCounter = 21;
    private int m_showGpsCounter;

    private GPS.GPSThread m_GPSThread;
    private UIController m_UIController;
    
    // Starting position used when emulating GPS (device property 0x20000)
    public static final String ATL_LAT = "33.787359"; // Atlanta
    public static final String ATL_LON = "-84.387795";
    
    /**
     * private members when emulating GPS
     */
    private String m_emulatedLastLon= "";
    private String m_emulatedLastLat= "";
  
    private int m_EmulatedGPSCount = 0;  // counts emulated fixes to alternate between moving at 15 mph and stopped
    private static final int EMULATED_GPS_COUNT = 10; // number of emulated fixes in each moving or stopped period
    
    /**
     * private timestamp for calculating odometer
     */
    private int m_CalcOdoCount = 0;
    private long m_CalcOdoTime = 0;
    private static final int ODO_CALC_COUNT = 5; // fixes skipped between odometer calculations
    private static final int ODO_CALC_TIME = 4000; // milliseconds allowed between odometer calculations
   
    private static final int FIVE_SECONDS = 5000;
    private long previousTimeMilliSec = 0L;
  
    /**
     * Accessors
     */

    public GPSInfo getPosition()
    {
    	return m_oGPSInfo;
    }

	public GPS(MainAnchorPoint anchorPt, GPSManager mgr)
	{
	  // Looper.prepare throws if the calling thread already has a Looper. A GPS can therefore be
	  // built only once per thread, and never on a thread that already loops, such as the main
	  // thread.
	  Looper.prepare(); // prepare a looper for the calling thread

		m_AnchorPt = anchorPt;
		m_TheGPSManger = mgr;
        m_oGPSInfo = new GPSInfo();
        m_GPSThread = new GPS.GPSThread();

        m_UIController = UIController.getInstance();
    }

	public void startLocationUpdateThread()
	{
	  // A Thread can be started only once; a second start throws IllegalThreadStateException. This
	  // check makes repeat calls do nothing, and a GPSThread that has finished is never restarted.
	  if (m_GPSThread.getState() == Thread.State.NEW)
      { 
          m_GPSThread.start();
      }
	}

  public boolean isGPSThreadAlive()
  {
    return m_GPSThread.isAlive();
  }
  
  public boolean isGPSThreadAvailable()
  {
    return m_GPSThread != null;
  }

	/** Determines whether one Location reading is better than the current Location fix
   * @param location  The new Location that you want to evaluate
   * @param currentBestLocation  The current Location fix, to which you want to compare the new one
   */
  protected boolean isBetterLocation(Location location, Location currentBestLocation) 
  {
      // With no current fix, any new fix counts as better.
      if (currentBestLocation == null) {
          return true;
      }

      // Check whether the new location fix is newer or older
      long timeDelta = location.getTime() - currentBestLocation.getTime();
      boolean isSignificantlyNewer = timeDelta > FIVE_SECONDS;
      boolean isSignificantlyOlder = timeDelta < -FIVE_SECONDS;
      
      if (isSignificantlyNewer) {
          // More than five seconds newer than the current location
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
              RMLogger.getInstance().log(this, "isBetterLocation - isSignificantlyNewer - more than 5 secs return TRUE", RMLogger.DEBUG_CAT_FLOW);
          return true;
      } else if (isSignificantlyOlder) {
          // More than five seconds older than the current location, still accepted
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
            RMLogger.getInstance().log(this, "isBetterLocation - isSignificantlyOlderr - less than -5 secs return FALSE", RMLogger.DEBUG_CAT_FLOW);
          return true;
      }

      // Check whether the new location fix is more or less accurate
      int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
      boolean isLessAccurate = accuracyDelta > 2;
      boolean isMoreAccurate = accuracyDelta < -2;
      boolean isSignificantlyLessAccurate = accuracyDelta > 200;

      // Check if the old and new location are from the same provider
      boolean isFromSameProvider = isSameProvider(location.getProvider(),
              currentBestLocation.getProvider());

      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
          RMLogger.getInstance().log(this, "isBetterLocation - NOT ACCURATE -  return FALSE", RMLogger.DEBUG_CAT_FLOW);
      return true;
  }

  /** Checks whether two providers are the same */
  private boolean isSameProvider(String provider1, String provider2) 
  {
      // Two null providers count as the same; a null provider against a named one does not.
      if (provider1 == null) {
          return provider2 == null;
      }
      return provider1.equals(provider2);
  }

  /**
   * Builds an emulated GPS position that drifts slightly from the previous one,
   * alternating between moving and stopped periods.
   */
  public GPSInfo getEmulatedGPSInfo()
  {
      Random random = new Random();
      // small random offset added to both coordinates
      double offset = random.nextDouble() / (randomInteger(5, 35, random) * 100);

      if (m_emulatedLastLat.equals(""))
      {
          m_emulatedLastLat = ATL_LAT;
          m_emulatedLastLon = ATL_LON;
      }
      else
      {
          // The same offset goes to both coordinates and is never negative, so the emulated track
          // drifts steadily north and east.
          m_emulatedLastLat = "" + (Double.parseDouble(m_emulatedLastLat) + offset);
          m_emulatedLastLon = "" + (Double.parseDouble(m_emulatedLastLon) + offset);
      }

      // This mutates and returns the shared m_oGPSInfo rather than building a new object. Status
      // 'b' is the value the inspector treats as a valid fix.
      m_oGPSInfo.setStatus('b');
      m_oGPSInfo.setLatitude(m_emulatedLastLat);
      m_oGPSInfo.setLongitude(m_emulatedLastLon);
      m_oGPSInfo.setAccuracyFt("1");
      if (m_AnchorPt.isTimeSynchronizedWithServer())
      {
          m_oGPSInfo.setGPSPositionTime(AppClock.getCurrentMiliseconds());
      }
      else
      {
          m_oGPSInfo.setGPSPositionTime(System.currentTimeMillis());
      }
      m_oGPSInfo.setSignalStrength("1");

      // With EMULATED_GPS_COUNT = 10, counts 1 to 9 set 15 and counts 11 to 19 set 0. Count 21
      // sets 15 and resets the count to 0. Counts 10 and 20 match no branch and keep the previous
      // speed.
      m_EmulatedGPSCount++;
      if (m_EmulatedGPSCount < EMULATED_GPS_COUNT)
      {
          m_oGPSInfo.setSpeed("15");
      }
      else if (m_EmulatedGPSCount > EMULATED_GPS_COUNT && m_EmulatedGPSCount < 2 * EMULATED_GPS_COUNT)
      {
          m_oGPSInfo.setSpeed("0");
      }
      else if (m_EmulatedGPSCount > 2 * EMULATED_GPS_COUNT)
      {
          m_oGPSInfo.setSpeed("15");
          m_EmulatedGPSCount = 0;
      }

      m_oGPSInfo.setDirection("359");
      m_oGPSInfo.setNumSatellites("1");

      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0L)
          RMLogger.getInstance().log(this, m_oGPSInfo.toString(), RMLogger.DEBUG_CAT_GPS);
      return m_oGPSInfo;
  }

  /** Returns a random integer between start and end, both inclusive */
  private int randomInteger(int start, int end, Random random)
  {
      if (start > end)
      {
          throw new IllegalArgumentException("Start cannot exceed End.");
      }
      // The range is computed in long so that end - start + 1 cannot overflow int, for instance
      // when start is Integer.MIN_VALUE. With (5, 35) the range is 31 and the result is 5 through
      // 35.
      long range = (long) end - (long) start + 1;
      long fraction = (long) (range * random.nextDouble());
      return (int) (fraction + start);
  }

  private class GPSThread extends Thread implements LocationListener
  {

	  private LocationManager m_locationManager;
	  private FusedLocationProviderClient m_fusedLocationProviderClient;
	  private LocationRequest m_fusedLocationRequest;
	  private OnNmeaMessageListener m_onNmeaMessageListener;

	    private GpsStatus.NmeaListener m_nmeaListener =
	      new GpsStatus.NmeaListener()
		  {
	    	  @SuppressWarnings({"deprecation"})

	        @Override
		    public void onNmeaReceived(long timestamp, String s)
	    	{
	    		Location loc = parseNmeaSentence(s, timestamp); 

	    		if (loc != null)
                {
                    processLocation(loc);
                }

            }
		  };

	    private OnNmeaMessageTcpListener m_NmeaTcpListener =
	        new OnNmeaMessageTcpListener()
	        {
	            @Override
	            public void nmeaMessageReceived(String nmeaMessage)
	            {
	                // Sentences from the TCP channel are stamped with the anchor's clock when they
	                // arrive.
	                long timeMsSinceEpoch = MainAnchorPoint.getAnchor().getCurrentTime();
	              
	                Location loc = parseNmeaSentence(nmeaMessage, timeMsSinceEpoch);

	                if (loc != null)
                    {
                        processLocation(loc);
                    }
                }
	        };

	    //region Fused Location support
	    OnSuccessListener m_FusedLocationSettingsSuccessListener = new OnSuccessListener<LocationSettingsResponse>()
        {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse)
            {
                // All location settings are satisfied, so register for location updates
                registerForFusedLocationUpdates("get GPS Fused Location Provider updates every 5 seconds");
            }
        };

	    OnFailureListener m_FusedLocationSettingsFailureListener = new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                // Only resolvable failures are handled. Any other failure leaves fused setup
                // without requesting updates. The dialog's result goes back to the activity with
                // request code 100.
                if (e instanceof ResolvableApiException)
                {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try
                    {
                        RMMobileActivity activity = MainAnchorPoint.getAnchor().getRMMobileActivity();

                        // Show the dialog by calling startResolutionForResult()
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(activity,RMMobileActivity.GPS_SETTINGS_REQUEST_CODE);
                    }
                    catch (IntentSender.SendIntentException sendEx)
                    {
                        // Ignore the error.
                    }
                }
            }
        };

	    //region Fused Location Requests
	    LocationCallback m_LocationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                if (locationResult == null)
                {
                    return;
                }
                for (Location location : locationResult.getLocations())
                {
                    processLocation(location);
                }
            }
        };

	    /**
	     * Both outcomes of getLastLocation lead to requestFusedLocationUpdates, so periodic
	     * updates start whether or not a last location exists. A last location, when present, is
	     * processed first.
	     */
	    OnSuccessListener m_FusedLocationSuccessListener = new OnSuccessListener<Location>()
        {
            @Override
            public void onSuccess(Location location)
            {
                // Got last known location. In some rare situations this can be null.
                if (location != null)
                {
                    // Logic to handle location object
                    processLocation(location);
                    //Restart the Fused Location Request updates w/callback
                    requestFusedLocationUpdates();
                }
                else //Restart the Fused Location Start if no Last Location Known
                {
                    requestFusedLocationUpdates();
                }
            }
        };

	    OnFailureListener m_FusedLocationFailureListener = new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                // Last Location unknown or not registered so try again using callback pattern
                requestFusedLocationUpdates();
            }
        };
	    //endregion Fused Location Requests
	    //endregion Fused Location support

        boolean m_WasNmeaJustStarted = false;

        int m_delayInterval = 60000;
        Handler m_GpsInspectionHandler;

        // Periodically checks that GPS fixes are still arriving and restarts GPS when they are not
        final Runnable m_GpsInspectionRunable = new Runnable()
        {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void run()
            {
                RMLogger.getInstance().logDebugToast(this, "GpsInspectorHandler checking for GPS fixes still being received", RMLogger.DEBUG_CAT_FLOW);
                long currentGPSCheckTime = MainAnchorPoint.getAnchor().getCurrentTime();
                m_delayInterval = 60000; // default to 1 more minute, may be changed during logic below


                // This branch only runs when the external NMEA bit is set and its listener thread
                // is no longer alive.
                if (((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x400L) == 0x400L) && (!MainAnchorPoint.getAnchor().isNmeaListenerThreadAlive()))
                {
                    RMLogger.getInstance().logDebugToast(this, "GpsInspectorHandler NMEA thread is NOT running", RMLogger.DEBUG_CAT_WARN);

                    // m_WasNmeaJustStarted is set by restartExtNmea. A dead NMEA thread right
                    // after a restart means the channel did not come up, so this check falls back
                    // to Fused Location. The flag is cleared here, so the next check with the
                    // thread still down restarts the NMEA channel again.
                    if (m_WasNmeaJustStarted)
                    {
                        RMLogger.getInstance().logDebugToast(this, "GpsInspectorHandler But NMEA thread was just started, " +
                                "so fall back to locMgr GPS rather than restart Ext NMEA", RMLogger.DEBUG_CAT_WARN);
                        m_WasNmeaJustStarted = false;
                        // startFusedLocationTracking waits for GPS permission on the inspector
                        // thread, so no further inspections run until permission is granted.
                        startFusedLocationTracking();

                        m_delayInterval = 120000; // 2 minutes for Fused Location
                    }
                    else //it wasn't started just recently, so try to restart the NMEA channel
                    {
                        RMLogger.getInstance().logDebugToast(this, "GpsInspectorHandler But NMEA thread was NOT just started, " +
                                "so try to restart Ext NMEA channel", RMLogger.DEBUG_CAT_WARN);
                        // Removes location manager updates for this listener and ends the GPS
                        // listener thread before the NMEA channel is restarted.
                        deRegisterIntGps();
                        MainAnchorPoint.getAnchor().quitGPSListenerThread();

                        restartExtNmea();
                        m_delayInterval = 40000; // test the nmea data channel sooner, 40 seconds
                    }

                    // post again with the appropriate wait interval
                    m_GpsInspectionHandler.postDelayed(this, m_delayInterval);
                    return;
                }

                if (m_lastGPSInfo == null) // never had a fix, waiting for the first one
                {
                    if ((m_oGPSInfo != null) && (m_oGPSInfo.getStatus() == 'b')) // valid status
                    {
                        RMLogger.getInstance().logDebugToast(this, "GpsInspectorHandler detected first fix", RMLogger.DEBUG_CAT_FLOW);
                        m_lastGPSInfo = m_oGPSInfo;
                    }
                    else
                    {
                        // no fix yet, restart GPS once three minutes have passed since the last reset
                        RMLogger.getInstance().logDebugToast(this, "GpsInspectorHandler GPS not yet providing valid positions", RMLogger.DEBUG_CAT_WARN);

                        // m_lastGPSResetTime starts at 0 and is set by the location manager, fused
                        // and external NMEA starts. When none has run, this test is already true
                        // at the first check.
                        if ((currentGPSCheckTime - m_lastGPSResetTime) > 180000) // 3 minutes
                        {
                            RMLogger.getInstance().logDebugToast(this, "GpsInspectorHandler No Fixes yet, waited too long, so attempt restart of GPS", RMLogger.DEBUG_CAT_WARN);
                            regainGps();
                        }
                    }
                }
                else
                {
                    // check if last location time is over a minute old, and it's all the same attribs as last time, then de-reg then reg for gps again...
                    if ((currentGPSCheckTime - m_oGPSInfo.getGPSPositionTime() > 60000) &&
                            (m_lastGPSInfo.getLatitude() == m_oGPSInfo.getLatitude() ) &&
                            (m_lastGPSInfo.getLongitude() == m_oGPSInfo.getLongitude() ) &&
                            (m_lastGPSInfo.getGPSPositionTime() == m_oGPSInfo.getGPSPositionTime() )  )
                    {
                        RMLogger.getInstance().logDebugToast(this, "GpsInspectorHandler Too long since last GPS fix, so attempt restart of GPS", RMLogger.DEBUG_CAT_WARN);
                        regainGps();
                    }
                    else
                    {
                        RMLogger.getInstance().logDebugToast(this, "GpsInspectorHandler GPS Fixes are being received", RMLogger.DEBUG_CAT_GPS);
                        m_delayInterval = 60000;
                    }

                    // Keep this reference so the next check can tell whether a new GPSInfo has
                    // replaced it.
                    m_lastGPSInfo = m_oGPSInfo;
                }

                // post again
                m_GpsInspectionHandler.postDelayed(this, m_delayInterval);
            } // run ends
        }; // our GPS Inspection runnable ends



        //region Constructors
	    /**
	     * Create instance of GPSThread
	     * Gain access to the LocationManager.
	     */
	    public GPSThread()
	    {
	        m_locationManager = (LocationManager) RMMobile.getInstance().getAndroidActivity().getSystemService(
		    		Context.LOCATION_SERVICE);

		    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
		    {
                RMLogger.getInstance().log(this, " ALL PROVIDERS: " + m_locationManager.getAllProviders(), RMLogger.DEBUG_CAT_FLOW);
            }

        setName(getClass().getSimpleName());
      }
	    //endregion Constructors

	    //region read GPS logic per device
    	/**
	     * Get GPS info for this device and dispatch to the routine that collects
         * it from the configured source.
	     */
      @Override
      @RequiresApi(api = Build.VERSION_CODES.N)
      public void run()
	    {
      if ( null == m_locationManager )
		   {
          m_UIController.showException(AlertsText.error(), StringsText.gpsUnsupported());
	    }
    	else
    	{
            // Get the current device's GPS information
          m_oGPSInfo.getEmptyGPSInfo();
    			// Status 'a' marks the placeholder used before any fix; the inspector treats only
    			// 'b' as valid.
    			m_oGPSInfo.setStatus('a');
    		  if(m_AnchorPt.isTimeSynchronizedWithServer())
    		  {
              m_oGPSInfo.setGPSPositionTime(AppClock.getCurrentMiliseconds());
    	    }
          else
          {
              m_oGPSInfo.setGPSPositionTime(System.currentTimeMillis());
          }

		  // has to be set before we look for location updated
          m_TheGPSManger.setLastAVL( m_oGPSInfo );
          
          GPSEventDispatcher.getInstance().addGPSEventListener(new GPSInfoAnalysis( m_AnchorPt ));
          
          // File playback (0x2000000000) is checked before emulation (0x20000), so it wins when
          // both bits are set. Both modes block this thread and start no inspector. The live
          // sources are then tried in the order 0x0800, 0x0400, 0x4000, 0x8000, and the first set
          // bit wins.
          if( 0L != (m_AnchorPt.getConfigData().getDeviceProperties() & 0x2000000000L) ) //reading from a file
          {
            getGpsFromFile();
          }
          else if ((m_AnchorPt.getConfigData().getDeviceProperties() & 0x20000 ) != 0 ) //emulated
          {
            getGpsFromEmulationMode();
          }
          else
          {   //region Here we try our various options for obtaining GPS fixes
              //device property 0x0800 is Internal NMEA
              if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x0800L) == 0x0800L)
              {
                  //This registers for NMEA messages from the GPS chip via the OnNmeaMessageListener interface
                  getGpsFromInternalNmea();
              }
              //device property 0x0400 is External NMEA
              else if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x0400L) == 0x0400L)
              {
                  //This receives NMEA messages from the NMEA listener thread
                  getGpsFromExternalNmea();
              }
              //device property 0x4000 is Fused Location
              else if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x4000L) == 0x4000)
              {
                  getGpsFromFusedLocationProvider();
              }
              //device property 0x8000 is Internal Location Manager
              else if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x8000L) == 0x8000)
              {
                  getGpsFromInternalLocMgr();
              }
              else //Default to Fused Location if no option is specified
              {
                  getGpsFromFusedLocationProvider();
              }
          } //endregion what GPS are we getting
        }
	    }

    private void getGpsFromInternalLocMgr()
    {
        registerForInternalGPSUpdates("get GPS Location Manager updates every second");
        initializeInspectionHandler();
        RMLogger.getInstance().logDebugToast(this,"Returned from GPSStillThereHandler delayed posting",RMLogger.DEBUG_CAT_FLOW);
    }

    private void getGpsFromFusedLocationProvider()
    {
        startFusedLocationTracking();
        initializeInspectionHandler();
        RMLogger.getInstance().logDebugToast(this,"Returned from GPSStillThereHandler delayed posting",RMLogger.DEBUG_CAT_FLOW);
    }

    private void getGpsFromExternalNmea()
    {
        RMLogger.getInstance().logDebugToast(this,"get EXTERNAL NMEA GPS updates",RMLogger.DEBUG_CAT_FLOW);
        MainAnchorPoint.getAnchor().startNmeaListenerThread(m_NmeaTcpListener);
        m_lastGPSResetTime = MainAnchorPoint.getAnchor().getCurrentTime();
        initializeInspectionHandler();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getGpsFromInternalNmea()
    {
        if ( registerForInternalNmeaUpdates( ("get INTERNAL NMEA GPS updates") ) )
        {
            initializeInspectionHandler();
        }
        else
        {
            RMLogger.getInstance().logDebugToast(this,"Error registering internal NMEA",RMLogger.DEBUG_CAT_ERROR);
        }
        RMLogger.getInstance().logDebugToast(this,"Exiting NMEA Registration",RMLogger.DEBUG_CAT_FLOW);
    }

    private void getGpsFromEmulationMode()
    {
        RMLogger.getInstance().i(this, "Emulated GPS bit is on");

        try
        {
            // An interrupted sleep is caught and logged, and emulation carries on. The loop below
            // never returns, so this thread runs until the process ends.
            Thread.sleep( 10000 ); // wait 10 seconds before emulating
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L)
                  RMLogger.getInstance().log(this, "Sleeping a bit so we can emulate lock screen properly...", RMLogger.DEBUG_CAT_FLOW);
          }
          catch (Exception e)
          {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L)
                RMLogger.getInstance().log(this, "Cannot sleep for 5 seconds when Locking Screen for some reason...seriously, is it that hard to sleep!?", RMLogger.DEBUG_CAT_ERROR);
          }

          while (true)
          {
              try
              {
                  Thread.sleep(1000); // wait one second

                  if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0L)
                            RMLogger.getInstance().log(this, "Emulated GPS Info", RMLogger.DEBUG_CAT_GPS);
                  m_oGPSInfo = getEmulatedGPSInfo();
                  m_TheGPSManger.setLastAVL( m_oGPSInfo );

                  // fire the listener so the records can be written to datastore
                  GPSEventDispatcher.getInstance().fireGPSListener(new GPSEvent(m_TheGPSManger, m_oGPSInfo));
              } catch (Throwable e) {
                  if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L)
                      RMLogger.getInstance().log(this, "something BAD happened: " + e.getMessage(), RMLogger.DEBUG_CAT_WARN);
                  e.printStackTrace();
              }
        } // while loop ends
    }

    // emulation by reading a GPS data file and sending its records
    private void getGpsFromFile() 
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0L)
          RMLogger.getInstance().log(this, "Read GPS from file bit is on", RMLogger.DEBUG_CAT_INFO);
      // Read GPS from file mode - device property 0x2000000000
      GPSRecordReadHelper.getInstance().read();
      
      while( GPSRecordReadHelper.getInstance().hasNextLine() )
      {
          try
          {
              // Records are played back one per second. A null record is skipped but still takes
              // its second.
              Thread.sleep(1000); // wait one second
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0L)
                    RMLogger.getInstance().log(this, "Read GPS Info from file", RMLogger.DEBUG_CAT_GPS);
                m_oGPSInfo = GPSRecordReadHelper.getInstance().readNextLine();
                if( null != m_oGPSInfo )
                {
                    m_TheGPSManger.setLastAVL( m_oGPSInfo );

                    // fire the listener so the records can be written to datastore
                    GPSEventDispatcher.getInstance().fireGPSListener(new GPSEvent(m_TheGPSManger, m_oGPSInfo));
                    sendGPSInfo();
                }
          }
          catch(Throwable e)
          {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L)
                RMLogger.getInstance().log(this, "something BAD happened: " + e.getMessage(), RMLogger.DEBUG_CAT_WARN);
            e.printStackTrace();
          }
      } // end while data is in the file
      
      if( GPSRecordReadHelper.getInstance().didReadFile() )
      {
          UIController.getInstance().showDialog("GPS","Done reading GPS file.");
      }
    }
	    //endregion read GPS logic per device

    //region utility methods
    private void initializeInspectionHandler()
    {
        String message = "About to post GPSStillThereHandler delayed by " + String.valueOf(60000) + " milliseconds";
        RMLogger.getInstance().logDebugToast(this, message, RMLogger.DEBUG_CAT_FLOW);
        Looper loop = MainAnchorPoint.getAnchor().startGPSInspectorThread();
        m_GpsInspectionHandler = new Handler(loop);
        // The first inspection runs 60 s after setup, on the inspector thread. Later runs repost
        // themselves using m_delayInterval.
        m_GpsInspectionHandler.postDelayed(m_GpsInspectionRunable, 60000L);
    }
    //endregion utility methods

     /** Register for location updates from the GPS provider using
   <p>requestLocationUpdates(String, long, float, LocationListener, Looper)</p> on a
   dedicated thread, after waiting for the GPS permission to be granted.
    */
    private void registerForInternalGPSUpdates(String debugMessage)
    {
        // This blocks the thread, polling once per second, until GPS permission is granted; there
        // is no timeout. Interruptions are logged and the wait continues.
        while (LWUITActivity.isGPSPermissionGranted(MainAnchorPoint.getAnchor().getRMMobileActivity()) == false)
        {
            try
            {
                Thread.sleep(1000);
            } catch (Exception e)
            {
                RMLogger.getInstance().logDebugToast(this, "something BAD happened waiting for GPS: " + e.getMessage(), RMLogger.DEBUG_CAT_ERROR);
                UsefulTools.getExceptionStackTrace(e);
            }
        }

        RMLogger.getInstance().logDebugToast(this,debugMessage,RMLogger.DEBUG_CAT_FLOW);
        Looper loop = MainAnchorPoint.getAnchor().startGPSListenerThread();
        if( loop != null )
        {
            try
            {
                // A minimum time of 1000 ms and a minimum distance of 0 m request an update every
                // second, even when stationary. Updates are delivered on the GPS listener thread's
                // Looper.
                m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1 * 1000, 0.0f, this, loop);
                RMLogger.getInstance().logDebugToast(this,"Returned from registering for GPS location updates",RMLogger.DEBUG_CAT_FLOW);
            } catch ( SecurityException se )
            {
                // usually permissions errors
                RMLogger.getInstance().logDebugToast(this, "something BAD happened waiting for GPS: " + se.getMessage(), RMLogger.DEBUG_CAT_ERROR);
                UsefulTools.getExceptionStackTrace(se);
            }
        }
        else
        {
            RMLogger.getInstance().logDebugToast(this,"Error starting Looper on Thread, Can not process GPS Fixes",RMLogger.DEBUG_CAT_ERROR);
        }
        // The reset time is recorded even when the Looper could not be started or registration
        // threw. The inspector's three-minute first-fix timer runs from here either way.
        m_lastGPSResetTime = MainAnchorPoint.getAnchor().getCurrentTime();
    } // end .. void registerForInternalGPSUpdates()


    private void deRegisterIntGps()
	{
      m_locationManager.removeUpdates( this );
	}

   @RequiresApi(api = Build.VERSION_CODES.N)
   private boolean registerForInternalNmeaUpdates( String debugMessage )
    {
        boolean retVal;

        RMLogger.getInstance().logDebugToast(this,debugMessage,RMLogger.DEBUG_CAT_FLOW);

      Context appContext = MainAnchorPoint.getAnchor().getRMMobileActivity();

       // Permission is checked only once here, without the waits used by the other registration
       // paths. Without it nothing is registered, false is returned, and getGpsFromInternalNmea
       // then starts no inspector.
       if (ActivityCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
       {
           RMLogger.getInstance().logDebugToast(this," Have Permission, About to Register NMEA gps listener ",RMLogger.DEBUG_CAT_FLOW);

           if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
           {
               Looper loop = MainAnchorPoint.getAnchor().startGPSListenerThread();
               Handler handler = new Handler( loop );
               // NMEA messages are delivered through the handler on the GPS listener thread, not
               // on this thread.
               if ( m_onNmeaMessageListener == null )
               {
                   m_onNmeaMessageListener = this::onNmeaMessage;
               }
               m_locationManager.addNmeaListener( m_onNmeaMessageListener, handler );
               RMLogger.getInstance().logDebugToast( this," Registration complete",RMLogger.DEBUG_CAT_FLOW );
           }
           else
           {
               //Register the internal NMEA interface on the UI thread
               MainAnchorPoint.getAnchor().getRMMobileActivity().runOnUiThread( () -> m_locationManager.addNmeaListener( (OnNmeaMessageListener)m_nmeaListener ) );
               RMLogger.getInstance().logDebugToast( this,"Use internal NMEA interface on UI thread",RMLogger.DEBUG_CAT_FLOW );
           }

           retVal = true;
       } // end .. if we have gps perms
       else
       {
           retVal = false;
           RMLogger.getInstance().logDebugToast( this," Do not have GPS permissions, NOT REGISTERED FOR UPDATES",RMLogger.DEBUG_CAT_ERROR );
       }


       return retVal;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void regainGps()
    {
       // Clearing the snapshot puts the inspector back in first-fix mode, where the three-minute
       // restart rule applies.
       m_lastGPSInfo = null; // the inspector waits for a new first fix

       // regainGps runs inside the inspector run, after run has reset m_delayInterval to 60000.
       // The value set here is the one used when run reposts itself, so 40 s applies for external
       // NMEA and 60 s for the other sources.
       if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x0400L) == 0x0400L)
      {
        restartExtNmea();
        m_delayInterval = 40000; // test the nmea data channel sooner, 40 seconds
      }
      else
      {
          if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x0800L) == 0x0800L)
          {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
              {
                  m_locationManager.removeNmeaListener(m_onNmeaMessageListener);
              }
              else
              {
                  m_locationManager.removeNmeaListener((OnNmeaMessageListener) m_nmeaListener);
              }

              registerForInternalNmeaUpdates("re-register the GPS Listener");
          }
          else if (((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x4000L) == 0x4000L) ||
                   ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x8000L) == 0L))
          {
              deRegisterFusedGps();
              requestFusedLocationUpdates();
          }
          else // Internal Location Manager
          {
            deRegisterIntGps();
            registerForInternalGPSUpdates("re-register the GPS Listener");
          }
          m_delayInterval = 60000;
      }

      RMLogger.getInstance().logDebugToast(this, "returned from registering the GPS Listener", RMLogger.DEBUG_CAT_FLOW);
    }

    private void reRegisterForExternalNmeaUpdates()
    {
        RMLogger.getInstance().logDebugToast(this,"reRegister for EXTERNAL NMEA GPS updates",RMLogger.DEBUG_CAT_FLOW);
        MainAnchorPoint.getAnchor().startNmeaListenerThread( m_NmeaTcpListener );
    }

      private void restartExtNmea()
    {
      m_WasNmeaJustStarted = true;
      MainAnchorPoint.getAnchor().startNmeaListenerThread( m_NmeaTcpListener );
      m_lastGPSResetTime = MainAnchorPoint.getAnchor().getCurrentTime();
    }


     public Location parseNmeaSentence(String sentence, long timeMsSinceEpoch)
     {
       // ignore anything that is not an NMEA sentence
       if (!sentence.startsWith("$"))
       {	
    	      return null;
       }
      
      // split drops trailing empty strings, so a short sentence can leave fewer fields than the
      // indexes below read. An empty speed field makes Float.valueOf throw; an empty bearing field
      // leaves the bearing unset. Neither throwing case is caught in this method.
      String [] values = sentence.split(",");

      // The endsWith test accepts RMC from any talker prefix. Field 2 is the RMC status, and only
      // 'A' sentences yield a location; 'V' and all other sentence types return null.
      if (values[0].endsWith("RMC") && values[2].equals("A")) 
      {
          Location location = new Location("nmea");
          
          // The fix time comes from the caller's clock, not from the UTC time carried in the
          // sentence.
          location.setTime(timeMsSinceEpoch);
          // Latitude is ddmm.mmmm and longitude dddmm.mmmm: the first two or three digits are
          // degrees and the rest are minutes. Example: 3347.2415,N gives 33 + 47.2415/60 =
          // 33.787358, and 08423.2677,W gives -(84 + 23.2677/60) = -84.387795. The float results
          // step in roughly 4e-6 to 8e-6 degrees at these magnitudes.
          location.setLatitude(latitude2Decimal(values[3], values[4]));
          location.setLongitude(longitude2Decimal(values[5], values[6]));
          // One knot is 0.5144445 m/s, so 10 knots becomes about 5.14 m/s.
          location.setSpeed(Float.valueOf(values[7]) * 0.5144445f); // knots to m/s
          if (!values[8].isEmpty())
          {
              location.setBearing(Float.valueOf(values[8]));
          }

          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_NMEA_PARSER) != 0L)
              RMLogger.getInstance().log(this, sentence, RMLogger.DEBUG_CAT_NMEA_PARSER);

          String message = " NMEA sentence received:\n " + sentence + " timestamped: " + String.valueOf(timeMsSinceEpoch) + "\n lat/lng: " +
                  String.valueOf(location.getLatitude()) + " / " + String.valueOf(location.getLongitude()) + "\n speed: "
                  + String.valueOf(location.getSpeed()) + "\n bearing: " + String.valueOf(location.getBearing());

          // show a toast only every s_maxShowNmeaCounter sentences
          if (m_showGpsCounter <= 0)
          {
              RMLogger.getInstance().logDebugToast(this, message, RMLogger.DEBUG_CAT_NMEA_PARSER);
              m_showGpsCounter = s_maxShowNmeaCounter;
          }
          else if ((MainAnchorPoint.getAnchor().getConfigData().getDebugBits() & 0x800000L) == 0x800000L)
          {
              RMLogger.getInstance().i(this, message);
          }
          m_showGpsCounter--;

          return location;
      }


       return null;
     }

    /**
     *
     * @param latitude string serialized from NMEA sentence
     * @param direction char N or S
     * @return latitude as float from nmea sentence
     */
     private float latitude2Decimal(String latitude, String direction) 
     {
        // concatenate all for decimal degrees
        float degrees = Float.parseFloat(latitude.substring(2)) / 60 + Float.parseFloat(latitude.substring(0, 2));
        // south is negative in decimal
        return direction.startsWith("S") ? -degrees : degrees;
     }


     /**
      *
      * @param longitude string serialized from NMEA sentence
      * @param direction char E or W
      * @return longitude as float from nmea sentence
      */
     private float longitude2Decimal(String longitude, String direction)
     {
       // concatenate all for decimal degrees
       float degrees = Float.parseFloat(longitude.substring(3)) / 60 + Float.parseFloat(longitude.substring(0, 3));
       // west is negative in decimal
       return direction.startsWith("W") ? -degrees : degrees;
     }

     /**
      * Take our GPSInfo and queue it to our GPS message queue for sending.
      * Also queue it for auto arrive/depart when that is enabled.
      */
     private void sendGPSInfo()
     {
        m_AnchorPt.getTargetMgr().enqueueGPSInfo(m_oGPSInfo);
        RMLogger.getInstance().f(getClass(), "Sending GPSInfo: " + m_oGPSInfo.toString());
        
        // Auto arrive/depart gets the fix when either the fleet flag is on or the logon response
        // enables it. A missing logon response counts as disabled.
        if(m_AnchorPt.isFleetAutoArriveDepartEnabled() ||
           (m_AnchorPt.getConfigData().getLogonResponse() != null 
            && m_AnchorPt.getConfigData().getLogonResponse().isAutoArriveEnabled() ) )
        {
            m_TheGPSManger.getAutoArriveDepartManager().enqueueGPSInfo(m_oGPSInfo);
        }
	  
        recalcOdometer();
     }

	  /**
	   * recalculate the odometer every ODO_CALC_COUNT fixes, or when ODO_CALC_TIME has passed
	   */
	private void recalcOdometer()
	{
        // The odometer is recalculated once ODO_CALC_COUNT calls have been skipped, or once more
        // than ODO_CALC_TIME ms have passed. m_CalcOdoTime starts at 0, so the first call
        // recalculates. With fixes 1 s apart the time rule fires first: calls at 1 to 4 s are
        // skipped and the recalc happens at 5 s. With 5 s fused fixes every fix recalculates,
        // since 5000 > 4000.
        if( m_CalcOdoCount < ODO_CALC_COUNT &&  
        	(MainAnchorPoint.getAnchor().getCurrentTime() - m_CalcOdoTime) <= ODO_CALC_TIME
        )
        {   
        	// do not calc yet
        	m_CalcOdoCount ++;
        	
        }
        else
        {  	// do recalc and also reset the timer marker
        	
        	m_CalcOdoCount = 0;
        	m_CalcOdoTime = 	MainAnchorPoint.getAnchor().getCurrentTime();  // reset the clock
        	m_TheGPSManger.incrOdometerBasedOnLocation(m_oGPSInfo);
        }
	}
	
     /**
      * Translate satellite position to GPSInfo.
      *
      * @param oLocation location to translate, may be null
      */
    private GPSInfo getSatelliteGPSInfo(Location oLocation)
    {
        GPSInfo rtnVal = new GPSInfo();
        
        if (oLocation != null)
        {
          rtnVal.setStatus('b'); // valid
          rtnVal.setLatitude(oLocation.getLatitude() + "");
          rtnVal.setLongitude(oLocation.getLongitude() + "");

          try
          {
        	  // The bearing is truncated to whole degrees, so 359.9 becomes 359. The same value is
        	  // stored as course made good.
        	  rtnVal.setDirection(Integer.toString((int) oLocation.getBearing()));
        	  rtnVal.setCourseMadeGood(rtnVal.getDirection());
          }
          catch (Exception e)
          {
            RMLogger.getInstance().w(this, "Error getting the 'direction' from Android's location.getBearing(): " + e.toString());
            e.printStackTrace();
          }

          // android gets us our speed in meters per second (m/s)
          float gpsSpeedInMeterPerSeconds = oLocation.getSpeed();
          // Speed is truncated after conversion: 10 m/s becomes 36 km/h, or 22 mph from 22.37.
          if ((int) (m_AnchorPt.getConfigData().getDeviceProperties() & 0x1000) == 0x1000)
          {
            // device property 0x1000: speed in km/h
              rtnVal.setSpeed( Integer.toString( (int)(gpsSpeedInMeterPerSeconds * 3.6)));
          }
          else // THE NORMAL CASE
          { // m/s to mph
            rtnVal.setSpeed( Integer.toString( (int)(gpsSpeedInMeterPerSeconds * 2.23693629)) ) ;
          }

          // The position time comes from the server-synchronised or device clock at processing
          // time, not from location.getTime().
          if(m_AnchorPt.isTimeSynchronizedWithServer())
          {
              rtnVal.setGPSPositionTime( AppClock.getCurrentMiliseconds() );
          }
          else
          {
            rtnVal.setGPSPositionTime( System.currentTimeMillis() );
          }

            RMLogger.getInstance().f(this, "setting current GPS DateTime: " + rtnVal.getGPSPositionTime());
          // Two fixes stamped in the same millisecond only log an error; the fix is still
          // returned.
          if(previousTimeMilliSec != rtnVal.getGPSPositionTime()) {
            previousTimeMilliSec = rtnVal.getGPSPositionTime();
          } else {
				RMLogger.getInstance().e(this.getClass(),
						"previous DateTime is the same as current DateTime; please seek dev attention.");
          }

          if( m_TheGPSManger.getLoginGPS() != null )
          {
              RMLogger.getInstance().g(this, ("getSatelliteGPSInfo - " + oLocation.getTime() + "  System.currentTimeMillis: " + System.currentTimeMillis() + " saved Time: " + m_TheGPSManger.getLoginGPS().getGPSPositionTime()));
          }
        }
        else // location is null
        {
            RMLogger.getInstance().i(this, "Location is null!");
            // A null location yields an empty GPSInfo with status 'Z', which is stored as the last
            // AVL here. processLocation stores it again.
            rtnVal = new GPSInfo().getEmptyGPSInfo();
            rtnVal.setStatus('Z');

            if(m_AnchorPt.isTimeSynchronizedWithServer())
            {
                rtnVal.setGPSPositionTime( AppClock.getCurrentMiliseconds() );
            }
            else
            {
                rtnVal.setGPSPositionTime( System.currentTimeMillis() );
            }
            m_TheGPSManger.setLastAVL( rtnVal );
        }

        return rtnVal;
    }

    /** Callback that is invoked when the location of this listener has changed.
       * @param location  The new location, as a Location object.
       */
    @Override
    public void onLocationChanged( Location location )
    {
        processLocation( location );
    }
      
    public void onNmeaMessage(String s, long timeMsSinceEpoch)
    {
        Location loc = parseNmeaSentence(s, timeMsSinceEpoch);

        if (loc != null)
        {
            processLocation(loc);
        }
    }
    
      private void processLocation(Location location)
      {
          if( null != location )
          {
              // If the conversion throws, m_oGPSInfo keeps the previous fix, and that fix is
              // stored, dispatched and sent again below.
              try
              {
                  // Send the new location to MDC Client to be processed
                  m_oGPSInfo = getSatelliteGPSInfo(location);
                  if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0L || (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
                  {
                      String message = "GPS processLocation() info: " + m_oGPSInfo.toString();

                      if (m_showGpsCounter <= 0)
                      {
                          RMLogger.getInstance().logDebugToast(this, message, RMLogger.DEBUG_CAT_GPS);
                          m_showGpsCounter = s_maxShowNmeaCounter;
                      }
                      else
                      {
                          RMLogger.getInstance().g(this, message);
                      }
                      m_showGpsCounter--;
                  }
              } catch (Exception ignored)
              {
                  RMLogger.getInstance().g( this,"GPS processLocation() exception: " + ignored.toString() );
                  UsefulTools.getExceptionStackTrace( ignored );
              }

              String locationMessage = " Provider is: " + location.getProvider() + " Speed: " +
                      String.valueOf(location.getSpeed()) + " Bearing: " + String.valueOf(location.getBearing());

              RMLogger.getInstance().g(this,locationMessage);

              Bundle gpsLocationProviderInfo = location.getExtras();

              if (gpsLocationProviderInfo != null)
              {
                  // 1000000 is the fallback when the extras carry no "satellites" entry, so it
                  // marks a missing count rather than a real one.
                  int satellitesUsed = gpsLocationProviderInfo.getInt("satellites",1000000);
                  RMLogger.getInstance().g(this, "Number of satellites which gave us this fix: " + satellitesUsed);
              }

              if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0L)
              {
                  RMLogger.getInstance().log(this, "GPS Accuracy 68% within: " + location.getAccuracy(), RMLogger.DEBUG_CAT_DEV_ONLY);
                  if (location.getAccuracy() > 15.0)
                  {
                      RMLogger.getInstance().log(this, "!!!GPS Accuracy radius is greater than 15 meters!!!  Should we trust this GPS?", RMLogger.DEBUG_CAT_DEV_ONLY);
                  }
              }

              m_TheGPSManger.setLastAVL( m_oGPSInfo );

              GPSEventDispatcher.getInstance().fireGPSListener( new GPSEvent( m_TheGPSManger, m_oGPSInfo ) );
              sendGPSInfo();
          }
          else
          {
              m_oGPSInfo = getSatelliteGPSInfo( location );	// empty GPS info with status 'Z'

              m_TheGPSManger.setLastAVL( m_oGPSInfo );

              RMLogger.getInstance().g(this, "GPS onLocationChanged null: " + m_oGPSInfo.toString());
              GPSEventDispatcher.getInstance().fireGPSListener( new GPSEvent(m_TheGPSManger, m_oGPSInfo) );
              RMLogger.getInstance().g( this,m_oGPSInfo.toString() );
          }
      }

    /** Callback that is invoked when the provider is disabled. Only logs. */
    @Override
    public void onProviderDisabled(String provider){ RMLogger.getInstance().i(this, "**** onProviderDisabled*****"); }

    /** Callback that is invoked when the provider is enabled. Only logs. */
    @Override
    public void onProviderEnabled(String provider) { RMLogger.getInstance().i(this, "**** onProviderEnabled*****" ); }

    /** Callback that is invoked when the provider status changes.*/
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {        
      RMLogger.getInstance().i(this, "**** onStatusChanged*****" + " status = " + String.valueOf(status)+ " ******");
    }

    //region registerForFusedLocationUpdates
    private void registerForFusedLocationUpdates(String debugMessage)
    {
        RMLogger.getInstance().logDebugToast(this,debugMessage,RMLogger.DEBUG_CAT_FLOW);
        try
		{
        // getLastLocation runs first so a cached fix is processed at once. Its success and failure
        // listeners then request the periodic updates.
        m_fusedLocationProviderClient.getLastLocation().addOnSuccessListener( m_FusedLocationSuccessListener )
                                                     .addOnFailureListener( m_FusedLocationFailureListener );
		}
		catch (SecurityException se )
		{
       	// usually permissions errors
        RMLogger.getInstance().logDebugToast(this, "something BAD happened waiting for GPS: " + se.getMessage(), RMLogger.DEBUG_CAT_ERROR);
        UsefulTools.getExceptionStackTrace(se);
		}
       // Recording the reset time starts the inspector's three-minute first-fix timer.
       m_lastGPSResetTime = MainAnchorPoint.getAnchor().getCurrentTime();
    }

    private void requestFusedLocationUpdates()
    {
        Looper loop = MainAnchorPoint.getAnchor().startGPSListenerThread();
        try
        {
        m_fusedLocationProviderClient.requestLocationUpdates(m_fusedLocationRequest, m_LocationCallback, loop);
        }
        catch (SecurityException se )
        {
       	 // usually permissions errors
            RMLogger.getInstance().logDebugToast(this, "something BAD happened waiting for GPS: " + se.getMessage(), RMLogger.DEBUG_CAT_ERROR);
            UsefulTools.getExceptionStackTrace(se);
        }
    }

    private void deRegisterFusedGps()
    {
        m_fusedLocationProviderClient.removeLocationUpdates(m_LocationCallback);
    }

    private LocationRequest createLocationRequest()
    {
        LocationRequest locationRequest = LocationRequest.create();
        // Both intervals are 5000 ms, so fixes are requested at high accuracy no more than once
        // every 5 seconds.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }
    //endregion registerForFusedLocationUpdates
    //region Check play services on phones
    private boolean checkPlayServices()
    {
        //Always true unless Fused Location is configured
        if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x4000L) == 0x4000L)
        {
            RMMobileActivity activity = MainAnchorPoint.getAnchor().getRMMobileActivity();
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int result = apiAvailability.isGooglePlayServicesAvailable(activity);
            if (result != ConnectionResult.SUCCESS)
            {
                if (apiAvailability.isUserResolvableError(result))
                {
                    apiAvailability.getErrorDialog(activity, result, RMMobileActivity.PLAY_SERVICES_RESOLUTION_REQUEST);
                }
                return false;
            }
        }
        return true;
    }
    //endregion Check play services on phones

    private void startFusedLocationTracking()
    {
       RMMobileActivity activity = MainAnchorPoint.getAnchor().getRMMobileActivity();
        // Wait until permissions have appeared
        while (LWUITActivity.isGPSPermissionGranted(activity) == false)
      {
          try
          {
              Thread.sleep(1000);
          } catch (Exception e)
          {
              RMLogger.getInstance().logDebugToast(this, "something BAD happened waiting for GPS Permissions: " + e.getMessage(), RMLogger.DEBUG_CAT_ERROR);
              UsefulTools.getExceptionStackTrace(e);
          }
      }

        m_fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
        m_fusedLocationRequest = createLocationRequest();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(m_fusedLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // These listeners are registered against the activity, so the Task API removes them when
        // the activity stops. A settings result arriving after that is not handled.
        task.addOnSuccessListener(activity, m_FusedLocationSettingsSuccessListener)
            .addOnFailureListener(activity, m_FusedLocationSettingsFailureListener);
    }
  } // End Inner Class GPSThread

    // Not implemented.
    public void resetGPS()
    {
    }

}
