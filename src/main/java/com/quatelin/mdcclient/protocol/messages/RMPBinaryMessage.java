/*
 * Carries an RMP message whose payload is raw bytes. One constructor takes a header and a byte
 * array, marks the header binary and ACK-required, and keeps a charset-decoded copy in m_Payload.
 * The other parses a received string into a header and payload, then re-encodes the payload into
 * binaryPayload. formatMessage frames binaryPayload after the header with SOM, SOX and \005 bytes
 * and a decimal length that counts its own digits. The two payload views match only as the
 * constructors set them.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * In this superclass, the payload string is just the raw bytes of the
 * message.
 * 
 */
public class RMPBinaryMessage extends AbstractMessage
{

    /**
     * Object type codes; RMPBinaryTransferMessage's payload description uses the same numbers 1 to
     * 6.
     */
    public static final int XOTYPE_MESSAGEINTERCEPTOR_CLASS = 1;
    public static final int XOTYPE_COMMANDHANDLER_CLASS = 2;
    public static final int XOTYPE_SHARABLE_CLASS_LIBRARY = 3;
    public static final int XOTYPE_DATA_FILES = 4;
    public static final int XOTYPE_PRODUCT_INSTALL_FILES = 5;
    public static final int XOTYPE_FALLBACK_MESSAGEINTERCEPTOR_CLASS = 6;
    
    /**
     * Package-visible so subclasses here can replace it after super(), as
     * RMPBinarySignatureMessage does.
     */
    byte[] binaryPayload;
  private RMLogger m_RMLogger;
    
    /**
     * Construct from a header and raw bytes.
     * 
     * @param header
     * @param payload
     */
    public RMPBinaryMessage(HeaderInfo header, byte [] payload,
	    MainAnchorPoint anchor)
    {
	super();
	m_AnchorPt = anchor;
	
	m_HeaderInfo = header;
	// Both flags are set on the caller's own header object.
	m_HeaderInfo.setBinaryFlag(true);
	m_HeaderInfo.setAckFlag(true);

	binaryPayload = payload;
  m_RMLogger = RMLogger.getInstance();

  try
  {
	  // getPayload returns this decoded text. If the charset is unsupported, m_Payload is not set,
	  // but binaryPayload is still kept.
	  m_Payload = new String (payload, MainAnchorPoint.getCharset());
  }
  catch (UnsupportedEncodingException exception)	  
  {
    exception.printStackTrace ();
  }
    }

    /**
     * Construct from a raw message string
     * 
     * @param msg
     *        RMP Message
     */
    public RMPBinaryMessage(String msg, MainAnchorPoint anchor)
    {
        super();
      
        try
        {
        	m_AnchorPt = anchor;
        
        	m_RMLogger = RMLogger.getInstance();
        	
	        // RMP Strings...:
	        // <SOM>Length<SOH><header><SOX><payload><EOM>
	
	        // split the RMP string..
	        int start = msg.indexOf(2);
	        int end = msg.indexOf(3);
	
	        // indexOf(2) finds SOH and indexOf(3) finds SOX; both must lie past index 0. If either
	        // is missing, no header is parsed here, and the warning is logged without checking log
	        // flags.
	        if ((start > 0) && (end > 0))
	        {
	            // The header text runs from the start of the string up to, but not including, the
	            // first SOX; HeaderInfo derives the header and message lengths from it.
	            m_HeaderInfo = new HeaderInfo(msg.substring(0, msg
	        	    .indexOf(3)));
	            if(m_HeaderInfo.getMsgCode() == MessageFormatter.CMD_STREAM_MSGCODE)
	        		{
	        		if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_PTT) != 0)
	        		  m_RMLogger.log(this,"Header info extracted from binary message: " + m_HeaderInfo.toString(),RMLogger.DEBUG_CAT_PTT);
	        		}
					else
					{
						if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_BIN) != 0)
						{
							m_RMLogger.log(this,"Header info extracted from binary message: " + m_HeaderInfo.toString(),RMLogger.DEBUG_CAT_BIN);
						}
					}
	        }
	        else
	        {
	        	  m_RMLogger.log(this, "Invalid Message - can't extract header info out of it. ", RMLogger.DEBUG_CAT_WARN);
	        }

	        if(m_HeaderInfo.getMsgCode() == MessageFormatter.CMD_STREAM_MSGCODE)
    		{
    		if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_PTT) != 0)
    			m_RMLogger.log(this,"Header section is of length: " + m_HeaderInfo.getHeaderLength() + " and total message Length" + m_HeaderInfo.getMsgLength() +", so EOX delimeter should be at: " +
    				m_HeaderInfo.getMsgLength() + " and by the way, total message length is: " + msg.length() + " which is minus SOM and EOM making the payload length: " + (m_HeaderInfo.getMsgLength()+1 - (m_HeaderInfo.getHeaderLength()+2)),RMLogger.DEBUG_CAT_PTT); }
		else
		{
			if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_BIN) != 0)
				m_RMLogger.log(this,"Header section is of length: " + m_HeaderInfo.getHeaderLength() + " and total message Length" + m_HeaderInfo.getMsgLength() +", so EOX delimeter should be at: " +
					m_HeaderInfo.getMsgLength() + " and by the way, total message length is: " + msg.length() + " which is minus SOM and EOM making the payload length: " + (m_HeaderInfo.getMsgLength()+1 - (m_HeaderInfo.getHeaderLength()+2)),RMLogger.DEBUG_CAT_BIN);
		}
	        // The payload runs from just past the SOX (header length + 1) up to msgLength - 2.
	        // Example: header length 20 and message length 50 take characters 21 to 47.
	        m_Payload = msg.substring(m_HeaderInfo.getHeaderLength() + 1,
	                m_HeaderInfo.getMsgLength() - 2);
	        if(m_HeaderInfo.getMsgCode() == MessageFormatter.CMD_STREAM_MSGCODE)
		{
		        // Stream messages with CMD_STREAM_MSGCODE keep one more character and end at
		        // msgLength - 1.
		        m_Payload = msg.substring(m_HeaderInfo.getHeaderLength() + 1,
		                m_HeaderInfo.getMsgLength() - 1);
		}

	        if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_BIN) != 0)
	        	m_RMLogger.log(this,"*********payload: \n" + m_Payload, RMLogger.DEBUG_CAT_BIN);
	          try
	          {
	  	        // Re-encoding with the same charset produces the bytes that formatMessage will
	  	        // send.
	  	        binaryPayload = m_Payload.getBytes(MainAnchorPoint.getCharset());
	          }
	          catch (UnsupportedEncodingException exception)
	          {
	            if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
	              m_RMLogger.log(this,"*** Error: " + UsefulTools.getExceptionStackTrace(exception),RMLogger.DEBUG_CAT_ERROR);
	          }
	        
    }
    catch (Exception exception)
    {
    	// Any parse failure is only logged; the object still exists with whatever fields were set
    	// before it.
    	if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
    		m_RMLogger.log(this,"*** Error constructing RMPBinaryMessage: " + UsefulTools.getExceptionStackTrace(exception),RMLogger.DEBUG_CAT_ERROR);
    }
    }

    public String formatMessage()
    {
        try
        {
            // The frame is built twice: first without the length field to measure it, then again
            // with it.
            ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
            // write the SOM
            tempStream.write(1);
            // write header
            tempStream.write(m_HeaderInfo.formatProtocolSection().getBytes(MainAnchorPoint.getCharset()));
            // write the SOX
            tempStream.write(3);
            // write the binary payload
            tempStream.write(binaryPayload);
            // write the EOX
            tempStream.write(5);

            // now, get the size of the message
            int length = tempStream.size();
            // The length field counts its own digits. Example: 97 bytes gives 97 + 2 = 99, still
            // two digits, so 99. 98 bytes gives 100, which needs three digits, so it becomes 101 =
            // 98 + 3.
            int numDigits = String.valueOf(length).length();
            length += numDigits;// add up for the length character-byte numbers
            int numDigits2 = String.valueOf(length).length();
            // now calculate for the rollover numbers needing an extra byte
            // ... e.g. from 99 to 100 bytes
            if (numDigits < numDigits2)
            {
                length++;
            }

            // create the final message
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // write the SOM
            baos.write(1);
            // write the length
            baos.write(String.valueOf(length).getBytes(MainAnchorPoint.getCharset()));
            // write the header
            baos.write(m_HeaderInfo.formatProtocolSection().getBytes(MainAnchorPoint.getCharset()));
            // write the SOX
            baos.write(3);
            // write the payload
            baos.write(binaryPayload);
            // write the EOM
            baos.write(5);

            // return the formatted msg string
            return new String(baos.toByteArray(),MainAnchorPoint.getCharset());
        } catch (Exception e)
        {
	        // On any failure the stack trace is printed and the empty string below is returned.
	        e.printStackTrace();
        }
        return "";
    }

    protected void init()
    {

    }

    public void setHeaderInfo(HeaderInfo header)
    {
	// Unlike the byte-array constructor, this sets no binary or ACK flag on the new header.
	m_HeaderInfo = header;
    }

    public String getPayload(String format)
    {
	// format is ignored.
	return m_Payload;
    }

    public void setPayload(String payload)
    {
	// Only the string view changes; formatMessage still sends binaryPayload.
	m_Payload = payload;
    }

}
