/*
 * Label preset to the medium system font, applied to the base, unselected and selected styles so
 * its look does not change with focus.
 */
package com.quatelin.mdcclient.ui.components.labels;

import com.sun.lwuit.Font;
import com.sun.lwuit.Label;

public class MediumLabel extends Label {
	public MediumLabel() {
		this("");
	}

	public MediumLabel(String text) {
		// Unlike the small and large labels, this one defaults to bold; colour defaults to black.
		this(text, Font.STYLE_BOLD);
	}

	public MediumLabel(String text, int style) {
		this(text, style, 0xff000000);
	}

	public MediumLabel(String text, int style, int color) {
		setText(text);
		Font f = Font.createSystemFontScaled(Font.FACE_SYSTEM, style,
				Font.SIZE_MEDIUM);
		getStyle().setFont(f, false);
		getUnselectedStyle().setFont(f, false);
		getSelectedStyle().setFont(f, false);

		getStyle().setFgColor(color);
		getUnselectedStyle().setFgColor(color);
		getSelectedStyle().setFgColor(color);
	}
}
