package com.quatelin.mdcclient.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import com.quatelin.mdcclient.ManifestFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.ListItemsMessage;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.ui.components.containers.panes.ManifestItemDetailsPane;
import com.quatelin.mdcclient.ui.components.containers.panes.ManifestPane;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Login done: the tabs the logon response enables, in its order, and the manifest tab's stops; with the stops
 * performed in order, the manifest pane after a refused Depart still follows the selected row; a no-detail
 * stop's details show its extra title; a refused Arrive at a drop-off leaves the manifest shown.
 */
@RunWith(SandboxRunner.class)
public class TabScreenTest {

    @Test
    public void tabsFollowTheLogonResponseOrderAndTheManifestTabListsTheStoredStops() throws Exception {
        StartFixture.start();
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        ConfigData config = anchor.getConfigData();
        // fields 4 (stops performed in order), 21 (enabled tabs: manifest, info, send message) and 28 (their order: info,
        // manifest, send message)
        String[] f = new String[36];
        Arrays.fill(f, "0");
        f[9] = f[10] = "(none)";
        f[11] = "(none)\u0007(none)";
        f[12] = f[13] = f[15] = f[16] = f[17] = f[18] = f[19] = f[20] = "";
        f[4] = "80";
        f[21] = "97";
        f[28] = "4,1,5";
        LogonResponseInfo info = new LogonResponseInfo(String.join("\u0006", f));
        config.setupConfigFromLogonResponse(config, info, true);
        // list 2, the payment types: 1 Ticket (the trips' payment type, shown in their details)
        config.updateConfigListMessages(new ListItemsMessage(ManifestFixture.frame(0x20, "2\u00041\u0007Ticket\u00070"), anchor, false));
        MUW_RecordManager.insertManifestRecord(trip("1001", "0845", "Maple Court", "0915", "Central Clinic"));
        ManifestUnitOfWorkDO arrived = trip("1002", "1015", "Central Clinic", "1045", "Oak Street");
        arrived.getAddressOneDO().setStatus(1);
        MUW_RecordManager.insertManifestRecord(arrived);
        // trip 1003 asks for no detail (behavior 2) and has an extra title (field 46) but no extra detail (field 47)
        String[] r = new String[66];
        Arrays.fill(r, "");
        r[0] = "0"; r[1] = "1003"; r[2] = "2"; r[3] = "1"; r[4] = "0"; r[6] = "1"; r[7] = "2.50";
        r[17] = "1130"; r[19] = "Elm Court"; r[24] = "0"; r[29] = "1200"; r[31] = "Pine Hall"; r[36] = "0"; r[46] = "Wheelchair van";
        MUW_RecordManager.insertManifestRecord(new ManifestUnitOfWorkDO(String.join("\u0006", r), anchor));

        // as LoginTask does once the driver is logged in
        TabScreen.getInstance().build();
        TabScreen.getInstance().resetAllTabs();
        UIController.getInstance().show();
        TabScreen.getInstance().switchTab(TabScreen.getInstance().getManifestTabIndex());

        Vector<String> titles = StartFixture.onEventThread(() -> {
            Container bar = (Container) TabScreen.getTabbedPane().getComponentAt(0);
            Vector<String> t = new Vector<String>();
            for (int i = 0; i < bar.getComponentCount(); i++) {
                t.add(((Label) bar.getComponentAt(i)).getText());
            }
            return t;
        });
        assertEquals(Arrays.asList(StringsText.info(), StringsText.manifest(), StringsText.sendMsg()), titles);
        assertEquals(ManifestPane.getInstance(), StartFixture.shown());
        Vector<Object> stops = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();
        assertEquals(6, stops.size());
        Vector<Object> listed = StartFixture.onEventThread(() -> {
            List list = (List) ManifestPane.getInstance().getCentralContainer().getComponentAt(0);
            Vector<Object> l = new Vector<Object>();
            for (int i = 0; i < list.size(); i++) {
                l.add(list.getModel().getItemAt(i));
            }
            return l;
        });
        assertEquals(stops, listed);

        // Depart on the arrived pickup below the top is refused; the pane shown then follows the selection
        ManifestPane pane = ManifestPane.getInstance();
        select(2);
        StartFixture.tap(pane.getLeftContainer().getButton0());
        assertEquals(StringsText.manifestOrder(), StartFixture.closeAlert());
        ManifestPane shown = (ManifestPane) StartFixture.shown();
        select(0);
        select(2);
        assertEquals(ButtonText.depart(), StartFixture.onEventThread(() -> shown.getLeftContainer().getButton0().getText()));

        // Detail on trip 1002's drop-off, then Next to trip 1003's pickup: its extra title alone is shown
        select(3);
        StartFixture.tap(shown.getLeftContainer().getButton2());
        ManifestItemDetailsPane details = (ManifestItemDetailsPane) StartFixture.shown();
        StartFixture.tap(details.getLeftContainer().getButton2());
        assertEquals(4, ManifestTable.getInstance().getSelectedIndex());
        assertEquals("Wheelchair van", StartFixture.onEventThread(() -> ((TextArea) details.getCentralContainer().getComponentAt(0)).getText()));

        // Back, then Arrive at trip 1003's drop-off, its pickup not done: the press as the pane takes it from buttons
        // not yet rebuilt (their rebuild waits while a manifest update runs); the refusal's alert, then the manifest
        StartFixture.tap(details.getLeftContainer().getButton5());
        select(5);
        StartFixture.onEventThread(() -> {
            shown.actionPerformed(new ActionEvent(shown.getLeftContainer().getButton0(), null, 0));
            return null;
        });
        assertEquals(StringsText.pickupIncomplete(), StartFixture.closeAlert());
        assertEquals(shown, StartFixture.shown());
    }

    /** The manifest list's row selected, as a driver's tap selects it. */
    private static void select(int row) {
        StartFixture.onEventThread(() -> {
            ManifestTable.getInstance().getManifestList().setSelectedIndex(row);
            return null;
        });
    }

    /** A trip as the server's manifest record (0x40) carries it: pickup and drop-off time and name. */
    private static ManifestUnitOfWorkDO trip(String id, String puTime, String pu, String doTime, String dropOff) throws Exception {
        String[] f = new String[66];
        Arrays.fill(f, "");
        f[0] = "0"; f[1] = id; f[2] = "0"; f[3] = "1"; f[4] = "0"; f[6] = "1"; f[7] = "2.50";
        f[17] = puTime; f[19] = pu; f[24] = "0"; f[29] = doTime; f[31] = dropOff; f[36] = "0";
        return new ManifestUnitOfWorkDO(String.join("\u0006", f), MainAnchorPoint.getAnchor());
    }
}
