/*
 * Sizes a wrapped question text: empty text collapses to zero width and height, and any other text
 * gets its computed size plus fixed padding.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts;

import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;

/**
 * Read-only, disabled TextArea for prompt text that needs word wrapping.
 */

public class PromptTextArea extends TextArea {
	
	public PromptTextArea (String text) {
		// Defaults to one row and one column.
		this(text, 1, 1);
	}
	
	public PromptTextArea (String text, int rows, int columns) {
		super(text, rows, columns);
		setRows(rows);
		setColumns(columns);
		this.setEditable(false);
		// The same scaled medium system font is set on all four styles, so the text keeps one size
		// whether the component is enabled, disabled, selected or unselected.
		Font newFont = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		getStyle().setFont(newFont, false);
		getDisabledStyle().setFont(newFont, false);
		getUnselectedStyle().setFont(newFont, false);
		getSelectedStyle().setFont(newFont, false);
		// Empty text takes no space; otherwise 5 is added to the computed preferred width and 60
		// to the preferred height, and the actual size is set to match.
		if(text.equals("")) {
			setPreferredW(0);
			setWidth(0);
		} else {
			setPreferredW(this.getPreferredW()+5);
			setWidth(getPreferredW());
		}
		if(text.equals("")) {
			setPreferredH(0);
			setHeight(0);
		} else {
			setPreferredH(60 + this.getPreferredH());
			setHeight(getPreferredH());
		}
		setFocusable (false);
		setEnabled(false);
	}
		
}
