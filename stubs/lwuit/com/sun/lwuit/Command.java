// Stand-in for LWUIT's com.sun.lwuit.Command.
package com.sun.lwuit;

public class Command {
	private final String m_Name;
	private final int m_Id;

	public Command(String name) {
		this(name, 0);
	}

	public Command(String name, int id) {
		m_Name = name;
		m_Id = id;
	}

	public int getId() {
		return m_Id;
	}

	/** The name, used as button text. */
	public String toString() {
		return m_Name;
	}
}
