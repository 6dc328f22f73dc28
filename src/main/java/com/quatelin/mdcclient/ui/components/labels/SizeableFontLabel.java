/*
 * Creates labels whose font size comes from an int argument, passed with a style to
 * RMFontLabel.setFont over a transparent background in all three styles.
 */
package com.quatelin.mdcclient.ui.components.labels;

import com.sun.lwuit.Font;

public class SizeableFontLabel extends RMFontLabel {

    public SizeableFontLabel(String str)
    {
        this.setText(str);
        this.getStyle().setBgTransparency(0);
        this.getSelectedStyle().setBgTransparency(0);
        this.getUnselectedStyle().setBgTransparency(0);

        setFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    public SizeableFontLabel(String str, int size){
        // The style defaults to 64.
        this(str, size, 64);
    }

    /**
     * Style becomes the font style argument and the int size is widened to float.
     */
    public SizeableFontLabel(String str, int size, int style){
        this.setText(str);
        this.getStyle().setBgTransparency(0);
        this.getSelectedStyle().setBgTransparency(0);
        this.getUnselectedStyle().setBgTransparency(0);

        setFont(style, size);
     }
}
