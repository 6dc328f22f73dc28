/*
 * Draws combo box items in a bold proportional font at a size the caller chooses, kept in m_Size.
 * The closed box's renderer is built once, in the constructor. Each popup list gets a new renderer
 * that reads m_Size when the popup is created, and no extra popup height is added.
 */
package com.quatelin.mdcclient.ui.components;

import com.sun.lwuit.ComboBox;
import com.sun.lwuit.Component;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.list.ListCellRenderer;

public class SizeableComboBox extends ComboBox {

    /**
     * This field is public and read on every popup creation, so changing it later resizes popup
     * rows but not the closed box, whose renderer is already built.
     */
    public int m_Size;

    public SizeableComboBox(Object[] items, int size) {
        super(items);
        m_Size = size;
        setRenderer(new SizeableFontCellRenderer(m_Size));
        setFocus(true);
    }


    @Override
    protected List createPopupList() {
        List l = super.createPopupList();
        l.setRenderer(new SizeableFontCellRenderer(m_Size));
        return l;
    }


    private class SizeableFontCellRenderer  extends Label implements ListCellRenderer {

        private Label m_Focus = new Label("");

        public SizeableFontCellRenderer(int size)  {
            super("");
            Font font = Font.createSystemFontScaled(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD, size);
            getStyle().setFont(font, false);
            getUnselectedStyle().setFont(font, false);
            getSelectedStyle().setFont(font, false);
            setCellRenderer(true);
        }

        @Override
        public Component getListCellRendererComponent(List lstMiles, Object value, int index, boolean isSelected) {
            this.setText((String) value);
            return this;
        }

        @Override
        public Component getListFocusComponent(List lst) {
            return m_Focus;
        }
    }
}
