// Stand-in for the LWUIT Android port's MIDlet shim (javax.microedition.midlet.MIDlet): the app's
// lifecycle as LWUITActivity drives it.
package javax.microedition.midlet;

import android.app.Activity;

public abstract class MIDlet {
	private Activity m_Activity;

	public void doSetAndroidActivity(Activity a) {
		m_Activity = a;
		setAndroidActivity(a);
	}

	public void doStartApp() throws MIDletStateChangeException {
		startApp();
	}

	public void doPauseApp(boolean isFinishing) throws MIDletStateChangeException {
		pauseApp(isFinishing);
	}

	public void doDestroyApp(boolean unconditional) throws MIDletStateChangeException {
		destroyApp(unconditional);
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp(boolean isFinishing);

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	protected void setAndroidActivity(Activity a) {
	}

	/** The port would call this after a rotation; this stand-in never rotates the display. */
	protected void refreshDisplay(boolean isRotated) {
	}

	/** Ends the app by finishing its activity; LWUITActivity.onDestroy then ends the process. Safe to repeat. */
	public void notifyDestroyed() {
		if (m_Activity != null && !m_Activity.isFinishing()) {
			m_Activity.finish();
		}
	}
}
