/*
 * Holds one shared message tag counter plus fixed message type codes, idle and speed event codes,
 * and ASCII control characters for framing messages; only getNextMessageTag changes any state.
 */
package com.quatelin.mdcclient.lib.enumerations;

public class MessageFormatter
{
    /**
     * Static and shared by every caller with no locking; it starts at 0, so the first tag returned
     * is 1.
     */
    private static int iMsgCount = 0;

    public static int getNextMessageTag()
    {
        // Pre-increment returns the new value, giving 1, 2, 3 and so on; after Integer.MAX_VALUE
        // the next tag wraps to Integer.MIN_VALUE.
        return ++iMsgCount;
    }

    public static final char asciiStartOfMsg = 0x01;
    public static final int LOGINMSG = 0x01;
    public static final int INBOUNDSTATUSMSG = 0x02;
    public static final int LOGOFFMSG = 0x03;
    public static final int MANIFESTACTIONMSG = 0x04;
    public static final int MANIFESTRESPONSEMSG = 0x05;
    public static final int DRIVERACTIONMSG = 0x06;
    public static final int CANNEDMSG = 0x07;
    public static final int DRIVERRESPONSEMSG = 0x08;
    public static final int ALERTMSG = 0x09;
    public static final int DEBUGECHO = 0x0A;
    public static final int CMD_SAPRES_MSGCODE = 0x0C;
    /**
     * The start, end and separator characters are all ASCII control codes below 0x20, so none of
     * them matches a printable character in field text.
     */
    public static final char asciiStartOfInfo = 0x03;
    public static final char asciiInfoNonChar = 0x08;
    public static final char asciiEndOfMsg = 0x05;
    public static final char asciiHeaderFieldSep = 0x02;
    public static final char asciiInfoSubSecSep = 0x07;
    public static final char asciiInfoZubFieldSep = 0x09;
    public static final char asciiInfoSecSep = 0x04;
    public static final char asciiInfoSecFieldSep = 0x06;

    // idle and speed event codes
    public static final String BEGINIDLE = "1";
    public static final String ENDIDLE = "2";
    public static final String ABOVESPEED = "3";
    public static final String BELOWSPEED = "4";

    public static final int LOGINRESPONSEMSG = 0x10;

    /**
     * ACK and NAK each take a bit above every message type code declared here, the highest of
     * which is 0x60.
     */
    public static final int ACK = 0x100;
    public static final int NAK = 0x200;


    public static final int MANIFESTMSG = 0x40;
    public static final int LISTMSG = 0x20;
    public static final int DISPATCHRESPONSEMSG = 0x50;
    public static final int DISPATCHMSG = 0x30;
    public static final int DISPATCHFORCEDEMERGENCYMSG = 0x60;



}
