package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.RMMobileClientException;

import java.util.Timer;

/**
 * A timer whose send task can be rescheduled.
 * Rescheduling cancels the current task and timer and schedules a new TimerSendTask
 * with the given delay and period.
 */
public class ReschedulableTimer extends Timer
{
    private TimerSendTask m_timerSendTask;
    private Timer m_timer;
    private MainAnchorPoint m_AnchorPt = null;
    private GPSManager gpsManager;
    
    public ReschedulableTimer(MainAnchorPoint pAnchor, GPSManager gpsMgr, TimerSendTask pTask )
    {
        m_AnchorPt = pAnchor;
        gpsManager = gpsMgr;
        // The constructor schedules nothing; schedule() or reschedule() must be called.
        m_timerSendTask = pTask;
        m_timer = new Timer();
        m_AnchorPt.logInfo("ReschedulableTimer", "ReschedulableTimer constructon done");
    }

    public void schedule(TimerSendTask pTask, long delay, long period)
    {
        m_timerSendTask = pTask;
        m_AnchorPt.logInfo("ReschedulableTimer", "scheduling timer for: " + delay + " milliseconds");
        // java.util.Timer throws IllegalStateException if this task was already scheduled or
        // cancelled, or if m_timer was cancelled.
        m_timer.schedule(m_timerSendTask, delay, period);
    }
    
    public void reschedule(long delay, long period)
    {
        try
        {
            if((m_timerSendTask != null) && (m_timer != null))
            {
                // A cancelled Timer or TimerTask cannot be scheduled again. That is why a fresh
                // task and a fresh timer are created below.
                m_timerSendTask.cancel();
                m_timer.cancel();
                m_AnchorPt.logFlow("ReschedulableTimer", "cencelling m_timerSendTask and m_timer");
            }
            m_AnchorPt.logFlow("ReschedulableTimer", "delay: " + delay + " period: " + period);
            // The task passed to schedule() is discarded, and a new TimerSendTask is built from
            // the anchor and the GPS manager.
            m_timerSendTask = new TimerSendTask(m_AnchorPt, gpsManager);
            m_timer = new Timer();
            m_timer.schedule(m_timerSendTask, delay, period);
        } catch (RMMobileClientException e)
        {
            m_AnchorPt.logWarn("ReschedulableTimer", "RMMobileClientException Rescheulable Timer");
            e.printStackTrace();
        }
    }
}
