package com.quatelin.mdcclient.lib.objects;

import com.sun.lwuit.events.DataChangedListener;

import java.util.Vector;

/**
 * Single shared holder for the odometer reading as text; listeners are told whenever it is set.
 */
public class OdometerModel
{
    
    // Member data
    private static OdometerModel m_Instance;
    private String m_Odometer;
    private Vector<DataChangedListener> m_Listeners = new Vector<DataChangedListener>();
    
    // Standard singleton constructor
    private OdometerModel()
    {
    }
    
    // Standard singleton accessor
    public static OdometerModel getInstance()
    {
        // Created on first use.
        if(m_Instance == null)
        {
            m_Instance = new OdometerModel();
        }
        return m_Instance;
    }
    
    // Setter for the odometer
    public void setOdometer(String odometer)
    {
        // Listeners are notified on every set, even when the value is unchanged or null.
        m_Odometer = odometer;
        notifyObservers();
    }
    
    // Getter for the odometer
    public String getOdometer()
    {
        return m_Odometer;
    }
    
    // Notify all the observers
    private void notifyObservers()
    {
        for(DataChangedListener listener: m_Listeners)
        {
            // Carries no detail about the change, only type CHANGED and index 0; listeners read
            // the value back through getOdometer.
            listener.dataChanged(DataChangedListener.CHANGED, 0);
        }
    }
    
    // Add a listener
    public void addDataChangedListener(DataChangedListener listener)
    {
        // A listener added twice is notified twice, and remove drops only one occurrence.
        m_Listeners.add(listener);
    }
    
    // Remove a listener
    public void removeDataChangedListener(DataChangedListener listener)
    {
        m_Listeners.remove(listener);
    }
}
