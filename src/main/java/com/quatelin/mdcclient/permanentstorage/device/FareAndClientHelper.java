package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.permanentstorage.ConfigData;

/**
 * FareAndClientHelper class:   A basic persistence helper class.  This
 *    class handles storing of the fares per payment type and the
 *    client, guest and attendant counts.
 */
public class FareAndClientHelper extends SDCardHelper
{
	/**
	 * Constructor that takes the default path and file name from the MainAnchorPoint
	 */
	public FareAndClientHelper(MainAnchorPoint aMainPt, int perspectiveCnt)
	{
		this(aMainPt, MainAnchorPoint.getExternalSerial(), MainAnchorPoint.getSerializedFileName(), perspectiveCnt);
	}

	/**
	 * Constructor that accepts a fileName and an Anchor point
	 * 
	 * @param aMainPt is the anchor point to the whole application
	 * @param aPath is the path (full) to the serialized file
	 * @param aFileName is the name of the serialized file
	 */
	public FareAndClientHelper(MainAnchorPoint aMainPt, String aPath, String aFileName, int perspectiveCnt)
	{
		// When perspectiveCnt is the number of payment types, this count matches the layout write
		// produces: two fares per type plus three counts. Two types give 2 * 2 + 3 = 7.
		super(aMainPt, aPath, aPath, 4 * 1024, ',', perspectiveCnt * 2 + 3);	
	}

	
	/**
	 * Write takes a ConfigData object and writes to the file system.
	 * @param arg0 the ConfigData object
	 */
	public boolean write(ConfigData arg0) 
	{
		PaymentTypeListItem[] paymentTypeList = arg0.getPaymentTypeList();
		// Without a payment type list nothing is written, and false is returned.
		if(paymentTypeList == null)	
			return false;
		int clientCount = arg0.getTotalClientCount();
		int attendantCount = arg0.getTotalAttendantCount();
		int guestCount = arg0.getTotalGuestCount();
		
		int both[] = new int [arg0.getPaymentTypeList().length];
		int expected[] = new int [arg0.getPaymentTypeList().length];
		for (int i = 0; i < both.length; i++)
		{
			both[i] = arg0.getActualFareForPItem(paymentTypeList[i]);
			expected[i] = arg0.getExpectedFareForPItem(paymentTypeList[i]);
		} // end for...
			
		String outputString = "";
		for(int i = 0; i < paymentTypeList.length; i++)
		{
			// Each payment type adds its actual fare and then its expected fare, each followed by
			// the delimiter, so the client, guest and attendant counts follow directly.
			outputString += String.format("%d",both[i]) + "" +  m_Delimeter + String.format("%d", expected[i]) + "" + m_Delimeter;
		} // end for
	
		outputString += String.format("%d", clientCount) + "" + m_Delimeter 
						+ String.format("%d", guestCount) + "" + m_Delimeter 
							+ String.format("%d", attendantCount);

		return super.write(outputString);
	} // end write.

	
	/**
	 * WriteRaw takes an string array, converts it to a protocol string and writes to disk.
	 * @param arg0 the elements to write
	 * @return true if it has been successful
	 */
	public boolean writeRaw(String [] arg0)
	{
		int totalCount = arg0.length;
		String outStr = "";
		for(int i = 0; i < totalCount; i++)
			outStr += arg0[i] + m_Delimeter; 
		// Drops the one trailing delimiter character. arg0 must hold at least one element, because
		// an empty array makes this substring throw.
		outStr = outStr.substring(0,outStr.length() - 1);
		return super.write(outStr);
	}
	
}
