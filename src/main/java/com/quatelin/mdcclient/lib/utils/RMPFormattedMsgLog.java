package com.quatelin.mdcclient.lib.utils;

import com.quatelin.mdcclient.debug.EchoDebugIgnore;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class RMPFormattedMsgLog implements EchoDebugIgnore
{

	/**
	 * Validates and parses an outbound message only to log it. Returns true only when it is fully
	 * parsed, whether or not the formatted log line is written. Returns false for null or empty
	 * input, a missing start or end marker, or any parse failure.
	 */
	public static boolean logOutboundMsgFormatted(String msg)
	{
		final char RMPConstants_CHAR_SOM         = 0x01;
		final char RMPConstants_CHAR_INFOSEC_SEP = 0x03;
		final char RMPConstants_CHAR_SECTION_SEP = 0x04;
		final char RMPConstants_CHAR_FIELD_SEP   = 0x05;
		final char RMPConstants_CHAR_EOM         = 0x05;
		final char RMPConstants_CHAR_SUBFIELD_SEP = 0x06;

		final char RMPConstants_CHAR_HEADER_FLDS_SEP    = 0x02;

		try
		{
			if (msg != null && msg.length() > 0)
			{
				if (msg.charAt(0) == RMPConstants_CHAR_SOM &&
						msg.charAt(msg.length() - 1) == RMPConstants_CHAR_EOM)
				{
					// split off msg data portion of msg (strip leading SOM and trailing EOM)
					String msgData = msg.substring(1, msg.length() - 1);

					// split off msg header portion of msg and msg sections portion of msg
					String[] msgDataPieces = msgData.split(String.valueOf(RMPConstants_CHAR_INFOSEC_SEP), -1);
					// The header/section separator must occur exactly once. Limit -1 keeps
					// trailing empty strings, so a message ending right after the separator still
					// gives 2 pieces.
					if (msgDataPieces.length != 2)
					{
						String errMsg = "Invalid outbound msgData \"" + msgData + "\"; splitting on StartOfInfo/Section, found " +
										msgDataPieces.length  + " pieces instead of 2.";
						RMLogger.getInstance().w(RMPFormattedMsgLog.class, errMsg);
						throw new WirelessClientException(errMsg);
					}
					String msgHeaderData = msgDataPieces[0];
					String msgSectionsData = msgDataPieces[1];

					// parse out the msg header
					msgDataPieces = msgHeaderData.split(String.valueOf(RMPConstants_CHAR_HEADER_FLDS_SEP), -1);
					if (msgDataPieces.length != 5)
					{
						String errMsg = "Invalid oubound msgData header \"" + msgHeaderData + "\"; splitting on HeaderFieldSep, found " +
										msgDataPieces.length  + " pieces instead of 5.";
						RMLogger.getInstance().w(RMPFormattedMsgLog.class, errMsg);
						throw new WirelessClientException(errMsg);
					}
					// msgDataPieces[0] is not used here.
					String msgTag = msgDataPieces[1];
					String msgUnit = msgDataPieces[2];
					String msgCode = msgDataPieces[3];
					String msgFlags = msgDataPieces[4];


					// parse the msg sections (and fields):
					//  sections are separated by 0x04, fields within a section by 0x05,
					//  and sub-fields within a field by 0x06.
					String[] msgSectionsPieces = msgSectionsData.split(String.valueOf(RMPConstants_CHAR_SECTION_SEP), -1);
					// Builds the layout rmpsrvMessageString casts back: an Object[] of sections,
					// each an Object[] of fields, each a String[] of sub-fields.
					Object[] msgSections = new Object[msgSectionsPieces.length];
					for (int i = 0; i < msgSectionsPieces.length; i++)
					{
						String[] msgSectionFields = msgSectionsPieces[i].split(String.valueOf(RMPConstants_CHAR_FIELD_SEP), -1);
						// each field is stored as its array of sub-fields
						Object[] mFields = new Object[msgSectionFields.length];
						for (int j = 0; j < msgSectionFields.length; j++)
							mFields[j] = msgSectionFields[j].split(String.valueOf(RMPConstants_CHAR_SUBFIELD_SEP), -1);
						msgSections[i] = mFields;
					}

					// now convert the array flags and codes to integers...


					int msgCodeInt;
					try
					{
						// A bad code or bad flags ends the parse through the catch below, so the
						// method returns false.
						msgCodeInt = StringHelpers.parseHexStringAsInt(msgCode);
					}
					catch (java.lang.NumberFormatException nfe)
					{
						throw new WirelessClientException("Invalid outbound msgData \"" + msgData + "\"; msgCode '" + msgCode + "' is not a hex integer. " + nfe.getStackTrace());
					}
					int msgFlagsInt;
					try
					{
						msgFlagsInt = StringHelpers.parseHexStringAsInt(msgFlags);
					}
					catch (java.lang.NumberFormatException nfe)
					{
						throw new WirelessClientException("Invalid inbound msgData \"" + msgData + "\"; msgFlags '" + msgFlags + "' is not a hex integer. " + nfe.getStackTrace());
					}

					// now prepare the final autofmt log msg for output
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DG_OUTGOING) != 0)
					{
						String fmtdStr = RMPFormattedMsgLog.rmpsrvMessageString(msgTag, msgUnit, msgCodeInt, msgFlagsInt,
								msgSections);
						RMLogger.getInstance().log(RMPFormattedMsgLog.class, "dgO_" + fmtdStr, RMLogger.DEBUG_CAT_DG_OUTGOING);
					}
					return true;
				}
				else
				{
					RMLogger.getInstance().f(RMPFormattedMsgLog.class, "LogOutboundMsgFormatted - INVALID MESSAGE - " + msg + " discarding and going back to the top of the loop");
				}
			}
		}
		catch (Exception e)
		{
			// Logging must not crash the client, so the exception is not re-thrown.
			RMLogger.getInstance().w(RMPFormattedMsgLog.class, "Exception in parsing outbound msg for " +
					"logging: \n" + UsefulTools.getExceptionStackTrace(e));
		}

		return false;
	}

	public static String rmpsrvMessageString(String tagStr, String unitStr, int codeInt, int flagsInt, Object[] sections)
	{
		StringBuffer sb = new StringBuffer();

		sb.append("RMPsrv_Message" + "(" +
				"tag=" + tagStr + ", " +
				"unit=" + unitStr + ", " +
				"code=x" + Integer.toHexString(codeInt).toUpperCase() + ", " +
				"flags=x" + Integer.toHexString(flagsInt).toUpperCase() + ", ");
		if (sections == null)
			sb.append("NO_sections");
		else
		{
			sb.append(sections.length)
			.append("_sections=[");
			for (int i = 0; i < sections.length; i++)
			{
				if (i > 0)
					sb.append(", ");
				sb.append("s" + i + "=")
				.append(((Object[]) sections[i]).length)
				.append("_fields=[");
				for (int j = 0; j < ((Object[]) sections[i]).length; j++)
				{
					if (j > 0)
						sb.append(", ");

					sb.append("f" + j + "=");
					String[] field = ((String[]) ((Object[])sections[i])[j]);
					if (field.length == 1)
						sb.append(field[0]);
					else
					{
						sb.append(field.length)
						.append("_subfields=[");
						for (int k = 0; k < field.length; k++)
						{
							if (k > 0)
								sb.append(", ");
							sb.append(k)
							.append("=")
							.append(field[k]);
						}
						sb.append("]");
					}
				}
				// Closes this section's field list. The outer list is closed by "])" after the
				// loop.
				sb.append("]");
			}
			sb.append("])");
		}
		return sb.toString();
	}

	/**
	 Extracts header info from msg.
	 Returns null if the end of header, start of info/section separator is not found
	 in the message being parsed.
	 @param msg raw message bytes
	 @return HeaderInfo object for the msg.
	 */
	public static HeaderInfo getHeader(byte[] msg)
	{
		char RMPConstants_CHAR_SOM = 0x01;
		char RMPConstants_CHAR_INFOSEC_SEP = 0x03;

		// An empty array skips the loop and returns null without logging.
		if (msg != null)
		{
			for (int i = 0; i < msg.length; i++)
			{
				if (msg[0] == RMPConstants_CHAR_SOM)
				{
					if (msg[i] == RMPConstants_CHAR_INFOSEC_SEP)
					{

						// For omitting SOM (1 byte) & ending info-sec separator (1 byte)
						int len = i - 1;
						byte[] headerRawBytes = new byte[len];
						// Copy bytes to a byte array excluding starting SOM byte.
						System.arraycopy(msg, 1, headerRawBytes, 0, len);

						String headerStr = new String(headerRawBytes);
						HeaderInfo hdr = new HeaderInfo(headerStr);
						return hdr;
					}
				}
				else
				{
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
						RMLogger.getInstance().log(RMPFormattedMsgLog.class,
								"Inavlid message received as the first character is not SOM '0x01'.",
								RMLogger.DEBUG_CAT_INFO);

					return null;
				}
			}
		}
		else
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
				RMLogger.getInstance().log(RMPFormattedMsgLog.class,
						"NULL data received!!!",
						RMLogger.DEBUG_CAT_INFO);
		}

		return null;
	}

}
