/*
 * Feeds location fixes from the Play services LocationClient to a core observer and an optional UI
 * observer. Three flags drive it: a one-off core request, periodic core tracking and UI real-time
 * tracking. Together they decide whether the client runs and at what interval, 1000 ms for one-off
 * or UI use and otherwise the core's period. Activation creates and connects a client, onConnected
 * issues the request, and each fix passes quality and rate filters before
 * deactivateLocationUpdating re-evaluates the client. A watchdog timer rebuilds the client when no
 * fix arrives within the interval plus five seconds.
 */
package com.milalia.eptt.android.location;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.platform.Location;
import com.milalia.eptt.core.platform.Util;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Date;
import java.util.List;

public class RealLocation implements com.milalia.eptt.core.platform.Location,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener
{
    private static final String TAG = "RL";
    public static final int DEFAULT_LOCATION_SAMPLE_TIME = 1000;
    public static final int MAP_SCALE = 1000000;
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int LOC_CHANGE_TIMEOUT = 5000;
    /**
     * 120000 / 6 = 20000 ms: the client is kept connected for at least 20 s after activation or
     * connection, even when nothing wants tracking any more.
     */
    private static final int MIN_LOCATION_UPDATE_TIME = TWO_MINUTES / 6;

    public interface ServiceListener {
        void providerStateChange(final boolean state);
    }

    private android.content.Context ctx = null;
    private LocationClient locationClient = null;
    private LocationRequest locationRequest = null;
    private android.location.Location currentLocation = null;
    private ServiceListener serviceListener = null;
    /**
     * Created at construction, so posted work runs on the looper of the constructing thread and
     * flag changes are serialized there.
     */
    private final Handler handler = new Handler();
    /**
     * Set by updateCurrentLocation for a one-off fix and cleared only by getCurrentLocation(true)
     * or realStop.
     */
    private boolean coreWantsTracking = false;
    /**
     * Set while the core runs periodic tracking through startTracking; cleared by stopTracking.
     */
    private boolean coreActiveTracking = false;
    private boolean uiWantsTracking = false;
    /**
     * Lets updateServiceState notify the listener only on transitions. Because it starts at 0, a
     * first check that finds location off sends nothing.
     */
    private int lastLocationState = 0; // 0 = off, 1 = on
    private long currentUpdateStartTime = 0;
    /**
     * Interval in ms last applied to a request; setLocationRequest overwrites it and
     * hasIntervalChanged compares it with getInterval.
     */
    private long samplePeriod;
    private com.milalia.eptt.core.platform.Location.Observer coreObserver = null;
    private com.milalia.eptt.core.platform.Location.Observer uiObserver = null;
    private Util.Timer locChangeTimer;
    /**
     * Periodic period in ms requested by the core; used as the interval when neither one-off nor
     * UI tracking is active.
     */
    private long activeSamplePeriod;
    /**
     * Fix time of the last location forwarded to the core; 0 lets the next fix through at once.
     */
    private long lastSampleTime;
    /**
     * Set by realStop and cleared only when startLocClient builds a new client. While set,
     * deactivateLocationUpdating and changeLocationUpdating leave the client alone.
     */
    private boolean isStopping;
    private Util util;

    public RealLocation(final Context _ctx, final Util _util) {
        ctx = _ctx;
        util = _util;

        Debugger.i(TAG, "RealLocation init");
    }

    @Override
    public void registerObserver(final com.milalia.eptt.core.platform.Location.Observer obs) {
        coreObserver = obs;
    }

    public void registerUiObserver(final com.milalia.eptt.core.platform.Location.Observer obs) {
        uiObserver = obs;
    }

    public void setServiceListener(final ServiceListener listener) {
        serviceListener = listener;
    }

    /**
     * isStopping is set before the client is dropped, so queued handler work that runs afterwards
     * finds a null client and does nothing.
     */
    public synchronized void realStop() {
        Debugger.i(TAG, "realStop");
        stopLocChangeTimer();
        isStopping = true;
        uiWantsTracking = false;
        coreWantsTracking = false;
        coreActiveTracking = false;
        stopLocClient();
    }

    /*
     * Start and stop tracking using UI control, not from core via Location.java
     */
    public boolean startRealTimeTracking() {
        // UI tracking is refused until registerUiObserver has supplied an observer.
        if (uiObserver == null) {
            return false;
        }
        if (!uiWantsTracking) {
            // noChange is taken before samplePeriod is overwritten. If another tracking mode
            // already keeps the client running, the request is reissued only when the interval
            // differs from 1000 ms; otherwise a client is started.
            final boolean noChange = samplePeriod == DEFAULT_LOCATION_SAMPLE_TIME;
            samplePeriod = DEFAULT_LOCATION_SAMPLE_TIME;
            uiWantsTracking = true;
            if (coreWantsTracking || coreActiveTracking) {
                if (!noChange) { // update needed
                    changeLocationUpdating();
                }
            } else {
                activateLocationUpdating();
            }
        }
        return true;
    }

    public void stopRealTimeTracking() {
        uiWantsTracking = false;
        deactivateLocationUpdating();
    }

    public static boolean coordinatesValid(final LocationInfo info) {
        if (info == null
                        // return FALSE if either longitude or latitude is not valid
                        || (info.valid & LocationInfo.IS_VALID_LONGITUDE) != LocationInfo.IS_VALID_LONGITUDE
                        || (info.valid & LocationInfo.IS_VALID_LATITUDE) != LocationInfo.IS_VALID_LATITUDE) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean updateCurrentLocation() {
        // Runs on the handler so the flag changes are ordered with the other posted tracking
        // calls; the return value does not report whether a fix will arrive.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Debugger.i(TAG, "updateCurrentLocation: core=" + coreWantsTracking + ", coreActive=" + coreActiveTracking + ", ui=" + uiWantsTracking);
                if (!coreWantsTracking) {
                    final boolean noChange = samplePeriod == DEFAULT_LOCATION_SAMPLE_TIME;
                    samplePeriod = DEFAULT_LOCATION_SAMPLE_TIME;
                    coreWantsTracking = true;
                    if (uiWantsTracking || coreActiveTracking) {
                        if (!noChange) {
                            changeLocationUpdating();
                        }
                    } else {
                        activateLocationUpdating();
                    }
                }
            }
        });
        return true;
    }

    /*
     * If disableUpdating is true, the one-off request is cleared so that
     * updating can be stopped when nothing else needs it.
     * If false, only the update interval is re-evaluated.
     */
    @Override
    public LocationInfo getCurrentLocation(final boolean disableUpdating) {
        Debugger.i(TAG, "getCurrentLocation: disable=" + disableUpdating + ", ui=" + uiWantsTracking);
        // The cleanup is posted, but the return uses currentLocation as it stands now. With no fix
        // yet, the caller gets an info whose valid is 0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disableUpdating) {
                    coreWantsTracking = false;
                }
                deactivateLocationUpdating();
            }
        });
        return createLocationInfo(currentLocation);
    }

    @Override
    public boolean startTracking(final int samplePeriod) {
        if (coreObserver == null) {
            Debugger.w(TAG, "Fail startTracking: no observer");
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Debugger.i(TAG, "startTracking: " + samplePeriod + " <- " + (RealLocation.this.samplePeriod / 1000) + ", core=" + coreWantsTracking + ", coreActive=" + coreActiveTracking + ", ui=" + uiWantsTracking);
                // The period arrives in seconds. Values of 255 or more mean stop, for example 30
                // becomes 30000 ms while 255 calls stopTracking.
                if (samplePeriod < 255) {
                    final boolean noChange = RealLocation.this.samplePeriod == samplePeriod * 1000;
                    if (!noChange) { // Reset subscription timing cache
                        // A changed period clears lastSampleTime so the next fix is forwarded
                        // without waiting for the new period.
                        lastSampleTime = 0;
                    }
                    activeSamplePeriod = samplePeriod * 1000;
                    RealLocation.this.samplePeriod = samplePeriod * 1000;
                    // If core tracking is already active, the request is reissued only when the
                    // period differs.
                    if (!coreActiveTracking) {
                        coreActiveTracking = true;
                        if (uiWantsTracking || coreWantsTracking) {
                            if (!noChange) {
                                // changeLocationUpdating recomputes the interval through
                                // getInterval, so with UI or one-off tracking active the request
                                // stays at 1000 ms despite the new period.
                                changeLocationUpdating();
                            }
                        } else {
                            activateLocationUpdating();
                        }
                    } else if (!noChange) {
                        changeLocationUpdating();
                    }
                } else {
                    // stopTracking posts another runnable, so the stop takes effect on a later
                    // pass of the handler.
                    stopTracking();
                }
            }
        });
        return true;
    }

    @Override
    public boolean stopTracking() {
        Debugger.i(TAG, "stopTracking: core=" + coreWantsTracking + ", coreActive=" + coreActiveTracking + ", ui=" + uiWantsTracking);
        handler.post(new Runnable() {
            @Override
            public void run() {
                coreActiveTracking = false;
                deactivateLocationUpdating();
            }
        });
        return true;
    }

    public static boolean isLocationAvailable(final Context ctx) {
        return isLocationAvailableInt(ctx) == ConnectionResult.SUCCESS;
    }

    // Distinguish error types
    private static int isLocationAvailableInt(final Context ctx) {
        // Returns a ConnectionResult code; only SUCCESS makes isLocationAvailable true, and other
        // codes feed getErrorDialog.
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
        Debugger.i(TAG, "isLocationAvailable: " + status);
        return status;
    }

    public static Dialog getErrorDialog(final Activity act, final int reqCode) {
        return GooglePlayServicesUtil.getErrorDialog(isLocationAvailableInt(act), act, reqCode);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isLocationEnabled(final Context ctx) {
        // On KitKat and later a missing LOCATION_MODE setting leaves the mode OFF and yields
        // false. Older releases count location as enabled when the allowed-providers string is
        // non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (final Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            Debugger.i(TAG, "isLocationEnabled: " + Build.VERSION.SDK_INT + ": locationMode<" + locationMode + ">");
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            final String locationProviders = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            Debugger.i(TAG, "isLocationEnabled: " + Build.VERSION.SDK_INT + ": locationProviders<" + locationProviders + ">");
            return !(locationProviders == null || locationProviders.isEmpty());
        }
    }

    public List<String> getLocationProviders() {
        List<String> providers = null;
        // Returns null when no LocationManager is available, and otherwise the currently enabled
        // providers.
        final LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            providers = locationManager.getProviders(true);
        }
        return providers;
    }

    /**
     * A null fix yields valid 0 and no fields. Otherwise degrees are scaled by MAP_SCALE and
     * truncated, so 51.5074 becomes 51507400, and each optional field sets its own valid bit.
     */
    private LocationInfo createLocationInfo(final android.location.Location location) {
        final LocationInfo locationInfo = new LocationInfo();
        locationInfo.valid = 0;
        if (location == null) {
            return locationInfo;
        }
        locationInfo.valid = LocationInfo.IS_VALID_LATITUDE | LocationInfo.IS_VALID_LONGITUDE;
        locationInfo.latitude = (int) (location.getLatitude() * MAP_SCALE);
        locationInfo.longitude = (int) (location.getLongitude() * MAP_SCALE);
        if (location.hasAccuracy()) {
            locationInfo.accuracy = (int) location.getAccuracy();
            locationInfo.valid |= LocationInfo.IS_VALID_ACCURACY;
        }
        if (location.hasSpeed()) {
            // getSpeed() returns meters/second; core receives it scaled by 4
            locationInfo.speed = (int) (location.getSpeed() * 4);
            locationInfo.valid |= LocationInfo.IS_VALID_SPEED;
        }
        if (location.hasAltitude()) {
            locationInfo.altitude = (int) location.getAltitude();
            locationInfo.valid |= LocationInfo.IS_VALID_ALTITUDE;
        }
        if (location.hasBearing()) {
            // getBearing() returns heading in degrees clockwise [0.0, 360.0)
            locationInfo.heading = (int) location.getBearing();
            locationInfo.valid |= LocationInfo.IS_VALID_HEADING;
        }
        // Milliseconds since the epoch are converted to seconds and narrowed to int.
        locationInfo.timestamp = (int) (location.getTime() / 1000);
        return locationInfo;
    }

    private synchronized void activateLocationUpdating() {
        Debugger.i(TAG, "activateLocationUpdating: core=" + coreWantsTracking + ", coreActive=" + coreActiveTracking + ", ui=" + uiWantsTracking + ", client=" + locationClient);
        // Clearing currentLocation makes isBetterLocation accept the first fix from the new
        // client. The start time feeds the 20 s minimum, and the timer is stopped first so a fresh
        // one is scheduled with the current interval.
        currentLocation = null;
        currentUpdateStartTime = System.currentTimeMillis();
        updateServiceState();
        stopLocChangeTimer();
        startLocClient();
        startLocChangeTimer();
    }

    private synchronized void deactivateLocationUpdating() {
        // The watchdog is stopped here and is restarted only if changeLocationUpdating runs or the
        // caller restarts it.
        stopLocChangeTimer();
        if (locationClient != null && !isStopping) {
            final long diff = System.currentTimeMillis() - currentUpdateStartTime;
            Debugger.i(TAG, "deactivateLocationUpdating? core=" + coreWantsTracking + ", coreActive=" + coreActiveTracking + ", ui=" + uiWantsTracking + ", diff=" + diff);
            // For example, a deactivation 15000 ms after activation leaves the client connected
            // because 15000 is not above 20000. It is then released only by a later deactivation,
            // such as the one after the next fix.
            if (!coreWantsTracking && !coreActiveTracking && !uiWantsTracking
                            && diff > MIN_LOCATION_UPDATE_TIME) { // Disable if ready and not too early after last active use
                Debugger.i(TAG, "disconnect from google play services");
                stopLocClient();
            } else if (coreWantsTracking || coreActiveTracking || uiWantsTracking) {
                // While some tracking is wanted, the request is reissued only when the applied
                // interval differs from getInterval, for instance after UI tracking ends and the
                // core period takes over.
                if (hasIntervalChanged()) {
                    changeLocationUpdating();
                }
            }
        }
    }

    private void useNewLocation(final android.location.Location newLocation) {
        if (isBetterLocation(newLocation, currentLocation)) {
            currentLocation = newLocation;
            printLocation("newLocation set", currentLocation);
            final LocationInfo locationInfo = createLocationInfo(currentLocation);
            if (coreObserver != null) {
                // Rate limit for the core: with a 30000 ms period, a fix is forwarded only if its
                // time is at least 27000 ms after the last forwarded one. The UI observer gets
                // every accepted fix.
                if (currentLocation.getTime() >= lastSampleTime + (9 * activeSamplePeriod / 10)) { // Don't send if too early for current sample request, may be stale
                    lastSampleTime = currentLocation.getTime();
                    coreObserver.locationUpdate(locationInfo);
                } else {
                    Debugger.i(TAG, "useNewLocation: Skip location update too early: " + currentLocation.getTime() + " > " + lastSampleTime + " + " + (9 * activeSamplePeriod / 10));
                }
            }
            if (uiWantsTracking && uiObserver != null) {
                uiObserver.locationUpdate(locationInfo);
            }
        } else {
            Debugger.i(TAG, "newLocation: keep old one");
        }
        // Runs after every fix, accepted or not, so the client can be released or re-timed once
        // the wanted fixes have come in.
        deactivateLocationUpdating();
    }

    private void updateServiceState() {
        final boolean locationEnabled = isLocationEnabled(ctx);
        Debugger.i(TAG, "updateServiceState locationEnabled=: " + locationEnabled);
        if (locationEnabled) {
            if (lastLocationState != 1) {
                lastLocationState = 1;
                if (serviceListener != null) {
                    Debugger.i(TAG, "notify listener location service is on");
                    serviceListener.providerStateChange(true);
                }
            }
        } else {
            // A disabled location setting also discards the last fix, so getCurrentLocation then
            // returns an info with valid 0.
            currentLocation = null;
            if (lastLocationState != 0) {
                lastLocationState = 0;
                if (serviceListener != null) {
                    Debugger.i(TAG, "notify listener location service is off");
                    serviceListener.providerStateChange(false);
                }
            }
        }
    }

    /**
     * Fixes more than two minutes apart are judged by age alone; within that window accuracy (in
     * metres) decides. For example, a fix 30 s newer with accuracy 50 against 20 gives delta 30:
     * it is accepted from the same provider and rejected from a different one. A delta above 200
     * is always rejected unless the fix is more accurate.
     */
    private static boolean isBetterLocation(final android.location.Location location, final android.location.Location currentBestLocation) {
        printLocation("isBetterLocation: location", location);
        printLocation("isBetterLocation: currentBestLocation", currentBestLocation);
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        final long timeDelta = location.getTime() - currentBestLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use
        // the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be
            // worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) { // Always prefer
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /** Checks whether two providers are the same */
    private static boolean isSameProvider(final String provider1, final String provider2) {
        // Null-safe comparison: two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private long getInterval() {
        // The core's periodic flag is not consulted, so with no tracking wanted at all this still
        // returns activeSamplePeriod.
        return coreWantsTracking || uiWantsTracking ? DEFAULT_LOCATION_SAMPLE_TIME : activeSamplePeriod;
    }

    private boolean hasIntervalChanged() {
        return samplePeriod != (getInterval());
    }

    private void setLocationRequest() {
        final long interval = getInterval();
        Debugger.i(TAG, "setLocationRequest: " + interval + " <- " + samplePeriod + ", core=" + coreWantsTracking + ", coreActive=" + coreActiveTracking + ", ui=" + uiWantsTracking);
        // Records the applied interval so hasIntervalChanged reports false until the tracking
        // flags change again.
        samplePeriod = interval;
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(interval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Acts only on a connected client; while it is still connecting, onConnected applies the
     * request instead. The watchdog is restarted at the end in every case, using the interval just
     * chosen.
     */
    private synchronized boolean changeLocationUpdating() {
        boolean success = false;
        Debugger.i(TAG, "changeLocationUpdating: " + samplePeriod);
        stopLocChangeTimer();
        if (locationClient != null && !isStopping) {
            if (locationClient.isConnected()) {
                setLocationRequest();
                if (locationRequest != null) {
                    try {
                        locationClient.requestLocationUpdates(locationRequest, this);
                        success = true;
                    } catch (final IllegalStateException e) {
                        Debugger.w(TAG, "Fail changeLocationUpdating: requestLocationUpdates: " + e);
                    }
                } else {
                    Debugger.i(TAG, "Skip changeLocationUpdating: locationRequest is null");
                }
            } else {
                Debugger.i(TAG, "Skip changeLocationUpdating: isConnected is false");
            }
        } else {
            Debugger.i(TAG, "Skip changeLocationUpdating: locationClient is null");
        }
        startLocChangeTimer();
        return success;
    }

    /**
     * Callback called when connected to Google Play services. Implementation of {@link GooglePlayServicesClient.ConnectionCallbacks}.
     */
    @Override
    public void onConnected(final Bundle connectionHint) {
        Debugger.i(TAG, "Connected to google play services");
        // Restarts the 20 s minimum from the moment of connection, then issues the request built
        // from the current flags.
        currentUpdateStartTime = System.currentTimeMillis();
        if (locationClient != null) {
            if (locationClient.isConnected()) {
                setLocationRequest();
                if (locationRequest != null) {
                    try {
                        locationClient.requestLocationUpdates(locationRequest, this);
                    } catch (final IllegalStateException e) {
                        Debugger.w(TAG, "Fail onConnected: requestLocationUpdates: " + e);
                    }
                } else {
                    Debugger.e(TAG, "Fail onConnected: locationRequest is null");
                }
            } else {
                Debugger.w(TAG, "Fail onConnected: isConnected is false");
            }
        } else {
            Debugger.e(TAG, "Fail onConnected: locationClient is null");
        }
    }

    /**
     * Callback called when disconnected from Google Play services. Implementation of {@link GooglePlayServicesClient.ConnectionCallbacks}.
     */
    @Override
    public void onDisconnected() {
        Debugger.i(TAG, "Disconnected from google play services");
        // No reconnect happens here; if tracking is still wanted, the watchdog restarts the client
        // when it expires.
        if (isLocDesired()) {
            startLocChangeTimer();
        }
    }

    /**
     * Implementation of {@link GooglePlayServicesClient.OnConnectionFailedListener}.
     */
    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        Debugger.e(TAG, "Error connecting to google player services " + result.getErrorCode());
        if (isLocDesired()) {
            startLocChangeTimer();
        }
    }

    /**
     * Implementation of {@link LocationListener}.
     */
    @Override
    public void onLocationChanged(final android.location.Location location) {
        Debugger.i(TAG, "onLocationChanged");
        // The timer is stopped before handling and restarted afterwards, so its timeout counts
        // from this fix.
        stopLocChangeTimer();
        useNewLocation(location);
        if (isLocDesired()) {
            startLocChangeTimer();
        }
    }

    // Restarts the location client if no location change arrives in time
    private void startLocChangeTimer() {
        // For example, a 1000 ms interval gives 6000 ms and a 30000 ms interval gives 35000 ms. A
        // timer already pending keeps its original deadline.
        final long delayMillis = getInterval() + LOC_CHANGE_TIMEOUT;
        Debugger.i(TAG, "startLocChangeTimer: " + locChangeTimer + ", " + delayMillis);
        if (locChangeTimer == null) {
            locChangeTimer = new Util.Timer() {
                @Override
                public void expired() {
                    // The reference is cleared first so later startLocChangeTimer calls can
                    // schedule again. The rebuilt client then requests updates in onConnected.
                    locChangeTimer = null;
                    restartLocClient();
                }
            };
            util.scheduleTimer(locChangeTimer, delayMillis);
        }
    }

    private void stopLocChangeTimer() {
        Debugger.i(TAG, "stopLocChangeTimer: " + locChangeTimer);
        if (locChangeTimer != null) {
            util.cancelTimer(locChangeTimer);
            locChangeTimer = null;
        }
    }

    private void startLocClient() {
        Debugger.i(TAG, "startLocClient: " + locationClient);
        // Only one client exists at a time. Creating one clears isStopping, so change and
        // deactivation work again after realStop.
        if (locationClient == null) {
            Debugger.i(TAG, "startLocClient: create new location client and request: " + samplePeriod);
            locationClient = new LocationClient(ctx, this, this);
            locationClient.connect();
            isStopping = false;
        }
    }

    private void stopLocClient() {
        Debugger.i(TAG, "stopLocClient: " + locationClient);
        if (locationClient != null) {
            // Updates are removed only if connected; the client is always disconnected. The
            // reference is dropped either way, so startLocClient builds a fresh client.
            if (locationClient.isConnected()) {
                try {
                    locationClient.removeLocationUpdates(this);
                } catch (final IllegalStateException e) {
                    Debugger.w(TAG, "Fail stopLocClient: removeLocationUpdates: " + e);
                }
            }
            try {
                locationClient.disconnect();
            } catch (final IllegalStateException e) {
                Debugger.w(TAG, "Fail stopLocClient: disconnect: " + e);
            }
            locationClient = null;
        }
    }

    private void restartLocClient() {
        Debugger.i(TAG, "restartLocClient: " + locationClient);
        stopLocClient();
        startLocClient();
    }

    private boolean isLocDesired() {
        Debugger.i(TAG, "isLocDesired: " + coreWantsTracking + ", " + coreActiveTracking + ", " + uiWantsTracking);
        return coreWantsTracking || coreActiveTracking || uiWantsTracking;
    }

    private static final void printLocation(final String msg, final android.location.Location location) {
        final StringBuilder sb = new StringBuilder();
        // The fix time is printed as a Date before the location's own text; a null location prints
        // as "null".
        sb.append(msg == null ? "" : msg).append(": ").append(location != null ? (new Date(location.getTime())) + " " : "")
                        .append(location != null ? location.toString() : "null");
        Debugger.i(TAG, sb.toString());
    }

}
