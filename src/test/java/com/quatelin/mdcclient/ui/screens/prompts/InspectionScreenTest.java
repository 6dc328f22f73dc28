package com.quatelin.mdcclient.ui.screens.prompts;

import static com.quatelin.mdcclient.ManifestFixture.frame;
import static org.junit.Assert.assertEquals;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.protocol.messages.ListItemsMessage;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptItem;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The inspection's prompts as the driver answers them, screen by screen and loop by loop. */
@RunWith(SandboxRunner.class)
public class InspectionScreenTest {

    @Test
    public void aLoopedPromptKeepsTheAnswerOfEachLoop() throws Exception {
        StartFixture.start();
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        // prompt 4: an alpha answer (flags 3), asked looped (option 1)
        anchor.getConfigData().updateConfigListMessages(new ListItemsMessage(frame(0x20, "4\u00044\u0007Tyre\u00073"), anchor, false));
        String answer = StartFixture.onEventThread(() -> {
            FareItemArrayList items = new FareItemArrayList("4:1");
            InspectionScreen screen = new InspectionScreen(anchor, items, true);
            screen.setContents(items);
            PromptItem item = items.get(0);
            item.getAnswer().setValue("front");
            screen.performLoop();
            item.getAnswer().setValue("rear");
            screen.saveLoop();
            return item.getPromptAnswer();
        });
        assertEquals("front\trear", answer);
    }
}
