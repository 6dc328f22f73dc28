package com.quatelin.mdcclient.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.lib.objects.ReceivedMsgRecord;

/**
 * The check value of "123456789" for CRC-16/X-25, 906e (the listener's duplicate check on inbound frames).
 */
@RunWith(SandboxRunner.class)
public class CRCTest {

    @Test
    public void frameCrcIsX25AndTellsDuplicatesFromNewFramesWithTheSameTag() throws Exception {
        RMP_CRC crc = new RMP_CRC();
        assertEquals(0x906e, crc.calc("123456789"));
        assertTrue(crc.validate("123456789", 0x906e));
        assertFalse(crc.validate("123456789", 0x6e90));

        String frame = "\u000133\u0002900\u0002DEV1\u0002500\u00021\u00036\u000618bcfe5687b\u0005";
        assertEquals(new ReceivedMsgRecord(900, 33, frame).getCRC(), new ReceivedMsgRecord(900, 33, frame).getCRC());
        assertNotEquals(new ReceivedMsgRecord(900, 33, frame).getCRC(),
                new ReceivedMsgRecord(900, 33, frame.replace("7b", "7c")).getCRC());
    }
}
