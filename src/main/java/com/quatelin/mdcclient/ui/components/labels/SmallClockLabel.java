/*
 * Small-font clock label, white and plain by default, that rewrites its text from each Date passed
 * to onClockUpdate and has a fully transparent background.
 */
package com.quatelin.mdcclient.ui.components.labels;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.interfaces.ClockListener;
import com.sun.lwuit.Font;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmallClockLabel extends SmallLabel implements ClockListener
{
	private SimpleDateFormat m_DisplayFormat;

	public SmallClockLabel()
	{
		this(0xffffffff);
	}
	
	public SmallClockLabel(int color)
	{
		super("00:00", Font.STYLE_PLAIN, color);

		// Transparency 0 on all four styles keeps the background from painting in any state,
		// including disabled.
		getSelectedStyle().setBgTransparency(0);
		getUnselectedStyle().setBgTransparency(0);
		getDisabledStyle().setBgTransparency(0);
		getStyle().setBgTransparency(0);
		
		// The 24-hour setting is read only here: 9:30 in the evening shows as "21:30" or
		// "09:30PM".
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
