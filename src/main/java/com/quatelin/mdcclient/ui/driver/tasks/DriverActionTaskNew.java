package com.quatelin.mdcclient.ui.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.ui.interfaces.Executable;

/**
 * Wraps the engine DriverActionTask so it can run as a cancellable UI task.
 */
public class DriverActionTaskNew extends SimpleCancellableTask implements Executable
{
   private MainAnchorPoint m_AnchorPt = null;
   private EventTimeInfo m_EventTimeInfo = null;
   private DriverActionInfo m_DriverActionInfo = null;

   // engine DriverAction task
   // Instantiation of the engine object is deferred so we don't pick up input data
   // until execute has been called.
   private com.quatelin.mdcclient.driver.tasks.DriverActionTask m_engineDriverActionTask;

   public DriverActionTaskNew(MainAnchorPoint anchorPt, EventTimeInfo eventTimeInfo,
         DriverActionInfo driverActionInfo)
   {
      super(anchorPt);

      // set ref to self so sub-class method will get actual run method of subclass object
      setExecutable(this);

      // set data
      m_AnchorPt = anchorPt;
      m_EventTimeInfo = eventTimeInfo;
      m_DriverActionInfo = driverActionInfo;

      // set name
      this.setName(this.getClass().getSimpleName());
   }

   @Override
   public void execute() throws Exception
   {
      // built underlying engine module transport object from input data
      m_engineDriverActionTask = new com.quatelin.mdcclient.driver.tasks.DriverActionTask(
            m_AnchorPt, m_EventTimeInfo, m_DriverActionInfo);
      
      // run down inside task
      m_engineDriverActionTask.perform();
   }

}
