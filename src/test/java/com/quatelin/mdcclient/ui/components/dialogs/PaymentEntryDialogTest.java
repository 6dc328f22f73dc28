/*
 * Builds the fare pane of an arrived trip and opens a payment entry dialog on it. Each test then
 * brings in an account number or amount: bytes written into a bonded reader's socket, a simulated
 * NFC tap, a tag whose read fails, a read error soon after a payment, or a typed cash amount.
 * accountField picks the last payment type and returns the last text field. find walks the
 * component tree depth first to locate components by class.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quatelin.mdcclient.FareFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.peripherals.nfc.RMPayReaderCallback;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.ui.components.containers.panes.MultiFarePaneV3;
import com.quatelin.mdcclient.ui.components.containers.panes.MultiFarePaneV3.PaymentItem;
import com.sun.lwuit.Button;
import com.sun.lwuit.ComboBox;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A card swiped on the paired MagTek reader (serial port profile), or tapped on the device's NFC reader,
 * gives the dialog's account field its account number; an amount entered is taken to the cent.
 */
@RunWith(SandboxRunner.class)
@Config(shadows = FareFixture.Card.class)
public class PaymentEntryDialogTest {

    @Test
    public void aSwipedCardReachesTheAccountField() throws Exception {
        // The platform needs BLUETOOTH_CONNECT to list bonded devices and read their names; the
        // reader is named and bonded before the pane and dialog are built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(reader).setName("MAGTEK eDynamo");
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip();

        MultiFarePaneV3 fares = new MultiFarePaneV3(trip.getAddressOneDO(), trip);
        fares.build();
        PaymentEntryDialog dialog = new PaymentEntryDialog(fares, null);
        TextField account = accountField(dialog);

        // A socket to the same device and service; bytes written to its input stream feeder are
        // what reading that socket's input stream yields.
        BluetoothSocket socket = reader.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).getInputStreamFeeder().write("%B4111222233334444^SMITH/ANN^2512101?;4111222233334444=2512101?\r".getBytes(StandardCharsets.US_ASCII));
        // Stops as soon as the account field turns disabled, which the test takes as the swipe
        // having been handled. Otherwise it gives up after 100 passes of 50 ms, about five
        // seconds. Each pass idles the main looper so work posted to it runs.
        for (int i = 0; i < 100 && account.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("4111222233334444", account.getText());
    }

    @Test
    public void aTappedCardReachesTheAccountField() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip();
        ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
        long properties = config.getDeviceProperties();
        // Set only for this test and restored in finally, so later tests see the original
        // properties.
        config.setDeviceProperties(properties | 0x20000000L); // automatic payment demo
        try {
            MultiFarePaneV3 fares = new MultiFarePaneV3(trip.getAddressOneDO(), trip);
            fares.build();
            TextField account = accountField(new PaymentEntryDialog(fares, null));
            // tap returns a thread, joined for at most ten seconds; if it is still running, the
            // field is checked anyway and the assertion shows what it holds.
            FareFixture.Card.tap("RM-0042".getBytes(StandardCharsets.UTF_8)).join(10000);
            assertEquals("RM-0042", account.getText());
        } finally {
            config.setDeviceProperties(properties);
        }
    }

    @Test
    public void aCardTakenAwayShowsAReadFailure() throws Exception {
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip();
        MultiFarePaneV3 fares = new MultiFarePaneV3(trip.getAddressOneDO(), trip);
        fares.build();
        PaymentEntryDialog dialog = new PaymentEntryDialog(fares, null);
        // Called only to choose Card, so the dialog is in its card state when the callback reports
        // the failure.
        accountField(dialog);
        // the reader callback the dialog listens with (reader mode) finds the card, which is gone before it answers
        new RMPayReaderCallback(dialog).onTagDiscovered(FareFixture.Card.takenAway());
        // the NFC overlay shows the read failure (code 4) until its two seconds are up
        StartFixture.waitFor("the read failure overlay", 2000, () -> find(Display.getInstance().getCurrent(), TextArea.class).stream()
                .anyMatch(t -> "Device read failure.  Please try again.".equals(t.getText())));
    }

    @Test
    public void aReadErrorWithinTwoSecondsOfAPaymentStaysItsTwoSeconds() throws Exception {
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip();
        MultiFarePaneV3 fares = new MultiFarePaneV3(trip.getAddressOneDO(), trip);
        fares.build();
        PaymentEntryDialog dialog = new PaymentEntryDialog(fares, null);
        TextField account = accountField(dialog);
        // The account is handed to the dialog directly, as a reader callback would, and the form
        // current right after is kept as the overlay to compare against.
        dialog.onAccountReceived("RM-0042");
        long paid = System.currentTimeMillis();
        assertEquals("RM-0042", account.getText());
        Form overlay = Display.getInstance().getCurrent();
        Thread.sleep(1000);
        dialog.onReadError(4); // the next card's read failed
        // With the payment at t = 0 and the error at about 1000 ms, the check runs at 2500 ms.
        // That is past two seconds from the payment but before about 3000 ms, two seconds from the
        // error, so the payment's overlay must still be current. Math.max keeps the sleep from
        // going negative on a slow run.
        Thread.sleep(Math.max(0, paid + 2500 - System.currentTimeMillis()));
        assertSame(overlay, Display.getInstance().getCurrent());
    }

    @Test
    public void aCashAmountIsTakenToTheCent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ManifestUnitOfWorkDO trip = FareFixture.arrivedTrip();
        MultiFarePaneV3 fares = new MultiFarePaneV3(trip.getAddressOneDO(), trip);
        fares.build();
        List<PaymentItem> entered = new ArrayList<PaymentItem>();
        // entered::add collects each payment item the dialog hands back, so the amount can be read
        // afterwards.
        PaymentEntryDialog dialog = new PaymentEntryDialog(fares, entered::add);
        ComboBox types = find(dialog, ComboBox.class).get(0);
        types.setSelectedIndex(types.size() - 2); // Cash
        find(dialog, TextField.class).get(0).setText("1.05");
        // Every button labelled OK found in the tree is fired through the dialog's
        // actionPerformed.
        for (Button b : find(dialog, Button.class))
            if ("OK".equals(b.getText()))
                dialog.actionPerformed(new ActionEvent(b, null, 0));
        // The typed 1.05 comes back as 105, the amount in cents.
        assertEquals(105, entered.get(0).getAmount());
    }

    /** The account field of the dialog with Card chosen, as it opens: the driver swipes or taps at once. */
    private static TextField accountField(PaymentEntryDialog dialog) {
        ComboBox types = find(dialog, ComboBox.class).get(0);
        types.setSelectedIndex(types.size() - 1); // Card
        // The test takes the last text field, in the depth-first order find returns, as the
        // account field.
        List<TextField> fields = find(dialog, TextField.class);
        return fields.get(fields.size() - 1);
    }

    /**
     * A matching component is added before its children are searched, so results come parent first
     * in tree order; get(0) and get(size - 1) in the tests rely on that order. A matching
     * container is also searched.
     */
    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component x = c.getComponentAt(i);
            if (type.isInstance(x))
                found.add(type.cast(x));
            if (x instanceof Container)
                found.addAll(find((Container) x, type));
        }
        return found;
    }
}
