package com.quatelin.mdcclient.gps.analysis;

import static com.quatelin.mdcclient.ManifestFixture.pickupStatus;
import static com.quatelin.mdcclient.ManifestFixture.trip;
import static com.quatelin.mdcclient.StartFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import com.quatelin.mdcclient.ManifestFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.components.containers.panes.ManifestPane;
import com.sun.lwuit.list.ListModel;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Auto arrive / auto depart (logon setup flag 0x1): fixes from the GPS against the manifest's stops. */
@RunWith(SandboxRunner.class)
public class AutoArriveDepartAnalyzerTest {

    @Test
    public void enteringAStopRecordsTheArrivalAndLeavingItQueuesTheDepart() throws Exception {
        MainAnchorPoint anchor = ManifestFixture.login(0, 0x101); // auto arrive, keep history
        try (DatagramSocket server = ManifestFixture.server()) {
            // the dispatcher's trip, whose pickup the driver has arrived at (status 1)
            MUW_RecordManager.insertManifestRecord(new ManifestUnitOfWorkDO(pickupStatus(
                    trip(1001, "0845", "39.7990", "-89.6440", "0915", "39.8017", "-89.6501"), 1), anchor));
            GPSManager gps = ManifestFixture.startPositionListener();
            StartFixture.onEventThread(ManifestPane::getInstance); // the manifest pane, as the manifest tab builds it
            try {
                // what the GPS source hands on with each fix
                AutoArriveDepartManager analyzer = gps.getAutoArriveDepartManager();
                analyzer.enqueueGPSInfo(new GPSInfo("39.7991", "-89.6441", "5", "90")); // ~14 m from the pickup
                waitFor("the recorded arrival", () -> pickup().getAutoArriveEvent() != null);
                EventTimeInfo arrived = pickup().getAutoArriveEvent();
                assertEquals(1, pickup().getStoptStatusFlags());

                // ~600 m away: the first fix outside only marks the exit, the next one departs
                analyzer.enqueueGPSInfo(new GPSInfo("39.8044", "-89.6440", "25", "0"));
                analyzer.enqueueGPSInfo(new GPSInfo("39.8045", "-89.6440", "25", "0"));
                String depart = ManifestFixture.receive(server, 4, f -> f.contains("\u00040\u00061001\u00066\u0006"));
                assertNotNull("no auto depart (event 6) for trip 1001", depart);
                assertEquals(arrived.formatProtocolSection(), depart.split("\u0004")[1]);
                // the stop is departed (once the depart is queued), and the manifest pane lists it no more, as after a manual depart
                waitFor("the pickup departed", () -> pickup().getStatus() == 2);
                waitFor("the manifest without the departed pickup", () -> !listed().contains(pickup()));
            } finally {
                gps.stopAutoArriveDepartAnalyzer();
            }
        }
    }

    @Test
    public void leavingTheStopsOfSeveralDepartsSendsEachOnesAutoDepart() throws Exception {
        MainAnchorPoint anchor = ManifestFixture.login(0, 0x101);
        try (DatagramSocket server = ManifestFixture.server()) {
            // three trips whose pickups the driver departed with fleet auto depart on: each stop is saved for its auto depart
            GPSInfo atPickup = new GPSInfo("39.7991", "-89.6441", "0", "90");
            for (int id = 1001; id <= 1003; id++) {
                MUW_RecordManager.insertManifestRecord(new ManifestUnitOfWorkDO(pickupStatus(
                        trip(id, "0845", "39.7990", "-89.6440", "0915", "39.8017", "-89.6501"), 2), anchor));
                ManifestUnitOfWorkDO muw = MUW_RecordManager.getInstance().getMUW(id, 0);
                AutoArriveDepartAnalyzer.radiusCheck(muw.getAddressOneDO(), atPickup);
                anchor.getAutoDepartList().add(new AutoDepartItem(muw, muw.getAddressOneDO()));
            }
            GPSManager gps = ManifestFixture.startPositionListener();
            try {
                // ~600 m away: the first fix outside marks the exits, the next one departs each saved stop
                gps.getAutoArriveDepartManager().enqueueGPSInfo(new GPSInfo("39.8044", "-89.6440", "25", "0"));
                gps.getAutoArriveDepartManager().enqueueGPSInfo(new GPSInfo("39.8045", "-89.6440", "25", "0"));
                waitFor("each saved stop's auto depart", () -> anchor.getAutoDepartList().isEmpty());
            } finally {
                gps.stopAutoArriveDepartAnalyzer();
            }
        }
    }

    /** The stops the manifest pane's list shows. */
    private static List<Object> listed() {
        return StartFixture.onEventThread(() -> {
            ListModel model = ManifestTable.getInstance().getManifestList().getModel();
            List<Object> stops = new ArrayList<>();
            for (int i = 0; i < model.getSize(); i++)
                stops.add(model.getItemAt(i));
            return stops;
        });
    }

    private static AddressDO pickup() {
        return MUW_RecordManager.getInstance().getMUW(1001, 0).getAddressOneDO();
    }
}
