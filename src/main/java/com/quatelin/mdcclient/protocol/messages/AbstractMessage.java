/*
 * Holds the state and framing shared by the protocol messages: the header, the flags each subclass
 * sets in init(), send timestamps, the cached formatted text and an optional GPS section.
 * Subclasses build a frame in formatMessage() and pass it to setMsgLength, which puts the
 * message's total length, counting its own digits, right after the leading char 1. The static
 * getMsgHeader helpers pull only the header out of a received string. setIgnoreACK and
 * hasBeenPurged read and write one shared flag.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.EchoDebugIgnore;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

/**
* Super Class of Messages
*/
public abstract class AbstractMessage
   implements EchoDebugIgnore
{
   protected HeaderInfo   m_HeaderInfo = null;
   protected String     m_Payload;
   
   protected boolean    bRequiresImmediateSend;
   protected boolean    bRequiresACK;
   protected boolean    bRequiresResponse;
   protected boolean    bHasGPS;
   protected MainAnchorPoint   m_AnchorPt;
   protected boolean bResend = true;
   /**
    * Zero means not yet sent; only the first setLastSentMiliseconds call sets it.
    */
   private long  m_FirstSent = 0;
   private long  m_LastSent = 0;
   
   protected boolean m_ignoreACK = false; // when true, ACKs received for this message are ignored

   /**
    * An empty string means not yet formatted; the formatMessage implementations test its length to
    * build only once.
    */
   protected String   m_OriginalFormattedMsg = "";
   protected int    m_ResponseMessageSize = 0;
   protected GPSInfo  m_GPSInfo = null;

   public int  getResponseMessageSize(){ return m_ResponseMessageSize; }
   public boolean ACKRequired(){ return bRequiresACK; }
   public boolean requiresImmediateSend(){   return bRequiresImmediateSend; }
   public boolean synchronousResponseRequired(){ return bRequiresResponse; }
   public int     getMessageTag(){ return m_HeaderInfo.getMsgTag(); }
   public int     getMessageCode(){ return m_HeaderInfo.getMsgCode(); }
   public boolean hasGPSInfoSection(){ return bHasGPS; }
 
   /**
    * Counts only the payload and the header section text, not the delimiters or other sections.
    */
   public int getSize(){ return (m_Payload.length() + m_HeaderInfo.formatProtocolSection().length()); }
   public final HeaderInfo getHeaderInfo(){ return m_HeaderInfo; }
   public abstract String formatMessage();
   protected abstract void init();
   /**
    * Example: a 98-char buffer gives "98" (2 digits); 98+2=100 has 3 digits, so iLength becomes 3
    * and 101 is inserted, making the result exactly 101 chars. A 50-char buffer gets 52 inserted,
    * and the result is 52 chars.
    */
   protected String setMsgLength(StringBuffer strbuffer)
   {
        String strBufferMsg = strbuffer.toString();
        int mlength = strBufferMsg.length();
        String sLength = String.valueOf(mlength);
        int iLength = sLength.length();
        String s1 = String.valueOf(mlength + iLength);
        int i1 = s1.length();
        
        // the inserted length counts its own digits
        if(i1 > iLength)
           iLength++;
        
        // Index 1 puts the number just after the char 1 start marker.
        strbuffer.insert(1, mlength + iLength);
        return strbuffer.toString();
   }
   
   /**
    * Takes everything before the first char 3 as the header, with no check that a header is there.
    */
   public static HeaderInfo getMsgHeader(String strMsg)
   {
      String tokens[] = StringHelpers.split(strMsg,(char)3,false);
      return new HeaderInfo(tokens[0]);
   }
   
   /**
    * The int argument only selects this overload. Both char 2 and char 3 must appear past index 0;
    * otherwise it logs a warning and returns null, so callers must handle null.
    */
   public static HeaderInfo getMsgHeader(String strMsg, int dummy)
   {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
         RMLogger.getInstance().log(AbstractMessage.class, "Message from rmgate has HeaderField delimeter at position: "
            + strMsg.indexOf((char) 2) + " and Info/Sections start delimeter at: "
            + strMsg.indexOf((char) 3), RMLogger.DEBUG_CAT_DEV_ONLY);

      if (strMsg.indexOf((char) 2) > 0 && strMsg.indexOf((char) 3) > 0)
         return new HeaderInfo(strMsg.substring(0, strMsg.indexOf((char) 3)));
      else
      {
         if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
            RMLogger.getInstance().log(AbstractMessage.class, "Invalid Message - can't extract header info out of it. ",RMLogger.DEBUG_CAT_WARN);
         return null;
      }
   }
   
   public void setLastSentMiliseconds (long now)
   {
      // Later calls only move the last-sent time, so the first send time is kept for the whole
      // life of the message.
      if(m_FirstSent == 0)
         m_FirstSent = now;
      
      m_LastSent = now;
   }
   
   public long getLastSentMiliseconds(){   return m_LastSent; }
   public long getFirstSentMiliseconds(){   return m_FirstSent; }
   
   public void setOriginalFormattedMessage(String msgString){ m_OriginalFormattedMsg = msgString; }
   public String getOriginalFormattedMessage() { return m_OriginalFormattedMsg; }
   
   public void setRequiresImmediateSend(boolean immediate) { bRequiresImmediateSend = immediate; }
   public void setRequiresResponse(boolean response) { bRequiresResponse = response; }
   
   /**
    * Falls back to the empty GPS section when none is set, so the frame always has a GPS field.
    */
   public String formatGPSInfo()
   {
      if(m_GPSInfo != null)
         return m_GPSInfo.formatProtocolSection();
      return GPSInfo.getEmptyInfo().formatProtocolSection();
   }

   /**
    * Use to flag the message so any ACKs received are ignored
    */
   public void setIgnoreACK(boolean flag)
   {
      this.m_ignoreACK = flag;
   }
   
   /**
    * Indicates messages should not wait for an ACK.
    */
   public boolean hasBeenPurged()
   {
      // Returns the same flag setIgnoreACK sets.
      return m_ignoreACK;
   }
}
