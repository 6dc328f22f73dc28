/*
 * Provides a check box whose text is drawn in a plain medium system font.
 */
package com.quatelin.mdcclient.ui.components.buttons;

import com.sun.lwuit.CheckBox;
import com.sun.lwuit.Font;
import com.sun.lwuit.plaf.Style;

public class MediumFontCheckBox extends CheckBox {


    public MediumFontCheckBox(String name,int scale){
        this.setText(name);
        setMediumFontStyle((float) 1.00);
    }
    private void setMediumFontStyle(float scale)
    {
        Style textStyle = getStyle();
        Font textFont = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        textStyle.setFont(textFont, false);

        // One Style is taken from getStyle, given the font, and passed to the unselected, selected
        // and pressed setters, so each of those states draws the same font.
        setUnselectedStyle(textStyle);
        setSelectedStyle(textStyle);
        setPressedStyle(textStyle);
    }
}
