// Stand-in for LWUIT's com.sun.lwuit.Component: bounds relative to the parent, preferred size,
// one Style per state (unselected, selected = focused, disabled, pressed) taken from the theme
// by UIID, painting of background, border and content, focus, and the pointer and key hooks
// the toolkit's own subclasses use.
package com.sun.lwuit;

import java.util.Vector;

import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.plaf.UIManager;

public class Component {
	public static final int TOP = 0;
	public static final int LEFT = 1;
	public static final int BOTTOM = 2;
	public static final int RIGHT = 3;
	public static final int CENTER = 4;
	private static final String[] STATES = {"", "sel#", "dis#", "press#"};

	int m_X, m_Y, m_W, m_H;
	private int m_PrefW = -1, m_PrefH = -1;
	Container m_Parent;
	final Style[] m_Styles = new Style[4];
	private String m_UIID;
	boolean m_Focusable, m_Focus, m_Pressed;
	private boolean m_Enabled = true, m_Visible = true;
	private String m_Name;
	private Vector<FocusListener> m_FocusListeners = new Vector<FocusListener>();

	public Component() {
		Class<?> c = getClass();
		while (!c.getName().startsWith("com.sun.lwuit.")) {
			c = c.getSuperclass();
		}
		m_UIID = c.getSimpleName();
		refreshTheme();
	}

	public Style getStyle() {
		return m_Styles[!m_Enabled ? 2 : m_Pressed ? 3 : m_Focus ? 1 : 0];
	}

	public Style getUnselectedStyle() {
		return m_Styles[0];
	}

	public Style getSelectedStyle() {
		return m_Styles[1];
	}

	public Style getDisabledStyle() {
		return m_Styles[2];
	}

	/** Same as setUnselectedStyle. */
	public void setStyle(Style s) {
		setUnselectedStyle(s);
	}

	/** null puts back the theme's style. */
	public void setUnselectedStyle(Style s) {
		setStyle(0, s);
	}

	public void setSelectedStyle(Style s) {
		setStyle(1, s);
	}

	public void setDisabledStyle(Style s) {
		setStyle(2, s);
	}

	void setStyle(int state, Style s) {
		m_Styles[state] = s != null ? s : UIManager.getInstance().getComponentStyle(m_UIID, STATES[state]);
	}

	/** Gives the component the theme's styles for the UIID. */
	public void setUIID(String id) {
		m_UIID = id;
		refreshTheme();
	}

	public void refreshTheme() {
		for (int i = 0; i < 4; i++) {
			setStyle(i, null);
		}
	}

	public void setName(String name) {
		m_Name = name;
	}

	public String toString() {
		return m_UIID + (m_Name != null ? " " + m_Name : "");
	}

	/** Renderer components are painted by their List, and never hold focus. */
	public void setCellRenderer(boolean r) {
		if (r) {
			m_Focusable = false;
		}
	}

	public int getX() {
		return m_X;
	}

	public int getY() {
		return m_Y;
	}

	public void setX(int x) {
		m_X = x;
	}

	public void setY(int y) {
		m_Y = y;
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

	public void setHeight(int h) {
		m_H = h;
	}

	public void setSize(Dimension d) {
		m_W = d.getWidth();
		m_H = d.getHeight();
	}

	public int getAbsoluteX() {
		return m_Parent == null ? m_X : m_Parent.getAbsoluteX() - m_Parent.m_ScrollX + m_X;
	}

	public int getAbsoluteY() {
		return m_Parent == null ? m_Y : m_Parent.getAbsoluteY() - m_Parent.m_ScrollY + m_Y;
	}

	/** A size set with setPreferred* wins over the computed one. */
	public int getPreferredW() {
		return m_PrefW >= 0 ? m_PrefW : calcPreferredSize().getWidth();
	}

	public int getPreferredH() {
		return m_PrefH >= 0 ? m_PrefH : calcPreferredSize().getHeight();
	}

	public void setPreferredW(int w) {
		m_PrefW = w;
	}

	public void setPreferredH(int h) {
		m_PrefH = h;
	}

	public Dimension getPreferredSize() {
		return new Dimension(getPreferredW(), getPreferredH());
	}

	public void setPreferredSize(Dimension d) {
		m_PrefW = d.getWidth();
		m_PrefH = d.getHeight();
	}

	/** The content size plus padding. */
	protected Dimension calcPreferredSize() {
		Dimension d = contentSize();
		Style s = getStyle();
		return new Dimension(d.getWidth() + s.getPadding(LEFT) + s.getPadding(RIGHT), d.getHeight() + s.getPadding(TOP) + s.getPadding(BOTTOM));
	}

	Dimension contentSize() {
		return new Dimension(0, 0);
	}

	/** The size of the whole content with padding, also before layout (explicit preferred sizes aside). */
	public Dimension getScrollDimension() {
		return calcPreferredSize();
	}

	public Container getParent() {
		return m_Parent;
	}

	public Form getComponentForm() {
		Component c = this;
		while (c != null && !(c instanceof Form)) {
			c = c.m_Parent;
		}
		return (Form) c;
	}

	public void removeFromParent() {
		if (m_Parent != null) {
			m_Parent.removeComponent(this);
		}
	}

	/**
	 * Asks the event thread to paint the screen again. A component on no form (such as a list cell
	 * renderer, changed while the list paints) has nothing on screen to repaint.
	 */
	public void repaint() {
		if (getComponentForm() != null) {
			Display.getInstance().repaint();
		}
	}

	/** Paints the component at its position in the current translation of g, clipped to its bounds as LWUIT's. */
	public void paintComponent(Graphics g) {
		if (!m_Visible || m_W <= 0 || m_H <= 0) {
			return;
		}
		g.translate(m_X, m_Y);
		g.clip(0, 0, m_W, m_H);
		Style s = getStyle();
		if (s.getBgImage() != null) {
			g.drawImage(s.getBgImage(), 0, 0, m_W, m_H);
		} else if (s.getBgTransparency() > 0) {
			g.setColor(s.getBgColor());
			g.fillRect(0, 0, m_W, m_H, (byte) s.getBgTransparency());
		}
		Border b = s.getBorder();
		if (b != null) {
			b.paint(g, s, m_W, m_H);
		}
		g.setColor(s.getFgColor());
		paintBody(g, s);
		g.unclip();
		g.translate(-m_X, -m_Y);
	}

	/** Paints the content at 0,0 in the component's own coordinates. */
	void paintBody(Graphics g, Style s) {
	}

	/** Where content of width used starts in the width w from x, by the style's alignment. */
	static int alignX(Style s, int x, int w, int used) {
		return s.getAlignment() == CENTER ? x + (w - used) / 2 : s.getAlignment() == RIGHT ? x + w - used : x;
	}

	/** Draws one line of text with its top left at x, y. */
	static void drawText(Graphics g, Style s, String text, int x, int y) {
		Font f = s.getFont();
		g.drawString(text, x, y, f);
		if (s.isStrikeThru()) {
			g.fillRect(x, y + f.getHeight() / 2, f.stringWidth(text), 1);
		}
	}

	void layoutTree() {
	}

	/** The deepest visible component at the absolute point, or null. */
	Component componentAt(int x, int y) {
		int ax = getAbsoluteX(), ay = getAbsoluteY();
		return m_Visible && x >= ax && y >= ay && x < ax + m_W && y < ay + m_H ? this : null;
	}

	boolean scrollBy(int dy) {
		return false;
	}

	void pointerPressed(int x, int y) {
	}

	void pointerReleased(int x, int y) {
	}

	public void setFocus(boolean f) {
		m_Focus = f;
	}

	public boolean hasFocus() {
		return m_Focus;
	}

	/** Gives this component the focus of its form. */
	public void requestFocus() {
		Form f = getComponentForm();
		if (f != null) {
			f.setFocused(this);
		}
	}

	void fireFocus(boolean gained) {
		for (FocusListener l : new Vector<FocusListener>(m_FocusListeners)) {
			if (gained) {
				l.focusGained(this);
			} else {
				l.focusLost(this);
			}
		}
	}

	public void setFocusable(boolean f) {
		m_Focusable = f;
	}

	public void addFocusListener(FocusListener l) {
		m_FocusListeners.add(l);
	}

	/** A component that handles input takes keys once focused, so it is made focusable. */
	public void setHandlesInput(boolean h) {
		setFocusable(h || m_Focusable);
	}

	/** The focused component gets the key first, then its parents (see Form.keyPressed). */
	public void keyPressed(int keyCode) {
	}

	public void setEnabled(boolean e) {
		m_Enabled = e;
		repaint();
	}

	public boolean isEnabled() {
		return m_Enabled;
	}

	/** A hidden component keeps its place in the layout but is neither painted nor touched. */
	public void setVisible(boolean v) {
		m_Visible = v;
		repaint();
	}

	public boolean isVisible() {
		return m_Visible;
	}
}
