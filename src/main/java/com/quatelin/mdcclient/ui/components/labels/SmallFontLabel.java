/*
 * Creates small system-font labels with a transparent background. Most constructors chain to the
 * three-argument one, which also sets the foreground colour; the single-string constructor does
 * not.
 */
package com.quatelin.mdcclient.ui.components.labels;

import com.sun.lwuit.Font;

public class SmallFontLabel extends  RMFontLabel{

    /**
     * Chains to the single-string constructor, so the foreground colour stays untouched.
     */
    public SmallFontLabel(){
        this("");
    }
    public SmallFontLabel(int color){
        this("", Font.STYLE_PLAIN, color);
    }

    /**
     * Passes -1 as the colour, which setFgColor applies.
     */
    public SmallFontLabel(String str, int style){
        this(str, style, -1);
    }

    public SmallFontLabel(String str, int style, int color)
    {
        this.setText(str);
        this.getStyle().setBgTransparency(0);
        setFont(style, Font.SIZE_SMALL);

        setFgColor(color);
    }


    /**
     * Uses style 0 and, unlike the colour constructor, leaves the foreground colour untouched.
     */
    public SmallFontLabel(String str)
    {
        this.setText(str);
        this.getStyle().setBgTransparency(0);

        setFont(Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}
