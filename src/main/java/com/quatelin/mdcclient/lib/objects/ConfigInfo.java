/*
 * Keeps a device's connection settings, timing values and the payment-type, no-show-reason and
 * canned-message lists, and turns them into the strings used on the wire. Each list can be set
 * from an array or from one string split on character 6, and each item is built with the shared
 * MainAnchorPoint. The string getters join the items back with the same separator.
 * formatProtocolSection combines the fixed version values with a CRC32 of each list's joined
 * string. A list is null until its setter runs, and every reader checks for that null before
 * touching the list.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.CannedMessageListItem;
import com.quatelin.mdcclient.framework.listitem.NoShowReasonListItem;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.utils.CRC32;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

import java.io.UnsupportedEncodingException;

public class ConfigInfo
{
	/**
	 * The address and port are kept as text and go into the connect strings unchanged, so nothing
	 * here checks that the port is numeric.
	 */
	protected String sDeviceId;
	protected String sIPAddr;
	protected String sPort;
	protected int iGPSInterval;
	protected int iTTLSeconds;
	protected int iRetryLimit;
	public int iNonEmergencyGPSInterval;

	/**
	 * Null means "never set" and is handled apart from an empty array: the array getters return
	 * null, the string getters return "", and formatProtocolSection leaves that list's CRC field
	 * empty.
	 */
	protected PaymentTypeListItem[] m_oPaymentTypeList;
	protected NoShowReasonListItem[] m_oNoShowReasonList;
	protected CannedMessageListItem[] m_oCannedMessageList;
	protected PromptsListItem[] m_oPromptsList;

	
	public static final String IPADDRESS = "IPADDR";
	public static final String PORT ="PORT";
	public static final int EMERGENCY_GPS_INTERVAL = 10;
	
	public static final String DEVICEID = "DEVICEID";

	public static final String RETRYLIMIT = "RETRYLIMIT";

	public static final String ACKTTL = "ACKTTL";
	
	public static final String CANNEDMESSAGES = "CANNEDMESSAGES";
	
	public boolean bMDCMode = false;

	/**
	 * These fixed values fill the first three fields of formatProtocolSection, in the order app
	 * version, protocol version, device style.
	 */
	protected static final String sAppVerNum = "0.9.20";
	protected static final String sProtocolVer = "0.5";
	
	protected static final int iDeviceStyle = 2;
	
	private MainAnchorPoint m_AnchorPt;

	public ConfigInfo(MainAnchorPoint AnchorPt)
	{
		this.m_AnchorPt = AnchorPt;
	}
	
	public String getDeviceID() { return sDeviceId; }
	public void setDeviceID( String sDeviceId ) { this.sDeviceId = sDeviceId; }
	
	public String getIPAddr() { return sIPAddr; }
	public void setIPAddr( String sIPAddr ) { this.sIPAddr = sIPAddr; }

	public String getPort() { return sPort; }
	public void setPort( String sPort ) { this.sPort = sPort; }

	public int getGPSInterval() { return iGPSInterval; }
	public void setGPSInterval( int iGPSInterval ) { this.iGPSInterval = iGPSInterval; }

	public int getTTL() { return iTTLSeconds; }
	public void setTTL( int iTTLSeconds ) { this.iTTLSeconds = iTTLSeconds; }

	public int getRetryLimit() { return iRetryLimit; }
	public void setRetryLimit( int iRetryLimit ) { this.iRetryLimit = iRetryLimit; }
	
	public void setPaymentTypeList( String[] slPaymentTypes )
	{
		int i;
		// The array overload always replaces the list; a null argument throws NullPointerException
		// at .length, and each string becomes one item.
		m_oPaymentTypeList = new PaymentTypeListItem[slPaymentTypes.length];

		// The lock is taken on the array just created, so it only blocks other code that
		// synchronizes on that same array instance.
		synchronized( m_oPaymentTypeList )
		{
			for( i = 0 ; i < slPaymentTypes.length ; ++i )
				m_oPaymentTypeList[i] = new PaymentTypeListItem(m_AnchorPt, slPaymentTypes[i]);
		}
	}
	
	public void setPaymentTypeList( String sPaymentTypes )
	{
		// A null string leaves the previous list in place, unlike the array overload, which fails
		// on null.
		if( sPaymentTypes != null )
		{
			int i;
			// Character 6 is the same separator that getPaymentTypeListString puts between items,
			// so this setter reads back what that getter writes.
			String[] slPaymentTypes = StringHelpers.split( sPaymentTypes, (char)6, false );
			m_oPaymentTypeList = new PaymentTypeListItem[slPaymentTypes.length];

			synchronized( m_oPaymentTypeList )
			{
				for( i = 0 ; i < slPaymentTypes.length ; ++i )
					m_oPaymentTypeList[i] = new PaymentTypeListItem(m_AnchorPt, slPaymentTypes[i]);
			}
		}
	}
	
	/**
	 * Joins each item's toProtocolString with character 6; for example, items whose protocol
	 * strings are p and q give p, character 6, q.
	 */
	public String getPaymentTypeListString()
	{
		int i;
		StringBuffer sbPaymentList = new StringBuffer();

		if( m_oPaymentTypeList != null )
		{
			for( i = 0 ; i < m_oPaymentTypeList.length ; ++i )
			{
				sbPaymentList.append( m_oPaymentTypeList[i].toProtocolString() );
				sbPaymentList.append( (char)6 );
			}

			// This drops the separator after the last entry. A non-null but empty list leaves the
			// buffer empty, so nothing is dropped then.
			if( sbPaymentList.length() > 0 )
				sbPaymentList.deleteCharAt(sbPaymentList.length() - 1);
			return sbPaymentList.toString();
		}
		else
			return "";
	}
	
	/**
	 * Returns a new array built from each item's toString, which need not match the
	 * toProtocolString text used by the string form.
	 */
	public String[] getPaymentTypeList()
	{
		if( m_oPaymentTypeList == null )
			return null;
		else
		{
			String[] sList = new String[m_oPaymentTypeList.length];
			for( int i = 0 ; i < m_oPaymentTypeList.length ; ++i )
				sList[i] = m_oPaymentTypeList[i].toString();
			return sList;
		}
	}
	
	public void setNoShowReasonList( String[] slReasons )
	{
		int i;
		m_oNoShowReasonList = new NoShowReasonListItem[slReasons.length];

		synchronized( m_oNoShowReasonList )
		{
			for( i = 0 ; i < slReasons.length ; ++i )
				m_oNoShowReasonList[i] = new NoShowReasonListItem(m_AnchorPt, slReasons[i]);
		}
	}
	
	public void setNoShowReasonList( String sReasons )
	{
		if( sReasons != null )
		{
			int i;
			// Splits on character 6, the separator that getNoShowReasonListString writes between
			// items.
			String[] slReasons = StringHelpers.split( sReasons, (char)6, false );
			m_oNoShowReasonList = new NoShowReasonListItem[slReasons.length];

			synchronized( m_oNoShowReasonList)
			{
				for( i = 0 ; i < slReasons.length ; ++i )
				{
					m_oNoShowReasonList[i] = new NoShowReasonListItem(m_AnchorPt, slReasons[i]);
				}
			}
		}
	}
	
	public String[] getNoShowReasonList()
	{
		if( m_oNoShowReasonList == null )
			return null;
		else
		{
			String[] sList = new String[m_oNoShowReasonList.length];
			for( int i = 0 ; i < m_oNoShowReasonList.length ; ++i )
				sList[i] = m_oNoShowReasonList[i].toString();
			return sList;
		}
	}
	
	/**
	 * Same joining as the payment list: a null list gives "", otherwise the protocol strings are
	 * joined with character 6 and no separator follows the last one.
	 */
	public String getNoShowReasonListString()
	{
		int i;
		StringBuffer sbReasonList = new StringBuffer();

		if( m_oNoShowReasonList != null )
		{
			for( i = 0 ; i < m_oNoShowReasonList.length ; ++i )
			{
				sbReasonList.append( m_oNoShowReasonList[i].toProtocolString() );
				sbReasonList.append( (char)6 );
			}

			if( sbReasonList.length() > 0 )
				sbReasonList.deleteCharAt(sbReasonList.length() - 1);

			return sbReasonList.toString();
		}
		else
			return "";
	}
	
	public void setCannedMessageList( String[] sMessages )
	{
		int i;
		m_oCannedMessageList = new CannedMessageListItem[sMessages.length];

		synchronized( m_oCannedMessageList )
		{
			for( i = 0 ; i < sMessages.length ; ++i )
				m_oCannedMessageList[i] = new CannedMessageListItem(m_AnchorPt, sMessages[i]);
		}
	}
	
	public void setCannedMessageList( String sMessages )
	{
		if( sMessages != null )
		{
			int i;
			// Splits on character 6, matching the separator getCannedMessageListString writes.
			String[] slMessages = StringHelpers.split( sMessages, (char)6, false );
			m_oCannedMessageList = new CannedMessageListItem[slMessages.length];

			synchronized( m_oCannedMessageList )
			{
				for( i = 0 ; i < slMessages.length ; ++i )
				{
					m_oCannedMessageList[i] = new CannedMessageListItem(m_AnchorPt, slMessages[i]);
				}
			}
		}
	}
	
	public String getCannedMessageListString()
	{
		int i;
		StringBuffer sbMessageList = new StringBuffer();

		if( m_oCannedMessageList != null )
		{
			for( i = 0 ; i < m_oCannedMessageList.length ; ++i )
			{
				sbMessageList.append( m_oCannedMessageList[i].toProtocolString() );
				sbMessageList.append( (char)6 );
			}

			if( sbMessageList.length() > 0 )
				sbMessageList.deleteCharAt(sbMessageList.length() - 1);

			return sbMessageList.toString();
		}
		else
			return "";
	}
	
	public String[] getCannedMessageList()
	{
		if( m_oCannedMessageList == null )
			return null;
		else
		{
			String[] sList = new String[m_oCannedMessageList.length];
			for( int i = 0 ; i < m_oCannedMessageList.length ; ++i )
				sList[i] = m_oCannedMessageList[i].toString();
			return sList;
		}
	}
	
	/**
	 * Gives null when no list is set; an index outside 0 to length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CannedMessageListItem getCannedMessageListItems( int iIndex )
	{
		return m_oCannedMessageList == null ? null : m_oCannedMessageList[iIndex];
	}

	public String getSocketConnectString()
	{
		return "socket://" + sIPAddr + ":" + sPort;
	}

	public String getDatagramConnectString()
	{
		return "datagram://" + sIPAddr + ":" + sPort;
	}

	/**
	 * The capital T means this does not override Object.toString, so string concatenation of a
	 * ConfigInfo won't use it; it must be called by name.
	 */
	public String ToString()
	{
		return "MDSID: " + sDeviceId + " ConnStr: " + getSocketConnectString() + " Interval: " +
			iGPSInterval;
	}
	
	/**
	 * Yields six fields with character 6 between them: app version, protocol version, device
	 * style, then the CRC32 of the payment, no-show and canned-message list strings, e.g.
	 * "0.9.20", "0.5", "2", then three CRC values.
	 */
	public String formatProtocolSection()
	{
		StringBuffer sbSection = new StringBuffer();
		
		sbSection.append(getAppVersionNum());
		sbSection.append( (char)6 );
		sbSection.append(getProtocolVersion());
		sbSection.append( (char)6 );
		sbSection.append(Integer.toString(iDeviceStyle));
		sbSection.append( (char)6 );
		
		try
		{
			// A null list writes nothing, but the separator after it is still appended, so later
			// fields keep their positions; an empty list instead writes the CRC of zero bytes.
			if( m_oPaymentTypeList != null )
				sbSection.append(Long.toString(CRC32.calculateCRC32(getPaymentTypeListString().getBytes("UTF8"))));
		}
		catch( UnsupportedEncodingException uee )
		{
			// If the encoding fails, the field stays empty and the error is logged only when the
			// logger's DEBUG_CAT_ERROR flag is set.
			if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 )
				RMLogger.getInstance().log( this, "Unknown Encoding specified", RMLogger.DEBUG_CAT_ERROR);
		}
		sbSection.append( (char)6 );
		
		try
		{
			if( m_oNoShowReasonList != null )
				sbSection.append(Long.toString(CRC32.calculateCRC32(getNoShowReasonListString().getBytes("UTF8"))));
		}
		catch( UnsupportedEncodingException uee )
		{
			if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 )
				RMLogger.getInstance().log( this, "Unknown Encoding specified", RMLogger.DEBUG_CAT_ERROR);
		}
		sbSection.append( (char)6 );
		
		try
		{
			// This is the last field, so no separator follows it.
			if( m_oCannedMessageList != null )
				sbSection.append(Long.toString(CRC32.calculateCRC32(getCannedMessageListString().getBytes("UTF8"))));
		}
		catch( UnsupportedEncodingException uee )
		{
			if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 )
				RMLogger.getInstance().log( this, "Unknown Encoding specified", RMLogger.DEBUG_CAT_ERROR);
		}
		
		return sbSection.toString();
	}

	public String getAppVersionNum()
	{
		return sAppVerNum;
	}
	
	public String getProtocolVersion()
	{
		return sProtocolVer;
	}
}
