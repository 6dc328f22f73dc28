/*
 * Waits for signs of a manifest update. run recreates the ManifestUpdateTask instance, records the
 * current mail and target counts, then polls every 150 ms. It returns normally whichever condition
 * ends the wait, timeout included, so callers cannot tell which one ended it.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.MailListModel;

/**
 * Waits until the manifest starts updating, the target or mail count changes, or the timeout
 * passes.
 */
public class ProcessCancelTripTask extends AsyncTaskImpl {

  /**
   * Milliseconds; bounds the wait at about one minute plus the last 150 ms sleep.
   */
  private final static int TIMEOUT = 60000;
  
  public ProcessCancelTripTask() {
    super("Processing Short Turn", true);
  }
  
  @Override
  public void run() throws Exception {
    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
      RMLogger.getInstance().log(this, "Processing Cancel Trip - Start", RMLogger.DEBUG_CAT_FLOW);
    }
    
    ManifestUpdateTask.recreateInstance();  
    
    // Baseline counts taken after the recreate call. Any later change in either count ends the
    // loop, for example 3 targets becoming 2.
    int mailSize = MailListModel.getInstance().size();
    int targetsSize = MainAnchorPoint.getAnchor().getTargetMgr().targetsSize();

    long startTime = System.currentTimeMillis();
    Thread.sleep(150L);
    while ((!ManifestUpdateTask.isUpdating()) && //wait for the update to start.
           (targetsSize == MainAnchorPoint.getAnchor().getTargetMgr().targetsSize()) &&
           (mailSize == MailListModel.getInstance().size()) &&
           ((System.currentTimeMillis() - startTime) < TIMEOUT)) {
      Thread.sleep(150L);
    }
    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
      RMLogger.getInstance().log(this, "Processing Cancel Trip - Stop", RMLogger.DEBUG_CAT_FLOW);
    }
  }
}
