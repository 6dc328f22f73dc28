package com.quatelin.mdcclient.debug;

import android.os.Environment;
import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.framework.listener.OutboundMessageManager;
import com.quatelin.mdcclient.lib.enumerations.DebugEnum;
import com.quatelin.mdcclient.lib.objects.RMMobileClientException;
import com.quatelin.mdcclient.lib.utils.ForcedGC;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.DebugEchoMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.DebugInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * <P>
 * Debug class used for UI, GPS, and BB debugging for the MCD application
 * </P>
 */
public final class Debug
{
	private MainAnchorPoint m_AnchorPt = null;

	private OutboundMessageManager m_OBMgrInstance = null;

	private Calendar m_Calender = null;

	private ConfigData m_theConfigData;

	private String m_LogDir;
	
	private File m_LogFile;

	private String m_LogFileName;

	private boolean m_AdbLogCaptureProcessStarted = false;
	
	/**
	 * CTOR. 
	 */
	public Debug(MainAnchorPoint anchorPt) 
	{
		m_AnchorPt = anchorPt;
		m_theConfigData = m_AnchorPt.getConfigData();
		
		// DEBUG_FLAG is static, so these config bits control logging for every caller, not only
		// this instance.
		DebugEnum.DEBUG_FLAG = m_theConfigData.getDebugBits();

		m_Calender = Calendar.getInstance();

		// write-to-file bit
		if ((DebugEnum.DEBUG_FLAG & 8L) > 0)
		{
			// Without the file bit, no log file is created here. writeToFile and grabAdbLog create
			// it on first use instead.
			createLog();
		}
	}
	
	public void setOBMgr(OutboundMessageManager OBMgr)
	{
		m_OBMgrInstance = OBMgr;
	}
	
	private void createLog()
	{
		// The date, hour, minute and second all come from m_Calender, read at the moment of this
		// call. Fields are not zero-padded, e.g.
		// 9:05:07 gives "_9-5-7_rmmobile-log.txt".
		m_Calender = Calendar.getInstance();
		m_LogFileName = (new SimpleDateFormat("yyyy-MM-dd").format(m_Calender.getTime())
				+ "_" + m_Calender.get(Calendar.HOUR_OF_DAY) + "-"
				+ m_Calender.get(Calendar.MINUTE) + "-"
				+ m_Calender.get(Calendar.SECOND) + "_rmmobile-log.txt");

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
		{
			System.out.println("log files are stored in the external storage");
			m_LogDir = MainAnchorPoint.getExternalLogDir();

			if (!new File(m_LogDir).exists())
			{
				System.out
						.println("creating directory as it doesn't exist");
				// mkdir creates only the last path level. Its result is not checked.
				new File(m_LogDir).mkdir();
			}
		}
		else
		{
			System.out
					.println("log files are stored in the local files directory");
			// Used when external storage is not mounted. It needs the RMMobile activity to exist.
			m_LogDir = ""
					+ RMMobile.getInstance().getAndroidActivity()
							.getApplicationContext().getFilesDir();
		}

		m_LogFile = new File(m_LogDir, m_LogFileName);
	}

	/**
	 * This method is the only interface for generating Debug Output to various
	 * location
	 * 
	 * @param sourceOfMessage
	 *            Source of message to appear in output
	 * @param msgText
	 *            Message to appear in output
	 * @param dbgType
	 *            Type of Debug Message
	 */
public void logOutput(String sourceOfMessage, String msgText, long dbgType)
	{
		String msgString= null;
		//Getting the current Time
		Calendar now = Calendar.getInstance();
		String sTime = now.get(Calendar.HOUR_OF_DAY) + ":"
				+ now.get(Calendar.MINUTE) + ":"
				+ now.get(Calendar.SECOND) + "."
				+ now.get(Calendar.MILLISECOND);
		
 		// Seconds since the epoch, in lowercase hex. This value goes with the over-air echo; the
 		// local lines use sTime.
 		String sDbgTime = Long.toString(new java.util.Date().getTime() / 1000, 16); 
		
		//parsing the dbgType to output proper label to the log file
 		String prefixCategory = "UKN";
		// The mask keeps the low 56 bits and drops the top byte. For example, 0x0100000000000200
		// masks to 0x200 and is labelled GPS. These first categories must match exactly, so a
		// value with two category bits set falls through.
		if ((dbgType & RMLogger.DEBUG_CAT_MASK) == RMLogger.DEBUG_CAT_GPS) 
		{
			prefixCategory = "GPS";
		}
        else if ((dbgType & RMLogger.DEBUG_CAT_MASK) == RMLogger.DEBUG_CAT_FLOW)
        {
            prefixCategory = "FLW";
        }
        else if ((dbgType & RMLogger.DEBUG_CAT_MASK) == RMLogger.DEBUG_CAT_MSG_INCOMING)
        {
            prefixCategory = "INC";
        }
        else if ((dbgType & RMLogger.DEBUG_CAT_MASK) == RMLogger.DEBUG_CAT_MSG_OUTGOING)
        {
            prefixCategory = "OUT";
        }
        else if ((dbgType & RMLogger.DEBUG_CAT_MASK) == RMLogger.DEBUG_CAT_WARN)
        {
            prefixCategory = "WRN";
        }
        else if ((dbgType & RMLogger.DEBUG_CAT_MASK) == RMLogger.DEBUG_CAT_INFO)
        {
            prefixCategory = "INF";
        }
        else if ((dbgType & RMLogger.DEBUG_CAT_MASK) == RMLogger.DEBUG_CAT_ERROR)
        {
            prefixCategory = "ERR";
        }
        else if ((dbgType & RMLogger.DEBUG_CAT_MASK) == RMLogger.DEBUG_CAT_UI)
        {
            prefixCategory = "UIP";
        }
        // the remaining categories are matched on their single bit only
        else if ((dbgType & RMLogger.DEBUG_CAT_MUW_TREE) == RMLogger.DEBUG_CAT_MUW_TREE)
        {
            prefixCategory = "TRE";
        }
        else if ((dbgType & 0x40000L) == 0x40000L)
        {
            prefixCategory = "MEM";
        }
				
		msgString = "[" + sourceOfMessage + "] - " + msgText;
		msgString = sTime + " " + prefixCategory + msgString;
		// Android logcat bit
		if ((DebugEnum.DEBUG_FLAG & 0x10000L) == 0x10000L) {
		    if (prefixCategory.compareTo("WRN") == 0) {
		        Log.w(prefixCategory, msgString);
		    } else if (prefixCategory.compareTo("ERR") == 0) {
		        Log.e(prefixCategory, msgString);
		    } else {
		        Log.d(prefixCategory, msgString);
		    }
		} else {
		    // console bit
		    if ((DebugEnum.DEBUG_FLAG & 0x20000L) == 0x20000L) {
		        // Console bit without the logcat bit: the line is printed only. The early return
		        // also skips the over-air echo and the file.
		        System.out.println(msgString);
		        return;
		    }
		    if (prefixCategory.compareTo("WRN") == 0) {
		        Log.w(prefixCategory, msgString);
		    } else if (prefixCategory.compareTo("ERR") == 0) {
		        Log.e(prefixCategory, msgString);
		    } else {
		        Log.d(prefixCategory, msgString);
		    }
		}

		// Echo and file writing use the raw dbgType, not the masked one. Each applies its own bit
		// filter.
		echoRMGate(dbgType, sDbgTime, msgText);
		if ((DebugEnum.DEBUG_FLAG & 0x10000L) == 0) {
		    writeToFile(dbgType, msgString);
		}
	}

	private void echoRMGate(long dbgCAT, String time, String text)
	{
		// over-air bit
		if ((DebugEnum.DEBUG_FLAG & 4L) != 0)
		{
			// exclude inbound, outbound and flow debug from going over-air!
			if (dbgCAT !=  RMLogger.DEBUG_CAT_MSG_INCOMING &&
				dbgCAT !=  RMLogger.DEBUG_CAT_MSG_OUTGOING && 		
				dbgCAT !=  RMLogger.DEBUG_CAT_FLOW)
			{
				// only send if the correct bit is on.
				if ((m_theConfigData.getDbgEchoBits() & dbgCAT) == dbgCAT)
				{
					try
					{
						System.out.println("need to echo - ");
	
						// Message type 10, with the next tag from MessageFormatter.
						DebugEchoMessage echoDebugMsg = new DebugEchoMessage(m_AnchorPt,
								new HeaderInfo(m_theConfigData.getDeviceID(),
										MessageFormatter.DEBUGECHO, MessageFormatter
												.getNextMessageTag(), false, m_AnchorPt),
								new DebugInfo(Long.toHexString(dbgCAT), time,
										text));
	
						System.out
								.println("debugmsg created, about to enqueue it in outbound queue.");
						if (m_OBMgrInstance != null)
						{
							if (!m_OBMgrInstance
									.enqueueOutboundMsg(echoDebugMsg))
							{
								throw new RMMobileClientException(
										"Unable to queue outbound message.");
							}
						}
						else
							logOutput(
									"Debug",
									"OBMgrInstance is not set; can't echo",
									RMLogger.DEBUG_CAT_FLOW);
	
						ForcedGC.silent();
					}
					catch (RMMobileClientException rme)
					{
						System.out
								.println("echoRMGate - RMMobileClientException: "
										+ rme.toString());
						rme.printStackTrace();
					}
				}
			}
		}
	}
/**
 * Writes the log to the file using the dbtype. If the tag is matched with the log format, then it will be appended to the log file.
 * @param dbgCAT Debug type.
 * @param msg Log message.
 */
	private void writeToFile(long dbgCAT, String msg)
	{
		// Needs both the global file bit and, below, every bit of dbgCAT in the write-to-file
		// bits.
		if ((DebugEnum.DEBUG_FLAG & 8L) != 0)
		{
			// only send if the correct bit is on.
			if ((m_theConfigData.getDbgWrite2FileBits() & dbgCAT) == dbgCAT)
			{
				BufferedWriter buf = null;
				try
				{
					if (m_LogFile == null)
					{
						createLog();
					}

					// Opens in append mode and closes after each line, so every line is on disk
					// before the next call. An I/O failure only prints a stack trace, and the
					// message is lost.
					buf = new BufferedWriter(new FileWriter(
							m_LogFile, true), 2048);
					
					buf.append(msg);
					buf.newLine();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (buf != null)
					{
						try
						{
							buf.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

/**
 * Returns the log directory.
 * @return The log directory.
 */
	public String getLogDir()
	{
		return m_LogDir;
	}

	/**
	 * Starts a logcat process that writes into the log file.
	 */
	public void grabAdbLog()
	{
		System.out.println("DEBUG_ADB bit is on! ");
		try
		{
			if (m_LogFile == null)
			{
				createLog();
			}

			// Starts at most one logcat process per Debug instance, even if this method is called
			// again.
			if (!m_AdbLogCaptureProcessStarted)
			{
				System.out
						.println("starting process to capture logcat -d");
				// logcat writes into the same file that writeToFile appends to.
				Process process = Runtime.getRuntime().exec(
						"logcat -f " + m_LogFile.getAbsolutePath());

				m_AdbLogCaptureProcessStarted = true;

				new BufferedReader(new InputStreamReader(process
						.getInputStream()));
			}
		}
		catch (IOException io)
		{
			logOutput("Debug",
					"IOException grabbing ADB log: " + io.toString(),
					RMLogger.DEBUG_CAT_WARN);
			io.printStackTrace();
		}
	}
}
