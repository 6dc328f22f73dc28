/*
 * Label whose font size is a float passed to Font.createSystemFontSize instead of a fixed size
 * constant. The shorter constructors chain to the four-argument one, filling in plain style and
 * black.
 */
package com.quatelin.mdcclient.ui.components.labels;

import com.sun.lwuit.Font;
import com.sun.lwuit.Label;

public class SizeableLabel extends Label
{
	public SizeableLabel(float size)
	{
		this("", size);
	}
	
	public SizeableLabel(String text, float size)
	{
		this(text, Font.STYLE_PLAIN, size);
	}

	public SizeableLabel(String text, int style, float size)
	{
		this(text, style, 0xff000000, size);
	}

	public SizeableLabel(String text, int style, int color, float size)
	{
		setText(text);
		// The same font and colour go to the base, unselected and selected styles so focus does
		// not change the look.
		Font f = Font.createSystemFontSize(Font.FACE_SYSTEM, style, size);
		getStyle().setFont(f, false);
		getUnselectedStyle().setFont(f, false);
		getSelectedStyle().setFont(f, false);

		getStyle().setFgColor(color);
		getUnselectedStyle().setFgColor(color);
		getSelectedStyle().setFgColor(color);
	}	
}
