/*
 * Shows a combo box whose closed display and popup list both draw each item's String text in a
 * large bold font. Each renderer reuses one Label for every row. The popup list gets a fresh
 * renderer and is made 10 pixels taller than its default preferred height.
 */
package com.quatelin.mdcclient.ui.components;

import com.sun.lwuit.ComboBox;
import com.sun.lwuit.Component;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.list.ListCellRenderer;

public class LargeComboBox extends ComboBox {
    public LargeComboBox(Object[] items) {
        super(items);
        setRenderer(new LargeFontCellRenderrer());
        setFocus(true);
    }


    @Override
    protected List createPopupList() {
        List l = super.createPopupList();
        l.setRenderer(new LargeFontCellRenderrer());
        l.setPreferredH(l.getPreferredH() + 10);
        return l;
    }


    /**
     * One instance draws every row: each call overwrites the text and returns the same Label, so
     * items must be Strings or the cast throws ClassCastException.
     */
    private class LargeFontCellRenderrer  extends Label implements ListCellRenderer {

        private Label m_Focus = new Label("");

        public LargeFontCellRenderrer()  {
            super("");
            Font font = Font.createSystemFontScaled(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD, Font.SIZE_LARGE);
            getStyle().setFont(font, false);
            getUnselectedStyle().setFont(font, false);
            getSelectedStyle().setFont(font, false);
            setWidth(20);
            setCellRenderer(true);
        }

        @Override
        public Component getListCellRendererComponent(com.sun.lwuit.List lstMiles, Object value, int index, boolean isSelected) {
            this.setText((String) value);
            return this;
        }

        @Override
        public Component getListFocusComponent(com.sun.lwuit.List lst) {
            return m_Focus;
        }
    }
}
