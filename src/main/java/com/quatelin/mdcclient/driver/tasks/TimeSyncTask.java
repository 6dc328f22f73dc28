package com.quatelin.mdcclient.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.TimeSyncRequestMessage;
import com.quatelin.mdcclient.protocol.messages.TimeSyncResponseMessage;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.TimeSyncResponseInfo;

/**
 * <code>TimeSyncTask</code> sends a <code>TimeSyncRequestMessage</code> and waits
 * for a <code>TimeSyncResponseMessage</code>. If one is not received before the
 * TTL expires, the message is resent. After the configured number of
 * retries not getting a <code>TimeSyncResponseMessage</code>, an exception
 * is thrown. This task assumes that the <code>anchor</code> is ready to
 * transmit and receive messages.
 */
public class TimeSyncTask {

  /**
   * Read once at construction; a null value makes perform() throw before anything is sent.
   */
  private String m_DeviceID;

  private int m_TotalRetryCount;

  /**
   * Counts requests across the recursive retries of perform(). It is never reset, so calling
   * perform() again on the same instance continues from the earlier count.
   */
  private int m_CurrentTryNum = 0;

  /**
   * Standard constructor. The device id and retry limit are read from the config data of the
   * global anchor point.
   * 
   * @param anchor MainAnchorPoint object instance
   */
  public TimeSyncTask(MainAnchorPoint anchor) {
    m_DeviceID = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
    m_TotalRetryCount = MainAnchorPoint.getAnchor().getConfigData().getRetryLimit();
  }

  /**
   * Outcomes: it returns with the time synchronized, returns after an ACK with the time marked
   * unsynchronized, or throws. On every path after ownership is taken, the message context is
   * released before returning or throwing.
   */
  public void perform() throws WirelessClientException, InterruptedException, Exception {
    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2) {
      RMLogger.logOutput("TimeSyncTask", "Syncing time with sever...", RMLogger.DEBUG_CAT_INFO);
    }

    if (m_DeviceID == null) {
      String errMsg = "Unable to execute TimeSyncTask - deviceId is null; configData has not "
          + "been initialized.";
      RMLogger.logOutput("TimeSyncTask", errMsg, RMLogger.DEBUG_CAT_WARN);
      throw new WirelessClientException(errMsg);
    }
    // Polls every 100 ms, with no limit, until the outbound queue is empty before building the
    // request.
    while (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty()) {
      java.lang.Thread.sleep(100);
    }
    HeaderInfo oHeader = new HeaderInfo(m_DeviceID, MessageFormatter.CMD_TIMESYNC_REQUEST_MSGCODE,
        MessageFormatter.getNextMessageTag(), true, MainAnchorPoint.getAnchor());
    TimeSyncRequestMessage timeSyncMsg = new TimeSyncRequestMessage(MainAnchorPoint.getAnchor(),
        oHeader);

    /* This is to give control of message context to TimeSyncTask */
  
    if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership("TimeSyncTask")) {
      // If the context is still held under this class's simple name, for example by an earlier
      // run, the outbound sender is asked to release it. Ownership is then tried up to three times
      // in all, 100 ms apart. The literal "TimeSyncTask" above must stay equal to getSimpleName().
      if (MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner().equals(
          this.getClass().getSimpleName()))
        MainAnchorPoint.getAnchor().getOutboundMsgMgr().makeOBSenderReleaseOwnership();
      Thread.sleep(100); // give time to turn context status from busy to free

      if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass().getSimpleName())) {
        // if busy, then wait for 100ms until the message context is released by
        // any previous context
        Thread.sleep(100);
        // If still busy, throw an error since the same application level
        // message type should not exchange through the message context
        if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass().getSimpleName())) {
          String error = "Please try again to login! Error trying to sync Time with server; "
              + "could not get control of MessageContext. ";
          // Throw exception so calling process will retry
          throw new WirelessClientException(error);
        }
      }
    }

    // send the constructed message to the outbound message manager
    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
      RMLogger.logOutput("TimeSyncTask",
          "Sending TimeSync request message: " + timeSyncMsg.formatGPSInfo(), RMLogger.DEBUG_CAT_FLOW);
    }
    AppClock appClock = AppClock.getInstance();
    // The app clock is set to system time here, so the request and response timestamps below are
    // read from the same clock.
    appClock.setCurrentMiliseconds( System.currentTimeMillis() );
    long systemTimeAtTimeSyncRequest = AppClock.getCurrentMiliseconds();
    m_CurrentTryNum++;
    if (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(timeSyncMsg, false)) {
      MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
      throw new WirelessClientException("Unable to queue outbound message.");
    }

    // log entry for debugging purpose
    RMLogger.logOutput("TimeSyncTask", "TimeSyncRequestMsg: " + timeSyncMsg.formatMessage()
        + " sent at: " + RMLogger.getFormattedTime(systemTimeAtTimeSyncRequest),
        RMLogger.DEBUG_CAT_FLOW);
    /*
     * sleep for 250ms and check Response received or TTL expired
     */
    while (!MainAnchorPoint.getAnchor().m_MsgCntxt.responseReceived()
        && !MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired()) {
      try {
        java.lang.Thread.sleep(250);
      } catch (InterruptedException e) {
        MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
        throw e;
      }

      // An ACK in place of a TimeSync response means the server will not supply a time. The task
      // marks the time as unsynchronized, terminates the app clock, releases the context and
      // returns normally, so logon goes on with system time.
      if (MainAnchorPoint.getAnchor().m_MsgCntxt.validACK()) {
        String error = "*** ACK received instead of a TimeSync response thus implying that "
            + "rmwagent is communicating with an rmgate prior rmgate v6.3.00_precut#1. "
            + "So rmwagent will not set (synchronized with server) App-time and will use "
            + "System Time.";
        MainAnchorPoint.getAnchor().setTimeSynchronizedWithServer(false);
        RMLogger.logOutput("TimeSyncTask", error, RMLogger.DEBUG_CAT_ERROR);
        appClock.terminate(true);
        MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
        return;
      }
    }
    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
      RMLogger.logOutput("TimeSyncTask", "Either TTL has expired or received a TimeSync Response",
          RMLogger.DEBUG_CAT_FLOW);
    }
    // Ownership must be released before the retry, because the recursive perform() takes it again.
    // With a retry limit of 3, three requests are sent and the third timeout throws. A limit of 0
    // or 1 throws on the first timeout.
    if (MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired()) {
      MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();

      String s = ("Current try of: " + m_CurrentTryNum + " out of: " + m_TotalRetryCount
          + " failed. Sending request again.");
      if (m_CurrentTryNum >= m_TotalRetryCount) {
        throw new WirelessClientException("Unable to sync time with server; can not proceed to logon!");
      } else {
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
          RMLogger.logOutput("TimeSyncTask", "Resending timesync request - currentyTryNum: "
              + m_CurrentTryNum + " out of: " + m_TotalRetryCount, RMLogger.DEBUG_CAT_FLOW);
        }
        perform();
        // the retry has already handled the response
        return;
      }
    }

    // The cast throws ClassCastException if the context holds a response of another type.
    TimeSyncResponseMessage oTimeSyncResponseMessage = (TimeSyncResponseMessage) MainAnchorPoint
        .getAnchor().m_MsgCntxt.getResponseMessage();
    MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();

    // Null means the loop ended because a response was flagged as received, yet no response
    // message was stored.
    if (null == oTimeSyncResponseMessage) {
      String error = "Timesync response not received properly within the TTL; can not proceed to "
          + "logging on to RMMobile. Please try again!";
      throw new WirelessClientException(error);
    }

    TimeSyncResponseInfo oTimeSyncResponseInfo = oTimeSyncResponseMessage
    .getTimeSyncResponseInfo();
    long systemTimeAtTimeSyncResponse = AppClock.getCurrentMiliseconds(); 

    // log entry for debugging purpose
    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
      RMLogger.logOutput("TimeSyncTask", "TimeSync Response: " + oTimeSyncResponseInfo.toString()
          + " received at: " + RMLogger.getFormattedTime(systemTimeAtTimeSyncResponse),
          RMLogger.DEBUG_CAT_INFO);
    }

    // Server time plus half the round trip. If the request is sent at 1000 and the response read
    // at 1600, the result is server time + 300. Math.abs makes the order of subtraction
    // irrelevant.
    long currentServerTime = (oTimeSyncResponseInfo.getServerTime() + Math.abs(systemTimeAtTimeSyncRequest
        - systemTimeAtTimeSyncResponse) / 2);
    AppClock.getInstance().setCurrentMiliseconds(currentServerTime);
    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
      RMLogger.logOutput( this.getClass().getSimpleName(), "CurrentServerTime computed and set "
        + "to device time is: " + AppClock.getCurrentMiliseconds() + " - "
        + RMLogger.getFormattedTime(AppClock.getCurrentMiliseconds()), RMLogger.DEBUG_CAT_INFO);
    }
    MainAnchorPoint.getAnchor().setTimeSynchronizedWithServer(true);
  }
}
