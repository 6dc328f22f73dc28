package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

/**
 * Class-holder for a HoneyDo in the Message Section<br>
 * <p>
 * protocol, fields separated by 0x06:<br>
 * [code] [specific parameters]
 */
public class HoneyDoSection extends BaseInfo
{
	// HoneyDo request codes
	public static final int HDR_WAIT = 1;

	public static final int HDR_DEBUGTOFILE = 2;

	public static final int HDR_DEBUGECHO = 3;

	public static final int HDR_VLU_RESTART = 4;

	public static final int HDR_SIGNOFF = 5;

	public static final int HDR_SIGNIN = 6;

	public static final int HDR_SENDLOGS = 7;

	public static final int HDR_FIRE_TARGET = 8;
	
	public static final int HDR_USE_XOB = 10;
	
	public static final int XOBOP_MASK_MOP = 0xF;	// MOP mask

	public static final int XOBOP_MASK_SOP = 0x0F00;	// SOP mask

	public static final int XOBOP_INSTALL = 0x1;		// INSTALL

	public static final int XOBOP_UNINSTALL = 0x2;		// UNINSTALL

	public static final int XOBOP_RENAME = 0xE;			// RENAME

	public static final int XOBOP_DELETE = 0xF;			// DELETE

	public static final int XOBOP_LOC_A = 0x100;		// Unit Location A

	public static final int XOBOP_LOC_B = 0x200;		// Unit Location B

	// section fields
	private static final int MSGSECT_HONEYDO_FIELDNUM_REQUEST = 0;

	private static final int MSGSECT_HONEYDO_FIELDNUM_SPECIFICS = 1;

	// having less fields than this isn't valid:
	private static final int MSGSECT_HONEYDO_MINNUMFIELDS = 2;

	private int m_HDRequest = -1;

	private String m_HDSpecifics;

	/****************************************************************************************************************************************************************************
	 * constructors
	 ***************************************************************************************************************************************************************************/

	public HoneyDoSection(int honeyDoRequest, String hdSpecifics)
	{
		m_HDRequest = honeyDoRequest;
		m_HDSpecifics = hdSpecifics;
	}

	public HoneyDoSection(String encodedSection)
	{
		String[] sections = StringHelpers.split(encodedSection, (char) 0x6, false);

		if (sections.length < MSGSECT_HONEYDO_MINNUMFIELDS)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(
						this, " **Error** HoneyDo section is supposed to have atleast "
								+ MSGSECT_HONEYDO_MINNUMFIELDS + " fields; received: " + sections.length,
						RMLogger.DEBUG_CAT_ERROR);
			}
			return;
		}
		try
		{
			m_HDRequest = Integer.parseInt(sections[MSGSECT_HONEYDO_FIELDNUM_REQUEST]);
			m_HDSpecifics = sections[MSGSECT_HONEYDO_FIELDNUM_SPECIFICS];
		}
		catch (Exception e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(
						this, " **Error** Invalid HoneyDoSection: " + UsefulTools.getExceptionStackTrace(e),
						RMLogger.DEBUG_CAT_ERROR);
			}
		}
	}

	/****************************************************************************************************************************************************************************
	 * public methods
	 ***************************************************************************************************************************************************************************/

	public int getHDRequest()
	{
		return m_HDRequest;
	}

	public String getHDSpecifics()
	{
		return m_HDSpecifics;
	}

	@Override
	public String formatProtocolSection()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(m_HDRequest).append('\u0006');
		sb.append(m_HDSpecifics);
		return sb.toString();
	}
}
