/*
 * Holds the single current schedule adherence value for the app and tells registered LWUIT
 * DataChangedListeners whenever it is set or cleared. Callers reach it through getInstance, call
 * setSA or clearSA, and read the result with getScheduleAdherence, which is null until the first
 * setSA and after clearSA.
 */
package com.quatelin.mdcclient.lib.objects;

import com.sun.lwuit.events.DataChangedListener;

import java.util.Vector;

public class SAModel    
{
    private static SAModel m_Instance = null;
    public static int ONTIME = 0;
    public static int EARLY = 1;
    public static int BEHIND = 2;
    
    //ontime = 0
    //early = 1
    //behind = 2
    private int m_status = ONTIME;
    private int m_SAseconds;
    private ScheduleAdherenceDO m_SA = null;
    private Vector<DataChangedListener> m_Listeners = new Vector<DataChangedListener>();
    
    /**
     * Status and seconds passed to this inner class are written to the enclosing model's fields,
     * so isOnTime and getScheduleAdherenceInSeconds on any instance report the values from the
     * latest setSA.
     */
    public class ScheduleAdherenceDO    
    {
    	public ScheduleAdherenceDO(int status, String asOfTime, String adherence, int adherenceInSeconds)
    	{
    		m_status = status;
    		m_AsOfTime = asOfTime;
    		m_Adherence = adherence;
    		m_SAseconds = adherenceInSeconds;
    	}
    	
    	String m_AsOfTime = null;
    	String m_Adherence = null;
    	
    	
    	public int isOnTime()
    	{
    		return m_status;
    	}
    	public String getTimeOf()
    	{
    		return m_AsOfTime;
    	}
    	
    	public String getAdherence()
    	{
    		return m_Adherence;
    	}
    	
    	public int getScheduleAdherenceInSeconds() {
			return m_SAseconds;
		}
    }
    
    
    private SAModel()
    {

    }
    
    public static SAModel getInstance()
    {
        if (m_Instance == null)
        {
        	m_Instance = new SAModel();
        } 
        return m_Instance;
    }
	
	public void setSA(int status, String asof, String adherence, int adherenceInSeconds)
	{
		m_SA = new ScheduleAdherenceDO(status, asof, adherence, adherenceInSeconds);
		notifyObservers();
	}
	
	public ScheduleAdherenceDO getScheduleAdherence()
	{
		return m_SA;
	}
	
	public void clearSA()
	{
		m_SA = null;
		notifyObservers();
	}
	
	/**
	 * Every listener receives the same fixed arguments (2, 0), whether the adherence was set or
	 * cleared.
	 */
	private void notifyObservers() 
	{
		for (DataChangedListener listener : m_Listeners) 
		{
			listener.dataChanged(2, 0);
		}
	}
	
	public void addDataChangedListener(DataChangedListener listener) 
	{
		m_Listeners.add(listener);
	}    
	
	public void removeDataChangedListener(DataChangedListener listener) 
	{
		m_Listeners.remove(listener);
	}    
}
