package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

import java.util.Date;

/*
 * Event time section:
 *      <timevalue(number of seconds since 1970, hex)> 0x06 <odometer>; either can be empty
 */
public class EventTimeInfo extends BaseInfo
{
	// local time of the event
	private Date m_EventLocalDate;
	private String m_OdometerReading;
	
	public EventTimeInfo (Date theEventTime, String theOdometerReading)
	{
		m_EventLocalDate = theEventTime;
		m_OdometerReading = theOdometerReading;
	}
	
	public EventTimeInfo ()
	{
		m_EventLocalDate = null;
		m_OdometerReading = "";
	}
	
	public EventTimeInfo (String sEventTimeText)
	{
		if (sEventTimeText.length() > 0 && !sEventTimeText.equals("") && sEventTimeText.indexOf('\u0006') >= 1)
		{
			String[] theSplitMessageSections = StringHelpers.split ( sEventTimeText, '\u0006', false);
			if (theSplitMessageSections[0].length() <= 1)
			{
				// a first field of at most one character is taken as the odometer; the event time is now.
				m_EventLocalDate = new Date();
				m_OdometerReading = theSplitMessageSections[0];
			}
			else
			{
				m_EventLocalDate = new Date ( Long.parseLong(theSplitMessageSections[0], 16) * 1000);
				m_OdometerReading = theSplitMessageSections[1];
			}
		}
		else
		{
			// an empty time field leaves no event time; the odometer after the separator is kept.
			m_EventLocalDate = null;
			m_OdometerReading = (sEventTimeText.indexOf('\u0006') == 0) ? sEventTimeText.substring(1) : "";
		}
	}
	
	/**
	 * this constructor will take Date to use as m_EventLocalDate
	 * and use LastOdometer String
	 * @param m_date Date
	 */
	
	public EventTimeInfo(Date m_date) {
		m_EventLocalDate = m_date;
		m_OdometerReading = MainAnchorPoint.getAnchor().getLastOdometerString();
	}

	@Override
	public String formatProtocolSection ()
	{
		return new StringBuffer ()
						.append ( ((m_EventLocalDate == null) ? "" : getEventTimeSecondsHexString()))				
						.append ('\u0006')
						.append (m_OdometerReading)
						.toString();			
	}

	public String getEventTimeSecondsHexString ()
	{
		return Long.toString( (m_EventLocalDate.getTime() / 1000) , 16);
	}

	public void setOdometer (String theOdometerReading)
	{
		m_OdometerReading = theOdometerReading;
	}
	
	public String getEventTimeAsRawStopTime ()
	{
		return CalendarHelpers.formatHHMM(m_EventLocalDate);
	}
	
	public String getEventTimeAsFormattedStopTime ()
	{
		return CalendarHelpers.formatHHcolonMM(m_EventLocalDate);
	}
	
	public String getOdometerString()
	{
		return m_OdometerReading;
	}
	
	/*
	 * This method will always return a non-null EventTimeInfo.
	 */
	public static EventTimeInfo generateGeneralEventTime ()
	{
		String sOdo = GPSManager.getInstance().getCurrentOdometerStr();
		
		return (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer()) ?
									new EventTimeInfo( new Date (AppClock.getCurrentMiliseconds()), sOdo) :
									new EventTimeInfo( new Date (), sOdo);
	}
	
	@Override
	public String toString ()
	{
		return (new StringBuffer()).append("Time: ").append(getEventTimeAsFormattedStopTime())
								   .append(" Odometer: ").append(m_OdometerReading)
								   .toString();
	}
}
