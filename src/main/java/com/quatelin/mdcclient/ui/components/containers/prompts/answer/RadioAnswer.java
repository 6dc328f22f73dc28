package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import com.quatelin.mdcclient.arraylist.MediumFontRadioButtonArrayList;
import com.quatelin.mdcclient.ui.components.buttons.MediumRadioButton;
import com.sun.lwuit.layouts.BoxLayout;

/**
 * Answer whose value is the index of the selected radio button, held as a string.
 */
public class RadioAnswer extends AbstractComboAnswer {

    //#######################
    // MEMEBER VARIABLES
    //#######################
	
	private MediumFontRadioButtonArrayList m_Buttons;

	public RadioAnswer(String[] choices) {
		super(6);
		//create button array of medium buttons using strings
		m_Buttons = new MediumFontRadioButtonArrayList(choices);
		this.setScrollableY(false);
		this.setLayout(new BoxLayout(BoxLayout.X_AXIS));
		//Iterate through the radio button array
		for (MediumRadioButton b : m_Buttons)
		{
			b.setFocusable(false);
			this.addComponent(b);
		}
		// by default we use the first option
		m_Buttons.setSelected(0);
	}

	// ====================================================
	// METHODS
	// ====================================================

	public String getValue()
	{
		// Unless the value is the "\010" marker, it is refreshed from the current selection, so a
		// selected index of 2 gives "2".
		if ((m_Value == null) || (m_Value.compareTo("\010") != 0))
		{
			setValue("" + getSelectedIndex());
		}
		
		return m_Value;
	}
	
		public int getSelectedIndex()
		{
			return m_Buttons.getSelectedIndex();
			
		}

	public boolean isEmptyOrZero()
	{
		return false;
	}

	public void reset()
	{
		setValue("");
	}

	// sets the value using a string
	public void setValue(String value)
	{
		m_Value = value;

		// m_Value must not be null, since compareTo on null throws NullPointerException. An empty
		// value selects the first button, the "\010" marker leaves the selection as it is, and any
		// other value is read as the index of the button to select.
		if ( m_Value.compareTo("") == 0 )
		{
			m_Buttons.setSelected(0);
		}
		else if ( m_Value.compareTo("\010") != 0 )
		{
			m_Buttons.setSelected(m_Value);
		}
	}
}
