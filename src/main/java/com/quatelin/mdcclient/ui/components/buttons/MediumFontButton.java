package com.quatelin.mdcclient.ui.components.buttons;

import com.sun.lwuit.Button;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;

/**
 * An extension of a Button that pre-sets a medium font
 *
 */
public class MediumFontButton extends Button
{
    public MediumFontButton()
    {
        super();
        // A scale of 1.0 keeps the plain medium system size.
        setMediumFontStyle(1.0f);
    }

    public MediumFontButton(Command c)
    {
        super(c);
        setMediumFontStyle(1.0f);
    }

    /**
     * Removal goes through the direct parent container; a button with no parent is left untouched.
     */
    @Override
    public void removeFromParent()
    {
        Container parent = this.getParent();

        if (parent != null)
        {
            parent.removeComponent(this);
        }
    }

    /**
     * Unlike the other constructors, this one also makes the background partly see-through: 0x64
     * is 100 of 255.
     */
    public MediumFontButton(String s)
    {
        this.setText(s);
        this.setEnabled(true);
        this.getStyle().setBgTransparency(0x64);
        setMediumFontStyle(1.0f);
    }

    public MediumFontButton(Command c, float scale)
    {
        super(c);
        setMediumFontStyle(scale);
    }

    /**
     * Configure this button to use a scaled bold medium font
     * 
     * @param scale
     */
    private void setMediumFontStyle(float scale)
    {
        // The size is the medium constant times the scale, so 1.0 gives medium and 1.5 gives half
        // as large again.
        Font bigFont = Font.createSystemFontSize(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, (Font.SIZE_MEDIUM * scale));
        // The same bold font goes on every style, so the text keeps its font whether unselected,
        // selected or pressed.
        this.getStyle().setFont(bigFont, false);
        this.getUnselectedStyle().setFont(bigFont, false);
        this.getSelectedStyle().setFont(bigFont, false);
        this.getPressedStyle().setFont(bigFont, false);
    }
}
