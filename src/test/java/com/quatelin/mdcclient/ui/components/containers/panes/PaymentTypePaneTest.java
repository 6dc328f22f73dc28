package com.quatelin.mdcclient.ui.components.containers.panes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatelin.mdcclient.FareFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.ListItemsMessage;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.sun.lwuit.Container;
import com.sun.lwuit.RadioButton;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Depart at an arrived pickup: payment type pane, then the departure pane's fare and Send; or the
 * MultiFare panes.
 */
@RunWith(SandboxRunner.class)
public class PaymentTypePaneTest {

    @Test
    public void theChosenPaymentTypeAndAmountGoIntoTheQueuedManifestAction() throws Exception {
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip();
        PaymentTypePane types = new PaymentTypePane(trip.getAddressOneDO(), trip);
        types.build();
        ((RadioButton) types.getCentralContainer().getComponentAt(1)).setSelected(true);

        DeparturePane depart = (DeparturePane) types.onDismiss();
        depart.build();
        depart.getTxtFieldFairAmt().setText("12.50");
        depart.actionPerformed(new ActionEvent(depart.getLeftContainer().getButton0(), null, 0));

        AbstractMessage queued = MainAnchorPoint.getAnchor().getOutboundMsgMgr().retrieveHeadOfQueue();
        assertTrue(queued instanceof ManifestActionMessage);
        assertTrue(queued.formatMessage().contains(FareFixture.CARD + "\u00061250\u0006"));
    }

    @Test
    public void theFareGoesToTheRouteStatsOfTheChosenPaymentTypeWhereKeysAreNotPlacesInTheList() throws Exception {
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip();
        ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
        // list 2: Ticket (key 1) first, then Cash (key 0)
        config.updateConfigListMessages(new ListItemsMessage("0\u00021\u000277\u000220\u00020\u00032\u0002"
                + "1\u0007Ticket\u00070\u00060\u0007Cash\u00071", MainAnchorPoint.getAnchor(), false));
        PaymentTypeListItem ticket = config.getPaymentTypeListItems(1), cash = config.getPaymentTypeListItems(0);
        int ticketBefore = config.getActualFareForPItem(ticket), cashBefore = config.getActualFareForPItem(cash);
        PaymentTypePane types = new PaymentTypePane(trip.getAddressOneDO(), trip);
        types.build();
        ((RadioButton) types.getCentralContainer().getComponentAt(0)).setSelected(true);

        DeparturePane depart = (DeparturePane) types.onDismiss();
        depart.build();
        depart.getTxtFieldFairAmt().setText("12.50");
        depart.actionPerformed(new ActionEvent(depart.getLeftContainer().getButton0(), null, 0));

        assertEquals(ticketBefore + 1250, config.getActualFareForPItem(ticket));
        assertEquals(cashBefore, config.getActualFareForPItem(cash));
    }

    @Test
    public void theMultiFareV2PaneOpensWithFewerPaymentTypesThanRows() throws Exception {
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip(); // two payment types, three rows
        MultiFarePaneV2 fares = new MultiFarePaneV2(trip, trip.getAddressOneDO());
        fares.build();
        fares.actionPerformed(new ActionEvent(fares.getLeftContainer().getButton0(), null, 0));

        assertTrue(fares.onDismiss() instanceof DeparturePane);
        assertEquals("250", trip.getAmountedColl()[0]);
    }

    @Test
    public void anEditedMultiFareV3FareTakesADeleteAndAClear() throws Exception {
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip("200");
        ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
        long properties = config.getDeviceProperties();
        config.setDeviceProperties(properties | 0x80000000000L); // the expected fare may be edited
        try {
            MultiFarePaneV3 fares = new MultiFarePaneV3(trip.getAddressOneDO(), trip);
            fares.build();
            TextField fare = (TextField) ((Container) ((Container) fares.getCentralContainer().getComponentAt(0)).getComponentAt(0)).getComponentAt(1);
            assertEquals("2.50", fare.getText());

            fare.setText("2.5"); // a delete: the cents shift down
            assertEquals("25", trip.getPaymentAmount());
            fare.setText(""); // a clear
            assertEquals("0", trip.getPaymentAmount());
            assertEquals("0.00", fare.getText());
        } finally {
            config.setDeviceProperties(properties);
        }
    }
}
