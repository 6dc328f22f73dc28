/*
 * Static helpers that turn Calendar fields, Date objects, epoch milliseconds and counts of seconds
 * into text. Every helper except getTimestamp reads fields through Calendar.getInstance, so those
 * results depend on the default time zone. getTimestamp uses the fields of the calendar it is
 * given. The UTC helper shifts the millisecond value by the zone offset and then reuses
 * getDateTimeStringFromLong.
 */
package com.quatelin.mdcclient.lib.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility methods for converting times
 *
 */
public final class CalendarHelpers
{

    /**
     * Calendar.MONTH counts from zero, hence the +1. For example, month index 0, day 5, hour 9 and
     * minute 7 produce "01/05/<year> 09:07".
     */
    public static String getTimestamp(Calendar calendarIn)
    {

        String month = String.valueOf(calendarIn.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendarIn.get(Calendar.DAY_OF_MONTH));
        String year = String.valueOf(calendarIn.get(Calendar.YEAR));
        String hour = String.valueOf(calendarIn.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(calendarIn.get(Calendar.MINUTE));

        if (month.length() == 1)
        {
            month = "0" + month;
        }
        if (day.length() == 1)
        {
            day = "0" + day;
        }
        if (hour.length() == 1)
        {
            hour = "0" + hour;
        }
        if (minute.length() == 1)
        {
            minute = "0" + minute;
        }

        return new String(month + "/" +
        	                day + "/" +
        	                year + " " +
        	                hour + ":" +
        	                minute);	
    }
    
    private CalendarHelpers()
    {
        // prohibit construction
    }

    /**
     * Appends the year and then month, day, hour, minute and second, each through withLeadingZeros
     * with width 2. The fields are read in the default zone, giving yyyyMMddHHmmss.
     */
    public static String getDateTimeStringFromLong(long longTime)
    {
        StringBuffer sb = new StringBuffer();

        Date date = new Date(longTime);

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

        sb.append(calendar.get(Calendar.YEAR));
        sb.append(StringHelpers.withLeadingZeros(
                calendar.get(Calendar.MONTH) + 1, 2));
        sb.append(StringHelpers.withLeadingZeros(
                calendar.get(Calendar.DAY_OF_MONTH), 2));
        sb.append(StringHelpers.withLeadingZeros(
                calendar.get(Calendar.HOUR_OF_DAY), 2));
        sb.append(StringHelpers.withLeadingZeros(
                calendar.get(Calendar.MINUTE), 2));
        sb.append(StringHelpers.withLeadingZeros(
                calendar.get(Calendar.SECOND), 2));

        return sb.toString();
    }

    public static String getUTCDateTimeStringFromLongLocalTime(long longTime)
    {
        Calendar calendar = Calendar.getInstance();

        // The offset is read for longTime in the default zone and is then subtracted.
        // At UTC-5 it is -18,000,000 ms, which moves the result five hours later.
        int offset = calendar.getTimeZone().getOffset(longTime);

        long utcLongTime = longTime - ((long) offset);

        Date utcDate = new Date(utcLongTime);

        return getDateTimeStringFromLong(utcDate.getTime());
    }

    /**
     * The hex text is used as epoch milliseconds with no zone shift, so "3e8" gives 1000 ms after
     * the epoch. Text that is not hex throws NumberFormatException.
     */
    public static Date getLocalDateTimeFromUTCHex(String hexTime)
    {
        long ttl = Long.parseLong(hexTime, 16);

        return new Date(ttl);
    }

    public static String formatHHMM(Date date)
    {
        // hours and minutes of the given date, each as two digits

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        StringBuilder timeString = new StringBuilder();

        timeString.append(StringHelpers.withLeadingZeros(calendar
                .get(Calendar.HOUR_OF_DAY), 2));
        timeString.append(StringHelpers.withLeadingZeros(calendar
                .get(Calendar.MINUTE), 2));

        return timeString.toString();
    }

    public static String formatHHcolonMM(Date date)
    {
        String result;

        String hhmm = formatHHMM(date);
        // Splits the four-character result of formatHHMM; "0907" becomes "09:07".
        result =  hhmm.substring(0, 2) + ':' + hhmm.substring(2, 4);

        return result;
    }


    /**
     * For example, 3725 seconds gives 1 hour, 125 % 60... more precisely (3725 % 3600) / 60 = 2
     * minutes and 3725 % 60 = 5 seconds, so the result is "01:02:05". Hours are not capped, so 100
     * hours gives "100:00:00".
     */
    public static String getDurationFromSeconds(int seconds)
    {
        int durationHours = seconds / 3600;
        int durationMinutes = (seconds % 3600) / 60;
        int durationSeconds = seconds % 60;

        String durationResult = twoDigitString(durationHours) + ":" 
        	                  + twoDigitString(durationMinutes) + ":" 
        	                  + twoDigitString(durationSeconds);

        return durationResult;
    }


    /**
     * Fields that are zero are left out, and each part keeps its trailing space. 3725 gives "1
     * hour 2 min 5 sec ", 60 gives "1 min ", and 0 gives an empty string.
     */
    public static String getDurationFromSecondsFormatted(int seconds)
    {
        int durationHours = seconds / 3600;
        int durationMinutes = (seconds % 3600) / 60;
        int durationSeconds = seconds % 60;

        StringBuffer b = new StringBuffer();
        if (durationHours > 0)
        {
        	b.append(durationHours);
        	b.append(" hour ");
        }
        
        if (durationMinutes > 0)
        {
        	b.append(durationMinutes);
        	b.append(" min ");
        }
        
        if (durationSeconds > 0)
        {
        	b.append(durationSeconds);
        	b.append(" sec ");
        }

        return b.toString();
    }

    /**
     * Pads one-digit values with a leading zero: 7 gives "07", and 123 stays "123".
     */
    private static String twoDigitString(int number)
    {
        if (number == 0)
        {
            return "00";
        }

        if (number / 10 == 0)
        {
            return "0" + number;
        }

        return String.valueOf(number);
    }
}
