// Stand-in for LWUIT's com.sun.lwuit.events.SelectionListener.
package com.sun.lwuit.events;

public interface SelectionListener {
	void selectionChanged(int oldSelected, int newSelected);
}
