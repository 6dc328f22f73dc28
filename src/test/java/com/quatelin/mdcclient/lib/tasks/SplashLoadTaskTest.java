package com.quatelin.mdcclient.lib.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.permanentstorage.device.ConfigStoreHelper;
import com.quatelin.mdcclient.protocol.messages.ConfigRequestMessage;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.DisclaimerPane;
import com.sun.lwuit.TextArea;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start: the launcher activity starts RMMobile, whose first start runs
 * SplashLoadTask on its own thread, with the settings an earlier run stored; the server is a UDP
 * socket on 127.0.0.1 that the test holds.
 */
@RunWith(SandboxRunner.class)
public class SplashLoadTaskTest {

    @Test
    public void theSplashLoadStartsTheListenerAndSendsAConfigRequestThenTheDisclaimerShowsItsTexts() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("robolectric.areWindowsMarkedVisible", "true"); // LWUIT's view waits for a visible window
            ActivityController<RMMobileActivity> launcher = Robolectric.buildActivity(RMMobileActivity.class).create();
            // saved by an earlier run, as the server settings dialog saves them, then gone with that run
            ConfigData saved = MainAnchorPoint.getAnchor().getConfigData();
            assertTrue(new ConfigStoreHelper().write("77", "127.0.0.1", Integer.toString(server.getLocalPort()), "1", "3", "0", "0"));
            saved.loadProperties(new String[0]);

            launcher.start().postCreate(null).resume().visible();

            String frame = receive(server);
            MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
            try {
                assertTrue("no config request reached the server", frame != null);
                assertEquals("0xb00 from device 77", "77\u0002b00", frame.split("\u0002", 3)[2].substring(0, 6));
                assertTrue(anchor.getOutboundMsgMgr().retrieveHeadOfQueue() instanceof ConfigRequestMessage);
                assertTrue(anchor.areCommunicationListenersStarted());
                assertTrue(anchor.isInboundSocketThreadRunning());
                // execute() ran to its last step
                assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication())
                        .hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

                // onFinished's pane, built on the LWUIT thread from the text bundles
                assertTrue(await(() -> UIController.getInstance().getCurrentDisplay() instanceof DisclaimerPane));
                DisclaimerPane pane = (DisclaimerPane) UIController.getInstance().getCurrentDisplay();
                assertEquals("OK", pane.getLeftContainer().getButton0().getText());
                assertEquals("Do not use this device while the vehicle is moving. Press OK to continue.",
                        ((TextArea) pane.getCentralContainer().getComponentAt(0)).getText());
            } finally {
                anchor.getOutboundMsgMgr().clearOutboundMsgQueue();
                MainAnchorPoint.resetAnchor(); // stops the listener and handler
                wakeListener();
            }
        }
    }

    /** The stopped listener ends when its socket next wakes. */
    private static void wakeListener() throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(new byte[1], 1, InetAddress.getLoopbackAddress(), 1234));
        }
    }

    /** Idles the main looper, where the start posts its views, until done holds (20 s at most). */
    private static boolean await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end)
                return false;
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return true;
    }

    /** The next datagram the server gets within 20 s, or null. */
    private static String receive(DatagramSocket socket) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
        socket.setSoTimeout(20);
        boolean got = await(() -> {
            try {
                socket.receive(p);
                return true;
            } catch (SocketTimeoutException e) {
                return false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return !got ? null : new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
    }
}
