package com.quatelin.mdcclient.rmpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quatelin.mdcclient.FareFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.quatelin.mdcclient.ui.components.containers.panes.DeparturePane;
import com.quatelin.mdcclient.ui.components.containers.panes.MultiFarePaneV3;
import com.sun.lwuit.events.ActionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * With RMPay on demand, a login is told to RMPay's customer service; the MultiFare V3 Fare button asks RMPay for the payment (request 98); its result
 * intent carries a status code and the fares paid. A refusal leaves the trip unpaid; status 80200 pays it
 * and the depart carries the amount.
 */
@RunWith(SandboxRunner.class)
public class ListenRMPayTest {

    @Test
    public void theFareButtonAsksRMPayAndAPaidResultDepartsWithItsAmount() throws Exception {
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip("200");
        ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
        config.setDeviceProperties(config.getDeviceProperties() | 0x10000000000L);
        MainAnchorPoint.getAnchor().setAuthUID("42"); // driver 42 logged in,
        MainAnchorPoint.getAnchor().setAuthPIN("1234");
        MainAnchorPoint.getAnchor().notify(65, 0); // which the login task tells
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifyRMPay.PAYMENT_CUSTOMER_SERVICE, login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("command"));
        assertTrue(login.getStringExtra("Login Data").contains("\"driverId\":42"));

        MultiFarePaneV3 fares = new MultiFarePaneV3(trip.getAddressOneDO(), trip);
        fares.build();
        fares.actionPerformed(new ActionEvent(fares.getLeftContainer().getButton2(), null, 0));
        RMMobileActivity activity = MainAnchorPoint.getAnchor().getRMMobileActivity();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.quatelin.payment.action.PAYMENT_START", asked.intent.getAction());
        assertEquals(98, asked.requestCode);

        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result("80504", "[]"));
        assertEquals(2, trip.getPaymentStatus());
        assertEquals(80504, trip.getReturnCode());

        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                result("80200", "[{\"payments\":{\"cash\":{\"amount\":12.75,\"type\":\"cash\"}}}]"));
        assertEquals(1, trip.getPaymentStatus());
        DeparturePane depart = (DeparturePane) StartFixture.shown();
        StartFixture.onEventThread(() -> {
            depart.actionPerformed(new ActionEvent(depart.getLeftContainer().getButton0(), null, 0));
            return null;
        });
        AbstractMessage queued = MainAnchorPoint.getAnchor().getOutboundMsgMgr().retrieveHeadOfQueue();
        assertTrue(queued instanceof ManifestActionMessage);
        assertTrue(queued.formatMessage().contains("\u00060\u00061275\u0006"));
    }

    @Test
    public void aPaidResultWithFourPaymentsKeepsEveryAmount() throws Exception {
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip("200");
        ListenRMPay.activityResult(result("80200", "[{\"payments\":{\"cash\":{\"amount\":1.25,\"type\":\"cash\"},"
                + "\"card\":{\"amount\":0.75,\"type\":\"card\"},\"cash-2\":{\"amount\":0.35,\"type\":\"cash\"},"
                + "\"card-2\":{\"amount\":0.15,\"type\":\"card\"}}}]"), false);
        assertEquals(1, trip.getPaymentStatus());
        String[] amounts = trip.getAmountedColl().clone();
        Arrays.sort(amounts);
        assertEquals(Arrays.asList("125", "15", "35", "75"), Arrays.asList(amounts));
    }

    @Test
    public void aGroupPaymentWithFourHhvPaymentsIsSentAsTheirSum() throws Exception {
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip("200");
        NotifyRMPay.m_groupArrive = true; // the HHV group arrive asked RMPay for the trip's payment
        NotifyRMPay.m_tempNearbyMuws = new HashMap<>();
        NotifyRMPay.m_tempNearbyMuws.put(trip.getId(), trip);
        try {
            ListenRMPay.activityResult(result("80200", "[{\"tripId\":" + trip.getId() + ",\"paymentStatus\":\"PAYMENT_COMPLETE\","
                    + "\"hhvTransaction\":{\"tripId\":" + trip.getId() + ",\"mHhvPayments\":[{\"fareMedia\":\"cash\",\"amount\":125},"
                    + "{\"fareMedia\":\"cash\",\"amount\":75},{\"fareMedia\":\"cash\",\"amount\":35},{\"fareMedia\":\"cash\",\"amount\":15}]}}]"), false);
        } finally {
            NotifyRMPay.m_groupArrive = false;
        }
        assertEquals(1, trip.getPaymentStatus());
        // 125 + 75 + 35 + 15, as a single payment of 125 gives "125"; the other slots hold no payment
        assertEquals(Arrays.asList("250", "0", "0", "0"), Arrays.asList(trip.getAmountedColl()));
    }

    @Test
    public void aGroupArriveGivesRMPayNoHalfFilledCustomer() throws Exception {
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip("200");
        ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
        long properties = config.getDeviceProperties();
        config.setDeviceProperties(properties | 0x110000000000L); // RMPay on demand, HHV
        MainAnchorPoint.getAnchor().setAuthUID("42");
        MUW_RecordManager.getInstance().getMUW(trip.getMUWKey()).setPaymentAmount(""); // the record gave no fare
        MUW_RecordManager.getInstance().setNearbyEndpoints(new ArrayList<>(Arrays.asList(trip.getAddressOneDO())));
        NotifyRMPay.m_tempCustomers = null;
        try {
            MainAnchorPoint.getAnchor().notifyDemandRmpay(257); // the group arrive
        } finally {
            config.setDeviceProperties(properties);
            NotifyRMPay.m_groupArrive = false;
        }
        assertNull(NotifyRMPay.m_tempCustomers); // no customers went to RMPay's HHV payment
    }

    private static Intent result(String status, String fares) {
        return new Intent().putExtra("RMMobile.statusCode", status).putExtra("RMMobile.fares", fares);
    }
}
