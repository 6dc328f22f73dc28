package com.quatelin.mdcclient.lib.objects.prompts;

import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

/**
 * The field initializer splitting m_PromptData runs only after super() returns. Fields are tab
 * separated: index 0 is the HTML, 1 the width, 2 the height.
 */
public class PromptItemHtml extends PromptItem {

	public static final int HTML_IDX_QUESTION = 0;
	public static final int HTML_IDX_DATA     = 1111;
	public static final int HTML_IDX_WIDTH	  = 1;
	public static final int HTML_IDX_HEIGHT   = 2;
	
	// split into html, width, height
	protected String[] m_ZubFields = StringHelpers.split(m_PromptData, (char)0x09, true);


	public String getHTML() { 
		return m_ZubFields[HTML_IDX_QUESTION]; 
	}

	public int getWidth() { 
		// Throws ArrayIndexOutOfBoundsException with fewer than three fields, and
		// NumberFormatException for non-decimal text.
		return Integer.parseInt(m_ZubFields[HTML_IDX_WIDTH]);
	}

	public int getHeight() { 
		return Integer.parseInt(m_ZubFields[HTML_IDX_HEIGHT]);
	}


	/**
	 * Parsing width and height here makes a malformed prompt fail at construction rather than at
	 * layout.
	 */
	public PromptItemHtml(PromptsListItem promptListItem){
		super(promptListItem);
		// throws here if the width or height field is missing or not a number
		getWidth();
		getHeight();
	}	

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.lib.objects.prompts.PromptItem#getLabelString()
	 */
	@Override
	public String getLabelString() {
		// HTML prompts carry their text in the HTML, so they show no separate label.
		return "";
	}
}
