/*
 * Builds and parses acknowledgement messages whose body is one message-tag section that echoes the
 * tag of the message being acknowledged. The two outgoing constructors read the device ID from the
 * anchor's config data, take a fresh tag from MessageFormatter and build a header with code 0x100
 * and the ack flag off. The string constructor rebuilds an ACK from received text. Every
 * constructor calls init(), and formatMessage() assembles the framed text once and then returns
 * the cached copy.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.MessageTagInfo;

public class ACKMessage
   extends AbstractMessage
{
   /**
    * Holds the echoed tag; getMessageEchoTag and toString read it, so every constructor sets it
    * before anything else.
    */
   private MessageTagInfo   m_MsgTagInfo = null;
   public static final int  ACKMSG = 0x100;
   
   
   public ACKMessage(int EchoMsgTag, MainAnchorPoint anchorpt)
      throws Exception
   {  
      m_MsgTagInfo = new MessageTagInfo(EchoMsgTag);
      
      m_AnchorPt = anchorpt;
      // A missing device ID throws before any header is built, so no ACK is created without a
      // sender ID.
      String strdeviceId = m_AnchorPt.getConfigData().getDeviceID();
      if(strdeviceId == null)
         throw new Exception("Error while processing ACK - deviceId is null; configData has not been initialized.");
      
      boolean bAck = false;
      // bAck is false, so the ACK itself never asks to be acknowledged; its own tag is a fresh one
      // from MessageFormatter, separate from the echoed tag.
      m_HeaderInfo = new HeaderInfo(strdeviceId, ACKMSG,MessageFormatter.getNextMessageTag(), bAck);
      init();
   }
   
   public ACKMessage(int EchoMsgTag, boolean isRMwAgent)
   throws  Exception
   {
      m_MsgTagInfo = new MessageTagInfo(EchoMsgTag);

      // Reads config through the static anchor rather than a passed one, and leaves m_AnchorPt
      // unset.
      String strdeviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
      if(strdeviceId == null)
         throw new Exception("Error while processing ACK - deviceId is null; configData has not been initialized.");

      boolean bAck = false;

      // The five-argument header, which carries the agent flag, is used only when isRMwAgent is
      // true; otherwise the header matches the first constructor's.
      if(isRMwAgent)
      {
         if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
            RMLogger.getInstance().log(this,"isRMwAgent msg, so turning on the Agent flag in Header ",RMLogger.DEBUG_CAT_DEV_ONLY);
         m_HeaderInfo = new HeaderInfo(strdeviceId, ACKMSG, MessageFormatter.getNextMessageTag(), bAck, isRMwAgent);
      }
      else
      {
         m_HeaderInfo = new HeaderInfo(strdeviceId,ACKMSG,MessageFormatter.getNextMessageTag(),bAck);
      }
      init();
   }

   public ACKMessage(String delimitedMsg)
   {
      // Char 3 is the separator formatMessage writes between header and tag section, so token 0 is
      // the header and token 1 the tag section; the text must hold at least two tokens.
      String []tokens = StringHelpers.split(delimitedMsg,(char)3,false);
      
      String hdr = tokens[0].trim();
      m_HeaderInfo = new HeaderInfo(hdr);
      
      m_MsgTagInfo = new MessageTagInfo(tokens[1].trim());
      init();
      // Fills the cached text right away from the parsed sections.
      formatMessage();
      
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_MSG_INCOMING) != 0)
         RMLogger.getInstance().log(this, "Created ACKMessage from RMGate...",RMLogger.DEBUG_CAT_MSG_INCOMING);
   }


   @Override
   public String formatMessage()
   {
      // Builds only while the cache is empty; later calls return the same string even if the
      // sections change.
      if(m_OriginalFormattedMsg.length() <= 0)
      {
         StringBuffer strbuffer = new StringBuffer();
         // Frame is char 1, header, char 3, tag section, char 5; setMsgLength then inserts the
         // total length right after char 1.
         strbuffer.append((char)1);
         strbuffer.append(m_HeaderInfo.formatProtocolSection());
         strbuffer.append((char)3);
         strbuffer.append(m_MsgTagInfo.formatProtocolSection());
         strbuffer.append((char)5);
         m_OriginalFormattedMsg = setMsgLength(strbuffer);
      }
      return m_OriginalFormattedMsg;
   }

   @Override
   protected void init()
   {
      
      // ACKs go out immediately and expect neither an ACK nor a response back.
      m_ResponseMessageSize = 0;
      bRequiresImmediateSend = true;
      bRequiresResponse = false;
      bRequiresACK = false;
      bHasGPS = false;

   }

   public int getMessageEchoTag()
   {
      return m_MsgTagInfo.getMessageEchoTag();
   }

   @Override
   public String toString()
   {
      return this.m_MsgTagInfo.toString();
   }

}
