package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.RMMobileClientException;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.InboundStatusMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import java.util.TimerTask;

/**
 * This will be executes every time out.
 * Sends the latest GPS position out as an inbound status message.
 * 
 */
public class TimerSendTask extends TimerTask
{
    /**
     * The GPS manager for the mobile client.
     */
	private GPSManager m_GPSManager = null;
	
	/**
	 * The Configuration data object for the Mobile client.
	 */
	private ConfigData m_oConfig = null;
	
	/**
	 * The MainAnchor Point for the Mobile client.
	 */
	private MainAnchorPoint m_AnchorPt = null;
	
	/**
	 * If the mobile is in MDC mode or not.
	 */
	private boolean m_MDC_Mode = true;

    /**
     * Time elapsed since current and prior GPSInfoObject
     */
    long deltaTime = 0;
    
    /**
     * Distance traveled since current and prior GPSInfoObject
     */
    double deltaDistance = 0.0;
    
    /**
     * device Id for the mobile client.
     */
    private String m_sDeviceID;
    
    /**
     * Creates the task run by the timer whenever it times out.
     * @param pAnchor The main anchor point for the mobile client.
     * @param oGPSMgr The GPS manager for the Mobile client.
     * @throws RMMobileClientException
     */
    public TimerSendTask(MainAnchorPoint pAnchor, GPSManager oGPSMgr) throws RMMobileClientException
    {
        m_AnchorPt = pAnchor;
        m_oConfig = m_AnchorPt.getConfigData();
        // The mode and the device ID are read once. Later config changes reach this task only
        // through a new instance, as reschedule() creates.
        m_MDC_Mode =  m_oConfig.isMDCMode();
        m_sDeviceID = m_oConfig.getDeviceID();
        m_GPSManager = oGPSMgr;
    }
    
    
    /**
     * the execution of the Timer task and everything related to it.
     */
    @Override
    public final void run()
    {
    	m_AnchorPt.logFlow("TimerSendTask", "Timer fired - running TimerSendTask.");
        
        // Every exception is caught and logged. An uncaught exception in a TimerTask would end the
        // Timer thread and stop all later sends.
        try
        {
            // message type 2: inbound status
            HeaderInfo oHeaderInfo = new HeaderInfo(m_sDeviceID,
                    MessageFormatter.INBOUNDSTATUSMSG, MessageFormatter
                            .getNextMessageTag(), true, m_AnchorPt);

            GPSInfo m_oGPSInfo = GPSManager.getLatestGPS(m_AnchorPt);
            m_AnchorPt.logFlow("TimerSendTask", "%%%%%%%%%%%%%%% gps TIME: " + m_oGPSInfo.getGPSPositionTime());
            m_AnchorPt.logFlow("TimerSendTask", "sending out GPS after fixed interval");
            if ( m_AnchorPt.getConfigData().getGPSConfidenceInterval()>0){
                // Age of the fix in whole seconds. For example, a fix 95,000 ms old gives 95,
                // which is over an interval of 60. A stale fix is only logged; the message is
                // still sent.
                if ( ((System.currentTimeMillis() - m_oGPSInfo.getGPSPositionTime())/1000) > m_AnchorPt.getConfigData().getGPSConfidenceInterval()){
                    //GPS time is off by confidence interval seconds
                    m_AnchorPt.logFlow("TimerSendTask", "GPS time is: " + m_oGPSInfo.getGPSPositionTime() + " and curent time is: " + System.currentTimeMillis());
                }
            }
           
            // Message type 2 is the inbound status. A refused enqueue throws, is logged as a
            // warning, and skips the update below.
            if (!m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(
                    new InboundStatusMessage(oHeaderInfo,
                            m_oGPSInfo), false))
            {
                throw new RMMobileClientException(
                        "Unable to queue outbound message.");
            }
           
            // Updated only after the message was queued.
            m_GPSManager.setLastSentGPSInfo(m_oGPSInfo);
            if (!m_MDC_Mode)
            {
                m_AnchorPt.logFlow("TimerSendTask",
                        "incremented Idle Count");
            }
        }
        catch (Exception e)
        {
            m_AnchorPt.logWarn("TimerSendTask", "Exception caught:"
                    + e.toString());
        }
    }

    
    /**
     * Computes the distance between the last sent GPS position and the given one.
     * @param m_oGPSInfo The current GPS position.
     * @return true if deltaDistance is below 10.
     */
    private boolean isIdling(GPSInfo m_oGPSInfo)
    {
        // Needs a last-sent position.
        GPSInfo lastSent = m_GPSManager.getLastSentGPSInfo();

        MathFunctions help = new MathFunctions();
        
        // Coordinates are stored as strings. A non-numeric value throws NumberFormatException.
        double cosDist = help.distance(Double.parseDouble(lastSent
                .getLatitude()),
                Double.parseDouble(lastSent.getLongitude()), Double
                        .parseDouble(m_oGPSInfo.getLatitude()), Double
                        .parseDouble(m_oGPSInfo.getLongitude()), 'M');

        double distance = cosDist * 1760; // miles to yards

        return deltaDistance < 10.0;
    }
}
