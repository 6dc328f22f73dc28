/*
 * Placeholder answer that starts with "", never counts as empty and ignores reset; its constructor
 * grows the preferred size to at least one left-container button high and the left-container
 * width.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import com.quatelin.mdcclient.ui.UIController;

public class BlankAnswer extends AbstractAnswer
{
	public BlankAnswer(int typeval)
	{
		super(typeval);
		setValue("");

		int height = UIController.ScreenSize.getLeftContainerButtonHeight(false);
		int width = UIController.ScreenSize.getLeftContainerWidth();

		if (getPreferredH() < height)
		{
			setPreferredH(height);
		}
		if (getPreferredW() < width)
		{
			setPreferredW(width);
		}
	}

	public void setValue(String value)
	{
		m_Value = value;
	}
	
	public String getValue()
	{
		return m_Value;
	}

	public void reset()
	{
	}
	
	public boolean isEmptyOrZero()
	{
		return false;
	}	
}
