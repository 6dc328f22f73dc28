/*
 * Builds the outbound manifest action message, which reports an event on a manifest unit of work
 * with its event time, an optional auto-arrive time and GPS data. Both constructors store the
 * parts, let init derive the send flags from the header, and then call formatMessage, which
 * serializes the parts and caches the wire string. Because the string is cached at construction,
 * later calls to the setters change the held objects but not what formatMessage returns.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;

public class ManifestActionMessage extends AbstractMessage {
    private EventTimeInfo m_EventTime;
    private EventTimeInfo m_AutoArriveEventTime;
    private ManifestUnitOfWorkEvent m_MUWEvent;

    public ManifestActionMessage(HeaderInfo headerInfo, EventTimeInfo etime, EventTimeInfo autoarrive, ManifestUnitOfWorkEvent muwevent, GPSInfo gpsinfo) {
        m_HeaderInfo = headerInfo;
        m_EventTime = etime;
        m_AutoArriveEventTime = autoarrive;
        m_MUWEvent = muwevent;
        m_GPSInfo = gpsinfo;
        this.init();
        formatMessage();
    }

    public ManifestActionMessage(EventTimeInfo etime, EventTimeInfo autoarrive, ManifestUnitOfWorkEvent muwevent, GPSInfo gpsinfo) {
        // The header gets this device's ID, the manifest action code 4, a fresh tag from the
        // shared counter, and true as its last argument.
        this(
                new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(), MessageFormatter.MANIFESTACTIONMSG, MessageFormatter.getNextMessageTag(), true),
                etime, autoarrive, muwevent, gpsinfo);
    }

    public int getMUWKey() {
        return m_MUWEvent.getMUWKey();
    }

    public int getMUWID() {
        return m_MUWEvent.getMUWID();
    }

    /**
     * Must run after m_HeaderInfo is set, because bRequiresACK is read from it.
     */
    protected void init() {
        bRequiresImmediateSend = false;
        bRequiresResponse = false;
        bRequiresACK = m_HeaderInfo.AckRequired();
        bHasGPS = true;
        m_ResponseMessageSize = 0;
    }

    public String formatMessage() {
        // Once a non-empty string is cached, it is returned without rebuilding.
        if ( m_OriginalFormattedMsg.length() > 0 )
            return m_OriginalFormattedMsg;

        StringBuffer msg = new StringBuffer();
        // The layout is SOM, header, SOX, event time, XSP, then the auto-arrive time, or a lone
        // FSP when there is none, so the section count stays the same either way.
        msg.append(MessageFormatter.SOM_StartOfMsg)
                .append(m_HeaderInfo.formatProtocolSection())
                .append(MessageFormatter.SOX_StartOfInfo)
                .append(m_EventTime.formatProtocolSection())
                .append(MessageFormatter.XSP_InfoSecSep)
                .append(m_AutoArriveEventTime == null ? MessageFormatter.FSP_InfoSecFieldSep : m_AutoArriveEventTime.formatProtocolSection());
        msg.trimToSize();

        msg.append(MessageFormatter.XSP_InfoSecSep)
                .append(m_MUWEvent.formatProtocolSection())
                .append(MessageFormatter.XSP_InfoSecSep)
                .append(formatGPSInfo())
                .append(MessageFormatter.EOM_EndOfMsg);

        // setMsgLength turns the finished buffer into the string that is cached and returned.
        m_OriginalFormattedMsg = setMsgLength(msg);
        return m_OriginalFormattedMsg;
    }

    /**
     * This changes the shared event object, but a message that is already formatted keeps its old
     * text.
     */
    public void setEventKind(int eventKind) {
        m_MUWEvent.setEventKind(eventKind);
    }

    public void setEventTime(EventTimeInfo eti) {
        m_EventTime = eti;
    }

    public EventTimeInfo getAutoArriveEventTime(){
        return m_AutoArriveEventTime;
    }

    public ManifestUnitOfWorkEvent getMUWEvent(){
        return m_MUWEvent;
    }
}
