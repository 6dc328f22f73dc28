/*
 * Gives static access to localized command labels through one shared resource bundle that
 * updateBundle loads for a locale. Every getter reads a single key from it, so updateBundle has to
 * run before the first getter, or m_bundle is still null and the call throws NullPointerException.
 */
package com.quatelin.mdcclient.lib.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class CommandsText {

	private static ResourceBundle m_bundle;
	private static String m_path;
	
	private static void setBundle(String bundlePath, Locale locale){
		m_path = bundlePath;
		// A failed getBundle throws MissingResourceException and leaves the earlier bundle in
		// m_bundle, though m_path already holds the new base name.
		m_bundle = ResourceBundle.getBundle(m_path, locale);
		
	}
	
	public static void updateBundle(Locale locale){
		setBundle("resources.commands.commands", locale);
	}
	
	public static String admin(){
		// getString throws MissingResourceException for a key found neither in this bundle nor in
		// its parents.
		return m_bundle.getString("admin");
	}
	
	public static String back(){
		return m_bundle.getString("back");
	}
	
	public static String cancel(){
		return m_bundle.getString("cancel");
	}
	
	public static String confirm(){
		return m_bundle.getString("confirm");
	}
	
	public static String config(){
		return m_bundle.getString("config");
	}
	
	public static String dismiss(){
		return m_bundle.getString("dismiss");
	}
	
	public static String end(){
		return m_bundle.getString("end");
	}
	
	public static String exit(){
		return m_bundle.getString("exit");
	}
	
	public static String failure(){
		return m_bundle.getString("failure");
	}
	
	public static String help(){
		return m_bundle.getString("help");
	}
	
	public static String login(){
		return m_bundle.getString("login");
	}
	
	public static String no(){
		return m_bundle.getString("no");
	}
	
	public static String ok(){
		return m_bundle.getString("ok");
	}
	
	public static String save(){
		return m_bundle.getString("save");
	}
	
	public static String select(){
		return m_bundle.getString("select");
	}
	
	public static String settings(){
		return m_bundle.getString("settings");
	}
	
	public static String success(){
		return m_bundle.getString("success");
	}
	
	public static String sys(){
		return m_bundle.getString("sys");
	}
	
	public static String yes(){
		return m_bundle.getString("yes");
	}
}
