/*
 * Plays an NMEA source that never has a fix and checks that the program reconnects to it once,
 * after about three minutes, closing its first connection. A loopback TCP server streams the same
 * no-fix sentence to every client it accepts and counts the clients accepted and the ones still
 * open. After login and start, the config points the NMEA client at this server, the position
 * listener starts, and the test waits for the first connection. It then moves both clocks forward
 * a second at a time for 300 steps and expects exactly two connections made and one still open.
 */
package com.quatelin.mdcclient.gps.device;

import static com.quatelin.mdcclient.StartFixture.waitFor;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import android.os.SystemClock;

import com.quatelin.mdcclient.ManifestFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.AppClock;

import org.junit.Test;
import org.junit.runner.RunWith;

/** External NMEA over TCP (device property 0x400) to the configured NMEA IP and port. */
@RunWith(SandboxRunner.class)
public class GPSTest {

    @Test
    public void withoutAFixTheInspectorRestartsTheNmeaClientAfterThreeMinutesEndingTheOldOne() throws Exception {
        // connected counts every accept; open also rises on accept but falls when a writer's write
        // throws, so it holds the clients not yet gone.
        AtomicInteger connected = new AtomicInteger(), open = new AtomicInteger();
        try (ServerSocket nmea = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // an NMEA source with no fix: an RMC sentence with status V to each client every 50 ms
            Thread source = new Thread(() -> {
                while (true) {
                    try {
                        // Closing the server socket at the end of the try makes accept throw, and
                        // the catch below ends this thread.
                        Socket client = nmea.accept();
                        connected.incrementAndGet();
                        open.incrementAndGet();
                        new Thread(() -> {
                            try (OutputStream out = client.getOutputStream()) {
                                while (true) {
                                    out.write("$GPRMC,120000.00,V,,,,,,,010124,,,*3A\r\n".getBytes(StandardCharsets.US_ASCII));
                                    Thread.sleep(50);
                                }
                            } catch (Exception ended) {
                                // The writer ends only on an exception, which happens once its
                                // client's side of the connection is gone.
                                open.decrementAndGet();
                            }
                        }).start();
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            source.start();
            MainAnchorPoint anchor = ManifestFixture.login(0, 0);
            StartFixture.start();
            anchor.getConfigData().setDeviceProperties(0x400L);
            anchor.getConfigData().setNmeaIP("127.0.0.1");
            anchor.getConfigData().setNmeaPort(String.valueOf(nmea.getLocalPort()));
            ManifestFixture.startPositionListener();
            // Exactly one connection is expected before the clocks move, so the later count of 2
            // means exactly one restart.
            waitFor("the NMEA client", () -> connected.get() == 1);

            // five minutes without a fix (the inspector's handler clock and the program's clock): the
            // inspector checks every minute and restarts the client after three
            for (int s = 0; s < 300; s++) {
                SystemClock.sleep(1000);
                AppClock.getInstance().setCurrentServerTime(AppClock.getCurrentMiliseconds() + 1000);
                // A short real sleep gives the program's threads time to run at each simulated
                // second.
                Thread.sleep(5);
            }
            // One real second lets the second connection and the close of the first one reach both
            // counters.
            Thread.sleep(1000);
            assertEquals("NMEA clients started", 2, connected.get());
            assertEquals("NMEA clients connected at once", 1, open.get());
        }
    }
}
