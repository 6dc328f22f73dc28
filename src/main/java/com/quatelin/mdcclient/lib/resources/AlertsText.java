/*
 * Gives static access to alert message text from a locale-specific resource bundle. updateBundle
 * must run before any getter, since until then m_bundle is null and a getter throws
 * NullPointerException.
 */
package com.quatelin.mdcclient.lib.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class AlertsText {
	private static ResourceBundle m_bundle;
	private static String m_path;
	
	private static void setBundle(String bundlePath, Locale locale){
		m_path = bundlePath;
		// getBundle falls back through less specific locales to the base bundle. If none is found
		// it throws MissingResourceException and the previous bundle stays in place.
		m_bundle = ResourceBundle.getBundle(m_path, locale);
		
	}
	
	public static void updateBundle(Locale locale){
		setBundle("resources.alerts.alerts", locale);
	}
	
	public static String commError(){
		// getString throws MissingResourceException when the key is absent from the bundle and its
		// parents.
		return m_bundle.getString("commError");
	}
	
	public static String error(){
		return m_bundle.getString("error");
	}
	
	public static String fatalError(){
		return m_bundle.getString("fatalError");
	}
	
	public static String invalidAddress(){
		return m_bundle.getString("invalidAddress");
	}
	
	public static String manifestError(){
		return m_bundle.getString("manifestError");
	}
	
	public static String sysFail(){
		return m_bundle.getString("sysFail");
	}
	
	public static String unableToNavigate(){
		return m_bundle.getString("unableToNavigate");
	}
	
	public static String updateFailure(){
		return m_bundle.getString("updateFailure");
	}
	
	public static String warning(){
		return m_bundle.getString("warning");
	}
	
	public static String cancelTripStops(){
		return m_bundle.getString("cancelTripStops");
	}
	
	public static String invalidOdometerEntry(){
		return m_bundle.getString("invalidOdometerEntry");
	}
}
