// Stand-in for LWUIT's com.sun.lwuit.Button: a focusable Label that shows its pressed style while
// held. A pointer press calls pressed(); the release calls released() and, when it is still
// over the button, the action listeners (and the form's command listeners if the button has a
// Command). The FIRE key does the same.
package com.sun.lwuit;

import java.util.Vector;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.plaf.Style;

public class Button extends Label {
	private final Vector<ActionListener> m_Listeners = new Vector<ActionListener>();
	private Command m_Command;

	public Button() {
		this("");
	}

	public Button(String text) {
		super(text);
		m_Focusable = true;
	}

	public Button(String text, Image icon) {
		super(icon);
		setText(text);
		m_Focusable = true;
	}

	public Button(Command cmd) {
		this(cmd.toString());
		m_Command = cmd;
	}

	public void setCommand(Command cmd) {
		m_Command = cmd;
		setText(cmd.toString());
	}

	public void addActionListener(ActionListener l) {
		m_Listeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		m_Listeners.remove(l);
	}

	public Style getPressedStyle() {
		return m_Styles[3];
	}

	public void setPressedStyle(Style s) {
		setStyle(3, s);
	}

	public void pressed() {
		m_Pressed = true;
		repaint();
	}

	public void released() {
		m_Pressed = false;
		repaint();
	}

	void pointerPressed(int x, int y) {
		pressed();
	}

	void pointerReleased(int x, int y) {
		released();
		if (componentAt(x, y) == this) {
			fire(x);
		}
	}

	public void keyPressed(int keyCode) {
		if (keyCode == Display.KEY_FIRE) {
			pressed();
			released();
			fire(0);
		}
	}

	void fire(int x) {
		ActionEvent e = new ActionEvent(this, m_Command, x);
		for (ActionListener l : new Vector<ActionListener>(m_Listeners)) {
			l.actionPerformed(e);
		}
		Form f = getComponentForm();
		if (m_Command != null && f != null) {
			f.actionCommand(m_Command);
		}
	}
}
