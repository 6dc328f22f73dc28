/*
 * Provides a radio button with a plain medium system font and ticker scrolling turned off, so long
 * text stays still.
 */
package com.quatelin.mdcclient.ui.components.buttons;

import com.sun.lwuit.Font;
import com.sun.lwuit.RadioButton;
import com.sun.lwuit.plaf.Style;

public class MediumRadioButton extends RadioButton
{
    public MediumRadioButton(String text)
    {
        super(text);
        setMediumFontStyle();
        setTickerEnabled(false);
    }

    private void setMediumFontStyle()
    {
        // The font is set on the unselected style, and that same style is then passed to the
        // selected and pressed setters.
        Style textStyle = getUnselectedStyle();
        Font textFont = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        textStyle.setFont(textFont, false);

        setUnselectedStyle(textStyle);
        setSelectedStyle(textStyle);
        setPressedStyle(textStyle);
    }
}
