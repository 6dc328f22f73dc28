/*
 * Starts a configuration with a device ID and feeds in a password response built from the device's
 * MAC address and a known password. It then drives the admin password dialog through ok. A wrong
 * password leaves a dialog current and does not open the config pane, while the right one does. On
 * a second dialog the password file survives two wrong passwords and is gone after the third.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatelin.mdcclient.ConfigFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.Button;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;

/** The admin password guarding ConfigPane, checked against the server's password response (0x800). */
@RunWith(SandboxRunner.class)
public class AdminPasswordDialogTest {

    /**
     * The pane type getCurrentPaneType reports once the right password is taken; the test checks
     * it both ways.
     */
    private static final int CONFIG_PANE = 6;

    @Before
    public void setUp() throws Exception {
        ConfigFixture.start().getConfigData().setDeviceID("42");
    }

    @After
    public void tearDown() throws Exception {
        ConfigFixture.stop();
    }

    @Test
    public void theServersPasswordOpensConfigAndThreeWrongOnesDeleteThePasswordFile() throws Exception {
        File file = new File(MainAnchorPoint.getExternalSerialPSW());
        // The lambda is the condition receive waits on: a non-empty password file shows the
        // response was stored before any dialog opens.
        ConfigFixture.receive(0x800, passwordResponse(MainAnchorPoint.getAnchor().getMACAddress(), "letmein"),
                () -> file.length() > 0);

        AdminPasswordDialog dialog = UIController.getInstance().showPasswordDialog();
        ok(dialog, "letmeout");
        assertTrue(Display.getInstance().getCurrent() instanceof BasicLWUITDialog);
        assertNotEquals(CONFIG_PANE, UIController.getInstance().getCurrentPaneType());
        ok(dialog, "letmein");
        assertEquals(CONFIG_PANE, UIController.getInstance().getCurrentPaneType());

        dialog = UIController.getInstance().showPasswordDialog();
        ok(dialog, "a");
        ok(dialog, "b");
        assertTrue(file.exists());
        ok(dialog, "c");
        assertFalse(file.exists());
    }

    /**
     * Types into the field, then fires the dialog's own actionPerformed with the OK button as
     * source.
     */
    private static void ok(AdminPasswordDialog dialog, String password) {
        // the password row (label, field), then the button row (OK, Cancel)
        ((TextField) ((Container) dialog.getComponentAt(0)).getComponentAt(1)).setText(password);
        Button ok = (Button) ((Container) dialog.getComponentAt(1)).getComponentAt(0);
        dialog.actionPerformed(new ActionEvent(ok, null, 0));
    }

    /** Base64(4-byte salt + SHA-1(salt + mangle(MAC + "," + password))), as the dispatch server makes it. */
    private static String passwordResponse(String mac, String password) throws Exception {
        String before = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        String after = "eMsDp5XAtNngEGy6LYaO41ioSqCZ7Frj0I9dTuPmJ8bUvkxHhBVwcQWf2KlRz3";
        // Twenty-four bytes: the first four are the salt and are hashed first, and the digest's
        // twenty bytes are copied in after them.
        byte[] out = {9, 8, 7, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(out, 0, 4);
        for (char c : (mac + "," + password).toCharArray()) {
            // A character found in the first alphabet becomes the one at the same index in the
            // second; any other keeps its code. Codes from 126 up fold back, so 200 becomes (200 -
            // 32) % 95 + 32 = 105, while 126 itself stays 126.
            int v = before.indexOf(c) >= 0 ? after.charAt(before.indexOf(c)) : c;
            sha.update((byte) (v >= 126 ? (v - 32) % 95 + 32 : v));
        }
        System.arraycopy(sha.digest(), 0, out, 4, 20);
        return Base64.getEncoder().encodeToString(out);
    }
}
