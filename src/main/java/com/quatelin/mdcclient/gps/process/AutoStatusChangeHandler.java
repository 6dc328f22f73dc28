/*
 * On each GPS event, walks the record manager's ordered active endpoints, casts each to AddressDO,
 * and hands the event to that address's geofield entry processing and then its exit processing.
 */
package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.gps.process.GPSEventListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;

import java.util.List;

public class AutoStatusChangeHandler implements GPSEventListener {

  @Override
  public void handleGPSEvent(GPSEvent event) {
    List activeEndpoints = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();
    for (Object addressObj : activeEndpoints) {
      AddressDO addr = (AddressDO) addressObj;
      addr.processGeofieldEntry(event);

      addr.processGeofieldExit(event);
    }

  }

}
