package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.debug.RMLogger;
import com.sun.lwuit.events.DataChangedListener;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Singleton holding the time as of which ETAs were calculated.
 * 
 * getInstance() - always returns the only instance, creating it as necessary
 * addDataChangedListener() - adds listening elements (in a Vector)
 * removeDataChangedListener() - removes listeners from that Vector
 * 
 * Listeners get notified when the ETA changes, so they can repaint.
 * setETAAsOfTime() changes the ETA and notifies the listeners.
 * getETAAsOfTime() gets the ETA for the use of other classes.
 * getETAAsOfTimeAsLong() returns the ETA as a long number, falling back to
 *   the current time when none is set.
 */
public class ETAModel
{
	/**
	 * The single instance is created on first use by getInstance().
	 */
	private static ETAModel m_Instance;
	private Vector<DataChangedListener> m_Listeners;
	private String m_ETAAsOfTime;
	
	private ETAModel()
	{
		m_Listeners = new Vector<DataChangedListener>();
	}
	
	public void addDataChangedListener(DataChangedListener Listener)
	{
		m_Listeners.add(Listener);
	}
	
	public void removeDataChangedListener(DataChangedListener Listener)
	{
		m_Listeners.remove(Listener);
	}

	private void notifyObservers()
	{
		Iterator<DataChangedListener> i = m_Listeners.iterator();
		while (i.hasNext())
		{
			DataChangedListener listener = i.next();
			// Every listener is notified on every set, even when the value has not changed.
			listener.dataChanged(2, 0);
		}
	}
	
	/**
	 * Creation is not synchronized, so the first call should come from one thread only.
	 */
	public static ETAModel getInstance()
	{
		if (m_Instance == null)
		{
			m_Instance = new ETAModel();
		}
		return m_Instance;
	}
	
	public void setETAAsOfTime(String sETAAsOfTime)
	{
		m_ETAAsOfTime = sETAAsOfTime;
		notifyObservers();
	}
	
	public String getETAAsOfTime()
	{
		return m_ETAAsOfTime;
	}
	
	/**
	 * Returns the time as of which ETAs were calculated, parsed as a long.
	 * If no time is set, or it cannot be parsed, the current time is returned.
	 */
	public long getETAAsOfTimeAsLong()
	{
		try
		{
			// Have a failsafe so we always have a time value.
			if (m_ETAAsOfTime == "" || m_ETAAsOfTime == null)
			{
				return new Date().getTime();
			}
			// The stored text must be a decimal long; anything else reaches the catch.
			return Long.valueOf(m_ETAAsOfTime).longValue();
		}
		catch (NumberFormatException nfe)
		{
			RMLogger.getInstance().log(this, "Could not resolve ETA!", RMLogger.DEBUG_CAT_ERROR);
			return new Date().getTime();
		}
	}
}
