package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

/**
 * This class is used for MUW Status Update messages.  It contains the fields for
 * a single MUW  
 * 
 */
public class MUWStatusUpdateInfo 
extends BaseInfo
{
	
	// Field numbers for the message sections
	private static final int MSGSECT_MUWUPST_FIELDNUM_KIND				= 0;
	private static final int MSGSECT_MUWUPST_FIELDNUM_OBJID		    	= 1;
	private static final int MSGSECT_MUWUPST_FIELDNUM_INSTANCE   	    = 2;
	private static final int MSGSECT_MUWUPST_FIELDNUM_FLAGS				= 3;
	private static final int MSGSECT_MUWUPST_FIELDNUM_STOP1_STATUS		= 4;
	private static final int MSGSECT_MUWUPST_FIELDNUM_STOP2_STATUS		= 5;
	
	//Minimum number of fields expected in the message section
	private static final int MSGSECT_MUWUPST_MINNUMFIELDS 			= 6;
	
	private String m_muwKind;
	private String m_muwID;
	private String m_InstanceID;
	private String m_muwFlags;
	private String m_Address1Status;
	private String m_Address2Status;

	/**
	 * (Constructor) 
	 * Extracts the data from the incoming message section string and places
	 * it in the data members:
	 * 
	 * This should look like:
	 * MUW KIND and ID
	 * Instance Id
	 * MUW Flags
	 * Status Stop1
     * Status Stop2
     * 
     * Log an error and just return gracefully if the message section does not
     * have all the required content 
	 * 
	 * @param serialized  The part of the message that represents the STATUS_UPDATE content
	 * 
	 */
	public MUWStatusUpdateInfo(String serialized)
	{

     	//Put the fields into the data members for quick access

		String[] flds = StringHelpers.split( serialized, '\u0006', false );
		
		if( flds.length != MSGSECT_MUWUPST_MINNUMFIELDS ) 
		{
			if( ( RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR ) != 0  )
			    RMLogger.getInstance().log( this, " **Error** MUW update section is supposed to have " + MSGSECT_MUWUPST_MINNUMFIELDS + " fields; received: " + flds.length, RMLogger.DEBUG_CAT_ERROR );
			return;
		}
		
		m_muwKind = flds[ MSGSECT_MUWUPST_FIELDNUM_KIND ];
			
		m_muwID = flds[ MSGSECT_MUWUPST_FIELDNUM_OBJID ];
		
		m_InstanceID = flds[ MSGSECT_MUWUPST_FIELDNUM_INSTANCE ];

		m_muwFlags = flds[ MSGSECT_MUWUPST_FIELDNUM_FLAGS ];
		
		m_Address1Status = flds[ MSGSECT_MUWUPST_FIELDNUM_STOP1_STATUS ];
		
		m_Address2Status = flds[ MSGSECT_MUWUPST_FIELDNUM_STOP2_STATUS ];
	}
	
	/**
	 * (Constructor1)
	 */
	public MUWStatusUpdateInfo(String muwKind,  String muwID, String instanceID, String muwFlags, String address1Status, String address2Status)
	{
		m_muwKind      	= muwKind;
		m_muwID	 		= muwID;
		m_InstanceID    = instanceID;
		m_muwFlags		= muwFlags;
		m_Address1Status = address1Status;	
		m_Address2Status = address2Status;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.protocol.sections.BaseInfo#formatProtocolSection()
	 */
	@Override
	public String formatProtocolSection()
	{
		StringBuffer ret = new StringBuffer();

		 
		ret.append( m_muwKind ).append( '\u0006' );
	
		ret.append( m_muwID ).append( '\u0006' );
		
		ret.append( m_InstanceID ).append( '\u0006' );
		
		ret.append( m_muwFlags ).append( '\u0006' );
		
		ret.append( m_Address1Status ).append( '\u0006' );
		
		ret.append( m_Address2Status );
		
		return ret.toString();	
	}
	
	public String getMUWID() 
	{
		return m_muwID;
	}
	public String getMUWKind() {
		return m_muwKind;
	}

	public String getInstanceID() {
		return m_InstanceID;
	}

	public String getMUWFlags() {
		return m_muwFlags;
	}

	public String getAddress1Status() {
		return m_Address1Status;
	}

	public String getAddress2Status() {
		return m_Address2Status;
	}

	@Override
	public String toString() {
		StringBuffer retVal = new StringBuffer("MUWStatusUpdateInfo - ");
		retVal.append("muwKind: ").append(m_muwKind);
		retVal.append(" muwID: ").append(m_muwID);		
		retVal.append(" InstanceID: ").append(m_InstanceID);
		retVal.append(" muwFlags: ").append(m_muwFlags);
		retVal.append(" Address1 status: ").append(m_Address1Status);
		retVal.append(" Address2 status: ").append(m_Address2Status);

		return retVal.toString();
	}
}
