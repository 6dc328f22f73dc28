package com.quatelin.mdcclient.ui.components.labels;

import com.sun.lwuit.Font;

/**
 * Label with a large system font; only the current style's background is made transparent.
 */
public class LargeFontLabel extends  RMFontLabel{

    /**
     * Creates the label with the given string and font style.
     * @param str is the text of the label.
     */
    public LargeFontLabel(String str, int style)
    {
        setText(str);
        getStyle().setBgTransparency(0);

        setFont(style, Font.SIZE_LARGE);
    }

    public LargeFontLabel(String str){

        super();
        this.setText(str);
        this.getStyle().setBgTransparency(0);

        setFont(Font.STYLE_BOLD, Font.SIZE_LARGE);
     }
}
