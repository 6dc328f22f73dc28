// Stand-in for LWUIT's com.sun.lwuit.ComboBox: a List showing only its selected row. A tap (or
// FIRE) opens the list from createPopupList() in a dialog; choosing a row there selects it in the
// shared model, closes the dialog and fires the combo box's action listeners.
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.plaf.Style;

public class ComboBox extends List {
	public ComboBox() {
	}

	public ComboBox(Object[] items) {
		super(items);
	}

	/** A list on the same model with the same renderer. */
	protected List createPopupList() {
		List l = new List();
		l.setModel(getModel());
		l.setRenderer(m_Renderer);
		return l;
	}

	private Component selectedRow() {
		int i = getSelectedIndex();
		return i >= 0 && i < size() ? row(i) : null;
	}

	Dimension contentSize() {
		Component c = selectedRow();
		return c == null ? new Dimension(0, getStyle().getFont().getHeight()) : c.getPreferredSize();
	}

	void paintBody(Graphics g, Style s) {
		Component c = selectedRow();
		if (c != null) {
			paintRow(g, s, c, s.getPadding(TOP), m_H - s.getPadding(TOP) - s.getPadding(BOTTOM));
		}
	}

	boolean scrollBy(int dy) {
		return false;
	}

	void pointerReleased(int x, int y) {
		if (componentAt(x, y) == this) {
			popup();
		}
	}

	public void keyPressed(int keyCode) {
		if (keyCode == Display.KEY_FIRE) {
			popup();
		} else {
			super.keyPressed(keyCode);
		}
	}

	private void popup() {
		final List l = createPopupList();
		final Dialog d = new Dialog();
		d.setLayout(new BorderLayout());
		d.addComponent(BorderLayout.CENTER, l);
		l.addActionListener(e -> {
			d.dispose();
			repaint();
			fireAction(0);
		});
		d.showPacked(BorderLayout.CENTER, false);
	}
}
