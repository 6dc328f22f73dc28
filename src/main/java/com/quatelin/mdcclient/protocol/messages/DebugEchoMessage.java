/*
 * Carries a debug section behind a header, built either from given sections or by parsing received
 * text split on char 3. The frame has no GPS section and is formatted once and cached.
 * getMessageTag always returns 0, whatever tag the header holds.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.EchoDebugIgnore;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.DebugInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

/**
 * Message carrying a debug echo section
 */
public class DebugEchoMessage
   extends AbstractMessage
   implements EchoDebugIgnore
{

   private DebugInfo     m_DebugInfo;

   
   /**
    * This constructor does not format; the text is built on the first formatMessage call. The
    * anchor argument is not stored.
    */
   public DebugEchoMessage(MainAnchorPoint anchor, HeaderInfo hdrInfo, DebugInfo dbugInfo)
   {
      m_HeaderInfo = hdrInfo;
      m_DebugInfo = dbugInfo;
      
      init();
   }

    public DebugEchoMessage(String dbugMessage, MainAnchorPoint anchor)
    {
        // Token 0 is the header and token 1 the debug section, both trimmed before parsing.
        String tokens[] = StringHelpers.split(dbugMessage, (char)3, false);
        m_HeaderInfo = new HeaderInfo(tokens[0].trim());
        m_DebugInfo = new DebugInfo(tokens[1].trim());
        
        init();
        
        formatMessage();
    }
   
    public String formatMessage()
    {
        if(m_OriginalFormattedMsg.length() > 0)
            return m_OriginalFormattedMsg;
        
        StringBuffer strbuffer = new StringBuffer();
        strbuffer.append((char)1);
        strbuffer.append(m_HeaderInfo.formatProtocolSection());
        strbuffer.append((char)3);
        strbuffer.append(m_DebugInfo.formatProtocolSection());
        strbuffer.append((char)5);
        
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            RMLogger.getInstance().log(this,strbuffer.toString(),RMLogger.DEBUG_CAT_FLOW);

        // do not format gps info for DebugEcho Message
        m_OriginalFormattedMsg = setMsgLength(strbuffer);
        return m_OriginalFormattedMsg;
    }
    
    
    protected void init()
    {
        bRequiresACK = false;
        bRequiresImmediateSend = false;
        bRequiresResponse = false;
        bHasGPS = false;
        m_ResponseMessageSize = 0;
    }


   /**
    * Overrides the base getter, ignoring the header's tag.
    */
   public int getMessageTag()
   {
      return 0;
   }
}
