/*
 * Pops up a modeless list for RMComboBox. The constructor wraps the item array in an LWUIT List
 * inside a vertically scrollable panel. One renderer draws every entry as a medium-font label.
 * When the list fires an action, the chosen string is sent to the parent through setSelection, and
 * then the dialog removes its children and disposes itself.
 */
package com.quatelin.mdcclient.ui.components.containers;

import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.list.ListCellRenderer;

public class RMComboBoxDialog extends Dialog
{
    private RMComboBox m_Parent;
    private String[] m_Items;
    private List m_List;
    private ItemRenderer m_listItemRenderer;
    private Container m_centralPanel;

    public RMComboBoxDialog(RMComboBox parent, String[] items)
    {
        m_Parent = parent;
        m_Items = items;

        // The list and m_Items hold the same entries in the same order, which getSelectedItem
        // relies on when it maps the list index back to the array.
        m_List = new List(m_Items);

        m_listItemRenderer = new ItemRenderer();

        m_List.getStyle().setBgTransparency(0);
        m_List.setRenderer(m_listItemRenderer);

        m_List.setOrientation(List.VERTICAL);

        m_List.setScrollToSelected(true);
        m_List.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // The selection is written to the parent before the dialog is torn down, while the
                // list still holds the choice.
                m_Parent.setSelection(getSelectedItem().toString());
                
                preDispose();
            }
        });

        m_centralPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        m_centralPanel.setScrollableY(true);

        m_centralPanel.addComponent(m_List);
        addComponent(m_centralPanel);
    }
    
    public int getSelectedIndex()
    {
        return m_List.getSelectedIndex();
    }
    
    public Object getSelectedItem()
    {
        // Indexes the original array with the list's selected index. For example, index 2 of
        // {"A","B","C"} returns "C"; the index must be in range.
        return m_Items[getSelectedIndex()];
    }

    public void preDispose()
    {
        // Children are removed before dispose, so the dialog is empty once closed.
        removeAll();
        dispose();
    }

    /**
     * A single instance serves every cell: each call sets the label text and returns this same
     * container.
     */
    private class ItemRenderer extends Container implements ListCellRenderer
    {
        private MediumFontLabel msgText;
        private Label focus;

        public ItemRenderer()
        {
            msgText = new MediumFontLabel("", Component.LEFT);
            focus = new Label(""); // No focus rendering

            setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            setScrollableY(true);

            addComponent(msgText);
        }

        @Override
        public Component getListCellRendererComponent(List list, Object item,
            int index, boolean isSelected)
        {
            // Items must be Strings, or the cast throws. A null item leaves the label with the
            // previous cell's text.
            String obj = (String)item;

            if (obj != null)
            {
                msgText.setText(obj);
            }

            return this;
        }

        @Override
        public Component getListFocusComponent(List arg0)
        {
            return focus;
        }
    }

}
