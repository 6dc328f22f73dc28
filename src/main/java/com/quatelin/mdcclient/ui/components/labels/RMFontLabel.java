package com.quatelin.mdcclient.ui.components.labels;

import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;

/**
 * Base label whose setFont applies one font to the current, unselected and selected styles, so the
 * font stays the same when selection changes.
 */
public class RMFontLabel extends Label{

    /**
     * This allows the calling class to set the label's text
     * @param s The string to put in the label
     */
    public void setTextToLabel(String s)
    {
        this.setText(s);
    }



    /**
     * This will remove this label from its parent container
     */
    public void removeFromParent() {
        Container con = getParent();
        if(con != null) {
            con.removeComponent(this);
        }
    }

    public void setFont(int style, float floatSize) {
        // style becomes the second argument of createSystemFontSize, and the first argument is
        // always FACE_SYSTEM.
        Font font = Font.createSystemFontSize(Font.FACE_SYSTEM, style, floatSize);

        this.getStyle().setFont(font, false);
        this.getUnselectedStyle().setFont(font, false);
        this.getSelectedStyle().setFont(font, false);
    }

    /**
     * The colour helpers change only the current style; the selected and unselected styles keep
     * their colours.
     */
    public void setAsHighLighted()
    {
        getStyle().setFgColor(0xffff0000);
    }

    public void setAsDefault()
    {
        getStyle().setFgColor(0xff000000);
    }

    public void setFgColor(int color)
    {
        getStyle().setFgColor(color);
    }

    public void setBgColor(int color)
    {
        getStyle().setBgColor(color);
    }

}
