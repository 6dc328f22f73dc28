package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.RMMobileClientException;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;

/**
 * Each run() performs a single pass and then returns.
 */
public class GPSProcessor implements Runnable
{
	public boolean m_bContinue = true;

	private MainAnchorPoint m_AnchorPt = null;

	private GPSManager m_theGPSManager;
	
	private ConfigData theConfigData;
	

	/**
	 * The GPS Processor constructor
	 * 
	 * @param gpsMgr
	 *            The GPS manager
	 * @param deviceID
	 *            The device ID of the machine
	 * @param anchor
	 *            The main anchor point
	 * @throws RMMobileClientException 
	 */
	public GPSProcessor(GPSManager gpsMgr, String deviceID, MainAnchorPoint anchor) throws RMMobileClientException
	{
		m_theGPSManager = gpsMgr;
		m_AnchorPt = anchor;

		theConfigData = m_AnchorPt.getConfigData();

		// emulated GPS bit
		if ((theConfigData.getDebugBits() & 2L) != 0)
		{
			m_AnchorPt.logInfo("GPSProcessor", "Emulated GPS Mode");
		}
		else
		{
			m_AnchorPt.logInfo("GPSProcessor",
					"Real GPS - Autonomous Mode");
		}
	}

	/**
	 * The Read Loop for the GPS Processor thread
	 * 
	 */
	@Override
	public void run()
	{
	    GPSInfo gpsObj= null;
		m_AnchorPt.logFlow(
				"GPSProcessor",
				"theConfigData.getDebugBits: "
						+ theConfigData.getDebugBits());
		
		try
		{
			if ((theConfigData.getDebugBits() & 2L) != 0)
			{
				m_AnchorPt.logInfo(String.format("GPSProcessor%s", "->run()"),
						"Running in GPS Test Mode");
			}
			else 
			{
				m_AnchorPt.logInfo(String.format("GPSProcessor%s", "->run()"),
						"Running in autonomous GPS mode");
				// the receiver's current position becomes the last AVL and the event's fix
				gpsObj = m_theGPSManager.getGPS().getPosition();
				m_theGPSManager.setLastAVL(gpsObj);
				m_AnchorPt.logGPS("GPSProcessor", "setting Last AVL-About to create GPSEvent");
			}

			// Analysis runs only when at least one speed threshold is configured. A null or empty
			// list skips it.
			if (m_AnchorPt.getConfigData().getSpeedThresholds()!= null)
				if (m_AnchorPt.getConfigData().getSpeedThresholds().size() > 0)
				{
					GPSEvent oGPSEvent = new GPSEvent(m_theGPSManager,gpsObj);
	
	
					final GPSAnalysisThread oGPSAnalysisThread = new GPSAnalysisThread();
	
					// GPS listeners get added in here
					oGPSAnalysisThread.addGPSEventListener(new GPSInfoAnalysis(m_AnchorPt));
					oGPSAnalysisThread.addGPSEventListener(new GPSSpeedAnalysis(m_AnchorPt));
	
					// Invoke the listener method
					oGPSAnalysisThread.fireGPSListener(oGPSEvent);
				}
		}
		catch (Exception e)
		{
			// Any exception ends this pass after being logged under the GPS category.
			m_AnchorPt.logGPS("GPSProcessor", "Exception: "
					+ e.toString());
			e.printStackTrace();
		}
	}
}
