package com.quatelin.mdcclient.ui.components.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.MailListModel;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The mailbox's message dialog: its buttons answer, close or page through the messages. */
@RunWith(SandboxRunner.class)
public class MailDialogTest {

    @Test
    public void aClosedDialogNoLongerListensToTheMailbox() {
        StartFixture.start();
        DispatchMessageDO message = new DispatchMessageDO(MainAnchorPoint.getAnchor(), "41\u0006Hello\u00060");
        MailDialog dialog = StartFixture.onEventThread(() -> {
            MailDialog d = new MailDialog(message);
            d.build();
            d.showPacked("Center", false);
            return d;
        });
        assertTrue(MailListModel.getInstance().getDataChangedListeners().contains(dialog));

        StartFixture.tap(dialog.getLeftContainer().getButton0()); // OK
        assertFalse(MailListModel.getInstance().getDataChangedListeners().contains(dialog));
    }

    @Test
    public void okOnAnAcknowledgedMessageSendsNoSecondResponse() {
        StartFixture.start();
        // flags 2: a response is required, answered with OK
        DispatchMessageDO message = new DispatchMessageDO(MainAnchorPoint.getAnchor(), "42\u0006Please confirm\u00062");
        message.setAnswer(DispatchMessageDO.OK);
        MainAnchorPoint.getAnchor().getOutboundMsgMgr().clearOutboundMsgQueue();
        MailDialog dialog = StartFixture.onEventThread(() -> {
            MailDialog d = new MailDialog(message);
            d.build();
            d.showPacked("Center", false);
            return d;
        });
        StartFixture.tap(dialog.getLeftContainer().getButton0()); // OK
        assertTrue(MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty());
    }
}
