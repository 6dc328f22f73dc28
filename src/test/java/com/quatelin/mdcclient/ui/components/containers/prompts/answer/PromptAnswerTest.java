package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import static com.quatelin.mdcclient.ManifestFixture.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.quatelin.mdcclient.FareFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.lib.objects.prompts.PromptBook;
import com.quatelin.mdcclient.peripherals.nfc.APDUReaderCallback;
import com.quatelin.mdcclient.peripherals.nfc.AccountCallback;
import com.quatelin.mdcclient.peripherals.nfc.NfcUtil;
import com.quatelin.mdcclient.protocol.messages.ListItemsMessage;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPaneNoLeftContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The answers of the prompts a custom tab asks, as the driver fills them in. */
@RunWith(SandboxRunner.class)
public class PromptAnswerTest {

    @Test
    public void aDisabledAnswerReadsEmpty() throws Exception {
        StartFixture.start();
        String[] values = StartFixture.onEventThread(() -> {
            AbstractAnswer[] answers = { new AlphaAnswer("", "Bob"), new MoneyAnswer(""), new ListAnswer(new String[] { "A", "B" }) };
            answers[1].setValue("5.00");
            answers[2].setValue("1");
            String[] v = new String[answers.length];
            for (int i = 0; i < answers.length; i++) {
                answers[i].setEnabled(false);
                v[i] = answers[i].getValue();
            }
            return v;
        });
        assertEquals("[, , ]", java.util.Arrays.toString(values));
    }

    @Test
    public void aCardThatFailsItsReadIsReportedToThePickPayAnswer() throws Exception {
        StartFixture.start();
        int[] error = { -1 };
        AccountCallback answer = new AccountCallback() { // as PickPayAnswer, which shows the code in the NFC overlay
            public void onAccountReceived(String account) {
            }

            public void onReadError(int errorCode) {
                error[0] = errorCode;
            }
        };
        // the reader finds the card, which is gone before it answers (Robolectric's IsoDep throws IOException)
        new APDUReaderCallback(answer).onTagDiscovered(FareFixture.Card.takenAway());
        assertEquals(NfcUtil.ERROR_COMMUNICATION, error[0]);
    }

    @Test
    public void aSignaturePromptWhoseKeyIsNotANumberStillBuildsItsTab() throws Exception {
        StartFixture.start();
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        // prompt 3: signature (flags 7), height 100, key AB
        anchor.getConfigData().updateConfigListMessages(new ListItemsMessage(frame(0x20, "4\u00043\u0007Sign here\t100\tAB\u00077"), anchor, false));
        assertNotNull(StartFixture.onEventThread(() -> new PromptPaneNoLeftContainer(new PromptBook("3"), 3)));
    }

    @Test
    public void aSignatureCaptureCancelledBeforeAnySignatureHasNoFile() throws Exception {
        StartFixture.start();
        SignatureAnswer answer = StartFixture.onEventThread(() -> new SignatureAnswer(new String[] { "100" }));
        answer.actionPerformed(null); // the Signature button: the capture activity starts
        int requestCode = ReflectionHelpers.getField(answer, "myRequestCode"); // the capture's, as the activity hands it back
        // Cancel with no earlier signature: the capture hands back the flag false and no path,
        // through the activity to the answer registered for it
        ReflectionHelpers.callInstanceMethod(RMMobile.getInstance().getAndroidActivity(), "onActivityResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, Activity.RESULT_CANCELED),
                ClassParameter.from(Intent.class, new Intent().putExtra(
                "com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signatureSupplied", false)));
        assertNull(answer.getFile());
    }
}
