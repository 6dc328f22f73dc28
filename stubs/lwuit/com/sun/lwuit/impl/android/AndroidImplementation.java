// Stand-in for the LWUIT Android port's AndroidImplementation: puts an AndroidView on the current
// LWUITActivity and joins it to Display (size, graphics, flushing, pointer input, soft keyboard).
// Text is edited by LWUIT itself from key events, never in a native editor.
package com.sun.lwuit.impl.android;

import java.util.concurrent.CountDownLatch;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.impl.LWUITImplementation;

public class AndroidImplementation extends LWUITImplementation {
	private AndroidView m_View;
	private volatile boolean m_KeyboardShowing;

	/** Creates the view on the UI thread and waits until it is on screen. Not on the UI thread. */
	public void init() {
		final LWUITActivity a = LWUITActivity.currentActivity;
		final CountDownLatch created = new CountDownLatch(1);
		a.runOnUiThread(() -> {
			m_View = new AndroidView(new FrameLayout(a), a, this);
			// lets a drawing of the view hierarchy (a screenshot) show the painted bitmap
			m_View.setWillNotDraw(false);
			created.countDown();
		});
		try {
			created.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}
		m_View.showAndWaitUntilValid();
	}

	public Graphics getGraphics() {
		return m_View == null ? null : m_View.getGraphics();
	}

	public int getViewWidth() {
		return m_View == null ? 0 : m_View.getViewWidth();
	}

	public int getViewHeight() {
		return m_View == null ? 0 : m_View.getViewHeight();
	}

	/** Shows what was painted. */
	public void flush() {
		m_View.flushGraphics();
		m_View.postInvalidate();
	}

	public Form getCurrentForm() {
		return Display.getInstance().getCurrent();
	}

	public boolean editInProgress() {
		return false;
	}

	/** No native edit holds a size change back, so it is applied at once. */
	public void setLastSizeChangedWH(int w, int h) {
		m_View.handleSizeChange(w, h);
	}

	/** The view is visible again: the current form is shown anew. */
	public void showNotifyPublic() {
		Form f = getCurrentForm();
		if (f != null) {
			Display.getInstance().setCurrent(f);
		}
	}

	/** While hidden, painting goes on into the bitmap; nothing to stop. */
	public void hideNotifyPublic() {
	}

	public boolean isVirtualKeyboardShowing() {
		return m_KeyboardShowing;
	}

	public void clearVirtualKeyboard() {
		showVirtualKeyboard(false);
	}

	public void showVirtualKeyboard(final boolean show) {
		m_KeyboardShowing = show;
		m_View.post(() -> {
			InputMethodManager imm = (InputMethodManager) m_View.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (show) {
				imm.showSoftInput(m_View, 0);
			} else {
				imm.hideSoftInputFromWindow(m_View.getWindowToken(), 0);
			}
		});
	}

	public void pointerPressed(int x, int y) {
		Display.getInstance().pointer(0, x, y);
	}

	public void pointerDragged(int x, int y) {
		Display.getInstance().pointer(1, x, y);
	}

	public void pointerReleased(int x, int y) {
		Display.getInstance().pointer(2, x, y);
	}
}
