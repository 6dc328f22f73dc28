/*
 * Stores prompt text and extra titles for three tabs as six tab-separated fields under entry type
 * 8192; the base read checks for exactly six fields.
 */
package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

public class TabsStoreHelper extends SDCardHelper{
	
	/**
	 * These index constants give each field's position in the array read returns, matching the
	 * argument order of write.
	 */
	public final static int STORED_TAB1_PROMPTS_INDEX = 0;
	public final static int STORED_TAB2_PROMPTS_INDEX = 1;
	public final static int STORED_TAB3_PROMPTS_INDEX = 2;
	public final static int STORED_TAB1_EXTRA_TITLE_INDEX = 3;
	public final static int STORED_TAB2_EXTRA_TITLE_INDEX = 4;
	public final static int STORED_TAB3_EXTRA_TITLE_INDEX = 5;

	public final static int NUM_OF_ELEMENTS = 6;
	
	public TabsStoreHelper(){
		this(MainAnchorPoint.getAnchor());
	}
	
	public TabsStoreHelper(MainAnchorPoint anchorPt){
		this(anchorPt, MainAnchorPoint.getExternalSerialTAB(), MainAnchorPoint.getSerializedFileNameTabs());
	}

	public TabsStoreHelper(MainAnchorPoint anchorPt, String filePath, String fileName) {
		super(anchorPt, filePath, fileName, 8192, '\t', NUM_OF_ELEMENTS);
	}

	/**
	 * Joins the six values with a tab between each, eleven format slots in all. A tab inside any
	 * value would change the split count and make read return null.
	 */
	public boolean write(String tab1Prompts, String tab2Prompts, String tab3Prompts, String tab1Extra, String tab2Extra, String tab3Extra){
		return super.write(String.format("%s%s%s%s%s%s%s%s%s%s%s",
				tab1Prompts, m_Delimeter,
				tab2Prompts, m_Delimeter,
				tab3Prompts, m_Delimeter,
				tab1Extra, m_Delimeter,
				tab2Extra, m_Delimeter,
				tab3Extra));
	}
	
}
