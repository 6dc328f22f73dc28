package com.quatelin.mdcclient.gps.process;

import static com.quatelin.mdcclient.StartFixture.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.net.DatagramSocket;

import com.quatelin.mdcclient.ManifestFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.permanentstorage.device.LogonResponseStoreHelper;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Position reports at the logon response's GPS interval (field 1), started at login, or before it when allowed. */
@RunWith(SandboxRunner.class)
public class GPSReportTimerTest {

    @Test
    public void theLatestFixIsReportedAsInboundStatusEveryInterval() throws Exception {
        ManifestFixture.login(1, 0);
        try (DatagramSocket server = ManifestFixture.server()) {
            GPSManager gps = ManifestFixture.startPositionListener();
            try {
                // the GPS source sets its "no fix yet" position first, then each fix as it comes
                waitFor("the first position", () -> gps.getLastAVL() != null);
                gps.setLastAVL(new GPSInfo("39.7990", "-89.6440", "12", "270"));

                // InboundStatus (code 2) carries the fix; the same fix again proves the timer, not a move
                for (int report = 1; report <= 2; report++)
                    assertNotNull("no InboundStatus report " + report + " of the fix", ManifestFixture.receive(server, 2,
                            f -> f.contains("\u000639.7990\u0006-89.6440\u000612\u0006270")));
            } finally {
                gps.stopGPSThread(); // the report timer
            }
        }
    }

    @Test
    public void aFixMilesFromTheLastReportIsReportedWithoutTheTimer() throws Exception {
        ManifestFixture.login(1, 0); // 500 yards and 10 s at least between reports
        StartFixture.start();
        try (DatagramSocket server = ManifestFixture.server()) {
            GPSManager gps = GPSManager.getInstance();
            GPSInfo last = new GPSInfo("39.7990", "-89.6440", "12", "0");
            last.setGPSPositionTime(last.getGPSPositionTime() - 60000);
            gps.setLastSentGPSInfo(last);
            // three miles north a minute later, as the GPS source hands each fix to the analysis
            new GPSInfoAnalysis(MainAnchorPoint.getAnchor()).handleGPSEvent(new GPSEvent(gps, new GPSInfo("39.8425", "-89.6440", "12", "0")));
            assertNotNull("no InboundStatus report of the fix", ManifestFixture.receive(server, 2,
                    f -> f.contains("\u000639.8425\u0006-89.6440\u000612\u00060")));
        }
    }

    @Test
    public void theLastConfigResponseKeptAllowingItStartsTheReportsBeforeLogin() throws Exception {
        StartFixture.start();
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        anchor.getConfigData().setDeviceID("77");
        // kept by an earlier run as the inbound handler keeps it: reports every second, pre-login GPS (0x1000)
        LogonResponseStoreHelper.setPreviousResponse(ManifestFixture.frame(0xd0, ManifestFixture.logonResponse(1, 0x1000)) + "\u0006dummy");
        anchor.getConfigData().setLogonResponse(null); // none received yet in this run
        try (DatagramSocket server = ManifestFixture.server()) {
            Thread splash = new Thread(anchor::startPreLoginGPSReportThread); // as SplashLoadTask does
            splash.start();
            splash.join(10000);
            GPSManager gps = GPSManager.getInstance();
            try {
                waitFor("the first position", () -> gps.getLastAVL() != null);
                gps.setLastAVL(new GPSInfo("39.7990", "-89.6440", "12", "270"));
                assertNotNull("no InboundStatus report before login", ManifestFixture.receive(server, 2,
                        f -> f.contains("\u000639.7990\u0006-89.6440\u000612\u0006270")));
            } finally {
                gps.stopGPSThread();
            }
        }
    }

    @Test
    public void theOlderProcessorInAutonomousModeHandsOnTheReceiversPosition() throws Exception {
        StartFixture.start();
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        anchor.getConfigData().setDeviceID("77");
        GPSManager gps = GPSManager.getInstance();
        gps.setLastAVL(new GPSInfo("39.7990", "-89.6440", "12", "270")); // an earlier fix
        GPSInfo position = gps.getGPS().getPosition();
        position.setLatitude("39.8425");
        position.setLongitude("-89.6440");
        new GPSProcessor(gps, "77", anchor).run(); // debug bit 2 clear: autonomous, not emulated
        assertSame(position, gps.getLastAVL());
    }
}
