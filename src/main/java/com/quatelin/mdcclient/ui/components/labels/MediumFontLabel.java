package com.quatelin.mdcclient.ui.components.labels;

import com.sun.lwuit.Font;

/**
 * Medium system-font label. The first two constructors clear background transparency on the
 * current, selected and unselected styles.
 */
public class MediumFontLabel extends RMFontLabel {

    /**
     * Creates the label with the given string and the bold style.
     * @param str is the text of the label.
     */
    public MediumFontLabel(String str) {
        this.setText(str);
        this.getStyle().setBgTransparency(0);
        this.getSelectedStyle().setBgTransparency(0);
        this.getUnselectedStyle().setBgTransparency(0);

        setFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    public MediumFontLabel(String str, int style) {
        this.setText(str);
        this.getStyle().setBgTransparency(0);
        this.getSelectedStyle().setBgTransparency(0);
        this.getUnselectedStyle().setBgTransparency(0);

        setFont(style, Font.SIZE_MEDIUM);
    }

    /**
     * Sets the font size to SIZE_MEDIUM times the multiplier and leaves background transparency
     * unchanged.
     */
    public MediumFontLabel(String str, float multiplier) {
        this.setText(str);

        setMediumFontStyle(multiplier);
    }

    private void setMediumFontStyle(float multiplier) {
        // Passes a fixed STYLE_BOLD where setFont would pass style.
        Font labelFont = Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM * multiplier );

        this.getStyle().setFont(labelFont, false);

        this.getUnselectedStyle().setFont(labelFont, false);

        this.getSelectedStyle().setFont(labelFont, false);
    }

}
