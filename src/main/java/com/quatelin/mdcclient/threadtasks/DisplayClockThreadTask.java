/*
 * Runs a background thread that updates every registered clock label once a second. Callers
 * register labels through addClock, or through getClock, which does the same thing. Registration
 * rejects null and keeps each label only once. On each tick, run picks a 24-hour or 12-hour format
 * from the anchor's setting. Then, holding the vector's lock, it sets the time text on every
 * label, from AppClock when synced with the server or from the device clock otherwise. The thread
 * name shows how many labels are registered.
 */
package com.quatelin.mdcclient.threadtasks;

import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.ui.components.labels.RMFontLabel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class DisplayClockThreadTask extends Thread {

    private boolean stopRequested;
    private SimpleDateFormat m_DisplayFormat;
    private Vector<RMFontLabel> m_ClockLabels;
    private boolean m_isTimeSyncedWithServer;

    public DisplayClockThreadTask(boolean isTimeSyncedWithServer){
        stopRequested = false;
        m_ClockLabels = new Vector<RMFontLabel>();
        m_isTimeSyncedWithServer = isTimeSyncedWithServer;
    }
    
    public void resetClockThreadTask(boolean isTimeSyncedWithServer){
        m_isTimeSyncedWithServer = isTimeSyncedWithServer;
    }
    
    /**
     * This only registers the given label; it returns nothing.
     */
    public void getClock(RMFontLabel clock){
    	addClock(clock);
    }
    
    public void addClock(RMFontLabel clock) throws NullPointerException{
    	if (clock == null) {
    		throw new NullPointerException("Cannot send add clock to 'null'.");
    	}
    	synchronized (m_ClockLabels) {
    		// Removing and then adding again moves an already registered label to the end, so no
    		// label appears twice.
    		if(m_ClockLabels.contains(clock))
    			m_ClockLabels.remove(clock);
    		m_ClockLabels.add(clock);
		}
    }
    
    @Override
    public void run() {
        while (!stopRequested) {
            // With three labels registered, the thread is named "ClockThreadTask - 3".
            this.setName("ClockThreadTask - " + m_ClockLabels.size());
            // the display format is re-read every tick so a 12/24 hour change shows up
            if (RMMobile.getAnchor().is24HourDisplay()) {
                m_DisplayFormat = new SimpleDateFormat("HH:mm",
                        Locale.US);
            }
            else {
                m_DisplayFormat = new SimpleDateFormat(
                        "hh:mma", Locale.US);
            }
            
            
            // The vector's lock is held for the whole loop, so an addClock call from another
            // thread waits instead of changing the list during the for-each, which would throw
            // ConcurrentModificationException.
            synchronized (m_ClockLabels) {
	            for (RMFontLabel clock : m_ClockLabels) {
	            		clock.setPreferredSize(clock.getPreferredSize());
	                    // The time source is checked on each tick, so a call to
	                    // resetClockThreadTask shows up on the next update.
	                    if (m_isTimeSyncedWithServer) {
	                        clock.setTextToLabel(m_DisplayFormat.format(new Date(
	                                AppClock.getCurrentMiliseconds())));
	                    }
	                    else {
	                        clock.setTextToLabel(m_DisplayFormat.format(new Date()));
	                    }                   
				}
			}
            
            // An interrupt does not end the loop. Only stopRequested does.
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
           
        }
    }
}
