package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.layouts.BorderLayout;

public class AlphaAnswer extends AbstractAnswer
{
	private MediumTextField m_AnswerTextField;
	
	public AlphaAnswer(String promptText, String answerText)
	{
		super(3);

		m_AnswerTextField = new MediumTextField(promptText, "", 10, 9);
		m_AnswerTextField.setEditable(true);
		m_AnswerTextField.setRows(1);
		m_AnswerTextField.setText(answerText);

		setLayout(new BorderLayout());
		addComponent(BorderLayout.CENTER, m_AnswerTextField);
	}

	/**
	 * The text field is the source of truth: it is re-read on every call while enabled, unless
	 * m_Value is the "\b" marker. A disabled answer keeps the value setEnabled left.
	 */
	public String getValue()
	{
		if (m_isEnabled && (m_Value == null || m_Value.compareTo("\b") != 0))
		{
			setValue(m_AnswerTextField.getText());
		}

		return m_Value;
	}

	public void reset()
	{
		setValue("");
	}

	public void setValue(String value)
	{
		m_Value = value;
		m_AnswerTextField.setText(m_Value);
	}

	/**
	 * True only for empty text; whitespace counts as an answer.
	 */
	public boolean isEmptyOrZero()
	{
		return getValue().compareTo("") == 0;
	}	
}
