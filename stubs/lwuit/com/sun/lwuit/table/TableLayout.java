// Stand-in for LWUIT's com.sun.lwuit.table.TableLayout: children fill a grid of the given columns
// row by row in the order added, skipping cells taken by earlier spans; rows are added as
// needed. Columns and rows get the preferred size of their single-span cells (spans widen their
// last column or row); spare width goes to the last column, missing width is taken from all
// columns in proportion. A cell fills its area unless its constraint sets a horizontal
// alignment.
package com.sun.lwuit.table;

import java.util.ArrayList;
import java.util.Map;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.Layout;

public class TableLayout extends Layout {
	private final int m_Rows, m_Cols;

	public static class Constraint {
		int m_HSpan = 1, m_VSpan = 1, m_HAlign = -1;
		/** Set on the placed copies only. */
		int m_Row, m_Col;

		public void setHorizontalSpan(int s) {
			m_HSpan = Math.max(1, s);
		}

		public void setVerticalSpan(int s) {
			m_VSpan = Math.max(1, s);
		}

		public void setHorizontalAlign(int a) {
			m_HAlign = a;
		}
	}

	public TableLayout(int rows, int cols) {
		m_Rows = rows;
		m_Cols = Math.max(1, cols);
	}

	public Constraint createConstraint() {
		return new Constraint();
	}

	/** The column the next component added will take. */
	public int getNextColumn() {
		ArrayList<boolean[]> used = new ArrayList<boolean[]>();
		cells(null, used);
		return next(used, new int[1]);
	}

	/** Places the components of c (of every container if null); returns them with their cells. */
	private ArrayList<Object[]> cells(Container c, ArrayList<boolean[]> used) {
		ArrayList<Object[]> out = new ArrayList<Object[]>();
		for (Map.Entry<Component, Object> e : m_Constraints.entrySet()) {
			if (c != null && e.getKey().getParent() != c) {
				continue;
			}
			Constraint k = e.getValue() instanceof Constraint ? (Constraint) e.getValue() : new Constraint();
			int[] row = new int[1];
			int col = next(used, row);
			for (int r = row[0]; r < row[0] + k.m_VSpan; r++) {
				while (used.size() <= r) {
					used.add(new boolean[m_Cols]);
				}
				for (int i = col; i < Math.min(m_Cols, col + k.m_HSpan); i++) {
					used.get(r)[i] = true;
				}
			}
			Constraint copy = new Constraint();
			copy.m_HSpan = Math.min(k.m_HSpan, m_Cols - col);
			copy.m_VSpan = k.m_VSpan;
			copy.m_HAlign = k.m_HAlign;
			copy.m_Row = row[0];
			copy.m_Col = col;
			out.add(new Object[] {e.getKey(), copy});
		}
		return out;
	}

	/** The first free cell: returns its column and puts its row in row[0]. */
	private int next(ArrayList<boolean[]> u, int[] row) {
		for (int r = 0;; r++) {
			if (r >= u.size()) {
				row[0] = r;
				return 0;
			}
			for (int i = 0; i < m_Cols; i++) {
				if (!u.get(r)[i]) {
					row[0] = r;
					return i;
				}
			}
		}
	}

	private int[][] sizes(ArrayList<Object[]> cells) {
		int rows = m_Rows;
		for (Object[] o : cells) {
			Constraint k = (Constraint) o[1];
			rows = Math.max(rows, k.m_Row + k.m_VSpan);
		}
		int[] w = new int[m_Cols], h = new int[rows];
		for (int pass = 0; pass < 2; pass++) {
			for (Object[] o : cells) {
				Component c = (Component) o[0];
				Constraint k = (Constraint) o[1];
				if ((k.m_HSpan == 1) == (pass == 0)) {
					int have = 0;
					for (int i = k.m_Col; i < k.m_Col + k.m_HSpan; i++) {
						have += w[i];
					}
					w[k.m_Col + k.m_HSpan - 1] += Math.max(0, prefW(c) - have);
				}
				if ((k.m_VSpan == 1) == (pass == 0)) {
					int have = 0;
					for (int i = k.m_Row; i < k.m_Row + k.m_VSpan; i++) {
						have += h[i];
					}
					h[k.m_Row + k.m_VSpan - 1] += Math.max(0, prefH(c) - have);
				}
			}
		}
		return new int[][] {w, h};
	}

	public void layoutContainer(Container c, int x, int y, int width, int height) {
		ArrayList<Object[]> cells = cells(c, new ArrayList<boolean[]>());
		int[][] s = sizes(cells);
		int[] w = s[0], h = s[1];
		fit(w, width);
		for (Object[] o : cells) {
			Component cmp = (Component) o[0];
			Constraint k = (Constraint) o[1];
			int cx = x, cy = y, cw = 0, ch = 0;
			for (int i = 0; i < k.m_Col; i++) {
				cx += w[i];
			}
			for (int i = 0; i < k.m_Row; i++) {
				cy += h[i];
			}
			for (int i = k.m_Col; i < k.m_Col + k.m_HSpan; i++) {
				cw += w[i];
			}
			for (int i = k.m_Row; i < k.m_Row + k.m_VSpan; i++) {
				ch += h[i];
			}
			if (k.m_HAlign >= 0 && prefW(cmp) < cw) {
				int pw = prefW(cmp);
				cx += k.m_HAlign == Component.RIGHT ? cw - pw : k.m_HAlign == Component.CENTER ? (cw - pw) / 2 : 0;
				cw = pw;
			}
			place(cmp, cx, cy, cw, ch);
		}
	}

	private static void fit(int[] w, int width) {
		int sum = 0;
		for (int v : w) {
			sum += v;
		}
		if (sum < width) {
			w[w.length - 1] += width - sum;
		} else if (sum > width && sum > 0) {
			for (int i = 0; i < w.length; i++) {
				w[i] = w[i] * width / sum;
			}
		}
	}

	public Dimension getPreferredSize(Container c) {
		int[][] s = sizes(cells(c, new ArrayList<boolean[]>()));
		int w = 0, h = 0;
		for (int v : s[0]) {
			w += v;
		}
		for (int v : s[1]) {
			h += v;
		}
		return new Dimension(w, h);
	}
}
