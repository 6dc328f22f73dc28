/*
 * Serves localized title strings from one ResourceBundle held in static state shared by every
 * caller. updateBundle must run before any getter, because until then the bundle field is null and
 * every getter would throw a NullPointerException. Each getter looks up a fixed key spelled like
 * its own name, so a key missing from the bundle and its parents throws MissingResourceException
 * at the call site. Calling updateBundle again with another locale replaces the bundle for all
 * later lookups.
 */
package com.quatelin.mdcclient.lib.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class TitlesText
{
   /**
    * Base name of the bundle last loaded; it is written by setBundle and not read again in this
    * class.
    */
   private static String m_path;
   /**
    * Bundle shared by every getter; it stays null until the first updateBundle call.
    */
   private static ResourceBundle m_bundleTitles;

   /**
    * Records the base name, then loads the bundle, which walks the standard locale fallback chain;
    * if no candidate exists at all, getBundle throws MissingResourceException and the fields keep
    * a new path with the old bundle.
    */
   private static void setBundle( String path, Locale locale )
   {
      m_path = path;
      m_bundleTitles = ResourceBundle.getBundle( m_path, locale );
   }

   /**
    * For Locale.FRANCE, lookups try titles_fr_FR, then titles_fr, then the default locale's
    * candidates, then the base titles bundle, each under resources.strings.
    */
   public static void updateBundle( Locale locale )
   {
      setBundle( "resources.strings.titles", locale );
   }

   public static String admin()
   {
      // Every getter below follows this pattern: one keyed lookup on the current bundle, with no
      // caching, so a locale change shows up on the next call.
      return m_bundleTitles.getString( "admin" );
   }

   public static String composeMessage()
   {
      return m_bundleTitles.getString( "composeMessage" );
   }

   public static String configuration()
   {
      return m_bundleTitles.getString( "configuration" );
   }

   public static String confirmation()
   {
      return m_bundleTitles.getString( "confirmation" );
   }

   public static String driverActionTask()
   {
      return m_bundleTitles.getString( "driverActionTask" );
   }

   public static String dbreak()
   {
      return m_bundleTitles.getString( "dbreak" );
   }

   public static String debug()
   {
      return m_bundleTitles.getString( "debug" );
   }

   public static String delete()
   {
      return m_bundleTitles.getString( "delete" );
   }

   public static String dispatch()
   {
      return m_bundleTitles.getString( "dispatch" );
   }

   public static String emergency()
   {
      return m_bundleTitles.getString( "emergency" );
   }

   public static String inbound()
   {
      return m_bundleTitles.getString( "inbound" );
   }

   public static String helpBreak()
   {
      return m_bundleTitles.getString( "helpBreak" );
   }

   public static String helpConfig()
   {
      return m_bundleTitles.getString( "helpConfig" );
   }

   public static String helpDepart()
   {
      return m_bundleTitles.getString( "helpDepart" );
   }

   public static String helpDetail()
   {
      return m_bundleTitles.getString( "helpDetail" );
   }

   public static String helpEmergency()
   {
      return m_bundleTitles.getString( "helpEmergency" );
   }

   public static String helpLogin()
   {
      return m_bundleTitles.getString( "helpLogin" );
   }

   public static String helpMailbox()
   {
      return m_bundleTitles.getString( "helpMailbox" );
   }

   public static String helpManifest()
   {
      return m_bundleTitles.getString( "helpManifest" );
   }

   public static String helpManHist()
   {
      return m_bundleTitles.getString( "helpManHist" );
   }

   public static String helpMUW()
   {
      return m_bundleTitles.getString( "helpMUW" );
   }

   public static String helpPayment()
   {
      return m_bundleTitles.getString( "helpPayment" );
   }

   public static String helpSettings()
   {
      return m_bundleTitles.getString( "helpSettings" );
   }

   public static String helpSend()
   {
      return m_bundleTitles.getString( "helpSend" );
   }

   public static String helpSys()
   {
      return m_bundleTitles.getString( "helpSys" );
   }

   public static String login()
   {
      return m_bundleTitles.getString( "login" );
   }

   public static String loginTask()
   {
      return m_bundleTitles.getString( "loginTask" );
   }

   public static String loggingIn()
   {
      return m_bundleTitles.getString( "loggingIn" );
   }

   public static String loggingOff()
   {
      return m_bundleTitles.getString( "loggingOff" );
   }

   public static String outbound()
   {
      return m_bundleTitles.getString( "outbound" );
   }

   public static String pre()
   {
      return m_bundleTitles.getString( "pre" );
   }

   public static String post()
   {
      return m_bundleTitles.getString( "post" );
   }

   public static String ptt()
   {
      return m_bundleTitles.getString( "ptt" );
   }

   public static String rmmobile()
   {
      return m_bundleTitles.getString( "rmmobile" );
   }

   public static String screenLocked()
   {
      return m_bundleTitles.getString( "screenLocked" );
   }

   public static String serverSettings()
   {
      return m_bundleTitles.getString( "serverSettings" );
   }

   public static String settings()
   {
      return m_bundleTitles.getString( "settings" );
   }

   public static String sys()
   {
      return m_bundleTitles.getString( "sys" );
   }

}
