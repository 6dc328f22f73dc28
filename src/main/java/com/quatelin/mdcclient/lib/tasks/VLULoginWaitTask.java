package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.SystemNodeProcessor;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.impl.android.LWUITActivity;

/**
 * Waits on its own thread until the vehicle logic unit (VLU) reports logged in, then runs the
 * prepared LoginTask on the UI thread. When the wait runs out the login is not run again (it would
 * only wait again); the driver is told the VLU is not logged in.
 */
public class VLULoginWaitTask implements Runnable {

  private final LoginTask m_LoginTask;
  private final int m_MaxWaitSeconds;

  public VLULoginWaitTask(LoginTask loginTask, int maxWaitSeconds) {
    m_LoginTask = loginTask;
    m_MaxWaitSeconds = maxWaitSeconds;
  }

  @Override
  public void run() {
    long endTime = System.currentTimeMillis() + m_MaxWaitSeconds * 1000L;
    try {
      while (!SystemNodeProcessor.getInstance().getAgentProcessor().isLogonStateLoggedIn()) {
        if (System.currentTimeMillis() >= endTime) {
          RMLogger.getInstance().w(this, "VLU did not log in within " + m_MaxWaitSeconds + " s; login not sent.");
          UIController.getInstance().showException(AlertsText.error(), StringsText.vluNotLoggedIn());
          return;
        }
        Thread.sleep(500);
      }
    } catch (InterruptedException e) {
      return;
    }
    RMLogger.getInstance().i(this, "VLU logged in; sending the driver login.");
    LWUITActivity.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        m_LoginTask.execute();
      }
    });
  }
}
