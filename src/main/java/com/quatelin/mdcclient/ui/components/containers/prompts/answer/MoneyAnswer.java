/*
 * Money answer made of a currency label and an editable text field, with the value held as text
 * with two decimals. While enabled and not frozen by the "\b" marker, getValue rereads and
 * reformats the field; reset writes "0.00", and the empty test compares against "0.00".
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.TextAreasText;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.layouts.BorderLayout;
import java.util.Locale;

public class MoneyAnswer extends AbstractAnswer
{
	private static final int MONEY_SIZE = 3;

	private MediumTextField m_MoneyTextField;
	private MediumLabel m_DollarLabel;

	public MoneyAnswer(String promptText)
	{
		super(1);

		m_DollarLabel = new MediumLabel(LabelsText.money());
		m_MoneyTextField = new MediumTextField(promptText, TextAreasText.zeroMoney(), MONEY_SIZE, 6);

		m_MoneyTextField.setEditable(true);

		setLayout(new BorderLayout());
		addComponent(BorderLayout.WEST, m_DollarLabel);

        addComponent(BorderLayout.CENTER, m_MoneyTextField);
	}

	public String getValue()
	{
		if (m_isEnabled && (m_Value == null || m_Value.compareTo("\b") != 0))
		{
            // Reformats to two decimals, e.g. "5" becomes "5.00", so isEmptyOrZero can compare
            // text. Empty field text counts as zero; non-numeric field text makes parseDouble throw.
            String text = m_MoneyTextField.getText();
            setValue(text.length() == 0 ? "0.00" : String.format(Locale.US, "%1$.2f", Double.parseDouble(text)));
		}

		return m_Value;
	}

	public void reset()
	{
		setValue("0.00");
	}

	/**
	 * Non-numeric text is kept in m_Value and logged, but the field keeps its old text, so the
	 * next enabled getValue replaces it with the field's value.
	 */
	public void setValue(String value)
	{
		m_Value = value;
		try
		{
			Double.parseDouble(m_Value);
			m_MoneyTextField.setText(m_Value);
		}
		catch (Exception e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			RMLogger.getInstance().log(
					this,
					"Value assigned to a PRMTYPE_ANSWERFORMAT_MONEY was non-numeric.",
                    RMLogger.DEBUG_CAT_INFO);
		}
	}

	/**
	 * Example: a field holding "0" or nothing reads as "0.00" and counts as empty, and "0.001"
	 * also rounds to "0.00".
	 */
	public boolean isEmptyOrZero()
	{
		return getValue().compareTo("0.00") == 0;
	}
}
