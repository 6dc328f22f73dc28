package com.quatelin.mdcclient.threadtasks.logging;

import android.os.Environment;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.TimeSensitiveMessage;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.DebugEchoMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

/**
 * This class is for temporary caching of the logged messages. Logs will be stored for either 10sec, or 2K.
 * Whichever cap happens first, logs will get written into the log file.
 *
 */
public class LoggingManager
{
	/**
	 * m_LogQueue collects incoming messages, flushLogs moves them into m_WriteQueue, and the
	 * writer thread drains m_WriteQueue. Each queue is locked on itself, and when both are held
	 * m_LogQueue is taken first.
	 */
	private Vector<TimeSensitiveMessage> 	m_LogQueue, 
											m_WriteQueue;
	/**
	 * Byte total of messages queued since the writer thread last woke, which resets it.
	 */
	private int 							m_QueueSize;
	private MainAnchorPoint 				m_AnchorPt;
	private long							m_LastNotify;
	private static final long	 			TIME_THRESHOLD = 10*1000; // 10sec = 10*1000ms
	private static final int	 			BUFFER_CAP = 2048; // bytes
	private LoggingWriterThread 			m_LoggingThread;
	private File							m_LogFile;
	private boolean							m_FlushLogs;
	private Process							m_AdbExecutor = null;
	/**
	 * constructor
	 * @param anchorPt
	 */
	public LoggingManager(MainAnchorPoint anchorPt)
	{
		m_LogQueue = new Vector<TimeSensitiveMessage>();
		m_WriteQueue = new Vector<TimeSensitiveMessage>();
		m_QueueSize = 0;
		m_LastNotify = 0;
		m_FlushLogs = false;
		m_AnchorPt = anchorPt;
		
		// The log file and directory are set before the writer thread starts, because the thread
		// appends to getLogFile().
		createLog();
		startLoggingWriterThread();
	}
	
	/**
	 * starts the log writer thread
	 *
	 */
	public LoggingWriterThread startLoggingWriterThread()
	{
		m_LoggingThread = new LoggingWriterThread(m_AnchorPt, this); 
		m_LoggingThread.start();
		
		return m_LoggingThread;
	}
	
	/**
	 * shut down the log writer thread
	 */
	public void stopLoggingWriterThread()
	{
		if(m_LoggingThread != null)
		{
			m_LoggingThread.terminate();
		}
	}
	
	/**
	 * add a message to the log queue
	 * @param msg
	 */
	public void enqueueMessageToLog(TimeSensitiveMessage msg)
	{
        if(m_LoggingThread == null)
        {
        	startLoggingWriterThread();
        }
        
        	
        // if DEBUG_ECHO bit is on, then send to device to be relayed up to rmgate.
        if( ((msg.getType() & m_AnchorPt.getConfigData().getDbgEchoBits()) == msg.getType()) && 
        		(msg.getType() != RMLogger.DEBUG_CAT_MSG_INCOMING) &&
        		(msg.getType() != RMLogger.DEBUG_CAT_MSG_OUTGOING) &&
        		(msg.getType() != RMLogger.DEBUG_CAT_FLOW) )
        {
        	echoRMGate(msg);
        }

        // if DEBUG_WRITE_TO_FILE bit is on, then put into queue to be written to the log file on device.
        if( ((msg.getType() & m_AnchorPt.getConfigData().getDbgWrite2FileBits()) == msg.getType()) )
        {
     	   	synchronized (m_LogQueue)
			{
	     	   	m_LogQueue.add(msg);	
			}
     	   	m_QueueSize += msg.getSize();
        	
			// Flush on 2048 pending bytes, or after more than 10 s with anything queued, or once
			// flush() has set m_FlushLogs. From then on every message flushes at once.
			if(m_QueueSize >= BUFFER_CAP ||
				((System.currentTimeMillis() - m_LastNotify > TIME_THRESHOLD) &&
				(m_LogQueue.size() > 0 || m_WriteQueue.size() > 0)) || 
				m_FlushLogs)
			{
				flushLogs();
			}
        }        
	}
	
	/**
	 * This is called when the LOGCAT bit is on.  It saves the ADB log to the log file.
	 */
	@SuppressWarnings("deprecation")
	public void grabAdbLog()
	{
		System.out.println("DEBUG_ADB bit is on! ");
		
		try
		{
			if(m_LogFile == null)
			{
				createLog();
			}
			if(m_AdbExecutor == null)
			{
				System.out.println("starting process to capture logcat -d");
				// logcat -f appends to the same file the writer thread uses. The process is
				// started only once and stays alive until flush() destroys it.
				m_AdbExecutor = Runtime.getRuntime().exec("logcat -f "+m_LogFile.getAbsolutePath());
			}
		}
		catch (IOException e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
			{
				RMLogger.getInstance().log(this, "IOException grabbing ADB log: \n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
			}
			
		}
	}
	
	/**
	 * tell caller if the write queue is empty or not
	 * @return - true if empty
	 */
	public boolean isWriteQueueEmpty()
	{
		return m_WriteQueue.isEmpty();
	}
	
	/**
	 * returns the handle for the log file
	 * @return
	 */
	public File getLogFile()
	{
		return m_LogFile;
	}
	
	/**
	 * creates the this log file
	 */
	public void createLog()
    {
		// Returns early while a file exists. deleteLogFile clears m_LogFile on success, so the
		// next call makes a new file.
		if(m_LogFile != null)
		{
			System.out.println("Log file is already created.");
			return;
		}
		
        Calendar cal = Calendar.getInstance();
        // Local time, as in yyyy-MM-dd_HH-mm-ss_rmmobile-log.txt. LogFilePurger parses the part
        // before the last underscore, so both formats must change together. Locale.US keeps the
        // digits ASCII.
        String filepathNoExt = String.format(Locale.US, "%04d-%02d-%02d_%02d-%02d-%02d_rmmobile-log.txt",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), 
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

        String path = "";
        String state = Environment.getExternalStorageState();
        // External storage is used only when it is mounted. Otherwise the app's internal files
        // directory is used.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
        	System.out.println("log files are stored in the external storage");
            path = MainAnchorPoint.getExternalLogDir();
            if (!new File(path).exists())
            {
            	System.out.println("creating directory as it doesn't exist");
                new File(path).mkdir();
            }
        }
        else
        {
        	System.out.println("log files are stored in the local files directory");
            path = RMMobile.getInstance().getAndroidActivity().getApplicationContext().getFilesDir() + "";
        }

        // The directory is recorded on the anchor so LogFilePurger scans the same place.
        m_AnchorPt.setLogDir(path);
        m_LogFile = new File(path, filepathNoExt);

        boolean created = false;
        try 
        {
        	// Returns false if the file already exists. Writes still append to it.
        	created = m_LogFile.createNewFile();
        } 
        catch (IOException e) 
        {
        	e.printStackTrace();
        }
        
        System.out.println("logFile named: " + filepathNoExt + " created in the dir: "+path + "; created="+created);
    }
	
	/**
	 * sends the log message to RMGate
	 * @param msg
	 */
	private void echoRMGate(TimeSensitiveMessage msg)
	{
		DebugEchoMessage debugmsg;
		try
		{
			System.out.println("need to echo - ");
			debugmsg = new DebugEchoMessage(m_AnchorPt, new HeaderInfo(m_AnchorPt.getConfigData().getDeviceID(), 
					MessageFormatter.DEBUGECHO, 
					MessageFormatter.getNextMessageTag(),
					false), msg.getDebugInfo());
			System.out.println("debugmsg created, about to enqueue it in outbound queue.");
			if(m_AnchorPt.getOutboundMsgMgr() != null)
			{
				if(!m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(debugmsg, false))
				{
					// Caught just below, so a failed enqueue is only printed.
					throw new WirelessClientException("Unable to queue outbound message.");
				}
			}
			else
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				{
					RMLogger.getInstance().log(this, "OBMgrInstance is not set; can't echo", RMLogger.DEBUG_CAT_FLOW);
				}
			}
		}
		catch (WirelessClientException e)
		{
			System.out.println("echoRMGate - WirelessClientException:\n" +  UsefulTools.getExceptionStackTrace(e) + e.toString());
		}
	}
	
	/**
	 * places the log messages in the write queue for processing into the log file
	 */
	private void flushLogs()
	{
		synchronized (m_LogQueue)
		{
			// Copying and clearing happen under the m_LogQueue lock, so a message added in between
			// cannot be dropped.
			if(m_LogQueue.size() > 0)
			{
				synchronized (m_WriteQueue)
				{
					m_WriteQueue.addAll(m_LogQueue);
				}		
			}

			if (m_WriteQueue.size() > 0)
			{
				// Wakes the writer thread from its wait in run().
				synchronized (m_LoggingThread)
				{
					m_LoggingThread.notifyAll();
				}						
			}
			
			// The 10 s window restarts even when nothing was queued.
			m_LastNotify = System.currentTimeMillis();
			m_LogQueue.removeAllElements();
		}		
	}
	
	/**
	 * check to see if we have enough waiting log messages to be written to the file
	 * @return - true if write queue is above a certain limit
	 */
	public boolean isWriteQueueFull()
	{
		synchronized (m_WriteQueue)
		{
			int queueSize = 0;
			for(TimeSensitiveMessage timeMsg: m_WriteQueue)
			{
				queueSize += timeMsg.getSize();
			}
			// Recounts the bytes actually in the write queue rather than trusting m_QueueSize.
			return (queueSize >= BUFFER_CAP);
		}
	}
	
	/**
	 * reset the queue size after a processed item
	 */
	public void resetQueueSize()
	{
		m_QueueSize = 0;
	}
	
	/**
	 * return the next message in the queue
	 * @return
	 */
	public TimeSensitiveMessage getNextElement()
	{
		synchronized (m_WriteQueue)
		{
			// Throws on an empty queue, so callers check isWriteQueueEmpty first.
			return m_WriteQueue.remove(0);
		}
	}
	
	/**
	 * process all queued log data and shut down the LOGCAT process
	 */
	public void flush()
	{
		// Write any remaining logs to the file
        m_FlushLogs = true;
		// m_FlushLogs is never cleared, so every later logged message is flushed immediately.
		flushLogs();
		
		// shut down the ADB log grabber
		if(m_AdbExecutor != null)
		{
			m_AdbExecutor.destroy();
		}
	}
	
	/**
	 * deletes the saved log file
	 */
	public void deleteLogFile()
	{
		if(m_LogFile == null)
		{
			System.out.println("Log file is null. Nothing to delete.");
			return;
		}
		
		System.out.println("Deleting log file: " + m_LogFile.getAbsolutePath());
		boolean isDeleted = false;

		// Pending messages are discarded, not written.
		synchronized (m_LogQueue)
		{
			m_LogQueue.removeAllElements();
			m_QueueSize = 0;
		}
		
		synchronized (m_WriteQueue)
		{
			m_WriteQueue.removeAllElements();
		}
		
		// Need an object to lock on before trying to delete the file.  If there is any data still being processed, this will only delete it after the processing is done.
		Object locker = new Object();
		// The writer's lock makes the delete wait for any batch being written. With no thread, a
		// fresh object is an uncontended lock.
		if(m_LoggingThread != null)
		{
			locker = m_LoggingThread.getBufferedWriterLock();
		}
		
		synchronized (locker)
		{
			isDeleted = m_LogFile.delete();
		}
		
		if(!isDeleted)
		{
			System.out.println("Failed to delete the log file");
		}
		else
		{
			System.out.println("Deleted the log file.");
			// Cleared only on success, so a later createLog or write starts a new timestamped
			// file.
			m_LogFile = null;
		}
	}
	
}
