/*
 * Shows the selected manifest stop's address and coordinates and lets the driver start an external
 * navigation app or copy the stop to the clipboard. The pane listens to the manifest list's
 * selection from construction until onDismiss, rebuilding both inner containers while it is the
 * current display. Button presses pass through actionPerformed to actionPressed, which checks the
 * GPS fix and the address, may first ask for confirmation through a YesNoDialog that calls back by
 * reflection, and then reaches displayNavigation to build a view intent. MapCentralContainer.build
 * fills m_address and m_coordinates, which the copy buttons read later.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;

import androidx.annotation.NonNull;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.dialogs.YesNoDialog;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.impl.android.LWUITActivity;

/**
 * Acts as its own action listener for the four left buttons and as the manifest list's selection
 * listener.
 */
public class MapPane extends LeftButtonPane implements SelectionListener {

	/**
	 * Written only by MapCentralContainer.build as "line1, city, zip", e.g. "12 Main St,
	 * Springfield, 62701"; a build that finds no selected stop leaves the earlier value in place.
	 */
	private String m_address;
	/**
	 * Written only by MapCentralContainer.build as "(lat, lon)", e.g. "(41.5, -87.6)", and read by
	 * the copy-GPS button.
	 */
	private String m_coordinates;

	public void selectionChanged(int oldSelected, int newSelected) {
		// Rebuilds only while this pane is on screen; revalidate after each build lays out the
		// newly added components.
		if (UIController.getInstance().getCurrentDisplay() == this)
		{
			getLeftContainer().build();
			getLeftContainer().revalidate();

			getCentralContainer().build();
			getCentralContainer().revalidate();
		}
	}

	public MapPane() {
		super(false);
		setPaneType( PANETYPE_MAP_PANE );
		setCentralContainer(new MapCentralContainer());
		setLeftContainer(new MapLeftContainer());
		setActionListener(this);

		// Pairs with the removal in onDismiss, so a dismissed pane stops reacting to selection
		// changes.
		ManifestTable.getInstance().getManifestList().getModel()
				.addSelectionListener(this);
	}

	/**
	 * isLocation is true for the navigate-to-location button (button 1) and false for
	 * navigate-to-address (button 0); missing GPS or an incomplete address leads to a confirmation
	 * dialog instead of direct navigation.
	 */
	protected void actionPressed(boolean isLocation) {

		GPSInfo gpsInfo = GPSManager.getLatestGPS();
		
		AddressDO endPoint = ManifestTable.getInstance().getSelectedEndPt();
		if (endPoint == null) {
			UIController.getInstance().showException(AlertsText.manifestError(), StringsText.missingManifest());
			return;
		}
		
		String addrLine1 = endPoint.getAddrLine1();
		String city = endPoint.getCity();
		String zip = endPoint.getZip();

		// Checking if we were unable to get gps fix when user tapped on this
		// menu...notify he is not in an ideal situation to navigate..
		if (gpsInfo == null) {
			RMLogger.getInstance()
					.f(
							this,
							"GPSInfo was null, notifying user that their current GPS position is unavailable.");
			YesNoDialog yesNoDialog = new YesNoDialog(
					MainAnchorPoint.getAnchor(), AlertsText
							.unableToNavigate(), StringsText.gpsUnavailable(),
					false);

			GPSInfo emptyInfo = GPSInfo.getEmptyInfo();

			try {
				if (isLocation == true) {
					// The yes action is found by method name and called by reflection, so renaming
					// displayLocNavigation or displayAddrNavigation causes a
					// NoSuchMethodException, which is only logged.
					yesNoDialog.setYesAction(this, new Object[] { emptyInfo },
							MapPane.class
									.getDeclaredMethod("displayLocNavigation",
											GPSInfo.class));
				} else {
					yesNoDialog.setYesAction(this, new Object[] { emptyInfo },
							MapPane.class
									.getDeclaredMethod(
											"displayAddrNavigation",
											GPSInfo.class));
				}
				yesNoDialog.setNoAction(this, null, null);
			} catch (SecurityException se) {
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
					RMLogger.getInstance().log(
									this,
									"Security Exception "
											+ se.toString()
											+ "\n"
											+ UsefulTools
													.getExceptionStackTrace(se),
									RMLogger.DEBUG_CAT_ERROR);
				}
			} catch (NoSuchMethodException nsm) {
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
					RMLogger.getInstance().log(
							this,
							"No Such Method " + nsm.toString() + "\n"
									+ UsefulTools.getExceptionStackTrace(nsm),
							RMLogger.DEBUG_CAT_ERROR);
				}
			}
		} else {
			// Applies only in address mode: any null or empty street, city or zip raises a warning
			// whose yes button still continues with address navigation. Example: city "" gives a
			// message beginning "12 Main St, , 62701 ".
			if (!isLocation
					&& (addrLine1 == null || addrLine1.equals("") || city == null
							|| city.equals("") || zip == null || zip.equals(""))) {
				String title = AlertsText.unableToNavigate();
				String msg = getAddressString() + " "
						+ StringsText.destAddrUnavailable();
				YesNoDialog yesNoDialog = new YesNoDialog(MainAnchorPoint
						.getAnchor(), title, msg, false);

				try {
					yesNoDialog.setYesAction(this, new Object[] { gpsInfo },
							MapPane.class.getDeclaredMethod(
									"displayAddrNavigation", GPSInfo.class));
					yesNoDialog.setNoAction(this, null, null);
				} catch (SecurityException se) {
					RMLogger.getInstance().e(
							this,
							"Security Exception " + se.toString() + "\n"
									+ UsefulTools.getExceptionStackTrace(se));
				} catch (NoSuchMethodException nsm) {
					RMLogger.getInstance().e(
							this,
							"No Such Method " + nsm.toString() + "\n"
									+ UsefulTools.getExceptionStackTrace(nsm));
				}

			} else {
				// Reached with a GPS fix when the location button was pressed, or when the address
				// fields are complete.
				displayNavigation(gpsInfo, isLocation);
			}
		}
	}

	/**
	 * Reflection target for the dialog's yes action in location mode.
	 */
	public void displayLocNavigation(GPSInfo gpsInfo) {
		displayNavigation(gpsInfo, true);
	}

	/**
	 * Reflection target for the dialog's yes action in address mode.
	 */
	public void displayAddrNavigation(GPSInfo gpsInfo) {
		displayNavigation(gpsInfo, false);
	}

	/**
	 * Can run later from a dialog callback, so the selected stop is checked again here before it
	 * is used.
	 */
	public void displayNavigation(GPSInfo gpsInfo, boolean isLocation) {

        if (ManifestTable.getInstance().getSelectedEndPt() == null) {
            UIController.getInstance().showException(AlertsText.manifestError(), StringsText.missingManifest());
            return;
        } 
        
		// log the dest lat/lon from manifest
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0) {
			RMLogger
					.getInstance()
					.log(
							this,
							"desLat: "
									+ ManifestTable.getInstance()
											.getSelectedEndPt().getLatitude()
									+ " desLon: "
									+ ManifestTable.getInstance()
											.getSelectedEndPt().getLongitude(),
							512L);
		}

		// navigation for gps info - prioritize to endPoint last
		String sLat = gpsInfo.getLatitude();
		String sLon = gpsInfo.getLongitude();

		// A null, empty, "0" or "0.0" coordinate counts as no fix. The start point then falls back
		// to the last ordered history end point, then to the previous manifest stop, and otherwise
		// to empty strings, which leave saddr out of the maps query.
		if (sLat == null || sLon == null || sLat.equals("0.0")
				|| sLon.equals("0.0") || sLat.equals("") || sLon.equals("")
				|| sLat.equals("0") || sLon.equals("0")) {
			// lets use last stop in history for starting address in such case:
			MUW_RecordManager rm = MUW_RecordManager.getInstance();
			ManifestTable mt = ManifestTable.getInstance();

			if (rm.getOrderedHistoryEndPoints() != null
					&& rm.getOrderedHistoryEndPoints().size() > 0) {
				// Takes the last element of the history, i.e. the most recently recorded stop.
				AddressDO ad = (AddressDO) rm.getOrderedHistoryEndPoints()
						.elementAt(
								rm.getOrderedHistoryEndPoints().size() - 1);

				sLat = ad.getLatitude();
				sLon = ad.getLongitude();
			} else if (mt.getSelectedIndex() > 0) {
				// Example: with selected index 3 and no history, stop 2's coordinates become the
				// start point; index 0 has no earlier stop and ends in the final else.
				AddressDO prevAd = mt.getEndPointFromSelectedIndex(mt
						.getSelectedIndex() - 1);
				if (prevAd.getLatitude().length() > 0
						&& prevAd.getLongitude().length() > 0) {
					if (sLat == null || sLon == null || sLat.equals("0.0")
							|| sLon.equals("0.0") || sLat.equals("")
							|| sLon.equals("") || sLat.equals("0")
							|| sLon.equals("0")) {
						sLat = prevAd.getLatitude();
						sLon = prevAd.getLongitude();
					}
				} else {
					RMLogger.getInstance().f(this,
							"can't find the current GPS, and none of the previous addresses " +
							"could be used as starting address, so keeping the destination " +
							"city+zip as starting address");

					// This check only writes a log line; sLat and sLon are cleared either way.
					if ((int) (MainAnchorPoint.getAnchor().getConfigData()
							.getDeviceProperties() & 0xffffffffffff00L) == 262144) {
						RMLogger.getInstance().f(this, "demo mode is on - ");
					}
					sLat = "";
					sLon = "";
				}
			} else {
				sLat = "";
				sLon = "";
			}
		}

		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0) {
			StringBuffer srcBuffer1 = new StringBuffer("sLat: " + sLat + " sLon: " + sLon);
			RMLogger.getInstance().log(this, srcBuffer1.toString(),	RMLogger.DEBUG_CAT_GPS);
		}

		// The isSygicEnabled setting wins over isWazeEnabled, and the maps branch runs only when
		// neither is set. The start point worked out above is used only in the maps branch.
		if (MainAnchorPoint.getAnchor().getConfigData().isSygicEnabled()){
			
			RMLogger.getInstance().i(this, "Local device property to use 'Sygix' as default navigation is set.");
			// reverse lat/lon to lon/lat for Sygic
			String sygicLat = ManifestTable.getInstance().getSelectedEndPt()
					.getLatitude();
			String sygicLon = ManifestTable.getInstance().getSelectedEndPt()
					.getLongitude();
			
			if(sygicLat.length() > 0 && sygicLon.length() > 0){
				RMLogger.getInstance().log(this, 
						"Sygix - lat: " + sygicLat + " lon: " + sygicLon,
						RMLogger.DEBUG_CAT_INFO);
				// Keeps only the text after the '+', e.g. "+41.5" becomes "41.5".
				if(sygicLat.indexOf("+") >= 0){
					RMLogger.getInstance().log(this, 
							"Removing '+' from Lat",
							RMLogger.DEBUG_CAT_FLOW);
					sygicLat = sygicLat
							.substring(
									sygicLat.indexOf("+") + 1,
									sygicLat.length());
					RMLogger.getInstance().log(this, 
							"sygicLat is: " + sygicLat,
							RMLogger.DEBUG_CAT_FLOW);
				}
				if(sygicLon.indexOf("+") >= 0){
					RMLogger.getInstance().log(this, 
							"Removing '+' from Lon",
							RMLogger.DEBUG_CAT_FLOW);
					sygicLon = sygicLon
							.substring(
									sygicLon.indexOf("+") + 1,
									sygicLon.length());
					RMLogger.getInstance().log(this, 
							"sygicLon is: " + sygicLon,
							RMLogger.DEBUG_CAT_FLOW);
				}
			}
			// The coordinate URI puts longitude first, then latitude, then the drive mode: lat
			// 41.5, lon -87.6 gives "...coordinate|-87.6|41.5|drive".
			String coordinates = "http://com.sygic.aura/coordinate|" + 
					sygicLon + "|" + 
					sygicLat + "|" +
					"drive";

			RMLogger.getInstance().i(
					this,
					"coordinate sygic: " + coordinates);

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(coordinates));
			RMMobile.getInstance().getAndroidActivity().startActivity(intent);
			
		}else if(MainAnchorPoint.getAnchor().getConfigData().isWazeEnabled()) {
			String wazeLat = ManifestTable.getInstance().getSelectedEndPt()
					.getLatitude();
			String wazeLon = ManifestTable.getInstance().getSelectedEndPt()
					.getLongitude();
			
			// The link is opened only when the stop has both coordinates; otherwise nothing is
			// launched and nothing is shown.
			if (wazeLat.length() > 0 && wazeLon.length() > 0){

				String wazeNavigation = "https://www.waze.com/ul?ll=" +
						wazeLat + "," + wazeLon + "&navigate=yes";

				try {
					Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(wazeNavigation));
					RMMobile.getInstance().getAndroidActivity().startActivity(
							wazeIntent);
				} catch (ActivityNotFoundException e) {
					RMLogger.getInstance().e(this, "Unable to open WAZE");
				}
			}
		}else{
					
			// navigation for src and des
			StringBuffer destBuffer = new StringBuffer("daddr=");
			// Both prefixes are six characters long, so the length > 6 checks below tell whether
			// anything was appended.
			StringBuffer srcBuffer = new StringBuffer("saddr=");

			if (sLat.length() > 0 && sLon.length() > 0) {

				srcBuffer.append(sLat + "," + sLon);
			}

			AddressDO endPoint = ManifestTable.getInstance()
					.getSelectedEndPt();
			// Coordinates are used as the destination only in location mode and only when both are
			// present; otherwise the URI-encoded address string is used.
			if (endPoint.getLatitude().length() > 0
					&& endPoint.getLongitude().length() > 0 && isLocation) {
				destBuffer.append(endPoint.getLatitude() + ","
						+ endPoint.getLongitude());
			} else {
				String addr = getAddressString();
				// getAddressString always holds its two ", " separators, so an address of only
				// separators such as ", , " is rejected here once the commas are removed and the
				// rest trimmed.
				if (addr.replace(",", "").trim().length() > 0) {
					destBuffer.append(Uri.encode(addr));
				}
			}
	
			Intent intent = null;
	
			// No destination means intent stays null: an invalid-address alert is shown and
			// nothing is launched.
			if (destBuffer.length() > 6) {
				if (srcBuffer.length() > 6) {
					// Both start and destination: "saddr=41.5,-87.6&daddr=..." appended to the
					// maps query.
					intent = new Intent(
							Intent.ACTION_VIEW,
							Uri
									.parse("http://maps.google.com/maps?"
											+ srcBuffer.toString() + "&"
											+ destBuffer.toString()));
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://maps.google.com/maps?"
									+ destBuffer.toString()));
				}
			} else {
				UIController.getInstance().showException(
						AlertsText.invalidAddress(),
						StringsText.contactDispatch());
			}
	
			if (intent != null) {
	
				RMMobile.getInstance().getAndroidActivity()
						.startActivity(intent);
	
			}
											
		}
	}

	@NonNull
	private String getAddressString() {
		AddressDO endPoint = ManifestTable.getInstance()
				.getSelectedEndPt();
		
		String addrLine1 = (endPoint.getAddrLine1() != null ? endPoint.getAddrLine1() : "");
		String city = (endPoint.getCity() != null ? endPoint.getCity() : "");
		String zip = (endPoint.getZip() != null ? endPoint.getZip() : "");
		return addrLine1 + ", " + city + ", " + zip;
	}

	/**
	 * Copies the address, which requires non-empty street, city and zip.
	 */
	protected void upBtnPressed() {
		if (ManifestTable.getInstance().getSelectedEndPt() != null) {
			if (ManifestTable.getInstance().getSelectedEndPt().getAddrLine1()
					.length() >= 1
					&& ManifestTable.getInstance().getSelectedEndPt().getCity()
							.length() >= 1
					&& ManifestTable.getInstance().getSelectedEndPt().getZip()
							.length() >= 1) {
				RMLogger.getInstance().f(getClass(),
						"calling upBtnPressed on on UiThread");
				// The clipboard is written on the Android UI thread through the "clipboard" system
				// service. The copied text is m_address from the last central build, not this
				// check's fields.
				LWUITActivity.currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						ClipboardManager clipboardManager = (ClipboardManager)LWUITActivity.currentActivity.
								getSystemService("clipboard");
						clipboardManager.setText(m_address);
					}
				});
			} else {
				UIController.getInstance().showException(
						AlertsText.invalidAddress(),
						StringsText.contactDispatch());
			}
		}
	}

	/**
	 * Copies the coordinates, which requires both to be longer than one character.
	 */
	protected void downBtnPressed() {
		if (ManifestTable.getInstance().getSelectedEndPt() != null) {
			if (ManifestTable.getInstance().getSelectedEndPt().getLatitude() != null &&
					ManifestTable.getInstance().getSelectedEndPt().getLongitude() != null &&
					ManifestTable.getInstance().getSelectedEndPt().getLatitude().length() > 1 &&
					ManifestTable.getInstance().getSelectedEndPt().getLongitude().length() > 1) {
				RMLogger.getInstance().f(getClass(),
						"calling on on UiThread");
				LWUITActivity.currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						ClipboardManager clipboardManager = (ClipboardManager)LWUITActivity.currentActivity.
								getSystemService("clipboard");
						// m_coordinates is assigned when build sees both coordinates longer than
						// one character, the same test as above, so it holds this stop's.
						clipboardManager.setText(m_coordinates);
					}
				});
			} else {
				UIController.getInstance().showException(
						AlertsText.invalidAddress(),
						StringsText.contactDispatch());
			}
		}
	}

	/**
	 * Button 0 starts address navigation, 1 location navigation, 2 copies the address and 3 copies
	 * the coordinates.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource().equals(getLeftContainer().getButton0())) {
			actionPressed(false);
		} else if (ev.getSource().equals(getLeftContainer().getButton1())) {
			actionPressed(true);
		} else if (ev.getSource().equals(getLeftContainer().getButton2())) {
			upBtnPressed();
		} else if (ev.getSource().equals(getLeftContainer().getButton3())) {
			downBtnPressed();
		}
	}

	/**
	 * Decides which left buttons appear and their labels; selectionChanged runs it again on each
	 * new selection.
	 */
	public class MapLeftContainer extends LeftContainer {

		public void build() {

			// Clears the earlier labels first, so buttons left out below stay hidden after a
			// rebuild.
			resetButtons();
			// With either app setting on, only the location button is offered, since those
			// branches of displayNavigation use the stop's coordinates whatever isLocation is.
			if (MainAnchorPoint.getAnchor().getConfigData().isWazeEnabled() ||
					MainAnchorPoint.getAnchor().getConfigData().isSygicEnabled()){
				getLeftContainer().setButton1Text( ButtonText.navigateLoc() );
				getLeftContainer().getButton1().setDefaultAttributes();	
			}else{
				
				// Otherwise the logon response's flags decide each navigation button on its own,
				// so neither, one or both may appear.
				if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse()
						.isNavToAddressEnabled()) {
					getLeftContainer().setButton0Text( ButtonText.navigateAddr() );
					getLeftContainer().getButton0().setDefaultAttributes();
				}

				if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse()
						.isNavToLocationEnabled()) {
					getLeftContainer().setButton1Text( ButtonText.navigateLoc() );
					getLeftContainer().getButton1().setDefaultAttributes();
				}	
			}
			// The two copy buttons are set up in every configuration.
			getLeftContainer().setButton2Text( ButtonText.copyAddr() );
			getLeftContainer().getButton2().setDefaultAttributes();

			getLeftContainer().setButton3Text( ButtonText.copyGPS() );
			getLeftContainer().getButton3().setDefaultAttributes();

		}
	}

	/**
	 * Redraws the stop details and stores the strings the copy buttons use.
	 */
	public class MapCentralContainer extends CentralContainer {

		public void build() {

			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) {
				RMLogger.getInstance().log(this,
						"updating map screen",
						RMLogger.DEBUG_CAT_INFO);
			}

			// Clears the earlier labels so a rebuild does not add a second copy of them.
			removeAll();

			// Reads the list's selected item directly and casts it to AddressDO; a null selection
			// leaves the pane empty and both fields unchanged.
			AddressDO endPoint = (AddressDO) ManifestTable.getInstance()
					.getManifestList().getSelectedItem();

			if (endPoint != null) {

				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
					RMLogger.getInstance().log(
							this,
							"endPoint!=null: " + endPoint.getAddrLine1() + " "
									+ endPoint.getAddrLine2() + " "
									+ endPoint.getCity(),
							RMLogger.DEBUG_CAT_FLOW);
				}
				if (endPoint.getAddrLine1() != null
						&& endPoint.getAddrLine1().length() > 0) {
					getCentralContainer().addComponent(new MediumLabel(endPoint.getAddrLine1(), 1));
					// Starts m_address with the street and a trailing separator; the city line
					// below adds "city, zip".
					m_address = endPoint.getAddrLine1() + ", ";
				}

				if (endPoint.getAddrLine2() != null
						&& endPoint.getAddrLine2().length() > 0) {
					getCentralContainer().addComponent(new MediumLabel(endPoint.getAddrLine2(), 1));
				}

				if (endPoint.getCity() != null
						&& endPoint.getCity().length() > 0) {
					getCentralContainer().addComponent(new MediumLabel(endPoint.getCity() + ", " + endPoint.getZip(), 1));
					m_address += endPoint.getCity() + ", " + endPoint.getZip();
				}

				// Same more-than-one-character test as downBtnPressed, so a stop that passes that
				// check has written its own m_coordinates here.
				if (endPoint.getLatitude().length() > 1
						&& endPoint.getLongitude().length() > 1) {

					getCentralContainer().addComponent(new MediumLabel("(" + endPoint.getLatitude() + ", " + endPoint.getLongitude() + ")", 1));
					m_coordinates = "(" + endPoint.getLatitude() + ", " + endPoint.getLongitude() + ")";
				}
			}
		}
	}

	@Override
	public DisplayContainer onDismiss() {
		ManifestTable.getInstance().getManifestList().getModel()
				.removeSelectionListener(this);
		return null;
	}

	@Override
	public String getTitle() {
		return "Map";
	}

	@Override
	public void backPressed() {
	}

}
