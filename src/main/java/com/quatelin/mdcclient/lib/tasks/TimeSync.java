/*
 * Synchronizes the application clock with the server and sends heartbeats. Both do it by putting a
 * time-sync request on the shared outbound message manager and polling the shared message context
 * for the reply. perform, reached through execute when the device is online, waits for the
 * outbound queue to drain and takes ownership of the message context. It then enqueues the
 * request, polls until a response, ACK or TTL expiry, and sets the app clock to the server time
 * plus half the round trip. performHeartbeat follows the same path but records the heartbeat time
 * and resends itself on timeout up to the retry limit. onFinished may redisplay the login pane and
 * uses the static updateLocked and retry flags with a background countdown thread to allow one
 * deferred re-run.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listener.OutboundMessageSender;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.RMConnectivityStatusUtils;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.TimeSyncRequestMessage;
import com.quatelin.mdcclient.protocol.messages.TimeSyncResponseMessage;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.TimeSyncResponseInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.LoginPane;
import com.quatelin.mdcclient.ui.components.containers.panes.Pane;
import com.sun.lwuit.Display;

/**
 * Subclass of AndroidTaskImpl whose execute and onFinished overrides hold the task's work and
 * follow-up; lockCountdown starts new instances through run().
 */
public class TimeSync extends AndroidTaskImpl
{
    /**
     * Prefix for most error texts in perform; the null-response message omits it.
     */
    private static String errorUnableToConnect = "Unable to Connect with Server: ";
    /**
     * Static, so shared by every TimeSync instance and by the countdown thread; volatile so that
     * thread sees writes made in onFinished. retry records that another onFinished arrived while
     * the login refresh was locked.
     */
    static volatile boolean retry;
    /**
     * True from the moment onFinished shows a fresh LoginPane until the countdown thread clears it
     * about 30 seconds later.
     */
    static volatile boolean updateLocked;

    /**
     * The value 15 is only a default, since both constructors overwrite it with the configured
     * retry limit; only performHeartbeat reads it, to cap resends.
     */
    private int m_TotalRetryCount = 15;
    /**
     * Counts sends on this instance; the heartbeat resend recurses on the same instance, so the
     * count keeps growing across resends.
     */
    private int m_CurrentTryNum = 0;

    private String m_DeviceID;
    private RMLogger m_RMLogger;
    /**
     * When true, failures in perform are shown in an error dialog and the method returns; when
     * false they are thrown as WirelessClientException.
     */
    private boolean tellDriver = false;

    /**
     * Milliseconds the countdown thread holds updateLocked, spent as 30 sleeps of 1000 ms.
     */
    final int MAX_TIME = 30000;

    /**
     * Used by the countdown thread; tellDriver stays false so failures throw, and the anchor's
     * background-process flag is left untouched.
     */
    public TimeSync()
    {
        m_DeviceID = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
        m_TotalRetryCount = MainAnchorPoint.getAnchor().getConfigData().getRetryLimit();
        m_RMLogger = RMLogger.getInstance();
    }

    /**
     * Passes the progress text and tellDriver to the base class, and marks the anchor as a
     * background process when the driver is not being told.
     */
    public TimeSync(boolean tellDriver)
    {
        super("Contacting Server. Please Wait...", tellDriver);
        m_DeviceID = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
        m_TotalRetryCount = MainAnchorPoint.getAnchor().getConfigData().getRetryLimit();
        m_RMLogger = RMLogger.getInstance();

        this.tellDriver = tellDriver;
        MainAnchorPoint.getAnchor().setBackgroundProcess(!tellDriver);
    }


    public void perform() throws Exception, WirelessClientException
    {
        // Cleared first so every early return or throw leaves the app treated as not synchronized;
        // only the final success path sets it back to true.
        MainAnchorPoint.getAnchor().setTimeSynchronizedWithServer(false);

        m_RMLogger.i(this, "Syncing time with server...");
        // A missing device id always throws, even when tellDriver is set.
        if (m_DeviceID == null)
        {
            String errorText = errorUnableToConnect + "TimeSync - deviceId is null; configData has not been initialized.";
            m_RMLogger.w(this, errorText);

            throw new WirelessClientException(errorText);
        }

        ConfigData configData = MainAnchorPoint.getAnchor().getConfigData();
        int ttlWaitTime = 15;
        if (configData != null)
            ttlWaitTime  = configData.getTTL();
        // TTL is in seconds, but this is in 1/10th seconds
        if (ttlWaitTime <= 0)
            ttlWaitTime = 15;
        // Converts seconds to 100 ms ticks, e.g. a TTL of 15 becomes 150 ticks, about 15 seconds
        // of waiting; a missing config or non-positive TTL falls back to 15.
        ttlWaitTime *= 10;
        waitToClearOutboundQueue(ttlWaitTime);
        // If the wait timed out, purgeGpsNTimeSyncOutboundMessageQueue is called before the queue
        // is checked again.
        if(!MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty())
        	MainAnchorPoint.getAnchor().getOutboundMsgMgr().purgeGpsNTimeSyncOutboundMessageQueue() ;
        // Anything still queued after the purge aborts the sync before a header or message tag is
        // created.
        if (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty())
        {
            String errorText = errorUnableToConnect + "OutboundQueue has stacked messages for server, so can not execute TimeSync.";
            m_RMLogger.w(this, errorText);
            if (!tellDriver)
                throw new WirelessClientException(errorText);
            UIController.getInstance().showException(AlertsText.error(), errorText);
            return;
        }

        // The header is built before ownership is taken, so a message tag is used up even if
        // ownership later fails.
        HeaderInfo headerInfo = new HeaderInfo(m_DeviceID, MessageFormatter.CMD_TIMESYNC_REQUEST_MSGCODE, MessageFormatter.getNextMessageTag(), true);
        TimeSyncRequestMessage timeSyncRequestMessage = new TimeSyncRequestMessage(MainAnchorPoint.getAnchor(), headerInfo);

        // The message context must be owned before enqueueing; once ownership succeeds, each
        // explicit return and throw below releases it.
        if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership("TimeSync"))
        {
            // If the owner is this class or OutboundMessageSender, the outbound manager is asked
            // to make the sender release it; any other owner is only logged. Two more attempts
            // follow 100 ms apart, so ownership is tried at most three times over about 200 ms.
            if (MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner().equals(getClass().getSimpleName())
                    || MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner().equals(OutboundMessageSender.class.getSimpleName()))
            {
                MainAnchorPoint.getAnchor().getOutboundMsgMgr().makeOBSenderReleaseOwnership();
            }
            else
            {
                m_RMLogger.i(this, "MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner(): "
                        + MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner());
            }
            Thread.sleep(100);
            if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(getClass().getSimpleName()))
            {
                Thread.sleep(100);  // and retry again to take ownership
                if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(getClass().getSimpleName()))
                {
                    String errorText = errorUnableToConnect + "Could not get control of MessageContext for TimeSync.";
                    m_RMLogger.w(this, errorText);
                    if (!tellDriver)
                        throw new WirelessClientException(errorText);
                    UIController.getInstance().showException(AlertsText.error(), errorText);
                    return;
                }
            }
        }

        m_RMLogger.f(this, "Sending TimeSync request message: " + timeSyncRequestMessage.formatGPSInfo());

        long timeSyncRequestTime = 0l;
        AppClock appClock = AppClock.getInstance();
        // The clock is reset before the request time is read, so request and response times are
        // measured on the same AppClock base.
        appClock.reset();
        timeSyncRequestTime = AppClock.getCurrentMiliseconds();
        // Only performHeartbeat compares this count against the retry limit; perform never
        // resends.
        m_CurrentTryNum++;

        // Ownership is released before the failure is reported, since nothing will answer an
        // unqueued request.
        if (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(timeSyncRequestMessage, false))
        {
            MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
            String errorText = errorUnableToConnect + "Can not queue outbound Timesync message.";
            m_RMLogger.w(this, errorText);
            if (!tellDriver)
                throw new WirelessClientException(errorText);
            UIController.getInstance().showException(AlertsText.error(), errorText);
            return;
        }

        m_RMLogger.f(this,"TimeSyncRequestMsg: " + timeSyncRequestMessage.formatMessage() + " sent at: "
                + MainAnchorPoint.getAnchor().getFormattedTime(timeSyncRequestTime));

        // Polls every 250 ms; the loop ends on a response or TTL expiry, and a valid ACK ends it
        // early through the return below.
        while (!MainAnchorPoint.getAnchor().m_MsgCntxt.responseReceived()
                && !MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired())
        {
            Thread.sleep(250);

            if (MainAnchorPoint.getAnchor().m_MsgCntxt.validACK())
            {
                MainAnchorPoint.getAnchor().setTimeSynchronizedWithServer(false);
                // for rmwagent applications meant to communicate with older version of 'rmgate' ( PRIOR rmgate v6.3.00_precut#1 ), ack will be received once
                // successfully queued by the server instead of time_sync_response message; so set(synchronized with server) App-time flag to false, and use System time.
                m_RMLogger.e(this,"*** ACK received instead of a TimeSync response thus implying that rmwagent is communicating with an rmgate prior rmgate v6.3.00_precut#1. So rmwagent will not set (synchronized with server) App-time and will use System Time.");
                appClock.terminate(true);  // stop clock thread
                MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
                // Returns normally, so execute finishes without error while the synchronized flag
                // stays false and the clock thread is stopped.
                return;
            }
        }

        if (MainAnchorPoint.getAnchor().m_MsgCntxt.responseReceived())
        {
            m_RMLogger.f(this, "Received a TimeSync Response.");
        }

        // Checked after the loop regardless of responseReceived, so a response that arrives
        // together with TTL expiry is still handled as a timeout.
        if (MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired())
        {
            MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
            String errorText = errorUnableToConnect + "TimeSync timeout expired.";
            m_RMLogger.w(this, errorText);
            if (!tellDriver)
                throw new WirelessClientException(errorText);
            UIController.getInstance().showException(AlertsText.error(), errorText);
            return;
        }

        // Reads whatever response the context holds and casts it to TimeSyncResponseMessage.
        TimeSyncResponseMessage timeSyncResponseMessage = (TimeSyncResponseMessage) MainAnchorPoint.getAnchor()
                .m_MsgCntxt.getResponseMessage();

        if (timeSyncResponseMessage == null)
        {
            MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
            String errorText = "Timesync response was null!";
            m_RMLogger.w(this, errorText );
            if (!tellDriver)
                throw new WirelessClientException(errorText );
            UIController.getInstance().showException(AlertsText.error(), errorText);
            return;
        }
        m_RMLogger.i(this, "TimeSync response was not null...");
        // Ownership is released as soon as the response is taken, before any parsing or clock
        // work.
        MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();

        TimeSyncResponseInfo timeSyncResponseInfo = timeSyncResponseMessage
                .getTimeSyncResponseInfo();
        long timeSyncResponseTime = AppClock.getCurrentMiliseconds();

        m_RMLogger.i(this, "TimeSync Response: "
                + timeSyncResponseInfo.toString() + " received at: "
                + MainAnchorPoint.getAnchor().getFormattedTime(timeSyncResponseTime));

        // Round trip on the app clock; Math.abs keeps it non-negative even if the second reading
        // is earlier than the first.
        long differenceRequestResponse = Math.abs(timeSyncRequestTime - timeSyncResponseTime);

        long waitTimeRequestResponse = differenceRequestResponse / 2;

        // Half the round trip is assumed to be the one-way delay, e.g. sent at 1000 and received
        // at 1400 gives 400, so 200 is added and a server time of 50000 becomes 50200.
        long serverTime = timeSyncResponseInfo.getServerTime();

        serverTime += waitTimeRequestResponse;

        AppClock.getInstance().setCurrentServerTime(serverTime);
        m_RMLogger.i(this, "CurrentServerTime computed and set to device time is: "
                + AppClock.getCurrentMiliseconds() + " - "
                + MainAnchorPoint.getAnchor().getFormattedTime(AppClock.getCurrentMiliseconds()));

        // Reached only after the clock has been set from the server response.
        MainAnchorPoint.getAnchor().setTimeSynchronizedWithServer(true);
    }

    /**
     * waitTime is counted in 100 ms ticks and returns silently on timeout, leaving the caller to
     * check the queue. popMsgCounter starts at 10 and logs when it drops below zero, so the queue
     * state is logged once every 11 ticks, about every 1.1 seconds.
     */
    private void waitToClearOutboundQueue( int waitTime ) throws InterruptedException
    {
        int waitTimeRemaining = waitTime;
	      int sleepLoopSpeed = 100;
        int popHowOfte = 10;
        int popMsgCounter = popHowOfte;

        while (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty()
                && waitTimeRemaining > 0)
        {
            Thread.sleep(sleepLoopSpeed);  // let the queue empty...
            waitTimeRemaining--;
            popMsgCounter--;
            if (popMsgCounter < 0)
            {
                m_RMLogger.i(this, "isOutboundMsgQueueEmpty: " + MainAnchorPoint.getAnchor()
                        .getOutboundMsgMgr().isOutboundMsgQueueEmpty() + " - Queue Size = " + MainAnchorPoint
                        .getAnchor().getOutboundMsgMgr().getOutboundQueueSize());
                popMsgCounter = popHowOfte;
            }
        }
    }

    /**
     * Sends the same time-sync request code as perform, but does not touch the synchronized flag
     * at the start or reset the app clock. Every failure throws, because tellDriver is not
     * consulted.
     */
    public void performHeartbeat() throws Exception, WirelessClientException
    {
        m_RMLogger.i(this, "Initiating HeartBeat with server...");
        if (m_DeviceID == null)
        {
            m_RMLogger.w(this, "Unable to execute HeartBeat - deviceId is null; configData has not been initialized.");

            throw new WirelessClientException(
                    "Unable to execute HeartBeat - deviceId is null; configData has not been initialized.");
        }

        // Waits at most 10 ticks of 100 ms, logging each tick; unlike perform, nothing is purged,
        // and a still-busy queue makes the heartbeat return quietly without error.
        int waitForEmptyOutboundQueueVal = 10;
	      int sleepLoopSpeed = 100;
        int itr = waitForEmptyOutboundQueueVal;

        while (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty() && itr > 0)
        {
            Thread.sleep(sleepLoopSpeed);  // let the queue empty...
	          itr--;
            m_RMLogger.i(this, "Heartbeat: isOutboundMsgQueueEmpty: "+ MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty() + " - "+ MainAnchorPoint.getAnchor().getOutboundMsgMgr().getOutboundQueueSize());
        }

        if (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty())
        {
            m_RMLogger.i(this, "Heartbeat: OutboundQueue is not empty, Unable to perform Heartbeat. QueueSize: "  + " - " + MainAnchorPoint.getAnchor().getOutboundMsgMgr().getOutboundQueueSize());
            return;
        }

        HeaderInfo headerInfo = new HeaderInfo(m_DeviceID, MessageFormatter.CMD_TIMESYNC_REQUEST_MSGCODE,
                MessageFormatter.getNextMessageTag(), true);

        TimeSyncRequestMessage timeSyncRequestMessage = new TimeSyncRequestMessage(
                MainAnchorPoint.getAnchor(), headerInfo);

        // Same three-attempt ownership pattern as perform, but failing to get ownership always
        // throws.
        if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(getClass().getSimpleName()))
        {
            if (MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner().equals(getClass().getSimpleName())
                    || MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner()
                    .equals(OutboundMessageSender.class.getSimpleName()))
            {
                MainAnchorPoint.getAnchor().getOutboundMsgMgr().makeOBSenderReleaseOwnership();
            }
            else
            {
                m_RMLogger.i(this,
                        "MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner(): "
                        + MainAnchorPoint.getAnchor().m_MsgCntxt
                                .getMsgContextOwner());
            }
            Thread.sleep(100);
            if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(getClass().getSimpleName()))
            {
                Thread.sleep(100);  // and retry again to take ownership
                if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(getClass().getSimpleName()))
                {
                    throw new WirelessClientException(
                            "Error trying to send HeartBeat to server; could not get control of MessageContext. ");
                }
            }
        }

        m_RMLogger.f(this, "Sending HeartBeat request message: "
                + timeSyncRequestMessage.formatGPSInfo());

        long timeSyncRequestTime = 0l;
        // Read without resetting the clock; this value later becomes the recorded heartbeat time.
        timeSyncRequestTime = AppClock.getCurrentMiliseconds();

        m_CurrentTryNum++;

        if (!MainAnchorPoint.getAnchor().getOutboundMsgMgr()
                .enqueueOutboundMsg(timeSyncRequestMessage, false))
        {
            MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
            throw new WirelessClientException("Unable to queue outbound HeartBeat message.");
        }

        m_RMLogger.f(this,
                "HeartBeatRequestMsg: " + timeSyncRequestMessage.formatMessage() + " sent at: "
                        + MainAnchorPoint.getAnchor().getFormattedTime(timeSyncRequestTime));

        while (!MainAnchorPoint.getAnchor().m_MsgCntxt.responseReceived()
                && !MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired())
        {
            Thread.sleep(250);

            // An ACK clears the synchronized flag but, unlike perform, leaves the app clock thread
            // running.
            if (MainAnchorPoint.getAnchor().m_MsgCntxt.validACK())
            {
                // for rmwagent running and communicating with an rmgate prior rmgate v6.3.00_precut#1, ack will be received once
                // successfully queued by the server instead of time_sync_response;
                // if received, just return & not set(synchronized with server) the App-time flag, and use System time instead.
                MainAnchorPoint.getAnchor().setTimeSynchronizedWithServer(false);

                m_RMLogger.e(this,
                        "*** ACK received instead of a HeartBeat response thus implying that rmwagent is communicating with an rmgate prior rmgate v6.3.00_precut#1. ");

                MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
                return;
            }
        }

        if (MainAnchorPoint.getAnchor().m_MsgCntxt.responseReceived())
        {
            m_RMLogger.f(this, "Received a HeartBeat Response.");
        }

        // Ownership is released before resending, because the recursive call must take it again.
        if (MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired())
        {
            MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();

            // Each recursive send increments the counter first, so with a limit of 3 the first two
            // timeouts resend and the third throws; a limit of 1 or less throws on the first
            // timeout.
            if (m_CurrentTryNum >= m_TotalRetryCount)
            {
                throw new WirelessClientException(
                        "Did not receive HeartBeat response. Re-try count exceeded.");
            }

            m_RMLogger.f(this, "Resending HeartBeat request - currentTryNum: "
                    + m_CurrentTryNum + " out of: " + m_TotalRetryCount);

            // The recursive call repeats the queue wait, ownership attempts and enqueue from the
            // start.
            performHeartbeat();
            return;
        }

        TimeSyncResponseMessage timeSyncResponseMessage = (TimeSyncResponseMessage) MainAnchorPoint
                .getAnchor().m_MsgCntxt.getResponseMessage();

        if (timeSyncResponseMessage == null)
        {
            MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
            throw new WirelessClientException("HeartBeat response was null!");
        }
        m_RMLogger.i(this, "HeartBeat response was not null...");
        MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();

        TimeSyncResponseInfo timeSyncResponseInfo = timeSyncResponseMessage
                .getTimeSyncResponseInfo();

        @SuppressWarnings("unused")
        long timeSyncResponseTime = AppClock.getCurrentMiliseconds();
        // The request time, not the response time, is stored as the last successful heartbeat.
        MainAnchorPoint.getAnchor().setLasSuccessfulHeartbeatTime(timeSyncRequestTime);
        String successfulHeartbeatTimeName = MainAnchorPoint.getAnchor()
                .getLastSuccessfulHeartbeatString();
        m_RMLogger
                .i(this,
                        "HeartBeat Response: " + timeSyncResponseInfo.toString() + " received at: "
                                + successfulHeartbeatTimeName);
    }

    @Override
    public void execute() throws Exception
    {
        // Offline devices skip the server entirely; the flag is cleared and no exception is
        // raised.
        if (RMConnectivityStatusUtils.isDeviceOnline())
        {
            perform();
        }
        else
        {
            MainAnchorPoint.getAnchor().setTimeSynchronizedWithServer(false);
        }
    }
    
    @Override
    public void onFinished()
    {
        // Runs connectivity tests and dismisses the progress dialog on every finish, before the
        // login-pane logic.
        RMConnectivityStatusUtils.runConnectivityTests();
        dismissProgressDialog();

        UIController uiController = UIController.getInstance();
        RMLogger.getInstance().f(this, "current panetype is: " + uiController.getCurrentPaneType() + " updateLocked: " + updateLocked + " retry: " + retry);
        // The login pane is rebuilt only when it is current, the virtual keyboard is hidden and no
        // refresh is locked; a fresh LoginPane then takes over the display.
        if (uiController.getCurrentPaneType() == Pane.PANETYPE_LOGIN && !Display.getInstance().isVirtualKeyboardShowing() && !updateLocked)
        {
            updateLocked = true;
            // retry is cleared when a new lock begins, so only an onFinished arriving during this
            // lock can request the follow-up sync.
            retry = false;
            UIController.getInstance().show(new LoginPane());
            lockCountdown();
        }
        else if (updateLocked && !retry)
        {
            RMLogger.getInstance().f(this, "setting retry");
            retry = true;
        }
    }

    /**
     * Starts a new thread on each call; synchronized only guards the start on this instance, not
     * the shared static flags.
     */
    private synchronized void lockCountdown()
    {
        new Thread(() ->
        {
            int toUnlock= MAX_TIME;
            // In this file only this thread clears updateLocked, so the loop normally runs the
            // full 30 seconds.
            while (updateLocked && toUnlock > 0) 
            {
                try 
                {
                    // only unlock if 30 seconds have passed
                    // this is a failsafe, if a null pointer results in the login page never being shown
                    // this will unlock it out of the exception thrown
                    Thread.sleep(1000);
                    toUnlock -= 1000;
                } 
                catch (InterruptedException ex) 
                {
                    RMLogger.getInstance().e(this, "failed to lock within TimeSync");
                }
            }
            // Cleared even when the loop ended by timeout, which frees the next onFinished to
            // rebuild the login pane.
            updateLocked = false;

            try 
            {
                // technically we should always be on the login pane here.  But just in case we are not, 
                // don't anoy the driver with an update like that.
                if (retry && UIController.getInstance().getCurrentPaneType() == Pane.PANETYPE_LOGIN && !Display.getInstance().isVirtualKeyboardShowing())
                {
                    TimeSync timeSync = new TimeSync();
                    timeSync.run();
                }
            }
            catch (Exception ex)
            {
                RMLogger.getInstance().e(this, "failed to start timesync within loop: " + UsefulTools.getExceptionStackTrace(ex));
            }
        }).start();
    }
}
