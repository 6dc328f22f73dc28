// Stand-in for LWUIT's com.sun.lwuit.layouts.BoxLayout: children in a row (X_AXIS) at their
// preferred widths and the full height, or in a column (Y_AXIS) at the full width and their
// preferred heights for it (the width is set first, as LWUIT's, so a text area wraps to it).
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

public class BoxLayout extends Layout {
	public static final int X_AXIS = 1;
	public static final int Y_AXIS = 2;
	private final int m_Axis;

	public BoxLayout(int axis) {
		m_Axis = axis;
	}

	public void layoutContainer(Container c, int x, int y, int w, int h) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponentAt(i);
			if (m_Axis == X_AXIS) {
				int kw = prefW(k);
				place(k, x, y, kw, h);
				x += kw;
			} else {
				place(k, x, y, w, 0);
				int kh = prefH(k);
				place(k, x, y, w, kh);
				y += kh;
			}
		}
	}

	public Dimension getPreferredSize(Container c) {
		int w = 0, h = 0;
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponentAt(i);
			if (m_Axis == X_AXIS) {
				w += prefW(k);
				h = Math.max(h, prefH(k));
			} else {
				h += prefH(k);
				w = Math.max(w, prefW(k));
			}
		}
		return new Dimension(w, h);
	}
}
