package com.quatelin.mdcclient.debug;

import android.os.AsyncTask;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.interfaces.AbstractFileRefresher;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FileDebugChannel extends AbstractDebugChannel{	
	
	private File m_logFile;
	private FileWriter m_logWriter;
	private boolean ready = false;
	// Guards a write against a rollover. Not the channel itself: a rollover logs through
	// RMLogger, which holds its own lock while it calls writeLog.
	private final Object m_WriteLock = new Object();
	private boolean isFlushable;
	private int reinitAttempts = 0; 
	/**
	 * 12 attempts at 5 seconds apart is 60 seconds.
	 */
	private final int MAX_REINIT_ATTEMPTS = 12; // reinitialize files for a minute (12 * 5 seconds)
	private static final String NEW_LINE = System.getProperty("line.separator");
	/**
	 * 1024000*10 = 10,240,000 bytes.
	 */
	private long MAX_LOG_SIZE = 1024000*10; // about 10 mega bytes
	private long m_lCurrentSubLogNum = 1;
	private String m_LogFilePath;
	private ArrayList<String> m_OtherPgmsLogFilesPaths;
	private AbstractFileRefresher m_FileRefresher;
	
	/**
	 * 
	 * @param p_FilePath - the path to the folder where the file will be stored.
	 * @param p_filename - the filename without the date and time prefixes.
	 * @param p_debugLevel - the active debug flags.
	 * @param isDated - if true, date and time will be added
	 * @param p_FileRefresher - refreshes the log file once it is closed, may be null
	 */
	public FileDebugChannel(String p_FilePath, String p_filename, long p_debugLevel, boolean isDated, AbstractFileRefresher p_FileRefresher){
		super(p_debugLevel);
		RMLogger.getInstance().cf(this, "Calling FileDebugChannel constructor");
		m_LogFilePath = p_FilePath;
		// A dated name is folder + separator + date-time + "_[n]_" + p_filename, where n is one
		// above the highest bracket number already in the folder. That bracket is what
		// DebugManager sorts and purges by. An undated name uses p_filename as given and ignores
		// p_FilePath.
		String l_filename = (isDated)?p_FilePath+System.getProperty("file.separator")+RMLogger.getInstance().getFormattedDateTime()+"_["+DebugManager.getNextLongInPath(p_FilePath)+"]_"+ p_filename:p_filename;
		m_logFile = new File(l_filename);
		this.m_FileRefresher = p_FileRefresher;
		init();
	}

	/**
	 * the file of this channel (use with care, don't change it)
	 * @return
	 */
	public File getFile(){
		return m_logFile;
	}
	
	/**
	 * Opens the log file for appending; on failure another attempt is scheduled.
	 */
	private void init(){
		RMLogger l_rmLog = RMLogger.getInstance();
		l_rmLog.cf(this, "Calling FileDebugChannel.init");
		try{
			if(!m_logFile.exists())
				m_logFile.createNewFile();
			l_rmLog.cf(this, "new log file created: "+m_logFile.getName());
			System.out.println("new log file created: "+m_logFile.getName());
			// append = true, so an existing file keeps its content.
			m_logWriter = new FileWriter(m_logFile, true);
			isFlushable = false;
			// This only tests whether the log flush bit is set. When it is, every write is
			// flushed at once.
			if( (MainAnchorPoint.getAnchor().getConfigData().getDebugBits() & RMLogger.DEBUG_CAT_VIMA_LOG_FLUSH ) == RMLogger.DEBUG_CAT_VIMA_LOG_FLUSH ){
				isFlushable = true;
			}
			ready = true;
			isOpen = true;
		}catch(FileNotFoundException ex){
			ready = false;
			isOpen = false;
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0l)
				RMLogger.getInstance().logForAllChannelsButMe(this, "The file " + m_logFile.getName()+" could not be found when initializing the log. Making another attempt.", RMLogger.DEBUG_CAT_WARN);
			// reinitAttempts is never reset. The limit of 12 retries therefore covers the whole
			// life of the channel, including inits after a size rollover.
			reinit();
		}catch(IOException ex){
			ready = false;
			isOpen = false;
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0l)
				RMLogger.getInstance().logForAllChannelsButMe(this, "The file " + m_logFile.getName() + " could not be created when initializing the log. Making another attempt.", RMLogger.DEBUG_CAT_WARN);
			reinit();
		}
		l_rmLog.cf(this, "Ending FileDebugChannel.init");
	}

	private void closeLogFile(){
		try {
			m_logWriter.flush();
			m_logWriter.close();
		} catch (IOException e) {
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0l)
				RMLogger.getInstance().logForAllChannelsButMe(this, "Unable to close FileWriter for log: "+m_logFile.getName()+" \n"+UsefulTools.getExceptionStackTrace(e),Long.MIN_VALUE);
		}
		// After this, m_logFile is null, so a new file must be assigned before init() is called.
		m_logFile = null;
		ready = false;
		isOpen = false;
	}
	
	/**
	 * This is used when something fails, a new thread is made to wait 5 seconds before calling
	 * FileDebugChannel.init again.
	 */
	private void reinit(){
		RMLogger.getInstance().cf(this, "Calling FileDebugChannel.reinit");
		if(reinitAttempts < MAX_REINIT_ATTEMPTS){
			// The retry runs on its own thread after 5 seconds. If it fails again, reinit() is
			// called from that thread.
			Runnable l_notifyLooper = () -> {
				try{
					Thread.sleep(5000);  // sleep 5 seconds
					this.init(); // try to init again
				}catch(InterruptedException c){
					RMLogger.getInstance().log(this, "Failed to initialize the log, then interrupted while waiting for a second attempt.",RMLogger.DEBUG_CAT_CATASTROPHIC | RMLogger.DEBUG_CAT_WARN);
				}
			};
			Thread reinithThread = new Thread(l_notifyLooper);
			reinithThread.setName(this.getClass().getSimpleName());
			reinithThread.start();
			reinitAttempts++;
		}
		RMLogger.getInstance().cf(this, "Ending FileDebugChannel.reinit");
	}
	
	@Override
	protected void log(Object source, String message, long debugLevel,long timeStamp){
		log(source.getClass(), message, debugLevel, timeStamp);
	}
	
	@Override
	protected void log(Class source, String message, long debugLevel,long timeStamp){
		// Lines logged while not ready are dropped, not buffered.
		if(ready) {
			StringBuilder logBuilder = new StringBuilder();
			// Line format: time, a space, the formatted level, "[SimpleName]", then the message
			// with no separator.
			logBuilder.append(getFormattedTime(timeStamp));
			logBuilder.append(" ");
			logBuilder.append(getFormattedDebugLevel(debugLevel));
			logBuilder.append("[");
			logBuilder.append(source.getSimpleName());
			logBuilder.append("]");
			logBuilder.append(message);
			String logMessage = logBuilder.toString();
			writeLog(logMessage);
		}
	}
		
	@Override
	@Deprecated
	protected void log(String source, String message, long debugLevel,long timeStamp){
		if(ready){
			StringBuilder logBuilder = new StringBuilder();
			logBuilder.append(getFormattedTime(timeStamp));
			logBuilder.append(" ");
			logBuilder.append(getFormattedDebugLevel(debugLevel));
			logBuilder.append("[");
			logBuilder.append(source);
			logBuilder.append("]");
			logBuilder.append(message);
			String logMessage = logBuilder.toString();
			writeLog(logMessage);	
		}
	}

	private class FileWriterThread extends AsyncTask<String, Void, Long> {

	    @Override
	    protected Long doInBackground(String... strings) {
	    	Long ret = (long) 0;
			try {
				// ready is checked again here because the channel may have closed between
				// enqueueing and running.
				synchronized (m_WriteLock) {
				if (ready) {
					m_logWriter.write(strings[0] + NEW_LINE);
					if (isFlushable)
						m_logWriter.flush();
					// The file length is handed to onPostExecute, which decides on rollover. When
					// not ready or on a write failure it stays 0, so no rollover happens.
					ret = m_logFile.length();
				}
				}
			} catch (IOException ex) {
				System.out.println("Unable to write to log: " + UsefulTools.getExceptionStackTrace(ex));
			}
			return ret;
		}

		// spawns a new log once the current one has reached MAX_LOG_SIZE
		@Override
		protected void onPostExecute(Long ret) {
			super.onPostExecute(ret);
			// Once the file reaches 10,240,000 bytes, it is closed and writing continues in a sub
			// log in the same folder.
			synchronized (m_WriteLock) {
			if (ret >= MAX_LOG_SIZE && m_logFile.length() >= MAX_LOG_SIZE) {
				String path = m_LogFilePath + "/" + getSpawnedLogName();
				System.out.println("Current log: " + m_logFile.getName() + "'s size is now: " + m_logFile.length() + " so spawning a new log: " + path);
				closeLogFile();
				m_logFile = new File(path);
				init();
			}
			}
		}
	}
	
    private class SerialTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
 
        @Override
        protected void onPostExecute(Void p) {
            super.onPostExecute(p); 
        }
    }
	
 // only 1 thread can access and write to this file
	private synchronized void writeLog(String message){
		// The lock only covers handing the line to a task. The order of writes comes from
		// AsyncTask.execute, which runs tasks one after another on its serial executor.
		new FileWriterThread().execute(message);
	}
	
	// sub logs created when the main log exceeds the max log size: the main log's name
	// up to the first "." (or "{") followed by "{n}.txt"
	private String getSpawnedLogName(){
		// For example, "x_[3]_app.txt" becomes "x_[3]_app{1}.txt". A name that already holds "{"
		// is cut at the "{", so the next one is "x_[3]_app{2}.txt".
		String spawedLogName = m_logFile.getName();
		if(!spawedLogName.contains("{"))
			spawedLogName = spawedLogName.substring(0, spawedLogName.indexOf("."));
		else if(spawedLogName.contains("{"))
			spawedLogName = spawedLogName.substring(0, spawedLogName.indexOf("{"));
		// m_lCurrentSubLogNum starts at 1 and only increases, so sub log names are not reused
		// within this channel.
		return spawedLogName + "{" + (m_lCurrentSubLogNum++)+"}.txt";
	}
	
	@Override
	protected void flush(){
		Runnable writeRunable = new Runnable(){
				@Override
		    	public void run(){
		    		Object lock = new Object();
		    		synchronized(lock){
			    		if(ready && isOpen){
			    			try {
								m_logWriter.flush();
							} catch (IOException e) {
								isOpen = false;
								ready = false;
								if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0l)
									RMLogger.getInstance().logForAllChannelsButMe(this,"IO Exception while writing to the log file "+m_logFile.getAbsolutePath()+" with the message : "+e.getMessage(),RMLogger.DEBUG_CAT_WARN);
							}
			    		}
		    		}
		    		
		    	}
		};
		SerialTask.execute(writeRunable);
	}
	
	@Override
	protected void close(){
		Runnable closeRunable = new Runnable(){
			@Override
	    	public void run(){
				if(isOpen){
					try {
						flush();
						m_logWriter.close();
						isOpen = false;
						// The refresher is handed the file only after the writer has closed it, so
						// all content is on disk.
						ready = false;
						// do we need to make it accessible to the host?
						if(m_FileRefresher != null)
							m_FileRefresher.refresh(m_logFile);
					} catch (IOException e) {
						isOpen = false;
						ready = false;
						if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0l)
							RMLogger.getInstance().logForAllChannelsButMe(this,"IO Exception while closing the log file with the message : "+e.getMessage(),RMLogger.DEBUG_CAT_WARN);
					}
				}
			}
		};
		SerialTask.execute(closeRunable);
	}

	@Override
	protected String getPathToLogFolder() {
		return m_logFile.getParent();
	}

	@Override
	protected ArrayList<String> getPathsToLogFoldersFromOtherPgms() {
		return m_OtherPgmsLogFilesPaths;
	}


	
}
