/*
 * Parses an inbound manifest unit-of-work message. The header comes before the first SOX, and the
 * first XSP-separated section after it becomes the unit-of-work data. When there are too few
 * sections, the constructor logs an error and leaves the data null, so callers of getMUWInfo must
 * handle null. The class only parses, so formatMessage returns an empty string.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkInfo;

public class ManifestUnitOfWorkMessage extends AbstractMessage {
    // Command Message Section # for Current UnitOfWork, and Minimum Number of Sections
    private static final int CMD_MUWDATA_SECTNUM_MUWDATA = 0;
    /**
     * With a minimum of 1, the check trips only when the split returns no sections at all.
     */
    private static final int CMD_MUWDATA_MINNUMSECTS = 1;

    private ManifestUnitOfWorkInfo m_MUWInfo;

    public ManifestUnitOfWorkMessage(String content, MainAnchorPoint main) throws WirelessClientException {
        String[] sections = StringHelpers.split(content, MessageFormatter.SOX_StartOfInfo, false);
        // Set the Info Objects
        m_HeaderInfo = new HeaderInfo(sections[0]);
        String infoSection = sections[1];

        String[] infoSections = StringHelpers.split(infoSection, MessageFormatter.XSP_InfoSecSep, false);
        if ( infoSections.length < CMD_MUWDATA_MINNUMSECTS )
        {
            // The error is logged only when the error category is enabled, but the early return
            // happens in both cases.
            if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 )
                RMLogger.getInstance().log( this, " **Error** ManifestUnitOfWork message is supposed to have atleast" + CMD_MUWDATA_MINNUMSECTS + " sections; received: " + infoSections.length, RMLogger.DEBUG_CAT_ERROR );
            return;
        }

        m_MUWInfo = new ManifestUnitOfWorkInfo(infoSections[CMD_MUWDATA_SECTNUM_MUWDATA], MainAnchorPoint.getAnchor());
    }

    public ManifestUnitOfWorkInfo getMUWInfo(){
        return m_MUWInfo;
    }

    protected void init() {
    }

    public String formatMessage() {
        return "";
    }
}
