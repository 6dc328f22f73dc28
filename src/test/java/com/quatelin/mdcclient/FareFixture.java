package com.quatelin.mdcclient;

import static org.robolectric.Shadows.shadowOf;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.ListItemsMessage;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.components.containers.panes.SplashPane;

/**
 * The fare tests' starting point: the program started; payment types 0 Cash and 1 Card (amount,
 * account number, swipe and NFC; the token is the card number on track 1), as the server's list 2 gives them (the program takes a type's id
 * as its index in the list); and one trip, received as the server's 0x40 record, whose pickup the
 * driver has arrived at, selected on the manifest.
 */
public final class FareFixture {

    public static final int CARD = 1;

    public static ManifestUnitOfWorkDO arrivedTrip() throws Exception {
        return arrivedTrip("0");
    }

    /** As arrivedTrip(), the trip with the given behavior (hex; 200 MultiFare V3). */
    public static ManifestUnitOfWorkDO arrivedTrip(String behavior) throws Exception {
        StartFixture.start();
        // the start's splash task loads the stored settings and lists, then shows the next pane
        StartFixture.waitFor("the pane after the splash", () -> StartFixture.shownSinceStart().stream().anyMatch(p -> !(p instanceof SplashPane)));
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        ConfigData config = anchor.getConfigData();
        config.setDeviceID("77");
        config.setLogonResponse(new LogonResponseInfo());
        config.updateConfigListMessages(new ListItemsMessage("0\u00021\u000277\u000220\u00020\u00032\u0002"
                + "0\u0007Cash\u00071\u0006" + CARD + "\u0007Card\u00072019\u00070\t1\t%B(\\d+)\\^.*\t{@1}", anchor, false));
        // as after login, whose task thread starts the GPS manager (its GPS prepares that thread's Looper)
        // and builds the tab screen before the manifest arrives
        Thread login = new Thread(() -> {
            GPSManager.getInstance(anchor);
            TabScreen.getInstance().build();
        });
        login.start();
        login.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        String[] f = new String[66];
        Arrays.fill(f, "");
        f[0] = "0"; f[1] = "1001"; f[2] = behavior; f[3] = "1"; f[4] = "0"; f[6] = "0"; f[7] = "250";
        f[17] = "0845"; f[19] = "Maple Court"; f[24] = "1"; f[29] = "0915"; f[31] = "Central Clinic"; f[36] = "0";
        ManifestUnitOfWorkDO muw = new ManifestUnitOfWorkDO(String.join("\u0006", f), anchor);
        MUW_RecordManager.getInstance().addMUW(muw, false);
        ManifestTable.getInstance().setList(new com.sun.lwuit.List(MUW_RecordManager.getInstance().getOrderedActiveEndPoints()));
        ManifestTable.getInstance().setSelectedIndex(0);
        anchor.getOutboundMsgMgr().clearOutboundMsgQueue(); // nothing queued before the test's own steps
        return ManifestTable.getInstance().getSelectedMUW();
    }

    /**
     * A contactless card (an ISO-DEP tag) on the device's NFC reader: it answers the reader's select with
     * the data it holds and status 9000, any other command with 9000 alone.
     */
    @Implements(IsoDep.class)
    public static class Card extends ShadowIsoDep {
        private static volatile byte[] s_Data = new byte[0];

        @Implementation
        protected byte[] transceive(byte[] apdu) throws IOException {
            if (s_Data == null) {
                throw new TagLostException("Tag was lost.");
            }
            byte[] data = apdu.length > 1 && apdu[1] == (byte) 0xA4 ? s_Data : new byte[0];
            byte[] answer = Arrays.copyOf(data, data.length + 2);
            answer[data.length] = (byte) 0x90;
            return answer;
        }

        /** A card holding data tapped on the reader: Android hands the tag to the reader-mode callback on a thread of its own. */
        public static Thread tap(byte[] data) {
            s_Data = data;
            Tag tag = Tag.createMockTag(new byte[] { 4, 3, 2, 1 }, new int[] { TagTechnology.ISO_DEP }, new Bundle[] { new Bundle() }, 0);
            Thread t = new Thread(() -> shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).dispatchTagDiscovered(tag), "NFC");
            t.start();
            return t;
        }

        /** A card that is taken away from the reader before it answers: the tag the reader found. */
        public static Tag takenAway() {
            s_Data = null;
            return Tag.createMockTag(new byte[] { 4, 3, 2, 1 }, new int[] { TagTechnology.ISO_DEP }, new Bundle[] { new Bundle() }, 0);
        }
    }
}
