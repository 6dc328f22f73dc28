// Stand-in for LWUIT's com.sun.lwuit.CheckBox: a Button with a box that each click toggles
// before the action listeners run.
package com.sun.lwuit;

public class CheckBox extends Button {
	public CheckBox() {
		m_Mark = 1;
	}

	public boolean isSelected() {
		return m_Selected;
	}

	public void setSelected(boolean s) {
		m_Selected = s;
		repaint();
	}

	void fire(int x) {
		setSelected(!m_Selected);
		super.fire(x);
	}
}
