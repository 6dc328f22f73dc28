package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.framework.GPSEventListener;

import java.util.Vector;

/**
 * <code>GPSAnalysisEventDispatcher</code> fires events resulting from GPS analysis
 */
public class GPSAnalysisEventDispatcher {

  private static GPSAnalysisEventDispatcher m_Instance = null;

  private Vector<GPSEventListener> m_listenerVector;

  /**
   * Lazily created with no synchronization.
   */
  public static GPSAnalysisEventDispatcher getInstance() {
    if (m_Instance == null) {
      m_Instance = new GPSAnalysisEventDispatcher();
    }
    return m_Instance;
  }

  /**
   * Create a GPSAnalysisEventDispatcher
   */
  private GPSAnalysisEventDispatcher() {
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
