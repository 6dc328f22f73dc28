package com.quatelin.mdcclient.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.quatelin.mdcclient.ManifestFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.ui.screens.WhatsNextVIMA;
import com.sun.lwuit.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The vehicle-in-motion lock screen (WhatsNextVIMA) that the logon response asks for with its lock speed. */
@RunWith(SandboxRunner.class)
public class ScreenLockTest {

    @Test
    public void aLoginWhoseResponseAsksForTheLockLocksTheScreenWhileDriving() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // emulated GPS: fixes a second apart, 15 mph for nine of them, then stopped
        MainAnchorPoint.getAnchor().getConfigData().setDeviceProperties(0x20000L);
        StartFixture.start();
        ManifestFixture.login(30, 0x130); // the example logon response: screen lock at speed 5
        UIController.getInstance().notifyLoggedIn(true); // as LoginTask does once it has taken the response
        ManifestFixture.startPositionListener();
        StartFixture.waitFor("the vehicle moving", () -> GPSManager.getLatestGPS() != null && "15".equals(GPSManager.getLatestGPS().getSpeed()));
        StartFixture.waitFor("the lock screen", () -> Display.getInstance().getCurrent() instanceof WhatsNextVIMA);
    }
}
