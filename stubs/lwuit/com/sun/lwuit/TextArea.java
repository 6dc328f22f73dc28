// Stand-in for LWUIT's com.sun.lwuit.TextArea: text wrapped into rows at word boundaries (and at
// line breaks) once it has a width, a preferred size of columns x rows (a one-row area at least as
// wide as its text, as LWUIT's; more rows when it grows by content), and
// editing by keys when focused and editable: characters are added at the end, DELETE removes the
// last one, CLEAR empties the text. NUMERIC takes digits only; PASSWORD shows '*'.
package com.sun.lwuit;

import java.util.Vector;

import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;

public class TextArea extends Component {
	public static final int ANY = 0;
	public static final int NUMERIC = 2;
	public static final int PASSWORD = 0x10000;
	private static final int ROWS_GAP = 2;
	String m_Text = "";
	private int m_Rows, m_Cols, m_Constraint, m_MaxSize = Integer.MAX_VALUE;
	private boolean m_Editable = true, m_Grow = true;
	boolean m_SingleLine;
	final Vector<DataChangedListener> m_DataListeners = new Vector<DataChangedListener>();
	private final Vector<String> m_Lines = new Vector<String>();

	public TextArea() {
		this("");
	}

	public TextArea(String text) {
		this(text, 1, 20, ANY);
	}

	/** The text never gets longer than maxSize characters by typing. */
	public TextArea(String text, int maxSize) {
		this(text);
		m_MaxSize = maxSize;
	}

	public TextArea(String text, int rows, int cols) {
		this(text, rows, cols, ANY);
	}

	public TextArea(String text, int rows, int cols, int constraint) {
		m_Rows = rows;
		m_Cols = cols;
		m_Constraint = constraint;
		m_Focusable = true;
		m_Text = text == null ? "" : text;
	}

	public TextArea(int rows, int cols) {
		this("", rows, cols, ANY);
	}

	public TextArea(int rows, int cols, int constraint) {
		this("", rows, cols, constraint);
	}

	public void setText(String text) {
		setText(text, true);
	}

	/** notify false sets the text without telling the data-changed listeners. */
	public void setText(String text, boolean notify) {
		m_Text = text == null ? "" : text;
		if (notify) {
			fireDataChanged(DataChangedListener.CHANGED, -1);
		}
		repaint();
	}

	public String getText() {
		return m_Text;
	}

	public void setEditable(boolean e) {
		m_Editable = e;
	}

	public void setColumns(int cols) {
		m_Cols = cols;
	}

	public void setRows(int rows) {
		m_Rows = rows;
	}

	/** Any value is kept; NUMERIC and PASSWORD change typing and display. */
	public void setConstraint(int c) {
		m_Constraint = c;
	}

	/** When on, the preferred height has room for every wrapped row, not just the set rows. */
	public void setGrowByContent(boolean g) {
		m_Grow = g;
	}

	/** A single-line text area does not wrap. */
	public void setSingleLineTextArea(boolean s) {
		m_SingleLine = s;
	}

	/** Pixels between rows. */
	public int getRowsGap() {
		return ROWS_GAP;
	}

	/** No scroll bar is drawn either way. */
	public void setScrollVisible(boolean v) {
	}

	protected void initRowString() {
		initRowString(getStyle());
	}

	/** Wraps the text into rows that fit the width with the font of the given style (not before it has a width). */
	protected void initRowString(Style s) {
		Font f = s.getFont();
		int w = m_W - s.getPadding(LEFT) - s.getPadding(RIGHT);
		m_Lines.clear();
		String text = (m_Constraint & PASSWORD) != 0 ? m_Text.replaceAll(".", "*") : m_Text;
		for (String para : text.split("\n", -1)) {
			if (m_SingleLine || w <= 0) {
				m_Lines.add(para);
				continue;
			}
			while (f.stringWidth(para) > w && para.length() > 1) {
				int cut = para.length() - 1;
				while (cut > 1 && f.stringWidth(para.substring(0, cut)) > w) {
					cut--;
				}
				int space = para.lastIndexOf(' ', cut);
				cut = space > 0 ? space + 1 : cut;
				m_Lines.add(para.substring(0, cut).trim());
				para = para.substring(cut);
			}
			m_Lines.add(para);
		}
	}

	Dimension contentSize() {
		initRowString();
		int rows = m_Grow ? Math.max(m_Rows, m_Lines.size()) : m_Rows;
		Font f = getStyle().getFont();
		return new Dimension(Math.max(m_Rows == 1 ? f.stringWidth(m_Text) : 0, m_Cols * f.charWidth('W')), Math.max(1, rows) * (f.getHeight() + ROWS_GAP));
	}

	void paintBody(Graphics g, Style s) {
		initRowString();
		Font f = s.getFont();
		int l = s.getPadding(LEFT), w = m_W - l - s.getPadding(RIGHT), y = s.getPadding(TOP);
		for (String line : m_Lines) {
			drawText(g, s, line, alignX(s, l, w, f.stringWidth(line)), y);
			y += f.getHeight() + ROWS_GAP;
		}
	}

	public void keyPressed(int keyCode) {
		int n = m_Text.length();
		if (!m_Editable || !m_Focus) {
			return;
		}
		if (keyCode == Display.KEY_DELETE && n > 0) {
			m_Text = m_Text.substring(0, n - 1);
			fireDataChanged(DataChangedListener.REMOVED, n - 1);
		} else if (keyCode == Display.KEY_CLEAR) {
			setText("");
		} else if ((keyCode >= 32 || keyCode == '\n' && !m_SingleLine) && n < m_MaxSize && accept((char) keyCode)) {
			m_Text += convert((char) keyCode);
			fireDataChanged(DataChangedListener.ADDED, n);
		}
		repaint();
	}

	boolean accept(char c) {
		return (m_Constraint & 0xFFFF) != NUMERIC || Character.isDigit(c) || c == '-' && m_Text.length() == 0;
	}

	char convert(char c) {
		return c;
	}

	void fireDataChanged(int type, int index) {
		for (DataChangedListener l : new Vector<DataChangedListener>(m_DataListeners)) {
			l.dataChanged(type, index);
		}
	}
}
