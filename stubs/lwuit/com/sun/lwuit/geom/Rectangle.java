// Stand-in for LWUIT's com.sun.lwuit.geom.Rectangle: the area a Painter paints over.
package com.sun.lwuit.geom;

public class Rectangle {
	public final int x, y, width, height;

	public Rectangle(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}
}
