/*
 * Builds the login screen's help pane on the LWUIT event thread and reads two texts: the central
 * text area's text and the fifth left button's label. The two are returned as an array, so the
 * assertions run off the UI thread.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import static org.junit.Assert.assertEquals;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.HelpText;
import com.sun.lwuit.TextArea;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The help pane of a screen: its help text and a Back button. */
@RunWith(SandboxRunner.class)
public class HelpPaneTest {

    @Test
    public void theHelpPaneShowsTheScreensHelpTextAndBack() throws Exception {
        StartFixture.start();
        String[] shown = StartFixture.onEventThread(() -> {
            HelpPane pane = new HelpPane(HelpPane.LOGIN_SCREEN);
            pane.build();
            // Index 0 holds the help text and index 1 the button's label, matching the assertions
            // below.
            return new String[] { ((TextArea) pane.getCentralContainer().getComponentAt(0)).getText(),
                    pane.getLeftContainer().getButton4().getText() };
        });
        assertEquals(HelpText.login(), shown[0]);
        assertEquals(ButtonText.back(), shown[1]);
    }
}
