package com.quatelin.mdcclient.protocol.messages;

/**
 * Message codes, delimiter characters and the process-wide message tag counter.
 */
public class MessageFormatter {

    // UID Namespace (hex-encoded)
    public static final String UID_NAMESPACE = "526f7574656d61746368";

    public static final int LOGINMSG = 1;
    public static final int LOGINRESPONSEMSG = 16;
    public static final int LOGOFFMSG = 3;
    public static final int DRIVERACTIONMSG = 6;
    public static final int DRIVERRESPONSEMSG = 8;
    public static final int DISPATCHMSG = 48;
    public static final int DISPATCHRESPONSEMSG = 80;
    public static final int CANNEDMSG = 7;
    public static final int INBOUNDSTATUSMSG = 2;
    public static final int LISTMSG = 32;
    public static final int MANIFESTPERFORMACEMSG = 96;
    public static final int MANIFESTACTIONMSG = 4;
    public static final int MANIFESTRESPONSEMSG = 5;
    public static final int MANIFESTMSG = 64;
    public static final int MANIFESTUPDATEMSG = 128;
    public static final int ALERTMSG = 9;
    public static final int CONFIGREQUESTMSG = 2816;
    public static final int CONFIGRESPONSEMSG = 208;
    public static final int PERISTATMSG = 11;
    public static final int SYSTEMNODEMSG = 2304; // same code as CMD_HEARTBEAT_REQUEST_MSGCODE
    public static final int PRMANSDMSG = 144;
    public static final int DRIVERSWAPMSG = 8192;

    public static final int HONEYDOTHISMSG = 112;
    public static final int HONEYDOTHISMSG_AGENT = 176;

    public static final String BEGINIDLE = "1";
    public static final String ENDIDLE = "2";
    public static final String ABOVESPEED = "3";
    public static final String BELOWSPEED = "4";

    public static final int CMD_SUM_MSGCODE = 1536;
    public static final int CMD_XFEROBJ_MSGCODE = 160;
    public static final int CMD_PERICTL_MSGCODE = 224;
    public static final int CMD_FALLBACKREQ_MSGCODE = 15;
    public static final int CMD_FALLBACKRSP_MSGCODE = 240;

    public static final int CMD_STREAM_MSGCODE = 4096;
    // Command Message Section # for Peripheral Control, and Minimum Number of Sections
    public static final int CMD_PERICTL_SECTNUM_PERICTL = 0;
    public static final int CMD_PERICTL_MINNUMSECTS = 1;
    public static final int MUWLISTSIZE = 192;

    public static final int CMD_SAPRES_MSGCODE = 12;
    public static final int CMD_SINGPRESB_MSGCODE = 13;

    public static final int DEBUGECHO = 10;

    public static final int CMD_CANCELTRIPS = 14;

    /**
     * Same value as CMD_FALLBACKREQ_MSGCODE, so the code alone cannot tell these two apart.
     */
    public static final int CMD_BEACONS = 15;

    public static final String BEACON_MSG_STATUS_ON = "38";
    public static final String BEACON_MSG_STATUS_OFF = "39";

    public static final int CMD_TIMESYNC_REQUEST_MSGCODE = 1024;

    public static final int CMD_ADMINPSW_REQUEST_MSGCODE = 1792;
    /**
     * 0x800 is 2048 in decimal.
     */
    public static final int CMD_ADMINPSW_RESPONSE_MSGCODE = 0x800;

    public static final int CMD_TIMESYNC_RESPONSE_MSGCODE = 1280;

    /**
     * Same value (2560) as CMD_HEARTBEAT_RESPONSE_MSGCODE.
     */
    public static final int CMD_SEND_LOGS = 2560;
    public static final int CMD_HEARTBEAT_REQUEST_MSGCODE = 2304;
    public static final int CMD_HEARTBEAT_RESPONSE_MSGCODE = 2560;
    public static final int CMD_HEARTBEAT_RESPONSE_SECTNUM_REQ = 0;
    public static final int CMD_HEARTBEAT_RESPONSE_SECTNUM_RSP = 0;
    // Legacy Acknowledgment Message Code
    public static final int ACK = 0x100;
    public static final int NAK = 0x200;

    // Delimiters
    public static final char SOM_StartOfMsg     = 0x01; // or SOH
    public static final char SOX_StartOfInfo    = 0x03; // or ETX
    public static final char EOM_EndOfMsg       = 0x05; // or ENQ
    public static final char XSP_InfoSecSep     = 0x04; // or EOT
    public static final char FSP_InfoSecFieldSep= 0x06; // or ACK
    public static final char ZSP_InfoZubFieldSep= 0x09; // or TAB
    public static final char SSP_InfoSubSecSep  = 0x07; // or BEL
    public static final char NON_InfoNonChar    = 0x08; // or BS
    public static final char WUT_DebugSep       = 0x15; // Negative Ack (used for debug separator for our use)

    public static final char HSP_HeaderFieldSep = 0x02; // for header section now; uses STX

    /**
     * This counter is static, so all messages in the process share it, and it starts again from 0
     * whenever the class is loaded.
     */
    private static int iMsgCount = 0;
    /**
     * Synchronized so that concurrent callers get distinct tags. The first tag is 1, and the int
     * wraps to negative after Integer.MAX_VALUE calls.
     */
    public static synchronized int getNextMessageTag() {
        return ++iMsgCount;
    }
}
