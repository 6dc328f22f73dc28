/*
 * Builds the device's configuration request: header, event time, login request, config data,
 * device info and GPS sections, separated by char 4. createMessage() gathers these from the
 * anchor, and request() queues the message on the outbound manager only when configuration is
 * complete. The constructor runs init(), whose ACK flag follows the header's ack bit, and then
 * formats once.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.sections.DeviceInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LoginRequestInfo;

import java.util.Date;

public class ConfigRequestMessage
      extends AbstractMessage
{
   private EventTimeInfo      oEventTime;
   private LoginRequestInfo   oLoginInfo;
   private ConfigData         oConfInfo;
   private DeviceInfo         oDeviceInfo;
   
   public ConfigRequestMessage(HeaderInfo oHdr, 
                                 EventTimeInfo oEvent, 
                                 LoginRequestInfo oLoginReq, 
                                 ConfigData oDeviceConf,
                                 DeviceInfo oDeviceInfo,
                                 GPSInfo gpsInfo)
   {
      m_HeaderInfo = oHdr;
      oEventTime = oEvent;
      oLoginInfo = oLoginReq;
      oConfInfo = oDeviceConf;
      this.oDeviceInfo = oDeviceInfo;
      m_GPSInfo = gpsInfo;
       
       init();
       formatMessage();
   }
   
   protected void init()
   {
      bRequiresImmediateSend = false;
      bRequiresResponse = false;
      // createMessage passes true for the ack bit, so requests built there require an ACK.
      bRequiresACK = m_HeaderInfo.AckRequired();
      bHasGPS = false;
      m_ResponseMessageSize = 255;
   }

   public String formatMessage()
   {
      if(m_OriginalFormattedMsg.length() > 0)
         return m_OriginalFormattedMsg;
      
      StringBuffer strbuffer = new StringBuffer();
      strbuffer.append((char)1);
      strbuffer.append(m_HeaderInfo.formatProtocolSection());
      strbuffer.append((char)3);
      strbuffer.append(oEventTime.formatProtocolSection());
      strbuffer.append((char)4);
      
      // A null login or device info leaves its slot empty but still writes the char 4 separator,
      // so later sections keep their positions.
      if(oLoginInfo != null)
         strbuffer.append(oLoginInfo.formatProtocolSection());
      strbuffer.append((char)4);
      // Config data has no null check and must be supplied.
      strbuffer.append(oConfInfo.formatProtocolSection());
      strbuffer.append((char)4);
      
      if(oDeviceInfo != null)
         strbuffer.append(oDeviceInfo.formatProtocolSection());

      strbuffer.append((char)4);

      // Same fallback as formatGPSInfo; createMessage passes null here, so it sends the empty GPS
      // section.
      if(m_GPSInfo!= null)
         strbuffer.append(formatGPSInfo());
      else
         strbuffer.append(GPSInfo.getEmptyInfo().formatProtocolSection());

      strbuffer.append((char)5);
      m_OriginalFormattedMsg = setMsgLength(strbuffer);

      
      return m_OriginalFormattedMsg;
   }
   
   public static ConfigRequestMessage createMessage()
   {
      HeaderInfo oHeader = new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
                                          MessageFormatter.CONFIGREQUESTMSG,
                                          MessageFormatter.getNextMessageTag(),
                                             true);
      EventTimeInfo oEvent ;
      // Uses AppClock time only once the clock is synchronized with the server; otherwise the
      // device's own clock.
      if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
      {
         oEvent = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()));
      }
      else
      {
         oEvent = new EventTimeInfo(new Date());
      }
      // The login request carries two empty strings.
      LoginRequestInfo oLoginReq = new LoginRequestInfo("","");
      ConfigData oDeviceConf = MainAnchorPoint.getAnchor().getConfigData();
      DeviceInfo oDeviceInfo = new DeviceInfo();

      return new ConfigRequestMessage(oHeader,oEvent,oLoginReq,oDeviceConf,oDeviceInfo,null);
   }

   /**
    * Returns false without queuing when configuration is incomplete; any exception from
    * enqueueOutboundMsg propagates to the caller.
    */
   public boolean request()
      throws Exception
   {
      boolean outboundput = false;

      if(MainAnchorPoint.getAnchor().getConfigData().isConfigurationComplete())
      {
         outboundput = MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(this,false);
      }
      else
      {
         RMLogger.getInstance().w(this, "failed to send config request since there's no config input; please check settings");
         outboundput = false;
      }

      // Logs the outcome on both paths.
      RMLogger.getInstance().i(this, "sending config request outbound: " + outboundput);
      return outboundput;
   }
}
