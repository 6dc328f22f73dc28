package com.quatelin.mdcclient.permanentstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatelin.mdcclient.ConfigFixture;
import com.quatelin.mdcclient.ManifestFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.permanentstorage.device.ConfigStoreHelper;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.ui.AdminSettings;
import com.quatelin.mdcclient.ui.alert.AlertController;
import com.quatelin.mdcclient.ui.screens.ConfigSettingsScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;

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

    @Test
    public void saveOnTheConfigurationScreenWithTheTtlAndRetryBlankAsksToCompleteTheConfiguration() throws Exception {
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        anchor.getConfigData().setDeviceID("42");
        ConfigSettingsScreen screen = new ConfigSettingsScreen(anchor);
        int alerts = AlertController.getInstance().size();
        screen.getLeftPanel().getActionBtn().keyPressed(-23450); // Save, by the fire key
        assertFalse(anchor.getConfigData().isConfigurationComplete());
        assertEquals(alerts + 1, AlertController.getInstance().size());
    }

    @Test
    public void clearingThePropertiesAndDebugFieldsOfTheConfigurationScreenAndSavingStoresZero() throws Exception {
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        anchor.getConfigData().setDeviceID("42");
        anchor.getConfigData().setDeviceProperties(0x100);
        anchor.getConfigData().setDebugBits(0x4);
        ConfigSettingsScreen screen = new ConfigSettingsScreen(anchor);
        for (String field : new String[] {"m_DevicePropertiesTxtField", "m_DebugBitsTxtField"}) {
            Field f = ConfigSettingsScreen.class.getDeclaredField(field);
            f.setAccessible(true);
            ((TextArea) f.get(screen)).setText(""); // the driver clears it
        }
        screen.getLeftPanel().getActionBtn().keyPressed(-23450); // Save, by the fire key
        assertEquals(0L, anchor.getConfigData().getDeviceProperties());
        assertEquals(0L, anchor.getConfigData().getDebugBits());
    }

    @Test
    public void clearingTheDebugBitsOfTheAdminSettingsAndSavingStoresZeroAndGoesBack() throws Exception {
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        anchor.getConfigData().setDebugBits(0x1100);
        Form parent = new Form();
        AdminSettings settings = new AdminSettings(anchor, parent);
        Field bits = AdminSettings.class.getDeclaredField("m_DebugBits");
        bits.setAccessible(true);
        ((TextArea) bits.get(settings)).setText(""); // the driver clears it
        Field save = AdminSettings.class.getDeclaredField("m_saveCommand");
        save.setAccessible(true);
        Command command = (Command) save.get(settings);
        settings.actionPerformed(new ActionEvent(command, command, 0));
        assertEquals(0L, anchor.getConfigData().getDebugBits());
        assertEquals(parent, Display.getInstance().getCurrent());
    }

    @Test
    public void savingTheSettingsScreenKeepsTheChatWvaAndNmeaSettings() throws Exception {
        // ConfigPane.backup stored twelve slots
        assertTrue(new ConfigStoreHelper().write("43", "127.0.0.1", "5001", "20", "4", "40000000400", "0", null, "1234",
                "localhost", "127.0.0.1", "10110"));
        ConfigData config = ConfigFixture.restart().getConfigData();
        config.setAppConfigurationData();
        // AutoSizedSettingsScreen.updateSDCard
        assertTrue(config.storeAppConfigurationData());

        ConfigData read = ConfigFixture.restart().getConfigData();
        read.setAppConfigurationData();
        assertEquals("1234", read.getESChatActivation());
        assertEquals("localhost", read.getWVAIP());
        assertEquals("127.0.0.1", read.getNmeaIP());
        assertEquals("10110", read.getNmeaPort());
    }

    @Test
    public void theLogBitsOfTheLogonResponseWriteTheLogFileInTheLogDirectory() throws Exception {
        // field 8, the bits to log to file (hex): warnings, each line flushed; parsed as LoginTask parses the response
        String[] fields = ManifestFixture.logonResponse(0, 0).split("\u0006", -1);
        fields[8] = "4004";
        new LogonResponseInfo(String.join("\u0006", fields));
        RMLogger.getInstance().w(this, "a warning for the log file");

        File dir = new File(MainAnchorPoint.getExternalLogDir());
        ConfigFixture.waitFor(() -> logged(dir).contains("a warning for the log file"));
        assertTrue(logged(dir), logged(dir).contains("a warning for the log file"));
    }

    /** What the log files in dir hold. */
    private static String logged(File dir) {
        StringBuilder all = new StringBuilder();
        for (File f : dir.listFiles()) {
            try {
                all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return all.toString();
    }
}
