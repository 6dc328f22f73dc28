/*
 * Clock label whose font size is chosen by the caller. It shows "00:00" until the first
 * onClockUpdate and then the formatted time of each Date it receives.
 */
package com.quatelin.mdcclient.ui.components.labels;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.interfaces.ClockListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SizeableClockLabel extends SizeableLabel implements ClockListener
{
	private SimpleDateFormat m_DisplayFormat;

	public SizeableClockLabel(int color, int style, float size)
	{
		super("00:00", style, color, size);

		// Background transparency 0 on every style leaves only the digits drawn over what lies
		// behind the label.
		getSelectedStyle().setBgTransparency(0);
		getUnselectedStyle().setBgTransparency(0);
		getDisabledStyle().setBgTransparency(0);
		getStyle().setBgTransparency(0);
		
		// The format is picked once here, so changing the 24-hour setting later does not affect a
		// label already built.
		if (MainAnchorPoint.getAnchor().is24HourDisplay() == true)
		{
			m_DisplayFormat = new SimpleDateFormat("HH:mm", Locale.US);
		}
		else
		{
			m_DisplayFormat = new SimpleDateFormat("hh:mma", Locale.US);
		}
	}

	@Override
	public void onClockUpdate(Date d) 
	{
		setText(m_DisplayFormat.format(d));
	}
}
