/*
 * A text field with a transparent background and the default bold system font. The first
 * constructor applies the constraint and, for some constraint values, sets one text input mode and
 * binds a single-mode VirtualKeyboard kept in m_VirtualKB. The second constructor sets only
 * columns, text, transparency and font; it does not apply the constraint or bind a keyboard.
 */
package com.quatelin.mdcclient.ui.components.textareas;

import android.content.res.Configuration;

import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.TextField;
import com.sun.lwuit.VirtualKeyboard;

public class RMTextField extends TextField {

	private VirtualKeyboard m_VirtualKB;

	public RMTextField(String text, int size, int constraint) {
		super();

		setColumns(size);
		setConstraint(constraint);
		
		//Setup user entry fields for numeric, decimal and hexadecimal constraints
		switch(constraint) {
		
		case TextArea.NUMERIC:
			setNumeric();
			break;
			
		// The literal values 5, 6 and 7 select the helpers that bind C_NUMBERS, Z_NUMBERS and
		// HEX_NUMBERS keyboards; any other unlisted value keeps the field's default input setup.
		case 5:
			setDecimal();
			break;
			
		case 6:
			setShiftDecimal();
			break;
		
		case 7:
			setHexadecimal();
			break;
			
		default:
			break;
		}
		
		//set text
		setText(text);
		getStyle().setBgTransparency(0);

		// Both branches install the same default bold system font, so screen size does not change
		// the result.
		if (UIController.getInstance().getScreenSize() == Configuration.SCREENLAYOUT_SIZE_LARGE) {

			getStyle().setFont(Font.createDefaultSystemFont(
					Font.FACE_SYSTEM, Font.STYLE_BOLD));
		} else {

			getStyle().setFont(Font.createDefaultSystemFont(
					Font.FACE_SYSTEM, Font.STYLE_BOLD));
		}
	}

	/**
	 * Each helper follows the same order: limit the field to one input mode, switch to it, then
	 * bind a new VirtualKeyboard with one named mode, replacing m_VirtualKB.
	 */
	private void setNumeric() {
		setInputModeOrder(new String[]{"123"});
        setInputMode("123");
		
		//bind keyboard for the mode
		m_VirtualKB = new VirtualKeyboard();
        m_VirtualKB.addInputMode("Z_MODE", VirtualKeyboard.Z_NUMBERS);
        m_VirtualKB.setInputModeOrder(new String[] {"Z_MODE"});
        
        //set binding
        VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);
        
	}
	
	private void setDecimal() {
        setInputModeOrder(new String[]{".,123"});
        setInputMode(".,123");
        
		//bind keyboard for the mode
	    m_VirtualKB = new VirtualKeyboard();
	    m_VirtualKB.addInputMode("C_MODE", VirtualKeyboard.C_NUMBERS);
	    m_VirtualKB.setInputModeOrder(new String[] {"C_MODE"});
	       
        //set binding
	    VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);
	}
	
	/**
	 * Uses the same "123" field mode and Z_NUMBERS keys as setNumeric and differs only in the
	 * keyboard mode name.
	 */
	private void setShiftDecimal() {
		setInputModeOrder(new String[]{"123"});
		setInputMode("123");
		
		//bind keyboard for the mode
	    m_VirtualKB = new VirtualKeyboard();
	    m_VirtualKB.addInputMode("SHIFT_DECIMAL_MODE", VirtualKeyboard.Z_NUMBERS);
	    m_VirtualKB.setInputModeOrder(new String[] {"SHIFT_DECIMAL_MODE"});
	       
        //set binding
	    VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);
		
	}
	
	/**
	 * Shares the ".,123" field mode with setDecimal but binds HEX_NUMBERS keys.
	 */
	private void setHexadecimal() {
		setInputModeOrder(new String[]{".,123"});
        setInputMode(".,123");
        
		//bind keyboard for the mode
	    m_VirtualKB = new VirtualKeyboard();
	    m_VirtualKB.addInputMode("HEX_MODE", VirtualKeyboard.HEX_NUMBERS);
	    m_VirtualKB.setInputModeOrder(new String[] {"HEX_MODE"});
	       
        //set binding
	    VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);
		
	}
	

	public RMTextField(String text, int size, int constraint, boolean qwertyKeyBoard) {
		super();

		setColumns(size);
		setText(text);
		getStyle().setBgTransparency(0);

		if (UIController.getInstance().getScreenSize() == Configuration.SCREENLAYOUT_SIZE_LARGE) {

			getStyle().setFont(Font.createDefaultSystemFont(
					Font.FACE_SYSTEM, Font.STYLE_BOLD));
		} else {

			getStyle().setFont(Font.createDefaultSystemFont(
					Font.FACE_SYSTEM, Font.STYLE_BOLD));
		}

	}

	/**
	 * Toggles the platform keyboard: it shows the keyboard when hidden and hides it when showing,
	 * so two calls restore the earlier state.
	 */
	public void displayVirtualKB() {

		Display.getInstance().setShowVirtualKeyboard(
				!Display.getInstance().isVirtualKeyboardShowing());
	}
}
