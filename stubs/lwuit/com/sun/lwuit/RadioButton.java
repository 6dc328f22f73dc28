// Stand-in for LWUIT's com.sun.lwuit.RadioButton: a Button with a round mark; a click selects it
// (and deselects the others of its ButtonGroup) before the action listeners run.
package com.sun.lwuit;

public class RadioButton extends Button {
	ButtonGroup m_Group;

	public RadioButton(String text) {
		super(text);
		m_Mark = 2;
	}

	public boolean isSelected() {
		return m_Selected;
	}

	public void setSelected(boolean s) {
		if (s && m_Group != null) {
			m_Group.setSelected(this);
		} else {
			m_Selected = s;
			repaint();
		}
	}

	void fire(int x) {
		setSelected(true);
		super.fire(x);
	}
}
