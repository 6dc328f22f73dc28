// Stand-in for the List of the LWUIT Android port (com.sun.lwuit.List): the rows of a ListModel
// drawn top to bottom by a ListCellRenderer, scrolled by drag or by moving the selection. A tap
// selects a row and fires the action listeners; UP and DOWN move the selection, FIRE fires.
// Selection listeners live on the model.
package com.sun.lwuit;

import java.util.Arrays;
import java.util.Vector;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.list.ListModel;
import com.sun.lwuit.plaf.Style;

/**
 * Keeps the items in a ListModel, which is a Model over the given Vector unless setModel replaces
 * it. It asks the renderer for a component for each row every time it measures, paints or
 * hit-tests, so row heights come from getPreferredH on each pass. m_ScrollY is the pixel offset of
 * the first row. scrollBy clamps it, and setSelectedIndex moves it just far enough to show the
 * selected row. The data-changed listener only repaints, and setModel moves it from the old model
 * to the new one. A tap selects a row without scrolling, then fires the action listeners with the
 * pointer x.
 */
public class List extends Component {
	public static final int VERTICAL = 0;
	private ListModel m_Model;
	ListCellRenderer m_Renderer = new Renderer();
	private final Vector<ActionListener> m_Listeners = new Vector<ActionListener>();
	private final DataChangedListener m_Repaint = (type, index) -> repaint();
	private int m_ScrollY;
	private boolean m_ScrollToSelected = true;

	public List() {
		this(new Vector<Object>());
	}

	public List(Object[] items) {
		this(new Vector<Object>(Arrays.asList(items)));
	}

	public List(Vector items) {
		m_Focusable = true;
		setModel(new Model(items));
	}

	public ListModel getModel() {
		return m_Model;
	}

	public void setModel(ListModel model) {
		if (m_Model != null) {
			m_Model.removeDataChangedListener(m_Repaint);
		}
		m_Model = model;
		model.addDataChangedListener(m_Repaint);
		repaint();
	}

	public int getSelectedIndex() {
		return m_Model.getSelectedIndex();
	}

	public Object getSelectedItem() {
		int i = getSelectedIndex();
		return i >= 0 && i < size() ? m_Model.getItemAt(i) : null;
	}

	public void setSelectedIndex(int index) {
		setSelectedIndex(index, true);
	}

	/** scroll: also scroll the row into view. */
	public void setSelectedIndex(int index, boolean scroll) {
		m_Model.setSelectedIndex(index);
		if (scroll && m_ScrollToSelected) {
			int y = 0;
			for (int i = 0; i < index && i < size(); i++) {
				y += row(i).getPreferredH();
			}
			int h = index < size() ? row(index).getPreferredH() : 0, inner = m_H - padding(getStyle());
			m_ScrollY = y < m_ScrollY ? y : y + h > m_ScrollY + inner ? y + h - inner : m_ScrollY;
		}
		repaint();
	}

	public void setSelectedItem(Object item) {
		int i = find(item);
		if (i >= 0) {
			setSelectedIndex(i);
		}
	}

	public boolean contains(Object item) {
		return find(item) >= 0;
	}

	private int find(Object item) {
		for (int i = 0; i < size(); i++) {
			Object o = m_Model.getItemAt(i);
			if (o == item || o != null && o.equals(item)) {
				return i;
			}
		}
		return -1;
	}

	public int size() {
		return m_Model.getSize();
	}

	public void addItem(Object item) {
		m_Model.addItem(item);
	}

	public void addActionListener(ActionListener l) {
		m_Listeners.add(l);
	}

	public void addSelectionListener(SelectionListener l) {
		m_Model.addSelectionListener(l);
	}

	public void setRenderer(ListCellRenderer r) {
		m_Renderer = r;
		repaint();
	}

	public void setListCellRenderer(ListCellRenderer r) {
		setRenderer(r);
	}

	/** Rows are always drawn top to bottom; every caller asks for VERTICAL. */
	public void setOrientation(int o) {
	}

	public void setScrollToSelected(boolean s) {
		m_ScrollToSelected = s;
	}

	/** No separate focus component is drawn, focused or not. */
	public void setIgnoreFocusComponentWhenUnfocused(boolean i) {
	}

	/** The renderer's component for row i. */
	Component row(int i) {
		Component c = m_Renderer.getListCellRendererComponent(this, m_Model.getItemAt(i), i, i == getSelectedIndex());
		c.m_Focus = i == getSelectedIndex();
		return c;
	}

	private static int padding(Style s) {
		return s.getPadding(TOP) + s.getPadding(BOTTOM);
	}

	Dimension contentSize() {
		int w = 0, h = 0;
		for (int i = 0; i < size(); i++) {
			Component c = row(i);
			w = Math.max(w, c.getPreferredW());
			h += c.getPreferredH();
		}
		return new Dimension(w, h);
	}

	/** Paints the row at y with the full inner width. */
	void paintRow(Graphics g, Style s, Component c, int y, int h) {
		c.m_X = s.getPadding(LEFT);
		c.m_Y = y;
		c.m_W = m_W - c.m_X - s.getPadding(RIGHT);
		c.m_H = h;
		c.layoutTree();
		c.paintComponent(g);
	}

	void paintBody(Graphics g, Style s) {
		int y = s.getPadding(TOP) - m_ScrollY;
		for (int i = 0; i < size() && y < m_H; i++) {
			Component c = row(i);
			int h = c.getPreferredH();
			if (y + h > 0) {
				paintRow(g, s, c, y, h);
			}
			y += h;
		}
	}

	boolean scrollBy(int dy) {
		int max = contentSize().getHeight() - m_H + padding(getStyle());
		if (max <= 0) {
			return false;
		}
		m_ScrollY = Math.max(0, Math.min(max, m_ScrollY + dy));
		repaint();
		return true;
	}

	void pointerReleased(int x, int y) {
		if (componentAt(x, y) != this) {
			return;
		}
		int ry = y - getAbsoluteY() - getStyle().getPadding(TOP) + m_ScrollY;
		for (int i = 0; i < size(); i++) {
			ry -= row(i).getPreferredH();
			if (ry < 0) {
				setSelectedIndex(i, false);
				fireAction(x);
				return;
			}
		}
	}

	public void keyPressed(int keyCode) {
		int i = getSelectedIndex();
		if (keyCode == Display.KEY_UP && i > 0) {
			setSelectedIndex(i - 1);
		} else if (keyCode == Display.KEY_DOWN && i < size() - 1) {
			setSelectedIndex(i + 1);
		} else if (keyCode == Display.KEY_FIRE) {
			fireAction(0);
		}
	}

	void fireAction(int x) {
		ActionEvent e = new ActionEvent(this, null, x);
		for (ActionListener l : new Vector<ActionListener>(m_Listeners)) {
			l.actionPerformed(e);
		}
	}

	/** The renderer of lists that set none: the item's text in a Label. */
	static class Renderer extends Label implements ListCellRenderer {
		Renderer() {
			setUIID("ListRenderer");
		}

		public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
			setText(value == null ? "" : value.toString());
			return this;
		}

		public Component getListFocusComponent(List list) {
			return null;
		}
	}

	/** The model of lists made from items: selection 0, listeners told of every selection set (also of the same index, as LWUIT's). */
	static class Model implements ListModel {
		private final Vector m_Items;
		private int m_Selected;
		private final Vector m_DataListeners = new Vector(), m_SelectionListeners = new Vector();

		Model(Vector items) {
			m_Items = items;
		}

		public Object getItemAt(int index) {
			return index >= 0 && index < m_Items.size() ? m_Items.get(index) : null;
		}

		public int getSize() {
			return m_Items.size();
		}

		public int getSelectedIndex() {
			return m_Selected;
		}

		public void setSelectedIndex(int index) {
			int old = m_Selected;
			m_Selected = index;
			for (Object l : new Vector(m_SelectionListeners)) {
				((SelectionListener) l).selectionChanged(old, index);
			}
		}

		public void addDataChangedListener(DataChangedListener l) {
			m_DataListeners.add(l);
		}

		public void removeDataChangedListener(DataChangedListener l) {
			m_DataListeners.remove(l);
		}

		public Vector getDataChangedListeners() {
			return m_DataListeners;
		}

		public void addSelectionListener(SelectionListener l) {
			m_SelectionListeners.add(l);
		}

		public void removeSelectionListener(SelectionListener l) {
			m_SelectionListeners.remove(l);
		}

		public Vector getSelectionListeners() {
			return m_SelectionListeners;
		}

		public void addItem(Object item) {
			m_Items.add(item);
			dataChanged(DataChangedListener.ADDED, m_Items.size() - 1);
		}

		public void removeItem(int index) {
			m_Items.remove(index);
			if (m_Selected >= m_Items.size()) {
				m_Selected = m_Items.size() - 1;
			}
			dataChanged(DataChangedListener.REMOVED, index);
		}

		public int indexOf(Object item) {
			return m_Items.indexOf(item);
		}

		private void dataChanged(int type, int index) {
			for (Object l : new Vector(m_DataListeners)) {
				((DataChangedListener) l).dataChanged(type, index);
			}
		}
	}
}
