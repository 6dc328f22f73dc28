// Stand-in for LWUIT's com.sun.lwuit.plaf.DefaultLookAndFeel: the scroll bar drawing that
// RMLookAndFeel overrides. No look and feel is ever installed, so nothing paints through it.
package com.sun.lwuit.plaf;

import com.sun.lwuit.Component;
import com.sun.lwuit.Graphics;

public class DefaultLookAndFeel {
	public int getVerticalScrollWidth() {
		return 4;
	}

	public int getHorizontalScrollHeight() {
		return 4;
	}

	public void drawVerticalScroll(Graphics g, Component c, float offsetRatio, float blockSizeRatio) {
		g.setColor(0x808080);
		g.fillRect(c.getX() + c.getWidth() - getVerticalScrollWidth(), c.getY() + (int) (c.getHeight() * offsetRatio), getVerticalScrollWidth(), (int) (c.getHeight() * blockSizeRatio));
	}

	public void drawHorizontalScroll(Graphics g, Component c, float offsetRatio, float blockSizeRatio) {
		g.setColor(0x808080);
		g.fillRect(c.getX() + (int) (c.getWidth() * offsetRatio), c.getY() + c.getHeight() - getHorizontalScrollHeight(), (int) (c.getWidth() * blockSizeRatio), getHorizontalScrollHeight());
	}
}
