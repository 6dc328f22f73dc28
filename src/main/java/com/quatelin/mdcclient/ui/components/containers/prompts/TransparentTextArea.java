/*
 * Non-editable, non-focusable text area with no border and a fully transparent background, so only
 * its text shows over whatever lies behind it.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts;

import com.sun.lwuit.TextArea;
import com.sun.lwuit.plaf.Border;

public class TransparentTextArea extends TextArea {
	
	public TransparentTextArea () {
		this("");
	}
	
	public TransparentTextArea (String text) {
		// Defaults to 10 rows and 250 columns.
		this(text, 10, 250);
	}
	
	public TransparentTextArea (String text, int rows, int columns) {
		setRows(rows);
		setColumns(columns);
		this.setEditable(false);
		getStyle().setBorder(Border.createEmpty());
		getUnselectedStyle().setBorder(Border.createEmpty());
		getSelectedStyle().setBorder(Border.createEmpty());
		getStyle().setBgTransparency(0);
		getSelectedStyle().setBgTransparency(0);
		getUnselectedStyle().setBgTransparency(0);
		// The text is set after the rows and columns; empty text gets zero width, other text gets
		// its computed preferred width plus 5, and the height is left as computed.
		setText(text);
		if(text.equals("")) {
			setPreferredW(0);
			setWidth(0);
		} else {
			setPreferredW(this.getPreferredW()+5);
			setWidth(getPreferredW());
		}
		setFocusable (false);
	}
		
}
