package com.quatelin.mdcclient.lib.objects;

import static com.quatelin.mdcclient.ManifestFixture.frame;
import static com.quatelin.mdcclient.ManifestFixture.trip;
import static com.quatelin.mdcclient.StartFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.quatelin.mdcclient.ManifestFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listener.InboundMessageManager;
import com.quatelin.mdcclient.protocol.messages.ListItemsMessage;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The dispatcher's manifest (0x40 records, 0x80 status updates) as the inbound handler stores it. */
@RunWith(SandboxRunner.class)
public class MUW_RecordManagerTest {

    @Test
    public void tripsAreListedByStopTimeAndADepartedTripMovesToHistory() throws Exception {
        MainAnchorPoint anchor = ManifestFixture.login(0, 0x100); // keep history
        InboundMessageManager inbound = new InboundMessageManager(anchor);
        inbound.startInboundMessageHandlerThread();
        try {
            anchor.getConfigData().updateConfigListMessages(new ListItemsMessage(frame(0x20, "2\u00041\u0007Ticket\u00070"), anchor, false));
            inbound.enqueueInboundMsg(frame(0x40, trip(1002, "1015", "39.8017", "-89.6501", "1045", "39.7925", "-89.6388")));
            inbound.enqueueInboundMsg(frame(0x40, trip(1001, "0845", "39.7990", "-89.6440", "0915", "39.8017", "-89.6501")));
            MUW_RecordManager records = MUW_RecordManager.getInstance();
            waitFor("the four stops", () -> records.getActiveTreeSize() == 4);

            ManifestUnitOfWorkDO trip = records.getMUW(1001, 0);
            AddressDO pickup = trip.getAddressOneDO(), dropOff = trip.getAddressTwoDO();
            assertEquals("0845 0830 0900 39.7990 -89.6440 100 Maple Court", describe(pickup));
            assertEquals("0915   39.8017 -89.6501 100 Central Clinic", describe(dropOff));
            assertEquals(List.of("0845", "0915", "1015", "1045"), stopTimes(records.getOrderedActiveEndPoints()));
            // the trip details (ManifestItemDetailsPane) show the record's values in their labels
            assertTrue(trip.getDetailString(pickup), trip.getDetailString(pickup).contains("Appointment: 09:30\nAnna Smith"));

            // kind, id, instance, flags, pickup status, drop-off status
            inbound.enqueueInboundMsg(frame(0x80, "0\u00061001\u00061\u00060\u00062\u00062"));
            waitFor("trip 1001 in history", () -> records.getHistoryTreeSize() == 2);
            assertEquals(2, records.getMUW(1001, 0).getAddressOneDO().getStatus());
            assertEquals(List.of("1015", "1045"), stopTimes(records.getOrderedActiveEndPoints()));
            assertEquals(List.of("0845", "0915"), stopTimes(records.getOrderedHistoryEndPoints()));

            // a delete that asks for the driver's notice (flags 2 and 8) keeps trip 1002, struck through (render state
            // 8) until the driver's Accept; a delete (flag 2, fields 0-4 only) takes trip 1001 out of the store
            inbound.enqueueInboundMsg(frame(0x40, "0\u00061002\u00060\u00061\u0006a"));
            inbound.enqueueInboundMsg(frame(0x40, "0\u00061001\u00060\u00061\u00062"));
            waitFor("trip 1001 deleted", () -> records.getMUW(1001, 0) == null);
            assertEquals(0, records.getHistoryTreeSize());
            assertEquals(8, records.getMUW(1002, 0).getRenderState());
            assertEquals(2, records.getActiveTreeSize());
        } finally {
            inbound.stopInboundMessageHandlerThread();
        }
    }

    @Test
    public void aNoShowTakesTheWholeTripOffTheActiveManifest() throws Exception {
        MainAnchorPoint anchor = ManifestFixture.login(0, 0);
        InboundMessageManager inbound = new InboundMessageManager(anchor);
        inbound.startInboundMessageHandlerThread();
        try {
            anchor.getConfigData().updateConfigListMessages(new ListItemsMessage(frame(0x20, "2\u00041\u0007Ticket\u00070"), anchor, false));
            String record = trip(1003, "1130", "39.7990", "-89.6440", "1200", "39.8017", "-89.6501");
            inbound.enqueueInboundMsg(frame(0x40, record));
            MUW_RecordManager records = MUW_RecordManager.getInstance();
            waitFor("trip 1003", () -> records.getMUW(1003, 0) != null);

            // the dispatcher's no-show: the same record with pickup status 3
            inbound.enqueueInboundMsg(frame(0x40, ManifestFixture.pickupStatus(record, 3)));
            waitFor("the no-show", () -> records.getMUW(1003, 0).getAddressOneDO().getStatus() == 3);
            assertEquals(3, records.getMUW(1003, 0).getAddressTwoDO().getStatus());
            assertFalse(stopTimes(records.getOrderedActiveEndPoints()).contains("1200"));
        } finally {
            inbound.stopInboundMessageHandlerThread();
        }
    }

    private static String describe(AddressDO a) {
        return String.join(" ", a.getStopTime(), a.getNoEarlierTime(), a.getNoLaterTime(), a.getLatitude(),
                a.getLongitude(), a.getRadius(), a.getCommonName());
    }

    private static List<String> stopTimes(List<Object> endPoints) {
        List<String> times = new ArrayList<>();
        for (Object o : endPoints)
            times.add(((AddressDO) o).getStopTime());
        return times;
    }
}
