/*
 * Runs a loop that sleeps on its own monitor until LoggingManager.flushLogs calls notifyAll, then
 * drains the manager's write queue into a text chunk and appends it to the manager's log file. The
 * drain and write hold bufferedWriterLock, which LoggingManager.deleteLogFile also locks, so a
 * deletion waits for any write in progress. terminate only clears the flag checked at the top of
 * the loop, so a waiting thread exits after its next wake-up.
 */
package com.quatelin.mdcclient.threadtasks.logging;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 
 * This class pulls logs from the queue and writes them into the log file.
 *
 */
public class LoggingWriterThread extends Thread
{
	private volatile boolean				m_isRunning;
	private LoggingManager					m_Manager;
	private Object bufferedWriterLock 		= new Object();
	private static final int MAX_WRITE = 8192; // characters per write
	
	public LoggingWriterThread(MainAnchorPoint anchorPt, LoggingManager mgr)
	{
		m_Manager = mgr;
		setName(getClass().getSimpleName());
	}
	
	@Override
	public void run()
	{
		m_isRunning = true;

        StringBuilder sb;
		while(m_isRunning)
		{
			// Waits unless queued messages already total at least the manager's BUFFER_CAP; an
			// empty queue always counts as not full.
			if(m_Manager.isWriteQueueEmpty() || !m_Manager.isWriteQueueFull())
			{
				synchronized (this)
				{
					try
					{
						this.wait();
						// Restarting the manager's byte count after each wake-up lets the next
						// batch trigger a flush by its own size.
						m_Manager.resetQueueSize();
					}
					catch (IllegalMonitorStateException e)
					{
						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_MSG_OUTGOING) != 0)
		 		   	    {
							RMLogger.getInstance().log(this, "got IllegalMonitorStateException on wait:\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_MSG_OUTGOING);
		 		   	    }						
					}
					catch (InterruptedException e)
					{
						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_MSG_OUTGOING) != 0)
		 		   	    {
							RMLogger.getInstance().log(this, "got InterruptedException on wait:\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_MSG_OUTGOING);
		 		   	    }						
					}
				}
			}
			
			synchronized (bufferedWriterLock)
			{
				sb = new StringBuilder();
				// The length check happens before each append, so a chunk can pass MAX_WRITE: 8000
				// characters plus a 500-character message and its newline gives 8501.
				while(!m_Manager.isWriteQueueEmpty() && sb.length() < MAX_WRITE)
				{
					String tmp = m_Manager.getNextElement().getFormattedMessage();
		    		sb.append(tmp).append('\n');
				}
				
				if(sb.length() > 0)
				{
					writeToFile(sb);
				}
			}
			
	        // Messages not taken in this pass stay queued; the next pass waits first unless they
	        // reach the cap.
	        yield();
		}
	}
	
	/**
	 * stops the thread from running
	 */
	public void terminate()
	{
		m_isRunning = false;
	}
	
	/**
	 * Create or check for the existence of the logfile and write all queued messages to it.
	 * @param s - text to write to file.
	 * @return - true if the text was written and the file closed
	 */
    private boolean writeToFile(StringBuilder s)
    {
    	boolean isWriteSuccess = true;
        FileWriter fileWriter = null; 
        
        try
        {
            if (m_Manager.getLogFile() == null)
            {
                m_Manager.createLog();
            }
            
            // The file is opened in append mode for each chunk and closed in finally, so earlier
            // lines in it are kept.
            fileWriter = new FileWriter(m_Manager.getLogFile(), true);  
            
            fileWriter.append(s.toString());
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            isWriteSuccess = false;
        } 
        finally
        {
            try
            {
            	if(fileWriter != null)
            	{
            		fileWriter.close();
            		fileWriter = null;
            	}
            }
            catch (IOException e)
            {
            	isWriteSuccess = false;
            	if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
    			{
            		RMLogger.getInstance().log(this, "Exception thrown while closing fileWriter\n"+UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
    			}
            }
        }

        return isWriteSuccess;
    }
    
    /**
     * return the locking object
     * @return
     */
    Object getBufferedWriterLock()
    {
    	return this.bufferedWriterLock;
    }
}
