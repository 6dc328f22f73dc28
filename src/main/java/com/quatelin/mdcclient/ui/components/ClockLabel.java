/*
 * Shows the current time as text. The constructor picks a 24-hour or 12-hour pattern once, from
 * the anchor's setting. Each onClockUpdate call formats the given time with that pattern, may log
 * the new text and repaints.
 */
package com.quatelin.mdcclient.ui.components;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.ClockListener;
import com.quatelin.mdcclient.ui.components.labels.SmallFontLabel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClockLabel extends SmallFontLabel implements ClockListener
{

    private SimpleDateFormat m_DisplayFormat;
    
    public ClockLabel(int color)
    {
        super(color);
        
        if(MainAnchorPoint.getAnchor().is24HourDisplay())
        {
            m_DisplayFormat = new SimpleDateFormat("HH:mm", Locale.US);
        }
        else
        {
            // With this pattern 14:05 renders as "02:05PM" and with the other as "14:05".
            // Locale.US keeps the AM/PM marker in English.
            m_DisplayFormat = new SimpleDateFormat("hh:mma", Locale.US);
        }
    }
    
    public ClockLabel()
    {
        this(-1);
    }
    
    @Override
    public void onClockUpdate(Date newTime)
    {
        setText(m_DisplayFormat.format(newTime));

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
        {
            RMLogger.logOutput(getClass().getSimpleName(),
                "Top panel clock time after being updated with Server Time: "
                    + getText(), RMLogger.DEBUG_CAT_UI);
        }

        // Repaint after setText so the new time is drawn right away.
        repaint();
    }
}
