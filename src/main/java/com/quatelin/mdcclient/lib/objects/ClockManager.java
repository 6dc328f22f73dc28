/*
 * Lazily created singleton that drives on-screen clocks. The first register call builds the
 * instance, which seeds a Date from server-synchronized time or system time and starts a
 * background thread. Once a second that thread updates the same Date and passes it to each of up
 * to four listener slots.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.ClockListener;
import com.quatelin.mdcclient.lib.utils.AppClock;

import java.util.Date;

public class ClockManager  {

	private static ClockManager m_Instance;
	
	/**
	 * Each slot holds one listener. Registering again replaces it, and registering null turns that
	 * slot off, because the loop skips null slots.
	 */
	private ClockListener m_LeftPanelClock = null;
	private ClockListener m_StatusBarClock = null;
	private ClockListener m_VIMAClock = null;
	private ClockListener m_NextStopClock = null;
	private Thread m_ClockThread;
	/**
	 * One Date object is reused on every tick. Listeners receive this same instance, so a
	 * reference they keep changes value a second later.
	 */
	private Date m_CurrentDateTime;
	private boolean m_Kill = false;
	
	private ClockManager()
	{
		if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
			m_CurrentDateTime = new Date(AppClock.getCurrentMiliseconds());
		else
			m_CurrentDateTime = new Date(System.currentTimeMillis());
		
		// The thread starts inside the constructor, before the register call has stored its
		// listener. That listener first gets an update on a later tick.
		m_ClockThread = new ClockThread();
		m_ClockThread.start();
	}
	
	public static boolean registerLeftPanelClock(ClockListener clockListener)
	{
		if(m_Instance == null)
			m_Instance = new ClockManager();
		
		m_Instance.m_LeftPanelClock = clockListener;
		return true;
	}
	
	public static boolean registerStatusBarClock(ClockListener clockListener)
	{
		if(m_Instance == null)
			m_Instance = new ClockManager();
		
		m_Instance.m_StatusBarClock = clockListener;
		return true;
	}
	
	public static boolean registerVIMAClock(ClockListener clockListener)
	{
		if(m_Instance == null)
			m_Instance = new ClockManager();
		
		m_Instance.m_VIMAClock = clockListener;
		return true;
	}
	
	public static boolean registerNextStopClock(ClockListener clockListener)
	{
		if(m_Instance == null)
			m_Instance = new ClockManager();
		
		m_Instance.m_NextStopClock = clockListener;
		return true;
	}
	
	private class ClockThread extends Thread
	{
		@Override
		public void run()
		{
			Thread.currentThread().setName("ClockManager");
			while(!m_Kill) 
			{
				// The time source is checked again on every tick, so a change in server
				// synchronization takes effect without restarting the thread.
				if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
					m_CurrentDateTime.setTime(AppClock.getCurrentMiliseconds());
				else
					m_CurrentDateTime.setTime(System.currentTimeMillis());
				// Each slot is read once into a local variable, so a re-registration from another
				// thread cannot change it between the null check and the call.
				ClockListener leftPanelClock = m_LeftPanelClock;
				if(leftPanelClock != null)
					leftPanelClock.onClockUpdate(m_CurrentDateTime);
				ClockListener statusBarClock = m_StatusBarClock;
				if(statusBarClock != null)
					statusBarClock.onClockUpdate(m_CurrentDateTime);
				ClockListener vimaClock = m_VIMAClock;
				if(vimaClock != null)
					vimaClock.onClockUpdate(m_CurrentDateTime);
				ClockListener nextStopClock = m_NextStopClock;
				if(nextStopClock != null)
					nextStopClock.onClockUpdate(m_CurrentDateTime);
				
				try
				{
					// The one-second sleep comes after the listener calls, so each cycle lasts one
					// second plus however long those calls take.
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					// An interrupt does not end the loop. It only logs a warning, and only when
					// the warn category is enabled.
					if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L)
						RMLogger.getInstance().log(this, "clock sleep interrupted!", RMLogger.DEBUG_CAT_WARN);
				}
			}
		}
	}
}
