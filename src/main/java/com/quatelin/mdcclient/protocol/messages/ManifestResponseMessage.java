/*
 * Carries a manifest response in either direction, and its reject info may be absent. The outbound
 * constructor only stores the parts and sets the flags, so the wire string is built on the first
 * call to formatMessage. The inbound constructor parses the string and then formats it at once,
 * which fills the cache. In both cases the cached text is returned from then on.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestRejectInfo;

public class ManifestResponseMessage extends AbstractMessage {

    private ManifestRejectInfo m_MUWRejectInfo;
    /**
     * Outbound
     */
    public ManifestResponseMessage(HeaderInfo headerInfo, ManifestRejectInfo muwRejectInfo, GPSInfo gpsInfo) {
        m_MUWRejectInfo = null;//optional
        m_HeaderInfo = headerInfo;
        m_MUWRejectInfo = muwRejectInfo;
        m_GPSInfo = gpsInfo;
        this.init();
    }

    /**
     * Inbound
     */
    public ManifestResponseMessage(String msgString, MainAnchorPoint appRef) {
        m_MUWRejectInfo = null;
        String[] msgSections = StringHelpers.split(msgString, MessageFormatter.SOX_StartOfInfo, false);
        // Set the Info Objects
        m_HeaderInfo = new HeaderInfo(msgSections[0].trim());
        String infoSection = msgSections[1];

        String[] infoSections = StringHelpers.split(infoSection, MessageFormatter.XSP_InfoSecSep, false);
        // After the header, section 0 is the reject info and section 1 is the GPS text; the header
        // and the GPS text are trimmed, but the reject section is passed as it is.
        m_MUWRejectInfo = new ManifestRejectInfo(infoSections[0]);
        m_GPSInfo = new GPSInfo(infoSections[1].trim());
        init();
        formatMessage();
    }


    protected void init() {
        bRequiresImmediateSend = false;
        bRequiresResponse = false; // We won't force a Response
        // bRequiresACK comes from the header, so the header must be set before init runs, as both
        // constructors do.
        bRequiresACK = m_HeaderInfo.AckRequired();
        bHasGPS = true;
        m_ResponseMessageSize = 0;
    }

    public String formatMessage() {

        // After the first non-empty result, later changes to the parts do not reach the returned
        // text.
        if ( m_OriginalFormattedMsg.length() > 0 )
            return m_OriginalFormattedMsg;

        StringBuffer msg = new StringBuffer();

        // The reject info is optional; when it is absent its section is left empty.
        msg.append(MessageFormatter.SOM_StartOfMsg)
                .append( m_HeaderInfo.formatProtocolSection())
                .append(MessageFormatter.SOX_StartOfInfo)
                .append(m_MUWRejectInfo != null ? m_MUWRejectInfo.formatProtocolSection() : "")
                .append(MessageFormatter.XSP_InfoSecSep)
                .append(formatGPSInfo())
                .append(MessageFormatter.EOM_EndOfMsg);

        m_OriginalFormattedMsg = setMsgLength(msg);
        return m_OriginalFormattedMsg;
    }
}
