package com.quatelin.mdcclient.framework.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatelin.mdcclient.ConfigFixture;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.permanentstorage.EnabledTabs;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.components.buttons.MediumRadioButton;
import com.quatelin.mdcclient.ui.components.containers.panes.NoShowReasonPane;

/** The server's list (0x20) and logon response (0x10) messages, through the inbound handler. */
@RunWith(SandboxRunner.class)
public class ConfigMessagesTest {

    @Before
    public void setUp() throws Exception {
        ConfigFixture.start().getConfigData().setDeviceID("42");
    }

    @After
    public void tearDown() throws Exception {
        ConfigFixture.stop();
    }

    @Test
    public void theNoShowReasonListFillsTheNoShowReasonPane() throws Exception {
        ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
        ConfigFixture.receive(0x20, "1\u00041\u0007Passenger not at door\u00062\u0007Cancelled at door",
                () -> config.getNoShowReasonList() != null);

        NoShowReasonPane pane = new NoShowReasonPane(null, null);
        pane.getCentralContainer().build();
        assertEquals(2, pane.getCentralContainer().getComponentCount());
        assertEquals("Passenger not at door", ((MediumRadioButton) pane.getCentralContainer().getComponentAt(0)).getText());
        assertEquals("Cancelled at door", ((MediumRadioButton) pane.getCentralContainer().getComponentAt(1)).getText());
        assertEquals(2, config.getNoShowReasonListItems(2).getKey());
    }

    @Test
    public void storedListsAreReadBackFromTheirEncryptedFileAfterARestart() throws Exception {
        String[] types = new String[9];
        for (int i = 0; i < types.length; i++)
            types[i] = (i + 1) + "\u0007Payment type " + (i + 1) + "\u00070";
        ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
        // longer than one RSA block (117 bytes), so its last block is filled up with zeros
        ConfigFixture.receive(0x20, "2\u0004" + String.join("\u0006", types), () -> config.getPaymentTypeList() != null);
        ConfigFixture.receive(0x20, "1\u00047\u0007Not home", () -> config.getNoShowReasonList() != null);

        // SplashLoadTask on the next start
        ConfigData read = ConfigFixture.restart().getConfigData();
        read.updateConfigListMessagesFromFile();
        PaymentTypeListItem[] payments = read.getPaymentTypeList();
        assertEquals(9, payments.length);
        assertEquals("Payment type 9", payments[8].getTypeString());
        assertEquals("Not home", read.getNoShowReasonListItems(7).getValue());
        assertEquals(null, read.getCannedMessageList());
    }

    @Test
    public void theLogonResponseSetsTheEnabledTabsAndTheirOrder() throws Exception {
        ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
        ConfigFixture.receive(0x10, logonBody("4081", "(default)"), () -> config.getLogonResponse() != null);
        assertTrue(config.getEnabledTabs().isTabDefaultOrder());
        assertEquals(EnabledTabs.DEFAULT_ORDER, config.getEnabledTabs().getTabOrder());
        assertTrue(config.getEnabledTabs().isManifestTabEnabled());
        assertFalse(config.getEnabledTabs().isCustomTab1Enabled());

        // info, manifest, send message; the map's code is listed but its bit is off
        config.setLogonResponse(null);
        ConfigFixture.receive(0x10, logonBody("97", "4, 3, 1, 5"), () -> config.getLogonResponse() != null);
        assertFalse(config.getEnabledTabs().isTabDefaultOrder());
        TabScreen tabs = TabScreen.getInstance();
        tabs.resetAllTabs();
        assertEquals(0, tabs.getInfoTabIndex());
        assertEquals(-1, tabs.TAB_MAP_INDEX);
        // history's code is not in the order at all
        assertEquals(-1, tabs.TAB_HISTORY_INDEX);
        assertEquals(1, tabs.getManifestTabIndex());
        assertEquals(2, tabs.getSendMessagesTabIndex());
    }

    /** Fields 0..35 as the stand-in dispatch server's example settings give them. */
    private static String logonBody(String tabBits, String tabOrder) {
        String[] f = new String[36];
        Arrays.fill(f, "0");
        f[4] = "130";
        f[9] = "(none)";
        f[10] = "(none)";
        f[11] = "(none)\u0007(none)";
        for (int i = 12; i <= 20; i++)
            f[i] = "";
        f[14] = "5";
        f[21] = tabBits;
        f[23] = "f";
        f[24] = "3f";
        f[28] = tabOrder;
        f[30] = "4000";
        return String.join("\u0006", f);
    }
}
