// Stand-in for the TextField of the LWUIT Android port (com.sun.lwuit.TextField): a one-line
// TextArea that tells its data-changed listeners about each edit. Input modes: "123" takes digits
// (and a decimal point when decimal digits are allowed), "ABC" upper-cases letters, the others
// take what is typed. setDecimalDigits limits the field to one decimal point and the digits after it.
package com.sun.lwuit;

import com.sun.lwuit.events.DataChangedListener;

public class TextField extends TextArea {
	private String m_Mode = "";
	private int m_Decimals = -1;

	public TextField() {
		this("", 20);
	}

	public TextField(String text, int cols) {
		super(text, 1, cols);
		m_SingleLine = true;
	}

	public void addDataChangeListener(DataChangedListener l) {
		m_DataListeners.add(l);
	}

	public void setInputMode(String mode) {
		m_Mode = mode;
	}

	/** The first mode becomes the input mode. */
	public void setInputModeOrder(String[] order) {
		if (order.length > 0) {
			m_Mode = order[0];
		}
	}

	public void setDecimalDigits(int digits) {
		m_Decimals = digits;
	}

	boolean accept(char c) {
		int dot = m_Text.indexOf('.');
		if (c == '.') {
			return super.accept(c) && (m_Decimals < 0 || dot < 0 && m_Decimals != 0);
		}
		if (Character.isDigit(c) && dot >= 0 && m_Decimals >= 0 && m_Text.length() - dot > m_Decimals) {
			return false;
		}
		return super.accept(c) && (!"123".equals(m_Mode) || Character.isDigit(c));
	}

	char convert(char c) {
		return "ABC".equals(m_Mode) ? Character.toUpperCase(c) : c;
	}
}
