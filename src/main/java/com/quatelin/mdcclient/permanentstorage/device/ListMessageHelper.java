package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

public class ListMessageHelper extends SDCardHelper 
{
	/**
	 * Constants
	 */
	public static final int NUM_OF_ELEMENTS = 0;

	/**
	 * Constructor that takes the default path and file name from the MainAnchorPoint
	 */
	public ListMessageHelper(MainAnchorPoint aMainPt, int maxSize)
	{
		// Path and file name come from the MainAnchorPoint DLD defaults.
		this(aMainPt, MainAnchorPoint.getExternalSerialDLD(), MainAnchorPoint.getSerializedFileNameDLD(), maxSize);
	}

	/**
	 * Constructor that accepts a fileName and an Anchor point
	 * 
	 * @param aMainPt is the anchor point to the whole application
	 * @param aPath is the path (full) to the serialized file
	 * @param aFileName is the name of the serialized file
	 */	
	public ListMessageHelper(MainAnchorPoint aMainPt, String aPath, String aFileName, int maxSize)
	{
		super(aMainPt, aPath, aFileName, maxSize,(char)0, NUM_OF_ELEMENTS);
	}

	/**
	 * Returns the first element read, or null when read returns null.
	 */
	public String getListMessage()
	{
		String toRet = null;
		String [] lineByLine = super.read();
		if(lineByLine != null)
			toRet = lineByLine[0];
		
		return toRet;
	}

	
}
