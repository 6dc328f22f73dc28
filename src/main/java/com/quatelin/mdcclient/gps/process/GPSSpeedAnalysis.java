/*
 * Updates speeding and idle state on each GPS event by comparing the new fix with the last sent
 * fix held by the GPSManager. When speed thresholds are configured, a speed in mph is derived from
 * the distance and time between the two fixes and compared with each threshold, and the manager's
 * stack of crossed thresholds is pushed with aboveThreshold or popped with belowThreshold. Below
 * the lowest threshold, an idle last fix has its idle count reset once the position has moved more
 * than 10 yards; otherwise one crossed threshold, if any, is popped.
 */
package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSEventListener;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;

import java.util.Vector;

public class GPSSpeedAnalysis implements GPSEventListener
{
	private GPSManager m_theManager;
	private GPSInfo m_oGPSInfo;
	private Vector<String> m_SpeedThresholds;
	private MainAnchorPoint m_AnchorPt;
	
	public GPSSpeedAnalysis(MainAnchorPoint anchorPt)
	{	
		m_AnchorPt = anchorPt;
	}
	
	@Override
	public void handleGPSEvent(GPSEvent theEvent)
	{
		m_theManager = theEvent.getGPSManager();		
		
		//get GPS info from the event object and last sent
		GPSInfo LastSent = m_theManager.getLastSentGPSInfo();
		m_oGPSInfo = theEvent.getGPSInfo();
		
		if(LastSent != null)
		{
			m_SpeedThresholds = m_AnchorPt.getConfigData().getSpeedThresholds();
			if(m_SpeedThresholds != null && m_SpeedThresholds.size() >= 1)
			{
				// Only element 0 serves as the gate for the threshold checks; an entry that is not
				// an integer, such as "55.5", throws NumberFormatException here, and
				// handleGPSEvent does not catch it.
				int lowestThreshold = Integer.parseInt(m_SpeedThresholds.elementAt(0));
				double deltaTime = m_oGPSInfo.getGPSPositionTime() - LastSent.getGPSPositionTime(); //milliseconds
				// Divides by 3,600,000 to get hours, e.g. 18,000 ms gives 0.005 h. Equal
				// timestamps give 0, so the speed below becomes Infinity, which passes every
				// threshold, or NaN for zero distance, which passes none.
				deltaTime = deltaTime/(1000*60*60);	//milliseconds to hours conversion
				
				double deltaDistance = 0.0f;
				double deltaSpeed = 0.0f;
				
				// When the fix carries a GPS-determined speed, none is derived here and deltaSpeed
				// stays 0, so the below-threshold branch is always taken.
				if(!m_oGPSInfo.isSpeedDeterminedbyGPS())
				{
					MathFunctions math = new MathFunctions();
					
					if(LastSent.getLatitude().indexOf(".") > 0 && LastSent.getLongitude().indexOf(".") > 0
							&& m_oGPSInfo.getLatitude().indexOf(".") > 0 && m_oGPSInfo.getLongitude().indexOf(".") > 0)
					{
						deltaDistance = math.distance(Double.parseDouble(LastSent.getLatitude()), 
								Double.parseDouble(LastSent.getLongitude()), 
								Double.parseDouble(m_oGPSInfo.getLatitude()), 
								Double.parseDouble(m_oGPSInfo.getLongitude()), 
								'M');
						// Distance is in miles, as the log and the 1760 yards factor show; e.g.
						// 0.25 miles over 0.005 h gives 50 mph.
						deltaSpeed = deltaDistance/deltaTime;
					}	
				}
				
				if( (RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_GPS) != 0)
				{
					RMLogger.getInstance().log(this, "\n\t\t deltaTime: "+deltaTime+" hr\n\t\t deltaDistance: "+deltaDistance+" miles\n\t\t dSpeed: "+deltaSpeed+" mph\n\t\t lowestThreshold: "+lowestThreshold+" mph",RMLogger.DEBUG_CAT_GPS);
				}
				
				if(deltaSpeed > lowestThreshold)
				{
					//Threshold check
					String lastThresholdCrossed = m_theManager.getLastThresholdCrossed();
					if(lastThresholdCrossed == "")
					{
						lastThresholdCrossed = "0";
					}
					if( (RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_GPS) != 0)
					{
						RMLogger.getInstance().log(this, "initial check->: lastThresholdCrossed: "+lastThresholdCrossed,RMLogger.DEBUG_CAT_GPS);
					}
					
					// Compares against every threshold. With thresholds 55, 65 and 75, speed 70
					// and nothing crossed yet, 55 and 65 are both pushed and 75 is skipped,
					// because the local lastThresholdCrossed is not updated after a push.
					for(int i = 0; i < m_SpeedThresholds.size(); i++)
					{
						if(deltaSpeed > Double.parseDouble(m_SpeedThresholds.elementAt(i)))
						{
							if( (RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_GPS) != 0)
							{
								RMLogger.getInstance().log(this, "initial check->Crossed: "+m_SpeedThresholds.elementAt(i),RMLogger.DEBUG_CAT_GPS);
							}
							if(Double.parseDouble(m_SpeedThresholds.elementAt(i)) > Double.parseDouble(lastThresholdCrossed))
							{	//pushing up higher in hierarchy up the stack...
								m_theManager.aboveThreshold(m_SpeedThresholds.elementAt(i));
								
								if( (RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_GPS) != 0)
								{
									RMLogger.getInstance().log(this, "PUSH: thresholdCrossed: "+m_SpeedThresholds.elementAt(i),RMLogger.DEBUG_CAT_GPS);
								}
							}
							else if(Double.parseDouble(m_SpeedThresholds.elementAt(i)) < Double.parseDouble(lastThresholdCrossed))
							{	
								m_theManager.belowThreshold();
								// Reread after the pop so that later thresholds in this loop are
								// compared against the new top value.
								lastThresholdCrossed = m_theManager.getLastThresholdCrossed();
								if(lastThresholdCrossed == "") lastThresholdCrossed = "0";
								
								if( (RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_GPS) != 0)
								{
									RMLogger.getInstance().log(this, "POP: below lastThreshold: "+m_theManager.getLastThresholdCrossed(),RMLogger.DEBUG_CAT_GPS);
								}	
							}
						}
					}
				}
				else
				{
					if(LastSent.isIdle())
					{	//idle ends once the position moved more than 10 yards
						if( (RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_INFO) != 0)
						{
							RMLogger.getInstance().log(this, "lastSent isIdle",RMLogger.DEBUG_CAT_INFO);
						}
						
						if((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
						{	
							RMLogger.getInstance().log(this, "dDeltaDistance *1760: "+(deltaDistance*1760),RMLogger.DEBUG_CAT_FLOW);
						}
						
						// Converts miles to yards; deltaDistance stays 0 when the speed came from
						// the GPS or a coordinate lacks a dot, so the idle count is never reset
						// here in those cases.
						if((deltaDistance*1760)>10.0)
						{	//miles to yards
							m_theManager.resetIdleCount();							
							
							if( (RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_INFO) != 0)
							{
								RMLogger.getInstance().log(this, "lastSent isIdle and dDeltaDistance > 10yards, reset Idle Count",RMLogger.DEBUG_CAT_INFO);
							}
							if( (RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_FLOW) != 0)
							{
								RMLogger.getInstance().log(this, "IDLE END Alert",RMLogger.DEBUG_CAT_FLOW);
							}
						}
					}
					else
					{	//below the lowest threshold: leave any speeding state
						if(!m_theManager.isThresholdStackEmpty())
						{
							if( (RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_GPS) != 0)
							{
								RMLogger.getInstance().log(this, "POP: below lastThreshold(stopped speeding): "+m_theManager.getLastThresholdCrossed(),RMLogger.DEBUG_CAT_GPS);
							}	
							// Pops a single threshold per event, so a stack holding two thresholds
							// needs two events below the lowest threshold to empty.
							m_theManager.belowThreshold();
						}
					}
				}
			}//else no speed thresholds configured
		}
	}
}
