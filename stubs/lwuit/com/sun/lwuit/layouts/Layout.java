// Stand-in for LWUIT's com.sun.lwuit.layouts.Layout: places a container's children inside the
// area within its padding, from their preferred sizes plus margins.
package com.sun.lwuit.layouts;

import java.util.LinkedHashMap;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;

public abstract class Layout {
	/** The children in the order added, with their constraints (may be null). */
	protected final LinkedHashMap<Component, Object> m_Constraints = new LinkedHashMap<Component, Object>();

	public void addLayoutComponent(Object constraint, Component c) {
		m_Constraints.put(c, constraint);
	}

	public void removeLayoutComponent(Component c) {
		m_Constraints.remove(c);
	}

	/** Places the children of c in the area x, y, w, h of c. */
	public abstract void layoutContainer(Container c, int x, int y, int w, int h);

	/** The size the children need, without the container's padding. */
	public abstract Dimension getPreferredSize(Container c);

	/** Preferred width plus margins. */
	protected static int prefW(Component c) {
		Style s = c.getStyle();
		return c.getPreferredW() + s.getMargin(Component.LEFT) + s.getMargin(Component.RIGHT);
	}

	protected static int prefH(Component c) {
		Style s = c.getStyle();
		return c.getPreferredH() + s.getMargin(Component.TOP) + s.getMargin(Component.BOTTOM);
	}

	/** Gives c the cell x, y, w, h less its margins. */
	protected static void place(Component c, int x, int y, int w, int h) {
		Style s = c.getStyle();
		c.setX(x + s.getMargin(Component.LEFT));
		c.setY(y + s.getMargin(Component.TOP));
		c.setWidth(Math.max(0, w - s.getMargin(Component.LEFT) - s.getMargin(Component.RIGHT)));
		c.setHeight(Math.max(0, h - s.getMargin(Component.TOP) - s.getMargin(Component.BOTTOM)));
	}
}
