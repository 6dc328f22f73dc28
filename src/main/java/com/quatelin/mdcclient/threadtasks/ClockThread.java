/*
 * Runs a background thread that refreshes one clock label once a second. On each tick it reads the
 * 12/24 hour setting from the anchor. It then formats the time from AppClock when the thread is
 * marked as synced with the server, or from the device clock otherwise. The text is written into
 * the label under the label's own lock, and the label's form is revalidated. resetClockThreadTask
 * changes the time source for later ticks, and getClock returns the single label the thread owns.
 */
package com.quatelin.mdcclient.threadtasks;

import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.ui.components.labels.RMFontLabel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClockThread extends Thread {

    private boolean stopRequested;
    private SimpleDateFormat m_DisplayFormat;
    private boolean m_isTimeSyncedWithServer;
    private RMFontLabel m_ClockLabel;

    public ClockThread(boolean isTimeSyncedWithServer){
        stopRequested = false;
        // The label is created here and belongs to this thread; callers get it through getClock.
        m_ClockLabel = new RMFontLabel();
        m_isTimeSyncedWithServer = isTimeSyncedWithServer;
    }
    
    public void resetClockThreadTask(boolean isTimeSyncedWithServer){
        // The new time source is used from the next tick on.
        m_isTimeSyncedWithServer = isTimeSyncedWithServer;
    }
    
    public synchronized RMFontLabel getClock(RMFontLabel clock){
    	return m_ClockLabel;
    }
    
    @Override
    public void run() {
        while (!stopRequested) {
            this.setName("ClockThread (the new and improved and way less buggy one)");
            // the display format is re-read every tick so a 12/24 hour change shows up
            if (RMMobile.getAnchor().is24HourDisplay()) {
                m_DisplayFormat = new SimpleDateFormat("HH:mm",
                        Locale.US);
            }
            else {
                // For 14:05, "hh:mma" gives "02:05PM", while "HH:mm" above gives "14:05".
                m_DisplayFormat = new SimpleDateFormat(
                        "hh:mma", Locale.US);
            }
            
            
            // Locking on the label keeps code that also synchronizes on it from interleaving with
            // the text update.
            synchronized (m_ClockLabel) {
        		m_ClockLabel.setPreferredSize(m_ClockLabel.getPreferredSize());
        		if (m_isTimeSyncedWithServer) {
                    m_ClockLabel.setTextToLabel(m_DisplayFormat.format(new Date(
                            AppClock.getCurrentMiliseconds())));
                }
                else {
                    m_ClockLabel.setTextToLabel(m_DisplayFormat.format(new Date()));
                }  

        		// The enclosing form is revalidated so the new text is laid out again.
        		m_ClockLabel.getComponentForm().revalidate();
			}

            try {
                // Ticks are one second apart; an interrupt only prints a stack trace and the loop
                // goes on.
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
           
        }
    }
}
