/*
 * Keeps a map from MUW key to EventTimeInfo, which is handed to GPSUtil.processGeofieldEntry on
 * every GPS event, and lets callers read a key's stored time or take it out of the map.
 */
package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.gps.process.GPSEventListener;
import com.quatelin.mdcclient.lib.utils.GPSUtil;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;

import java.util.HashMap;
import java.util.Map;

public class GPSAutoArriveHandler implements GPSEventListener {
  private volatile Map<Integer, EventTimeInfo> m_AutoArriveEvents = new HashMap<Integer, EventTimeInfo>();
  
  public GPSAutoArriveHandler() {
    super();
  }
  
  public EventTimeInfo getAutoArriveTime(Integer muwKey) {
    EventTimeInfo timeInfo = null;
    
    if ( m_AutoArriveEvents.containsKey(muwKey) ) {
      timeInfo = m_AutoArriveEvents.get(muwKey);
    }
    
    return (timeInfo);
  }
  
  /**
   * Returns the time stored under the key and removes it, so a second call for the same key
   * returns null; a key that was never stored also returns null.
   */
  public EventTimeInfo popAutoArriveTime(Integer muwKey) {
    EventTimeInfo timeInfo = null;
    
    if ( m_AutoArriveEvents.containsKey(muwKey) ) {
      timeInfo = m_AutoArriveEvents.get(muwKey);
      m_AutoArriveEvents.remove(muwKey);
    }
    
    return (timeInfo);
  }

  @Override
  public void handleGPSEvent(GPSEvent event) {

    GPSUtil.processGeofieldEntry(event, m_AutoArriveEvents);
  }

}
