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
   * Listeners run in registration order on the calling thread. Removing a listener during dispatch
   * can skip the one after it. A listener added twice is called twice, and removal drops only one
   * copy.
   */
  public void fireGPSListener(GPSEvent event) {
    for (int i = 0; i < m_listenerVector.size(); i++) {
      GPSEventListener listener = (GPSEventListener) m_listenerVector.elementAt(i);
      listener.handleGPSEvent(event);
    }
  }

}
