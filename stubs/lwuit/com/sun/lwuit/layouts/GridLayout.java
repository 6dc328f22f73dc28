// Stand-in for LWUIT's com.sun.lwuit.layouts.GridLayout: equal cells, filled row by row; rows are
// added when there are more children than cells.
package com.sun.lwuit.layouts;

import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

public class GridLayout extends Layout {
	private final int m_Rows, m_Cols;

	public GridLayout(int rows, int cols) {
		m_Rows = rows;
		// A column count below one becomes one here, and any row count is accepted; LWUIT's
		// GridLayout throws IllegalArgumentException when rows or columns are not positive.
		m_Cols = Math.max(1, cols);
	}

	private int rows(Container c) {
		return Math.max(m_Rows, (c.getComponentCount() + m_Cols - 1) / m_Cols);
	}

	public void layoutContainer(Container c, int x, int y, int w, int h) {
		int rows = Math.max(1, rows(c));
		for (int i = 0; i < c.getComponentCount(); i++) {
			int col = i % m_Cols, row = i / m_Cols;
			place(c.getComponentAt(i), x + col * w / m_Cols, y + row * h / rows, (col + 1) * w / m_Cols - col * w / m_Cols, (row + 1) * h / rows - row * h / rows);
		}
	}

	public Dimension getPreferredSize(Container c) {
		int w = 0, h = 0;
		for (int i = 0; i < c.getComponentCount(); i++) {
			w = Math.max(w, prefW(c.getComponentAt(i)));
			h = Math.max(h, prefH(c.getComponentAt(i)));
		}
		return new Dimension(w * m_Cols, h * rows(c));
	}
}
