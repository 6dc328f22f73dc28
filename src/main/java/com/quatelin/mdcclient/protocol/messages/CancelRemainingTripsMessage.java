/*
 * Frames a header, a manifest unit-of-work event section and a GPS section. The constructor sets
 * the flags through init() and formats at once, so the cached text is ready; the message asks for
 * no ACK or response and is not sent immediately.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;

public class CancelRemainingTripsMessage
   extends AbstractMessage
{
   ManifestUnitOfWorkEvent m_MUWEvent;

   public CancelRemainingTripsMessage(HeaderInfo hInfo,
                                      ManifestUnitOfWorkEvent muwEvent)
   {
      m_HeaderInfo = hInfo;
      m_MUWEvent = muwEvent;
      init();
      formatMessage();
   }


   protected void init()
   {
      bRequiresImmediateSend = false;
      bRequiresResponse = false;
      bRequiresACK = false;
      bHasGPS = false;
      m_ResponseMessageSize = 0;
   }

   public String formatMessage()
   {
     if(m_OriginalFormattedMsg.length() <= 0)
      {
         StringBuffer buffer = new StringBuffer();
         buffer.append((char)1);
         buffer.append(m_HeaderInfo.formatProtocolSection());
         buffer.append((char)3);
         buffer.append(m_MUWEvent.formatProtocolSection());
         buffer.append((char)4);
         // This class does not set m_GPSInfo, so formatGPSInfo writes the empty GPS section in its
         // place.
         buffer.append(formatGPSInfo());
         buffer.append((char)5);

         m_OriginalFormattedMsg = setMsgLength(buffer);
      }
      return m_OriginalFormattedMsg;
   }
}
