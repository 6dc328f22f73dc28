/*
 * Provides a button in a bold medium system font, sized to the left container's button height and
 * width. All three constructors reach setMediumFontStyle, which sets the font and the preferred
 * size together. Only the image constructor leaves setEndsWith3Points uncalled.
 */
package com.quatelin.mdcclient.ui.components.buttons;

import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.Button;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Image;

public class MediumButton extends Button {
    public MediumButton()
    {
        setMediumFontStyle();
        setEndsWith3Points(false);
        setPreferredH(UIController.ScreenSize.getLeftContainerButtonHeight(true));
        setPreferredW(UIController.ScreenSize.getLeftContainerWidth());
    }

    public MediumButton(String text) {
        this();
        setText(text);
    }

    public MediumButton(String text, Image img)
    {
        super(text,img);
        setMediumFontStyle();
    }

    /**
     * Removal goes through the parent only when there is one; with no parent nothing happens.
     */
    @Override
    public void removeFromParent()
    {
        Container p = getParent();
        if (p != null)
        {
            p.removeComponent(this);
        }
    }

    /**
     * The font goes on the default, selected, unselected and pressed styles, so the disabled style
     * keeps its theme font.
     */
    private void setMediumFontStyle()
    {
        Font font = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        getStyle().setFont(font, false);
        getSelectedStyle().setFont(font, false);
        getUnselectedStyle().setFont(font, false);
        getPressedStyle().setFont(font, false);

        setPreferredH(UIController.ScreenSize.getLeftContainerButtonHeight(true));
        setPreferredW(UIController.ScreenSize.getLeftContainerWidth());
    }
}
