package com.quatelin.mdcclient;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.framework.listener.InboundMessageHandler;
import com.quatelin.mdcclient.framework.listener.InboundMessageManager;
import com.sun.lwuit.impl.android.LWUITActivity;

/**
 * The configuration tests' process: the launcher activity (created, not started) gives the files
 * directories; restart() drops the anchor as a process end does, so the next getAnchor() starts
 * from what was stored; receive() hands a frame, as the dispatch server sends it, to the program's
 * inbound handler thread.
 */
public final class ConfigFixture {

    private static LWUITActivity s_Previous;

    public static MainAnchorPoint start() throws Exception {
        s_Previous = LWUITActivity.currentActivity;
        LWUITActivity.currentActivity = Robolectric.buildActivity(RMMobileActivity.class).get();
        return restart();
    }

    public static MainAnchorPoint restart() throws Exception {
        Field anchor = MainAnchorPoint.class.getDeclaredField("m_Anchor");
        anchor.setAccessible(true);
        anchor.set(null, null);
        return MainAnchorPoint.getAnchor();
    }

    public static void stop() throws Exception {
        restart();
        LWUITActivity.currentActivity = s_Previous;
    }

    /** A server frame without its 0x01/0x05 ends, as InboundMessageHandler receives it. */
    public static String frame(int code, String body) {
        String rest = "\u00021\u0002" + MainAnchorPoint.getAnchor().getConfigData().getDeviceID() + "\u0002"
                + Integer.toHexString(code) + "\u00021\u0003" + body;
        int n = rest.length() + 2, digits = String.valueOf(n).length();
        return (n + digits + (String.valueOf(n + digits).length() - digits)) + rest;
    }

    /** Runs the inbound handler on the frame until done holds (10 s at most). */
    public static void receive(int code, String body, BooleanSupplier done) throws Exception {
        InboundMessageManager manager = new InboundMessageManager(MainAnchorPoint.getAnchor());
        InboundMessageHandler handler = manager.startInboundMessageHandlerThread();
        try {
            waitFor(() -> handler.getState() == Thread.State.TIMED_WAITING);
            manager.enqueueInboundMsg(frame(code, body));
            waitFor(done);
        } finally {
            handler.terminate();
            handler.join(10000);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(20);
    }
}
