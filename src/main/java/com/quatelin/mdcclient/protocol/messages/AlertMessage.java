/*
 * Builds an alert frame from header, event time, alert and GPS sections, all given to the
 * constructor, which formats the frame at once. The class declares its own m_OriginalFormattedMsg,
 * m_GPSInfo and m_HeaderInfo, which hide the base fields, and overrides the accessors to read its
 * own copies. It never asks for an ACK or a response, and immediate send stays off until
 * immediateSend(true) is called.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.protocol.sections.AlertInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class AlertMessage
   extends AbstractMessage
{
   private String m_OriginalFormattedMsg = "";
   private EventTimeInfo   m_EventTime;
   private AlertInfo      m_AlertInfo;
   private boolean      m_ImmediateSend = false; // default false; set through immediateSend()
   private GPSInfo      m_GPSInfo;
   private HeaderInfo     m_HeaderInfo;

  public AlertMessage(HeaderInfo hdrInfo, EventTimeInfo timeInfo, AlertInfo alertInfo, GPSInfo gpsInfo)
   {
      m_HeaderInfo = hdrInfo;
      // Base methods such as getMessageCode, getHeaderInfo and getSize read the base field, so
      // both copies are set.
      super.m_HeaderInfo = hdrInfo;
      m_EventTime = timeInfo;
      m_AlertInfo = alertInfo;
      m_GPSInfo = gpsInfo;
    // init() is not called; the overridden getters below supply the flag values instead.
    formatMessage();
  }

   public int getMessageTag() { return m_HeaderInfo.getMsgTag(); }
   public int getResponseMessageSize(){ return 0; }
 
   public boolean ACKRequired()
   {
      return false;
   }   
   
   @Override
   public String formatMessage()
   {
      if(m_OriginalFormattedMsg.length() <= 0)
      {
         StringBuffer buffer = new StringBuffer();
         buffer.append((char)1);
         buffer.append(m_HeaderInfo.formatProtocolSection());
         buffer.append((char)3);
         // Sections are separated by char 4; the GPS section is written directly with no empty
         // fallback, so gpsInfo must be non-null.
         buffer.append(m_EventTime.formatProtocolSection());
         buffer.append((char)4);
         buffer.append(m_AlertInfo.formatProtocolSection());
         buffer.append((char)4);
         buffer.append(m_GPSInfo.formatProtocolSection());
         buffer.append((char)5);
         m_OriginalFormattedMsg = setMsgLength(buffer);
      }
      
      return m_OriginalFormattedMsg;
   }
   
   public boolean synchronousResponseRequired(){ return false; }
   public boolean requiresImmediateSend()
   {
      return m_ImmediateSend;
   }
   
   public void immediateSend(boolean send) {   m_ImmediateSend = send;}
   
   /**
    * Reads this class's cached text, not the base field.
    */
   public String getOriginalFormattedMessage(){ return m_OriginalFormattedMsg;   }
   protected void init()
   {}

   public boolean hasGPSInfoSection(){ return true; }
}
