// Stand-in for LWUIT's com.sun.lwuit.Container: children placed by a Layout from their preferred
// sizes, scrolling (by pointer drag) when scrollable and the content is larger than the
// container, painting of the children (clipped to the container, as every component is).
package com.sun.lwuit;

import java.util.Vector;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.layouts.Layout;
import com.sun.lwuit.plaf.Style;

public class Container extends Component {
	final Vector<Component> m_Kids = new Vector<Component>();
	private Layout m_Layout;
	boolean m_ScrollableX, m_ScrollableY;
	int m_ScrollX, m_ScrollY;
	private int m_ContentW, m_ContentH;

	public Container() {
		this(new FlowLayout());
	}

	public Container(Layout layout) {
		m_Layout = layout;
	}

	public void setLayout(Layout layout) {
		m_Layout = layout;
		for (Component c : m_Kids) {
			layout.addLayoutComponent(null, c);
		}
	}

	public void addComponent(Component c) {
		addComponent(null, c);
	}

	/** The constraint is a BorderLayout position or a TableLayout.Constraint. */
	public void addComponent(Object constraint, Component c) {
		add(constraint, c);
	}

	void add(Object constraint, Component c) {
		if (c.m_Parent != null) {
			c.m_Parent.removeComponent(c);
		}
		c.m_Parent = this;
		m_Kids.add(c);
		m_Layout.addLayoutComponent(constraint, c);
	}

	public void removeComponent(Component c) {
		if (m_Kids.remove(c)) {
			c.m_Parent = null;
			m_Layout.removeLayoutComponent(c);
			Form f = getComponentForm();
			if (f != null) {
				f.removed(c);
			}
		}
	}

	public void removeAll() {
		while (!m_Kids.isEmpty()) {
			removeComponent(m_Kids.lastElement());
		}
	}

	/** Lays out the whole form again (or this container if it is in none) and repaints. */
	public void revalidate() {
		Form f = getComponentForm();
		if (f != null) {
			f.layoutContainer();
		} else {
			layoutContainer();
		}
		repaint();
	}

	public void layoutContainer() {
		layoutTree();
	}

	/** True if c is anywhere below this container. */
	public boolean contains(Component c) {
		for (Component p = c; p != null; p = p.m_Parent) {
			if (p.m_Parent == this) {
				return true;
			}
		}
		return false;
	}

	public Component getComponentAt(int index) {
		return m_Kids.get(index);
	}

	public int getComponentCount() {
		return m_Kids.size();
	}

	/** Same as setScrollableY. */
	public void setScrollable(boolean s) {
		setScrollableY(s);
	}

	public void setScrollableY(boolean s) {
		m_ScrollableY = s;
	}

	public void setScrollableX(boolean s) {
		m_ScrollableX = s;
	}

	/** Scrolling follows the finger directly; there is no animation to switch. */
	public void setSmoothScrolling(boolean s) {
	}

	/** Scrolls so that the rectangle, given relative to the component cmp, is in view. */
	public void scrollRectToVisible(int x, int y, int w, int h, Component cmp) {
		int ay = cmp.getAbsoluteY() + y - (getAbsoluteY() - m_ScrollY), ax = cmp.getAbsoluteX() + x - (getAbsoluteX() - m_ScrollX);
		if (m_ScrollableY) {
			m_ScrollY = ay < m_ScrollY ? ay : ay + h > m_ScrollY + m_H ? ay + h - m_H : m_ScrollY;
		}
		if (m_ScrollableX) {
			m_ScrollX = ax < m_ScrollX ? ax : ax + w > m_ScrollX + m_W ? ax + w - m_W : m_ScrollX;
		}
		clampScroll();
		repaint();
	}

	boolean scrollBy(int dy) {
		if (!m_ScrollableY || m_ContentH <= m_H) {
			return false;
		}
		m_ScrollY += dy;
		clampScroll();
		repaint();
		return true;
	}

	private void clampScroll() {
		m_ScrollY = Math.max(0, Math.min(m_ScrollY, m_ContentH - m_H));
		m_ScrollX = Math.max(0, Math.min(m_ScrollX, m_ContentW - m_W));
	}

	Dimension contentSize() {
		return m_Layout.getPreferredSize(this);
	}

	void layoutTree() {
		Style s = getStyle();
		int l = s.getPadding(LEFT), t = s.getPadding(TOP);
		int w = m_W - l - s.getPadding(RIGHT), h = m_H - t - s.getPadding(BOTTOM);
		if (m_ScrollableX || m_ScrollableY) {
			Dimension d = contentSize();
			w = m_ScrollableX ? Math.max(w, d.getWidth()) : w;
			h = m_ScrollableY ? Math.max(h, d.getHeight()) : h;
		}
		m_ContentW = w + l + s.getPadding(RIGHT);
		m_ContentH = h + t + s.getPadding(BOTTOM);
		clampScroll();
		m_Layout.layoutContainer(this, l, t, w, h);
		for (int i = 0; i < m_Kids.size(); i++) {
			m_Kids.get(i).layoutTree();
		}
	}

	void paintBody(Graphics g, Style s) {
		g.translate(-m_ScrollX, -m_ScrollY);
		for (int i = 0; i < m_Kids.size(); i++) {
			m_Kids.get(i).paintComponent(g);
		}
		g.translate(m_ScrollX, m_ScrollY);
	}

	Component componentAt(int x, int y) {
		if (super.componentAt(x, y) == null) {
			return null;
		}
		for (int i = m_Kids.size() - 1; i >= 0; i--) {
			Component c = m_Kids.get(i).componentAt(x, y);
			if (c != null) {
				return c;
			}
		}
		return this;
	}
}
