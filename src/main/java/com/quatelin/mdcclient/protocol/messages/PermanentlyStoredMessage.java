/*
 * Puts a header in front of a ready-made payload. formatMessage writes SOM, header, SOX and the
 * payload text as given, lets setMsgLength finish the frame, and stores the result in
 * m_OriginalFormattedMsg. Later calls then return that same string.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class PermanentlyStoredMessage extends AbstractMessage
{
    String m_payLoad;

    public PermanentlyStoredMessage(HeaderInfo header, String payLoad)
    {
        super ();
        m_HeaderInfo = header;
        m_payLoad = payLoad;
    }

   protected void init ()
    {
    }

  public String formatMessage ()
    {
            if (m_OriginalFormattedMsg.length() <= 0)
            {
                StringBuffer buffer = new StringBuffer();
                  // create the message
                  buffer.append('\001');
                  buffer.append(m_HeaderInfo.formatProtocolSection());
                  buffer.append('\003');
                  buffer.append(m_payLoad);

                  m_OriginalFormattedMsg = setMsgLength(buffer);
            }
            return m_OriginalFormattedMsg;
    }

}
