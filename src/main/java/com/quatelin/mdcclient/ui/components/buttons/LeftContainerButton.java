/*
 * Provides a medium text button for the left-hand container, with helpers that make it shown and
 * enabled, give it a fixed highlight colour, or hide and disable it.
 */
package com.quatelin.mdcclient.ui.components.buttons;

public class LeftContainerButton extends MediumButton {
    public LeftContainerButton(String name)
    {
        super(name);
        setEnabled(true);
        setEndsWith3Points(false);
    }

    public void setDefaultAttributes()
    {
        setVisible(true);
        setEnabled(true);
    }

    /** The older screens' names for showing a button and setting its text. */
    public void setVisibleBtnAttributes()
    {
        setDefaultAttributes();
    }

    public void setTextOfButton(String text)
    {
        setText(text);
    }

    /**
     * The same foreground colour goes on all five styles so it holds in every state; the button is
     * then shown and enabled.
     */
    public void setExtraButtonAttributes() {
        getStyle().setFgColor(0xB0171F);
        getSelectedStyle().setFgColor(0xB0171F);
        getUnselectedStyle().setFgColor(0xB0171F);
        getDisabledStyle().setFgColor(0xB0171F);
        getPressedStyle().setFgColor(0xB0171F);
        setVisible(true);
        setEnabled(true);
    }

    /**
     * This both hides and disables the button; setDefaultAttributes undoes both.
     */
    public void setGreyedOutBtnAttributes()
    {
        setVisible(false);
        setEnabled(false);
    }
}
