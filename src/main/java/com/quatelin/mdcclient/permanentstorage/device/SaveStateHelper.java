/*
 * Saves an app state snapshot as eight comma-joined fields under entry type 4: tab state, vehicle
 * config, trip number, driver code, timestamp, last location, header info and Base64-encoded
 * pppInfo. The base read requires exactly noOfElems fields, so a comma inside any plain field
 * shifts the count and the read returns null.
 */
package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.MyBase64;

import java.util.Date;

public class SaveStateHelper extends SDCardHelper{

	public final static int NUM_OF_ELEMENTS = 8;
	
	public SaveStateHelper(MainAnchorPoint anchorPt){
		this(anchorPt, MainAnchorPoint.getExternalSerial(), MainAnchorPoint.getSerializedFileName(), NUM_OF_ELEMENTS);
	}

	public SaveStateHelper(MainAnchorPoint anchorPt, String filePath, String fileName, int noOfElems){
		super(anchorPt, filePath, fileName, 4, ',', noOfElems);
	}
	
	
	/**
	 * Fifteen format slots hold eight values and seven delimiters; the fifth field is the current
	 * time in milliseconds.
	 */
	public boolean write(String tabState, String vehicleConfig, String tripNumber, String driverCode, String lastLocation, String headerInfo, String pppInfo){
		return super.write(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
				tabState, m_Delimeter,
				vehicleConfig, m_Delimeter,
				tripNumber, m_Delimeter, 
				driverCode, m_Delimeter, 
				new Date().getTime()+"", m_Delimeter,
				lastLocation, m_Delimeter,
				headerInfo, m_Delimeter,
				MyBase64.encode(pppInfo.getBytes())));
		
	}

	/**
	 * Same layout as the seven-argument write, with the caller's timeStamp string stored as the
	 * fifth field.
	 */
	public boolean write(String tabState, String vehicleConfig, String tripNumber, String driverCode, String timeStamp, String lastLocation, String headerInfo, String pppInfo){
		return super.write(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
				tabState, m_Delimeter,
				vehicleConfig, m_Delimeter,
				tripNumber, m_Delimeter, 
				driverCode, m_Delimeter, 
				timeStamp, m_Delimeter,
				lastLocation, m_Delimeter,
				headerInfo,m_Delimeter,
				MyBase64.encode(pppInfo.getBytes())));
	}

}
