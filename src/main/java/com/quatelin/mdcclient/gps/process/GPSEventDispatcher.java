package com.quatelin.mdcclient.gps.process;

import java.util.Vector;

/**
 * <code>GPSEventDispatcher</code> fires events resulting from GPS analysis
 */
public class GPSEventDispatcher {

  private static GPSEventDispatcher m_Instance = null;

  private Vector<GPSEventListener> m_listenerVector;

  /**
   * Lazily created with no synchronization.
   */
  public static GPSEventDispatcher getInstance() {
    if (m_Instance == null) {
      m_Instance = new GPSEventDispatcher();
    }
    return m_Instance;
  }

  /**
   * Create a GPSEventDispatcher
   */
  private GPSEventDispatcher() {
    m_listenerVector = new Vector<GPSEventListener>();
  }

  public void addGPSEventListener(GPSEventListener listener) {
    m_listenerVector.addElement(listener);
  }

  public void removeGPSEventListener(GPSEventListener listener) {
    m_listenerVector.removeElement(listener);
  }

  /**
   * Listeners run in registration order on the calling thread. A listener removed during dispatch
   * may still receive the current event. A listener added twice is called twice, and removal drops only one
   * copy.
   */
  public void fireGPSListener(GPSEvent event) {
    GPSEventListener[] listeners = m_listenerVector.toArray(new GPSEventListener[0]);
    for (int i = 0; i < listeners.length; i++) {
      GPSEventListener listener = listeners[i];
      listener.handleGPSEvent(event);
    }
  }

}
