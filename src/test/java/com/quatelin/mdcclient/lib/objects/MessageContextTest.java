package com.quatelin.mdcclient.lib.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listener.InboundMessageHandler;
import com.quatelin.mdcclient.framework.listener.InboundMessageManager;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.ConfigRequestMessage;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The message context as the tasks use it: a task takes it, queues its request and
 * waits for that request's ACK, which the server's 0x100 frame brings through the inbound handler.
 */
@RunWith(SandboxRunner.class)
public class MessageContextTest {

    @Test
    public void oneOwnerAtATimeAndOnlyTheAckOfTheOwnersRequestCounts() throws Exception {
        MainAnchorPoint.resetAnchor(); // a fresh context, should an earlier test have left a program running
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        anchor.getOutboundMsgMgr().clearOutboundMsgQueue();
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            ConfigData config = anchor.getConfigData();
            config.setDeviceID("77");
            config.setServerIP("127.0.0.1");
            config.setServerPort(Integer.toString(server.getLocalPort()));
            config.setTTL(30);
            config.setRetryLimit(1);
            MessageContext context = anchor.m_MsgCntxt;
            InboundMessageManager inbound = new InboundMessageManager(anchor);
            InboundMessageHandler handler = inbound.startInboundMessageHandlerThread();
            try {
                assertTrue(context.takeOwnership("CannedMessageTask"));
                ConfigRequestMessage request = ConfigRequestMessage.createMessage();
                assertTrue(request.request());
                assertEquals("held until released", false, context.takeOwnership("CannedMessageTask"));
                assertEquals(false, otherThreadTakes("TimeSyncTask"));
                assertEquals("CannedMessageTask", context.getMsgContextOwner());

                int other = request.getMessageTag() + 1;
                inbound.enqueueInboundMsg(ack(other));
                assertTrue(await(() -> context.validACK(other)));
                assertFalse("another message's ACK", context.validACK());
                assertFalse(context.awaitingACK());

                inbound.enqueueInboundMsg(ack(request.getMessageTag()));
                assertTrue(await(context::validACK));
                assertTrue("ACKed, its response still awaited", context.awaitingACK());
                assertFalse(context.ttlExpired());
                assertEquals("the ACK leaves the task's ownership alone", "CannedMessageTask", context.getMsgContextOwner());

                context.releaseOwnership();
                assertEquals(true, otherThreadTakes("TimeSyncTask"));
                assertFalse("the new owner waits for a request of its own", context.validACK());
            } finally {
                handler.terminate();
                context.releaseOwnership();
                anchor.getOutboundMsgMgr().clearOutboundMsgQueue();
            }
        }
    }

    /** A 0x100 frame echoing tag, as the listener hands it to the handler (without its 0x01/0x05). */
    private static String ack(int tag) {
        String rest = "\u00029001\u000277\u0002100\u00020\u0003" + tag;
        return (rest.length() + 4) + rest;
    }

    private static boolean otherThreadTakes(String owner) throws Exception {
        FutureTask<Boolean> take = new FutureTask<>(() -> MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(owner));
        new Thread(take).start();
        return take.get(5, TimeUnit.SECONDS);
    }

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20))
            if (System.currentTimeMillis() > end)
                return false;
        return true;
    }
}
