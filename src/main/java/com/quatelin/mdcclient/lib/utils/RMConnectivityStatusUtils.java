package com.quatelin.mdcclient.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.debug.RMLogger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * This class is used for Connectivity Status Utils
 */
public class RMConnectivityStatusUtils {
	//Private constructor should be created by getInstance only.
	private RMConnectivityStatusUtils(){}
	
	//A single instance of the class being used
	private static RMConnectivityStatusUtils RMConnectivityStatusUtils;
	
	//Define all the result codes for the network tests
	public static final int CONFIG_NOTCOMPLETE 	= -1;
	/**
	 * These codes are stored through setConnectivityTestResult. CONFIG_NOTCOMPLETE is only set
	 * once the network checks have passed.
	 */
	public static final int 	NETWORK_UNAVAILABLE 	= 1;
	public static final int 	RMGATE_UNAVALABLE		= 2;
	public static final int 	ALL_CHECKS_PASSED		= 100;
	
	//Implement the singleton pattern to keep this class encapsulated.
	public static RMConnectivityStatusUtils getInstance(){
		if(RMConnectivityStatusUtils == null){
			synchronized(RMConnectivityStatusUtils.class){
				//Check one more time within the locked block to make sure really should create it
				//otherwise we could end up with duplicate instances.
				if(RMConnectivityStatusUtils == null){
					RMConnectivityStatusUtils = new RMConnectivityStatusUtils();
				}
			}
		}
	
		return RMConnectivityStatusUtils;
	}
	
	private static RMLogger logger = RMLogger.getInstance();
	
	//routine for checking network connectivity
	public static boolean runConnectivityTests(){
		
		MainAnchorPoint anchorPoint = MainAnchorPoint.getAnchor();
		
		// Config and server checks run only after both network checks pass, so each failure maps
		// to exactly one code.
		if(hasIpAddress() && isDeviceOnline()) {
			if(!hasRMGateConfig()) {
				anchorPoint.setConnectivityTestResult(CONFIG_NOTCOMPLETE);
			}
			else {
				// Only ALL_CHECKS_PASSED returns true; every other outcome returns false after
				// storing its code.
				if(canReachRMGate()) {
					anchorPoint.setConnectivityTestResult(ALL_CHECKS_PASSED);
					return true;
				}
				else {
					anchorPoint.setConnectivityTestResult(RMGATE_UNAVALABLE);
				}
			}
		}
		else {
			anchorPoint.setConnectivityTestResult(NETWORK_UNAVAILABLE);
		}
		
		return false;
	}

	/**
	 * canReachRMGate
	 *
	 * @return true if the time is synchronized with the server
	 */
	public static boolean canReachRMGate() {
		  // Reachability is inferred from the time-sync state, not from a fresh contact with the
		  // server.
		  return MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer();
	}
	
	public static boolean hasRMGateConfig() {
		  return MainAnchorPoint.getAnchor().getConfigData().isConfigurationComplete();
	}
	
	/** true if device has WiFi or Mobile device has IP address by which RMGate is reachable
	 * */
	public static boolean hasIpAddress(){
		boolean result = false;
	    // This uses the anchor's activity, while isDeviceOnline uses
	    // RMMobileActivity.currentActivity. Either being null throws before any check.
	    Activity currentActivity = MainAnchorPoint.getAnchor().getRMMobileActivity();
	      
	      //Get the connectivity manager service so we can check the network 
	      //settings/status (is WiFi available/enabled)
	      ConnectivityManager cm = 
	      (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	      
	      //Retrieve info about the current network connection
	      NetworkInfo ni = cm.getActiveNetworkInfo();

		  //No network or not connected
		  if (ni == null || ni.isConnected() == false) {
			return result;			
		  }
		  
		  //Determine what type of device it is.
		  int deviceType = ni.getType(); 
		  
		  //Using WiFi...
		  if (deviceType == ConnectivityManager.TYPE_WIFI) {
		      if(!checkForWifiIPAddress().isEmpty() || !checkForWifiIPAddress().equals("")){
		    	  //we found our WiFi network address!
		    	  result = true;
		      }
		  }
		  else {
			  //Something else is being used.  The network is checked again 
			  //by the RMGate check and the results of that will be used for final resolution.
			  if(!checkForMobileIPAddress().isEmpty() || !checkForMobileIPAddress().equals("")){
				  //we have connectivity if there is an address
				  result = true;
			  }
		  }

		return result;
			
	}
	

	/**
	 * determine if connectivity is available 
	 * @return bool if there is connectivity
	 */
	public static boolean isDeviceOnline() {
		Activity currentActivity = RMMobileActivity.currentActivity;
		Context applicationContext = currentActivity.getApplicationContext();

		ConnectivityManager cm = (ConnectivityManager) applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Retrieve info about the current network connection, WiFi or mobile to check it is connected
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// Returns false when there is no active network or it is not connected.
		return ((ni == null) || (!ni.isConnected())) ? false : true;
	}

	/*
	 * Will get WiFi's current ip address or return an empty String
	 */
	public static String checkForWifiIPAddress(){
		int ipAddr = 0;
		String adrString = "";
		Activity currentActivity = RMMobileActivity.currentActivity;
		Context applicationContext = currentActivity.getApplicationContext();
		
		// The outer catch takes Throwables the inner Exception catch does not, so the method
		// returns "" instead of throwing.
		try{
	       try{
	    	   WifiManager wifiManager = 
	          			(WifiManager)applicationContext.getSystemService(Context.WIFI_SERVICE);
	      	   WifiInfo wInfo = wifiManager.getConnectionInfo();
	      	   // The int holds the first octet in its low byte. For example, 0x0101A8C0 formats as
	      	   // 192.168.1.1.
	      	   ipAddr = wInfo.getIpAddress();
	      	   
	      	 //network address found, now let's construct a whole string out of the 
	 		  //4 bytes that makes up the address
	 		  adrString = String.format(Locale.ENGLISH, "%d.%d.%d.%d", 
	 					(ipAddr & 0xff),
	 					(ipAddr >> 8 & 0xff),
	 					(ipAddr >> 16 & 0xff),
	 					(ipAddr >> 24 & 0xff)
	 				);
	      	   
	       }
		   catch(Exception exception){
	       		logger.i(RMConnectivityStatusUtils.class, 
	       							 "Error while obtaining WiFi IP address " + exception.getMessage());
	       }
		}
		catch(Throwable exception){
			//ignore
		}
		
		return adrString;
	}
	
	/*
	 * Will get Mobile devices current ip address or return an empty String
	 */
	public static String checkForMobileIPAddress(){
		Enumeration<NetworkInterface> en = null;
		Enumeration<InetAddress> inetAddresses = null;
		String ipAddr = "";
		
		try{
		   try{
		     // getNetworkInterfaces returns null when no interfaces exist. The resulting
		     // NullPointerException falls to the outer Throwable catch, and "" is returned.
		     en = NetworkInterface.getNetworkInterfaces();
		     //If there are any interfaces found iterate through them and check them
		     while(en.hasMoreElements()){
				NetworkInterface intf = en.nextElement();
				inetAddresses = intf.getInetAddresses();
				while(inetAddresses.hasMoreElements()){
					//keep the last non-loopback address found
					InetAddress inetAddress = inetAddresses.nextElement();
	                // Any non-loopback address counts, IPv6 included, and the last one found
	                // across all interfaces wins.
	                if (!inetAddress.isLoopbackAddress()) {
	                	ipAddr = inetAddress.getHostAddress();
	                }	
				}
			 }
		     
		  }
	      catch(SocketException exception){
	      		logger.i(RMConnectivityStatusUtils.class, 
	      							 "Error while obtaining mobile IP address " + exception.getMessage());
	      }
			
		}
		catch(Throwable exception){
			//ignore
		}
		
		return ipAddr;
	}
	
	
}
