/*
 * Parses an inbound manifest performance message. The text before the first SOX becomes the
 * header, and the first XSP-separated section after it becomes the performance data, which
 * getManifestPerfInfo returns. The class only parses, so formatMessage yields an empty string and
 * init does nothing.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestPerformanceInfo;

public class ManifestPerformanceMessage extends AbstractMessage {

    // Command Message Section # for Manifest Performance Data
    private static final int CMD_MPERFDATA_SECTNUM_MPERFDATA = 0;

    private ManifestPerformanceInfo m_ManifestPerformanceInfo;

    public ManifestPerformanceMessage(MainAnchorPoint anchor, String msg) {
        String[] msgSections = StringHelpers.split(msg, MessageFormatter.SOX_StartOfInfo, false);
        m_HeaderInfo = new HeaderInfo(msgSections[0]);
        String perfSection = msgSections[1];

        String[] perfSections = StringHelpers.split(perfSection, MessageFormatter.XSP_InfoSecSep, false);
        // Only section 0 is used; any sections after the first XSP are ignored.
        m_ManifestPerformanceInfo = new ManifestPerformanceInfo(perfSections[CMD_MPERFDATA_SECTNUM_MPERFDATA], anchor);
    }

    public ManifestPerformanceInfo getManifestPerfInfo() {
        return m_ManifestPerformanceInfo;
    }

    public String formatMessage() {
        return "";
    }

    protected void init() {
    }
}
