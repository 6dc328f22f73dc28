/*
 * Gives static access to localized help text, one getter per key, all reading the bundle that
 * updateBundle last loaded for a locale.
 */
package com.quatelin.mdcclient.lib.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class HelpText {
	/**
	 * Null until updateBundle succeeds, so calling a getter earlier throws NullPointerException.
	 */
	private static ResourceBundle m_bundle;
	private static String m_path;
	
	private static void setBundle(String bundlePath, Locale locale){
		m_path = bundlePath;
		m_bundle = ResourceBundle.getBundle(m_path, locale);
		
	}
	
	public static void updateBundle(Locale locale){
		// Calling this again with another locale swaps the bundle for all getters at once; text
		// fetched before the call is not changed.
		setBundle("resources.help.help", locale);
	}
	
	public static String breakScreen(){
		// A key absent from the loaded bundle and its parents makes getString throw
		// MissingResourceException.
		return m_bundle.getString("breakScreen");
	}
	
	public static String config(){
		return m_bundle.getString("config");
	}
	
	public static String depart(){
		return m_bundle.getString("depart");
	}
	
	public static String detail(){
		return m_bundle.getString("detail");
	}
	
	public static String emergency(){
		return m_bundle.getString("emergency");
	}
	
	public static String history(){
		return m_bundle.getString("history");
	}
	
	public static String login(){
		return m_bundle.getString("login");
	}
	
	public static String mailbox(){
		return m_bundle.getString("mailbox");
	}
	
	public static String manifest(){
		return m_bundle.getString("manifest");
	}
	
	public static String muw(){
		return m_bundle.getString("muw");
	}
	
	public static String payment(){
		return m_bundle.getString("payment");
	}
	
	public static String send(){
		return m_bundle.getString("send");
	}
	
	public static String settings(){
		return m_bundle.getString("settings");
	}
	
	public static String sys(){
		return m_bundle.getString("sys");
	}

}
