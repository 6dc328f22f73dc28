/*
 * Integer answer in a one-row editable text field; getValue rereads the field unless m_Value is
 * the "\b" marker, turns empty text into "0" and normalizes digits, and the empty test looks for
 * "0".
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.layouts.BorderLayout;

public class NumberAnswer extends AbstractAnswer
{
	private MediumTextField m_NumberTextField;

	public NumberAnswer(String promptText)
	{
		super(2);

		m_NumberTextField = new MediumTextField(promptText, "0",
				4, 2);

		m_NumberTextField.setEditable(true);
		m_NumberTextField.setRows(1);

		setLayout(new BorderLayout());
		addComponent(BorderLayout.CENTER, m_NumberTextField);
	}

	public String getValue()
	{
		if (m_Value == null || m_Value.compareTo("\b") != 0)
		{
			if (m_NumberTextField.getText().compareTo("") == 0)
			{
				setValue("0");
			}
			else
			{
				// Parsing normalizes the text, so "007" becomes "7"; text that is not an integer
				// makes parseInt throw.
				setValue(Integer.parseInt(m_NumberTextField.getText()) + "");
			}
		}

		return m_Value;
	}

	public void reset()
	{
		setValue("0");
	}

	public void setValue(String value)
	{
		m_Value = value;
		try
		{
			Integer.parseInt(m_Value);
			m_NumberTextField.setText(m_Value);
		}
		catch (Exception e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			RMLogger.getInstance().log(
					this,
					"Value assigned to a PRMTYPE_ANSWERFORMAT_NUMBER was non-numeric.",
                    RMLogger.DEBUG_CAT_INFO);
		}
	}

	/**
	 * Example: an empty field reads as "0" and counts as empty, and "-0" parses to 0 and counts as
	 * well.
	 */
	public boolean isEmptyOrZero()
	{
		if (getValue().compareTo("") == 0)
		{
			setValue("0");
		}
		return getValue().compareTo("0") == 0;
	}
}
