/*
 * Provides a text button in a proportional system font whose size and style the caller chooses.
 * The shorter constructors pass size 0 and style 64 to the three-argument one, and the disabled
 * style keeps its theme font.
 */
package com.quatelin.mdcclient.ui.components.buttons;

import com.sun.lwuit.Button;
import com.sun.lwuit.Font;

public class SizeableFontButton extends Button {
    public SizeableFontButton(String msg)    {
        this(msg,0);
    }

    public SizeableFontButton(String msg, int size)    {
        this(msg,size, 64);
    }
    public SizeableFontButton(String msg, int size, int bold ) {
        super();

        setText(msg);
        Font font = Font.createSystemFontScaled(Font.FACE_PROPORTIONAL, bold, size);
        getStyle().setFont(font, false);
        getUnselectedStyle().setFont(font, false);
        getSelectedStyle().setFont(font, false);
        getPressedStyle().setFont(font, false);
    }
}
