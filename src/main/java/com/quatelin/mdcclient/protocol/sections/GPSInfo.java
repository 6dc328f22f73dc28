package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

import java.util.Date;

/**
 * This class holds all GPS information. Services all requests for GPS info for the Mobile SW.
 *
 * Encoded form: [status] [position time, seconds in hex] [latitude] [longitude] [speed] [direction], fields
 * separated by 0x06.
 */
public class GPSInfo extends BaseInfo
{
	public static final char STATUS_VALID_POSITION = 'b';

	public static final char STATUS_ACCURACY_UNATTAINABLE = 'c';

	public static final char STATUS_MANIFEST_LOCATION = 'M';

	public static final char STATUS_NO_RESPONSE = 'a';

	public static final char STATUS_TIMED_OUT = 'e';

	public static final char STATUS_FIX_NOT_ATTAINABLE = 'f';

	public static final char STATUS_FIX_ASSIST_NOT_AVAILABLE = 'g';

	public static final char STATUS_RESPONSE_RESTRICTED = 'k';

	public static final char STATUS_ACCURACY_ASSIST_DATA_UNAVAILABLE = 'd';

	public static final char STATUS_NO_ALMANAC_OVERRIDE = 'l';

	public static final char STATUS_ALMANAC_OUT_OF_DATE = 'j';

	public static final char STATUS_GPS_RECEIVER_DISCONNECTED = 'n';

	public static final char STATUS_BATTERY_LOW = 'h';

	public static final char STATUS_UNKNOWN_ERROR = 'm';

	public static final char STATUS_CHIPSET_MALFUNCTION = 'i';

	// an object just to hold some reset values for this class
	public static final GPSInfo RESET = (new GPSInfo()).getEmptyGPSInfo();

	public static final char STATUS_UNKNOWN = 'Z'; // have no info whatsoever

	private char m_Status = STATUS_UNKNOWN;

	private String m_MDSId;

	private long m_GPSPositionTime;

	private String m_Latitude;

	private String m_Longitude;

	private String m_LatDir;

	private String m_LonDir;

	private String m_Direction;

	private String m_CourseMadeGood;

	private String m_AccuracyFt;

	private String m_Speed;

	private String m_SignalStrength;

	private String m_SatelliteFixQuality;

	private String m_NumSatellites;

	private boolean isIdle = false;

	// Set the flag only if the speed is actually determined by the GPS
	// method, not extrapolated from displacement
	private boolean m_isSpeedDetermined = false;

	public GPSInfo()
	{

	}

	public GPSInfo(String protocolSection)
	{
		String[] fields = StringHelpers.split(protocolSection, (char) 0x6, false);
		m_Status = fields[0].charAt(0);

		m_GPSPositionTime = (Long.parseLong(fields[1], 16)) * 1000L;
		if (fields.length == 2)
		{
			// received GPS values invalid:
			m_Latitude = "";
			m_Longitude = "";
			m_Speed = "";
			m_Direction = "";
		}
		else
		// received values good
		{
			m_Latitude = fields[2];
			m_Longitude = fields[3];
			m_Speed = fields[4];
			m_Direction = fields[5];
		}
	}

	public GPSInfo(String lt, String lg, String sp, String dir)
	{
		m_Status = STATUS_VALID_POSITION;
		m_GPSPositionTime = AppClock.getCurrentMiliseconds();
		m_Latitude = lt;
		m_Longitude = lg;
		m_Speed = sp;
		m_Direction = dir;
	}

	public String getStatusString()
	{
		// we're going to take everything we have and pack it down into a hex
		// code
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(m_Status);
		sbuf.append(m_SignalStrength);
		sbuf.append(m_SatelliteFixQuality);
		sbuf.append(m_NumSatellites);
		if (m_AccuracyFt != null && m_AccuracyFt.length() > 0)
		{
			try
			{
				int iNum = Integer.parseInt(m_AccuracyFt);
				if (iNum < 255)
				{
					sbuf.append((Integer.toHexString(iNum)).toUpperCase());
				}
				else
				{
					sbuf.append((Integer.toHexString(255)).toUpperCase());
				}
			}
			catch (Exception e)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0L)
				{
					RMLogger.getInstance().log(this, "NumberFormatException - m_AccuracyFt: " + e.toString(),
							RMLogger.DEBUG_CAT_GPS);
				}
			}
		}
		return Character.toString(m_Status);
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("Status:");
		buf.append(m_Status);
		buf.append(" DateTime:");
		buf.append(m_GPSPositionTime);
		buf.append(" Lat/Lon:");
		buf.append(m_Latitude);
		buf.append("/");
		buf.append(m_Longitude);
		buf.append(" LatDir/LonDir:");
		buf.append(m_LatDir);
		buf.append("/");
		buf.append(m_LonDir);
		buf.append(" Direction:");
		buf.append(m_Direction);
		buf.append(" CourseMadeGood:");
		buf.append(m_CourseMadeGood);
		buf.append(" Signal:");
		buf.append(m_SignalStrength);
		buf.append(" Sat Fix Quality:");
		buf.append(m_SatelliteFixQuality);
		buf.append(" Sats:");
		buf.append(m_NumSatellites);
		return buf.toString();
	}

	/**
	 * Returns a comma delimited line of this class: current date, latitude, longitude, speed and direction.
	 */
	public String formatProtocolSectionCSV()
	{
		StringBuffer buf = new StringBuffer();
		if (m_Status == STATUS_UNKNOWN)
		{
			buf.append((new Date()).toString());
			buf.append(",");
			buf.append("");
			buf.append(",");
			buf.append("");
			buf.append(",");
			buf.append("");
			buf.append(",");
			buf.append("");
		} 
		else
		{
			buf.append((new Date()).toString());
			buf.append(",");
			buf.append(m_Latitude);
			buf.append(",");
			buf.append(m_Longitude);
			buf.append(",");
			buf.append(m_Speed);
			buf.append(",");
			buf.append(m_Direction);
		}
		buf.append("\n");
		return buf.toString();
	}

	/**
	 * Returns this class in protocol encoded form. With an unknown status the position fields are left empty.
	 */
	@Override
	public String formatProtocolSection()
	{
		StringBuffer buf = new StringBuffer();

		if (m_Status == STATUS_UNKNOWN)
		{
			buf.append(STATUS_UNKNOWN);
			buf.append('\u0006');
			buf.append(Long.toString(m_GPSPositionTime / 1000, 16));

			buf.append('\u0006');
			buf.append("");
			buf.append('\u0006');
			buf.append("");
			buf.append('\u0006');
			buf.append("");
			buf.append('\u0006');
			buf.append("");
		}
		else
		{
			buf.append(getStatusString());
			buf.append('\u0006');
			buf.append(Long.toString(m_GPSPositionTime / 1000, 16));
			buf.append('\u0006');
			buf.append(m_Latitude);
			buf.append('\u0006');
			buf.append(m_Longitude);
			buf.append('\u0006');
			buf.append(m_Speed);
			buf.append('\u0006');
			buf.append(m_Direction);
		}

		return buf.toString();
	}

	public String getDisplayLatLon()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getLatitude());
		sb.append("/");
		sb.append(getLongitude());
		return sb.toString();
	}

	public String getSpeedDirectionString()
	{
		StringBuffer sb = new StringBuffer();
		int dir = m_Direction.length() == 0 ? -1 : Integer.parseInt(m_Direction);
		sb.append(m_Speed);
		sb.append(" / ");
		// TODO: this code should be optimized:
		if (dir >= 0 && dir <= 10) // N
		{
			sb.append("N");
		}
		else if (dir > 10 && dir <= 80) // NE
		{
			sb.append("NE");
		}
		else if (dir > 80 && dir <= 100) // E
		{
			sb.append("E");
		}
		else if (dir > 100 && dir <= 170) // SE
		{
			sb.append("SE");
		}
		else if (dir > 170 && dir <= 190) // S
		{
			sb.append("S");
		}
		else if (dir > 190 && dir <= 260) // SW
		{
			sb.append("SW");
		}
		else if (dir > 260 && dir <= 280) // W
		{
			sb.append("W");
		}
		else if (dir > 280 && dir <= 350) // NW
		{
			sb.append("NW");
		}
		else if (dir > 350) // N
		{
			sb.append("N");
		}
		return sb.toString();
	}

	public String getLocalGPSTime()
	{
		return CalendarHelpers.getDateTimeStringFromLong(m_GPSPositionTime);
	}

	public boolean StatusOK()
	{
		return m_Status == STATUS_VALID_POSITION || m_Status == STATUS_ACCURACY_UNATTAINABLE
				|| m_Status == STATUS_ACCURACY_UNATTAINABLE;
	}

	public String getMDSId()
	{
		return m_MDSId;
	}

	public void setMDSId(String newMDSId)
	{
		m_MDSId = newMDSId;
	}

	public String getLatitude()
	{
		return m_Latitude;
	}

	public void setLatitude(String newLatitude)
	{
		m_Latitude = newLatitude;
	}

	public String getLongitude()
	{
		return m_Longitude;
	}

	public void setLongitude(String newLongitude)
	{
		m_Longitude = newLongitude;
	}

	public String getAccuracyFt()
	{
		return m_AccuracyFt;
	}

	public void setAccuracyFt(String newAccuracyFt)
	{
		m_AccuracyFt = newAccuracyFt;
	}

	public String getSpeed()
	{
		return m_Speed;
	}

	public void setSpeed(String newSpeed)
	{
		m_Speed = newSpeed;
	}

	public String getDirection()
	{
		return m_Direction;
	}

	public void setDirection(String newDirection)
	{
		try
		{
			if (newDirection != null && newDirection.length() > 0 && newDirection.indexOf(".") >= 0)
			{
				newDirection = newDirection.substring(0, newDirection.indexOf("."));
			}
		}
		catch (Exception e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L)
			{
				RMLogger.getInstance().log(this, "Unspecified error while setting direction", RMLogger.DEBUG_CAT_ERROR);
			}
		}
		m_Direction = newDirection;
	}

	public char getStatus()
	{
		return m_Status;
	}

	public void setStatus(char newStatus)
	{
		m_Status = newStatus;
	}

	public String getSignalStrength()
	{
		return m_SignalStrength;
	}

	public void setSignalStrength(String newSignalStrength)
	{
		m_SignalStrength = newSignalStrength;
	}

	public String getNumSatellites()
	{
		return m_NumSatellites;
	}

	public void setNumSatellites(String newNumSatellites)
	{
		m_NumSatellites = newNumSatellites;
	}

	public String getSatelliteFixQuality()
	{
		return m_SatelliteFixQuality;
	}

	public void setSatelliteFixQuality(String newSatelliteFixQuality)
	{
		m_SatelliteFixQuality = newSatelliteFixQuality;
	}

	public long getGPSPositionTime()
	{
		return m_GPSPositionTime;
	}

	public void setGPSPositionTime(long newGPSPositionTime)
	{
		m_GPSPositionTime = newGPSPositionTime;
	}

	public boolean isIdle()
	{
		return isIdle;
	}

	public void setIdle(boolean isIdle)
	{
		this.isIdle = isIdle;
	}

	public void setSpeedDeterminedbyGPS(boolean flag)
	{
		m_isSpeedDetermined = flag;
	}

	public boolean isSpeedDeterminedbyGPS()
	{
		return m_isSpeedDetermined;
	}

	public String getM_LatDir()
	{
		return m_LatDir;
	}

	public void setLatDir(String latDir)
	{
		m_LatDir = latDir;
	}

	public String getLonDir()
	{
		return m_LonDir;
	}

	public void setLonDir(String lonDir)
	{
		m_LonDir = lonDir;
	}

	public String getCourseMadeGood()
	{
		return m_CourseMadeGood;
	}

	public void setCourseMadeGood(String courseMadeGood)
	{
		m_CourseMadeGood = courseMadeGood;
	}

	public GPSInfo getEmptyGPSInfo()
	{
		m_MDSId = "";
		m_Latitude = "";
		m_Longitude = "";
		m_LatDir = "";
		m_LonDir = "";
		m_CourseMadeGood = "";
		m_AccuracyFt = "";
		m_Speed = "";
		m_Direction = "";
		m_SignalStrength = "";
		m_NumSatellites = "";
		m_SatelliteFixQuality = "";
		return this;
	}

	public static GPSInfo getEmptyInfo()
	{
		GPSInfo info = new GPSInfo().getEmptyGPSInfo();
		info.setStatus(GPSInfo.STATUS_NO_RESPONSE);
		if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
		{
			info.setGPSPositionTime(AppClock.getCurrentMiliseconds());
		}
		else
		{
			info.setGPSPositionTime(System.currentTimeMillis());
		}
		return info;
	}
}
