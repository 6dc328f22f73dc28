/*
 * Checks that a fix from the fused location provider ends up as the latest GPS. The test grants
 * fine location, selects property 0x4000, builds the launcher activity and starts the position
 * listener on a thread of its own. It then waits until a location listener other than the settings
 * adapter is registered for the GPS provider, feeds it a fix, and compares the stored coordinates.
 * Each wait idles the main looper so its queued tasks can run.
 */
package com.quatelin.mdcclient.gps.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.gps.AndroidGPSSettingAdapter;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** GPS acquisition from the fused location provider (device property 0x4000). */
@RunWith(SandboxRunner.class)
public class GPSManagerTest {

    @Test
    public void aFusedFixFromTheLocationManagerBecomesTheLatestGPS() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        anchor.getConfigData().setDeviceID("77");
        anchor.getConfigData().setDeviceProperties(0x4000L);
        LWUITActivity.currentActivity = null;
        // The activity's resume starts the MIDlet on its own thread; login then starts the position listener.
        Robolectric.buildActivity(RMMobileActivity.class).setup();
        waitFor(() -> RMMobile.getInstance() != null);
        Thread login = new Thread(anchor::startPositionListener);
        login.start();
        // The join returns after 30 s even if login is still running; the waits below fail the
        // test if login never finishes.
        login.join(30000);

        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Listeners of the settings adapter type are skipped, so the wait ends only when a
        // different listener is registered.
        waitFor(() -> shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).stream()
                .anyMatch(l -> !(l instanceof AndroidGPSSettingAdapter)));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5017);
        fix.setLongitude(-73.5673);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands this fix to the listeners registered for the GPS provider.
        shadowOf(lm).simulateLocation(fix);

        // The latest GPS must be non-null and have status 'b'; a value with any other status keeps
        // the wait going.
        waitFor(() -> GPSManager.getLatestGPS() != null && GPSManager.getLatestGPS().getStatus() == 'b');
        GPSInfo latest = GPSManager.getLatestGPS();
        // Coordinates are kept as strings, so they are parsed and compared within 1e-9.
        assertEquals(45.5017, Double.parseDouble(latest.getLatitude()), 1e-9);
        assertEquals(-73.5673, Double.parseDouble(latest.getLongitude()), 1e-9);
        anchor.quitGPSListenerThread();
    }

    /** Idles the main looper (task listeners run there) until the condition holds, for 30 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // After 30 s the assertion fails the test instead of looping for ever.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets the other threads advance between checks.
            Thread.sleep(20);
        }
    }
}
