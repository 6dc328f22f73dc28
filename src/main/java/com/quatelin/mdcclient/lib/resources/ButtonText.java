/*
 * Gives static access to localized button labels, each getter looking up one key in the bundle
 * that updateBundle loaded for a locale. The bundle is shared by all getters and replaced as a
 * whole on each updateBundle call, so later lookups use the new locale while strings fetched
 * earlier are not changed. updateBundle has to run first, as a getter called while m_bundle is
 * still null throws NullPointerException.
 */
package com.quatelin.mdcclient.lib.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class ButtonText {
	/**
	 * Shared by every getter; null until updateBundle succeeds.
	 */
	private static ResourceBundle m_bundle;
	/**
	 * Base name last passed to setBundle; within this class it is only read there.
	 */
	private static String m_path;
	
	private static void setBundle(String bundlePath, Locale locale){
		m_path = bundlePath;
		// If getBundle finds no bundle for the base name it throws MissingResourceException;
		// m_bundle then keeps its earlier value while m_path already holds the new name.
		m_bundle = ResourceBundle.getBundle(m_path, locale);
		
	}
	
	public static void updateBundle(Locale locale){
		// The base name is dot-separated, so the bundle is searched for under the
		// resources/buttons package, with locale-suffixed names such as buttons_fr tried before
		// the plain buttons bundle.
		setBundle("resources.buttons.buttons", locale);
	}
	
	public static String again(){
		// Each getter does a fresh lookup, so a key missing from the bundle raises
		// MissingResourceException at call time rather than when the bundle is loaded.
		return m_bundle.getString("again");
	}
	
	public static String animal(){
		return m_bundle.getString("animal");
	}
	
	public static String answer(){
		return m_bundle.getString("answer");
	}
	
	public static String arrive(){
		return m_bundle.getString("arrive");
	}
	
	public static String back(){
		return m_bundle.getString("back");
	}
	
	public static String cancel(){
		return m_bundle.getString("cancel");
	}
	
	public static String cannedMessage(){
		return m_bundle.getString("cannedMessage");
	}
	
	public static String compose(){
		return m_bundle.getString("compose");
	}
	
	public static String confirm(){
		return m_bundle.getString("confirm");
	}
	
	public static String config(){
		return m_bundle.getString("config");
	}

	/**
	 * Named continueBtn because continue is a Java keyword; the bundle key carries the same name.
	 */
	public static String continueBtn(){
		return m_bundle.getString("continueBtn");
	}
	
	public static String copyAddr(){
		return m_bundle.getString("copyAddr");
	}
	
	public static String copyGPS(){
		return m_bundle.getString("copyGPS");
	}
	
	public static String decimal(){
		return m_bundle.getString("decimal");
	}
	
	public static String defer(){
		return m_bundle.getString("defer");
	}
	
	public static String delete(){
		return m_bundle.getString("delete");
	}
	
	public static String depart(){
		return m_bundle.getString("depart");
	}
	
	public static String detail(){
		return m_bundle.getString("detail");
	}
	
	public static String diag(){
		return m_bundle.getString("diag");
	}
	
	public static String disable(){
		return m_bundle.getString("disable");
	}
	
	public static String dismiss(){
		return m_bundle.getString("dismiss");
	}
	
	public static String display(){
		return m_bundle.getString("display");
	}
	
	public static String done(){
		return m_bundle.getString("done");
	}
	
	public static String down(){
		return m_bundle.getString("down");
	}
	
	public static String driver(){
		return m_bundle.getString("driver");
	}
	
	public static String driverSwap(){
		return m_bundle.getString("driverSwap");
	}
	
	public static String emergency(){
		return m_bundle.getString("emergency");
	}
	
	public static String enable(){
		return m_bundle.getString("enable");
	}
	
	public static String end(){
		return m_bundle.getString("end");
	}
	
	public static String execute(){
		return m_bundle.getString("execute");
	}
	
	public static String fallback(){
		return m_bundle.getString("fallback");
	}
	
	public static String fare(){
		return m_bundle.getString("fare");
	}
	
	public static String goBack(){
		return m_bundle.getString("goBack");
	}
	
	public static String hhv(){
		return m_bundle.getString("hhv");
	}
	
	public static String hide(){
		return m_bundle.getString("hide");
	}
	
	public static String input(){
		return m_bundle.getString("input");
	}
	
	public static String jump(){
		return m_bundle.getString("jump");
	}
	
	public static String login(){
		return m_bundle.getString("login");
	}
	
	public static String mailbox(){
		return m_bundle.getString("mailbox");
	}
	
	public static String military(){
		return m_bundle.getString("military");
	}
	
	public static String minus(){
		return m_bundle.getString("minus");
	}
	
	public static String navigate(){
		return m_bundle.getString("navigate");
	}
	
	public static String navigateAddr(){
		// The key is all lower case, unlike the method name; keys are case-sensitive, so the
		// bundle entry must be navigateaddr.
		return m_bundle.getString("navigateaddr");
	}
	
	public static String navigateLoc(){
		// Likewise looked up under the lower-case key navigateloc.
		return m_bundle.getString("navigateloc");
	}
	
	public static String next(){
		return m_bundle.getString("next");
	}
	
	public static String no(){
		return m_bundle.getString("no");
	}
	
	public static String noShow(){
		return m_bundle.getString("noShow");
	}
	
	public static String off(){
		return m_bundle.getString("off");
	}
	
	public static String ok(){
		// If the locale-specific bundle lacks this key, getString looks it up in its parent
		// bundles, such as the base bundle, before failing.
		return m_bundle.getString("ok");
	}
	
	public static String on(){
		return m_bundle.getString("on");
	}
	
	public static String onBreak(){
		return m_bundle.getString("onBreak");
	}
	
	public static String perform(){
		return m_bundle.getString("perform");
	}
	
	public static String plus(){
		return m_bundle.getString("plus");
	}
	
	public static String prev(){
		return m_bundle.getString("prev");
	}
	
	public static String properties(){
		return m_bundle.getString("properties");
	}
	
	public static String prtt(){
		return m_bundle.getString("prtt");
	}
	
	public static String ptt(){
		return m_bundle.getString("ptt");
	}
	
	public static String reject(){
		return m_bundle.getString("reject");
	}
	
	public static String reset(){
		return m_bundle.getString("reset");
	}
	
	public static String remove(){
		return m_bundle.getString("remove");
	}
	
	public static String routestats(){
		return m_bundle.getString("routestats");
	}
	
	public static String rtt(){
		return m_bundle.getString("rtt");
	}
	
	public static String save(){
		return m_bundle.getString("save");
	}
	
	public static String select(){
		return m_bundle.getString("select");
	}
	
	public static String send(){
		return m_bundle.getString("send");
	}
	
	public static String skip(){
		return m_bundle.getString("skip");
	}
	
	public static String skipped(){
		return m_bundle.getString("skipped");
	}
	
	public static String standard(){
		return m_bundle.getString("standard");
	}
	
	public static String submit(){
		return m_bundle.getString("submit");
	}
	
	public static String tripStatus(){
		return m_bundle.getString("tripStatus");
	}
	
	public static String truncated(){
		return m_bundle.getString("truncated");
	}
	
	public static String up(){
		return m_bundle.getString("up");
	}
	
	public static String vehicle(){
		return m_bundle.getString("vehicle");
	}
	
	public static String view(){
		return m_bundle.getString("view");
	}
	
	public static String yes(){
		return m_bundle.getString("yes");
	}

	public static String systemInfo(){
		// Keys are matched exactly, so these later getters need their keys present in every bundle
		// that may be loaded, or in a parent it falls back to.
		return m_bundle.getString("systemInfo");
	}
	
	public static String optIn(){
		return m_bundle.getString("optIn");
	}
	
	public static String optOut(){
		return m_bundle.getString("optOut");
	}
	
	public static String logoff(){
		return m_bundle.getString("logoff");
	}
	
	public static String shortTurn() {
		// Returns the string stored under shortTurn in the current bundle; the value is whatever
		// text that locale's file holds, with no formatting applied here.
		return m_bundle.getString("shortTurn");
	}

}
