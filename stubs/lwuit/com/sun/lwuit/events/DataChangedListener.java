// Stand-in for LWUIT's com.sun.lwuit.events.DataChangedListener.
package com.sun.lwuit.events;

/**
 * Callback a list model calls with a change type and an item index.
 */
public interface DataChangedListener {
	int CHANGED = 0;
	int ADDED = 1;
	int REMOVED = 2;

	void dataChanged(int type, int index);
}
