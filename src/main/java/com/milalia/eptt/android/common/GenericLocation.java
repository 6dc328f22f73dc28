package com.milalia.eptt.android.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.platform.Location;
import com.milalia.eptt.core.platform.Util;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Date;
import java.util.List;

/**
 * Merges three independent demands (core one-shot, core periodic, UI real-time) onto one location
 * client. The client runs while any demand is set, and is stopped only once none is set and it has
 * run for at least MIN_LOCATION_UPDATE_TIME.
 */
public abstract class GenericLocation implements Location {

    protected static final String TAG = "RL";
    /**
     * Degrees times 1,000,000 as int. For example, 51.5 becomes 51500000; 180 degrees becomes
     * 180000000, which fits in an int.
     */
    public static final int MAP_SCALE = 1000000;
    /**
     * Extra slack added to the update interval before the client is restarted for lack of a fix.
     * With a 1000 ms interval, the timer fires after 6000 ms.
     */
    protected static final int LOC_CHANGE_TIMEOUT = 5000;
    /**
     * The client is not stopped within 20 s of activation, even when no demand remains.
     */
    protected static final int MIN_LOCATION_UPDATE_TIME = 20000;

    protected Context ctx;
    protected Util util;

    // 2 minutes
    protected static final int TWO_MINUTES = 1000 * 60 * 2;
    protected android.location.Location currentLocation = null;

    public static final int DEFAULT_LOCATION_SAMPLE_TIME = 1000;

    protected ServiceListener serviceListener = null;
    /**
     * Bound to the constructing thread's Looper, and every posted runnable runs on that thread.
     * Construction therefore needs a thread that has a Looper.
     */
    protected final Handler handler = new Handler();

    // Whether the core (TrackingProcess) requested a location update.
    protected boolean coreWantsTracking = false;

    // Whether the core is actively tracking.
    protected boolean coreActiveTracking = false;

    // Whether the UI requested real time location.
    protected boolean uiWantsTracking = false;

    /**
     * 0 = off, 1 = on. Starting at 0 means the first "on" is reported, but an initial "off" is
     * not.
     */
    protected int lastLocationState = 0;
    protected long samplePeriod;
    protected long activeSamplePeriod;
    protected long lastSampleTime;
    protected Location.Observer coreObserver = null;
    protected Location.Observer uiObserver = null;
    protected long currentUpdateStartTime = 0;
    protected boolean isStopping;

    protected Util.Timer locChangeTimer;

    public GenericLocation(final Context ctx, final Util util) {
        this.ctx = ctx;
        this.util = util;
        Debugger.i(TAG, "RealLocation init");
    }

    /**
     * Registers location change observer observer, called by TrackingProcess instance.
     */
    @Override
    public void registerObserver(final Observer observer) {
        coreObserver = observer;
    }

    /**
     * Registers location change listener, called by UI elements.
     */
    public void registerUiObserver(final Observer observer) {
        uiObserver = observer;
    }

    public void setServiceListener(final ServiceListener listener) {
        serviceListener = listener;
    }

    /**
     * Stops all tracking and the location client.
     */
    public synchronized void realStop() {
        Debugger.i(TAG, "realStop");
        stopLocChangeTimer();
        // Once set, deactivateLocationUpdating only cancels the timer and never stops or changes
        // the client.
        isStopping = true;
        uiWantsTracking = false;
        coreActiveTracking = coreWantsTracking = false;
        stopLocClient();
    }

    /**
     * Start real time location sampling for the UI.
     */
    public boolean startRealTimeTracking() {
        // Without a UI observer nothing is requested and the caller gets false.
        if (uiObserver == null) {
            return false;
        }

        if (!uiWantsTracking) {
            // Captured before overwriting, so the client rate is changed only when it was not
            // already 1 s.
            final boolean isHighRate = samplePeriod == DEFAULT_LOCATION_SAMPLE_TIME;
            samplePeriod = DEFAULT_LOCATION_SAMPLE_TIME;
            uiWantsTracking  = true;

            // If Core is also not tracking we will activate otherwise if update changed we change.
            if (!coreWantsTracking && !coreActiveTracking) {
                activateLocationUpdating();
            } else if (!isHighRate) {
                changeLocationUpdating();
            }
        }
        return true;
    }

    /**
     * Stop real time location sampling for the UI.
     */
    public void stopRealTimeTracking() {
        uiWantsTracking = false;
        // The client keeps running if a core demand remains or it started less than 20 s ago.
        deactivateLocationUpdating();
    }

    /**
     * Returns whether both latitude and longitude of the given location are valid.
     */
    public static boolean coordinatesValid(final LocationInfo locInfo) {
        return locInfo != null && (locInfo.valid & LocationInfo.IS_VALID_LONGITUDE) == LocationInfo.IS_VALID_LONGITUDE
                && (locInfo.valid & LocationInfo.IS_VALID_LATITUDE) == LocationInfo.IS_VALID_LATITUDE;
    }

    /**
     * Manual update location request, made by tracking process. Will activate location update.
     */
    @Override
    public boolean updateCurrentLocation() {
        // Flags change only on the handler thread. This returns true before the request has run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Debugger.i(TAG, "updateCurrentLocation: core=" + coreWantsTracking + ", coreActive=" + coreActiveTracking + ", ui=" + uiWantsTracking);

                if (!coreWantsTracking) {
                    final boolean isHighRate = samplePeriod == DEFAULT_LOCATION_SAMPLE_TIME;
                    samplePeriod = DEFAULT_LOCATION_SAMPLE_TIME;
                    coreWantsTracking = true;

                    // If UI is also not tracking we will activate otherwise if update changed we change.
                    if (!uiWantsTracking && !coreActiveTracking) {
                        activateLocationUpdating();
                    } else if (!isHighRate) {
                        changeLocationUpdating();
                    }
                }
            }});
        return true;
    }

    /**
     * This is a 'one-shot' request from the core to get our location. Can be immediate if we're
     * currently running or situationally if not.
     */
    @Override
    public LocationInfo getCurrentLocation(final boolean disableUpdating) {
        Debugger.i(TAG, "getCurrentLocation: disable=" + disableUpdating + ", ui=" + uiWantsTracking);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without disableUpdating, the one-shot demand stays set and deactivation just
                // re-evaluates the rate.
                if (disableUpdating) {
                    coreWantsTracking = false;
                }
                deactivateLocationUpdating();
            }});

        // Runs before the posted block. The result is the last accepted fix, which may be stale,
        // or valid == 0 when there is none.
        return createLocationInfo(currentLocation);
    }

    /**
     * Requests that a new interval be used by RealLocation's core updating methods.
     *
     * If the interval is greater than or equal to 255 seconds then tracking is stopped.
     */
    @Override
    public boolean startTracking(final int seconds) {
        if (coreObserver == null) {
            Debugger.w(TAG, "Fail startTracking: no observer");
            return false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                Debugger.i(TAG, "startTracking: " + seconds + " <- " + (samplePeriod / 1000L) + ", core=" + coreWantsTracking + ", coreActive=" + coreActiveTracking + ", ui=" + uiWantsTracking);

                // 255 s or more means stop. Otherwise the period is in ms; for example, 30 gives
                // 30000.
                if (seconds < 255) {
                    final boolean isSamePeriod = samplePeriod == seconds * 1000;
                    if (!isSamePeriod) {
                        // Clearing lastSampleTime lets the next fix through the throttle in
                        // useNewLocation at once.
                        lastSampleTime = 0;
                    }
                    // activeSamplePeriod keeps the core's period for getInterval. samplePeriod is
                    // the rate last requested from the client.
                    activeSamplePeriod = samplePeriod = seconds * 1000;

                    if (!coreActiveTracking) {
                        coreActiveTracking = true;

                        // If UI is also not tracking we will activate otherwise if update changed we change.
                        if (!uiWantsTracking && !coreWantsTracking) {
                            activateLocationUpdating();
                        } else if (!isSamePeriod) {
                            changeLocationUpdating();
                        }
                    } else if (!isSamePeriod && !uiWantsTracking && !coreWantsTracking) {
                        changeLocationUpdating();
                    }
                } else {
                    // Posts a second runnable, so the stop happens after this one returns.
                    stopTracking();
                }
            }});
        return true;
    }

    /**
     * Stops a previous request for real time tracking to be active.
     */
    @Override
    public boolean stopTracking() {
        Debugger.i(TAG, "stopTracking: core=" + coreWantsTracking + ", coreActive=" + coreActiveTracking + ", ui=" + uiWantsTracking);

        handler.post(new Runnable() {
            @Override
            public void run() {
                coreActiveTracking = false;
                deactivateLocationUpdating();
            }});

        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isLocationEnabled(final Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // If the setting is missing, LOCATION_MODE_OFF is kept, so a missing setting reads as
            // disabled.
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (final Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            Debugger.i(TAG, "isLocationEnabled: " + Build.VERSION.SDK_INT + ": locationMode<" + locationMode + ">");
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            final String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            Debugger.i(TAG, "isLocationEnabled: " + Build.VERSION.SDK_INT + ": locationProviders<" + locationProviders + ">");
            // Before KitKat, location counts as enabled when any provider is allowed.
            return !(locationProviders == null || locationProviders.isEmpty());
        }
    }

    public List<String> getLocationProviders() {
        final LocationManager manager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            return manager.getProviders(true);
        }
        // Null when no LocationManager is available.
        return null;
    }

    protected LocationInfo createLocationInfo(final android.location.Location locRet) {
        final LocationInfo locInfo = new LocationInfo();
        // A null location yields this all-invalid result.
        locInfo.valid = 0;

        if (locRet == null) {
            return locInfo;
        }

        locInfo.valid = LocationInfo.IS_VALID_LATITUDE | LocationInfo.IS_VALID_LONGITUDE;
        // The cast truncates toward zero. For example, 12.3456789 gives 12345678.
        locInfo.latitude = (int)(locRet.getLatitude() * MAP_SCALE);
        locInfo.longitude = (int) (locRet.getLongitude() * MAP_SCALE);
        if (locRet.hasAccuracy()) {
            locInfo.accuracy = (int) locRet.getAccuracy();
            locInfo.valid |= LocationInfo.IS_VALID_ACCURACY;
        }
        if (locRet.hasSpeed()) {
            // Multiply speed by 4 to get 1/256th of a meter.
            locInfo.speed = (int) (locRet.getSpeed() * 4.0f);
            locInfo.valid |= LocationInfo.IS_VALID_SPEED;
        }
        if (locRet.hasAltitude()) {
            locInfo.altitude = (int) locRet.getAltitude();
            locInfo.valid |= LocationInfo.IS_VALID_ALTITUDE;
        }
        if (locRet.hasBearing()) {
            locInfo.heading = (int) locRet.getBearing();
            locInfo.valid |= LocationInfo.IS_VALID_HEADING;
        }
        // getTime is in ms; this stores whole seconds since the epoch.
        locInfo.timestamp = (int) (locRet.getTime() / 1000L);
        return locInfo;
    }

    abstract protected void startLocClient();
    abstract protected void stopLocClient();
    abstract protected void restartLocClient();

    /**
     * Call this when we get a new location; general housekeeping function. Call this functionality
     * when you believe you have a new location available.
     */
    protected void useNewLocation(final android.location.Location newLocation) {
        // A fix that isBetterLocation rejects is dropped, but the deactivation check below still
        // runs.
        if (isBetterLocation(newLocation, currentLocation)) {
            currentLocation = newLocation;
            printLocation("newLocation set", currentLocation);
            final LocationInfo loc = createLocationInfo(currentLocation);

            if (coreObserver != null) {
                // Perform additional filtering on the caller side.
                // Can only send updates every this long
                if (currentLocation.getTime() >= lastSampleTime + (activeSamplePeriod * 9 / 10)) {
                    lastSampleTime = currentLocation.getTime();
                    coreObserver.locationUpdate(loc);
                } else {
                    Debugger.i(TAG, "useNewLocation: Skip location update too early: "
                            + currentLocation.getTime() + " > " + lastSampleTime + " + "
                            + (activeSamplePeriod * 9 / 10));
                }
            }

            // The UI gets every accepted fix, without throttling.
            if (uiWantsTracking && uiObserver != null) {
                // Send real time location for UI rendering
                uiObserver.locationUpdate(loc);
            }
        } else {
            Debugger.i(TAG, "newLocation: keep old one");
        }

        // Stop location updating if no longer needed.
        deactivateLocationUpdating();
    }

    protected void updateServiceState() {
        final boolean enabled = isLocationEnabled(ctx);
        Debugger.i(TAG, "updateServiceState locationEnabled=: " + enabled);

        if (enabled) {
            // The listener hears only transitions, not repeated states.
            if (lastLocationState != 1) {
                lastLocationState = 1;
                if (serviceListener != null) {
                    Debugger.i(TAG, "notify listener location service is on");
                    serviceListener.providerStateChange(true /*enabled*/);
                }
            }
        } else {
            // While disabled, getCurrentLocation reports an invalid location.
            currentLocation = null;
            if (lastLocationState != 0) {
                lastLocationState = 0;
                if (serviceListener != null) {
                    Debugger.i(TAG, "notify listener location service is off");
                    serviceListener.providerStateChange(false /*enabled*/);
                }
            }
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected static boolean isBetterLocation(final android.location.Location location, final android.location.Location currentBestLocation) {
        printLocation("isBetterLocation: location", location);
        printLocation("isBetterLocation: currentBestLocation", currentBestLocation);

        // location must be non-null; only the current fix may be null.
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        final long timeDelta = location.getTime() - currentBestLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /** Checks whether two providers are the same */
    protected static boolean isSameProvider(final String provider1, final String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    protected long getInterval() {
        // Any one-shot or UI demand forces 1 s; otherwise the core's period applies.
        return coreWantsTracking || uiWantsTracking ? DEFAULT_LOCATION_SAMPLE_TIME : activeSamplePeriod;
    }

    protected boolean hasIntervalChanged() {
        return samplePeriod != getInterval();
    }

    protected abstract boolean changeLocationUpdating();

    /**
     * Starts location change timer.
     */
    protected void startLocChangeTimer() {
        final long delay = getInterval() + LOC_CHANGE_TIMEOUT;
        Debugger.i(TAG, "startLocChangeTimer: " + locChangeTimer + ", " + delay);

        // A pending timer is not rescheduled. The reference is not cleared on expiry, so nothing
        // new is scheduled until stopLocChangeTimer runs.
        if (locChangeTimer == null) {
            locChangeTimer = new Util.Timer() {
                @Override
                public void expired() {
                    restartLocClient();
                }
            };
            util.scheduleTimer(locChangeTimer, delay);
        }
    }

    /**
     * Stop location change timer.
     */
    protected void stopLocChangeTimer() {
        Debugger.i(TAG, "stopLocChangeTimer: " + locChangeTimer);

        if (locChangeTimer != null) {
            util.cancelTimer(locChangeTimer);
            locChangeTimer = null;
        }
    }

    protected boolean isLocDesired() {
        Debugger.i(TAG, "isLocDesired: " + coreWantsTracking + ", " + coreActiveTracking + ", " + uiWantsTracking);
        return coreWantsTracking || coreActiveTracking || uiWantsTracking;
    }

    protected static final void printLocation(final String tag, final android.location.Location loc) {
        Debugger.i(TAG, (tag == null ? "" : tag) + ": " + (loc != null ? (new Date(loc.getTime()) + " ") : "") + (loc != null ? loc.toString() : "null"));
    }

    private synchronized void activateLocationUpdating() {
        Debugger.i(TAG, "activateLocationUpdating: core=" + coreWantsTracking + ", coreActive=" + coreActiveTracking + ", ui=" + uiWantsTracking);

        // Start by clearing the last known location.
        currentLocation = null;

        // Record the time we started as to set a bound to location retrieval.
        currentUpdateStartTime = System.currentTimeMillis();

        // Refreshes the enabled state and listener before the client starts.
        updateServiceState();
        // Cancelling first ensures the new timer gets a fresh delay from now.
        stopLocChangeTimer();
        startLocClient();
        startLocChangeTimer();
    }

    /**
     * Stops location manager if needed.
     */
    private synchronized void deactivateLocationUpdating() {
        // Every new fix reaches here, so the restart timer covers only the wait for a fix after
        // activation.
        stopLocChangeTimer();

        if (isStopping) {
            return;
        }

        final long diff = System.currentTimeMillis() - currentUpdateStartTime;
        Debugger.i(TAG, "deactivateLocationUpdating? core=" + coreWantsTracking + ", coreActive=" + coreActiveTracking + ", ui=" + uiWantsTracking + ", diff=" + diff);

        // The client is stopped only when all three demands are clear and it has run longer than
        // MIN_LOCATION_UPDATE_TIME.
        if (!coreWantsTracking && !coreActiveTracking && !uiWantsTracking && diff > MIN_LOCATION_UPDATE_TIME) {
            // Destroy the location manager when we have no active clients so we don't use battery.
            Debugger.i(TAG, "disconnect from google play services");
            stopLocClient();
        } else if ((coreWantsTracking || coreActiveTracking || uiWantsTracking) && hasIntervalChanged()) {
            changeLocationUpdating();
        }
    }

    /** Interface to notify if location service enabled/disabled. */
    public interface ServiceListener {
        public abstract void providerStateChange(final boolean enabled);
    }
}
