package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;

public class ConfigResponseMessage
   extends PropertyResponseMessage
{
   private LogonResponseInfo   m_logonResponseInfo;
   
   public ConfigResponseMessage(String strResponse, MainAnchorPoint anchor)
   {
      // Token 0 is the header and token 1 the logon response; both must be present.
      String[] tokens = splitUp(strResponse);

      m_AnchorPt = anchor;
      m_HeaderInfo = new HeaderInfo(tokens[0]);
      m_logonResponseInfo = new LogonResponseInfo(tokens[1]);
      
      // check units of measurement here and make sure it matches the units of measurement for the
      // mdc device settings
      
      // if device mdc set to meters
      if((int)(m_AnchorPt.getConfigData().getDeviceProperties() & 0x1000L) ==  4096)
      {
         // Converts only when the header units and the device setting disagree, so matching data
         // is kept as sent.
         if(!m_HeaderInfo.areUnitsSIMetric())
         {
            RMLogger.getInstance().w(this,"Device is set to SI but receiving data from RMGate that is in Imperial units; converting units to device settings");
            m_logonResponseInfo.convertUnitsToDeviceSettings();
         }
      }
      else
      {   // if device mdc set to non-meters (imperial)

         if(m_HeaderInfo.areUnitsSIMetric())
         {  // but headerinfo says gate is sending si or metric so we should convert
            RMLogger.getInstance().w(this,"Device is set to Imperial but receiving data from RMGate that is in SI units; converting units to device settings");
            m_logonResponseInfo.convertUnitsToDeviceSettings();
         }
      }
      init();
      
      RMLogger.getInstance().f(this,"done with LoginResponse Message - also set response info in configdate... ");
   }
   
   
   /**
    * Returns the logon info after any unit conversion.
    */
   public LogonResponseInfo getConfigResponseInfo(){ return m_logonResponseInfo; }
   
   
   public String toString()
   {
      return m_logonResponseInfo.toString();
   }
   

}
