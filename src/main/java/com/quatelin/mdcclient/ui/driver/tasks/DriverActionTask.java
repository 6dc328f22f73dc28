/*
 * Builds a driver action message from the event time, the driver action data and the latest GPS
 * fix, and hands it to the anchor point's outbound message queue. perform reads the device ID from
 * the anchor point's config data first and refuses to build anything without it. After the message
 * is built, every exit path releases the anchor point's message context ownership.
 */
package com.quatelin.mdcclient.ui.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class DriverActionTask
{
   private MainAnchorPoint m_AnchorPt = null;
   private EventTimeInfo m_EventTimeInfo = null;
   private DriverActionInfo m_DriverActionInfo = null;

   public DriverActionTask(MainAnchorPoint anchorPt, EventTimeInfo eventTimeInfo,
         DriverActionInfo driverActionInfo)
   {
      m_AnchorPt = anchorPt;
      m_EventTimeInfo = eventTimeInfo;
      m_DriverActionInfo = driverActionInfo;
   }

   public void perform() throws Exception
   {
      if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
         RMLogger.logOutput(this.getClass().getSimpleName(), "Inside DriverAction execute method.",
               RMLogger.DEBUG_CAT_INFO);

      String deviceId = m_AnchorPt.getConfigData().getDeviceID();
      if (deviceId == null)
      {
         String errMsg = "Unable to execute DriverActionTask - deviceId is null; configData has not been initialized.";
         if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
            RMLogger.logOutput(this.getClass().getSimpleName(), errMsg, RMLogger.DEBUG_CAT_ERROR);
         // This exit happens before the try block, so the finally release below does not run on
         // this path.
         throw new Exception(errMsg);
      }

      // Each call takes a fresh tag from MessageFormatter, so two performs never share one header
      // tag.
      HeaderInfo hi = new HeaderInfo( deviceId, 6,
            MessageFormatter.getNextMessageTag(), true, m_AnchorPt);
      DriverActionMessage oDriverActionMsg = new DriverActionMessage(hi, m_EventTimeInfo,
            m_DriverActionInfo, GPSManager.getLatestGPS(m_AnchorPt));

      try
      {
         // A false return from the queue becomes a WirelessClientException, so it goes through the
         // same warning log and rethrow as an exception thrown by the queue itself.
         if (!(m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(oDriverActionMsg, false)))
         {
            throw( new WirelessClientException("Unable to queue outbound message."));
         }
      }
      catch (Exception e)
      {
         // Queue failures are logged here and then thrown on to the caller.
         if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
            RMLogger.logOutput(this.getClass().getSimpleName(),
                  "Caught Exception trying to send driver action message.", RMLogger.DEBUG_CAT_WARN);
         throw e;
      }
      finally
      {
         // This runs after a successful enqueue and after any queuing exception, before that
         // exception reaches the caller.
         m_AnchorPt.m_MsgCntxt.releaseOwnership();
      }
   }
}
