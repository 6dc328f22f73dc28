package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

/**
 * run() only loops until terminate() clears the flag and does no GPS work. The constructor ignores
 * its arguments.
 */
public class GPSMonitor extends Thread 
{
	/**
	 * This will be FALSE until we actually start the thread.  
	 */
	private volatile boolean					isRunning = false;
	
	private volatile boolean					terminated = false;
	
	public static final int					LEGACY_SCREEN_LOCK_THRESHOLD = 5;
	
	public static final int					LEGACY_VIM_BUTTON_LOCK = 5; 
	
	
	/**
	 * Constructs the Monitor. The arguments are not used.
	 * 
	 * @param anchorPt
	 * @param interval
	 */
	public GPSMonitor(MainAnchorPoint anchorPt, final int interval) 
	{
	}
	
	@Override
	public void run()
	{
		isRunning = true;
		
		// Spins until terminate() is called
		while(isRunning && !terminated)
		{
		}
	}
	
	public void terminate()
	{
		terminated = true;
		isRunning = false;
	}
}
