// Stand-in for LWUIT's com.sun.lwuit.events.ActionEvent.
package com.sun.lwuit.events;

import com.sun.lwuit.Command;

public class ActionEvent {
	private final Object m_Source;
	private final Command m_Command;
	private final int m_X;

	public ActionEvent(Object source, Command cmd, int x) {
		m_Source = source;
		m_Command = cmd;
		m_X = x;
	}

	/** The Button, List or Form that fired, or the Command for command events. */
	public Object getSource() {
		return m_Source;
	}

	public Command getCommand() {
		return m_Command;
	}

	/** The pointer x of pointer events. */
	public int getX() {
		return m_X;
	}
}
