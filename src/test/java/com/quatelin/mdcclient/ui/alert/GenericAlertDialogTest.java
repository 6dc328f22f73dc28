package com.quatelin.mdcclient.ui.alert;

import static org.junit.Assert.assertEquals;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The program's error popups: queued, one on screen at a time, each OK tap handled by the dialog. */
@RunWith(SandboxRunner.class)
public class GenericAlertDialogTest {

    @Test
    public void okRemovesTheAlertAndShowsTheNextQueuedOneThenTheScreenBeneath() {
        StartFixture.start();
        UIController.getInstance().showException("Task Error", "first");
        UIController.getInstance().showException("Task Error", "second");

        GenericAlertDialog first = alertOnScreen();
        assertEquals("first", first.getAlert().getBody());
        assertEquals(2, AlertController.getInstance().size());

        StartFixture.tap(first.getLeftContainer().getButton0());
        GenericAlertDialog second = alertOnScreen();
        assertEquals("second", second.getAlert().getBody());
        assertEquals(1, AlertController.getInstance().size());

        StartFixture.tap(second.getLeftContainer().getButton0());
        assertEquals(0, AlertController.getInstance().size());
        assertEquals(UIController.getInstance().getRootForm(), StartFixture.onEventThread(() -> Display.getInstance().getCurrent()));

        // a yes/no dispatch popup (flags 7) the driver already answered Yes offers only OK, which keeps the answer
        DispatchMessageDO dispatch = new DispatchMessageDO(MainAnchorPoint.getAnchor(), "41\u0006Pick up at the north gate?\u00067");
        dispatch.setAnswer(1);
        AlertController.getInstance().addToTail(new Alert(dispatch));
        GenericAlertDialog answered = alertOnScreen();
        assertEquals("OK", StartFixture.onEventThread(() -> answered.getLeftContainer().getButton0().getText()));
        StartFixture.tap(answered.getLeftContainer().getButton0());
        assertEquals(0, AlertController.getInstance().size());
        assertEquals(1, dispatch.getAnswer());
        assertEquals(UIController.getInstance().getRootForm(), StartFixture.onEventThread(() -> Display.getInstance().getCurrent()));
    }

    private static GenericAlertDialog alertOnScreen() {
        return (GenericAlertDialog) StartFixture.onEventThread(() -> Display.getInstance().getCurrent());
    }
}
