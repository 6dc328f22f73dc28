package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSEventListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.ui.components.containers.panes.ManifestPane;
import com.quatelin.mdcclient.ui.components.containers.panes.WhatsNextPane;

import java.util.Observable;

/**
 * This class listens to the GPS events and detects whether the position falls outside the radius of the
 * selected 'To' value.
 */

public class GPSTargetAnalyzer extends Observable implements GPSEventListener {

	public static final int RUN_START = 1;
	public static final int RUN_STOP = 2;
	public static final int TRIP_TARGET = 0;

	private AddressDO m_ManifestEndpoint = null;

	private boolean m_WasLastFixInRange;

	private int m_RunEndpointType;

	private GPSEvent m_MostCurrentGpsEvent;

	/**
	 * Registers with the dispatcher on construction, so events arrive until stopAnalysis is
	 * called. The first event is built from the last AVL fix.
	 */
	public GPSTargetAnalyzer(AddressDO AddressDO, int RunEndpointType){
		setManifestEndpoint(AddressDO, RunEndpointType);
		setMostCurrentGpsEvent(null);

		GPSEventDispatcher.getInstance().addGPSEventListener(this);
	}

	public void stopAnalysis(){
		GPSEventDispatcher.getInstance().removeGPSEventListener(this);
	}

	public GPSEvent getMostCurrentGpsEvent() {

		if(m_MostCurrentGpsEvent==null){
			setMostCurrentGpsEvent(new GPSEvent(GPSManager.getInstance(),GPSManager.getInstance().getLastAVL()));
		}

		return m_MostCurrentGpsEvent;
	}

	/**
	 * Null does not clear the event. It keeps the current one, or builds one from the last AVL fix
	 * if none is set yet.
	 */
	public void setMostCurrentGpsEvent(GPSEvent GpsEvent) {

		if(GpsEvent == null){
			this.m_MostCurrentGpsEvent = getMostCurrentGpsEvent();
		}else{
			this.m_MostCurrentGpsEvent = GpsEvent;
		}

	}

	public AddressDO getManifestEndpoint() {
		return m_ManifestEndpoint;
	}

	public void setManifestEndpoint(AddressDO manifestEndpoint, int runEndpointType) {
		this.m_ManifestEndpoint = manifestEndpoint;
		this.m_RunEndpointType = runEndpointType;
	}

	public boolean isRunStartEndpoint(){
		return this.m_RunEndpointType == RUN_START;
	}

	public boolean isRunStopEndpoint(){
		return this.m_RunEndpointType == RUN_STOP;
	}

	/**
	 * Any type other than RUN_START or RUN_STOP counts as a non-run endpoint, including
	 * TRIP_TARGET.
	 */
	public boolean isNonRunEndpoint(){
		return this.m_RunEndpointType != RUN_START && this.m_RunEndpointType != RUN_STOP;
	}

	/**
	 * This method returns true if the Radius is null, or the most recent fix can be found and the radius is in range.
	 * else returns false.
	 */
	public boolean isMostRecentFixInsideRadius(){

		 // if the curr GPS fix is null, treat the target like it is in range.
		GPSEvent event = this.getMostCurrentGpsEvent();
		if(event == null){
			RMLogger.getInstance().w(this, "No current GPS; range targeting disabled. All targets within range");
			m_WasLastFixInRange = true;
			return m_WasLastFixInRange;
		}

		AddressDO selectedEndpoint = getManifestEndpoint();

		// If the target has a null radius, treat it like we are always within range of it.
		if(selectedEndpoint != null && selectedEndpoint.getRadius() != null)
		{

			double radius;

			// Run start and stop use the configured logon radii, but the endpoint radius must
			// still be non-null to get here.
			if (isRunStartEndpoint())
			{
				radius = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().getRunStartRadius();
			}
			else if (isRunStopEndpoint())
			{
				radius = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().getRunStopRadius();
			}
			else //it's a TRIPTARGET
			{
				// This parse is outside the try below, so a bad radius string throws to the
				// caller.
				radius = Double.parseDouble(selectedEndpoint.getRadius());
			}

			try
			{
				GPSInfo gpsInfo = event.getGPSInfo();
				m_WasLastFixInRange = MainAnchorPoint.getAnchor().isTargetInRange(selectedEndpoint, gpsInfo, radius);
			}
			catch (Exception e)
			{
				// On failure m_WasLastFixInRange keeps its previous value, and that value is
				// returned.
				RMLogger.getInstance().e(this, "Error calculating isInRange() parameters GPS event or selectedEndpoint AddressDO " + UsefulTools.getStackTrace());
			}
		}
		else{
			RMLogger.getInstance().ta(this, "Endpoint, or radius is null; range targeting disabled. All targets within range");
			m_WasLastFixInRange = true;
		}

		return m_WasLastFixInRange;
	}

	private boolean wasLastFixInRange(){
		return this.m_WasLastFixInRange;
	}

	@Override
	public void handleGPSEvent(GPSEvent gpsEvent) {
		// This is read before the update because isMostRecentFixInsideRadius overwrites the flag.
		boolean isPreviousFixInRange = wasLastFixInRange();

		setMostCurrentGpsEvent(gpsEvent);

		// if it is start run, and out of start radius trigger start run
		if(isRunStartEndpoint() && isMostRecentFixInsideRadius() == false){
			ManifestPane.getInstance().triggerAutoRunStart();
		}else if(isRunStopEndpoint() && isMostRecentFixInsideRadius() == true ){
			ManifestPane.getInstance().triggerAutoRunStop();
		}else if(isNonRunEndpoint()){
			// The buttons refresh only when the fix crosses the radius boundary, in either
			// direction.
			if(isPreviousFixInRange != isMostRecentFixInsideRadius()){
				ManifestPane.getInstance().refreshManifestButtons();
				WhatsNextPane.getInstance().refreshManifestButtons();
			}
		}
    }

}
