/*
 * Label preset to the large system font in a given style and color, applied to the base,
 * unselected and selected styles so its look does not change with focus.
 */
package com.quatelin.mdcclient.ui.components.labels;

import com.sun.lwuit.Font;
import com.sun.lwuit.Label;

public class LargeLabel extends Label {
	public LargeLabel() {
		this("");
	}

	public LargeLabel(String text) {
		this(text, Font.STYLE_PLAIN);
	}

	public LargeLabel(String text, int style) {
		// The text colour defaults to black.
		this(text, style, 0xff000000);
	}

	public LargeLabel(String text, int style, int color) {
		setText(text);
		Font f = Font.createSystemFontScaled(Font.FACE_SYSTEM, style,
				Font.SIZE_LARGE);
		getStyle().setFont(f, false);
		getUnselectedStyle().setFont(f, false);
		getSelectedStyle().setFont(f, false);

		getStyle().setFgColor(color);
		getUnselectedStyle().setFgColor(color);
		getSelectedStyle().setFgColor(color);
	}
}
