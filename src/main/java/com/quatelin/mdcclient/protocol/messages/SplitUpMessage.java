package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;

public class SplitUpMessage extends AbstractMessage {

    public static final String MSG_HEAD = "1";
    public static final String MSG_BODY = "2";
    public static final String MSG_TAIL = "3";

    /*
     * fields of a split-up message carrying a binary formatted payload
     */
    private String m_SplitMsgID;
    private String m_BinaryPayload;
    private String m_bodyPartIndentifier;

    /*
     * fields for messages parsed from raw bytes with a binary formatted payload
     */
    private String m_splitUpFormattedString;
    private byte[] m_messageBytes;
    private byte[] m_rawByteMessage; // copy of the raw message bytes

    private long m_timeFirstSent;
    private long m_timeLastSent;

    // Header fields parsed from the raw message
    private String m_msgTag;
    private String m_msgUnit;
    private int m_msgCode;
    private int m_msgFlags;
    private String m_msgPayload;

    private static final String STD_LINE_SEPARATOR = System.getProperty("line.separator") + "    ";
    /*
     * Constructor - parses the passed-in byte[] into a String and its header fields
     */
    public SplitUpMessage(byte[] inbound, MainAnchorPoint anchor) throws WirelessClientException {
        final int messageLength;
        String message = "";
        try {
            String charsetName = MainAnchorPoint.getAnchor().getCharset();
            message = new String(inbound, charsetName);
            m_messageBytes = inbound;
        } catch (UnsupportedEncodingException e) {
            /*
             * Unlikely with the configured charset, but reported to the caller if it happens.
             */
            throw new WirelessClientException("Unsupported charset for inbound message: " + e);
        }

        /*
         * SOM_CHAR must be at the front and EOM_CHAR at the end of the message.
         *
         * The msgLength (at the front of the header) is also validated against the byte length.
         *
         * NOTE: the message text in error messages is limited to 1200 characters.
         */
        final int somIdx = message.indexOf(1);
        if (somIdx < 0) {
            final StringBuilder hdrmsgBld = new StringBuilder();
            hdrmsgBld.append("Cannot find SOM_CHAR within ");
            hdrmsgBld.append(message.length());
            hdrmsgBld.append("-byte message (");
            if (message.length() > 1200) {
                hdrmsgBld.append(message.substring(0, 1200));
                hdrmsgBld.append(")_display_limited_to_");
                hdrmsgBld.append(1200);
            } else {
                hdrmsgBld.append(message);
                hdrmsgBld.append(")");
            }
            hdrmsgBld.append(".");
            throw new WirelessClientException(hdrmsgBld.toString());
        }

        if (somIdx != 0) {
            final StringBuilder hdrmsgBld = new StringBuilder();
            hdrmsgBld.append("Found SOM_CHAR at offset ");
            hdrmsgBld.append(somIdx);
            hdrmsgBld.append(" (instead of offset 0) of ");
            hdrmsgBld.append(message.length());
            hdrmsgBld.append("-byte message (");
            if (message.length() > 1200) {
                hdrmsgBld.append(message.substring(0, 1200));
                hdrmsgBld.append(")_display_limited_to_");
                hdrmsgBld.append(1200);
            } else {
                hdrmsgBld.append(message);
                hdrmsgBld.append(")");
            }
            hdrmsgBld.append(".");
            throw new WirelessClientException(hdrmsgBld.toString());
        }

        if (message.charAt(message.length() - 1) != '\u0005') {
            final StringBuilder hdrmsgBld = new StringBuilder();
            hdrmsgBld.append("Did NOT find EOM_CHAR at end (offset ");
            hdrmsgBld.append(message.length() - 1);
            hdrmsgBld.append(") of ");
            hdrmsgBld.append(message.length());
            hdrmsgBld.append("-byte message (");
            if (message.length() > 1200) {
                hdrmsgBld.append(message.substring(0, 1200));
                hdrmsgBld.append(")_display_limited_to_");
                hdrmsgBld.append(1200);
            } else {
                hdrmsgBld.append(message);
                hdrmsgBld.append(")");
            }
            hdrmsgBld.append(".");
            throw new WirelessClientException(hdrmsgBld.toString());
        }

        final String onlyParam = message.substring(1, message.length() - 1);

        final int soxPos = onlyParam.indexOf(3);
        if (soxPos < 0) {
            final StringBuilder hdrmsgBld = new StringBuilder();
            hdrmsgBld.append("Cannot find SOX_CHAR within ");
            hdrmsgBld.append(message.length());
            hdrmsgBld.append("-byte message (");
            if (message.length() > 1200) {
                hdrmsgBld.append(message.substring(0, 1200));
                hdrmsgBld.append(")_display_limited_to_");
                hdrmsgBld.append(1200);
            } else {
                hdrmsgBld.append(message);
                hdrmsgBld.append(")");
            }
            hdrmsgBld.append(".");
            throw new WirelessClientException(hdrmsgBld.toString());
        }

        final String headerMsg = onlyParam.substring(0, soxPos);
        m_msgPayload = onlyParam.substring(soxPos + 1);
        
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
	  	  	StringBuilder sb = new StringBuilder("Message Payload: ");
	  	  	sb.append(m_msgPayload );
	  	  	RMLogger.getInstance().log(this, sb.toString(), RMLogger.DEBUG_CAT_FLOW);
	  	  }

        final int eomPos = headerMsg.indexOf(5);
        if (eomPos >= 0) {

            final StringBuilder hdrmsgBld = new StringBuilder();
            hdrmsgBld.append("Invalid message header \"").append(headerMsg);
            hdrmsgBld.append("\"; contains an EOM_CHAR (see offset ").append(eomPos);
            hdrmsgBld.append(").");
            hdrmsgBld.append(STD_LINE_SEPARATOR);
            hdrmsgBld.append(message.length()).append("-byte message (");
            if (message.length() > 1200) {
                hdrmsgBld.append(message.substring(0, 1200));
                hdrmsgBld.append(")_display_limited_to_");
                hdrmsgBld.append(1200);
            } else {
                hdrmsgBld.append(message);
                hdrmsgBld.append(")");
            }
            hdrmsgBld.append(".");
            throw new WirelessClientException(hdrmsgBld.toString());
        }

        // The header fields are separated by HSP chars; empty fields are kept
        final String[] headerParts = headerMsg.split(String.valueOf('\u0002'), -1);
        if (headerParts.length != 5) {
            final StringBuilder hdrmsgBld = new StringBuilder();
            hdrmsgBld.append("Invalid message header \"").append(headerMsg);
            hdrmsgBld.append("\"; splitting on HSP_CHAR, found ").append(headerParts.length);
            hdrmsgBld.append(" pieces instead of ").append(5).append(".");
            hdrmsgBld.append(STD_LINE_SEPARATOR);
            hdrmsgBld.append(message.length()).append("-byte message (");
            if (message.length() > 1200) {
                hdrmsgBld.append(message.substring(0, 1200));
                hdrmsgBld.append(")_display_limited_to_");
                hdrmsgBld.append(1200);
            } else {
                hdrmsgBld.append(message);
                hdrmsgBld.append(")");
            }
            hdrmsgBld.append(".");
            throw new WirelessClientException(hdrmsgBld.toString());
        }

        final String msgLengthStr = headerParts[0];
        m_msgTag = headerParts[1];
        m_msgUnit = headerParts[2];
        final String msgCodeStr = headerParts[3];
        final String msgFlagStr = headerParts[4];

        try {
            messageLength = Integer.parseInt(msgLengthStr);
        } catch (NumberFormatException ex) {
            final String hdrmsg = "Invalid message header \"" + headerMsg + "\"; msgLength '" + msgLengthStr
                    + "' is not an integer."
                    + STD_LINE_SEPARATOR
                    + message.length() + "-byte message ("
                    + ((message.length() > 1200) ? (message
                            .substring(0, 1200) + ")_display_limited_to_"
                    + 1200) : (message + ")"))
                    + ".\n" + ex;
            throw new WirelessClientException(hdrmsg);
        }
        /*
         * @note The header msgLength is a BYTE length, not the length of the String.
         */
        if (messageLength != m_messageBytes.length) {
            final StringBuilder hdrmsgBld = new StringBuilder();
            hdrmsgBld.append("Invalid message; header msgLength says '");
            hdrmsgBld.append(messageLength);
            hdrmsgBld.append(", but it is a ").append(m_messageBytes.length).append("-byte message (");
            if (message.length() > 1200) {
                hdrmsgBld.append(message.substring(0, 1200));
                hdrmsgBld.append(")_display_limited_to_");
                hdrmsgBld.append(1200);
            } else {
                hdrmsgBld.append(message);
                hdrmsgBld.append(")");
            }
            hdrmsgBld.append(".");
            throw new WirelessClientException(hdrmsgBld.toString());
        }

        try {
            m_msgCode = StringHelpers.parseHexStringAsInt(msgCodeStr);
        } catch (NumberFormatException ex) {
            final String hdexmsg = "Invalid message header \"" + headerMsg + "\"; msgCode '"
                    + msgCodeStr + "' is not a hex integer."
                    + STD_LINE_SEPARATOR
                    + message.length() + "-byte message ("
                    + ((message.length() > 1200) ? (message
                            .substring(0, 1200) + ")_display_limited_to_"
                    + 1200) : (message + ")")) + ".\n"
                    + ex;
            throw new WirelessClientException(hdexmsg);
        }

        try {
            m_msgFlags = StringHelpers.parseHexStringAsInt(msgFlagStr);
        } catch (NumberFormatException ex) {
            final String hdexmsg = "Invalid message header \"" + headerMsg + "\"; msgFlags '"
                    + msgFlagStr + "' is not a hex integer."
                    + STD_LINE_SEPARATOR
                    + message.length() + "-byte message ("
                    + ((message.length() > 1200) ? (message
                            .substring(0, 1200) + ")_display_limited_to_"
                    + 1200) : (message + ")")) + ".\n"
                    + ex;
            throw new WirelessClientException(hdexmsg);
        }

        final String deviceID = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
        final int msgTagID;
        try {
            msgTagID = Integer.valueOf(m_msgTag);
        } catch (NumberFormatException ex) {
            throw new WirelessClientException("Invalid message header \"" + headerMsg + "\"; msgTag '"
                    + m_msgTag + "' is not an integer.\n" + ex);
        }

        m_HeaderInfo = new HeaderInfo(deviceID, m_msgCode, msgTagID, false);
        m_HeaderInfo.setBinaryFlag(true);
        m_HeaderInfo.setAckFlag(true);
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
            StringBuilder hdexmsg = new StringBuilder();
            hdexmsg.append("Header obtained from outbound to be SplitUp message: ").append(
                    m_HeaderInfo.toString());
            RMLogger.getInstance().log(this, hdexmsg.toString(), RMLogger.DEBUG_CAT_FLOW);
        }

        m_rawByteMessage = Arrays.copyOf(m_messageBytes, m_messageBytes.length);
        m_timeLastSent = 0;
        m_timeFirstSent = 0;
    }

    /*
     * constructor for a split-up message built from its parts
     */
    public SplitUpMessage(HeaderInfo hdrInfo, String MsgID, String BodyIdent, String payload) {
        this.m_HeaderInfo = hdrInfo;
        this.m_SplitMsgID = MsgID;
        this.m_bodyPartIndentifier = BodyIdent;
        this.m_BinaryPayload = payload;
    }

    /*
     * This constructor is used for reading in the text of a split-up string.
     */
    public SplitUpMessage(String message, MainAnchorPoint anchor) {
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
            RMLogger.getInstance().log(
                    this,
                    "SplitUpMessage of length: " + message.length() + " is to be processed/construced.",
                    RMLogger.DEBUG_CAT_ERROR);
        }
        if (message.indexOf(2) > 0 && message.indexOf(3) > 0) {
            // Extract the header portion out first
            m_HeaderInfo = new HeaderInfo(message.substring(0, message.indexOf(3)));
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("Header of splitup Msg: ");
                sb.append(m_HeaderInfo.toString());
                RMLogger.getInstance().log(this, sb.toString(), RMLogger.DEBUG_CAT_FLOW);
            }

            if (message.length() < m_HeaderInfo.getMsgLength()
                    || m_HeaderInfo.getHeaderLength() < 0
                    || (long) m_HeaderInfo.getHeaderLength() + 1 > (long) m_HeaderInfo.getMsgLength() - 1) {
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("*** Invalid message size received as message was less than what's expected... ignoring the message!");
                    RMLogger.getInstance().log(this, sb.toString(), RMLogger.DEBUG_CAT_ERROR);
                }
                return;
            }

            String payload = message.substring(m_HeaderInfo.getHeaderLength() + 1, m_HeaderInfo.getMsgLength() - 1);
            if (payload != null && payload.length() > 0) {
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("payload.charAt(0): ");
                    sb.append(payload.charAt(0));
                    RMLogger.getInstance().log(this, sb.toString(), RMLogger.DEBUG_CAT_FLOW);
                }
                m_bodyPartIndentifier = Character.toString(payload.charAt(0));
                if (payload.indexOf(3) > 0) {
                    m_SplitMsgID = payload.substring(1, payload.indexOf(3));
                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Split message ID parsed to be: ");
                        sb.append(m_SplitMsgID);
                        RMLogger.getInstance().log(this, sb.toString(), RMLogger.DEBUG_CAT_FLOW);
                    }
                } else {
                    // Looks like simply logging the action should be sufficient
                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                        RMLogger.getInstance().log(this,
                                "Invalid Message - can't extract Split Message ID out of it. ", RMLogger.DEBUG_CAT_ERROR);
                    }
                    return;
                }

                this.m_BinaryPayload = payload.substring(m_SplitMsgID.length() + 2);
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Binary payload parsed to be: ");
                    sb.append(m_BinaryPayload.substring(0, Math.min(20, m_BinaryPayload.length())));
                    sb.append(" ... ");
                    sb.append(m_BinaryPayload.substring(Math.max(0, m_BinaryPayload.length() - 20)));
                    RMLogger.getInstance().log(this, sb.toString(), RMLogger.DEBUG_CAT_FLOW);
                }
            } else {
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                    RMLogger.getInstance().log(this,
                            "*** Invalid message message received: " + message, RMLogger.DEBUG_CAT_ERROR);
                }
            }
        } else {
            // Looks like simply logging the action should be sufficient
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                RMLogger.getInstance().log(this, "*** Invalid Message - can't extract header info out of it.",
                        RMLogger.DEBUG_CAT_ERROR);
            }
        }
    }

    public void setFormattedString(String input) {
        m_splitUpFormattedString = input;
    }

    public String getMsgTag() {
        return m_msgTag;
    }

    public String getMsgUnit() {
        return m_msgUnit;
    }

    public int getMsgCode() {
        return m_msgCode;
    }

    public int getMsgFlags() {
        return m_msgFlags;
    }

    public String getMsgPayload() {
        return m_msgPayload;
    }

    public byte[] getRawByteMessage() {
        return this.m_rawByteMessage;
    }

    public byte[] getBytes() {
        return this.m_messageBytes;
    }

    public long getTimeFirstSent() {
        return this.m_timeFirstSent;
    }

    public long getTimeLastSent() {
        return this.m_timeLastSent;
    }

    public void setTimeSent() {
        Calendar cal = Calendar.getInstance();
        this.m_timeLastSent = cal.getTimeInMillis();
        if (this.m_timeFirstSent == 0) {
            this.m_timeFirstSent = this.m_timeLastSent;
        }
    }

    public String toString() {
        final StringBuffer buf = new StringBuffer();

        buf.append("RMPmsg(tag=");
        buf.append(m_HeaderInfo.getMsgTag());

        buf.append(", unit=");
        buf.append(m_msgUnit);

        buf.append(", code=x");
        buf.append(m_HeaderInfo.getMsgCode());

        buf.append(", flags=x");
        buf.append(Integer.toHexString(m_msgFlags).toUpperCase());

        buf.append(", ");
        buf.append(m_msgPayload == null ? 0 : m_msgPayload.length());
        buf.append("-byte_payload");
        if (m_rawByteMessage != null && m_rawByteMessage.length > 1200) {
            buf.append(" beginning with \"").append(m_msgPayload.substring(0, 50));
            buf.append("\" has been supressed - ");
            buf.append(m_msgPayload.substring(m_msgPayload.length() - 50, m_msgPayload.length()));
        } else {
            buf.append("=");
            buf.append(m_msgPayload);
        }

        buf.append(")");
        return buf.toString();
    }

    public String formatMessage() {
        return m_splitUpFormattedString;
    }

    public void setHeaderInfo(HeaderInfo hdrInfo) {
        this.m_HeaderInfo = hdrInfo;
    }

    public String getPayload() {
        return m_BinaryPayload;
    }

    public void setPayload(String payload) {
        this.m_BinaryPayload = payload;
    }

    public String getBodyPart() {
        return this.m_bodyPartIndentifier;
    }

    public void setBodyPart(String bodypart) {
        this.m_bodyPartIndentifier = bodypart;
    }

    public String getSplitMsgID() {
        return this.m_SplitMsgID;
    }

    public void setSplitMsgID(String msgID) {
        this.m_SplitMsgID = msgID;
    }

    @Override
    protected void init() {
    }
}
