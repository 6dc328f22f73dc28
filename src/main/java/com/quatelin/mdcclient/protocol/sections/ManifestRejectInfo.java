package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

/*
 * The ManifestRejectInfo class holds a manifest rejection for a unit of work
 * update-from-mobile message, together with the rejection detail bit masks.
 */

public class ManifestRejectInfo
{
	//******************** HERE starts RejectionDetail comparison details *************************/
	// Bit masks for the rejection details
	public static final int 	REJDET_CANNOT_DELETE_INPROGRESS_MUW = 0x01;
	public static final int 	REJDET_CANNOT_UPDATE_INPROGRESS_MUW = 0x02;
	public static final int 	REJDET_UPDATE_C_MUWDATA_ATTEMPTED = 0x04;
	public static final int 	REJDET_UPDATE_C_MUWDATA_SUCCEEDED = 0x08;
	public static final int 	REJDET_UPDATE_1_MUWDATA_ATTEMPTED = 0x10;
	public static final int 	REJDET_UPDATE_1_MUWDATA_SUCCEEDED = 0x20;
	public static final int 	REJDET_UPDATE_2_MUWDATA_ATTEMPTED = 0x40;
	public static final int 	REJDET_UPDATE_2_MUWDATA_SUCCEEDED = 0x80;
	public static final int 	REJDET_MASK_ANY_UPDATE_ATTEMPTED = REJDET_UPDATE_C_MUWDATA_ATTEMPTED | REJDET_UPDATE_1_MUWDATA_ATTEMPTED | REJDET_UPDATE_2_MUWDATA_ATTEMPTED;
	public static final int 	REJDET_MASK_ANY_UPDATE_SUCCEEDED = REJDET_UPDATE_C_MUWDATA_SUCCEEDED | REJDET_UPDATE_1_MUWDATA_SUCCEEDED | REJDET_UPDATE_2_MUWDATA_SUCCEEDED;
	public static final int 	REJDET_MASK_UPDATE_C_MUWDATA = REJDET_UPDATE_C_MUWDATA_ATTEMPTED | REJDET_UPDATE_C_MUWDATA_SUCCEEDED;
	public static final int 	REJDET_MASK_UPDATE_1_MUWDATA = REJDET_UPDATE_1_MUWDATA_ATTEMPTED | REJDET_UPDATE_1_MUWDATA_SUCCEEDED;
	public static final int 	REJDET_MASK_UPDATE_2_MUWDATA = REJDET_UPDATE_2_MUWDATA_ATTEMPTED | REJDET_UPDATE_2_MUWDATA_SUCCEEDED;
		
	
	//******************** HERE ends RejectionDetail comparison block *************************/
	
	//***********************************************************
	// Data members
	//***********************************************************
	public int m_MUWType;
	public	int	m_MUWID;
	public int m_MUWInstanceId;
	public int m_ResponseCode;
	public	int	m_MUW_AddrOne_State;
	public	int	m_MUW_AddrTwo_State;
	
	public ManifestRejectInfo(MainAnchorPoint anchor, ManifestUnitOfWorkDO muw, int theResponseCode)
	{
		m_MUWType = 0;
		m_MUWID = 0;
		m_MUWInstanceId = 0;
		m_ResponseCode = 0;
		m_MUW_AddrOne_State = 0;
		m_MUW_AddrTwo_State = 0;
		
		m_MUWType = muw.m_MUWkind;
		
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			RMLogger.getInstance().log(this, "m_MUWType: "  + m_MUWType, RMLogger.DEBUG_CAT_FLOW);  
		
		m_MUWID = muw.getId();

		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			RMLogger.getInstance().log(this, "m_MUWID: "  + m_MUWID, RMLogger.DEBUG_CAT_FLOW);  
		
		m_MUWInstanceId = muw.m_MUWInstanceId;
		
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			RMLogger.getInstance().log(this, "m_MUWInstanceId: "  + m_MUWInstanceId, RMLogger.DEBUG_CAT_FLOW);  
		
		m_ResponseCode = theResponseCode;
		
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		{
			RMLogger.getInstance().log(this, "m_ResponseCode: "  + m_ResponseCode, RMLogger.DEBUG_CAT_FLOW);
			RMLogger.getInstance().log(this, "muw.getAddressOneDO().getAddrLine1() :"  + muw.getAddressOneDO().getAddrLine1(), RMLogger.DEBUG_CAT_FLOW); 
		}
		
		m_MUW_AddrOne_State = muw.getAddressOneDO().getStatus();

		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0){
			RMLogger.getInstance().log(this, "m_MUW_AddrOne_State: "  + m_MUW_AddrOne_State, RMLogger.DEBUG_CAT_FLOW);  
			RMLogger.getInstance().log(this, "muw.getAddressOneDO().getAddrLine2() :"  + muw.getAddressOneDO().getAddrLine2(), RMLogger.DEBUG_CAT_FLOW); 
		}
		
		m_MUW_AddrTwo_State = muw.getAddressTwoDO().getStatus();
		
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			RMLogger.getInstance().log(this, "m_MUW_AddrTwo_State: "  + m_MUW_AddrTwo_State, RMLogger.DEBUG_CAT_FLOW); 

	}

	/* Parses a rejection section from its raw protocol form. */
	public ManifestRejectInfo(String rawMsgSection)
	{
		String fields[] = StringHelpers.split(rawMsgSection, '\u0006', false);
		m_MUWType = Integer.parseInt(fields[0]);
		m_MUWID =  Integer.parseInt(fields[1]);
		m_MUWInstanceId = Integer.parseInt(fields[2]);
		m_ResponseCode = Integer.parseInt(fields[3],16); 
		m_MUW_AddrOne_State =Integer.parseInt(fields[4]);
		m_MUW_AddrTwo_State = Integer.parseInt(fields[5]);
	}
	
	
	public String formatProtocolSection()
	{
		return new StringBuffer().append(m_MUWType).
			   append('\u0006').
			   append(m_MUWID).
			   append('\u0006').
			   append(m_MUWInstanceId).
			   append('\u0006').
			   append(Integer.toHexString(m_ResponseCode)).					// the response code is sent in hex
			   append('\u0006').
			   append(m_MUW_AddrOne_State).
			   append('\u0006').
			   append(m_MUW_AddrTwo_State).
			   toString();
	}

	public void setResponseCode(int theResponseToSet){
		this.m_ResponseCode = theResponseToSet;
	}
}
