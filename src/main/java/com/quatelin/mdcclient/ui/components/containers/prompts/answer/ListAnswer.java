/*
 * Combo-box answer whose value is the selected index as decimal text; setValue turns text back
 * into a selection, with "" selecting the first entry.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import com.quatelin.mdcclient.ui.components.MediumFontComboBox;
import com.sun.lwuit.ComboBox;
import com.sun.lwuit.layouts.BorderLayout;

public class ListAnswer extends AbstractComboAnswer
{
	private ComboBox m_ComboBox;

	public ListAnswer(String[] options)
	{
		super(4);

		m_ComboBox = new MediumFontComboBox(options);

		setLayout(new BorderLayout());
		addComponent(BorderLayout.CENTER, m_ComboBox);
	}

	/**
	 * The value is the selected index as text, e.g. "2"; the "\b" marker freezes it, and so does
	 * disabling, which leaves "".
	 */
	public String getValue()
	{
		if (m_isEnabled && (m_Value == null || m_Value.compareTo("\b") != 0))
		{
			setValue(getSelectedIndex() + "");
		}

		return m_Value;
	}

	public int getSelectedIndex()
	{
		return m_ComboBox.getSelectedIndex();
	}

	public void reset()
	{
		setValue("");
	}

	public void setValue(String value)
	{
		m_Value = value;
		// Text other than "" and "\b" must be an integer or parseInt throws; "\b" is stored
		// without moving the selection.
		if (m_Value.compareTo("") == 0)
		{
			m_ComboBox.setSelectedIndex(0);
		}
		else if (m_Value.compareTo("\b") != 0)
		{

			m_ComboBox.setSelectedIndex(Integer.parseInt(m_Value));
		}
	}

	public boolean isEmptyOrZero()
	{
		return false;
	}
}
