package com.quatelin.mdcclient.permanentstorage.device;

import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.LogonResponseMessage;

/**
 * LogonResponseStoreHelper class:   A basic persistence helper class.  This
 *    class handles storing and reading of the previous LogonResponseMessage.  
 *    The message is stored using the US-ASCII char encoding.
 */
public class LogonResponseStoreHelper extends SDCardHelper
{
	/**
	 * Constants
	 */
	public static final int NUM_OF_ELEMENTS = 1;	// Number of possible elements this thing could store!!!
	
	private LogonResponseMessage m_previousResponse;
	
	private static LogonResponseStoreHelper m_Instance;
	
	/**
	 * Lazily created singleton. Its monitor guards m_previousResponse in the static accessors.
	 */
	private static synchronized LogonResponseStoreHelper getHelperInstance()
	{
		if(m_Instance == null)
			m_Instance = new LogonResponseStoreHelper();
		return m_Instance;
	}
	
	/**
	 * Constructor that takes all of the defaults from the MainAnchorPoint.
	 */
	private LogonResponseStoreHelper()
	{
		this(MainAnchorPoint.getAnchor(), MainAnchorPoint.getExternalLogonResponse(), 
				MainAnchorPoint.getSerializedFileNameLogonResponse());
	}

	
	/**
	 * Constructor that accepts a fileName and an Anchor point
	 * 
	 * @param aMainPt is the anchor point to the whole application
	 * @param aPath is the path (full) to the serialized file
	 * @param aFileName is the name of the serialized file
	 */
	private LogonResponseStoreHelper(MainAnchorPoint aMainPt, String aPath, String aFileName)
	{
		super(aMainPt, aPath, aFileName, 16 * 1024, (char)14, NUM_OF_ELEMENTS);
		// Set after super, so later reads and writes of this file use US-ASCII.
		m_Charset = "US-ASCII";
	}

	
	/**
	 * This method takes the protocol string representation of the Logon Response Message
	 * and then writes it to the local drive.
	 * 
	 * @param arg0 - the protocol string rep of the logonResponse message
	 */
	@Override
	public boolean write(String arg0) 
	{
		return super.write(arg0);
	}
	
	
	/**
	 * This method reads back the protocol string version of the Logon Response Message
	 * from the local drive.
	 */
	@Override
	public String [] read() 
	{	
		return super.read();
	}
	
	
	/**
	 * This method is called to give the current LogonResponse to the helper 
	 * to persist it (both to disk and in memory for fast access).  This 
	 * represents the most recently received logonResponse.
	 *
	 * @param input the new LogonResponseMsg for getHelperInstance()
	 */	
	public static void setPreviousResponse(String input)
	{
		try
		{
			synchronized (getHelperInstance())
			{
				// The message is parsed before the file is written. If parsing throws, neither the
				// file nor memory changes. The exception is logged only when log flag 8 is on.
				LogonResponseMessage response = new LogonResponseMessage(input,MainAnchorPoint.getAnchor());
				getHelperInstance().write(input);
				getHelperInstance().m_previousResponse = response;
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0L)
					RMLogger.getInstance().log(getHelperInstance(), "Writing previousResponse: " + input, RMLogger.DEBUG_CAT_INFO);
			}
		}
		catch(Exception e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L)
			{
				RMLogger.getInstance().log(getHelperInstance(), "exception caught trying to write logon response to file!", RMLogger.DEBUG_CAT_ERROR);
			}
		}
	}
	
	/**
	 * The stored response read now, on the caller's thread (getPreviousResponse's first call
	 * starts a read and returns null); null when none is stored.
	 */
	public static LogonResponseMessage readPreviousResponse()
	{
		String [] responseString = new LogonResponseStoreHelper().read();
		return (responseString == null) || (responseString.length == 0) ? null
				: new LogonResponseMessage(responseString[0], MainAnchorPoint.getAnchor());
	}
	
	/**
	 * This method returns the most recently received LogonResponse from
	 * the server.   If there is no m_previousResponse in memory yet, a
	 * background thread is started to read it back from the local drive.
	 */		
	public static LogonResponseMessage getPreviousResponse()
	{
		synchronized (getHelperInstance())
		{
			// With nothing cached, the file is read on a new thread and this call returns the
			// current value, so the first call gets null. Every call made before the thread
			// finishes starts another read.
			if(getHelperInstance().m_previousResponse == null)
			{
				try
				{
					Log.i("testing123", "trying to start thread for previous response info");
					Runnable runnable = () ->
					{
						// A separate instance reads the file, and the parsed result is stored on
						// the singleton.
						LogonResponseStoreHelper rsh = new LogonResponseStoreHelper();
						String [] responseString = rsh.read();
						
						if((responseString != null) && (responseString.length > 0))
						{
							// Only the first element read is parsed.
							LogonResponseMessage readResponse = new LogonResponseMessage(responseString[0], MainAnchorPoint.getAnchor());
							synchronized (getHelperInstance())
							{
								if(getHelperInstance().m_previousResponse == null)
									getHelperInstance().m_previousResponse = readResponse;
							}
							RMLogger.getInstance().i(LogonResponseStoreHelper.class, "Reading previousResponse: " + responseString[0]);
							Log.i("testing123", "Reading previous response: " + responseString[0]);
						}
						else
						{
							RMLogger.getInstance().w(LogonResponseStoreHelper.class, "LogonResponseStoreHelper: previous logon response string is empty");
						}
					};
					
					Thread thread = new Thread(runnable);
					thread.start();
					Log.i("testing123", "Thread should be started");

				}
				catch(Exception e)
				{
					if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L)
					{
						String stringException = UsefulTools.getExceptionStackTrace(e);
						RMLogger.getInstance().log(LogonResponseStoreHelper.class, "caught exception during fallback connection checking!\n" + stringException, RMLogger.DEBUG_CAT_ERROR);
					}
					// Returns null only if the thread could not be created or started.
					return null;
				}
			}
			return getHelperInstance().m_previousResponse;
		}
	}
	
	
}
