/*
 * Integer counter answer: a minus button, a text field and a plus button in one row, with m_Value
 * held as decimal text. The buttons step m_Value directly and write it back to the field, while
 * changes the field reports are copied into m_Value through dataChanged, so getValue never reads
 * the field itself. setEnabled turns all three controls on or off and detaches or reattaches the
 * button listeners, while the base class blanks or restores m_Value at the same time.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.TextAreasText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.buttons.SingleCharButton;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Style;

public class CounterAnswer extends AbstractAnswer implements DataChangedListener
{
	private static final int NUMBER_SIZE = 1;

	/**
	 * Stays null unless the four-argument constructor supplies it.
	 */
	private Integer			m_ID;
	private	SingleCharButton 		m_Minus, m_Plus;
	private MediumTextField	m_NumberTextField;
	private Container		m_Counter;

	/**
	 * When false, minusPressed stops at 0; plusPressed has no matching bound.
	 */
	private boolean			m_AllowNegative;

	/**
	 * initialValue is only the starting value shown; nothing here caps increments at it.
	 */
	public CounterAnswer(String promptText, int initialValue, boolean allowNegative)
	{
		super(5);

		m_ID = null;

		m_AllowNegative = allowNegative;

		// Assigned directly because the field does not exist yet and setValue writes to it.
		m_Value = Integer.toString(initialValue);

		initializeButtons();
		m_NumberTextField = new MediumTextField(promptText, TextAreasText.zero(), NUMBER_SIZE, 2);

		// The field is sized from the minus button, so initializeButtons must run first; it gets
		// twice the button's width and height.
		m_NumberTextField.setPreferredW(m_Minus.getPreferredW() * 2);
		m_NumberTextField.setPreferredH(m_Minus.getPreferredH() * 2);

		m_NumberTextField.setText("" + initialValue);

		// From here on, changes the field reports are copied into m_Value; see dataChanged.
		m_NumberTextField.addDataChangeListener(this);

		m_Counter = new Container(new BoxLayout(BoxLayout.X_AXIS));

		m_Counter.addComponent(m_Minus);
		m_Counter.addComponent(m_NumberTextField);
		m_Counter.addComponent(m_Plus);

		m_Counter.setScrollable(false);

		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		setScrollable(false);
		addComponent(m_Counter);

	}

	public CounterAnswer(String promptText, int initialValue, boolean allowNegative, Integer ID)
	{
		this(promptText, initialValue, allowNegative);
		this.m_ID = ID;
	}

	public Integer getID()
	{
		return m_ID;
	}

	public String getValue()
	{
		return m_Value;
	}

	/**
	 * Extra listeners are attached to the text field, so they hear the same change events this
	 * object's dataChanged receives.
	 */
	public void addDataChangedListener(DataChangedListener dcl)
	{
		m_NumberTextField.addDataChangeListener(dcl);
	}

	private void initializeButtons()
	{
		m_Minus = new SingleCharButton(ButtonText.minus(), 1);
		m_Plus = new SingleCharButton(ButtonText.plus(), 1);
		m_Minus.getStyle().setAlignment(Component.CENTER);
		m_Plus.getStyle().setAlignment(Component.CENTER);

		// The minus button's unselected style is edited once and the same Style object is handed
		// to both buttons.
		Style current = m_Minus.getUnselectedStyle();
		current.setAlignment(Component.CENTER);

		m_Minus.setUnselectedStyle(current);
		m_Plus.setUnselectedStyle(current);

		m_Minus.getDisabledStyle().setPadding(0, 0, 0, 0);
		m_Plus.getDisabledStyle().setPadding(0, 0, 0, 0);

		m_Plus.addActionListener(m_PlusAction);
		m_Minus.addActionListener(m_MinusAction);
	}

	/**
	 * Kept in fields so setEnabled can remove and re-add these exact listener instances.
	 */
	final ActionListener m_PlusAction = new ActionListener()
	{
		public void actionPerformed(ActionEvent arg0)
		{
			plusPressed();
		}
	};

	final ActionListener m_MinusAction = new ActionListener()
	{
		public void actionPerformed(ActionEvent arg0)
		{
			minusPressed();
		}
	};

	/**
	 * A value that does not parse, such as the "" left by disabling, makes the press do nothing.
	 */
	public void minusPressed()
	{
		int value;
		try
		{
			value = Integer.parseInt(getValue());
		}
		catch (Exception e)
		{
			return;
		}

		// Example: at 0 with negatives off nothing changes; with them allowed it becomes -1.
		if (value > 0 || m_AllowNegative)
		{
			value--;
			m_Value = String.valueOf(value);
			m_NumberTextField.setText(m_Value);
		}
	}

	/**
	 * Like minusPressed but with no bound; a parse failure is logged as an error and leaves the
	 * value as it was.
	 */
	public void plusPressed()
	{
		int value;
		try
		{
			value = Integer.parseInt(getValue());
			RMLogger.getInstance().log(this,
					"plusPressed - value: " + value, RMLogger.DEBUG_CAT_UI);
		}
		catch (Exception e)
		{
			RMLogger.getInstance().log(
					this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
			return;
		}

		// At Integer.MAX_VALUE this increment wraps to Integer.MIN_VALUE.
		value++;
		m_Value = String.valueOf(value);
		m_NumberTextField.setText(m_Value);
		RMLogger.getInstance().log(this,
				"textField value after incrementing: " + m_NumberTextField.getText(), RMLogger.DEBUG_CAT_INFO);

		m_NumberTextField.repaint();
	}

	public void reset()
	{
		setValue("0");
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if (enabled)
		{
			m_Plus.setEnabled(true);
			m_NumberTextField.setEnabled(true);
			m_Minus.setEnabled(true);
			m_Plus.addActionListener(m_PlusAction);
			m_Minus.addActionListener(m_MinusAction);
		}
		else
		{
			m_Plus.setEnabled(false);
			m_NumberTextField.setEnabled(false);
			m_Minus.setEnabled(false);
			m_Plus.removeActionListener(m_PlusAction);
			m_Minus.removeActionListener(m_MinusAction);
		}
	}

	/**
	 * Non-numeric text is still stored in m_Value but not shown; for example setValue("abc")
	 * leaves the field's old text while getValue returns "abc".
	 */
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
					this, "Value assigned to a PRMTYPE_ANSWERFORMAT_MONEY was non-numeric.", RMLogger.DEBUG_CAT_INFO);
		}
	}

	/**
	 * Only the exact text "0" counts, so "00" or "" do not.
	 */
	public boolean isEmptyOrZero()
	{
		return getValue().compareTo("0") == 0;
	}

	/**
	 * Any change, addition or removal the field reports copies its whole text into m_Value without
	 * checking that it is numeric.
	 */
	public void dataChanged(int type, int index)
	{
		if (type == DataChangedListener.CHANGED || type == DataChangedListener.ADDED || type == DataChangedListener.REMOVED)
		{
			m_Value = m_NumberTextField.getText();
		}
	}

}
