/*
 * Parses one serialized target record, a string of 0x06-separated fields, into raw string fields
 * plus an array of CommandDO objects, and then carries runtime status for that target. All parsing
 * happens in the constructor: each field is copied as text, the hex flags field is parsed to an
 * int, and the five command columns are split on 0x07 and zipped into one CommandDO per position.
 * Getters return the stored strings unconverted, while getNumFire derives the repeat-fire count
 * from the flags. A bitmask in m_TargetStatus tracks entered, exited and fired state. Setters let
 * callers replace parsed values or fill in the keys and distance that the constructor leaves at
 * their defaults.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

public class TargetDO 
{
	// pericontrol subfield definitions: 
	private static final int	MSGSECT_PERICTL_FIELDNUM_ACTION = 0;	// -->  PCTL_ACTION_??? value, 1 digit.; not included  
	private static final int	MSGSECT_PERICTL_FIELDNUM_NAME=1;	// --> unique name for mod/del of previous, also echoed back in resulting inbound messages.
	private static final int	MSGSECT_PERICTL_FIELDNUM_CMD_FLGS=2;	// --> command flags, one subfield per command
	private static final int	MSGSECT_PERICTL_FIELDNUM_CMD_KIND=3;	// --> PCTL_CMDKND_??? value, 1 digit.
	private static final int	MSGSECT_PERICTL_FIELDNUM_CMD_STR=4;		// --> content depends on PCTL_CMDKND_???; not included
	private static final int	MSGSECT_PERICTL_FIELDNUM_LATITUDE=5;	// --> decimal degree, +|-dd.fffff (up to 9 chars), else empty; not included
	private static final int	MSGSECT_PERICTL_FIELDNUM_LONGITUDE=6;	// --> decimal degree, +|-dd.fffff (up to 10 chars), else empty; not included
	private static final int	MSGSECT_PERICTL_FIELDNUM_RADIUS=7;		// -->yards, else empty; not included
	private static final int	MSGSECT_PERICTL_FIELDNUM_CMD_ANG_ENTRY=8;	// -->  entry angle 0..359 degrees 'directon of travel when breaking radius', else empty.
	private static final int	MSGSECT_PERICTL_FIELDNUM_EFF_TIME=9;	//  --> deviceTimeString, when becomes effective, or empty for 'always has been' (genesis). 
	private static final int	MSGSECT_PERICTL_FIELDNUM_EXP_TIME=10;	//  --> deviceTimeString, when expires, or empty for 'always will be' (armageddon).
	private static final int	MSGSECT_PERICTL_FIELDNUM_WHEN_ACTIVE=11;//  --> limit what days/hours it's active, syntax TBD; empty means 'always'.
	private static final int	MSGSECT_PERICTL_FIELDNUM_CMD_ANG_EXIT=12;// --> exit angle 0..359 degrees 'directon of travel when breaking radius', else empty.
	private static final int	MSGSECT_PERICTL_FIELDNUM_FLAGS=13;		// --> hex target flags; repeat-fire count is in bits 13-16.
	
	/**
	 * Despite the name, the constructor demands exactly this many fields, not at least this many,
	 * so a record of 13 or 15 fields is rejected whole; the value equals the count of indices 0
	 * through 13.
	 */
	private static final int	MSGSECT_PERICTL_MINNUMFIELDS=14;

	/**
	 * Mask and shift pick the repeat-fire count out of the target flags: for flags 0x3000, (0x3000
	 * & 0xf000) >> 12 gives 3, and the count can range from 0 to 15.
	 */
	public static final int		PCTL_FLAG_FIRENUM_MASK=0xf000;	// times to fire
	public static final int		PCTL_FIRENUM_SHIFT=12;
	
	/**
	 * Event codes use 101..103, outside the 1..7 range of the action codes below, so a value from
	 * one set never equals a value from the other.
	 */
	public static int PCTL_ACTION_EVENT__ENTERED_TARGET=101;
	public static int PCTL_ACTION_EVENT__EXITED_TARGET=102;
	public static int PCTL_ACTION_EVENT__ONGOING_TARGET_ACTIVITY=103;
	
	public static final int PCTL_ACTION_EXECUTE=1;
	public static final int PCTL_ACTION_REGISTER=2;
	public static final int PCTL_ACTION_TEST_FIRE=3;
	public static final int PCTL_ACTION_REMOVE_ONE=4;
	public static final int PCTL_ACTION_REMOVE_ALL=5;
	public static final int PCTL_ACTION_QUERY_ONE=6;
	public static final int PCTL_ACTION_QUERY_ALL=7;

	/**
	 * Raw field text as received; apart from the flags and command columns, none of these strings
	 * is parsed or validated here, and all stay null if the record has the wrong field count.
	 */
	private String	m_Action;
	private String	m_Name;				// --> unique name for mod/del of previous, also echoed back in resulting inbound messages.
	private String	m_CmdFlags;			// --> command flags, one subfield per command
	private String	m_CmdKind;			// --> PCTL_CMDKND_??? value, 1 digit.
	private String	m_CmdString;		// --> content depends on PCTL_CMDKND_???; not included
	private String	m_CmdEntryAngle;	// -->  entry angle 0..359 degrees 'directon of travel when breaking radius', else empty.
	private String  m_CmdExitAngle;		// -->  exit angle 0..359 degrees 'directon of travel when breaking radius', else empty.
	private String	m_LAT;				// --> decimal degree, +|-dd.fffff (up to 9 chars), else empty; not included
	private String	m_LON;				// --> decimal degree, +|-dd.fffff (up to 10 chars), else empty; not included
	private String	m_Radius;			// -->yards, else empty; not included
	private String  m_EffectiveTime;	//  --> deviceTimeString, when becomes effective, or empty for 'always has been' (genesis). 
	private String  m_ExpirationTime;	//  --> deviceTimeString, when expires, or empty for 'always will be' (armageddon).
	private String  m_WhenActive;		//  --> limit what days/hours it's active, syntax TBD; empty means 'always'.

	/**
	 * Stays 0 when the flags field fails hex parsing, which makes getNumFire return 0.
	 */
	private int 	m_CompleteTargetFlags; // not necessarily set; a malformed value is ignored
	/**
	 * Null until the constructor builds commands; it stays null if the record is rejected or the
	 * column counts disagree, and a single slot stays null when its own command fails to parse.
	 */
	private CommandDO[] m_Commands;
	/**
	 * Neither the key nor the ID is set by the constructor; both read 0 until setMUWKey or
	 * setMUWID is called.
	 */
	private int m_MUWKey;
	private int m_MUWID;
	private MainAnchorPoint m_AnchorPt;

	private int m_numDetected=0;
	/**
	 * Starts at Double.MAX_VALUE so a target with no measured distance compares as farther than
	 * any real distance.
	 */
	private Double m_distFromDriver=Double.MAX_VALUE;
	
	/**
	 * Every status value other than UNTOUCHED is a distinct power of two, so several can be held
	 * together in m_TargetStatus and tested one by one.
	 */
	public static final int TARGET_STATUS_UNTOUCHED= 0;
	public static final int TARGET_STATUS_ENTERED= 1;
	public static final int TARGET_STATUS_EXITED= 2;
	public static final int TARGET_STATUS_REALLY_ENTERED= 4;
	public static final int TARGET_STATUS_REALLY_EXITED= 8;
	public static final int TARGET_STATUS_ALREADY_FIRED= 16;

	/**
	 * Bitmask of TARGET_STATUS_* values; 0 means untouched.
	 */
	private int m_TargetStatus;
	
	public TargetDO(String serializedTarget, MainAnchorPoint ap)
	{
		// Stored before parsing so every CommandDO built below receives the same anchor point.
		m_AnchorPt = ap;
		String[] eleString=StringHelpers.split(serializedTarget, (char)0x06, false);
		// A record with the wrong field count is only logged, not thrown: the object is still
		// created with every parsed field null and no commands, so callers must handle a null
		// getCommands().
		if(eleString.length!=MSGSECT_PERICTL_MINNUMFIELDS)
		{
			RMLogger.getInstance().w(this, "Invalid Target downloaded with number of fields: " + eleString.length +
					" instead of: " + MSGSECT_PERICTL_MINNUMFIELDS);
		}
		else
		{
			// Each field is copied in its own try block, so a failure on one field logs a warning
			// and leaves just that field null while the others still load.
			try
			{
				m_Action=eleString[MSGSECT_PERICTL_FIELDNUM_ACTION];
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "Exception in parsing TargetDO message; field MSGSECT_PERICTL_FIELDNUM_ACTION =  " +
						MSGSECT_PERICTL_FIELDNUM_ACTION + "; -->  PCTL_ACTION_??? value, 1 digit.; not included . ");
			}
			try
			{
				m_Name=eleString[MSGSECT_PERICTL_FIELDNUM_NAME];
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "Exception in parsing TargetDO message; field MSGSECT_PERICTL_FIELDNUM_NAME =  " +
						MSGSECT_PERICTL_FIELDNUM_NAME + ";" +
						" --> unique name for mod/del of previous, also echoed back in resulting inbound messages. ");
			}
			try
			{
				m_CmdFlags=eleString[MSGSECT_PERICTL_FIELDNUM_CMD_FLGS];
				// The dev-only detail message is built only when that category bit is set in the
				// logger flags, so the string concatenation is skipped otherwise; the same guard
				// repeats for each field below.
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name +" m_CmdFlags: " + m_CmdFlags + " m_CmdFlags.length: "+ m_CmdFlags.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "Exception in parsing TargetDO message; field MSGSECT_PERICTL_FIELDNUM_NAME =  " +
						MSGSECT_PERICTL_FIELDNUM_CMD_FLGS + ";" +
						" --> unique name for mod/del of previous, also echoed back in resulting inbound messages. ");
			}

			try
			{
				m_CmdKind=eleString[MSGSECT_PERICTL_FIELDNUM_CMD_KIND];
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0 )
					RMLogger.getInstance().log(this, m_Name +" m_CmdKind: " + m_CmdKind + " m_CmdKind.length: "+ m_CmdKind.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "Exception in parsing TargetDO message; field MSGSECT_PERICTL_FIELDNUM_CMDKIND =  " +
						MSGSECT_PERICTL_FIELDNUM_CMD_KIND + ";" +
						" --> PCTL_CMDKND_??? value, 1 digit.. ");
			}

			try
			{
				m_CmdString=eleString[MSGSECT_PERICTL_FIELDNUM_CMD_STR];
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name +" m_CmdString: " + m_CmdString + " m_CmdString.length: "+ m_CmdString.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "Exception in parsing TargetDO message; field MSGSECT_PERICTL_FIELDNUM_CMDSTR =  " +
						MSGSECT_PERICTL_FIELDNUM_CMD_STR + ";" +
						" --> content depends on PCTL_CMDKND_???; not included ");
			}
			
			try
			{
				m_CmdEntryAngle=eleString[MSGSECT_PERICTL_FIELDNUM_CMD_ANG_ENTRY];
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name +" m_CmdEntryAngle: " + m_CmdEntryAngle + " m_CmdEntryAngle.length: "+ m_CmdEntryAngle.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "// entry angle 0..359 degrees 'directon of travel when breaking radius', else empty.");
			}
			try
			{
				m_CmdExitAngle=eleString[MSGSECT_PERICTL_FIELDNUM_CMD_ANG_EXIT];
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name +" m_CmdExitAngle: " + m_CmdExitAngle + " m_CmdExitAngle.length: "+ m_CmdExitAngle.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "// exit angle 0..359 degrees 'directon of travel when breaking radius', else empty.");
			}

			try
			{
				m_LAT=eleString[MSGSECT_PERICTL_FIELDNUM_LATITUDE];
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name +" m_LAT: " + m_LAT + " m_LAT.length: "+ m_LAT.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "Exception in parsing TargetDO message; field MSGSECT_PERICTL_FIELDNUM_LATITUDE    =  " +
						MSGSECT_PERICTL_FIELDNUM_LATITUDE + ";" +
						" " +
						" --> decimal degree, +|-dd.fffff (up to 9 chars), else empty; not included ");
			}

			try
			{
				m_LON=eleString[MSGSECT_PERICTL_FIELDNUM_LONGITUDE];
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name +" m_LON: " + m_LON + " m_LON.length: "+ m_LON.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "Exception in parsing TargetDO message; field MSGSECT_PERICTL_FIELDNUM_LONGITUDE    =  " +
						MSGSECT_PERICTL_FIELDNUM_LONGITUDE + ";" +
						" --> decimal degree, +|-dd.fffff (up to 10 chars), else empty; not included ");
			}

			try
			{
				m_Radius=eleString[MSGSECT_PERICTL_FIELDNUM_RADIUS];
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name +" m_Radius: " + m_Radius + " m_Radius.length: "+ m_Radius.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "Exception in parsing TargetDO message; field MSGSECT_PERICTL_FIELDNUM_RADIUS    =  " +
						MSGSECT_PERICTL_FIELDNUM_RADIUS + ";" +
						"" +
						" -->yards, else empty; not included");
			}

			try
			{
				m_EffectiveTime=eleString[MSGSECT_PERICTL_FIELDNUM_EFF_TIME];
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name +" m_EffectiveTime: " + m_EffectiveTime + " m_EffectiveTime.length: "+ m_EffectiveTime.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "Exception in parsing TargetDO message; field MSGSECT_PERICTL_FIELDNUM_ANGLE    =  " +
						MSGSECT_PERICTL_FIELDNUM_EFF_TIME + ";" +
						" " +
						" --> deviceTimeString, when becomes effective, or empty for 'always has been' (genesis). ");
			}

			try
			{
				m_ExpirationTime=eleString[MSGSECT_PERICTL_FIELDNUM_EXP_TIME];
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name +" m_ExpirationTime: " + m_ExpirationTime + " m_ExpirationTime.length: "+ m_ExpirationTime.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "Exception in parsing TargetDO message; field MSGSECT_PERICTL_FIELDNUM_EXP_TIME    =  " +
						MSGSECT_PERICTL_FIELDNUM_EXP_TIME + ";" +
						" " +
						" --> deviceTimeString, when expires, or empty for 'always will be' (armageddon).");
			}

			try
			{
				m_WhenActive=eleString[MSGSECT_PERICTL_FIELDNUM_WHEN_ACTIVE];
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name +" m_WhenActive: " + m_WhenActive + " m_WhenActive.length: "+ m_WhenActive.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
			}catch(Exception e)
			{
				RMLogger.getInstance().w(this, "Exception in parsing TargetDO message; field MSGSECT_PERICTL_FIELDNUM_WHEN_ACTIVE    =  " +
						MSGSECT_PERICTL_FIELDNUM_WHEN_ACTIVE + ";" +
						" " +
						" --> limit what days/hours it's active, syntax TBD; empty means 'always'.");
			}

			// a malformed flags field is silently ignored
			try{
				// Radix 16: a field of "2A10" gives 0x2A10, whose fire-count nibble is 2.
				m_CompleteTargetFlags = Integer.parseInt(eleString[MSGSECT_PERICTL_FIELDNUM_FLAGS],16);
				RMLogger.getInstance().f(this, m_Name + " TargetFlags: " + Integer.toHexString(m_CompleteTargetFlags));
			}catch(Exception e){};

			// Commands are stored column-wise: subfield i of the flags, kind, string, entry-angle
			// and exit-angle fields together describe command i.
			try{
				// each command's subfields are separated by the 0x07 character
				String flagSF[] = StringHelpers.split(m_CmdFlags,(char) 0x07,false);
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name + " flagSF.length: " + flagSF.length,RMLogger.DEBUG_CAT_DEV_ONLY);
				String cmdKindSF[] = StringHelpers.split(m_CmdKind,(char) 0x07,false);
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name + " cmdKindSF.length: : " + cmdKindSF.length,RMLogger.DEBUG_CAT_DEV_ONLY);
				// padded with spaces so empty leading/trailing subfields are kept; each subfield is trimmed below
				String cmdStringSF[] = StringHelpers.split(" "+m_CmdString+" ",(char) 0x07,false);
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name + " cmdStringSF.length: : " + cmdStringSF.length,RMLogger.DEBUG_CAT_DEV_ONLY);
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name + " m_CmdEntryAngle:" + m_CmdEntryAngle+ "m_CmdEntryAngle.length: "+ m_CmdEntryAngle.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
				String cmdEntryAngleSF[] = StringHelpers.split(" "+m_CmdEntryAngle+" ",(char) 0x07,false);
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name + " cmdEntryAngleSF: : " + cmdEntryAngleSF.length,RMLogger.DEBUG_CAT_DEV_ONLY);
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name + " m_CmdExitAngle:" + m_CmdExitAngle+ "m_CmdExitAngle.length: "+ m_CmdExitAngle.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
				String cmdExitAngleSF[] = StringHelpers.split(" "+m_CmdExitAngle+" ",(char) 0x07,false);
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, m_Name + " cmdExitAngleSF: : " + cmdExitAngleSF.length,RMLogger.DEBUG_CAT_DEV_ONLY);

				// All five columns must yield the same subfield count; on a mismatch the
				// constructor returns early with m_Commands still null, so three flag subfields
				// against two kinds rejects every command, not just the third.
				if(flagSF.length != cmdKindSF.length || flagSF.length != cmdStringSF.length 
						|| flagSF.length != cmdEntryAngleSF.length || flagSF.length != cmdExitAngleSF.length)
				{
					RMLogger.getInstance().e(this, "Improperly formatted command(s) with Target '" + m_Name + "' were sent down; " +
							"flags, cmdKind and cmdStrings, cmdEntryAngle, cmdExitAngles' length don't match, therefore, can't construct commands");
					return;
				}

				// else, OK; sized appropriately
				m_Commands = new CommandDO[flagSF.length];
				// Each command is built in its own try, so one bad subfield leaves null at that
				// index while the others are kept; the array length still counts the failed slot.
				for(int i=0; i<flagSF.length; i++)
				{
					try
					{
						// Flags and kind are parsed as decimal integers, unlike the hex target
						// flags, and the last argument is the 1-based position of the command
						// within the target.
						m_Commands[i] = new CommandDO(m_AnchorPt,
								Integer.parseInt(flagSF[i]),
								Integer.parseInt(cmdKindSF[i]),
								cmdStringSF[i].trim(),
								cmdEntryAngleSF[i].trim(),
								cmdExitAngleSF[i].trim(),
								m_Name, i+1);
					}catch(Exception e)
					{
						RMLogger.getInstance().e(this, "Improperly formatted command(s) with Target '" + m_Name + "' were sent down; " +
								"flags, can't construct command["+i+"]"+ e.getStackTrace());
					}
				}
			}catch(Exception e)
			{
				// Any exception escaping the column path lands here, and the target falls back to
				// a single command built from the whole, unsplit fields.
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
					RMLogger.getInstance().log(this, "Exception in parsing subfields, which means there was only one element for Command (flag, cmdKind, cmdString), right????. "+ e.getStackTrace(),RMLogger.DEBUG_CAT_DEV_ONLY);
				try
				{
					if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
						RMLogger.getInstance().log(this, "One command only: cmdFlags: " + m_CmdFlags + " cmdKind: " + m_CmdKind + " cmdString: " 
								+ m_CmdString + " entryAngle: " + m_CmdEntryAngle + " exitAngle: " + m_CmdExitAngle,RMLogger.DEBUG_CAT_DEV_ONLY);

					// Replaces m_Commands with a one-element array before building, so if the
					// build below fails the array holds a single null.
					m_Commands = new CommandDO[1]; 
										
					// Unlike the column path, these strings are passed untrimmed and unpadded, and
					// parseInt fails on the whole field if it still holds several 0x07-separated
					// subfields.
					m_Commands[0] = new CommandDO(m_AnchorPt,
							Integer.parseInt(m_CmdFlags),
							Integer.parseInt(m_CmdKind),
							m_CmdString,
							m_CmdEntryAngle,
							m_CmdExitAngle,
							m_Name, 1);
				}catch(Exception e1)
				{
					RMLogger.getInstance().e(this, "Improperly formatted command with Target '" + m_Name + "' were sent down; can't construct the only command. "+ e1.getStackTrace());
					e1.printStackTrace();
				}
			}
		}
	}

	public String getAction()
	{
		return m_Action;
	}
	
	public String getName()
	{
		return m_Name;
	}
	
	// could convert to Double here, if wanted
	public String getLAT()
	{
		return m_LAT;
	}
	
	// could convert to Double here, if wanted
	public String getLON()
	{
		return m_LON;
	}
	
	// could convert to Integer here, if wanted
	public String getRadius()
	{
		return m_Radius;
	}
	
	// no conversion here
	public String getEffectiveTime()
	{
		return m_EffectiveTime;
	}

	// no conversion here
	public String getExpiratetionTime()
	{
		return m_ExpirationTime;
	}

	// no conversion here
	public String getWhenActive()
	{
		return m_WhenActive;
	}
	
	/**
	 * Returns the stored array itself, not a copy; it may be null or contain null slots, as
	 * described at the field.
	 */
	public CommandDO[] getCommands()
	{
		return m_Commands;
	}
	
	public int getTargetFlags()
	{
		return m_CompleteTargetFlags;
	}
	
	/**
	 * Example: target flags 0xF123 give (0xF123 & 0xF000) >> 12 = 15; since the mask clears the
	 * high bits, the result is never negative.
	 */
	public int getNumFire()
	{
		return ((getTargetFlags() & PCTL_FLAG_FIRENUM_MASK) >> PCTL_FIRENUM_SHIFT);
	}

	/**
	 * Counts detections upward from zero; nothing in this class resets the counter.
	 */
	public void incrementDectionCount()
	{
		m_numDetected++;
	}
	
	public int getNumDected()
	{
		return m_numDetected;
	}
	
	/**
	 * Lists the raw fields and the derived fire count; the CommandDO array is not printed, only
	 * the raw command strings it was built from.
	 */
	public String toString()
	{
		StringBuffer ret = new StringBuffer();
		
		ret.append("Action: ").append(m_Action)
		.append(" Name: ").append(m_Name)
		.append(" Flags: ").append(m_CompleteTargetFlags)
		.append(" CmdFlags: ").append(m_CmdFlags)
		.append(" CmdKind: ").append(m_CmdKind)
		.append(" CmdString: ").append(m_CmdString)
		.append(" EntryAngle: ").append(m_CmdEntryAngle)
		.append(" ExitAngle: ").append(m_CmdExitAngle)
		.append(" LAT: ").append(m_LAT)
		.append(" LON: ").append(m_LON)
		.append(" radius: ").append(m_Radius)
		.append(" EffectiveTime: ").append(m_EffectiveTime)
		.append(" ExpirationTime: ").append(m_ExpirationTime)
		.append(" WhenActive: ").append(m_WhenActive)
		.append(" numFire: ").append(getNumFire());
	
	
		return ret.toString();
		
	}

	/**
	 * getStatusFlags, setStatusFlags and the clear/fire setters hold the object lock. The
	 * is...() readers read m_TargetStatus without it.
	 */
	public synchronized int getStatusFlags()
	{
		return m_TargetStatus;
	}
	
	/**
	 * Adds bits without removing any: a status of 1 (ENTERED) becomes 5 after setStatusFlags(4),
	 * so isEntered and isReallyEntered both read true; clearStatus is the way to drop bits.
	 */
	public synchronized void setStatusFlags(int flags)
	{
		m_TargetStatus = flags | m_TargetStatus ;
	}
	
	/**
	 * Resets the mask to 0, after which isUntouched is true and every bit test is false.
	 */
	public synchronized void clearStatus()
	{
		m_TargetStatus = TARGET_STATUS_UNTOUCHED;
	}
	
	/**
	 * Overwrites the whole mask with ALREADY_FIRED rather than adding it, so afterwards isEntered,
	 * isExited and their "really" forms read false until bits are set again.
	 */
	public synchronized void setTargetFired()
	{
		m_TargetStatus = TARGET_STATUS_ALREADY_FIRED;
	}
	
	public void setAction(String action)
	{
		m_Action = action;
	}
	
	public void setM_Name(String name)
	{
		m_Name = name;
	}

	/**
	 * Changes only the stored raw text; the CommandDO array built in the constructor is not
	 * rebuilt, so call setM_Commands as well if the commands must match.
	 */
	public void setM_CmdKind(String cmd)
	{
		m_CmdKind = cmd;
	}

	public void setM_CmdString(String cmd)
	{
		m_CmdString = cmd;
	}
	
	/**
	 * Stores the caller's array as is; getCommands will return this same array.
	 */
	public void setM_Commands(CommandDO[] commands)
	{
		m_Commands = commands;
	}

	public void setM_LAT(String lat)
	{
		m_LAT = lat;
	}

	public void setM_CmdEntryAngle(String angle)
	{
		m_CmdEntryAngle = angle;
	}
	
	public void setM_CmdExitAngle(String angle)
	{
		m_CmdExitAngle = angle;
	}
	
	public void setM_LON(String lon)
	{
		m_LON = lon;
	}
	
	public void setM_Radius(String radius)
	{
		m_Radius = radius;
	}
	
	public void setM_EffectiveTime(String time)
	{
		m_EffectiveTime = time;
	}

	public void setM_ExpiratetionTime(String time)
	{
		m_ExpirationTime = time;
	}
	
	public void setM_WhenActive(String when)
	{
		m_WhenActive = when;
	}
	
	public int getMUWKey()
	{
		return m_MUWKey;
	}

	public void setMUWKey(int key)
	{
		m_MUWKey = key;
	}
	
	public int getMUWID()
	{
		return m_MUWID;
	}

	public void setMUWID(int id)
	{
		 m_MUWID = id;
	}

	
	public Double getDistFromDriver()
	{
		return m_distFromDriver;
	}
	
	/**
	 * Stores the boxed value as given; getDistFromDriver returns exactly what was stored,
	 * including null.
	 */
	public  void setDistFromDriver(Double distFromDriver)
	{
		m_distFromDriver = distFromDriver;
	}
	
	/**
	 * Tests only the fired bit, which setTargetFired sets and setStatusFlags can also add.
	 */
	public boolean isAlreadyFired()
	{
		return ((m_TargetStatus & TARGET_STATUS_ALREADY_FIRED) != 0);
	}
	
	public boolean isEntered()
	{
		return ((m_TargetStatus & TARGET_STATUS_ENTERED) !=  0);
	}
	
	public boolean isReallyEntered()
	{
		return ((m_TargetStatus & TARGET_STATUS_REALLY_ENTERED) !=  0);
	}
	
	public boolean isExited()
	{
		return ((m_TargetStatus & TARGET_STATUS_EXITED) != 0);
	}

	public boolean isReallyExited()
	{
		return ((m_TargetStatus & TARGET_STATUS_REALLY_EXITED) != 0);
	}
	
	/**
	 * Uses equality rather than a bit test, so any set bit, including ALREADY_FIRED alone, makes
	 * this false.
	 */
	public boolean isUntouched()
	{
		return (m_TargetStatus == TARGET_STATUS_UNTOUCHED);
	}
}
