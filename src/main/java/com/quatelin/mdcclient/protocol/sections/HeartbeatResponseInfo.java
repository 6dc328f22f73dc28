package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

/**
 * Heartbeat response section, ASCII encoded:
 * [OriginalTag] [OriginalTime, hex] [ServerTime, hex] [RecoveryMessage]
 */
public class HeartbeatResponseInfo extends BaseInfo
{
	public final static int CMD_HEARTBEAT_RESPONSE_MSGCODE = 0xa00;

	public final static int CMD_HEARTBEAT_MINNUMSECTS = 3;

	// sect 0 , response fields:
	private static final int MSGSECT_HBEATINFO_FIELDNUM_ORIGTAG = 0;

	private static final int MSGSECT_HBEATINFO_FIELDNUM_SVRTIME = 1;

	public final static int CMD_HEARTBEAT_RESPONSE_SECTNUM_RSP = 0;

	public final static int MSGSECT_HEARTBEAT_RESPONSE_FIELDNUM_ORIG_TAG = 0;

	public final static int MSGSECT_HEARTBEAT_RESPONSE_FIELDNUM_ORIG_TIME = 1;

	public final static int MSGSECT_HEARTBEAT_RESPONSE_FIELDNUM_SERVER_TIME = 2;

	public final static int MSGSECT_HEARTBEAT_RESPONSE_FIELDNUM_RECOVERY = 3;

	// this'll be the same request tag # sent with the heartbeat:
	private int m_requestEchoedTag;

	// time according to originator (vehicle)
	private long m_originalTime;

	// time according to receiver
	private long m_serverTime;

	private String m_RecoveryMessage;

	/*****************************************************************************************************************************************************************
	 * constructors
	 ****************************************************************************************************************************************************************/

	/**
	 * constructor - reads the response section, fields separated by 0x06:
	 * 
	 * <ul>
	 * <li>[origTag] [origTime, hex] [serverTime, hex] [recoveryMessage]
	 * </ul>
	 * 
	 * @param sectInfo
	 */
	public HeartbeatResponseInfo(String sectInfo)
	{
		// Fields are split once and read by index. If the section is too short, the matching try
		// below throws, that field keeps its default of 0, and later fields are still read.
		String[] fields = StringHelpers.split(sectInfo, (char) 0x6, false);
		try
		{
			// The echoed tag is decimal, while both times below are hexadecimal.
			this.m_requestEchoedTag = Integer.parseInt(fields[MSGSECT_HEARTBEAT_RESPONSE_FIELDNUM_ORIG_TAG]);
		}
		catch (Exception e)
		{
			RMLogger.getInstance().log(
					this,
					"Error in HeartbeatResponseInfo; couldn't get the original tag: "
							+ UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		}

		try
		{
			// Parsed in base 16, so "1a" gives 26; on any failure the value stays 0.
			m_originalTime = Long.parseLong(fields[MSGSECT_HEARTBEAT_RESPONSE_FIELDNUM_ORIG_TIME], 16);
		}
		catch (Exception e)
		{
			RMLogger.getInstance().log(
					this,
					"Error in HeartbeatResponseInfo; couldn't get the original time of heartbeat creation: "
							+ UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		}

		try
		{
			// Read from the third field; a failure here leaves 0 and does not affect the tag or
			// original time already read.
			m_serverTime = Long.parseLong(fields[MSGSECT_HEARTBEAT_RESPONSE_FIELDNUM_SERVER_TIME], 16);
		}
		catch (Exception e)
		{
			RMLogger.getInstance().log(
					this, "Error in HeartbeatResponseInfo; couldn't get the server time: "
							+ UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		}

		// The recovery field is optional: with only three fields this default text is kept.
		m_RecoveryMessage = "No Recovery Information";
		if (fields.length > MSGSECT_HEARTBEAT_RESPONSE_FIELDNUM_RECOVERY)
		{
			this.m_RecoveryMessage = fields[MSGSECT_HEARTBEAT_RESPONSE_FIELDNUM_RECOVERY];
		}
	}

	/*****************************************************************************************************************************************************************
	 * public methods
	 ****************************************************************************************************************************************************************/

	/**
	 * @return: the tag of the heartbeat this response is a response to.
	 */
	public int getRequestTag()
	{
		return m_requestEchoedTag;
	}

	/**
	 * @return: time according to the SERVER
	 */
	public long getServerTime()
	{
		return m_serverTime;
	}

	/**
	 * @return: time according to the ORIGINATOR
	 */
	public long getOrginalTime()
	{
		return m_originalTime;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		// Times are shown in the same hex form they arrive in, next to their formatted value.
		String serverTime = Long.toHexString(m_serverTime);
		String orgTime = Long.toHexString(m_originalTime);

		sb.append(" Request tag: ").append(m_requestEchoedTag);
		sb.append("\n OrgTime: ").append(orgTime).append(" - ").append(
				MainAnchorPoint.getAnchor().getFormattedTime(m_originalTime));

		sb.append("\n SrvTime: ").append(serverTime).append(" - ").append(
				MainAnchorPoint.getAnchor().getFormattedTime(m_serverTime));

		sb.append("\n").append(m_RecoveryMessage);
		return sb.toString();
	}

	/*****************************************************************************************************************************************************************
	 * overrided methods
	 ****************************************************************************************************************************************************************/

	@Override
	public String formatProtocolSection()
	{
		// Required by BaseInfo; a heartbeat response is never encoded on this side.
		return "";
	}
}
