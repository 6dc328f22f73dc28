/*
 * A labeled pair of Off and On radio buttons in one group, tied to one bit mask of the device
 * properties. The group's selected index is the item's boolean value.
 */
package com.quatelin.mdcclient.ui.screens.properties;

import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.RadioButton;

public class PropertiesItem extends Container {

    private static final String[] m_Options = { ButtonText.off(), ButtonText.on() };
    private String m_Title;
    private String m_Description;
    // Bit of the device properties that this item toggles.
    private long m_BitMask;
    private RadioButton m_On;
    private RadioButton m_Off;
    private ButtonGroup m_Toggle;

    public PropertiesItem(String _title, String _description, long _bitmask) {
        m_Title = _title;
        m_Description = _description;
        m_BitMask = _bitmask;

        Label radioLabel = new Label(_title);
        m_On = new RadioButton("On");
        m_Off = new RadioButton("Off");
        m_Toggle = new ButtonGroup();
        // Off is added before On, so index 0 means off and index 1 means on; setRadioValue and
        // getRadioValue both depend on this order.
        m_Toggle.add(m_Off);
        m_Toggle.add(m_On);
        addComponent(radioLabel);
        addComponent(m_Off);
        addComponent(m_On);
    }

    public String getTitle() {
        return m_Title;
    }

    public String getDescription() {
        return m_Description;
    }

    public long getBitMask() {
        return m_BitMask;
    }

    public void setRadioValue(boolean val) {
        if (val) {
            m_Toggle.setSelected(1);
        } else {
            m_Toggle.setSelected(0);
        }
    }

    public boolean getRadioValue() {
        // Any selected index other than 1 reads as off.
        return m_Toggle.getSelectedIndex() == 1;
    }
}
