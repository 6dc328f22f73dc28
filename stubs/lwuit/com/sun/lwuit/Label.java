// Stand-in for LWUIT's com.sun.lwuit.Label: one line of text with an optional icon, aligned by
// the style; text too long for the label is cut, with "..." if setEndsWith3Points is on.
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;

public class Label extends Component {
	private String m_Text = "";
	private Image m_Icon;
	private int m_Gap = 2;
	private boolean m_EndsWith3Points = true;
	/** The check mark CheckBox (1) and RadioButton (2) draw before the text, and its state. */
	int m_Mark;
	boolean m_Selected;

	public Label() {
	}

	public Label(String text) {
		m_Text = text == null ? "" : text;
	}

	public Label(Image icon) {
		m_Icon = icon;
	}

	public void setText(String text) {
		m_Text = text == null ? "" : text;
		repaint();
	}

	public String getText() {
		return m_Text;
	}

	public void setIcon(Image icon) {
		m_Icon = icon;
		repaint();
	}

	public void setGap(int gap) {
		m_Gap = gap;
	}

	public void setEndsWith3Points(boolean e) {
		m_EndsWith3Points = e;
	}

	/** Text never ticks here: what does not fit is cut. */
	public void setTickerEnabled(boolean t) {
	}

	private int markSize(Font f) {
		return m_Mark == 0 ? 0 : f.getHeight() * 3 / 4 + m_Gap;
	}

	Dimension contentSize() {
		Font f = getStyle().getFont();
		int iw = m_Icon == null ? 0 : m_Icon.getWidth(), tw = m_Text.length() == 0 ? 0 : f.stringWidth(m_Text);
		return new Dimension(markSize(f) + iw + (iw > 0 && tw > 0 ? m_Gap : 0) + tw, Math.max(m_Icon == null ? 0 : m_Icon.getHeight(), f.getHeight()));
	}

	void paintBody(Graphics g, Style s) {
		Font f = s.getFont();
		int l = s.getPadding(LEFT), t = s.getPadding(TOP), w = m_W - l - s.getPadding(RIGHT), h = m_H - t - s.getPadding(BOTTOM);
		int mark = markSize(f), x = alignX(s, l, w, Math.min(w, contentSize().getWidth()));
		if (mark > 0) {
			int b = mark - m_Gap, y = t + (h - b) / 2, arc = m_Mark == 2 ? b : 0;
			g.fillRoundRect(x, y, b, b, arc, arc);
			g.setColor(0xFFFFFF);
			g.fillRoundRect(x + 2, y + 2, b - 4, b - 4, arc, arc);
			g.setColor(s.getFgColor());
			if (m_Selected) {
				g.fillRoundRect(x + 4, y + 4, b - 8, b - 8, arc, arc);
			}
			x += mark;
		}
		if (m_Icon != null) {
			g.drawImage(m_Icon, x, t + (h - m_Icon.getHeight()) / 2);
			x += m_Icon.getWidth() + m_Gap;
		}
		String text = m_Text;
		int room = l + w - x;
		if (f.stringWidth(text) > room) {
			String end = m_EndsWith3Points ? "..." : "";
			while (text.length() > 0 && f.stringWidth(text + end) > room) {
				text = text.substring(0, text.length() - 1);
			}
			text += end;
		}
		drawText(g, s, text, x, t + (h - f.getHeight()) / 2);
	}
}
