/*
 * Parses one command for a named target from a tab-separated string and holds it, together with
 * the run-time state callers record while executing it. The constructor chooses a layout by
 * command kind. J1708 and RS232 strings carry the command text, response pattern, response wait,
 * retry count, port, protocol, hex flags and pre-execution wait. Class strings carry a designator,
 * instance id, opcode and arguments. Two separate bit sets drive behaviour: m_Flags, passed in,
 * answers the entry, exit, notify and no-response queries, and m_CmdFlags, parsed from the string,
 * answers the two "don't proceed" queries.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;

public class CommandDO
{
	/**
	 * Bit in m_LocalTargetCmdFlags set by setCmdAsRetryJ17; it shares the value 1 with other masks
	 * but is tested against a different field.
	 */
	public static final int LCL_CMD_FLAG_RETRY = 1;
	public static final int PCTL_CMDFLG_CONSEC_RESP = 1;
	public static final int PCTL_CMDFLG_INC_RESP = 2;
	/**
	 * These two masks are tested against m_CmdFlags, the hex field of a J1708/RS232 string, by the
	 * two dontProceed methods.
	 */
	public static final int PCTL_CMDFLG_CMP_COMMAND = 16;
	public static final int PCTL_CMDFLG_CMP_SUCC_COMMAND = 32;
	/**
	 * Bit set supplied by the constructor caller and tested with the PCTL_CMDFLG_DO_CMD_ON_ENTRY
	 * family of masks below; only setNoResponseRequired changes it afterwards.
	 */
	private int m_Flags;
	private int m_CmdKind;
	private String m_CmdString;
	private String m_CmdEntryAngle;
	private String m_CmdExitAngle;
	private String m_CmdRespPattern;
	private long m_TimeCmdSent;
	private long m_CmdRespWaitTime;
	private int m_CmdNumRetries;
	private String m_TargetName;
	private int m_CmdNum;
	private String m_CmdPortIdentifier;
	/**
	 * Parsed in base 16, so a field of "30" gives 48, which sets both the 16 and 32 bits.
	 */
	private int m_CmdFlags;
	/**
	 * Stays MKC unless the protocol field (index 5) is present and non-empty.
	 */
	private int m_CmdProtocol = PCTL_PROTOCOL_TYPE_MKC;
	private boolean m_bFirstRespForConsTypeReceieved = false;
	private long m_CmdWaitB4Execute;
	private int m_retryCount = 0;
	private GPSInfo m_GPSInfo;
	private long m_LocalTargetCmdFlags;
	private int m_flagTriggered;
	private int m_CmdClassDesignator;
    private int m_CmdClassInstanceID;
    private int m_CmdClassOpCode;
    private String m_CmdClassOpArgs;
    public boolean m_MarkedAsPartOfGroup = false;
    private CommandDO[] m_GroupedCommands;
	private boolean m_CmdSuccess = false;
	/**
	 * Masks for m_Flags; for example flags 0x11 makes both doCommandOnEntry and
	 * doNotifyServerOnEntry true.
	 */
	public static int PCTL_CMDFLG_DO_CMD_ON_ENTRY 	= (0x1);
	private static int PCTL_CMDFLG_DO_CMD_ON_EXIT 	= (0x2);				
	private static int PCTL_CMDFLG_SEND_NO_CMD_RESPONSE = (0x4);			
	private static int PCTL_CMDFLG_NOTIFY_SERVER_ON_ENTRY = (0x10);			
	private static int PCTL_CMDFLG_NOTIFY_SERVER_ON_EXIT = (0x20);			
	
	public static int PCTL_CMDKND_J1708  = 1;
	public static int PCTL_CMDKND_RS232  = 2;
	public static int PCTL_CMDKND_CLASS  = 3;
	
	public static final int PCTL_PROTOCOL_TYPE_MKC = 1;
	public static final int PCTL_PROTOCOL_TYPE_CUBIC = 2;
	
	// Field positions within a tab-separated class command string
	private final int PCTL_CMD_STR_DESIGNATOR_INDEX = 0;
	private final int PCTL_CMD_STR_INSTANCEID_INDEX = 1;
	private final int PCTL_CMD_STR_OPCODE_INDEX = 2;
	private final int PCTL_CMD_STR_OPARGS_INDEX = 3;
	
	// Field positions within a tab-separated J1708/RS232 command string
	private final int PCTL_CMDSTR_ACTUAL_CMD = 0;
	private final int PCTL_CMDSTR_RESP_PATTERN = 1;
	private final int PCTL_CMDSTR_RETRY_WAIT = 2;
	private final int PCTL_CMDSTR_RETRY_COUNT = 3;
	private final int PCTL_CMDSTR_ZUBFIELD_PORTIDENTIFIER = 4;
	private final int PCTL_CMDSTR_CMD_PROTOCOL = 5;
	private final int PCTL_CMDSTR_FLAGS = 6;
	private final int PCTL_CMDSTR_TIMEWAIT_B4_EXECUTE = 7;
	
	/**
	 * Entry angle, exit angle, target name and number are assigned after the try block, so they
	 * are set even when parsing fails. Any exception escaping the outer try is logged without a
	 * category check, and fields parsed before the failing one keep their values. A kind other
	 * than the three known ones leaves m_CmdString null unless the split returns null.
	 */
	public CommandDO(MainAnchorPoint rgate, int flags, int cmdKind, String cmdString, String entryAngle, String exitAngle, String targetName, int cmdNumber)
	{
		m_Flags = flags;
		m_CmdKind = cmdKind;
		String[] parsedString;

		try
		{			
			parsedString = StringHelpers.split(cmdString, '\t', false);
			// When the split yields null, the raw string becomes the command for every kind and no
			// subfields are parsed.
			if ( parsedString != null )
			{
				if ( m_CmdKind == PCTL_CMDKND_J1708 || m_CmdKind == PCTL_CMDKND_RS232 )
				{
					// Index 0 is read without a length check; if the split returns an empty array,
					// the resulting exception goes to the outer catch.
					m_CmdString = parsedString[PCTL_CMDSTR_ACTUAL_CMD];			
					// Each later field is optional and guarded by the array length, and empty
					// fields are skipped, so omitted trailing fields keep 0, null or the MKC
					// default. Example: "ABC\tOK\t500" gives command ABC, pattern OK, a wait of
					// 500, retries 0 and protocol MKC.
					if ( parsedString.length > 1 )
						m_CmdRespPattern = parsedString[PCTL_CMDSTR_RESP_PATTERN];			
					if ( parsedString.length > 2 )
					{
						String waitTime = parsedString[PCTL_CMDSTR_RETRY_WAIT];
						if ( waitTime != null && waitTime.length() > 0 )
							m_CmdRespWaitTime = Long.parseLong(waitTime);
					}
					if ( parsedString.length > 3 )
					{
						String retryCount = parsedString[PCTL_CMDSTR_RETRY_COUNT];
						if ( retryCount != null && retryCount.length() > 0 )
							m_CmdNumRetries = Integer.parseInt(retryCount);
					}
					if ( parsedString.length > 4 )
					{
						String portIdentifier = parsedString[PCTL_CMDSTR_ZUBFIELD_PORTIDENTIFIER];
						if ( portIdentifier != null && portIdentifier.length() > 0 )
							m_CmdPortIdentifier = portIdentifier;
					}
					
					if ( parsedString.length > 5 )
					{
						String protocol = parsedString[PCTL_CMDSTR_CMD_PROTOCOL];
						if ( protocol != null && protocol.length() > 0 )
							m_CmdProtocol = Integer.parseInt(protocol);
					}
					
					if ( parsedString.length > 6 )
					{
						String cmdFlags = parsedString[PCTL_CMDSTR_FLAGS];
						if ( cmdFlags != null && cmdFlags.length() > 0 )
							m_CmdFlags = Integer.parseInt(cmdFlags, 16);
					}
					
					if ( parsedString.length > 7 )
					{
						String cmdWaitB4Execute = parsedString[PCTL_CMDSTR_TIMEWAIT_B4_EXECUTE];
						if ( cmdWaitB4Execute != null && cmdWaitB4Execute.length() > 0 )
							m_CmdWaitB4Execute = Long.parseLong(cmdWaitB4Execute);
					}
				}
				else if ( m_CmdKind == PCTL_CMDKND_CLASS )
				{
					// Each class field has its own try, so a bad or missing field is logged (only
					// when the error category is enabled) and left at 0 while later fields are
					// still parsed.
					try
					{
						m_CmdClassDesignator = Integer.parseInt(parsedString[PCTL_CMD_STR_DESIGNATOR_INDEX]);	
					}
					catch(Exception e)
					{
						if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L )
							RMLogger.getInstance().log(this, "*** Invalid PCTL_CMDKND_CLASS sent from rmgate, unable to extract 'classDesignator'." , RMLogger.DEBUG_CAT_ERROR);
					}
					try
					{
						m_CmdClassInstanceID = Integer.parseInt(parsedString[PCTL_CMD_STR_INSTANCEID_INDEX]);	
					}
					catch(Exception e)
					{
						if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L )
							RMLogger.getInstance().log(this, "*** Invalid PCTL_CMDKND_CLASS sent from rmgate, unable to extract 'classInstanceID'." , RMLogger.DEBUG_CAT_ERROR);
					}
					try
					{
						m_CmdClassOpCode = Integer.parseInt(parsedString[PCTL_CMD_STR_OPCODE_INDEX]);	
					}
					catch(Exception e)
					{
						if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L )
							RMLogger.getInstance().log(this, "*** Invalid PCTL_CMDKND_CLASS sent from rmgate, unable to extract 'requestedOpCode'." , RMLogger.DEBUG_CAT_ERROR);
					}
					try
					{
						// A string with fewer than four fields throws on the index, and the catch
						// below falls back to "" for the arguments.
						m_CmdClassOpArgs = parsedString[PCTL_CMD_STR_OPARGS_INDEX];
					}
					catch(Exception e)
					{
						if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L )
							RMLogger.getInstance().log(this, "*** Invalid PCTL_CMDKND_CLASS sent from rmgate, unable to parse 'operationArgs'." , RMLogger.DEBUG_CAT_ERROR);
						m_CmdClassOpArgs = "";
					}
					// The whole unsplit string is kept as the command text for class commands, not
					// just one field.
					m_CmdString = cmdString;
				}						
			}
			else
				m_CmdString = cmdString;
		}
		catch(Exception e)
		{
			// We caught a problem, so error out here and rely on the previous settings
			RMLogger.getInstance().log(this, "Unable to parse cmdString zubfields from target: " + targetName + " to extract the actual j17. response pattern, wait time and retry count." + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		}
		
		m_CmdEntryAngle = entryAngle;
		m_CmdExitAngle = exitAngle;
		m_TargetName = targetName;
		m_CmdNum = cmdNumber;
	}
	
	public int getFlags()
	{
		return m_Flags;
	}
	
	public int getCmdKind()
	{
		return m_CmdKind;
	}
	
	public String getCmdString()
	{
		return m_CmdString;
	}
	
	public String getEntryAngle()
	{
		return m_CmdEntryAngle;
	}
	
	public String getExitAngle()
	{
		return m_CmdExitAngle;
	}
	
	public String getCmdRespPattern()
	{
		return m_CmdRespPattern;
	}
	
	public String getPort()
	{
		return m_CmdPortIdentifier;
	}
	
	public int getProtocol()
	{
		return m_CmdProtocol;
	}
	
	/**
	 * True when the protocol field was omitted, because MKC is the default.
	 */
	public boolean isMKCJ17Command()
	{
		return m_CmdProtocol == PCTL_PROTOCOL_TYPE_MKC;
	}
	
	public boolean isCUBICJ17Command()
	{
		return m_CmdProtocol == PCTL_PROTOCOL_TYPE_CUBIC;
	}
	
	public int getCmdFlags()
	{
		return m_CmdFlags;
	}
	
	/**
	 * Starts false; only callers change it.
	 */
	public void setFirstMsgOfRepeatingTypeReceived(boolean value)
	{
		m_bFirstRespForConsTypeReceieved = value;
	}
	
	public boolean isFirstResponseForRepeatingType()
	{
		return m_bFirstRespForConsTypeReceieved;
	}
	
	public long getTimeWaitB4Execute()
	{
		return m_CmdWaitB4Execute;
	}
	
	public void setCmdRespPattern(String value)
	{
		m_CmdRespPattern = value;
	}
	
	public String getTargetName()
	{
		return m_TargetName;
	}
	
	public int getCmdNum()
	{
		return m_CmdNum;
	}
	
	public void setCmdNum(int value)
	{
		m_CmdNum = value;
	}
	
	/**
	 * Equality with the mask is used here; for a single-bit mask it gives the same result as a
	 * non-zero test.
	 */
	public boolean doCommandOnEntry()
	{
		return (m_Flags & PCTL_CMDFLG_DO_CMD_ON_ENTRY) == PCTL_CMDFLG_DO_CMD_ON_ENTRY;
	}
	
	public boolean doCommandOnExit()
	{
		return (m_Flags & PCTL_CMDFLG_DO_CMD_ON_EXIT) == PCTL_CMDFLG_DO_CMD_ON_EXIT;
	}

	public boolean doNotifyServerOnEntry()
	{
		return (m_Flags & PCTL_CMDFLG_NOTIFY_SERVER_ON_ENTRY) == PCTL_CMDFLG_NOTIFY_SERVER_ON_ENTRY;
	}
	
	public boolean doNotifyServerOnExit()
	{
		return (m_Flags & PCTL_CMDFLG_NOTIFY_SERVER_ON_EXIT) == PCTL_CMDFLG_NOTIFY_SERVER_ON_EXIT;
	}
	
	public boolean isNoResponseRequired()
	{
		return (m_Flags & PCTL_CMDFLG_SEND_NO_CMD_RESPONSE) == PCTL_CMDFLG_SEND_NO_CMD_RESPONSE;
	}
	
	/**
	 * Reads m_CmdFlags, not m_Flags, so only the parsed hex field affects this.
	 */
	public boolean dontProceedToNextCmdUntilAllRetryFail()
	{
		return (m_CmdFlags & PCTL_CMDFLG_CMP_COMMAND) != 0;
	}
	
	public boolean dontProceedToNextCmdUntilSuccesfulResponse()
	{
		return (m_CmdFlags & PCTL_CMDFLG_CMP_SUCC_COMMAND) != 0;
	}
	
	/**
	 * Only sets the bit; repeated calls change nothing, and no method here clears it.
	 */
	public void setNoResponseRequired()
	{
		m_Flags = m_Flags | PCTL_CMDFLG_SEND_NO_CMD_RESPONSE;
	}
	
	/**
	 * Full dump for debugging. Class fields appear only for class commands, and the two "don't
	 * proceed" flags only for J1708, not RS232.
	 */
	@Override
	public String toString()
	{
		StringBuffer cmd = new StringBuffer();
		
		cmd.append("CmdFlags: ");
		cmd.append(m_Flags);
		cmd.append(" CmdKind: ");
		cmd.append(m_CmdKind);
		cmd.append(" CmdString: ");
		cmd.append(m_CmdString);
		
		if ( m_CmdKind == PCTL_CMDKND_CLASS )
		{
			cmd.append(" CmdClassDesignator: ");
			cmd.append(m_CmdClassDesignator);
			cmd.append(" CmdClassInstanceID: ");
			cmd.append(m_CmdClassInstanceID);
			cmd.append(" CmdClassOpCode: ");
			cmd.append(m_CmdClassOpCode);
			cmd.append(" CmdClassOpArgs: ");
			cmd.append(m_CmdClassOpArgs);
		}
		
		cmd.append(" EntryAngle: ");
		cmd.append(m_CmdEntryAngle);
		cmd.append(" ExitAngle: ");
		cmd.append(m_CmdExitAngle);
		cmd.append(" RespPattern: ");
		cmd.append(m_CmdRespPattern);
		cmd.append(" TargetName: ");
		cmd.append(m_TargetName);
		cmd.append(" CmdNum: ");
		cmd.append(m_CmdNum);
		cmd.append(" CmdResponseTime: ");
		cmd.append(m_CmdRespWaitTime);
		cmd.append(" CmdNumRetries: ");
		cmd.append(m_CmdNumRetries);
		cmd.append(" Port: ");
		cmd.append(m_CmdPortIdentifier);
		cmd.append(" Protocol: ");
		cmd.append(m_CmdProtocol);
		cmd.append(" Flags: ");
		cmd.append(m_CmdFlags);
		cmd.append(" WaitB4Exec: ");
		cmd.append(m_CmdWaitB4Execute);
		
		if ( m_CmdKind == PCTL_CMDKND_J1708 )
		{
			cmd.append(" PCTL_CMDFLG_CMP_COMMAND: ");
			cmd.append(dontProceedToNextCmdUntilAllRetryFail());
			cmd.append(" PCTL_CMDFLG_CMP_SUCC_COMMAND: ");
			cmd.append(dontProceedToNextCmdUntilSuccesfulResponse());
		}
		
		return cmd.toString();
	}
	
	/**
	 * Shorter than toString and prints m_CmdFlags in hex, so 48 appears as "30".
	 */
	public String toLogString()
	{
		StringBuffer cmd = new StringBuffer();
		
		cmd.append("CmdString: ");
		cmd.append(m_CmdString);
		cmd.append(" RespPattern: ");
		cmd.append(m_CmdRespPattern);
		cmd.append(" TargetName: ");
		cmd.append(m_TargetName);
		
		if ( m_CmdKind == PCTL_CMDKND_J1708 )
		{
			cmd.append(" PCTL_CMDFLG_CMP_COMMAND: ");
			cmd.append(dontProceedToNextCmdUntilAllRetryFail());
			cmd.append(" PCTL_CMDFLG_CMP_SUCC_COMMAND: ");
			cmd.append(dontProceedToNextCmdUntilSuccesfulResponse());
		}
		
		// If the hex conversion throws, the error is logged only when the error category is
		// enabled, and the partly built string is still returned.
		try
		{
			cmd.append(" Flags: ");
			cmd.append(Integer.toHexString(m_CmdFlags));
		}
		catch(Exception e)
		{
			if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L )
				RMLogger.getInstance().log(this, "Error printing cmd flags: " + UsefulTools.getExceptionStackTrace(e) , RMLogger.DEBUG_CAT_ERROR);
		}
		
		return cmd.toString();
	}
	
	public long getTimeCmdSent()
	{
		return m_TimeCmdSent;
	}
	
	/**
	 * Set by callers; the constructor leaves it at 0.
	 */
	public void setTimeCmdSent(long value)
	{
		m_TimeCmdSent = value;
	}
	
	public long getRespWaitTime()
	{
		return m_CmdRespWaitTime;
	}
	
	/**
	 * Initially the wait parsed from field index 2, or 0 when that field is absent.
	 */
	public void setRespWaitTime(long value)
	{
		m_CmdRespWaitTime = value;
	}
	
	public int getNumRetries()
	{
		return m_CmdNumRetries;
	}
	
	/**
	 * Initially the retry count parsed from field index 3; it is separate from m_retryCount below.
	 */
	public void setNumRetries(int value)
	{
		m_CmdNumRetries = value;
	}
	
	/**
	 * Starts at 0 and changes only through this setter; the constructor never derives it from the
	 * string.
	 */
	public void setRetryCount(int count)
	{
		m_retryCount = count;
	}
	
	public int getRetryCount()
	{
		return m_retryCount;
	}
	
	public void setGPSInfo(GPSInfo info)
	{
		m_GPSInfo = info;
	}
	
	public GPSInfo getGPSInfo()
	{
		return m_GPSInfo;
	}

	public long getLocalTargetCmdFlags()
	{
		return m_LocalTargetCmdFlags;
	}

	/**
	 * ORs in the retry bit, so earlier bits in m_LocalTargetCmdFlags are kept; callers read the
	 * result through getLocalTargetCmdFlags.
	 */
	public void setCmdAsRetryJ17()
	{
		m_LocalTargetCmdFlags |= LCL_CMD_FLAG_RETRY;
	}

	/**
	 * Stores whatever value the caller passes; nothing here checks it against the masks.
	 */
	public void setCommandFlagThatTriggeredExecution(int flag)
	{
		m_flagTriggered = flag;
	}
	
	public int getCommandFlagThatTriggeredExecution()
	{
		return m_flagTriggered;
	}
	
	public int getCmdClassDesignator()
	{
		return m_CmdClassDesignator;
	}

	public int getCmdClassInstanceID()
	{
		return m_CmdClassInstanceID;
	}

	public int getCmdClassOpCode()
	{
		return m_CmdClassOpCode;
	}

	public String getCmdClassOpArgs()
	{
		return m_CmdClassOpArgs;
	}
	
	/**
	 * Starts false and changes only through setCmdSuccess.
	 */
	public boolean isCmdSuccess() 
	{
		return m_CmdSuccess;
	}

	public void setCmdSuccess(boolean success) 
	{
		this.m_CmdSuccess = success;
	}
	
	public boolean isMarkedAsPartOfGroup()
	{
		return m_MarkedAsPartOfGroup;
	}
	
	/**
	 * The backing field is public, so code may also change it directly without this setter.
	 */
	public void setMarkedAsPartOfGroup(boolean markValue)
	{
		m_MarkedAsPartOfGroup = markValue;
	}
	
	public CommandDO[] getGroupedCommands()
	{
		return m_GroupedCommands;
	}
	
	public void setGroupedCommands(CommandDO[] groupedCommands)
	{
		// Stores the caller's array reference as given; later changes to that array are seen here.
		m_GroupedCommands = groupedCommands;
	}
}
