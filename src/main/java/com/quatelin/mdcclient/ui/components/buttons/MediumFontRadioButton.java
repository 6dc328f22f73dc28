package com.quatelin.mdcclient.ui.components.buttons;

import com.sun.lwuit.Font;
import com.sun.lwuit.RadioButton;
import com.sun.lwuit.plaf.Style;

/**
 * An extension of a RadioButton that pre-sets a medium font
 *
 */
public class MediumFontRadioButton extends RadioButton
{
    public MediumFontRadioButton(String text)
    {
        super(text);
        setMediumFontStyle(1.0f);
    }

    public MediumFontRadioButton(String text, float scaledSize)
    {
        super(text);
        setMediumFontStyle(scaledSize);
    }

    /**
     * Configure this radio button to use a scaled medium font
     * 
     * @param scale
     */
    private void setMediumFontStyle(float scale)
    {
        // One Style object is shared by all three states below, so any later change to one state's
        // style changes all of them.
        Style s = this.getStyle();
        s.setMargin(0, 0, 0, 0);
        s.setBgTransparency(0);
        // Plain, not bold as in MediumFontButton.
        s.setFont(
            Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                (Font.SIZE_MEDIUM * scale)), false);
        setUnselectedStyle(s);
        setSelectedStyle(s);
        setPressedStyle(s);
    }
}
