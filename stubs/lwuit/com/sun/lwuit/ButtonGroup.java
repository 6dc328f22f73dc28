// Stand-in for LWUIT's com.sun.lwuit.ButtonGroup: at most one of its RadioButtons is selected.
package com.sun.lwuit;

import java.util.Vector;

public class ButtonGroup {
	private final Vector<RadioButton> m_Buttons = new Vector<RadioButton>();

	public void add(RadioButton b) {
		m_Buttons.add(b);
		b.m_Group = this;
		if (b.isSelected()) {
			setSelected(b);
		}
	}

	public void clearSelection() {
		setSelected(null);
	}

	public int getButtonCount() {
		return m_Buttons.size();
	}

	public RadioButton getRadioButton(int index) {
		return m_Buttons.get(index);
	}

	/** -1 when none is selected. */
	public int getSelectedIndex() {
		for (int i = 0; i < m_Buttons.size(); i++) {
			if (m_Buttons.get(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}

	public void setSelected(RadioButton b) {
		for (RadioButton r : m_Buttons) {
			r.m_Selected = r == b;
			r.repaint();
		}
	}

	public void setSelected(int index) {
		setSelected(m_Buttons.get(index));
	}
}
