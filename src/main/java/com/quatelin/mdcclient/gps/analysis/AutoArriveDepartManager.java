/*
 * Hands GPS fixes from producers to one analyzer thread through a blocking queue that holds at
 * most 20 unanalyzed fixes. Producers call enqueueGPSInfo, the analyzer waits in
 * dequeueUnanalyzedGPS until a fix arrives, and the start and stop methods control that thread's
 * life.
 */
package com.quatelin.mdcclient.gps.analysis;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AutoArriveDepartManager 
{
    private MainAnchorPoint m_AnchorPoint;
    private BlockingQueue<GPSInfo> m_GPSInfoQueue; //only contains GPSInfo that haven't been autoarrive/depart analyzed
    private final int NUM_GPSINFO_SAVED = 20;
    private RMLogger m_RMLogger;
    private AutoArriveDepartAnalyzer m_AutoArriveDepartAnalyzer;
    private boolean m_AutoArriveDepartAnalyzerStarted = false;
    
    public AutoArriveDepartManager(MainAnchorPoint oAnchor)
    {
        m_AnchorPoint = oAnchor;
        m_RMLogger = RMLogger.getInstance();
        // With the bound of 20, a put into a full queue blocks the producer until the analyzer
        // takes a fix.
        m_GPSInfoQueue = new LinkedBlockingQueue<GPSInfo>(NUM_GPSINFO_SAVED);      
    }
    
    public void enqueueGPSInfo(GPSInfo oGPSInfo)
    {
        if(oGPSInfo == null)
        {
            if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO)!=0)
                m_RMLogger.log(this,"oGPSInfo is null; shouldn't enqueue for AutoArriveDepart analysis." , RMLogger.DEBUG_CAT_INFO);
            return;
        }
        try 
        {
            m_GPSInfoQueue.put(oGPSInfo);            
        } 
        catch (InterruptedException e) 
        {
            if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR)!=0)
                m_RMLogger.log(this,"InterruptedException: "+UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);            
            // Restores the interrupt flag that put cleared so callers can still see it; the fix is
            // not queued.
            Thread.currentThread().interrupt();
        }
    }
    
    public AutoArriveDepartAnalyzer startAutoArriveDepartAnalyzerThread() throws Exception
    {
        // Repeat calls return the running analyzer instead of starting a second one.
        if ( !m_AutoArriveDepartAnalyzerStarted)
        {
            m_AutoArriveDepartAnalyzer = new AutoArriveDepartAnalyzer(m_AnchorPoint, this);
            m_AutoArriveDepartAnalyzer.start();
            m_AutoArriveDepartAnalyzerStarted = true;            
        }

        return m_AutoArriveDepartAnalyzer;
    }
    
    public GPSInfo dequeueUnanalyzedGPS() throws InterruptedException 
    {
            return m_GPSInfoQueue.take();
    }

	/**
	 * terminate only sets a flag the analyzer checks between fixes, so a thread waiting on an
	 * empty queue ends after it takes one more fix; a later start builds a fresh analyzer.
	 */
	public void stopAutoArriveDepartAnalyzerThread() 
		throws Exception 
	{
		if ( m_AutoArriveDepartAnalyzer != null )
			m_AutoArriveDepartAnalyzer.terminate();
		m_AutoArriveDepartAnalyzerStarted = false;
		
	}
}
