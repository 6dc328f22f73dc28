package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSEventListener;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.util.Observable;

/**
 * This class, when given an ManifestUnitOfWork, will analyze incoming GPSEvents and notify its observers when
 * the position is within range of either of its two addresses.
 */
public class GPSTargetCheckAnalysis extends Observable implements GPSEventListener{

	private GPSEvent m_LastGPSEvent;
	private ManifestUnitOfWorkDO m_MUW;
	
	/**
	 * When you create an instance of GPSAnalysis, specify the ManifestUnitOfWorkDO that you want to use to compare the GPSEvents
	 * with.  This class is not used to update the actual state of the ManifestUnitofWorkDO
	 * @param muw the unit of work whose addresses are checked
	 */
	public GPSTargetCheckAnalysis(ManifestUnitOfWorkDO muw){
		m_MUW = muw; 
	}
	
	public GPSEvent getLastGPSEvent(){
		return m_LastGPSEvent;
	}

	/**
	 * Called when the GPSEventDispatcher has been loaded with new gps data.
	 */
	@Override
	public void handleGPSEvent(GPSEvent gpsEvent){
		
		try{
			// The event is stored before any check, so even one that fails to parse becomes the
			// last event.
			m_LastGPSEvent = gpsEvent;
			
			// Both addresses need a radius. If either is null, nothing is notified.
			if (m_MUW.getAddressOneDO().getRadius() == null || (m_MUW.getAddressTwoDO().getRadius() == null))
			{
				RMLogger.getInstance().ta(this, "radius is null; range targeting disabled");
			}else if (
					MathFunctions.isTargetInRange(Double.parseDouble(gpsEvent.getGPSInfo().getLatitude()), Double.parseDouble(gpsEvent.getGPSInfo().getLongitude()), 
					Double.parseDouble(m_MUW.getAddressTwoDO().getLatitude()), Double.parseDouble(m_MUW.getAddressTwoDO().getLongitude()),
					Double.parseDouble(m_MUW.getAddressTwoDO().getRadius()), MainAnchorPoint.getAnchor().getConfigData().isMetric()) || (
							MathFunctions.isTargetInRange(Double.parseDouble(gpsEvent.getGPSInfo().getLatitude()), Double.parseDouble(gpsEvent.getGPSInfo().getLongitude()), 
									Double.parseDouble(m_MUW.getAddressOneDO().getLatitude()), Double.parseDouble(m_MUW.getAddressOneDO().getLongitude()),
									Double.parseDouble(m_MUW.getAddressOneDO().getRadius()), MainAnchorPoint.getAnchor().getConfigData().isMetric())
					))
			{
				// Observable only notifies after setChanged. Observers are told on every in-range
				// event for either address, not only on entry.
				setChanged();
				notifyObservers();
			}
			
		}catch (NumberFormatException e){
			RMLogger.getInstance().e(this, "Could not parse a portion of the GPSEvent as a double\n" + UsefulTools.getExceptionStackTrace(e));
		}

		return;
	}
	
	/**
	 * The new unit of work takes effect from the next event handled.
	 */
	public void setMUW(ManifestUnitOfWorkDO MUW){
		m_MUW = MUW;
	}
	
}
