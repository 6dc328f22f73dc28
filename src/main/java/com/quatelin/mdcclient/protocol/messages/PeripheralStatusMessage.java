/*
 * Assembles an outbound peripheral status report from four sections given to the constructor:
 * header, event time, peripheral status and GPS. formatMessage joins their protocol text with
 * control-character delimiters and passes the buffer to setMsgLength. The result is stored so
 * getOriginalFormattedMessage can return it. The other methods return fixed answers: no immediate
 * send, response size zero, no synchronous response, a GPS section present and an ACK required.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.PeripheralStatusInfo;

public class PeripheralStatusMessage
    extends AbstractMessage {
    private EventTimeInfo m_EventTimeInfo;
    private GPSInfo m_GPSinfo;
    private PeripheralStatusInfo m_PeriStatInfo;

    private String m_OriginalFormattedString = "";

    /**
     * Leaves every section null, and formatMessage dereferences them all.
     */
    public PeripheralStatusMessage() {
    }


    /**
     * anchorPt is accepted but not stored.
     */
    public PeripheralStatusMessage(MainAnchorPoint anchorPt, HeaderInfo header,
                                EventTimeInfo timeInfo, GPSInfo gpsInfo,
                                PeripheralStatusInfo periStatInfo) {

        m_HeaderInfo = header;
        m_EventTimeInfo = timeInfo;
        m_GPSinfo = gpsInfo;
        m_PeriStatInfo = periStatInfo;
    }


    public PeripheralStatusInfo getPeriStatInfo() {
        return m_PeriStatInfo;
    }

    public String formatMessage() {
        // Builds only while m_OriginalFormattedMsg is empty, and keeps the result in
        // m_OriginalFormattedString.
        if (m_OriginalFormattedMsg.length() <= 0) {
            StringBuffer buffer = new StringBuffer();
            // create the message
            buffer.append('\001');
            buffer.append(m_HeaderInfo.formatProtocolSection());
            buffer.append('\003');
            buffer.append(m_EventTimeInfo.formatProtocolSection());
            // Wire order: SOM, header, SOX, event time, then \004 before the peripheral status and
            // again before GPS, closed by \005.
            buffer.append('\004');
            buffer.append(m_PeriStatInfo.formatProtocolSection());
            buffer.append('\004');
            buffer.append(m_GPSinfo.formatProtocolSection());
            buffer.append('\005');

            m_OriginalFormattedString = setMsgLength(buffer);
        }
        return m_OriginalFormattedString;
    }

    /**
     * getOriginalFormattedMessage method.
     *
     * @return a <code>String</code> that holds the original formatted message
     */
    public String getOriginalFormattedMessage() {
        return m_OriginalFormattedString;
    }

    protected void init() {
    }

    public int getMessageTag() {
        // The tag is read from the header, so a header must have been supplied.
        return m_HeaderInfo.getMsgTag();
    }

    public boolean requiresImmediateSend() {
        return false;
    }

    public int getResponseMessageSize() {
        return 0;
    }

    public boolean synchronousResponseRequired() {
        return false;
    }

    public boolean hasGPSInfoSection() {
        return true;
    }

    public boolean ACKRequired() {
        return true;
    }
}
