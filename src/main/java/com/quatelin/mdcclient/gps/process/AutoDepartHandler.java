/*
 * Listens for GPS events but does nothing with them, since the handler body is empty.
 */
package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.gps.process.GPSEventListener;

public class AutoDepartHandler implements GPSEventListener {

  @Override
  public void handleGPSEvent(GPSEvent event) {
  }

}
