package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

/**
 * This class holds all the contents of the Protocol Header.
 * <ul>
 * <li>Tag number
 * <li>Device ID
 * <li>MessageCode and flags
 * </ul>
 */
public class HeaderInfo extends BaseInfo
{

	/** if bit is set, a response is required from receiving client/server to this message */
	public static final int ackFlagBit = (1 << 0);

	/** all MR's off */
	public static final int allOffFlag = (0 << 0);

	/** if bit is set, CMD is in RMP binary format*/
	public static final int rmpBinaryPayload = (1 << 1);

	/** Agent message flag */
	public static final int rmwagentFlagBit = (1 << 11);

	/** Mobile flag */
	public static final int rmmobileFlagBit = (1 << 12);

	/** Gate flag */
	public static final int rmgateFlagBit = (1 << 13);

	/** When bit set; units are SI metric units. All quantities are assumed to be presented in SI metric units. * Off *
	 * is Standard units. */
	public static final int siFlagBit = (1 << 6);

	/** reserved; ignored. */
	public static final int resvFlag2 = (1 << 2);

	/** reserved; ignored. */
	public static final int resvFlag3 = (1 << 3);

	/** reserved; ignored. */
	public static final int resvFlag4 = (1 << 4);

	/** reserved; ignored. */
	public static final int resvFlag5 = (1 << 5);

	/** reserved; ignored. */
	public static final int resvFlag7 = (1 << 7);

	/** reserved; ignored. */
	public static final int resvFlag8 = (1 << 8);

	/** reserved; ignored. */
	public static final int resvFlag9 = (1 << 9);

	/** reserved; ignored. */
	public static final int resvFlag10 = (1 << 10);

	/** reserved; ignored. */
	public static final int resvFlag14 = (1 << 14);

	/** reserved; ignored. */
	public static final int resvFlag15 = (1 << 15);

	private String m_sDeviceId = "";

	private int m_iMsgCode = 0;

	private int m_iMsgTag = 0;

	private int m_iMsgFlags = 0;

	private int m_iMsgLength = 0;

	private int m_HeaderLength = 0;

	/**
	 * CONSTRUCTORS, PUBLICS:
	 */

	/**
	 * Takes encoded string, pulls sections out:<br>
	 * 
	 * [msgLength] [msgTag] [devId] [msgCode, hex] [msgFlags, hex]
	 */
	public HeaderInfo(String sEncodedHdrSect)
	{
		try
		{
			// standard split
			String[] sFields = StringHelpers.split(sEncodedHdrSect, (char) 0x2, false);
			m_iMsgLength = Integer.parseInt(sFields[0].trim());
			m_iMsgTag = Integer.parseInt(sFields[1]);
			m_sDeviceId = sFields[2];
			m_iMsgCode = Integer.parseInt(sFields[3], 16);
			m_iMsgFlags = Integer.parseInt(sFields[4], 16);

			m_HeaderLength = sEncodedHdrSect.length();
		}
		catch (Exception e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L)
			{
				RMLogger.getInstance().log(this, "Unspecified error while constructing the Header Info",
						RMLogger.DEBUG_CAT_ERROR);
			}
		}
	}

	/** creates a message header */
	public HeaderInfo(String newDevId, int newMsgCode, int msgTagID, boolean bAskForACK, boolean isRMwAgentMsg)
	{
		m_sDeviceId = newDevId;
		m_iMsgCode = newMsgCode;
		m_iMsgTag = msgTagID;
		setAckFlag(bAskForACK);
		setRMwAgentFlag(isRMwAgentMsg);

		// send metric units when the device properties ask for them
		if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x1000L) != 0)
			setSIMetricUnits(true);
	}

	/** creates a message header */
	public HeaderInfo(String newDevId, int newMsgCode, int msgTagID, boolean bAskForACK)
	{
		this(newDevId, newMsgCode, msgTagID, bAskForACK, false);
	}

	/** The older callers' form; the anchor they pass is the one the header reads anyway. */
	public HeaderInfo(String newDevId, int newMsgCode, int msgTagID, boolean bAskForACK, MainAnchorPoint anchorPt)
	{
		this(newDevId, newMsgCode, msgTagID, bAskForACK);
	}

	/**
	 * Returns whether an ACK is required or not, given a full MDS message whose header is the part before the first
	 * 0x03 delimiter.
	 */
	public static boolean MsgRequiresACK(String r_outgoingMsg)
	{
		String sHeader = StringHelpers.split(r_outgoingMsg, (char) 0x3, false)[0];
		HeaderInfo hdr = new HeaderInfo(sHeader);
		return hdr.AckRequired();
	}

	/**
	 * This for setting a "standard" Bit in the header - meaning a well-known bit, per standards set in the Protocol
	 * Definition.
	 * 
	 * addedFlag - "globally added". Method or'd, and assigned to the header.
	 */
	public void setFlagbit(int addedFlag)
	{
		m_iMsgFlags = m_iMsgFlags | addedFlag;
	}

	/**
	 * Sets the bit to indicate that the Mobile Device is a Mobile Workforce Agent Device
	 */
	public void setRMwAgentFlag(boolean bSet)
	{
		if (bSet)
		{
			m_iMsgFlags |= rmwagentFlagBit;
		}
		else
		{
			m_iMsgFlags &= ~rmwagentFlagBit; // unset flag
		}
	}

	/**
	 * Returns if this message is from an Agent Workforce device
	 */
	public boolean isRMwAgentMsg()
	{
		return (m_iMsgFlags & rmwagentFlagBit) == rmwagentFlagBit;
	}

	public boolean isRMMobileMsg()
	{
		return (m_iMsgFlags & rmmobileFlagBit) == rmmobileFlagBit;
	}

	public boolean isRMGateMsg()
	{
		return (m_iMsgFlags & rmgateFlagBit) == rmgateFlagBit;
	}

	public int getOrigination()
	{
		if (isRMwAgentMsg())
			return rmwagentFlagBit;
		if (isRMGateMsg())
			return rmgateFlagBit;
		if (isRMMobileMsg())
			return rmmobileFlagBit;

		return allOffFlag;
	}

	/**
	 * This is the flag in the MDS protocol that indicates the syntax of the payload. We can now have binary payloads
	 * so we need to indicate that on the header
	 */
	public void setBinaryFlag(boolean bState)
	{
		if (bState)
		{
			m_iMsgFlags |= rmpBinaryPayload;
		}
		else
		{
			m_iMsgFlags &= ~rmpBinaryPayload; // unset flag
		}
	}

	@Override
	public String formatProtocolSection()
	{
		StringBuffer sbuf = new StringBuffer();

		sbuf.append('\u0002');
		sbuf.append(m_iMsgTag);

		sbuf.append('\u0002');
		sbuf.append(m_sDeviceId);

		sbuf.append('\u0002');
		sbuf.append(Integer.toHexString(m_iMsgCode));

		sbuf.append('\u0002');
		sbuf.append(Integer.toHexString(m_iMsgFlags));

		return sbuf.toString();
	}

	@Override
	public String toString()
	{
		StringBuffer sbuf = new StringBuffer();

		sbuf.append("Msg length: ");
		sbuf.append(m_iMsgLength);

		sbuf.append(" Tag#: ");
		sbuf.append(m_iMsgTag);

		sbuf.append(" DeviceID: ");
		sbuf.append(m_sDeviceId);

		sbuf.append(" Msg Code: ");
		sbuf.append(Integer.toHexString(m_iMsgCode));

		sbuf.append(" Msg Flags: ");
		sbuf.append(Integer.toHexString(m_iMsgFlags));

		sbuf.append(" header's length: ");
		sbuf.append(m_HeaderLength);

		return sbuf.toString();
	}

	/**
	 * returns the length of this specific msg (from the sending of this msg).
	 */
	public int getMsgLength()
	{
		return m_iMsgLength;
	}

	/**
	 * returns the Message Tag ID of this message
	 */
	public int getMsgTag()
	{
		return m_iMsgTag;
	}

	public void setMsgTag(int newMsgTag)
	{
		m_iMsgTag = newMsgTag;
	}

	/**
	 * returns the command's code defined by this message
	 */
	public int getMsgCode()
	{
		return m_iMsgCode;
	}

	/**
	 * Sets the bit in the header to signal that a receiver is required to send an ACK-back (to the sender in this case)
	 */
	public void setAckFlag(boolean bSet)
	{
		if (bSet)
		{
			m_iMsgFlags |= ackFlagBit;
		}
		else
		{
			m_iMsgFlags &= ~ackFlagBit; // unset flag
		}
	}

	public boolean AckRequired()
	{
		return (m_iMsgFlags & ackFlagBit) != 0;
	}

	/**
	 * Sets the flag if the Units are SI metric units. All quantities are assumed to be presented in SI metric units.
	 * 'Off' is Standard units.
	 */
	private void setSIMetricUnits(boolean isSet)
	{
		if (isSet)
		{
			m_iMsgFlags |= siFlagBit;
		}
		else
		{
			m_iMsgFlags &= ~siFlagBit; // unset flag
		}
	}

	public boolean areUnitsSIMetric()
	{
		return (m_iMsgFlags & siFlagBit) != 0;
	}

	public String getID()
	{
		return m_sDeviceId;
	}

	/**
	 * returns the device ID this message was sent from
	 */
	public String getDeviceId()
	{
		return m_sDeviceId;
	}

	/**
	 * Indicates the payload of this message (MSG Section) is binary.
	 */
	public boolean isPayLoadBinary()
	{
		return ((m_iMsgFlags & rmpBinaryPayload) == rmpBinaryPayload);
	}

	/**
	 * Returns the Header Length of the message
	 */
	public int getHeaderLength()
	{

		return this.m_HeaderLength;
	}

}
