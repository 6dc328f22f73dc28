package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

/**
 * This class encapsulates the data of a time sync response: the echoed
 * request tag and the server time.
 */
public class TimeSyncResponseInfo extends BaseInfo {

    private static final int MSGSECT_TSYNINFO_FIELDNUM_ORIGTAG = 0;
    private static final int MSGSECT_TSYNINFO_FIELDNUM_SVRTIME = 1;

    private int m_RequestEchoedTag;
    private long m_ServerTime;

    /**
     * construct a TimeSyncResponseInfo by parsing its protocol section string.
     */
    public TimeSyncResponseInfo(String tSyncInfoString) {
        String[] tSyncInfoStringFields;

        tSyncInfoStringFields = StringHelpers.split(tSyncInfoString,
                '\u0006', false);

        try {
            m_RequestEchoedTag = Integer
                    .parseInt(tSyncInfoStringFields[MSGSECT_TSYNINFO_FIELDNUM_ORIGTAG]);
        } catch (Exception e) {
            RMLogger.getInstance().log(
                    this,
                    "Error in TimeSyncResponseInfo; couldn't get the original tag: "
                            + UsefulTools.getExceptionStackTrace(e),
                    RMLogger.DEBUG_CAT_ERROR);
        }

        try {
            // server time is sent in hexadecimal
            m_ServerTime = Long
                    .parseLong(
                            tSyncInfoStringFields[MSGSECT_TSYNINFO_FIELDNUM_SVRTIME],
                            16);
        } catch (Exception e) {
            RMLogger.getInstance().log(
                    this,
                    "Error in TimeSyncResponseInfo; couldn't get the server time: "
                            + UsefulTools.getExceptionStackTrace(e),
                    RMLogger.DEBUG_CAT_ERROR);
        }
    }

    public int getRequestTag() {
        return m_RequestEchoedTag;
    }

    public long getServerTime() {
        return m_ServerTime;
    }

    /**
     * provide a string representation of this object.
     * 
     * @return string with the echoed request tag, the server time and the
     *         formatted server time -- no newline at end.
     */
    @Override
    public String toString()

    {
        StringBuffer toStringBuffer;

        toStringBuffer = new StringBuffer();

        toStringBuffer.append("TimeSyncRequest tag echoed: ");
        toStringBuffer.append(m_RequestEchoedTag);
        toStringBuffer.append(" ServerTime: ");
        toStringBuffer.append(m_ServerTime);
        toStringBuffer.append(" - ");
        toStringBuffer.append(MainAnchorPoint.getAnchor().getFormattedTime(m_ServerTime));

        return toStringBuffer.toString();
    } // end toString

    /**
     * returns the message fields in a format that can be used in assembling the
     * protocol message body for sending.
     * 
     * @return string - the formatted fields
     */
    @Override
    public String formatProtocolSection() {
        return "";
    } // end formatProtocolSection
}
