/*
 * Round-trips two kinds of mailbox message through their byte form. Each is serialized with
 * toByteArray and rebuilt with AbstractMailMessageDO.getMessageObject, and the rebuilt message
 * text must equal the text it was built with.
 */
package com.quatelin.mdcclient.permanentstorage.mailmessages;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.protocol.messages.DriverCannedMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A mailbox message written with toByteArray and read back as the mailbox store reads it. */
@RunWith(SandboxRunner.class)
public class MailMessageStoreTest {

    @Test
    public void aTextTheDriverSentKeepsItsTextWhenReadBack() throws Exception {
        // The same anchor is given to the DriverCannedMessage and to getMessageObject.
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        // as CannedMessageTask builds a message given as text
        CannedMessageDO sent = new DriverCannedMessage(anchor, new HeaderInfo("77", MessageFormatter.CANNEDMSG, 5, true),
                new EventTimeInfo(new Date()), "Running late by ten minutes", null).getCannedMsgDO();
        // getMessageObject is given only the anchor and the bytes, so the text has to survive
        // serialization alone.
        AbstractMailMessageDO read = AbstractMailMessageDO.getMessageObject(anchor, sent.toByteArray());
        assertEquals("Running late by ten minutes", read.getMessageText());
    }

    @Test
    public void aMissedCallNoteIsReadBackWithItsText() throws Exception {
        // This message is built from its text alone, with no header or event time.
        DispatchMessageDO note = new DispatchMessageDO("Missed call from Dispatch"); // as MissedCallDialog adds it
        // It takes the same getMessageObject path as the driver's canned message above.
        AbstractMailMessageDO read = AbstractMailMessageDO.getMessageObject(MainAnchorPoint.getAnchor(), note.toByteArray());
        assertEquals("Missed call from Dispatch", read.getMessageText());
    }
}
