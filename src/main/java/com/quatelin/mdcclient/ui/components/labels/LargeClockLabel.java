/*
 * Shows the time in a large white label and rewrites its text from each Date passed to
 * onClockUpdate. It reads "00:00" until the first update, and the 12- or 24-hour pattern is chosen
 * once, at construction.
 */
package com.quatelin.mdcclient.ui.components.labels;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.interfaces.ClockListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LargeClockLabel extends LargeLabel implements ClockListener
{
	private SimpleDateFormat m_DisplayFormat;

	public LargeClockLabel()
	{
		this(0xffffffff);
	}
	
	public LargeClockLabel(int color)
	{
		// Style 0 is the plain style.
		super("00:00", 0, color);

		getSelectedStyle().setBgTransparency(0);
		getUnselectedStyle().setBgTransparency(0);
		getDisabledStyle().setBgTransparency(0);
		getStyle().setBgTransparency(0);
		
		// For 14:05 the 24-hour pattern gives "14:05" and the 12-hour one "02:05PM"; Locale.US
		// fixes the AM/PM text.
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
