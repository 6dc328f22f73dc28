package com.quatelin.mdcclient.external.ptt.eschat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.milalia.eptt.android.service.CoreService;
import com.quatelin.mdcclient.ConfigFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.permanentstorage.device.ConfigStoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Push-to-talk enabled in the stored settings: the start starts CoreService, as the settings say. */
@RunWith(SandboxRunner.class)
public class PushToTalkStartTest {

    @Test
    public void storedPushToTalkSettingStartsCoreServiceAtTheStart() throws Exception {
        ConfigFixture.start();
        // device 7001, server, TTL, retries, device properties 0x200000000 (push-to-talk), debug bits
        new ConfigStoreHelper().write("7001", "127.0.0.1", "4500", "15", "3", "200000000", "0");
        ConfigFixture.stop();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName core = new ComponentName(app, CoreService.class);
        shadowOf(app).declareComponentUnbindable(core); // the service itself is PushToTalkTest's

        StartFixture.start();
        StartFixture.waitFor("CoreService started", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
                if (core.equals(i.getComponent())) {
                    return true;
                }
            }
            return false;
        });
    }
}
