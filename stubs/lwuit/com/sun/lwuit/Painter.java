// Stand-in for LWUIT's com.sun.lwuit.Painter (the form glass pane).
package com.sun.lwuit;

import com.sun.lwuit.geom.Rectangle;

public interface Painter {
	void paint(Graphics g, Rectangle rect);
}
