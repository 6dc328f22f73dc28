/*
 * Builds a combo box from a one-row text area that shows the current choice, with a button beside
 * it, laid out on the X axis. Focusing the text area or pressing the button opens a new
 * RMComboBoxDialog over the same item array. Picking an entry there writes it back through
 * setSelection. getSelectedItem asks the most recently opened dialog, so a dialog must have been
 * shown before it is called.
 */
package com.quatelin.mdcclient.ui.components.containers;

import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.buttons.SingleCharButton;
import com.quatelin.mdcclient.ui.components.textareas.RMTextArea;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.layouts.BoxLayout;

public class RMComboBox extends Container
{
    private SingleCharButton m_Button;
    private RMTextArea m_TextArea;
    private String[] m_Items;
    private RMComboBoxDialog m_Dialog;
    
    public RMComboBox(String[] items, int selected, int size)
    {
        m_Items = items;
        
        // selected must be a valid index into items; size sets the column width of the text area.
        m_TextArea = new RMTextArea(m_Items[selected]);
        m_TextArea.setColumns(size);
        m_TextArea.setRows(1);
        m_TextArea.addFocusListener(new FocusListener()
        {
            @Override
            public void focusLost(Component cmp)
            {
                m_TextArea.setFocusable(true);
            }
            
            @Override
            public void focusGained(Component cmp)
            {
                // After the dialog opens, the text area is made unfocusable and focus moves to the
                // button. This keeps the text area from opening the dialog again at once. When it
                // loses focus, focusLost makes it focusable again.
                showDialog();
                m_TextArea.setFocusable(false);
                m_Button.requestFocus();
            }
        });
        
        m_Button = new SingleCharButton("V");
        m_Button.getStyle().setBgColor(0xff00ffff);
        m_Button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                showDialog();
            }
        });
        
        setLayout(new BoxLayout(BoxLayout.X_AXIS));
        setScrollable(false);
        
        addComponent(m_TextArea);
        addComponent(m_Button);
    }
    
    public void setSelection(Object text)
    {
        // Only the shown text changes; the item array stays as it is.
        m_TextArea.setText(UsefulTools.as(String.class, text));
    }
    
    public Object getSelectedItem()
    {
        return m_Dialog.getSelectedItem();
    }
    
    private void showDialog()
    {
        // A fresh dialog is built on each opening, replacing the one getSelectedItem reads.
        m_Dialog = new RMComboBoxDialog(this, m_Items); 
        m_Dialog.showModeless();
    }
}
