/*
 * Once a minute, writes the current time into every registered clock label, using 24-hour or
 * 12-hour AM/PM format according to the anchor's setting. The timer is scheduled as soon as it is
 * constructed. Labels registered later through addClock are updated on the next tick. The label
 * list is shared between callers of addClock and the timer thread, and both lock it while they use
 * it.
 */
package com.quatelin.mdcclient.threadtasks;

import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.ui.components.labels.RMFontLabel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ClockTask extends Timer {
    private SimpleDateFormat m_DisplayFormat;
    private Vector<RMFontLabel> m_ClockLabels;

    public ClockTask() {
        // Fire every 60 seconds; the first run is delayed until the start
        // of the next full minute.
        long delay = 60000 - (System.currentTimeMillis() % 60000);
        this.schedule(new ClockTask.Task(), delay, 60000);
        m_ClockLabels = new Vector<RMFontLabel>();
    }

    public void addClock(RMFontLabel clock) throws NullPointerException {
        if (clock == null) {
            throw new NullPointerException("Unititialized clock label.");
        }

        synchronized (m_ClockLabels) {
            // Removing and re-adding moves a repeated label to the end, so each label is held only
            // once.
            if (m_ClockLabels.contains(clock)) {
                m_ClockLabels.remove(clock);
            }
            m_ClockLabels.add(clock);
        }
    }

    private class Task extends TimerTask {
        private String m_ThreadName;

        public Task() {
            m_ThreadName = "ClockTask";
        }

        public void run() {
            // The thread name carries the number of labels at the moment of the tick.
            Thread.currentThread().setName(m_ThreadName + " - " + m_ClockLabels.size());

            // The format is rebuilt on every tick, so a change to the 24-hour setting takes effect
            // at the next minute.
            if (RMMobile.getAnchor().is24HourDisplay()) {
                m_DisplayFormat = new SimpleDateFormat("HH:mm", Locale.US);
            } else {
                // In the US locale this gives text such as "03:07PM".
                m_DisplayFormat = new SimpleDateFormat("hh:mma", Locale.US);
            }
            synchronized (m_ClockLabels) {
                for (RMFontLabel clock : m_ClockLabels) {
                    RMFontLabel timeFormat = clock;
                    timeFormat.setPreferredSize(timeFormat.getPreferredSize());
                    clock.setTextToLabel(m_DisplayFormat.format(new Date()));
                }
            }
        }
    }
}
