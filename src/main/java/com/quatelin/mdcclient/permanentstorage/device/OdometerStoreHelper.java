/*
 * Stores an odometer reading under entry type 262144 using the base class's encrypted-entry logic.
 * The write override only delegates to the base write.
 */
package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

public class OdometerStoreHelper extends SDCardHelper{

	public OdometerStoreHelper(MainAnchorPoint anchorPt){
		this(anchorPt, MainAnchorPoint.getExternalSerial(), MainAnchorPoint.getSerializedFileName());
	}
	
	public OdometerStoreHelper(MainAnchorPoint anchorPt, String filePath, String fileName) {
		super(anchorPt, filePath, filePath, 262144, ',', 1);
	}
	
	@Override
	public boolean write(String miles) {
		return super.write(miles);
	}
}
