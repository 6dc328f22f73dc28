/*
 * Read-only answer that shows HTML body text in a vertically scrolling HTMLComponent sized in grid
 * cells, with getHSpan and getVSpan reporting the width and height in cells. The value is the HTML
 * text itself, it never counts as empty, and reset leaves it alone.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.html.HTMLComponent;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;

public class HTMLAnswer extends AbstractAnswer implements SpannableAnswer
{

	int m_Width = 0;
	int m_Height = 0;
	HTMLComponent m_HTMLComponent;

	public HTMLAnswer(String data, int width, int height)
	{
		super(9);

		m_HTMLComponent = new HTMLComponent(null);
		this.setFocusable(false);
		m_HTMLComponent.setFocusable(false);

		m_Width = width;
		m_Height = height;

		this.setScrollableY(false);
		m_HTMLComponent.setScrollableY(true);

		// Example: 2 cells high with a 40-pixel button height gives 80 pixels; each width cell
		// adds 8 pixels to the left-container width.
		int height_px = height
				* UIController.ScreenSize.getLeftContainerButtonHeight(false);
		int width_px = width
				* (UIController.ScreenSize.getLeftContainerWidth() + 8);

		this.setPreferredH(height_px);
		this.setPreferredW(width_px);

		m_HTMLComponent.setPreferredH(height_px);
		m_HTMLComponent.setPreferredW(width_px);

		if (data == null || data.equals(""))
		{
			setValue("");
		}
		else
		{
			setValue(data);
		}

		// A fresh TextArea's style supplies the page style with its border removed, and its
		// background colour for this container.
		TextArea bar = new TextArea();
		Style style = bar.getStyle();
		style.setBorder(Border.createEmpty());
		m_HTMLComponent.setPageStyle(style);

		// This is AbstractAnswer.setEnabled, so the HTML text moves into the saved copy and
		// getValue then returns "", while the component keeps showing the text.
		this.setEnabled(false);
		this.getStyle().setBgColor(style.getBgColor());

		addComponent(m_HTMLComponent);
		
	}

	public void setValue(String value)
	{
		m_Value = value;
		m_HTMLComponent.setBodyText(m_Value);
		m_HTMLComponent.repaint();
	}

	public String getValue()
	{
		return m_Value;
	}

	public int getHSpan()
	{
		return m_Width;
	}

	public int getVSpan()
	{
		return m_Height;
	}

	public void reset()
	{
	}

	public boolean isEmptyOrZero()
	{
		return false;
	}
}
