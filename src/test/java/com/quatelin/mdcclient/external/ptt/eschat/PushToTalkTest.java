package com.quatelin.mdcclient.external.ptt.eschat;

import static com.quatelin.mdcclient.StartFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;

import com.milalia.eptt.android.service.CoreObserver;
import com.milalia.eptt.android.service.CoreService;
import com.milalia.eptt.core.common.List;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.tasks.PTTActivationTask;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.components.buttons.PTTButton;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Push-to-talk on the engine stand-in (src/test/resources/eptt-standin.properties): the activity binds
 * CoreService when PTT is enabled, the activation code is accepted only when the server lists it, the group
 * list arrives, and a call is set up, granted the floor on the PTT button and ended by the server's hang time.
 */
@RunWith(SandboxRunner.class)
public class PushToTalkTest {

    @Test
    public void listedCodeActivatesAndACallIsGrantedTheFloorAndEnds() throws Exception {
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        ConfigData config = anchor.getConfigData();
        config.setDeviceProperties(config.getDeviceProperties() | 0x200000000L); // PTT enabled
        config.setTTL(1);
        config.setRetryLimit(5); // the activation task retries for TTL x retries seconds
        config.setLogonResponse(new LogonResponseInfo());
        anchor.setDriverAsLoggedIn(true);
        // the device's sounds (ringtone, beeps) exist, as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CoreService.class);
        ServiceController<CoreService> controller = Robolectric.buildService(CoreService.class, intent).create();
        CoreService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, CoreService.class),
                service.onBind(intent));
        StartFixture.start().startCoreService(); // as its onResume does with PTT enabled (no-op once bound)

        ESChatBridge bridge = ESChatBridge.getInstance();
        waitFor("the bridge bound", () -> bridge.getVoice() != null);
        Vector<String> icons = new Vector<>();
        bridge.addDataChangedListener((type, index) -> icons.add(bridge.getPTTStatusIcon()));

        finish(new PTTActivationTask("XX0000"));
        assertEquals(9, bridge.getObserver().getLastError());
        assertFalse(bridge.isActivated());
        assertNull(bridge.getConfig());

        finish(new PTTActivationTask("PT4711"));
        waitFor("the group list", () -> bridge.getObserver().getList(CoreObserver.GROUP_LIST) != null);
        assertEquals(true, bridge.isActivated());
        assertEquals("PT4711", bridge.getConfig().password);
        assertFalse(bridge.getInCall());
        assertEquals("Idle", bridge.getCallManagerState());
        List groups = bridge.getObserver().getList(CoreObserver.GROUP_LIST);
        assertEquals(1, groups.getEntryCount());
        String group = groups.entries[0].getFullyQualifiedName();
        assertEquals("Dispatch", group);

        bridge.startAdhocCall(new String[] { group });
        waitFor("the call set up", () -> bridge.getInCall() && bridge.getCall() != null && bridge.getCall().getState() == 4);
        assertEquals(group, bridge.getCall().getTitle());
        assertEquals("ptt", bridge.getPTTStatusIcon());
        PTTButton button = TabScreen.getInstance().getPTTPane().getPTTButton();
        StartFixture.onEventThread(() -> { button.pressed(); return null; });
        waitFor("the floor granted", bridge::isFloorGranted);
        StartFixture.onEventThread(() -> { button.released(); return null; });
        waitFor("the floor idle", () -> !bridge.isFloorGranted());
        waitFor("the call ended", () -> !bridge.getInCall() && "".equals(bridge.getPTTStatusIcon()));
        assertNull(bridge.getCall());
        assertEquals("[ptt, ]", icons.toString());

        bridge.cleanup(); // as the activity's onDestroy does
        controller.destroy();
    }

    /** Runs the task as the configuration pane does and waits for it to end. */
    private static void finish(AsyncTask<Void, Void, Void> task) {
        task.execute();
        waitFor("the activation task", () -> task.getStatus() == AsyncTask.Status.FINISHED);
    }
}
