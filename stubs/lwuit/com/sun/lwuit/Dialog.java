// Stand-in for LWUIT's com.sun.lwuit.Dialog: a Form shown over the form (or dialog) that was on
// screen, which stays painted beneath it. Modal shows block the caller until dispose(); on the
// event thread they keep processing events meanwhile. Command buttons dispose the dialog,
// making their Command the result of the show.
package com.sun.lwuit;

import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;

public class Dialog extends Form {
	public static final int TYPE_INFO = 4;
	Form m_Prev, m_Target = this;
	volatile boolean m_Disposed = true;
	private Command m_Result;
	private long m_Timeout;
	private String m_Position = BorderLayout.CENTER;
	private int[] m_Insets;

	/** The content pane stacks its components from top to bottom. */
	public Dialog() {
		m_Content.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
	}

	public Dialog(String title) {
		setTitle(title);
	}

	/** Modal, packed in the centre. */
	public void show() {
		showDialog();
	}

	public Command showDialog() {
		return showPacked(BorderLayout.CENTER, true);
	}

	public void showModeless() {
		showPacked(BorderLayout.CENTER, false);
	}

	/** At its preferred size, at a BorderLayout position of the display. */
	public Command showPacked(String position, boolean modal) {
		m_Position = position;
		return open(modal);
	}

	/** Modal, inset from the display edges by the given margins. */
	public Command show(int top, int bottom, int left, int right, boolean includeTitle) {
		m_Position = null;
		m_Insets = new int[] {top, bottom, left, right};
		if (!includeTitle) {
			m_Title.setPreferredH(0);
		}
		return open(true);
	}

	/** A modal dialog with the body and a button per command; returns the chosen command. */
	public static Command show(String title, Component body, Command[] cmds, int type, Image icon, long timeout, Object transition) {
		Dialog d = new Dialog(title);
		d.setLayout(new BorderLayout());
		if (icon != null) {
			d.addComponent(BorderLayout.WEST, new Label(icon));
		}
		d.addComponent(BorderLayout.CENTER, body);
		d.placeButtonCommands(cmds);
		d.setTimeout(timeout);
		return d.showDialog();
	}

	/** A modal dialog with the text and an OK button, and a cancel button unless cancelText is null; true on OK. */
	public static boolean show(String title, String text, String okText, String cancelText) {
		Command ok = new Command(okText);
		Command[] cmds = cancelText == null ? new Command[] {ok} : new Command[] {ok, new Command(cancelText)};
		TextArea body = new TextArea(text);
		body.setEditable(false);
		return show(title, body, cmds, TYPE_INFO, null, 0, null) == ok;
	}

	/** The dialog disposes itself this long after each show; 0 never. */
	public void setTimeout(long ms) {
		m_Timeout = ms;
	}

	private Command open(boolean modal) {
		Display d = Display.getInstance();
		synchronized (d) {
			m_Result = null;
			m_Disposed = false;
			Form cur = d.getCurrent();
			if (cur != this) {
				// a dialog already open further down is lifted out of the chain
				for (Form p = cur; p instanceof Dialog; p = ((Dialog) p).m_Prev) {
					if (((Dialog) p).m_Prev == this) {
						((Dialog) p).m_Prev = m_Prev;
					}
				}
				m_Prev = cur;
			}
			d.setCurrent(this);
		}
		if (m_Timeout > 0) {
			final long t = m_Timeout;
			new Thread() {
				public void run() {
					try {
						Thread.sleep(t);
					} catch (InterruptedException e) {
					}
					dispose();
				}
			}.start();
		}
		if (modal) {
			d.waitFor(this);
		}
		return m_Result;
	}

	/** Closes the dialog, showing what was beneath it if it is on screen. */
	public void dispose() {
		Display d = Display.getInstance();
		synchronized (d) {
			if (m_Disposed) {
				return;
			}
			m_Disposed = true;
			if (d.getCurrent() == this) {
				Form p = m_Prev;
				while (p instanceof Dialog && ((Dialog) p).m_Disposed) {
					p = ((Dialog) p).m_Prev;
				}
				d.setCurrent(p);
			}
			d.notifyAll();
		}
	}

	/** BACK closes the menu dialog (the one a form shows for its commands), as LWUIT's does. */
	public void keyPressed(int k) {
		if (k == Display.KEY_BACK && m_Target != this) {
			dispose();
		} else {
			super.keyPressed(k);
		}
	}

	/** Adds a row of buttons, one per command, below the content. */
	protected void placeButtonCommands(Command[] cmds) {
		Container area = new Container(new FlowLayout(CENTER));
		area.setUIID("DialogCommandArea");
		for (final Command c : cmds) {
			Button b = new Button(c.toString());
			b.addActionListener(e -> {
				m_Result = c;
				dispose();
				m_Target.actionCommand(c);
			});
			area.addComponent(b);
		}
		add(BorderLayout.SOUTH, area);
	}

	void place() {
		int dw = Display.getInstance().getDisplayWidth(), dh = Display.getInstance().getDisplayHeight();
		if (m_Position == null) {
			m_X = m_Insets[2];
			m_Y = m_Insets[0];
			m_W = dw - m_Insets[2] - m_Insets[3];
			m_H = dh - m_Insets[0] - m_Insets[1];
			return;
		}
		m_W = Math.min(dw, getPreferredW());
		m_H = Math.min(dh, getPreferredH());
		m_X = BorderLayout.WEST.equals(m_Position) ? 0 : BorderLayout.EAST.equals(m_Position) ? dw - m_W : (dw - m_W) / 2;
		m_Y = BorderLayout.NORTH.equals(m_Position) ? 0 : BorderLayout.SOUTH.equals(m_Position) ? dh - m_H : (dh - m_H) / 2;
	}
}
