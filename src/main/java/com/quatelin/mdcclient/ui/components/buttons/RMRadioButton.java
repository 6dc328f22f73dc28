/*
 * A radio button with no margin, a transparent background and a bold system font scaled by 1.5 or
 * by the given size. One Style object is installed for the unselected, selected and pressed
 * states.
 */
package com.quatelin.mdcclient.ui.components.buttons;

import com.sun.lwuit.Font;
import com.sun.lwuit.RadioButton;
import com.sun.lwuit.plaf.Style;

public class RMRadioButton extends RadioButton {
	public RMRadioButton(String text) {

		super(text);

		Style s = getStyle();
		s.setMargin(0, 0, 0, 0);
		s.setBgTransparency(0);
		s.setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM,
				Font.STYLE_BOLD, 1.5f));
		setUnselectedStyle(s);
		setSelectedStyle(s);
		setPressedStyle(s);
	}

	public RMRadioButton(String text, float scaledSize) {
		super(text);

		Style s = getStyle();
		s.setMargin(0, 0, 0, 0);
		s.setBgTransparency(0);
		s.setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM,
				Font.STYLE_BOLD, scaledSize));
		setUnselectedStyle(s);
		setSelectedStyle(s);
		setPressedStyle(s);
	}

}
