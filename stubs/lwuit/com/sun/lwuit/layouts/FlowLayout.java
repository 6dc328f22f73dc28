// Stand-in for LWUIT's com.sun.lwuit.layouts.FlowLayout: children at their preferred sizes (no
// wider than the container, and as high as they want at that width, as LWUIT's), left to right,
// wrapping to a new row when the width is used up; each row aligned LEFT, CENTER or RIGHT.
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

public class FlowLayout extends Layout {
	private final int m_Align;

	public FlowLayout() {
		this(Component.LEFT);
	}

	public FlowLayout(int align) {
		m_Align = align;
	}

	public void layoutContainer(Container c, int x, int y, int w, int h) {
		int n = c.getComponentCount(), first = 0;
		while (first < n) {
			int rowW = 0, rowH = 0, last = first;
			while (last < n && (last == first || rowW + prefW(c.getComponentAt(last)) <= w)) {
				Component k = c.getComponentAt(last);
				place(k, x, y, Math.min(w, prefW(k)), 0);
				rowW += Math.min(w, prefW(k));
				rowH = Math.max(rowH, prefH(k));
				last++;
			}
			int cx = x + (m_Align == Component.CENTER ? (w - rowW) / 2 : m_Align == Component.RIGHT ? w - rowW : 0);
			for (int i = first; i < last; i++) {
				Component k = c.getComponentAt(i);
				int kw = Math.min(w, prefW(k));
				place(k, cx, y, kw, prefH(k));
				cx += kw;
			}
			y += rowH;
			first = last;
		}
	}

	/** All children in one row. */
	public Dimension getPreferredSize(Container c) {
		int w = 0, h = 0;
		for (int i = 0; i < c.getComponentCount(); i++) {
			w += prefW(c.getComponentAt(i));
			h = Math.max(h, prefH(c.getComponentAt(i)));
		}
		return new Dimension(w, h);
	}
}
