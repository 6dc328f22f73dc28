package com.quatelin.mdcclient.permanentstorage.device;

import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.ConfigResponseMessage;

/**
 * ConfigResponseStoreHelper class:   A basic persistence helper class.  This
 *    class handles storing and reading of the ConfigResponseMessage.  
 *    The message is stored using the US-ASCII char encoding.
 */
public class ConfigResponseStoreHelper extends SDCardHelper
{

	/**
	 * Constants
	 */
	public static final int NUM_OF_ELEMENTS = 1;	// Number of possible elements this thing could store!!!
	
	private ConfigResponseMessage m_previousResponse;
	
	private static ConfigResponseStoreHelper m_Instance;
	private static final String tag = "CfgResp";
	
	/**
	 * Lazily created singleton. Its monitor guards m_previousResponse in the two static methods.
	 */
	private static synchronized ConfigResponseStoreHelper getHelperInstance()
	{
		if(m_Instance == null)
			m_Instance = new ConfigResponseStoreHelper();
		return m_Instance;
	}

	/**
	 * Constructor that takes all of the defaults from the MainAnchorPoint.
	 */
	private ConfigResponseStoreHelper()
	{
		this(MainAnchorPoint.getAnchor(), MainAnchorPoint.getExternalConfigResponse(), 
				MainAnchorPoint.getSerializedFileNameConfigResponse());
	}
	
	/**
	 * Constructor that accepts a fileName and an Anchor point
	 * 
	 * @param aMainPt is the anchor point to the whole application
	 * @param aPath is the path (full) to the serialized file
	 * @param aFileName is the name of the serialized file
	 */
	private ConfigResponseStoreHelper(MainAnchorPoint aMainPt, String aPath, String aFileName)
	{
		super(aMainPt, aPath, aFileName, 512 * 1024, (char)14, NUM_OF_ELEMENTS);
		// Set after super, so every later read and write of this file uses US-ASCII.
		m_Charset = "US-ASCII";
	}

	/**
	 * This method takes the protocol string representation of the ConfigResponse Message
	 * and then writes it to the local drive.
	 * 
	 * @param arg0 - the protocol string rep of the ConfigResponse Message
	 */
	@Override
	public boolean write(String arg0) 
	{
		return super.write(arg0);
	}

	/**
	 * This method reads back the protocol string version of the ConfigResponse Message
	 * from the local drive.
	 */	
	@Override
	public String [] read() 	{
		return super.read();
	}
	
	/**
	 * This method is called to give the current ConfigResponse to the helper 
	 * to persist it (both to disk and in memory for fast access).  This 
	 * represents the most recently received ConfigResponse.
	 *
	 * @param input the new ConfigResponseMsg for getHelperInstance()
	 */	
	public static void setPreviousResponse(String input)
	{
		try
		{
			// The message is parsed before the file is written. If parsing throws, neither the file
			// nor memory changes. Exceptions are logged and not rethrown.
			synchronized (getHelperInstance())
			{
				ConfigResponseMessage response = new ConfigResponseMessage(input,MainAnchorPoint.getAnchor());
				getHelperInstance().write(input);
				getHelperInstance().m_previousResponse = response;
				RMLogger.getInstance().i(getHelperInstance(), "Writing previousResponse: " + input);
			}
		}
		catch(Exception e)
		{
			RMLogger.getInstance().e(getHelperInstance(), "exception caught trying to write config response to file!");
		}
	}
	
	/**
	 * This method returns the most recently received ConfigResponse from
	 * the server.   If there is no m_previousResponse in memory yet, a
	 * background thread is started to read it back from the local drive.
	 */		
	public static ConfigResponseMessage getPreviousResponse()
	{
		synchronized (getHelperInstance())
		{
			// With nothing cached, the read runs on a new thread and this call returns the current
			// value, which is null on the first call. The parsed response only appears on a later
			// call, and each call before the thread finishes starts another read.
			if(getHelperInstance().m_previousResponse == null)
			{
				try
				{
					Runnable runnable = () ->
					{
						// A separate instance reads the file, and the result is stored on the
						// singleton.
						ConfigResponseStoreHelper rsh = new ConfigResponseStoreHelper();
						String [] responseString = rsh.read();
						
						if((responseString != null) && (responseString.length > 0))
						{
							// Only the first element read is parsed.
							ConfigResponseMessage parsed = new ConfigResponseMessage(responseString[0], MainAnchorPoint.getAnchor());
							synchronized (getHelperInstance())
							{
								if(getHelperInstance().m_previousResponse == null)
									getHelperInstance().m_previousResponse = parsed;
							}
							RMLogger.getInstance().i(ConfigResponseStoreHelper.class, "Reading previousResponse: " + responseString[0]);
							Log.i(tag, "Reading previous response: " + responseString[0]);
						}
						else
						{
							RMLogger.getInstance().w(ConfigResponseStoreHelper.class, "stored config response string is empty");
						}
					};
					
					Thread thread = new Thread(runnable);
					thread.start();
					Log.i(tag, "Thread should be started");

				}
				catch(Exception e)
				{
					String stringException = UsefulTools.getExceptionStackTrace(e);
					RMLogger.getInstance().e(ConfigResponseStoreHelper.class, "caught exception \n" + stringException);
					// Returns null only if the thread could not be created or started.
					return null;
				}
			}
			return getHelperInstance().m_previousResponse;
		}
	}
	
	
}
