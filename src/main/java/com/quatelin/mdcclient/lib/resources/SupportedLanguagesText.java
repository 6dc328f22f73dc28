package com.quatelin.mdcclient.lib.resources;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Static accessors for the names of the languages the device offers, in the
 * "resources.strings.languages" bundle. updateBundle must run before any getter.
 */
public class SupportedLanguagesText
{
   private static ResourceBundle m_bundleLanguages;

   public static void updateBundle( Locale locale )
   {
      m_bundleLanguages = ResourceBundle.getBundle( "resources.strings.languages", locale );
   }

   public static String english()
   {
      return m_bundleLanguages.getString( "english" );
   }

   public static String spanish()
   {
      return m_bundleLanguages.getString( "spanish" );
   }
}
