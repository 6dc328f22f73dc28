/*
 * Read-only text area with a partly transparent background at alpha 100 of 255 in the current and
 * selected styles. Its font is a bold medium system font set on the current style only, unless the
 * four-argument constructor supplies another style. The no-argument and text-only constructors
 * default to 5 rows by 250 columns.
 */
package com.quatelin.mdcclient.ui.components.textareas;

import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;

public class RMTextArea extends TextArea {

	public RMTextArea()  {
		// Empty text delegates to the text-only constructor, which supplies the 5 by 250 defaults.
		this("");
	}

	public RMTextArea(String text) {
		setRows(5);
		setColumns(250);
		setText(text);
		setEditable(false);
		getStyle().setBgTransparency(100); //transparent background
		// The unselected and disabled styles get neither this transparency nor the font below.
		getSelectedStyle().setBgTransparency(100);
		getStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	}

	/**
	 * Same as the text-only constructor, with caller-chosen rows and columns used as given.
	 */
	public RMTextArea(int rows, int columns, String text)  {
		setRows(rows);
		setColumns(columns);
		setText(text);
		setEditable(false);
		getStyle().setBgTransparency(100); //transparent background
		getSelectedStyle().setBgTransparency(100);
		getStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	}
	
	public RMTextArea(int rows, int columns, String text, int fontStyle)  {
		setRows(rows);
		setColumns(columns);
		setText(text);
		setEditable(false);
		getStyle().setBgTransparency(100); //transparent background
		getSelectedStyle().setBgTransparency(100);
		// fontStyle replaces the STYLE_BOLD the other constructors pass; only the current style gets the font.
		getStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, fontStyle, Font.SIZE_MEDIUM));
	}
}
