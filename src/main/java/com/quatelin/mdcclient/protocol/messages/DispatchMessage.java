/*
 * Parses an incoming dispatch message: the header before the first char 3 and a DispatchMessageDO
 * built from the text after it. Accessors pass the DO's fields through. The ACK requirement
 * follows the header's ack bit, and formatMessage always returns an empty string.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

/**
* Processes Messages sent from dispatch to mdc
*/
public class DispatchMessage
   extends AbstractMessage
{
   private DispatchMessageDO m_DispatchMsgDO = null;
   
   public DispatchMessage(MainAnchorPoint anchor)
   {
      init();
   }

   public DispatchMessage(MainAnchorPoint anchor,String Message)
   {
      String []tokens = StringHelpers.split(Message,(char)3,false);
      
      String hdr = tokens[0];
      m_HeaderInfo = new HeaderInfo(hdr);

      // Uses the static anchor rather than the passed one; only token 1 is given to the DO, so any
      // further char-3-separated tokens are ignored.
      m_DispatchMsgDO = new DispatchMessageDO(MainAnchorPoint.getAnchor(), tokens[1]);
      init();
   }

   
    @Override
    protected void init()
    {
        bRequiresImmediateSend = false;
        // Reads the header, so init() must run after m_HeaderInfo is set, as it does at the end of
        // the two-argument constructor.
        bRequiresACK = m_HeaderInfo.AckRequired();
        bRequiresResponse = false;
        bHasGPS = false;
        m_ResponseMessageSize = 0; 
      
    }

   /**
    * These accessors read m_DispatchMsgDO, which only the two-argument constructor sets.
    */
   public boolean DriverRespRequired()
   {   return m_DispatchMsgDO.isResponseRequired();   }
   
   public boolean YesNoResponse()
   {   return m_DispatchMsgDO.isYesNoResponse();   }
   
   
   public String Message()
   {
      return m_DispatchMsgDO.getMessageText();
   }
   
   public String MessageID()
   {
      return m_DispatchMsgDO.getMessageID();
   }
   
   public String InstanceID()
   {
      return m_DispatchMsgDO.getMessageInstanceID();
   }
   
   public DispatchMessageDO getDispMsgDO()
   {  return m_DispatchMsgDO;   }
   
    public String formatMessage()
    {  // nothing to format for this message
        return "";
    }


}
