package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import java.io.ByteArrayOutputStream;

public class PasswordRequestMessage
    extends AbstractMessage {

    private String m_MACAddress;


    /**
     * Constructor for PasswordRequestMessage
     *
     * @param header a <code>HeaderInfo</code> object for this message.
     * @param MACAddress a <code>String</code> representing this MDC's MAC address.
     */
    public PasswordRequestMessage(HeaderInfo header, String MACAddress) {
        super();
        m_HeaderInfo = header;
        m_MACAddress = MACAddress;
        init();
        formatMessage();
    }

    /**
     * init method
     */
    protected void init() {
        bRequiresImmediateSend = true;
        bRequiresResponse = true;
        bRequiresACK = true;
    }

    public String formatMessage() {
        try {
            ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
            // write the SOM
            tempStream.write('\u0001');
            // write header
            tempStream.write(m_HeaderInfo.formatProtocolSection().getBytes(MainAnchorPoint.getCharset()));
            // write the SOX
            tempStream.write('\u0003');
            // write the MAC address payload
            tempStream.write(m_MACAddress.getBytes(MainAnchorPoint.getCharset()));
            // write the EOX
            tempStream.write('\u0005');

            // now, get the size of the message
            int length = tempStream.size();
            int numDigits = String.valueOf(length).length();
            length += numDigits;// add up for the length character-byte numbers
            int numDigits2 = String.valueOf(length).length();
            // now calculate for the rollover numbers needing an extra byte
            // ... e.g. from 99 to 100 bytes
            if(numDigits < numDigits2) {
                length++;
            }

            // create the final message
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // write the SOM
            baos.write('\u0001');
            // write the length
            baos.write(String.valueOf(length).getBytes(MainAnchorPoint.getCharset()));
            // write the header
            baos.write(m_HeaderInfo.formatProtocolSection().getBytes(MainAnchorPoint.getCharset()));
            // write the SOX
            baos.write('\u0003');
            // write the payload
            baos.write(m_MACAddress.getBytes(MainAnchorPoint.getCharset()));
            // write the EOM
            baos.write('\u0005');
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                RMLogger.getInstance().log(this, "Created Password Request Message", RMLogger.DEBUG_CAT_FLOW);
            }
            // return the formatted msg string
            return new String(baos.toByteArray(), MainAnchorPoint.getCharset());
        } catch (Exception e) {
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                RMLogger.getInstance().log(this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
        }
        return "";
    }

}
