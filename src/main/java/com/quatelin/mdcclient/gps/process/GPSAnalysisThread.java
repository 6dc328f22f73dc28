/*
 * Keeps a list of GPSEventListener objects and hands each GPSEvent to every registered listener,
 * one after another in the order they were added, on the thread that calls fireGPSListener.
 */
package com.quatelin.mdcclient.gps.process;

import java.util.Vector;

public class GPSAnalysisThread
{
    /**
     * Vector methods are synchronized; a listener added twice is called twice per event, and
     * removeElement drops only its first entry.
     */
    private Vector<GPSEventListener> m_listenerVector = new Vector<GPSEventListener>();

    public void addGPSEventListener(GPSEventListener listener)
    {
        m_listenerVector.addElement(listener);
    }

    public void removeGPSEventListener(GPSEventListener listener)
    {
        m_listenerVector.removeElement(listener);
    }

    public void fireGPSListener(GPSEvent event)
    {
        for (int i = 0; i < m_listenerVector.size(); i++)
        {
            GPSEventListener listener = m_listenerVector.elementAt(i);
            listener.handleGPSEvent(event);
        }
    }
}
