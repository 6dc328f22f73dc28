/*
 * Holds one received message for a tag: its declared length, full text, a checksum computed once
 * at construction with RMP_CRC, and how many times it has been received. The count starts at one
 * and grows only through incrementNumTimesRecvd; the text and checksum are not changed after
 * construction.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.lib.utils.RMP_CRC;

import java.io.UnsupportedEncodingException;

/**
 * class holds a received msg record which is a record of information about
 * a msg for a specific message tag
 */
public class ReceivedMsgRecord
{
    private int m_msgTag;
    private int m_msgLength;
    private int m_numTimesReceived = 0;
    private String m_CompleteMsg;
    private int m_CRC;

    /**
     * Construction counts as the first receipt, so a new record reports one.
     */
    public ReceivedMsgRecord(int msgTag, int msgLength, String completeMsg)
    {
        m_msgTag = msgTag;
        m_msgLength = msgLength;
        m_CompleteMsg = completeMsg;

        try {
            // If calc throws UnsupportedEncodingException the trace is printed and m_CRC keeps its
            // default of 0.
            m_CRC = (new RMP_CRC()).calc(completeMsg);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        m_numTimesReceived += 1;
    }

    public int getmsgTag()
    {
        return m_msgTag;
    }

    public int getNumTimesReceived()
    {
        return m_numTimesReceived;
    }

    public int getMsgLength()
    {
        return m_msgLength;
    }

    public int getCRC()
    {
        return m_CRC;
    }

    public String getCompleteMsg()
    {
        return m_CompleteMsg;
    }

    public void incrementNumTimesRecvd()
    {
        m_numTimesReceived += 1;
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("MsgTarg: ").append(m_msgTag).append(" MsgLength: ");
        buf.append(m_msgLength).append(" CompleteMsg: ");
        buf.append(m_CompleteMsg).append(" CRC: ").append(m_CRC);
        buf.append(" NumTimesReceived: ").append(m_numTimesReceived);
        return buf.toString();
    }
}
