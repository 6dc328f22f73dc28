/*
 * Starts the app through StartFixture and checks the order of panes the start shows: a splash,
 * then a disclaimer whose first left button leads to a login pane with ID and PIN fields. A second
 * case refuses the start's storage request with no rationale to show and checks that no new
 * request follows. The field helper reads the login pane's central container on the LWUIT event
 * thread, looking for a two-child row of a label and a text field.
 */
package com.quatelin.mdcclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.ui.components.containers.panes.DisclaimerPane;
import com.quatelin.mdcclient.ui.components.containers.panes.LoginPane;
import com.quatelin.mdcclient.ui.components.containers.panes.SplashPane;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/** The start as the launcher brings it up: splash, disclaimer, and its OK to the login pane. */
@RunWith(SandboxRunner.class)
public class UIControllerStartTest {

    @Test
    public void splashThenDisclaimerWhoseOkShowsTheLoginPaneWithIdAndPin() {
        StartFixture.start();
        // At least two panes must have been shown before indexes 0 and 1 are read below.
        StartFixture.waitFor("the disclaimer", () -> StartFixture.shownSinceStart().size() >= 2);
        assertTrue(StartFixture.shownSinceStart().get(0) instanceof SplashPane);
        DisclaimerPane disclaimer = (DisclaimerPane) StartFixture.shownSinceStart().get(1);
        // The disclaimer is still the pane on screen, not yet replaced by a later one.
        assertEquals(disclaimer, StartFixture.shown());

        StartFixture.tap(disclaimer.getLeftContainer().getButton0());
        StartFixture.waitFor("the login pane", () -> StartFixture.shown() instanceof LoginPane);
        Container fields = ((LoginPane) StartFixture.shown()).getCentralContainer();
        // Component reads go through onEventThread, and the test passes only if both the ID row
        // and the PIN row are found.
        assertTrue(StartFixture.onEventThread(() -> field(fields, LabelsText.id()) && field(fields, LabelsText.pin())));
    }

    /** The start's storage request refused with "don't ask again" (no rationale to show) is not asked again. */
    @Test
    public void storageRefusedForGoodIsNotAskedAgain() {
        RMMobileActivity activity = StartFixture.start();
        // With no rationale to show, a denial counts as "don't ask again".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // One PERMISSION_DENIED per requested permission keeps the results array the same length
        // as the names array.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        Intent refused = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied);
        // answered as Android answers the dialog
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, refused);
        // The last request is still the same object, so the refusal triggered no new request.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /** True if c holds a pair of a label with this text and a text field, as the login pane lays out its fields. */
    private static boolean field(Container c, String label) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponentAt(i);
            // Only rows with exactly two children are checked; for example, a row of a label, a
            // field and a hint is skipped.
            if (k instanceof Container && ((Container) k).getComponentCount() == 2) {
                Component l = ((Container) k).getComponentAt(0), f = ((Container) k).getComponentAt(1);
                if (l instanceof Label && label.equals(((Label) l).getText()) && f instanceof TextField) {
                    return true;
                }
            }
        }
        // Reached when no row matches, including an empty container, where the loop never runs.
        return false;
    }
}
