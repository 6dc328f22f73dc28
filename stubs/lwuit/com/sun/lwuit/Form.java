// Stand-in for LWUIT's com.sun.lwuit.Form: a full-screen Container with a title area and a
// scrollable content pane that receives the Container calls. show() only hands the form to
// Display, which shows it on the event thread. The form owns the focus, dispatches pointer and
// key input and offers its commands in a menu dialog on the Android menu key.
// Keys: a key goes to the focused component (or, when none has focus, the first component of
// the content pane) and then to each of its parents below the form. UP and DOWN move the focus
// unless a List has it; BACK runs the back command when one is set.
package com.sun.lwuit;

import java.util.Vector;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.geom.Rectangle;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.Layout;
import com.sun.lwuit.plaf.Style;

public class Form extends Container {
	final Label m_Title = new Label() {
		Dimension contentSize() {
			return getText().length() == 0 ? new Dimension(0, 0) : super.contentSize();
		}
	};
	final Container m_Content = new Container();
	Component m_Focused;
	private Component m_PointerTarget;
	private boolean m_Dragged, m_FocusScrolling = true;
	private int m_LastY;
	private Command m_BackCommand;
	private Painter m_GlassPane;
	private final Vector<Command> m_Commands = new Vector<Command>();
	private final Vector<ActionListener> m_CommandListeners = new Vector<ActionListener>(), m_DragListeners = new Vector<ActionListener>(), m_ReleaseListeners = new Vector<ActionListener>();

	public Form() {
		super(new BorderLayout());
		m_Title.setUIID("Title");
		add(BorderLayout.NORTH, m_Title);
		add(BorderLayout.CENTER, m_Content);
		m_Content.setScrollableY(true);
	}

	/** Makes this the form on screen; the switch itself happens on the event thread. */
	public void show() {
		Display.getInstance().setCurrent(this);
	}

	/** True while this form is the one on screen. */
	public boolean isVisible() {
		return Display.getInstance().getCurrent() == this;
	}

	/** Called on the event thread each time the form comes on screen. */
	protected void showNotify() {
	}

	public void setTitle(String title) {
		m_Title.setText(title);
	}

	public String getTitle() {
		return m_Title.getText();
	}

	public Label getTitleArea() {
		return m_Title;
	}

	public Container getContentPane() {
		return m_Content;
	}

	public void addComponent(Component c) {
		m_Content.addComponent(c);
	}

	public void addComponent(Object constraint, Component c) {
		m_Content.addComponent(constraint, c);
	}

	public void removeComponent(Component c) {
		m_Content.removeComponent(c);
	}

	public void removeAll() {
		m_Content.removeAll();
	}

	public void setLayout(Layout layout) {
		m_Content.setLayout(layout);
	}

	public int getComponentCount() {
		return m_Content.getComponentCount();
	}

	public Component getComponentAt(int index) {
		return m_Content.getComponentAt(index);
	}

	public boolean contains(Component c) {
		return m_Content.contains(c);
	}

	public void setScrollableY(boolean s) {
		m_Content.setScrollableY(s);
	}

	public void setScrollableX(boolean s) {
		m_Content.setScrollableX(s);
	}

	/** Sizes the form to the display and lays out everything in it. */
	public void layoutContainer() {
		place();
		layoutTree();
	}

	void place() {
		m_X = 0;
		m_Y = 0;
		m_W = Display.getInstance().getDisplayWidth();
		m_H = Display.getInstance().getDisplayHeight();
	}

	void paintBody(Graphics g, Style s) {
		super.paintBody(g, s);
		if (m_GlassPane != null) {
			m_GlassPane.paint(g, new Rectangle(0, 0, m_W, m_H));
		}
	}

	/** Painted over the form; null removes it. */
	public void setGlassPane(Painter p) {
		m_GlassPane = p;
		repaint();
	}

	public Painter getGlassPane() {
		return m_GlassPane;
	}

	public void addCommand(Command c) {
		m_Commands.add(c);
	}

	public void removeAllCommands() {
		m_Commands.clear();
	}

	public void setBackCommand(Command c) {
		m_BackCommand = c;
	}

	public void addCommandListener(ActionListener l) {
		m_CommandListeners.add(l);
	}

	public void removeCommandListener(ActionListener l) {
		m_CommandListeners.remove(l);
	}

	/** Tells the command listeners that cmd was chosen. */
	protected void actionCommand(Command cmd) {
		fire(m_CommandListeners, new ActionEvent(cmd, cmd, 0));
	}

	public void addPointerDraggedListener(ActionListener l) {
		m_DragListeners.add(l);
	}

	public void removePointerDraggedListener(ActionListener l) {
		m_DragListeners.remove(l);
	}

	public void addPointerReleasedListener(ActionListener l) {
		m_ReleaseListeners.add(l);
	}

	public void removePointerReleasedListener(ActionListener l) {
		m_ReleaseListeners.remove(l);
	}

	private static void fire(Vector<ActionListener> listeners, ActionEvent e) {
		for (ActionListener l : new Vector<ActionListener>(listeners)) {
			l.actionPerformed(e);
		}
	}

	/** When on, a component that takes the focus is scrolled into view. */
	public void setFocusScrolling(boolean s) {
		m_FocusScrolling = s;
	}

	public void scrollComponentToVisible(Component c) {
		for (Container p = c == null ? null : c.m_Parent; p != null; p = p.m_Parent) {
			if (p.m_ScrollableY || p.m_ScrollableX) {
				p.scrollRectToVisible(0, 0, c.m_W, c.m_H, c);
				return;
			}
		}
	}

	void setFocused(Component c) {
		Component old = m_Focused;
		if (old == c) {
			return;
		}
		m_Focused = c;
		if (old != null) {
			old.m_Focus = false;
			old.fireFocus(false);
		}
		if (c != null) {
			c.m_Focus = true;
			c.fireFocus(true);
			if (m_FocusScrolling) {
				scrollComponentToVisible(c);
			}
		}
		repaint();
	}

	/** Drops focus and pointer state held by a component that left the form. */
	void removed(Component c) {
		if (m_Focused != null && (m_Focused == c || c instanceof Container && ((Container) c).contains(m_Focused))) {
			m_Focused.m_Focus = false;
			m_Focused = null;
		}
		if (m_PointerTarget == c) {
			m_PointerTarget = null;
		}
	}

	/** The focusable components, in tree order. */
	private static void focusables(Container c, Vector<Component> out) {
		for (int i = 0; i < c.m_Kids.size(); i++) {
			Component k = c.m_Kids.get(i);
			if (k.isVisible() && k.isEnabled()) {
				if (k.m_Focusable) {
					out.add(k);
				}
				if (k instanceof Container) {
					focusables((Container) k, out);
				}
			}
		}
	}

	private void moveFocus(int step) {
		Vector<Component> all = new Vector<Component>();
		focusables(m_Content, all);
		if (!all.isEmpty()) {
			int i = all.indexOf(m_Focused);
			setFocused(all.get(i < 0 ? 0 : Math.max(0, Math.min(all.size() - 1, i + step))));
		}
	}

	/** Focuses the first focusable component if nothing has focus. */
	void initFocus() {
		if (m_Focused == null) {
			moveFocus(0);
		}
	}

	public void keyPressed(int k) {
		if (k == Display.KEY_MENU && !m_Commands.isEmpty()) {
			Dialog menu = new Dialog();
			menu.m_Target = this;
			menu.placeButtonCommands(m_Commands.toArray(new Command[0]));
			menu.showPacked(BorderLayout.SOUTH, false);
		} else if (k == Display.KEY_BACK && m_BackCommand != null) {
			actionCommand(m_BackCommand);
		} else if ((k == Display.KEY_UP || k == Display.KEY_DOWN) && !(m_Focused instanceof List)) {
			moveFocus(k == Display.KEY_UP ? -1 : 1);
		} else {
			Component t = m_Focused != null ? m_Focused : m_Content.m_Kids.isEmpty() ? null : m_Content.m_Kids.get(0);
			for (; t != null && t != this && t != m_Content; t = t.m_Parent) {
				t.keyPressed(k);
			}
		}
	}

	/** Pointer input at absolute x, y: 0 pressed, 1 dragged, 2 released. */
	void pointer(int type, int x, int y) {
		if (type == 0) {
			m_LastY = y;
			m_Dragged = false;
			Component c = componentAt(x, y);
			m_PointerTarget = c != null && c.isEnabled() ? c : null;
			if (m_PointerTarget != null) {
				if (c.m_Focusable) {
					setFocused(c);
				}
				c.pointerPressed(x, y);
			}
		} else if (type == 1) {
			fire(m_DragListeners, new ActionEvent(this, null, x));
			for (Component c = m_PointerTarget; c != null; c = c.m_Parent) {
				if (c.scrollBy(m_LastY - y)) {
					m_Dragged = true;
					break;
				}
			}
			m_LastY = y;
		} else {
			fire(m_ReleaseListeners, new ActionEvent(this, null, x));
			Component c = m_PointerTarget;
			m_PointerTarget = null;
			if (c != null) {
				// a drag that scrolled is no click: the release counts as outside
				c.pointerReleased(m_Dragged ? -1 : x, m_Dragged ? -1 : y);
			}
		}
	}
}
