/*
 * Reads and writes three comma-separated settings fields under entry type 8. read only delegates,
 * so any entry that splits into other than three fields comes back null.
 */
package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

public class SettingsHelper extends SDCardHelper{
	
	public final static int NUM_OF_ELEMENTS = 3;
	
	public SettingsHelper(MainAnchorPoint anchorPt){
		this(anchorPt, MainAnchorPoint.getExternalSerial(), MainAnchorPoint.getSerializedFileName());
	}

	public SettingsHelper(MainAnchorPoint anchorPt, String filePath, String fileName) {
		super(anchorPt, filePath, fileName, 8, ',', NUM_OF_ELEMENTS);
	}
	
	@Override
	public String[] read(){
		return super.read();
	}
	
}
