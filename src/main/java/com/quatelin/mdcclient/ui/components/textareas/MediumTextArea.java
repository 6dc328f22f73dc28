/*
 * Transparent text area whose current, unselected, selected and disabled styles all get a bold
 * medium system font, passed with true as the second argument, where the text fields here pass
 * false.
 */
package com.quatelin.mdcclient.ui.components.textareas;

import com.quatelin.mdcclient.ui.components.containers.prompts.TransparentTextArea;
import com.sun.lwuit.Font;

public class MediumTextArea extends TransparentTextArea{

	public MediumTextArea(String text) {
		super(text);
		setMediumFontStyle();
	}
	
	private void setMediumFontStyle()
	{
		Font medium = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		getStyle().setFont(medium, true);
		getUnselectedStyle().setFont(medium, true);
		getSelectedStyle().setFont(medium, true);
		getDisabledStyle().setFont(medium, true);
	}

}
