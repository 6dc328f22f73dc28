/*
 * Asks the runtime for a garbage collection through System.gc. run wraps that request in two log
 * entries with RMMobile's available memory, low-memory state and threshold, one before and one
 * after, when the flow debug flag is set. silent makes the same request without any logging.
 */
package com.quatelin.mdcclient.lib.utils;

import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;

/**
 * Forced garbage collection helper
 * This will attempt to do garbage collection and add memory information to the log when log flag 0x100 is set.
 * 
 *
 */
public class ForcedGC
{

   public static void run(String source)
   {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
      {
         RMLogger.getInstance().log(ForcedGC.class,
                  "Before forcing GC; Android AvailMem: " + RMMobile.getInstance().getAndroidAvailMemory() + 
                            " LowMemory: " + RMMobile.getInstance().getAndroidLowMemory() + 
                            " Threshold: " + RMMobile.getInstance().getAndroidMemoryThreshold(), RMLogger.DEBUG_CAT_FLOW);
      }
      
      // System.gc is only a request that the runtime may ignore, so the figures after it can match
      // the figures before it.
      java.lang.System.gc();

      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
      {
         RMLogger.getInstance().log(ForcedGC.class,
                  "After forcing GC; Android AvailMem: " + RMMobile.getInstance().getAndroidAvailMemory() + 
                            " LowMemory: " + RMMobile.getInstance().getAndroidLowMemory() + 
                            " Threshold: " + RMMobile.getInstance().getAndroidMemoryThreshold(), RMLogger.DEBUG_CAT_FLOW);
      }
      
   }

   public static void silent()
   {
      java.lang.System.gc();
   }
}
