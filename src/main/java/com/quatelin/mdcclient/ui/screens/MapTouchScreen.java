/*
 * Shows the selected stop's endpoint (address lines, city and zip, coordinates) in a single shared
 * left-paneled tab, and turns three left-panel buttons into navigate, copy address and copy GPS.
 * updateMapScreen must run before the buttons do anything: it stores the endpoint and builds
 * m_address and m_coordinates, which the copy buttons put on the clipboard. actionPressed reads
 * the latest GPS fix and either calls displayNavigation at once or, with no fix, opens a dialog
 * whose yes action calls it reflectively with an empty GPS record. displayNavigation picks a start
 * point and fires an Android VIEW intent, either to an external navigation app's coordinate URI or
 * to a Google Maps URL.
 */
package com.quatelin.mdcclient.ui.screens;

import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftPaneledContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.quatelin.mdcclient.ui.screens.alert.YesNoDialog;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.impl.android.LWUITActivity;
import com.sun.lwuit.layouts.BoxLayout;

public class MapTouchScreen extends LeftPaneledContainer{
		
	/**
	 * Created lazily on the first getInstance call and returned on every later call.
	 */
	private static MapTouchScreen myInstance = null;
		
	/**
	 * Endpoint last passed to updateMapScreen; while null, actionPressed and the copy buttons do
	 * nothing.
	 */
	private AddressDO m_SelectedEndPt;
	private String m_address;
	/**
	 * Built only in updateMapScreen in the form "(lat, lon)", e.g. "(45.5, -73.6)", and copied
	 * as-is by downBtnPressed.
	 */
	private String m_coordinates;
		
	
	
	public static MapTouchScreen getInstance() {
		if (myInstance == null) {
			myInstance = new MapTouchScreen();
		}
		return myInstance;
	}
	
	public MapTouchScreen() {
		super(DriverTouchScreenInterface.TAB_MAP_COUNT);

		setCentralPanel(new CentralContainer());	
		// The outer container does not scroll; the central panel, made scrollable in
		// setupCentralPanel, scrolls its own labels instead.
		setScrollable(false);
		
		setPreferredSize(new Dimension(BaseScreen.getCentralPanelWidth(),
							BaseScreen.getCentralPanelHeight() - 40));
	}
	
	
	public CentralContainer setupCentralPanel() {
		getCentralPanel().setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		getCentralPanel().setScrollable(true);
		
		// An empty placeholder label; updateMapScreen clears the panel with removeAll before
		// adding the real lines.
		getCentralPanel().addComponent(new MediumFontLabel("", 1));
		return getCentralPanel();
	}
	
	
	public void updateMapScreen(AddressDO endPoint) {
		
		{
			// Returning here skips storing the new endpoint, so the buttons keep acting on
			// whatever endpoint was shown before.
			if(MainAnchorPoint.getAnchor().getMapScreenDisabled()) {
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
					RMLogger.logOutput(
							this.getClass().getSimpleName(),
							"map screen has been disabled, skipping update",
							RMLogger.DEBUG_CAT_INFO);
				}
				return;
			}
			
			
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
				RMLogger.logOutput(
						this.getClass().getSimpleName(),
						"updating map screen",
						RMLogger.DEBUG_CAT_INFO);
			}
						
			m_SelectedEndPt = endPoint;
			// The panel is cleared even for a null endpoint, which leaves it blank and the buttons
			// in their current state.
			getCentralPanel().removeAll();

			if (m_SelectedEndPt != null) {
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
					RMLogger.logOutput(this.getClass()
							.getSimpleName(), "m_SelectedEndPt!=null: "
							+ m_SelectedEndPt.getAddrLine1()
							+ " "
							+ m_SelectedEndPt.getAddrLine2()
							+ " "
							+ m_SelectedEndPt.getCity(),
							RMLogger.DEBUG_CAT_FLOW);
				}

				if (m_SelectedEndPt.getAddrLine1() != null
						&& m_SelectedEndPt.getAddrLine1().length() > 0) {
					getCentralPanel().addComponent(
							new MediumFontLabel(m_SelectedEndPt.getAddrLine1(),
									1));
					m_address = m_SelectedEndPt.getAddrLine1() + ", ";
				}

				if (m_SelectedEndPt.getAddrLine2() != null
						&& m_SelectedEndPt.getAddrLine2().length() > 0) {
					getCentralPanel().addComponent(
							new MediumFontLabel(m_SelectedEndPt.getAddrLine2(),
									1));

				}

				if (m_SelectedEndPt.getCity() != null
						&& m_SelectedEndPt.getCity().length() > 0) {
					getCentralPanel().addComponent(
							new MediumFontLabel(m_SelectedEndPt.getCity()
									+ ", " + m_SelectedEndPt.getZip(),
									1));
					m_address = m_address + m_SelectedEndPt.getCity() + ", "
							+ m_SelectedEndPt.getZip();
				}

				// Requires more than one character in each value, the same test downBtnPressed
				// applies, so the coordinate line and the copy-GPS action agree.
				if (m_SelectedEndPt.getLatitude().length() > 1
						&& m_SelectedEndPt.getLongitude().length() > 1) {
					getCentralPanel().addComponent(
							new MediumFontLabel("("
									+ m_SelectedEndPt.getLatitude()
									+ ", " + m_SelectedEndPt.getLongitude()
									+ ")", 1));
					m_coordinates = "(" + m_SelectedEndPt.getLatitude()
							+ ", " + m_SelectedEndPt.getLongitude() + ")";
				}

				// The buttons greyed out in setupLeftPanel return to normal only once an endpoint
				// is shown; the extra, screen-nav and last buttons keep their grey attributes.
				this.getLeftPanel().getActionBtn().setDefaultAttributes();
				this.getLeftPanel().getUpBtn().setDefaultAttributes();
				this.getLeftPanel().getDownBtn().setDefaultAttributes();
			}
		}
	}
		
		
		
	public LeftContainer setupLeftPanel(){
		// All buttons start greyed out; updateMapScreen later restores the action, up and down
		// buttons.
		getLeftPanel().setActionButtonText(ButtonText.navigate());
		getLeftPanel().getActionBtn().setGreyedOutBtnAttributes();
		getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
		
		getLeftPanel().setUpButtonText(ButtonText.copyAddr());
		getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
		
		getLeftPanel().setDownButtonText(ButtonText.copyGPS());
		getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
		
		getLeftPanel().getScrNavBtn().setGreyedOutBtnAttributes();
		getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
		
		setDefaultActionListener();
		
		return getLeftPanel();
	}
	
	protected void actionPressed(){
		
		if(m_SelectedEndPt != null)
		{
			// A null result means no fix is available, which leads to the dialog below instead of
			// navigation.
			GPSInfo gpsInfo = GPSManager.getLatestGPS(MainAnchorPoint.getAnchor());

			if(gpsInfo == null)
			{
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
				RMLogger.logOutput(
						this.getClass().getSimpleName(),
						"GPSInfo was null, notifying user that their current GPS position is unavailable.",
						RMLogger.DEBUG_CAT_FLOW);
				}											
							
				// Passing an empty GPS record on yes makes displayNavigation search for another
				// start point.
				YesNoDialog yesNoDlg = new YesNoDialog(MainAnchorPoint.getAnchor(), AlertsText.unableToNavigate(), StringsText.gpsUnavailable(), false );

				
				
				try {
					// displayNavigation is found by name and parameter type at runtime, so
					// renaming it or changing its parameter breaks only this lookup; a failed
					// lookup just prints the stack trace.
					yesNoDlg.setYesAction(this, new Object[]{GPSInfo.getEmptyInfo()}, MapTouchScreen.class.getDeclaredMethod("displayNavigation", new Class[]{GPSInfo.class}));
				
					// The no action has no method, so declining only closes the dialog.
					yesNoDlg.setNoAction(this, null, null);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				
			}
			else
			{
				displayNavigation(gpsInfo);
			}
			
		}
			
	}
	
	public void displayNavigation(GPSInfo gpsInfo)
	{
			// m_SelectedEndPt must be non-null here; actionPressed checks it before either path
			// reaches this method.
			if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 512L){
				RMLogger.logOutput(this.getClass().getSimpleName(), "desLat: " + m_SelectedEndPt.getLatitude() + " desLon: " + m_SelectedEndPt.getLongitude(), RMLogger.DEBUG_CAT_GPS );				
			}
			
			
			//use the current gps location as start point
			String sLat;
			String sLon;
			// gpsInfo must be non-null; actionPressed passes either the latest fix or the empty
			// record.
			sLat= gpsInfo.getLatitude();
			sLon=gpsInfo.getLongitude();	
			
			//use the current gps loc, if available.
			//if not fallback to the previous destination
			//if neither current nor prev are available
			// unfortunatly we're going to have to use only the city+zip

			if (sLat==null || sLon==null || sLat.equals("0.0") || sLon.equals("0.0") || sLat.equals("") || sLon.equals("") || sLat.equals("0") || sLon.equals("0")){
				// Try to find the "previous" Destination as a starting point.
				MUW_RecordManager muwMgr = MUW_RecordManager.getInstance(MainAnchorPoint.getAnchor());
				ManifestTable manifestTable = ManifestTable.getInstance();
				// Reset to empty so that later length checks treat a missing start point as absent
				// rather than as the string "0".
				sLat="";
				sLon="";
				
				// Uses the last element of the ordered history, the most recent earlier endpoint,
				// as the start point.
				if(muwMgr.getOrderedHistoryEndPoints() != null && muwMgr.getOrderedHistoryEndPoints().size() > 0){
					// take the previous entry from the MUW vector
					AddressDO previousEndPt = (AddressDO) muwMgr.getOrderedHistoryEndPoints().elementAt (muwMgr.getOrderedHistoryEndPoints().size()-1);
		 			sLat= previousEndPt.getLatitude();
				
					sLon=previousEndPt.getLongitude();
				}else if (manifestTable.getSelectedStopIndex() > 0){
						// find this stop, and retrieve it's endpoint of the previous stop
						AddressDO previousEndPt = manifestTable.getEndPointFromSelectedIndex(manifestTable.getSelectedStopIndex() - 1);
						
						// use coordinates where possible.
						if(previousEndPt.getLatitude().length() > 0 && previousEndPt.getLongitude().length() > 0){
							if (sLat==null || sLon==null || sLat.equals("0.0") || sLon.equals("0.0") || sLat.equals("") || sLon.equals("") || sLat.equals("0") || sLon.equals("0")){
								sLat= previousEndPt.getLatitude();				
								sLon=previousEndPt.getLongitude();
							}
						}else{
							if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
							RMLogger.logOutput(
									this.getClass().getSimpleName(),
									"can't find the current GPS, and none of the previous addresses could be used as starting address, so keeping the destination city+zip as starting address",
									RMLogger.DEBUG_CAT_FLOW);
							}
							// With an empty start point the Google Maps URL below gets no saddr
							// part, and the map app chooses the start itself.
							sLat="";
							sLon="";
							
							// log when demo mode is turned on
							if(((int) (MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0xFFFFFFFFFFFF00L)) == 262144){
								if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
									RMLogger.logOutput( this.getClass().getSimpleName(), "demo mode is on - ", RMLogger.DEBUG_CAT_FLOW);
								}
							}
						}
						
			 			
					
				}
			}			
	
			if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 512L){
				RMLogger.logOutput(this.getClass().getSimpleName(), "sLat: " + sLat + " sLon: " + sLon, RMLogger.DEBUG_CAT_GPS );				
			}
			
			
			// Check if the GPS Device Property is set to use Sygix or Google NativeMaps
			if((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x1000000L) == 16777216L){
				// use sygix
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
					RMLogger.logOutput(this.getClass().getSimpleName(), "Local device property to use 'Sygix' as default navigation is set.", RMLogger.DEBUG_CAT_INFO);
				}
				
				 // This branch uses only the destination coordinates; the start point worked out
				 // above is logged but not sent.
				 String lat = m_SelectedEndPt.getLatitude();
				 String lon = m_SelectedEndPt.getLongitude();
				 
				 // Drops everything up to and including the first '+', e.g. "+45.5" becomes
				 // "45.5".
				 if(lat.length() > 0 && lon.length() > 0){
					 RMLogger.logOutput(this.getClass().getSimpleName(), "Sygix - lat: " + lat + " lon: " + lon, RMLogger.DEBUG_CAT_INFO);
					 // SYGIC does not like leading + in lat or lon
					 if(lat.indexOf("+") >= 0){
		 				 RMLogger.logOutput(this.getClass().getSimpleName(), "Removing '+' from Lat", RMLogger.DEBUG_CAT_FLOW);
		 				 String sygicLat = lat.substring(lat.indexOf("+") + 1, lat.length());
		 				 RMLogger.logOutput(this.getClass().getSimpleName(), "sygicLat is: "+sygicLat, RMLogger.DEBUG_CAT_FLOW);
		 				 lat = sygicLat;
					 }
					 if(lon.indexOf("+") >= 0){
		 				 RMLogger.logOutput(this.getClass().getSimpleName(), "Removing '+' from Lon", RMLogger.DEBUG_CAT_FLOW);
		 				 String sygicLon = lon.substring(lon.indexOf("+") + 1, lon.length());
		 				 RMLogger.logOutput(this.getClass().getSimpleName(), "sygicLon is: "+sygicLon, RMLogger.DEBUG_CAT_FLOW);
		 				 lon = sygicLon;
					 }
					 
				 }
				 
				 // sygic's coordinate scheme expects longitude before latitude
					String strSygic= "com.sygic.aura://coordinate|"+ lon +"|" + lat+ "|drive";
				
				
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
					RMLogger.logOutput(this.getClass().getSimpleName(), "coordinate sygic: "+strSygic, RMLogger.DEBUG_CAT_INFO);
				}
				
				RMMobile.getInstance().getAndroidActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strSygic)));
			}else{
				// use Google Maps
				StringBuffer daddr = new StringBuffer("daddr=");
				// Each buffer starts with its six-character prefix, so a length above 6 below
				// means a value was appended.
				StringBuffer saddr = new StringBuffer("saddr=");
				if(sLat.length() > 0 && sLon.length() > 0)
				{
					saddr.append(sLat +","+sLon);
				}
				
				// use coordinates if possible
				if(m_SelectedEndPt.getLatitude().length() > 0 && m_SelectedEndPt.getLongitude().length() > 0){
					daddr.append((m_SelectedEndPt.getLatitude() + "," + m_SelectedEndPt.getLongitude()));
				}else if(m_SelectedEndPt.getAddrLine1() != null && m_SelectedEndPt.getCity() != null && m_SelectedEndPt.getZip() != null){
					daddr.append(Uri.encode(m_SelectedEndPt.getAddrLine1() + ", " + m_SelectedEndPt.getCity() + ", " + m_SelectedEndPt.getZip()));
				}
				
				Intent intent = null;
				if(daddr.length() > 6){
					if(saddr.length() > 6){
						
						intent = new Intent
																				(Intent.ACTION_VIEW,
																							Uri
																							.parse(("http://maps.google.com/maps?"+saddr.toString()+"&"+daddr.toString())));
					}else {
						intent = new Intent
						(Intent.ACTION_VIEW,
									Uri
									.parse(("http://maps.google.com/maps?"+daddr.toString())));
					}
				}else{
					// With no usable destination, an error is shown and intent stays null, so
					// nothing is launched.
					m_UIController.showException(AlertsText.invalidAddress(),
							StringsText.contactDispatch());
				}
				
				if(intent != null){
					RMMobile.getInstance().getAndroidActivity().startActivity(intent);
				}
				
				
				
			}
	}
	
	/**
	 * Has no action; setupLeftPanel greys this button out and it is never restored.
	 */
	protected void extraBtnPressed(){
		
	}
	
	protected void upBtnPressed(){
		
		if(m_SelectedEndPt != null){
			if(m_SelectedEndPt.getAddrLine1() == null || m_SelectedEndPt.getCity() == null || m_SelectedEndPt.getZip() == null || m_SelectedEndPt.getAddrLine1().length() < 1 || m_SelectedEndPt.getCity().length() < 1 || m_SelectedEndPt.getZip().length() < 1){
				m_UIController.showException(AlertsText.invalidAddress(),
						StringsText.contactDispatch());
			}else{
			
				// copy the address to the clipboard.
				LWUITActivity.currentActivity.runOnUiThread(
						new Runnable(){
							// runOnUiThread posts the copy to the Android UI thread; it uses the
							// older android.text ClipboardManager, which takes plain text.
							public void run(){
								ClipboardManager clipboard = (ClipboardManager) LWUITActivity.currentActivity.getSystemService(LWUITActivity.CLIPBOARD_SERVICE);
						        clipboard.setText(m_address);
					}});
			
			}
		}
	}
	
	protected void downBtnPressed(){
		
		if(m_SelectedEndPt != null){
			// Null or values shorter than two characters are rejected here; the copied text is
			// m_coordinates as built by updateMapScreen.
			if(m_SelectedEndPt.getLatitude() == null || m_SelectedEndPt.getLongitude() == null || m_SelectedEndPt.getLatitude().length() < 2 || m_SelectedEndPt.getLongitude().length() < 2){
				// Same error path as an incomplete address in upBtnPressed.
				m_UIController.showException(AlertsText.invalidAddress(),
						StringsText.contactDispatch());
			}else{
			
				// copy the coordinates to the clipboard.
				LWUITActivity.currentActivity.runOnUiThread(
						new Runnable(){
							// Copies m_coordinates as built in updateMapScreen, including the
							// parentheses.
							public void run(){
								ClipboardManager clipboard = (ClipboardManager) LWUITActivity.currentActivity.getSystemService(LWUITActivity.CLIPBOARD_SERVICE);
						        clipboard.setText(m_coordinates);
					}});
			
			}
		}
	}
	
	
	protected void scrNavBtnPressed(){
		// Switches the tab interface back to the manifest tab.
		DriverTouchScreenInterface.getInstance(MainAnchorPoint.getAnchor()).setCurrentTab(DriverTouchScreenInterface.TAB_MANIFEST_COUNT);
	}
	
	protected void lastBtnPressed(){
		
	}
	
	/**
	 * Back does the same as the screen-nav button and returns to the manifest tab.
	 */
	protected void backPressed(){
		// act as if the route screen nav button was pressed.
		DriverTouchScreenInterface.getInstance(MainAnchorPoint.getAnchor()).setCurrentTab(DriverTouchScreenInterface.TAB_MANIFEST_COUNT);
		
	}
	


}
