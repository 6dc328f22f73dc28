/*
 * Tracks whether the latest GPS fix lies within the radius of one selected address, and refreshes
 * the manifest buttons when that answer flips. The constructor registers the instance with the GPS
 * dispatcher, which then passes each fix to handleGPSEvent. That handler keeps the previous
 * in-range flag, stores the new event, reruns the range check and compares the two results. A
 * missing fix, endpoint or radius counts as in range.
 */
package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSEventListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.containers.panes.ManifestPane;
import com.quatelin.mdcclient.ui.components.containers.panes.WhatsNextPane;

import java.util.Observable;

public class GPSEndpointTargetAnalyzer extends Observable implements GPSEventListener {

	private AddressDO m_SelectedEndpoint;
	private GPSEvent m_MostCurrentGpsEvent;
	/**
	 * Holds the result of the last successful range calculation; it starts false, and the early
	 * returns and parse failures leave it unchanged.
	 */
	private boolean m_WasLastFixInRange;

	public GPSEndpointTargetAnalyzer(AddressDO selectedEndpoint) {
		setSelectedEndpoint(selectedEndpoint);
		setMostCurrentGpsEvent(null);
		// Register this analyzer as a GPS event listener for AVL updates
		GPSEventDispatcher.getInstance().addGPSEventListener(this);
	}

	public GPSEvent getMostCurrentGpsEvent() {
		if (m_MostCurrentGpsEvent == null) {
			setMostCurrentGpsEvent(new GPSEvent(GPSManager.getInstance(), GPSManager.getInstance().getLastAVL()));
		}

		return m_MostCurrentGpsEvent;
	}

	/**
	 * On null, the getter builds an event from GPSManager's last AVL and stores it, so the field
	 * ends up non-null.
	 */
	public void setMostCurrentGpsEvent(GPSEvent gpsEvent) {
		// A null event falls back to one built from the last known AVL
		if (gpsEvent == null)
		{
			m_MostCurrentGpsEvent = getMostCurrentGpsEvent();
		} else {
			m_MostCurrentGpsEvent = gpsEvent;
		}
	}


	private AddressDO getSelectedEndpoint() {
		return m_SelectedEndpoint;
	}

	public void setSelectedEndpoint(AddressDO selectedEndpoint) {
		m_SelectedEndpoint = selectedEndpoint;
	}

	public boolean isMostRecentFixInRange() {
		GPSEvent gps = getMostCurrentGpsEvent();
		if (gps == null)  {
			RMLogger.getInstance().w(this, "No current GPS; range targeting disabled. All targets within range");
			return true;
		}

		AddressDO epectedEndpoint = getSelectedEndpoint();
		if (epectedEndpoint == null || epectedEndpoint.getRadius() == null) {
			RMLogger.getInstance().ta(this, "Endpoint, or radius is null; range targeting disabled. All targets within range");
			return true;
		}

		// Coordinates and radius arrive as strings; if any fails to parse, the catch logs it and
		// the method returns false.
		try {
			double dLat = Double.parseDouble(gps.getGPSInfo().getLatitude());
			double dLon = Double.parseDouble(gps.getGPSInfo().getLongitude());
			double dTargetLat = Double.parseDouble(epectedEndpoint.getLatitude());
			double dTargetLon = Double.parseDouble(epectedEndpoint.getLongitude());
			double dRadiusTreshold = Double.parseDouble(epectedEndpoint.getRadius());

			// The radius is read using the configured metric setting.
			m_WasLastFixInRange = MathFunctions.isTargetInRange(dLat, dLon, dTargetLat, dTargetLon, dRadiusTreshold, MainAnchorPoint.getAnchor().getConfigData().isMetric());
			return m_WasLastFixInRange;
		} catch (Exception e) {
			RMLogger.getInstance().e(this, "Error calculating isInRange() parameters GPS event or selectedEndpoint AddressDO " + UsefulTools.getStackTrace());
		}
		return false;
	}

	private boolean wasLastFixInRange() {
		return m_WasLastFixInRange;
	}

	@Override
	public void handleGPSEvent(GPSEvent gpsEvent) {
		boolean wasInRange = wasLastFixInRange();
		setMostCurrentGpsEvent(gpsEvent);
		// Example: with the previous flag false and a new fix inside the radius returning true,
		// both panes refresh; when both are true, nothing is redrawn.
		if (wasInRange != isMostRecentFixInRange()) {
			ManifestPane.getInstance().refreshManifestButtons();
			WhatsNextPane.getInstance().refreshManifestButtons();
		}
	}


}
