package com.quatelin.mdcclient.rmpay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.quatelin.mdcclient.FareFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;

import org.junit.Test;
import org.junit.runner.RunWith;

/** RMPay answers a payment request (request 98) with a result intent carrying its status code. */
@RunWith(SandboxRunner.class)
public class ListenRMPayTest {

    @Test
    public void status80200CompletesTheDepartAndAnyOtherStatusDoesNot() throws Exception {
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip();

        ListenRMPay.activityResult(result("80504"), false);
        assertEquals(2, trip.getPaymentStatus());
        assertEquals(80504, trip.getReturnCode());

        ListenRMPay.activityResult(result("80200"), false);
        assertEquals(1, trip.getPaymentStatus());
        assertEquals(80200, trip.getReturnCode());
        assertEquals(2, trip.getEventKind());
    }

    private static Intent result(String status) {
        return new Intent().putExtra("RMMobile.statusCode", status).putExtra("RMMobile.fares", "[]");
    }
}
