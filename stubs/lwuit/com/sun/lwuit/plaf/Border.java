// Stand-in for LWUIT's com.sun.lwuit.plaf.Border: empty, line, bevel and round borders, drawn
// inside the component's bounds over its background.
package com.sun.lwuit.plaf;

import com.sun.lwuit.Graphics;

public class Border {
	private static final int EMPTY = 0, LINE = 1, RAISED = 2, LOWERED = 3, ROUND = 4;
	private final int m_Type, m_Thickness, m_Color;
	private final boolean m_OwnColor;

	private Border(int type, int thickness, int color, boolean ownColor) {
		m_Type = type;
		m_Thickness = thickness;
		m_Color = color;
		m_OwnColor = ownColor;
	}

	public static Border createEmpty() {
		return new Border(EMPTY, 0, 0, false);
	}

	public static Border createBevelRaised() {
		return new Border(RAISED, 2, 0, false);
	}

	public static Border createBevelLowered() {
		return new Border(LOWERED, 2, 0, false);
	}

	/** Drawn in the style's foreground colour. */
	public static Border createLineBorder(int thickness) {
		return new Border(LINE, thickness, 0, false);
	}

	public static Border createLineBorder(int thickness, int color) {
		return new Border(LINE, thickness, color, true);
	}

	/** A one pixel rounded outline in the foreground colour, over an opaque background colour. */
	public static Border createRoundBorder(int arcW, int arcH) {
		return new Border(ROUND, arcW, arcH, false);
	}

	public void paint(Graphics g, Style s, int w, int h) {
		int c = m_OwnColor ? m_Color : s.getFgColor(), t = m_Thickness;
		switch (m_Type) {
		case ROUND:
			g.setColor(c);
			g.fillRoundRect(0, 0, w, h, m_Thickness, m_Color);
			g.setColor(s.getBgColor());
			g.fillRoundRect(1, 1, w - 2, h - 2, m_Thickness, m_Color);
			return;
		case LINE:
			g.setColor(c);
			edges(g, w, h, t, true, true);
			return;
		case RAISED:
		case LOWERED:
			// The colours are fixed white and grey here; LWUIT's no-argument bevel borders derive
			// their colours from the component's background.
			g.setColor(m_Type == RAISED ? 0xFFFFFF : 0x606060);
			edges(g, w, h, t, true, false);
			g.setColor(m_Type == RAISED ? 0x606060 : 0xFFFFFF);
			edges(g, w, h, t, false, true);
		}
	}

	private static void edges(Graphics g, int w, int h, int t, boolean topLeft, boolean bottomRight) {
		if (topLeft) {
			g.fillRect(0, 0, w, t);
			g.fillRect(0, 0, t, h);
		}
		if (bottomRight) {
			g.fillRect(0, h - t, w, t);
			g.fillRect(w - t, 0, t, h);
		}
	}
}
