/*
 * Builds one log entry from a category bitmask, a source and a message, stamping it once at
 * construction. The timestamp comes from the server-synchronised clock when the anchor reports
 * sync, and from the system clock otherwise. getFormattedMessage renders the entry as time, a
 * three-letter prefix chosen from the category by getPrefix, then "[source] - message".
 * getDebugInfo packs the category, whole seconds and message as strings into a protocol object.
 * All instances share one static Calendar, which each formatting call sets and then reads.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.protocol.sections.DebugInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeSensitiveMessage
{
	private long							m_DbgCat;
	private long							m_TimeInMillis;
	private String							m_Source;
	private String							m_Message;
	private int 							m_FormattedMessageSize;
	private static final String				SPACE						= " ";	//$NON-NLS-1$
	private static final String				OPEN						= " [";	//$NON-NLS-1$
	private static final String				CLOSE						= "] - ";	//$NON-NLS-1$
	/**
	 * Shared by every instance and every call of the instance getFormattedTime, which overwrites
	 * its time before reading fields, so the set and the reads belong together.
	 */
	private static final Calendar 			calendar 					= Calendar.getInstance();

	public TimeSensitiveMessage(long cat, String src, String msg)
	{
		m_DbgCat = cat;
		
		// The clock source is chosen once here; a later change in sync state does not restamp
		// existing entries.
		if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
		{
			m_TimeInMillis = AppClock.getCurrentMiliseconds();
		}
		else
		{
			m_TimeInMillis = System.currentTimeMillis();
		}

		m_Source = src;
		m_Message = msg;
		// 12 is the width of "HH:mm:ss.mmm", and 10 is the space, the three-letter prefix, " ["
		// and "] - " (every getPrefix result has three letters), so this equals the formatted
		// length: source "Net" and message "up" give 27. A null src or msg throws here.
		m_FormattedMessageSize = 12 + 10 + src.length() + msg.length();
	}

	public String getFormattedMessage()
	{
		StringBuilder formattedMessage = new StringBuilder(getFormattedTime());
		formattedMessage.append(SPACE);
		formattedMessage.append(getPrefix());
		formattedMessage.append(OPEN);
		formattedMessage.append(m_Source);
		formattedMessage.append(CLOSE);
		formattedMessage.append(m_Message);

		return formattedMessage.toString();
	}

	public DebugInfo getDebugInfo()
	{
		// The category goes in hex and the time as whole seconds in base 16: 4096500 ms becomes
		// 4096 s, which gives "1000".
		return new DebugInfo(Long.toHexString(m_DbgCat), Long.toString(m_TimeInMillis / 1000, 16), m_Message);
	}

	private String getFormattedTime()
	{
		// Fields are zero-padded by hand: hour 7, minute 5, second 9 and millisecond 42 give
		// "07:05:09.042".
		calendar.setTimeInMillis(m_TimeInMillis);
		StringBuilder formattedTime = new StringBuilder();
		
		formattedTime.append((calendar.get(Calendar.HOUR_OF_DAY) < 10) ? "0" + calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR_OF_DAY)); //$NON-NLS-1$
		formattedTime.append(':');
		formattedTime.append((calendar.get(Calendar.MINUTE) < 10) ? "0" + calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE)); //$NON-NLS-1$
		formattedTime.append(':');
		formattedTime.append((calendar.get(Calendar.SECOND) < 10) ? "0" + calendar.get(Calendar.SECOND) : calendar.get(Calendar.SECOND)); //$NON-NLS-1$
		formattedTime.append('.');
		// Milliseconds are padded to three digits: 5 gives "005", 42 gives "042" and 123 stays
		// "123".
		if(calendar.get(Calendar.MILLISECOND) < 10)
		{
			formattedTime.append("00" + calendar.get(Calendar.MILLISECOND)); //$NON-NLS-1$
		}
		else if(calendar.get(Calendar.MILLISECOND) < 100)
		{
			formattedTime.append("0" + calendar.get(Calendar.MILLISECOND)); //$NON-NLS-1$
		}
		else
		{
			formattedTime.append("" + calendar.get(Calendar.MILLISECOND)); //$NON-NLS-1$
		}
		return formattedTime.toString();
	}

	/**
	 * Unlike the instance version, this one puts a colon before the milliseconds and builds a
	 * fresh formatter per call, so it does not touch the shared Calendar.
	 */
	public static String getFormattedTime(long millis)
	{
		// Create a Date object using millis
		Date resultdate = new Date(millis);
		// Set the SimpleDateFormat
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
		// Call format method of SimpleDateFormat, passing resultdate as parameter
		// and returns a String
		return sdf.format(resultdate);

	}

	
	public String getPrefix()
	{
		// These checks mask off the top byte and need an exact match, so 0x0100000000000200 gives
		// "GPS", but 0x202 (two bits set) matches none of them and falls through.
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x200L) { return "GPS"; }
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x100L) { return "FLW"; }
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x400L) { return "INC"; }
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x800L) { return "OUT"; }
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x4L) { return "WRN"; }
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x2L) { return "INF"; }
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x8L) { return "ERR"; }
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x1000L) { return "UIP"; }
		
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x2000L) { return "TRE"; }
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x4000L) { return "LGF"; }
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x8000L) { return "DEV"; }
		if ((m_DbgCat & 0x00FFFFFFFFFFFFFFL) == 0x10000L) { return "ACK"; }
		
		
		// From here on, single bits are tested and the first hit wins, so order decides mixed
		// values: 0x60000 gives "TAR". 0x10000000 also maps to "TAR".
		if ((m_DbgCat & 0x20000L) == 0x20000L) { return "TAR"; }
		if ((m_DbgCat & 0x40000L) == 0x40000L) { return "GAP"; }
		if ((m_DbgCat & 0x80000L) == 0x80000L) { return "APC"; }
		
		
		if ((m_DbgCat & 0x200000L) == 0x200000L) { return "PER"; }
		if ((m_DbgCat & 0x400000L) == 0x400000L) { return "LOC"; }
		if ((m_DbgCat & 0x800000L) == 0x800000L) { return "NME"; }
		
		if ((m_DbgCat & 0x1000000L) == 0x1000000L) { return "J17"; }
		if ((m_DbgCat & 0x2000000L) == 0x2000000L) { return "JOT"; }
		if ((m_DbgCat & 0x4000000L) == 0x4000000L) { return "JIN"; }
		
		if ((m_DbgCat & 0x20000000L) == 0x20000000L) { return "JDT"; }
		if ((m_DbgCat & 0x8000000L) == 0x8000000L) { return "THR"; }
		
		if ((m_DbgCat & 0x10L) == 0x10L) { return "DGI"; }
		if ((m_DbgCat & 0x20L) == 0x20L) { return "DGO"; }
		if ((m_DbgCat & 0x40L) == 0x40L) { return "DIN"; }
		if ((m_DbgCat & 0x100000L) == 0x100000L) { return "DOT"; }
		if ((m_DbgCat & 0x80L) == 0x80L) { return "SIN"; }
		if ((m_DbgCat & 0x40000000L) == 0x40000000L) { return "SOT"; }
		
		if ((m_DbgCat & 0x800000000L) == 0x800000000L) { return "MEM"; }
		if ((m_DbgCat & 0x10000000L) == 0x10000000L) { return "TAR"; }
		
		
		// Reached when no exact value and no tested bit matches, e.g. 0x202, since 0x2 and 0x200
		// are only checked exactly.
		return "UKN";
	}

	public long getType()
	{
		return m_DbgCat;
	}

	public String getMessage()
	{
		return m_Message;
	}

	/**
	 * Computed at construction; it is not recalculated.
	 */
	public int getSize()
	{
		return m_FormattedMessageSize;
	}
}
