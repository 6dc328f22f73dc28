/*
 * Shows the time passed in through onClockUpdate as a small label with a transparent background,
 * starting at "00:00" until the first update arrives.
 */
package com.quatelin.mdcclient.ui.components;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.interfaces.ClockListener;
import com.quatelin.mdcclient.ui.components.labels.SmallLabel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmallClockLabel extends SmallLabel implements ClockListener
{
    private SimpleDateFormat m_DisplayFormat;

    public SmallClockLabel() {
        this(-1);
    }

    public SmallClockLabel( int size) {
        super("00:00",0,size);

        getSelectedStyle().setBgTransparency(0);
        getUnselectedStyle().setBgTransparency(0);
        getDisabledStyle().setBgTransparency(0);
        getStyle().setBgTransparency(0);

        // The 12- or 24-hour choice is read only once, here, so changing the setting later does
        // not affect labels that already exist; at 14:05 the label reads "14:05" or "02:05PM",
        // with Locale.US fixing the AM/PM text.
        if(MainAnchorPoint.getAnchor().is24HourDisplay())
            m_DisplayFormat = new SimpleDateFormat("HH:mm", Locale.US);
        else
            m_DisplayFormat = new SimpleDateFormat("hh:mma", Locale.US);
    }

    @Override
    public void onClockUpdate(Date time) {
        setText(m_DisplayFormat.format(time));
        repaint();
    }
}
