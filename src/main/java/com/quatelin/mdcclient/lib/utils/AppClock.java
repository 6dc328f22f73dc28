package com.quatelin.mdcclient.lib.utils;

/**
 * Simple mobile clock compensated to affect time of day
 * relative to server.  This Delta value determines how
 * the local time is calibrated in accordance with the servers
 * time.
 * 
 */
public class AppClock
{
   private static AppClock   m_Instance;
   /**
    * This is static, so the offset is shared by every caller. That includes the static
    * getCurrentMiliseconds, which works even before getInstance().
    */
   private static long       s_ServerDeltaMilliseconds;
   private boolean           m_Terminate;
   
   private AppClock()
   {
      m_Terminate = false;   
      s_ServerDeltaMilliseconds = 0l;
   }
   
   public static AppClock getInstance()
   {
      if (m_Instance == null)
      {
         m_Instance = new AppClock();
      }
      
      return m_Instance;
   }
   
   public static long getCurrentMiliseconds()
   {
      return (java.lang.System.currentTimeMillis() + s_ServerDeltaMilliseconds);
   }
   
   public void setCurrentServerTime(long serverTimeMiliseconds)
   {
      // Example: if the server reports 10,000 while the local clock reads 9,000, the delta is
      // +1,000, and later readings are one second ahead of local time.
      s_ServerDeltaMilliseconds = (serverTimeMiliseconds - java.lang.System.currentTimeMillis()); // the delta between us and them
   }

   /** The older callers' name for setting the clock to the server's time. */
   public void setCurrentMiliseconds(long serverTimeMiliseconds)
   {
      setCurrentServerTime(serverTimeMiliseconds);
   }
   
   /**
    * Only the delta is reset. terminate(false) leaves the clock unchanged.
    */
   public void terminate(boolean resetServerTimeDelta)
   {
      if (resetServerTimeDelta == true)
      {
         s_ServerDeltaMilliseconds = 0l;
      }
   }
   
   public void reset()
   {
      terminate(true);
   }
}
