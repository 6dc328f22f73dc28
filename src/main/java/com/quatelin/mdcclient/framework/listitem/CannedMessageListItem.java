package com.quatelin.mdcclient.framework.listitem;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.rms.RMSPersistableDO;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CannedMessageListItem extends AbstractListItem implements RMSPersistableDO
{
    public CannedMessageListItem(MainAnchorPoint m_AnchorPt, int id, String message)
    {
        key = id;
        value = message;
    }

    public CannedMessageListItem(MainAnchorPoint m_AnchorPt, String protocolStr)
    {
        String[] tokens = StringHelpers.split(protocolStr, '\u0007', false);
        key = Integer.parseInt(tokens[0]);
        value = tokens[1];
    }

    /**
     * Create a CannedMessageListItem off an byte array
     */
    public CannedMessageListItem(byte[] data)
    {
        try
        {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(byteIn);
            key = dataIn.readInt();
            value = dataIn.readUTF();
            dataIn.close();
            byteIn.close();
        }
        catch (IOException e)
        {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
                RMLogger.getInstance().log(this, "Caught IOException in BreakTypeListItem(byte[]).", RMLogger.DEBUG_CAT_WARN);

        }
    }

    /**
     * Returns a byte array
     *
     * @return byte[]
     * @throws IOException
     */
    @Override
    public byte[] toByteArray()
        throws IOException
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        dataOut.writeInt(key);
        dataOut.writeUTF(value);
        dataOut.close();
        byteOut.close();
        return byteOut.toByteArray();
    }

    /**
     * Return readable representation of this object.
     *
     * @return String
     */
    @Override
    public String toString()
    {
        return key + " - " + value;
    }

    @Override
    public String toProtocolString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(key);
        sb.append('\u0007');
        sb.append(value);

        return sb.toString();
    }
}
