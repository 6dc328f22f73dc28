package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Binary payload format:
 * 
 * objectType DE objectName DE objectLength SOX [objectData]
 * 
   The objectType is either: 1 - Message Interceptor Class 2 - Command Handler
   Class 3 - Sharable Class Library 4 - Data Files 5 - Product Install files
 * 6 - Fallback Message Interceptor Class
 * 
 */
public class RMPBinaryTransferMessage extends RMPBinaryMessage
{
    private RMLogger m_RMLogger = RMLogger.getInstance();

    private int m_objectType;

    private String m_objectName;

    private int m_objectLength;

    private byte[] m_objectData;

    public RMPBinaryTransferMessage(HeaderInfo header, byte[] payload, MainAnchorPoint anchor)
    {
      super(header, payload, anchor);
      parsePayload();
    }

    /**
     * Constructor from the raw binary message string.
     * 
     * @param msg
     */
    public RMPBinaryTransferMessage(String msg, MainAnchorPoint anchor)
    {
        super(msg, anchor);
        parsePayload();
    }

    private void parsePayload()
    {
        try
        {
        	  int soxIndex = -1;
            // look for the location of the SOX
            for (int i = 0; i < binaryPayload.length; i++)
            {
                if (binaryPayload[i] == 3)
                {
                    soxIndex = i;
                    if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                      m_RMLogger.log(this,"SOX found at: " + soxIndex, RMLogger.DEBUG_CAT_FLOW);
                    break;
                }
            }

            if(soxIndex == -1) {
                // not found; return
                if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                	  m_RMLogger.log(this,"Couldn't find SOX", RMLogger.DEBUG_CAT_FLOW);
                return;
            }
            
            byte[] metaData = new byte[soxIndex];

            for (int i = 0; i < soxIndex; i++)
            {
                metaData[i] = binaryPayload[i];
            }

            String line = new String(metaData, MainAnchorPoint.getCharset());

            String[] fields = line.split(String.valueOf('\u0006'));

            try
            {
                m_objectType = Integer.parseInt(fields[0]);
            } catch (Exception e)
            {
                if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                	m_RMLogger.log(this,"*** Error grabbing Binary payload's object type: " + UsefulTools.getExceptionStackTrace(e),RMLogger.DEBUG_CAT_ERROR);
            }

            m_objectName = fields[1];

            m_objectLength = Integer.parseInt(fields[2]);
            
            m_objectData = Arrays.copyOfRange(binaryPayload, soxIndex + 1,
                    binaryPayload.length);            
        }
        catch (UnsupportedEncodingException exception)
        {
          if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
          	m_RMLogger.log(this,"*** Error: " + UsefulTools.getExceptionStackTrace(exception),RMLogger.DEBUG_CAT_ERROR);
        }
        catch (Exception exception)
        {
        	if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
        		m_RMLogger.log(this,"*** Error: " + UsefulTools.getExceptionStackTrace(exception),RMLogger.DEBUG_CAT_ERROR);
        }
    }

    public String formatMessage()
    {
        return super.formatMessage();
    }

    public int getObjectType()
    {
        return m_objectType;
    }

    public void setObjectType(int objectType)
    {
	    m_objectType = objectType;
    }

    public String getObjectName()
    {
        return m_objectName;
    }

    public void setObjectName(String objectName)
    {
	    m_objectName = objectName;
    }

    public int getObjectLength()
    {
        return m_objectLength;
    }

    public void setObjectLength(int objectLength)
    {
	    m_objectLength = objectLength;
    }

    public byte[] getObjectData()
    {
        return m_objectData;
    }

    public void setObjectData(byte[] objectData)
    {
	    m_objectData = objectData;
    }

    public String toString()
    {
        StringBuffer b = new StringBuffer();
        b.append("RMPBinaryTransferMessage -").append(" Object Name: ");
        b.append(m_objectName);
        b.append(" ObjectType: ");
        b.append(m_objectType);
        b.append(" ObjectLength: ");
        b.append(m_objectLength);

        return b.toString();
    }
}
