// Stand-in for LWUIT's com.sun.lwuit.layouts.BorderLayout: north and south at their preferred
// heights, east and west at their preferred widths, the centre takes the rest.
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

public class BorderLayout extends Layout {
	public static final String CENTER = "Center";
	public static final String NORTH = "North";
	public static final String SOUTH = "South";
	public static final String EAST = "East";
	public static final String WEST = "West";

	/** The last component added at the position (no constraint means centre). */
	private Component at(Container c, String pos) {
		Component found = null;
		for (java.util.Map.Entry<Component, Object> e : m_Constraints.entrySet()) {
			if (e.getKey().getParent() == c && pos.equals(e.getValue() == null ? CENTER : e.getValue())) {
				found = e.getKey();
			}
		}
		return found;
	}

	public void layoutContainer(Container c, int x, int y, int w, int h) {
		Component n = at(c, NORTH), s = at(c, SOUTH), e = at(c, EAST), west = at(c, WEST), ctr = at(c, CENTER);
		int top = n == null ? 0 : Math.min(h, prefH(n));
		int bottom = s == null ? 0 : Math.min(h - top, prefH(s));
		int mid = h - top - bottom;
		int left = west == null ? 0 : Math.min(w, prefW(west));
		int right = e == null ? 0 : Math.min(w - left, prefW(e));
		if (n != null) {
			place(n, x, y, w, top);
		}
		if (s != null) {
			place(s, x, y + h - bottom, w, bottom);
		}
		if (west != null) {
			place(west, x, y + top, left, mid);
		}
		if (e != null) {
			place(e, x + w - right, y + top, right, mid);
		}
		if (ctr != null) {
			place(ctr, x + left, y + top, w - left - right, mid);
		}
	}

	public Dimension getPreferredSize(Container c) {
		Component n = at(c, NORTH), s = at(c, SOUTH), e = at(c, EAST), west = at(c, WEST), ctr = at(c, CENTER);
		int midW = (west == null ? 0 : prefW(west)) + (ctr == null ? 0 : prefW(ctr)) + (e == null ? 0 : prefW(e));
		int midH = Math.max(west == null ? 0 : prefH(west), Math.max(ctr == null ? 0 : prefH(ctr), e == null ? 0 : prefH(e)));
		return new Dimension(Math.max(midW, Math.max(n == null ? 0 : prefW(n), s == null ? 0 : prefW(s))),
				midH + (n == null ? 0 : prefH(n)) + (s == null ? 0 : prefH(s)));
	}
}
