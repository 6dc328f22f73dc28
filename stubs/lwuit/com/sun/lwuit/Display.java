// Stand-in for LWUIT's com.sun.lwuit.Display: the one event thread (the only thread that lays
// out and paints) runs callSerially work, input and repaints in order; the current form; the
// display size from the AndroidView. Android key codes arrive translated by AndroidView.
package com.sun.lwuit;

import java.util.LinkedList;

import com.sun.lwuit.impl.ImplementationFactory;
import com.sun.lwuit.impl.android.AndroidImplementation;

public class Display {
	static final int KEY_FIRE = -23450, KEY_MENU = -23451, KEY_BACK = -23452, KEY_DELETE = -23453, KEY_CLEAR = -23454,
			KEY_UP = -23458, KEY_DOWN = -23459;
	private static final Display s_Instance = new Display();
	private AndroidImplementation m_Impl;
	private Thread m_EventThread;
	private volatile Form m_Current;
	private final LinkedList<Runnable> m_Queue = new LinkedList<Runnable>();
	private boolean m_Dirty;

	/**
	 * On the first call: creates the Android implementation, shows its view on the current
	 * LWUITActivity, waits until the view is on screen and starts the event thread. Later calls
	 * do nothing. Must not run on the Android UI thread.
	 */
	public static void init(Object midlet) {
		Display d = s_Instance;
		synchronized (d) {
			if (d.m_Impl != null) {
				return;
			}
			d.m_Impl = (AndroidImplementation) ImplementationFactory.getInstance().createImplementation();
		}
		d.m_Impl.init();
		d.m_EventThread = new Thread("LWUIT") {
			public void run() {
				s_Instance.loop(null);
			}
		};
		d.m_EventThread.setDaemon(true);
		d.m_EventThread.start();
	}

	public static Display getInstance() {
		return s_Instance;
	}

	/** Runs r on the event thread after the work queued before it. */
	public void callSerially(Runnable r) {
		synchronized (this) {
			m_Queue.add(r);
			notifyAll();
		}
	}

	synchronized void repaint() {
		m_Dirty = true;
		notifyAll();
	}

	/** Processes events until the dialog is disposed (forever when null). */
	private void loop(Dialog until) {
		while (until == null || !until.m_Disposed) {
			Runnable r;
			synchronized (this) {
				while (m_Queue.isEmpty() && !m_Dirty && (until == null || !until.m_Disposed)) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				r = m_Queue.poll();
				if (r == null) {
					m_Dirty = false;
				}
			}
			try {
				if (r != null) {
					r.run();
				} else if (until == null || !until.m_Disposed) {
					paint();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/** Blocks until d is disposed; on the event thread, events go on being processed. */
	void waitFor(Dialog d) {
		if (Thread.currentThread() == m_EventThread) {
			loop(d);
			return;
		}
		synchronized (this) {
			while (!d.m_Disposed) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void paint() {
		Form f = m_Current;
		Graphics g = m_Impl == null ? null : m_Impl.getGraphics();
		if (f != null && g != null && g.m_Canvas != null) {
			paint(f, g);
			m_Impl.flush();
		}
	}

	/** Paints f over what lies beneath it; f is laid out first, so input finds it placed even if painting fails. */
	private void paint(Form f, Graphics g) {
		f.layoutContainer();
		if (f instanceof Dialog) {
			Form p = ((Dialog) f).m_Prev;
			while (p instanceof Dialog && ((Dialog) p).m_Disposed) {
				p = ((Dialog) p).m_Prev;
			}
			if (p != null) {
				paint(p, g);
			}
		} else {
			g.setColor(0);
			g.fillRect(0, 0, getDisplayWidth(), getDisplayHeight());
		}
		f.paintComponent(g);
	}

	public Form getCurrent() {
		return m_Current;
	}

	/** Puts f on screen: on the event thread it gets the focus set up, showNotify and a paint. */
	public void setCurrent(final Form f) {
		m_Current = f;
		if (f != null) {
			callSerially(() -> {
				f.initFocus();
				f.showNotify();
			});
		}
		repaint();
	}

	public int getDisplayWidth() {
		int w = m_Impl == null ? 0 : m_Impl.getViewWidth();
		return w > 1 ? w : android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public int getDisplayHeight() {
		int h = m_Impl == null ? 0 : m_Impl.getViewHeight();
		return h > 1 ? h : android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public boolean isVirtualKeyboardShowing() {
		return m_Impl != null && m_Impl.isVirtualKeyboardShowing();
	}

	/** Shows or hides the Android soft keyboard, which types into the focused text field. */
	public void setShowVirtualKeyboard(boolean show) {
		if (m_Impl != null) {
			m_Impl.showVirtualKeyboard(show);
		}
	}

	/** Passes the key to the current form on the event thread. */
	public void keyPressed(final int keyCode) {
		callSerially(() -> {
			Form f = m_Current;
			if (f != null) {
				f.keyPressed(keyCode);
			}
		});
	}

	/** Keys act when pressed, so a release changes nothing. */
	public void keyReleased(int keyCode) {
	}

	/** The view changed size: the next paint lays the form out for the new size. */
	public void sizeChanged(int w, int h) {
		repaint();
	}

	/** Pointer input at x, y for the current form: type 0 pressed, 1 dragged, 2 released. */
	public void pointer(final int type, final int x, final int y) {
		callSerially(() -> {
			Form f = m_Current;
			if (f != null) {
				f.pointer(type, x, y);
			}
		});
	}
}
