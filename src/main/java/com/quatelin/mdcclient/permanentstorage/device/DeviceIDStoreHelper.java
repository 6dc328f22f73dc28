package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

/**
 * DeviceIDStoreHelper class:   A basic persistence helper class.  This
 *    class handles storing and reading of the DeviceID.
 */
public class DeviceIDStoreHelper extends SDCardHelper
{

	/**
	 * Constants
	 */
	public static final int NUM_OF_ELEMENTS = 2;	// Number of possible elements this thing could store!!!
	
	/**
	 * Default Constructor
	 */
	public DeviceIDStoreHelper()
	{
		// Uses the application-wide anchor from MainAnchorPoint.getAnchor().
		this(MainAnchorPoint.getAnchor());
	}

	/**
	 * Constructor that accepts an Anchor point and takes the default
	 * path and file name from the MainAnchorPoint
	 * 
	 * @param aMainPt is the anchor point to the whole application
	 */
	public DeviceIDStoreHelper(MainAnchorPoint aMainPt)
	{
		this(aMainPt, MainAnchorPoint.getExternalSerialDeviceId(), MainAnchorPoint.getSerializedFileNameDeviceId());
	}
	
	/**
	 * Constructor that accepts a fileName and an Anchor point
	 * 
	 * @param aMainPt is the anchor point to the whole application
	 * @param aPath is the path (full) to the serialized file
	 * @param aFileName is the name of the serialized file
	 */
	public DeviceIDStoreHelper(MainAnchorPoint aMainPt, String aPath, String aFileName)
	{
		super(aMainPt, aPath, aFileName, 1024, ',', NUM_OF_ELEMENTS);
	}

	
	/**
	 * This method takes the protocol string representation of the DeviceID
	 * and then writes it to the local drive.
	 * 
	 * @param arg0 - the protocol string rep of the DeviceID
	 */
	@Override
	public boolean write(String arg0) 
	{
		// The ID is stored twice, joined by the delimiter, which gives the two elements
		// NUM_OF_ELEMENTS declares. For example, "A7" is written as "A7,A7".
		arg0 = String.format("%s%s%s", arg0, m_Delimeter, arg0);
		 return super.write(arg0);
	}
	
	
	
}
