package com.quatelin.mdcclient.ui.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.driver.tasks.LogOffTask;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.ui.interfaces.Executable;

/**
 * Wraps the engine LogOffTask so it can run as a cancellable UI task.
 */
public class LogOffTaskNew extends SimpleCancellableTask implements Executable
{
   // engine log off task
   // Instantiation of the engine object is deferred so we don't pick up input data
   // until execute has been called.
   private LogOffTask m_engineLogOffTask;

   private String m_sOdometerReading = null;
   private GPSInfo m_oGPS = null;
   private MainAnchorPoint m_AnchorPt = null;

   public LogOffTaskNew(MainAnchorPoint anchorPt,
         String sOdometerReading, GPSInfo gps)
   {
      super(anchorPt);

      // set ref to self so sub-class method will get actual run method of subclass object
      setExecutable(this);

      // set data
      m_sOdometerReading = sOdometerReading;
      m_oGPS = gps;
      m_AnchorPt = anchorPt;

      // set name
      this.setName(this.getClass().getSimpleName());
   }

   @Override
   public void execute()
   {
      try
      {
         if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Inside "
                  + this.getClass().getSimpleName() + " execute method.", RMLogger.DEBUG_CAT_INFO);

         // built underlying engine module transport object from input data
         m_engineLogOffTask = new LogOffTask(m_AnchorPt, m_sOdometerReading, m_oGPS);

         // run down inside task
         m_engineLogOffTask.perform();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }
}
