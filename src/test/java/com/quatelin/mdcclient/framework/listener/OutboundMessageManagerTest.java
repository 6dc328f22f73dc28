package com.quatelin.mdcclient.framework.listener;

import static com.quatelin.mdcclient.framework.listener.OutboundMessageManagerTest.DispatchServer.DEV;
import static com.quatelin.mdcclient.framework.listener.OutboundMessageManagerTest.DispatchServer.assertFrame;
import static com.quatelin.mdcclient.framework.listener.OutboundMessageManagerTest.DispatchServer.tagOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.tasks.TimeSync;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.permanentstorage.device.StoreForwardHelper;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.DispatchMessage;
import com.quatelin.mdcclient.protocol.messages.InboundStatusMessage;
import com.quatelin.mdcclient.protocol.messages.LogoffMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.sun.lwuit.impl.android.LWUITActivity;

/** The UDP link to the dispatch server: the outbound queue, its ACKs and store-and-forward. */
@RunWith(SandboxRunner.class)
public class OutboundMessageManagerTest {

    @Test
    public void timeSyncSendsItsRequestFrameAndTheServersResponseSetsTheClock() throws Exception {
        try (DispatchServer server = new DispatchServer()) {
            server.startListener();
            FutureTask<Void> sync = new FutureTask<>(() -> {
                new TimeSync().perform();
                return null;
            });
            new Thread(sync).start();

            String request = server.receive(5000);
            String tag = tagOf(request);
            assertFrame("\u0002" + tag + "\u0002DEV1\u0002400\u00021\u0003" + tag + "\u0005", request);
            server.send(900, DEV, "500", "0", tag + "\u000618bcfe5687b");
            sync.get(10, TimeUnit.SECONDS);

            assertTrue(server.anchor.isTimeSynchronizedWithServer());
            long offset = AppClock.getCurrentMiliseconds() - 1700000000123L;
            assertTrue("clock off by " + offset, offset >= 0 && offset < 5000);
            OutboundMessageManager out = server.anchor.getOutboundMsgMgr();
            assertTrue("the answered request left the queue", await(out::isOutboundMsgQueueEmpty));
        }
    }

    @Test
    public void anAckRequiredMessageIsResentEachTtlAndHoldsTheQueueUntilItsAckReleasesIt() throws Exception {
        try (DispatchServer server = new DispatchServer()) {
            server.startListener();
            OutboundMessageManager out = server.anchor.getOutboundMsgMgr();
            AbstractMessage logoff = logoff(), report = report();
            out.enqueueOutboundMsg(logoff, false);
            out.enqueueOutboundMsg(report, false);

            assertEquals(logoff.formatMessage(), server.receive(3000));
            long first = System.currentTimeMillis();
            assertEquals("OutboundMessageSender", server.anchor.m_MsgCntxt.getMsgContextOwner());
            assertEquals("resent, the report still waits behind it", logoff.formatMessage(), server.receive(3000));
            assertTrue(System.currentTimeMillis() - first >= 900);

            server.send(901, DEV, "100", "0", Integer.toString(logoff.getMessageTag()));
            String next = server.receive(3000);
            if (logoff.formatMessage().equals(next))
                next = server.receive(3000); // a resend crossed the ACK
            assertEquals(report.formatMessage(), next);
            assertTrue(await(() -> out.isOutboundMsgQueueEmpty() && server.anchor.m_MsgCntxt.getMsgContextOwner().isEmpty()));
        }
    }

    @Test
    public void messagesLeftUnsentAtPauseAreSentAfterTheNextStart() throws Exception {
        try (DispatchServer server = new DispatchServer()) {
            OutboundMessageManager out = server.anchor.getOutboundMsgMgr();
            AbstractMessage logoff = logoff(), report = report();
            out.enqueueOutboundMsg(logoff, false);
            out.enqueueOutboundMsg(report, false);
            assertEquals(logoff.formatMessage(), server.receive(3000)); // never ACKed

            out.storeUnsentMessages(true); // RMMobile.pauseApp, finishing
            assertTrue(out.isOutboundMsgQueueEmpty());
            assertEquals(null, server.receive(1200));

            out.loadUnsentMessages(); // SplashLoadTask, next start
            assertEquals("the logoff is stored last", report.formatMessage(), server.receive(3000));
            assertEquals(logoff.formatMessage(), server.receive(3000));
        }
    }

    @Test
    public void messagesLeftUnsentByAnOlderVersionAreSentAfterTheUpgradeStart() throws Exception {
        try (DispatchServer server = new DispatchServer()) {
            AbstractMessage report = report();
            // the older version kept them in its one save file; no queue file of this version yet
            new File(MainAnchorPoint.getExternalSerialSFQ()).delete();
            assertTrue(new StoreForwardHelper(server.anchor, MainAnchorPoint.getExternalSerialOld(),
                    MainAnchorPoint.getSerializedFileNameOld()).store(new LinkedBlockingQueue<>(List.of(report))));

            // RMMobile.initialize moves the old save file, then SplashLoadTask loads the queue
            RMMobile app = new RMMobile();
            Field logger = RMMobile.class.getDeclaredField("logger");
            logger.setAccessible(true);
            logger.set(app, RMLogger.getInstance());
            Method move = RMMobile.class.getDeclaredMethod("checkConfigFileForOldVersion");
            move.setAccessible(true);
            move.invoke(app);
            server.anchor.getOutboundMsgMgr().loadUnsentMessages();
            assertEquals(report.formatMessage(), server.receive(3000));
        }
    }

    @Test
    public void theDriversAnswerToADispatchMessageCarriesTheIdTheServerGaveIt() throws Exception {
        try (DispatchServer server = new DispatchServer()) {
            // message 7, response required, as the inbound handler parses it
            DispatchMessageDO message = new DispatchMessage(server.anchor, "0\u000242\u0002DEV1\u000230\u00021\u00037\u0006Confirm?\u00062")
                    .getDispMsgDO();
            server.anchor.getOutboundMsgMgr().enqueueDriverResponseMessage(0, message); // GenericAlertDialog's OK
            String answer = server.receive(3000);
            assertEquals("8", answer.split("\u0002")[3]);
            assertEquals("7\u00060", answer.split("\u0004")[1]);
        }
    }

    @Test
    public void theAnswerToADispatchMessageReadBackFromStorageCarriesItsId() throws Exception {
        try (DispatchServer server = new DispatchServer()) {
            DispatchMessageDO message = new DispatchMessage(server.anchor, "0\u000242\u0002DEV1\u000230\u00021\u00037\u0006Confirm?\u00062")
                    .getDispMsgDO();
            DispatchMessageDO stored = (DispatchMessageDO) AbstractMailMessageDO.getMessageObject(server.anchor, message.toByteArray());
            server.anchor.getOutboundMsgMgr().enqueueDriverResponseMessage(0, stored);
            assertEquals("7\u00060", server.receive(3000).split("\u0004")[1]);
        }
    }

    @Test
    public void aFrameForAnotherDeviceIsDroppedWithoutAnAck() throws Exception {
        try (DispatchServer server = new DispatchServer()) {
            server.startListener();
            server.send(41, "OTHER", "e", "1", "x");
            server.send(42, "dev1", "e", "1", "x"); // device ids compare case-insensitively
            String ack = server.receive(3000);
            assertFrame("\u0002" + tagOf(ack) + "\u0002DEV1\u0002100\u00020\u000342\u0005", ack);
        }
    }

    @Test
    public void enteringAServerTargetSendsThePeripheralStatusWithItsHeaderAndTheLinkGoesOn() throws Exception {
        try (DispatchServer server = new DispatchServer()) {
            server.startListener();
            server.anchor.getTargetMgr().startTargetsGPSAnalyzerThread(); // as GPSManager does
            // register target T1 (action 2): one command, notify the server on entry (16), 100 yards around the point
            server.send(43, DEV, "e0", "1", "2\u0006T1\u000616\u00060\u0006x\u000639.7990\u0006-89.6440\u0006100\u0006\u0006\u0006\u0006\u0006\u00060");
            String ack = server.receive(3000);
            assertFrame("\u0002" + tagOf(ack) + "\u0002DEV1\u0002100\u00020\u000343\u0005", ack);
            assertTrue(await(() -> server.anchor.getTargetMgr().targetsSize() == 1)); // the ACK goes out before the frame is handled
            server.anchor.getTargetMgr().enqueueGPSInfo(new GPSInfo("39.7991", "-89.6441", "0", "90")); // a fix inside it

            String entered = server.receive(5000);
            String tag = tagOf(entered);
            assertTrue(entered, entered != null && entered.contains("\u0002" + tag + "\u0002DEV1\u0002b\u00021\u0003")
                    && entered.contains("\u0004101\u0006T1\u0006"));
            server.send(902, DEV, "100", "0", tag);
            AbstractMessage report = report();
            server.anchor.getOutboundMsgMgr().enqueueOutboundMsg(report, false);
            assertEquals(report.formatMessage(), server.receive(3000));
        }
    }

    /** Stops the listener and handler as a reset of the anchor does, and wakes the listener so port 1234 is freed now. */
    @AfterClass
    public static void stopListener() throws Exception {
        MainAnchorPoint.resetAnchor();
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(new byte[1], 1, InetAddress.getLoopbackAddress(), 1234));
        }
    }

    /** As LoginPane sends it before a login: ACK required. */
    private static AbstractMessage logoff() {
        return new LogoffMessage(new HeaderInfo(DEV, 3, MessageFormatter.getNextMessageTag(), true),
                new EventTimeInfo(new Date()), GPSManager.getLatestGPS());
    }

    /** A periodic position report, as GPSReportTimer sends it: no ACK. */
    private static AbstractMessage report() {
        return new InboundStatusMessage(new HeaderInfo(DEV, 2, MessageFormatter.getNextMessageTag(), false),
                GPSManager.getLatestGPS());
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
            Thread.sleep(50);
        return condition.getAsBoolean();
    }

    /**
     * The dispatch server's end of the link: a UDP socket on 127.0.0.1 that ConfigData points the client
     * at (device DEV1, TTL 1 s, 3 tries, no encryption). Frames to the client go to its listener, port 1234.
     */
    static final class DispatchServer implements AutoCloseable {

        static final String DEV = "DEV1";
        static final String PROBE_ACK = "\u0002DEV1\u0002100\u00020\u00039000\u0005";
        final MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        final DatagramSocket socket;

        DispatchServer() throws Exception {
            LWUITActivity.currentActivity = null;
            Robolectric.buildActivity(Host.class).create();
            socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            ConfigData config = anchor.getConfigData();
            config.setDeviceID(DEV);
            config.setServerIP("127.0.0.1");
            config.setServerPort(Integer.toString(socket.getLocalPort()));
            config.setTTL(1);
            config.setRetryLimit(3);
            config.setDeviceProperties(0);
        }

        /** The next datagram from the client other than a late ACK of a probe, or null after timeoutMs. */
        String receive(int timeoutMs) throws Exception {
            String frame;
            do
                frame = next(timeoutMs);
            while (frame != null && frame.endsWith(PROBE_ACK));
            return frame;
        }

        private String next(int timeoutMs) throws Exception {
            DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
            socket.setSoTimeout(timeoutMs);
            try {
                socket.receive(p);
            } catch (SocketTimeoutException e) {
                return null;
            }
            return new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
        }

        /** Sends 0x01 LEN header 0x03 body 0x05 (LEN counting the whole frame) to the client's listener. */
        void send(int tag, String device, String codeHex, String flagsHex, String body) throws Exception {
            String rest = "\u0002" + tag + "\u0002" + device + "\u0002" + codeHex + "\u0002" + flagsHex + "\u0003" + body + "\u0005";
            int len = rest.length() + 1;
            len += Integer.toString(len + Integer.toString(len).length()).length();
            byte[] data = ("\u0001" + len + rest).getBytes(StandardCharsets.ISO_8859_1);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 1234));
        }

        /** Asserts frame is 0x01, its own length, then rest. */
        static void assertFrame(String rest, String frame) {
            assertEquals("\u0001" + (frame == null ? 0 : frame.length()) + rest, frame);
        }

        /**
         * Starts the client's listener and handler as SplashLoadTask does and waits until the listener
         * ACKs a probe frame (an unknown code 0xe, which the handler only logs).
         */
        void startListener() throws Exception {
            anchor.startCommunicationListener();
            long deadline = System.currentTimeMillis() + 30000;
            String ack = null;
            while (ack == null && System.currentTimeMillis() < deadline) {
                send(9000, DEV, "e", "1", "probe");
                ack = next(500);
            }
            assertFrame("\u0002" + tagOf(ack) + PROBE_ACK, ack);
        }

        static String tagOf(String frame) {
            return frame == null ? "" : frame.split("\u0002")[1];
        }

        @Override
        public void close() {
            anchor.getOutboundMsgMgr().clearOutboundMsgQueue();
            anchor.m_MsgCntxt.releaseOwnership();
            socket.close();
        }

        /** The activity whose files and context the program uses; its MIDlet does nothing. */
        public static class Host extends LWUITActivity {
            @Override
            public String getFullApplicationPath() {
                return Idle.class.getName();
            }
        }

        public static class Idle extends MIDlet {
            @Override
            protected void startApp() {
            }

            @Override
            protected void pauseApp(boolean isFinishing) {
            }

            @Override
            protected void destroyApp(boolean unconditional) {
            }
        }
    }
}
