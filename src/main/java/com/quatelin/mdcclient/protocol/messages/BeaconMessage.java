/*
 * Frames a header and a beacon section, with no GPS section, into a message that is built on the
 * first formatMessage call and then cached.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.protocol.sections.BeaconInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class BeaconMessage
   extends AbstractMessage
{
   private BeaconInfo  mBeaconInfo;
   
   /**
    * The constructor calls neither init() nor formatMessage(), so the flags keep their field
    * defaults until init() runs; the anchor argument is not stored.
    */
   public BeaconMessage( MainAnchorPoint anchor, HeaderInfo hdrInfo, BeaconInfo bconInfo)
   {
      mBeaconInfo = bconInfo;
      m_HeaderInfo = hdrInfo;
   }

   @Override
   protected void init()
   {
      bRequiresACK = false;
      bRequiresImmediateSend = false;
      bRequiresResponse = false;
      bHasGPS = false;
      m_ResponseMessageSize = 0;
   }


   @Override
   public String formatMessage()
   {
      if(m_OriginalFormattedMsg.length() > 0)
         return m_OriginalFormattedMsg; // only want to create once
      
      StringBuffer strbuffer = new StringBuffer();
      strbuffer.append((char)1);
      strbuffer.append(m_HeaderInfo.formatProtocolSection());
      strbuffer.append((char)3);
      strbuffer.append(mBeaconInfo.formatProtocolSection());
      strbuffer.append((char)5);
      
      // Logs the frame before the length is inserted.
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
          RMLogger.getInstance().log(this,strbuffer.toString(),RMLogger.DEBUG_CAT_FLOW);
      
      // do not format gps info for beacon message
      m_OriginalFormattedMsg = setMsgLength(strbuffer);
      return m_OriginalFormattedMsg;
   }



}
