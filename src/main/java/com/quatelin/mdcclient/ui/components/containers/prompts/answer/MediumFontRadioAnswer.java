/*
 * Provides a type 6 answer of radio buttons held in an auto-sized central container, whose value
 * is the selected button index as a string. The constructor selects the first button. setValue
 * either selects the first button for an empty string or passes the string on to the button list.
 * resize replaces the container with one built from new sizing, and arrangeContents reflows the
 * existing one.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import com.quatelin.mdcclient.arraylist.MediumFontRadioButtonArrayList;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.AutoSizedCentralContainer;
import com.sun.lwuit.layouts.BoxLayout;

public class MediumFontRadioAnswer extends AbstractComboAnswer{

    private MediumFontRadioButtonArrayList m_Buttons;
    private AutoSizedCentralContainer m_CentralContainer;

    public MediumFontRadioAnswer(String[] labels) {
        super(6);
        m_Buttons = new MediumFontRadioButtonArrayList(labels);
        m_CentralContainer = new AutoSizedCentralContainer(m_Buttons,m_Buttons.getMaxWidth(), false);
        m_CentralContainer.trim();
        m_CentralContainer.setScrollableY(false);
        this.setLayout(new BoxLayout(BoxLayout.X_AXIS));
        this.addComponent(m_CentralContainer);
        // The first button starts selected, so getValue yields at least "0".
        m_Buttons.setSelected(0);
    }

    public int getSpacing(){
        return m_CentralContainer.getSpacing();
    }

    public int getMaxWidth(){
        return m_Buttons.getMaxWidth();
    }

    /**
     * The old container is cleared before the buttons move into a new one built with the given
     * right size, margin, spacing and alignment; the height returned by trim is passed back.
     */
    public int resize(int rightSize, int margin, int spacing, boolean leftAlign){
        this.removeComponent(m_CentralContainer);
        m_CentralContainer.removeAll();
        m_CentralContainer = new AutoSizedCentralContainer(m_Buttons, false, rightSize, margin, spacing, leftAlign);
        int height = m_CentralContainer.trim();
        m_CentralContainer.setScrollableY(false);
        this.addComponent(m_CentralContainer);
        return height;
    }


    /**
     * Recomputed from the selection on every call. For example, a selected third button gives "2",
     * which setValue then passes back to the buttons.
     */
    public String getValue() {
        setValue("" + getSelectedIndex());
        return m_Value;
    }

    public int getSelectedIndex() {
        return m_Buttons.getSelectedIndex();
    }

    public void reset() {
        setValue("");
    }

    public void setValue(String value) {
        m_Value = value;
        // An empty value, as set by reset, selects the first button.
        if (m_Value.compareTo("") == 0) {
            m_Buttons.setSelected(0);
        } else {
            m_Buttons.setSelected(m_Value);
        }
    }

    /**
     * Returns false whatever the selection, including index 0.
     */
    public boolean isEmptyOrZero() {
        return false;
    }

    /**
     * trim follows arrangeContents so that the container's size matches the rearranged buttons.
     */
    public void arrangeContents(){
        m_CentralContainer.arrangeContents();
        m_CentralContainer.trim();
    }
}
