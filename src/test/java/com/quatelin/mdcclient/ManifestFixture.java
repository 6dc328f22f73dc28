package com.quatelin.mdcclient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Predicate;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;

/**
 * The manifest and GPS tests' starting point: a driver logged in on device 77 with the given
 * logon response, an empty manifest, and trips as the dispatch server's 0x40 records
 * (stubs/dispatch-server/example-manifest.txt).
 */
public final class ManifestFixture {

    /**
     * The logon response of stubs/dispatch-server/example-settings.txt with the given GPS report
     * interval (field 1, s) and setup flags (field 4), taken as LoginTask takes it.
     */
    public static MainAnchorPoint login(int gpsInterval, int setupFlags) {
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        ConfigData config = anchor.getConfigData();
        config.setDeviceID("77");
        config.setupConfigFromLogonResponse(config, new LogonResponseInfo(logonResponse(gpsInterval, setupFlags)), true);
        MUW_RecordManager.getInstance().resetInstance();
        return anchor;
    }

    /** The body of that logon (0x10) or config (0xd0) response. */
    public static String logonResponse(int gpsInterval, int setupFlags) {
        return String.join("\u0006", "0", String.valueOf(gpsInterval), "500", "10", Integer.toHexString(setupFlags), "50", "5",
                "0", "0", "(none)", "(none)", "(none)\u0007(none)", "", "", "5", "", "", "", "", "", "", "4081", "500", "f", "3f",
                "15", "0", "0", "(default)", "0", "4000", "0", "0", "0", "0", "0");
    }

    /**
     * A stand-in dispatch server on 127.0.0.1 that the configuration sends to. It ACKs nothing, so
     * the outbound queue is emptied when it opens and closes (an unACKed message stays at the head).
     */
    public static DatagramSocket server() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1")) {
            @Override
            public void close() {
                MainAnchorPoint.getAnchor().getOutboundMsgMgr().clearOutboundMsgQueue();
                super.close();
            }
        };
        socket.setSoTimeout(500);
        MainAnchorPoint.getAnchor().getOutboundMsgMgr().clearOutboundMsgQueue();
        MainAnchorPoint.getAnchor().getConfigData().setServerIP("127.0.0.1");
        MainAnchorPoint.getAnchor().getConfigData().setServerPort(String.valueOf(socket.getLocalPort()));
        return socket;
    }

    /**
     * The first frame the server receives with the message code and matching the test, within 35 s
     * (a report timer already running takes a new interval after its current one), or null.
     */
    public static String receive(DatagramSocket server, int code, Predicate<String> test) throws Exception {
        long deadline = System.currentTimeMillis() + 35000;
        byte[] buf = new byte[2048];
        while (System.currentTimeMillis() < deadline) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                server.receive(p);
            } catch (SocketTimeoutException e) {
                continue;
            }
            String frame = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
            String[] header = frame.substring(1, Math.max(1, frame.indexOf(3))).split("\u0002");
            if (header.length > 3 && Integer.parseInt(header[3], 16) == code && test.test(frame))
                return frame;
        }
        return null;
    }

    /**
     * Starts the position reports and analyzers as LoginTask does, on a thread of their own; the
     * GPS source needs the running program.
     */
    public static GPSManager startPositionListener() throws Exception {
        StartFixture.start();
        Thread login = new Thread(MainAnchorPoint.getAnchor()::startPositionListener);
        login.start();
        login.join(10000);
        return GPSManager.getInstance();
    }

    /** A trip record (kind 0) with a 09:30 appointment: pickup and drop-off "HHMM", each at lat/lon with a 100-yard radius. */
    public static String trip(int id, String pickupTime, String pickupLat, String pickupLon, String dropTime,
            String dropLat, String dropLon) {
        String[] f = new String[66];
        Arrays.fill(f, "");
        f[0] = "0"; f[1] = String.valueOf(id); f[2] = "0"; f[3] = "1"; f[4] = "0"; f[6] = "1"; f[7] = "2.50"; f[11] = "0930";
        f[12] = "Smith"; f[13] = "Anna";
        f[17] = pickupTime; f[19] = "Maple Court"; f[24] = "0"; f[26] = pickupLat; f[27] = pickupLon; f[28] = "100";
        f[42] = "0830"; f[43] = "0900";
        f[29] = dropTime; f[31] = "Central Clinic"; f[36] = "0"; f[38] = dropLat; f[39] = dropLon; f[40] = "100";
        f[60] = "42";
        return String.join("\u0006", f);
    }

    /** The record with its pickup status (field 24) set, as the dispatcher sends a stop already arrived or done. */
    public static String pickupStatus(String record, int status) {
        String[] f = record.split("\u0006", -1);
        f[24] = String.valueOf(status);
        return String.join("\u0006", f);
    }

    /** A frame as InboundMessageListener hands it on: header (length, tag, device, code hex, flags hex), 0x03, body. */
    public static String frame(int code, String body) {
        return "0\u00021\u000277\u0002" + Integer.toHexString(code) + "\u00020\u0003" + body;
    }
}
