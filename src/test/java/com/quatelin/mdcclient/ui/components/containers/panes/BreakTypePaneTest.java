package com.quatelin.mdcclient.ui.components.containers.panes;

import static com.quatelin.mdcclient.ManifestFixture.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;

import com.quatelin.mdcclient.ManifestFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.protocol.messages.ListItemsMessage;
import com.quatelin.mdcclient.ui.screens.DriverBreakScreen;
import com.sun.lwuit.Button;
import com.sun.lwuit.Container;
import com.sun.lwuit.Form;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The info pane's On Break: the break type chosen in the list goes to dispatch as the break's context. */
@RunWith(SandboxRunner.class)
public class BreakTypePaneTest {

    @Test
    public void theChosenBreakTypeIsTheContextOfTheBreakRequest() throws Exception {
        StartFixture.start();
        MainAnchorPoint anchor = ManifestFixture.login(0, 0x20); // break is a request
        anchor.getConfigData().updateConfigListMessages(new ListItemsMessage(frame(0x20, "3\u00041\u0007Lunch\u00062\u0007Rest"), anchor, false));
        try (DatagramSocket server = ManifestFixture.server()) {
            StartFixture.onEventThread(() -> {
                BreakTypePane pane = new BreakTypePane();
                pane.build();
                ((List) pane.getCentralContainer().getComponentAt(0)).setSelectedIndex(1); // 2 - Rest
                pane.actionPerformed(new ActionEvent(pane.getLeftContainer().getButton0(), null, 0)); // Send
                return null;
            });
            String request = ManifestFixture.receive(server, 6, f -> true);
            assertNotNull("no break request", request);
            // action type 0 (break), context: the type's key
            assertTrue(request, request.split("\u0004")[1].startsWith("0\u00062\u0006"));
        }
    }

    @Test
    public void theBreakPaneShowsTheOdometerAndABreakGoesWithItCleared() throws Exception {
        StartFixture.start();
        MainAnchorPoint anchor = ManifestFixture.login(0, 0); // break is a command
        anchor.cancelAllBreakRequests(); // none left pending by another case
        try (DatagramSocket server = ManifestFixture.server()) {
            StartFixture.onEventThread(() -> {
                BreakTypePane pane = new BreakTypePane();
                pane.build();
                assertTrue("odometer not shown", pane.getCentralContainer().contains(pane.getOdometerTxtField()));
                pane.getOdometerTxtField().setText("");
                pane.actionPerformed(new ActionEvent(pane.getLeftContainer().getButton0(), null, 0)); // Send
                return null;
            });
            String command = ManifestFixture.receive(server, 6, f -> true);
            assertNotNull("no break sent", command);
            // the event time without an odometer
            assertTrue(command, command.split("\u0004")[0].endsWith("\u0006"));
        } finally {
            anchor.m_MsgCntxt.releaseOwnership(); // held for the unACKed command the server's close dropped
        }
    }

    @Test
    public void theOlderBreakScreenSendsABreakCommandAndTheLoginEndsThatBreak() throws Exception {
        StartFixture.start();
        MainAnchorPoint anchor = ManifestFixture.login(0, 0); // break is a command
        try (DatagramSocket server = ManifestFixture.server()) {
            Button send = StartFixture.onEventThread(() -> {
                DriverBreakScreen screen = new DriverBreakScreen(anchor, new Form());
                return (Button) ((Container) screen.getComponentAt(screen.getComponentCount() - 1)).getComponentAt(1);
            });
            StartFixture.tap(send);
            String command = ManifestFixture.receive(server, 6, f -> true);
            assertNotNull("no break sent", command);
            String[] action = command.split("\u0004")[1].split("\u0006");
            assertEquals(command, "0", action[0]);
            // the login pane keeps the break, whose request ID the next login's break end carries
            assertEquals(action[2], anchor.getDriverActionInfo().getRequestID());
        } finally {
            anchor.setDriverActionInfo(null);
            anchor.m_MsgCntxt.releaseOwnership();
        }
    }

    @Test
    public void theOlderBreakScreenSendsTheChosenBreakTypeAsTheContext() throws Exception {
        StartFixture.start();
        MainAnchorPoint anchor = ManifestFixture.login(0, 0); // break is a command
        anchor.getConfigData().updateConfigListMessages(new ListItemsMessage(frame(0x20, "3\u00041\u0007Lunch\u00062\u0007Rest"), anchor, false));
        try (DatagramSocket server = ManifestFixture.server()) {
            Button send = StartFixture.onEventThread(() -> {
                DriverBreakScreen screen = new DriverBreakScreen(anchor, new Form());
                ((List) ((Container) screen.getComponentAt(1)).getComponentAt(0)).setSelectedIndex(1); // 2 - Rest
                return (Button) ((Container) screen.getComponentAt(screen.getComponentCount() - 1)).getComponentAt(1);
            });
            StartFixture.tap(send);
            String command = ManifestFixture.receive(server, 6, f -> true);
            assertNotNull("no break sent", command);
            // action type 0 (break), context: the type's key
            assertTrue(command, command.split("\u0004")[1].startsWith("0\u00062\u0006"));
        } finally {
            anchor.setDriverActionInfo(null);
            anchor.m_MsgCntxt.releaseOwnership();
        }
    }
}
