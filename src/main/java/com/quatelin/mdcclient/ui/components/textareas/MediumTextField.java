/*
 * Bold medium-font text field that turns a constraint code into a bound virtual keyboard. NUMERIC,
 * 6 and 8 give number pads with 0, 2 and 1 decimal digits, 7 gives a hex pad, and 9 and 10 give
 * two QWERTY layouts, each paired with a numbers page. The keyboard-label constructors drop one
 * column, build the VirtualKeyboard, apply the optional limit and default, dispatch on the code,
 * then set the text, right alignment and font. Unlike MediumFontTextField, it accepts code 10,
 * leaves background transparency alone and checks containment before removal.
 */
package com.quatelin.mdcclient.ui.components.textareas;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.TextField;
import com.sun.lwuit.VirtualKeyboard;

public class MediumTextField extends TextField{

	/**
	 * Stays null when built by the text-only constructor, which binds no keyboard.
	 */
	private VirtualKeyboard m_VirtualKB;

	public MediumTextField(String keyboardLabel, String text, int columns, int constraints) {
		super();
		// Columns are one fewer than asked, so 20 becomes 19; the text-only constructor keeps the
		// full count.
		setColumns(columns - 1);  
		setConstraint(constraints); 
		m_VirtualKB = new VirtualKeyboard(keyboardLabel);
		// Codes other than NUMERIC and 6 to 10 leave the created keyboard unbound.
		switch(constraints)
		{  
			case TextArea.NUMERIC:
				setNumeric(keyboardLabel);
				break;
			case 6:
				setShiftDecimalHundredths(keyboardLabel);
				break;
			case 7:
				setHexadecimal(keyboardLabel);
				break;
			case 8:
				setShiftDecimalTenths(keyboardLabel);
				break;
			case 9:
				setQwerty(keyboardLabel);
				break;
			case 10:
				setQwerty2();
				break;
			default:
				break;

		}
		setText(text);
		// Only the current style is right-aligned here, while the six-argument form aligns all
		// three styles.
		getStyle().setAlignment( Component.RIGHT);
		setMediumFontStyle();
	}
	
	public MediumTextField(String keyboardLabel, String text, int columns, int constraints, int maxNum, String def) {
		super();
		setColumns(columns - 1);  
		setConstraint(constraints); 
		m_VirtualKB = new VirtualKeyboard(keyboardLabel);
		
		// The limit applies only for a positive maxNum and the default only for a non-null def,
		// and both are set before a mode setter binds the keyboard.
		if(maxNum > 0)
		{
			m_VirtualKB.setMaxNum(maxNum);
		}
		
		if(def != null)
		{
			m_VirtualKB.setDefault(def);
		}
		
		switch(constraints)
		{  
			case TextArea.NUMERIC:
				setNumeric(keyboardLabel);
				break;
			case 6:
				setShiftDecimalHundredths(keyboardLabel);
				break;
			case 7:
				setHexadecimal(keyboardLabel);
				break;
			case 8:
				setShiftDecimalTenths(keyboardLabel);
				break;
			case 9:
				setQwerty(keyboardLabel);
				break;
			case 10:
				setQwerty2();
				break;
			default:
				break;

		}
		setText(text);
		getUnselectedStyle().setAlignment(Component.RIGHT, true);
		getStyle().setAlignment(Component.RIGHT, true);
		getSelectedStyle().setAlignment(Component.RIGHT, true);
		setMediumFontStyle();
	}
	
	/**
	 * title is unused.
	 */
	private void setNumeric(String title)
	{
		setDecimalDigits(0);
		setInputModeOrder(new String[]{"123"});
		setInputMode("123");
		// One-entry orders on both the field and the keyboard keep input on digits.
		m_VirtualKB.addInputMode("Z_MODE", VirtualKeyboard.Z_NUMBERS);
		m_VirtualKB.setInputModeOrder(new String[]{"Z_MODE"});
		VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);
	}
	
	/**
	 * Removes the field only when its parent still lists it, so having no parent, or a parent that
	 * no longer holds it, does nothing.
	 */
	public void removeFromParent()
	{
		if (this.getParent() instanceof Container)
		{
			Container c = this.getParent();
			if(c != null && c.contains(this))
			{
				c.removeComponent(this);
			}
		}
	}
	
	/**
	 * method to set up the text field to contain numbers with 2 decimal places
	 */
	private void setShiftDecimalHundredths(String keyboardLabel)
	{
		setDecimalDigits(2);
		setInputModeOrder(new String[]{"123"});
		setInputMode("123");
		// Shares the Z_NUMBERS page with setNumeric under another mode name; 2 decimal digits is
		// the only difference.
		m_VirtualKB.addInputMode("SHIFT_DECIMAL_MODE", VirtualKeyboard.Z_NUMBERS);
		m_VirtualKB.setInputModeOrder(new String[]{"SHIFT_DECIMAL_MODE"});
		VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);
	}

	private void setHexadecimal(String keyboardLabel)
	{
		// The field's mode name ".,123" differs from the hex page shown on the keyboard.
		setInputModeOrder(new String[]{".,123"});
		setInputMode(".,123");
		m_VirtualKB.addInputMode("HEX_MODE", VirtualKeyboard.HEX_NUMBERS);
		m_VirtualKB.setInputModeOrder(new String[]{"HEX_MODE"});		
		VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);	
	}

	private void setShiftDecimalTenths(String keyboardLabel)
	{
		// Same setup as the hundredths case, with 1 decimal digit.
		setDecimalDigits(1);
		setInputModeOrder(new String[]{"123"});
		setInputMode("123");
		m_VirtualKB.addInputMode("SHIFT_DECIMAL_MODE", VirtualKeyboard.Z_NUMBERS);
		m_VirtualKB.setInputModeOrder(new String[]{"SHIFT_DECIMAL_MODE"});
		VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);
	}

	private void setQwerty(String keyboardLabel)
	{
		// Starts in "ABC" with "123" second, while the keyboard pairs the custom QWERTY page "abc"
		// with the custom numbers page "1234".
		setInputModeOrder(new String[]{"ABC", "123"});
		setInputMode("ABC");		
		m_VirtualKB.addInputMode("abc", VirtualKeyboard.CUSTOM_QWERTY);
		m_VirtualKB.addInputMode("1234", VirtualKeyboard.CUSTOM_NUMBERS);
		m_VirtualKB.setInputModeOrder(new String[]{"abc", "1234"});
		VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);		
	}
	
	private void setQwerty2()
	{
		// Like setQwerty but with the CUSTOM2_QWERTY layout, and here the field's first mode name
		// matches the keyboard's "abc2".
		setInputModeOrder(new String[]{"abc2", "123"});
		setInputMode("abc2");		
		m_VirtualKB.addInputMode("abc2", VirtualKeyboard.CUSTOM2_QWERTY);
		m_VirtualKB.addInputMode("1234", VirtualKeyboard.CUSTOM_NUMBERS);
		m_VirtualKB.setInputModeOrder(new String[]{"abc2", "1234"});
		VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);		
	}

	/**
	 * No virtual keyboard is created or bound, and the default alignment is kept. The constraints
	 * are applied, and nonEditable true makes the field read-only.
	 */
	public MediumTextField(String text, int columns, int constraints, boolean nonEditable) {
		super();
		setColumns(columns);
		setConstraint(constraints);
		setEditable(!nonEditable);
		setText(text);
		setMediumFontStyle();
	}

	public void displayVirtualKB()
	{
		// Flips whether the platform shows its virtual keyboard, through Display; m_VirtualKB is
		// not consulted.
		Display.getInstance().setShowVirtualKeyboard(!Display.getInstance().isVirtualKeyboardShowing());
	}

	/**
	 * The disabled style keeps its own font.
	 */
	private void setMediumFontStyle()
	{
		Font medium = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		getStyle().setFont(medium, false);
		getUnselectedStyle().setFont(medium, false);
		getSelectedStyle().setFont(medium, false);
	}
}
