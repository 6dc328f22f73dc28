/*
 * Label preset to the small system font, plain and black unless told otherwise, with font and
 * colour copied to the base, unselected and selected styles.
 */
package com.quatelin.mdcclient.ui.components.labels;

import com.sun.lwuit.Font;
import com.sun.lwuit.Label;

public class SmallLabel extends Label
{
	public SmallLabel()
	{
		this("");
	}
	
	public SmallLabel(String text)
	{
		this(text, Font.STYLE_PLAIN);
	}

	public SmallLabel(String text, int style)
	{
		this(text, style, 0xff000000);
	}

	public SmallLabel(String text, int style, int color)
	{
		setText(text);
		// One font instance is shared by all three styles.
		Font f = Font.createSystemFontScaled(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
		getStyle().setFont(f, false);
		getUnselectedStyle().setFont(f, false);
		getSelectedStyle().setFont(f, false);

		getStyle().setFgColor(color);
		getUnselectedStyle().setFgColor(color);
		getSelectedStyle().setFgColor(color);
	}	
}
