package com.quatelin.mdcclient.permanentstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatelin.mdcclient.ConfigFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.permanentstorage.device.ConfigStoreHelper;

/** The device configuration as the config screens store it and the next start reads it. */
@RunWith(SandboxRunner.class)
public class ConfigDataTest {

    @Before
    public void setUp() throws Exception {
        ConfigFixture.start();
    }

    @After
    public void tearDown() throws Exception {
        ConfigFixture.stop();
    }

    @Test
    public void settingsSavedByTheServerSettingsDialogSurviveARestartAndCompleteTheConfiguration() throws Exception {
        ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
        assertFalse(config.isConfigurationComplete());
        // ServerSettingsDialog.okPressed: the fields, default TTL and retry limit, then its backup()
        config.setDeviceID("42");
        config.setServerIP("127.0.0.1");
        config.setServerPort("5000");
        config.setTTL(15);
        config.setRetryLimit(3);
        config.setDeviceProperties(0x100);
        assertTrue(new ConfigStoreHelper().write("42", "127.0.0.1", "5000", config.getTTLString(), config.getRetryLimitString(),
                Long.toHexString(config.getDeviceProperties()), Long.toHexString(config.getDebugBits())));

        // RMMobile.initialize on the next start
        ConfigData read = ConfigFixture.restart().getConfigData();
        read.setAppConfigurationData();
        assertTrue(read.isConfigurationComplete());
        assertEquals("datagram://127.0.0.1:5000", read.getDatagramConnectString());
        assertEquals("42", read.getDeviceID());
        assertEquals(15, read.getTTL());
        assertEquals(3, read.getRetryLimit());
        assertEquals(0x100, read.getDeviceProperties());

        // ConfigPane.backup, twelve slots with NMEA (0x400) and WVA (0x40000000000) on, replaces the entry
        assertTrue(new ConfigStoreHelper().write("43", "127.0.0.1", "5001", "20", "4", "40000000400", "0", null, null,
                "localhost", "127.0.0.1", "10110"));
        read = ConfigFixture.restart().getConfigData();
        read.setAppConfigurationData();
        assertEquals("datagram://127.0.0.1:5001", read.getDatagramConnectString());
        assertEquals("43", read.getDeviceID());
        assertEquals(20, read.getTTL());
        assertTrue(read.isWVAEnabled());
        assertEquals("localhost", read.getWVAIP());
        assertEquals("127.0.0.1", read.getNmeaIP());
        assertEquals("10110", read.getNmeaPort());
        assertEquals(null, read.getESChatActivation());
    }
}
