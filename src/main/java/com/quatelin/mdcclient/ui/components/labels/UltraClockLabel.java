/*
 * Clock label fixed to plain style and size 0.15, drawn in the given colour.
 */
package com.quatelin.mdcclient.ui.components.labels;

import com.sun.lwuit.Font;

public class UltraClockLabel extends SizeableClockLabel
{
	public UltraClockLabel(int color)
	{
		super(color, Font.STYLE_PLAIN, (float)0.15);
	}
}
