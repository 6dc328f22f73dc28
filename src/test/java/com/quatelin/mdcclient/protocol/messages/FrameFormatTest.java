package com.quatelin.mdcclient.protocol.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.sections.DeviceInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LoginRequestInfo;
import com.quatelin.mdcclient.protocol.sections.PromptAnswerDataInfo;
import com.quatelin.mdcclient.protocol.sections.SystemNodeInfo;

/** The dispatch frame: 0x01 LEN 0x02 tag 0x02 device 0x02 code 0x02 flags 0x03 body 0x05. */
@RunWith(SandboxRunner.class)
public class FrameFormatTest {

    @Test
    public void loginRequestIsFramedWithItsSectionsAndItsOwnLength() {
        ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
        config.setDeviceID("DEV1");
        config.setDeviceProperties(0);
        // as LoginTask builds it: id 42, PIN 1234 in clear, vehicle BUS7, odometer 1234, no GPS fix
        String frame = new LoginRequestMessage(new HeaderInfo("DEV1", 1, 7, true),
                new EventTimeInfo(new Date(1700000000000L), "1234"), new LoginRequestInfo("42", "1234", "0", "BUS7"),
                config, new DeviceInfo(), null).formatMessage();

        String gps = frame.substring(frame.lastIndexOf('\u0004') + 1, frame.length() - 1);
        assertTrue(gps, gps.matches("a\u0006[0-9a-f]+\u0006\u0006\u0006\u0006"));
        long fixAge = System.currentTimeMillis() / 1000 - Long.parseLong(gps.substring(2, gps.length() - 4), 16);
        assertTrue("empty GPS section stamped now", fixAge >= 0 && fixAge < 60);
        assertEquals("\u0001" + frame.length() + "\u00027\u0002DEV1\u00021\u00021\u00036553f100\u00061234\u0004"
                + "42\u00061234\u00070\u00060\u00060\u00060\u0006BUS7\u0004" + config.formatProtocolSection()
                + "\u0004\u0006\u0006\u0006\u0006\u0006\u0004" + gps + "\u0005", frame);

        config.setDeviceProperties(0x1000); // metric units: header flag 0x40
        assertEquals("\u00027\u0002DEV1\u00021\u000241", new HeaderInfo("DEV1", 1, 7, true).formatProtocolSection());
        config.setDeviceProperties(0);
    }

    @Test
    public void driverSwapRequestBuiltFromHeaderAndLoginCarriesTheEventTimeAndConfigSections() {
        ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
        config.setDeviceID("DEV1");
        String frame = new DriverSwapRequestMessage(new HeaderInfo("DEV1", 0x2000, 7, true),
                new LoginRequestInfo("42", "1234", "0", "BUS7")).formatMessage();

        String[] sections = frame.substring(frame.indexOf('\u0003') + 1).split("\u0004");
        assertTrue(sections[0], sections[0].matches("[0-9a-f]+\u0006.*"));
        assertEquals("42\u00061234\u00070\u00060\u00060\u00060\u0006BUS7", sections[1]);
        assertEquals(config.formatProtocolSection(), sections[2]);
    }

    @Test
    public void systemNodeSectionIsReadBackWithTheStructureTypeItWasFormattedWith() {
        String section = new SystemNodeInfo(1).formatProtocolSection();
        assertEquals(1, new SystemNodeInfo(section, HeaderInfo.rmmobileFlagBit).getStructureType());
    }

    @Test
    public void singlePromptAnswerReadBackIsFormattedForTheSamePrompt() {
        // the third prompt's answer, as a button answer sends it (type 1, single answer 0x100)
        String section = new PromptAnswerDataInfo(0x101,
                new PromptsListItem(MainAnchorPoint.getAnchor(), 7, "Yes", 0), 3).formatProtocolSection();
        assertEquals("101\u00063\u0007Yes", section);
        assertEquals(section, new PromptAnswerDataInfo(section).formatProtocolSection());
    }

    @Test
    public void aPttChunkOf998BytesDeclaresItsLengthWithTheExtraDigit() {
        MainAnchorPoint.getAnchor().getConfigData().setDeviceID("DEV1");
        String empty = new PTTMessage(new HeaderInfo("DEV1", 0x1000, 7, false), new byte[0], 3, 1, 2, 0, 0, 0, 0, 0, "", "")
                .formatMessage();
        // a tail chunk whose audio makes the frame 998 bytes before its length is put in
        byte[] audio = new byte[998 - (empty.length() - (empty.indexOf('\u0002') - 1))];
        java.util.Arrays.fill(audio, (byte) 'a');
        String frame = new PTTMessage(new HeaderInfo("DEV1", 0x1000, 8, false), audio, 3, 1, 2, 0, 0, 0, 0, 0, "", "")
                .formatMessage();
        assertEquals("1002", frame.substring(1, frame.indexOf('\u0002')));
        assertEquals(1002, frame.length());
    }

    @Test
    public void inboundHeaderIsParsedIntoTagDeviceCodeAndFlags() {
        // the server's time-sync response, as the listener hands it on without 0x01 and 0x05
        String msg = "33\u0002900\u0002DEV1\u0002500\u00020\u00036\u000618bcfe5687b";
        HeaderInfo header = AbstractMessage.getMsgHeader(msg, 0);
        assertEquals(33, header.getMsgLength());
        assertEquals(900, header.getMsgTag());
        assertEquals("DEV1", header.getDeviceId());
        assertEquals(0x500, header.getMsgCode());
        assertFalse(header.AckRequired());
        assertFalse(header.isPayLoadBinary());
        TimeSyncResponseMessage response = new TimeSyncResponseMessage(msg);
        assertEquals(6, response.getTimeSyncResponseInfo().getRequestTag());
        assertEquals(1700000000123L, response.getTimeSyncResponseInfo().getServerTime());

        header = AbstractMessage.getMsgHeader("20\u00025\u0002DEV1\u0002100\u00023\u00037", 0);
        assertTrue(header.AckRequired());
        assertTrue(header.isPayLoadBinary());

        // a length that is not decimal spoils the whole header: no device id, so the frame is dropped
        header = AbstractMessage.getMsgHeader("2x\u00025\u0002DEV1\u0002100\u00021\u00037", 0);
        assertEquals("", header.getDeviceId());
        assertEquals(0, header.getMsgTag());
        assertEquals(0, header.getMsgCode());
        // no 0x03 after the header: not a frame at all
        assertEquals(null, AbstractMessage.getMsgHeader("20\u00025\u0002DEV1\u0002100\u00021", 0));
    }
}
