// Stand-in for LWUIT's com.sun.lwuit.events.FocusListener.
package com.sun.lwuit.events;

import com.sun.lwuit.Component;

public interface FocusListener {
	void focusGained(Component cmp);

	void focusLost(Component cmp);
}
