// Stand-in for LWUIT's com.sun.lwuit.geom.Dimension.
package com.sun.lwuit.geom;

public class Dimension {
	private int m_W;
	/**
	 * No setHeight in this stub, unlike LWUIT's Dimension.
	 */
	private final int m_H;

	public Dimension(int w, int h) {
		m_W = w;
		m_H = h;
	}

	public int getWidth() {
		return m_W;
	}

	public int getHeight() {
		return m_H;
	}

	public void setWidth(int w) {
		m_W = w;
	}
}
