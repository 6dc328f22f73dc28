/*
 * Follows the same combo box pattern with a plain medium font: the closed box and each popup list
 * get their own renderer, and the popup is made 10 pixels taller than its default. Unlike the
 * large and sizeable versions, it can be built empty and does not take focus when constructed.
 */
package com.quatelin.mdcclient.ui.components;

import com.sun.lwuit.ComboBox;
import com.sun.lwuit.Component;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.list.ListCellRenderer;

public class MediumFontComboBox extends ComboBox {
    public MediumFontComboBox(){
        super();
        setRenderer(new MediumFontListCellRenderer());
    }

    public MediumFontComboBox(Object[] items) {
        super(items);
        setRenderer(new MediumFontListCellRenderer());
    }

    @Override
    protected List createPopupList() {
        List l = super.createPopupList();
        l.setRenderer(new MediumFontListCellRenderer());
        l.setPreferredH(l.getPreferredH() + 10);
        return l;
    }


    private class MediumFontListCellRenderer  extends Label implements ListCellRenderer {

        public MediumFontListCellRenderer() {
            super("");

            Font font = Font.createSystemFontScaled(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            getStyle().setFont(font, false);
            getUnselectedStyle().setFont(font, false);
            getSelectedStyle().setFont(font, false);
            setCellRenderer(true);
        }


        @Override
        public Component getListCellRendererComponent(com.sun.lwuit.List lstMiles, Object value, int index, boolean isSelected) {
            this.setText((String) value);
            return this;
        }

        @Override
        public Component getListFocusComponent(com.sun.lwuit.List lst) {
            // Returning null gives the list no separate focus component; the other combo boxes
            // return an empty Label here instead.
            return null;
        }
    }
}
