package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.GPSSettingObserver;
import com.quatelin.mdcclient.gps.AndroidGPSSettingAdapter;
import com.quatelin.mdcclient.gps.AndroidGPSSettingToggler;
import com.quatelin.mdcclient.gps.analysis.AutoArriveDepartManager;
import com.quatelin.mdcclient.gps.device.GPS;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.ui.UIController;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GeodeticCurve;
import org.gavaghan.geodesy.GlobalCoordinates;

/**
 * The Class GPSManager.  
 * 
 **/
public class GPSManager implements GPSSettingObserver
{
	private static GPSManager m_singletonInstance = null;  // GPS Manager is invoked as a singleton instance.
	private static final Object m_singltonInstanceLock = new Object();  // Object used for synchronization of getInstance() method.
	private double m_currentOdometer;
	private double m_departureOdometer;
	private double m_loginOdometer;
	private double m_deltaOdoDistanceYds;
	private GPSInfo m_LastGPSForOdoCalc;
	/**
	 * 1 yard is 0.9144 m, so 0.0009144 km. Likewise 1 mile is 1760 yards, so one yard is 1/1760 ≈
	 * 0.000568182 miles.
	 */
	private static final double YARDS_TO_KILOMETERS = 0.0009144;
	private static final double YARDS_TO_MILES = 0.000568182;
	/**
	 * The unit is miles or kilometers, whichever the device property bit selects in
	 * setDeltaOdoDistanceYds.
	 */
	private static final double UPDATE_ODOMETER_THRESHOLD = 0.10;
	private boolean m_GPSUserEnabled =true;

	private GeodeticCalculator m_GeoCalc;
	private Ellipsoid m_EllipsoidReference;
	private GPSRecorder m_GPSRecorder;

	private GPSInfo m_loginGPS;

	Lock m_odometerUpdateLock = new ReentrantLock();  // Object used for synchronization of incrOdometerBasedOnLocation() method.
	
	/** system defined definition of minimum update interval of GPS location request.  **/
	public static final int gpsMinTime = 1000;
	
	/** system defined definition of minimum distance of GPS location request **/
	public static final int gpsMinDistance = 0;
	
	private MainAnchorPoint m_AnchorPt;                                   // reference to the anchor point for the entire mobile client                            	
	
	/** reference to the GPS class which contains logic to get location and send it to server. **/
    private GPS m_oGPS; 
	
   
    public static void stopGPSManager()
    {
    }
    
    /**
     * Instantiates a new GPS Manager.
     *
     * @param in_AnchorPt - the anchor point describing the mobile device client
     */
    private GPSManager(MainAnchorPoint in_AnchorPt)
    {
        m_AnchorPt = in_AnchorPt;
        m_LastGPSInfo = null;
        m_GPSReportTimer = null;
    	m_speedThresholdStack = new Stack();
    	m_AnchorPt.getConfigData();
    	this.m_oGPSAutpArriveDepartManager = new AutoArriveDepartManager(m_AnchorPt);
        // The GPS object is given this manager while the constructor is still running. Fields set
        // after this line are not yet assigned at that point.
        m_oGPS = new GPS(m_AnchorPt,this);
        
		// start target analyzers for each type of location sample
     	try
     	{
     		// If the analyzer thread fails to start, the error is logged under flag 8 and
     		// construction still completes.
     		m_AnchorPt.getTargetMgr().startTargetsGPSAnalyzerThread();
     	}
     	catch ( Exception e )
     	{
     		if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 )
     		{
     			RMLogger.getInstance().log( this,  "Error starting target gps analyzer thread.", RMLogger.DEBUG_CAT_ERROR );
     		}
     	}
    }


    /**
     * Gets the single instance of GPSManager. This is a class type singleton.
     *
     * @param in_AnchorPt - the anchor point describing the mobile device client
     *
     * @return single instance of GPSManager
     */
    public static GPSManager getInstance(MainAnchorPoint in_AnchorPt)
    {
        // Only the first call's anchor point is used. Once the instance exists, later arguments
        // are ignored.
        if (m_singletonInstance == null)
        {
        	synchronized (m_singltonInstanceLock)
        	{
	            if (m_singletonInstance == null)
	            {
	                m_singletonInstance = new GPSManager(in_AnchorPt);
	                // Registration happens inside the lock and only when the instance is created,
	                // so the listener is added once.
	                AndroidGPSSettingAdapter.getInstance().registerGPSSettingListener(m_singletonInstance);
	                
	            }
        	}
        }
        return m_singletonInstance;
    }

    /**
     * Gets the single instance of GPSManager. This is a class type singleton.
     * 
     * This static method uses the static anchor point reference.
     *
     * @return single instance of GPSManager
     */
    public static GPSManager getInstance()
    {
        // This overload has the same rules as getInstance(MainAnchorPoint), except that it uses
        // the static anchor.
        if (m_singletonInstance == null)
        {
        	synchronized (m_singltonInstanceLock)
        	{
	            if (m_singletonInstance == null)
	            {
	                m_singletonInstance = new GPSManager(MainAnchorPoint.getAnchor());
	                AndroidGPSSettingAdapter.getInstance().registerGPSSettingListener(m_singletonInstance);
	            }
        	}
        }
        return m_singletonInstance;
    }

    public GPS getGPS()
    {
    	return m_oGPS;
    }
    
    /**
     * Static method to retrieve the latest GPS update information. This method requires
     * that the singleton instance of GPSManager already exists and has been invoked from
     * the central place of control in the mobile device application. This method also uses
     * the static anchor point reference. 
     * 
     * The returned GPS information could either be lsat GPS locator update or a "blank" GPS
     * locator indicating that a valid GPS lock was not made.
     * 
     * @return the latest GPS information or blank GPS information if locator not available.
     */
    public static GPSInfo getLatestGPS()
    {
    	return getLatestGPS(MainAnchorPoint.getAnchor());
    }
    
    /**
     * Static method to retrieve the latest GPS update information. This method requires
     * that the singleton instance of GPSManager already exists and has been invoked from
     * the central place of control in the mobile device application.
     * 
     * The returned GPS information could either be lsat GPS locator update or a "blank" GPS
     * locator indicating that a valid GPS lock was not made.
     * 
     * @param in_Anchor - anchor point for the mobile device client
     *
     * @return the latest GPS information or blank GPS information if locator not available.
     */
    public static GPSInfo getLatestGPS(MainAnchorPoint in_Anchor)
    {
    	try
    	{
    		// getLastAVL can still return null before the first fix arrives. Only an exception
    		// leads to the blank fix below.
    		return GPSManager.getInstance(in_Anchor).getLastAVL();
    	}
    	catch(Exception eEx)
    	{
 		   if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
 		   {
 		     RMLogger.getInstance().log( GPSManager.class, "NO GPS!!!!", RMLogger.DEBUG_CAT_WARN );
 		   }
 		   GPSInfo oGPSInfo = (new GPSInfo()).getEmptyGPSInfo(); 
 		   // Status 'a' marks a blank fix. isManifestEstimateEnabled treats it as no fix
 		   // available.
 		   oGPSInfo.setStatus( 'a' );				
 		   // The server-synchronized clock is used when available, so timestamps match the
 		   // server's. Otherwise the device clock is used.
 		   if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
 		   {
 			   oGPSInfo.setGPSPositionTime( AppClock.getCurrentMiliseconds() );  	
 		   }
 		   else
 		   {
 			  oGPSInfo.setGPSPositionTime( System.currentTimeMillis() );
 		   }
 		   return oGPSInfo;
    	}
    }
    
    /**
     * 
     *  This method is used to starts an instance of receiving location updates from the device as an application thread.
     * 
     * This function starts a asynchronous thread which will get location updates from the device.
     * 
     * @throws WirelessClientException the wireless client exception
     */
    public void startGPSThread()
    throws WirelessClientException
    {
        // A device ID is required before any location thread starts. Every failure while starting
        // is rethrown as WirelessClientException.
        if ( m_AnchorPt.getConfigData().getDeviceID() == null )
            throw new WirelessClientException("Cannot startGPSTimerTask - deviceId is null; configData has not been initialized.");
        else
        {
            try
            {
        	  if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
        	  {
        		  RMLogger.getInstance().log( this,  "Starting GPS processing thread -  new GPSProcessor().", RMLogger.DEBUG_CAT_INFO );
        	  }
        	  
        	 m_oGPS.startLocationUpdateThread();
        	 
        	  // 0x100L is the same bit as the 256L level passed to log. The flag is checked first
        	  // so that the message is built only when it will be logged.
        	  if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
        	  {
        		  RMLogger.getInstance().log( this,  "Thread returned control to GPSManager.", RMLogger.DEBUG_CAT_FLOW );
        	  }
            }
            catch(IllegalArgumentException e)
            {
            	throw new WirelessClientException( "Caught IllegalArgumentException in startGPSTimerTask - " + e.toString() );
            }
            catch(Exception e)
            {
            	throw new WirelessClientException( "Caught Exception in startGPSTimerTask - " + e.toString() );
            }
        }
    }

    /**
     * This Method enables the system's GPS Setting.
     */
    public void enableSystemGPSSetting()
    {
    	// This only ever turns the system GPS on, and only when the user option allows it. It
    	// never turns GPS off.
    	if(!AndroidGPSSettingToggler.getInstance().isGPSEnabled())
    	{
    		if(m_GPSUserEnabled)
    		{
    			AndroidGPSSettingToggler.getInstance().enableGPS();
    		}
    	}
    }
    
    /**
     * This method is used to enable/disable GPSManager functionality to enableSystemGPSSetting() 
     * when gps system is disabled 
     * @param in_Enable
     */
    public void setUserGPSOption(boolean in_Enable)
    {
    	m_GPSUserEnabled = in_Enable;
    }
    
    /**
     * This method is used to check whether gps functionality is enabled or disabled by User Preference.
     * @return
     */
    public boolean getUserGPSOption()
    {
    	return m_GPSUserEnabled;
    }
    
    
    /**
     * Start gps tracking debugger.
     */
    public void startGPSRecorder()
    {
        // The recorder is created at most once, and only while GPS recording is enabled. Failures
        // are printed and not thrown.
        if ((m_GPSRecorder == null) && MainAnchorPoint.getAnchor().isGPSRecordingEnabled())
        {
            try
            {
                m_GPSRecorder = new GPSRecorder();
                m_GPSRecorder.start();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * This method is used to initialize, timer which sends location to the server repetitively at the interval configured.
     * 
     *  No timer is started if the interval is zero or less; this is only logged. 
     */
    public void startGPSReportThread(long in_shGPSTimeIntervalMs) throws WirelessClientException
    {
        try
        {
        	// An interval of zero or less leaves any existing timer as it is.
        	if (in_shGPSTimeIntervalMs <= 0) // Note: If the interval is zero, do not start any new timers.
        	{	
        		RMLogger.getInstance().log( this,  "LoginResponse from rmgate indicates that gpsTimeInterval is '0' i.e. don't send " +
         			   "gps info messages at regular time intervals at all. So rmmobile is not starting the timerTask to send gps messages " +
         			   "at regular intervals.",  RMLogger.DEBUG_CAT_INFO );
        	} 
        	else
        	{
        		// The argument is taken as seconds here and turned into milliseconds, so 30
        		// becomes 30000. The log divides by 1000 again to show seconds.
        		in_shGPSTimeIntervalMs = in_shGPSTimeIntervalMs * 1000;
        		
        		RMLogger.getInstance().log( this,  "Will be sending GPS reports every: " + in_shGPSTimeIntervalMs/1000 + " seconds.",  RMLogger.DEBUG_CAT_INFO );
        		// A running timer only gets the new interval, which keeps a second reporting
        		// thread from starting.
        		if(m_GPSReportTimer != null && m_GPSReportTimer.isAlive())
        		{
        			m_GPSReportTimer.setGPSInterval(in_shGPSTimeIntervalMs);
        		}
        		else
        		{
        			m_GPSReportTimer = new GPSReportTimer(m_AnchorPt, this, in_shGPSTimeIntervalMs);

        			m_GPSReportTimer.start();
        		}
        	}
        }
        catch( IllegalArgumentException e)
        {
         	   throw new WirelessClientException( "Caught IllegalArgumentException in startGPSTimerTask - " + e.toString() );
        }
        catch (Exception e)
        {
           	   throw new WirelessClientException( "Caught Exception in startGPSTimerTask - " + e.toString() );
        }
    }

    /**
     * This method is used to reset the GPS and the repeated timer using the configured GPS interval.
     */
    public void resetGPSThread() throws WirelessClientException
    {
        if ( m_AnchorPt.getConfigData().getDeviceID() == null )
            throw new WirelessClientException("Cannot resetGPSTimerTask - deviceId is null; configData has not been initialized.");
        else
        {
            try
            {
          	  if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
          	  {
        		  RMLogger.getInstance().log( this,  "Starting GPS processing thread -  new GPSProcessor().", RMLogger.DEBUG_CAT_INFO );
          	  }

          	  m_oGPS.resetGPS();
          	  
          	  if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
          	  {
          		  RMLogger.getInstance().log( this,  "Thread returned control to GPSManager.", RMLogger.DEBUG_CAT_INFO );
          	  }

          	  int lGpsInterval = 0;
          	  // An interval below 1 second falls back to 60 seconds. That value is written back to
          	  // the config so that later reads see the same interval.
          	  if(m_AnchorPt.getConfigData().getGPSInterval() < 1 )
          	  {
          		  // Set this interval to a minute, if no interval is specified or can be determined.
          		  lGpsInterval = 60000;//( 60 seconds * 1000 )
          		  m_AnchorPt.getConfigData().setGPSInterval( 60 );
          	  }
          	  else
          	  {
          		  // For example, a configured interval of 45 seconds gives 45000 ms.
          		  lGpsInterval = m_AnchorPt.getConfigData().getGPSInterval() * 1000;	// Convert seconds to miliseconds.
          	  }
          	  

          	  // 0x200L matches the 512L level. The check avoids building the string when that
          	  // level is off.
          	  if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0 )
          		  RMLogger.getInstance().log( this,  "reset - lGpsInterval: " + lGpsInterval, RMLogger.DEBUG_CAT_GPS );
          	  
          	  resetGPSTimerTask(lGpsInterval);
            }
            catch(IllegalArgumentException e)
            {
            	throw new WirelessClientException( "Caught IllegalArgumentException in resetGPSTimerTask - " + e.toString() );
            }
            catch(Exception e)
            {
            	throw new WirelessClientException( "Caught Exception in resetGPSTimerTask - " + e.toString() );
            }
        }
    }
    
    public void stopGPSThread()
    {
    	// The reference is cleared so that the next startGPSReportThread creates a new timer
    	// instead of retuning a terminated one.
    	if (m_GPSReportTimer != null) {
    		m_GPSReportTimer.terminate();
    		m_GPSReportTimer = null;
    	}
    }
    
    /**
     * This method resets the repeated timer when the GPS interval changes.
     *  
     *  It terminates the current timer if any and creates a new timer instance 
     *  with the given interval.
     */
    public void resetGPSTimerTask(long in_ShGpsTimeIntervalMs) throws WirelessClientException
    {
        try
        {
           	 // The existing timer is terminated before its reference is replaced.
           	 if (m_GPSReportTimer != null) 
           		 { 
           		 	m_GPSReportTimer.terminate();
           		 }
        	 m_GPSReportTimer = new GPSReportTimer(m_AnchorPt, this, in_ShGpsTimeIntervalMs);
        	 m_GPSReportTimer.start();
        }
        catch( IllegalArgumentException e)
        {
         	   throw new WirelessClientException( "Caught IllegalArgumentException in startGPSTimerTask - " + e.toString() );
        }
        catch (Exception e)
        {
           	   throw new WirelessClientException( "Caught Exception in startGPSTimerTask - " + e.toString() );
        }
    }

    /**
     * This method starts the gps target analyzer thread for the applicable target. See shift manager.
     * @param in_targetAddr
     * @param in_nTargetType
     * @return
     */
    public GPSTargetAnalyzer startGPSTargetAnalyzer( AddressDO in_targetAddr, int in_nTargetType )
    {
    	GPSTargetAnalyzer ta = getGPSTargetAnalyzer( in_nTargetType );
    	// An existing analyzer of this type is reused and pointed at the new address instead of
    	// being recreated.
    	if ( ta == null )
    	{
    		// create a new analazyer since one does not already exist
    		ta = new GPSTargetAnalyzer( in_targetAddr, in_nTargetType );
        	setGpsTargetAnalyzer( ta, in_nTargetType );
    	}
    	else
    	{
    		ta.setManifestEndpoint( in_targetAddr, in_nTargetType );
    	}
    	
    	return ta;
    }
    
    /** The older manifest screen's target check: one analysis per MUW, fed by the GPS event dispatcher. */
    private final Map<Integer, GPSTargetCheckAnalysis> m_TargetCheckAnalyzers = new HashMap<Integer, GPSTargetCheckAnalysis>();
    public synchronized GPSTargetCheckAnalysis startGPSTargetCheckAnalyzer(ManifestUnitOfWorkDO muw)
    {
    	GPSTargetCheckAnalysis analysis = m_TargetCheckAnalyzers.get(muw.getMUWKey());
    	if (analysis == null)
    	{
    		analysis = new GPSTargetCheckAnalysis(muw);
    		m_TargetCheckAnalyzers.put(muw.getMUWKey(), analysis);
    		GPSEventDispatcher.getInstance().addGPSEventListener(analysis);
    	}
    	return analysis;
    }
    
    public synchronized GPSTargetCheckAnalysis getTargetCheckAnalyzer(ManifestUnitOfWorkDO muw)
    {
    	return m_TargetCheckAnalyzers.get(muw.getMUWKey());
    }

    /**
     * This method stop the gps target analyzer thread for the applicable target. See shift manager.
     * @param in_nTargetType
     */
    public void stopGPSTargetAnalyzer( int in_nTargetType )
    {
    	// depending upon the manifest endpoint set, set the analyszer for the endpoint to null
    	// as well.
    	if ( getGPSTargetAnalyzer( in_nTargetType ) != null )
    	{
    		// analysis stops before the slot is cleared, so a cleared slot is not left with an
    		// analyzer still running.
    		getGPSTargetAnalyzer( in_nTargetType ).stopAnalysis();
    		setGpsTargetAnalyzer( null, in_nTargetType );
    	}
    }
    
    /**
     * This method is used to get GPSTargetAnalyzer of the target type received as argument.
     * 
     * @param in_nTargetType
     * @return GPSTargetAnalyzer
     */
    public GPSTargetAnalyzer getGPSTargetAnalyzer( int in_nTargetType )
    {
    	// Type 1 selects the run-start analyzer and type 2 the run-stop analyzer. Any other value
    	// selects the endpoint analyzer.
    	if(in_nTargetType == GPSTargetAnalyzer.RUN_START)
    	{
    		return m_runStartTargetAnalyzer;
    	}
    	else if(in_nTargetType == GPSTargetAnalyzer.RUN_STOP)
    	{
    		return m_runStopTargetAnalyzer;
    	}
    	else
    	{
    		return m_endpointTargetAnalyzer;
    	}
    	
    }
    
    /**
   	 * This method is used to verify whether a Target Analyzer is instantiated.
   	 * @return
   	 */
   	public boolean isTARunning( int in_nTargetType )
   	{
   		boolean fTARunning = false;
   		
   		if(in_nTargetType == GPSTargetAnalyzer.RUN_START)
    	{
    		fTARunning = (m_runStartTargetAnalyzer != null ? true : false);
    	}
    	else if(in_nTargetType == GPSTargetAnalyzer.RUN_STOP)
    	{
    		fTARunning = (m_runStopTargetAnalyzer != null ? true : false);
    	}
    	else
    	{
    		fTARunning = (m_endpointTargetAnalyzer != null ? true : false);
    	}
   		return fTARunning;
   	}
   	
    /**
     * Sets the gps target analyzer for the given target type.
     *
     * @param in_oTargetAnalyzer the new gps target analyzer
     * @param in_nTargetType the target type
     */
    private void setGpsTargetAnalyzer( GPSTargetAnalyzer in_oTargetAnalyzer, int in_nTargetType)
    {
    	if(in_nTargetType == GPSTargetAnalyzer.RUN_START)
    	{
    		m_runStartTargetAnalyzer = in_oTargetAnalyzer;
    	}
    	else if(in_nTargetType == GPSTargetAnalyzer.RUN_STOP)
    	{
    		m_runStopTargetAnalyzer = in_oTargetAnalyzer;
    	}
    	else
    	{
    		m_endpointTargetAnalyzer =in_oTargetAnalyzer;
    	}
    }

    
    /**
     * Sets the last GPS info.
     *
     * @param oAvl the new last GPS info; ignored when null
     */
    public void setLastAVL(GPSInfo oAvl)
    {
        // A null argument is ignored, so the last known fix survives a missing update.
        if (oAvl != null)
            m_LastGPSInfo = oAvl;
    }

    /**
     * Gets the last GPSInfo
     * 
     * @return the last GPSInfo
     */
    public GPSInfo getLastAVL()
    {
    	return m_LastGPSInfo;
    }
    
    /**
     * Checks if gps manager singleton is running.
     *
     * @return true, if is runtime
     */
    public static boolean isRunning()
    {
        boolean retval = false;
        if(m_singletonInstance != null)
            retval = true;
        return retval;
    }

    /**
     * Returns the last sent GPS info.
     *
     * @return the last sent GPS info
     */
    public GPSInfo getLastSentGPSInfo()
    {
    	return m_LastSentGPSInfo;
    }
    
    /**
     * Sets the last sent GPS info.
     *
     * @param in_LastSentGPSInfo
     */
    public void setLastSentGPSInfo(GPSInfo in_LastSentGPSInfo)
    {
    	if(((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0) && (in_LastSentGPSInfo != null) )		
			RMLogger.getInstance().log( this,  "Setting setLastSentGPSInfo - time - " + in_LastSentGPSInfo.getGPSPositionTime(), RMLogger.DEBUG_CAT_GPS );
			
    	m_LastSentGPSInfo = in_LastSentGPSInfo;
    }

    
    /**
     * Gets the number is times this client's status is idle.
     *
     * @return the idle count
     */
    public int getIdleCount()
    {
        return m_idleCount;
    }

    /**
     * Reset idle count.
     */
    public void resetIdleCount()
    {
    	m_idleCount = 0;
    }

    /**
     * Increment idle count.
     */
    public void incrementIdleCount()
    {
    	m_idleCount++;
    }
    
    public MainAnchorPoint getAnchorPoint()
    {
    	return m_AnchorPt;
    }
    
   /**
    * Push the given threshold state
    * @param in_sThreshold -  the threshold hit.
    * 
    * @return None
    */
   public void aboveThreshold( String in_sThreshold )
   { 
   		// Thresholds stack up in the order they are crossed. belowThreshold steps back one level.
   		m_speedThresholdStack.push( in_sThreshold );
   }
   
   /** 
    * Steps back to the previous threshold state.
    * 
    * @returns None
    */
   public void belowThreshold()
   { 
   		// A pop on an empty stack is skipped, so extra belowThreshold calls do nothing.
   		if(!m_speedThresholdStack.isEmpty())
   			m_speedThresholdStack.pop();
   }
   
   /**
    * Associates last threshold crossed by the last GPS.
    * 
    * @return The the threshold state
    */
   public String getLastThresholdCrossed()
   {
   		// An empty string means no threshold is currently crossed.
   		if(!m_speedThresholdStack.isEmpty())
   			return (String)m_speedThresholdStack.peek();
   		else
   			return "";
   }
   
   /**
    * Determines if the speed crossed stack is empty.
    * 
    * @returns True if empty, otherwise false.
    */
   public boolean isThresholdStackEmpty()
   {
	   return m_speedThresholdStack.isEmpty();
   }
   
   /**
    * Clears threshold crossed stack.
    * 
    * @returns None
    */
   public void clearThreshHoldCrossedStack()
   {
	   // This pops until empty, leaving no threshold state behind.
	   while(!m_speedThresholdStack.isEmpty())
		{
			m_speedThresholdStack.pop();
		}
   }
   
   /**
    *  The latest GPSInfo. 
    */
   private GPSInfo m_LastGPSInfo;
   
   /**
    * Associates login GPSInfo.
    * 
    */
   public void setLoginGPS(GPSInfo in_GPS)
   {
	   if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	   {
		   RMLogger.getInstance().log(this, "Setting setLoginGPS - time - " + in_GPS.getGPSPositionTime(), RMLogger.DEBUG_CAT_FLOW);
	   
	   }
	   this.m_loginGPS = in_GPS;
   }
   
   /**
    * Returns latest login GPS.
    * 
    */
   public GPSInfo getLoginGPS()
   {
	   return this.m_loginGPS;
   }
   
   // Method to get and set the loginOdometerCount.
   public void setLoginOdometer(double in_dLoginOdometer)
   {
	   this.m_loginOdometer = in_dLoginOdometer;
	   
   }
   
   public double getLoginOdometer()
   {
	   return this.m_loginOdometer;
   }

   // Method to get and set the Departure Odometer Count.
   public void setDepartureScrOdometer(double in_dDepartureOdometer)
   {
	   this.m_departureOdometer = in_dDepartureOdometer;
	   // The current odometer is set straight to the departure reading, even when it was higher.
	   // getCurrentOdometer clamps only from below.
	   setCurrentOdometer(m_departureOdometer);
   }
   
   public double getLastDepartureScrOdometer()
   {
	   return this.m_departureOdometer;
   }
   
   /**
    * setCurrentOdometer only sets the value of odometer
    * 
    * Method to get and set the Current Odometer Count.
    * @param in_dCurrOdometer
    */
   public void setCurrentOdometer(double in_dCurrOdometer)
   {
	   this.m_currentOdometer = in_dCurrOdometer;
   }
   
   /**
    * 
    * updateCurrentOdometer sets and gets the value of odometer
    * 
    * @param in_dCurrOdometer
    */
   public void updateCurrentOdometer(double in_dCurrOdometer)
   {
	   setCurrentOdometer(in_dCurrOdometer);
	   // Called only for its side effects: clamping against the login and departure readings, and
	   // storing the result on the anchor. The returned value is not used.
	   getCurrentOdometer();
   }
   
   
   public String getCurrentOdometerStr()	
   {
	   // This makes sure the anchor has been given the clamped value before its odometer string is
	   // read.
	   getCurrentOdometer();
	   return m_AnchorPt.getLastOdometerString();
   }
   
   public double getCurrentOdometer()
   {
      // The odometer never reads below the larger of the login and departure readings. For
      // example, with login 1200, departure 1250 and current 1100, the result is 1250. The clamped
      // value is also pushed to the anchor point on every call.
      if(m_currentOdometer < m_loginOdometer)
	   {
		   setCurrentOdometer(m_loginOdometer);
	   }
       if(m_currentOdometer < m_departureOdometer)
	   {
		   setCurrentOdometer(m_departureOdometer);
	   }
       m_AnchorPt.setOdometer( m_currentOdometer );
	   return this.m_currentOdometer;
   }
   
   public GPSInfo getLastLocationForOdoCalc()
   {
	   return m_LastGPSForOdoCalc;
   }
  
   public void setLastGPSForOdoCalc(GPSInfo in_GPSInfo)
   {
	   m_LastGPSForOdoCalc = in_GPSInfo;
   }
   
   public double getDeltaOdoDistanceYds()
   {
	   return this.m_deltaOdoDistanceYds;
   }
   
   /**
    * If the Odometer Reading is not coming from a source other than GPS, it can be estimated with Current Address.
    *  
    */
   public void estimateOdometerWithManifestAddress(AddressDO in_addr)
   {
	   if(!(this.isManifestEstimateEnabled()))
	   {
		   return;
	   }
		   
	   // The 'M' status marks this point as derived from the manifest. isManifestEstimateEnabled
	   // checks for it on the stored odometer baseline.
	   GPSInfo ginfo = GPSInfo.getEmptyInfo();
	   ginfo.setStatus('M');
	   ginfo.setGPSPositionTime(getCurrentTime());
	   // With a null address nothing is recorded and the odometer baseline is unchanged.
	   if(in_addr == null)
	   {
		   RMLogger.getInstance().w(this, "Unable to estimate odometer because current address " +
			      "is null");
		   return;
	   }
	   ginfo.setLatitude(in_addr.getLatitude());
	   ginfo.setLongitude(in_addr.getLongitude());
	   incrOdometerBasedOnLocation(ginfo);
   }
    
   private boolean isManifestEstimateEnabled()
   {
	   // This returns true only when manifest estimates are switched on and the live fix cannot be
	   // relied on. That happens when the fix is null, or is older than the last manifest ('M')
	   // point, or is the blank status 'a' built by getLatestGPS, or is at least 120000 ms (2
	   // minutes) old. In every other case it returns false.
	   if(MainAnchorPoint.getAnchor().isOdometerEstimateWithManfest())
	   {
		   
		   GPSInfo latestGpsInfo = GPSManager.getLatestGPS();
		   long currentTime = getCurrentTime();
		   GPSInfo lastGPS = this.getLastLocationForOdoCalc();
		   if(latestGpsInfo == null)
		   {
			   RMLogger.getInstance().w(this, "Need to update odometer with " +
					   "Maniest location estimate: GPS Fix " + " is null");
			   return true;
		   }
		   long gpsTimeStamp = latestGpsInfo.getGPSPositionTime();
		   // A manifest point newer than the latest GPS fix means the fix has not moved past the
		   // manifest estimate, so the estimate keeps being used.
		   if(lastGPS != null && lastGPS.getStatus() == 'M')
		   {
			   if(lastGPS.getGPSPositionTime() > gpsTimeStamp)
			   {
				   RMLogger.getInstance().w(this, "older than last manifest location");
				   return true;
			   }
		   }
		   if(latestGpsInfo.getStatus() == 'a')
		   {
			   RMLogger.getInstance().w(this, "Need to update odometer with " +
				"Maniest location estimate: GPS Fix " + " Not available");
			   return true;
		   }
		   if((currentTime - gpsTimeStamp) >= 120000)// GPSFix is older than 2 minutes
		   {
			   RMLogger.getInstance().w(this, "Need to update odometer with " +
					"Maniest location estimate: GPS Fix " + " too old, GPS is Intermittent");
			   return true;
		   }
	   	   
	   }
	   return false;
		   
   }
   
   
   /**
    * Updates the Odometer based on the last GPS fix update and the current GPS fix update.
    * 
    * @param in_oCurrentGPS - current GPS update.
    */
   public void incrOdometerBasedOnLocation(GPSInfo in_oCurrentGPS)
   {
	   // This lock serializes baseline reads and writes so that two fixes cannot both measure from
	   // the same previous point.
	   m_odometerUpdateLock.lock();	
	   try
	   { 
		   GPSInfo lastGPS = this.getLastLocationForOdoCalc();
		   // The first valid fix only seeds the baseline, and no distance is added. An invalid
		   // previous point is replaced only when the current fix is valid.
		   if(lastGPS == null || !validateLocation(lastGPS))
		   {
			   String logMsg = (lastGPS == null)?"unable to estimate odometer because " +
				   "last location is null":"unable to estimate odometer because " +
				   "ulast location is Invalid";

			   logMsg += ", so saving current location as the last location.";
			   RMLogger.getInstance().w(this, logMsg);
			   if(validateLocation(in_oCurrentGPS))
			   {
				   this.setLastGPSForOdoCalc(in_oCurrentGPS);
			   }
			   return;
		   }
		   // When the current fix is invalid the old baseline is kept, so the next valid fix
		   // measures from it.
		   if(!validateLocation(in_oCurrentGPS))
		   {
			   RMLogger.getInstance().w(this, "unable to estimate odometer because " +
				"current GPS location is invalid");
			   return;
		   }
		   double distance = this.getDistanceInYards(lastGPS.getLatitude()
			   , lastGPS.getLongitude(), in_oCurrentGPS.getLatitude()
			   , in_oCurrentGPS.getLongitude());
		   // The distance is added before the baseline moves forward to the current fix. Each leg
		   // is therefore measured exactly once.
		   setDeltaOdoDistanceYds(distance);
		   this.setLastGPSForOdoCalc(in_oCurrentGPS);
	   }
	   finally{
			m_odometerUpdateLock.unlock();
	   }

   }
   
   private long getCurrentTime()
   {
	   if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
	   {
		   return AppClock.getCurrentMiliseconds();
	   }
	   return System.currentTimeMillis();
	   
   }
   
   public boolean validateLocation(GPSInfo in_GPSInfo)
   {
	   // Both coordinates are strings. Text that does not parse, including a null value, makes the
	   // location invalid rather than throwing.
	   return (this.validateLatitude(in_GPSInfo.getLatitude()) && 
			   this.validateLongitude(in_GPSInfo.getLongitude()));
   }
   
   private boolean validateLatitude(String in_szLatitude)
   {
	   boolean retVal = false;
	   try
	   {
		   double latitude = Double.parseDouble(in_szLatitude);
		   // The bounds are exclusive, so exactly 90 or -90 is rejected.
		   if((latitude > -90.0) && (latitude < 90.0))
			   retVal = true;
	   }
	   catch(Exception ex)
	   {
		   RMLogger.getInstance().e(this, "Error parsing Latitude");
		   return false;
	   }
	   return retVal;
   }

   private boolean validateLongitude(String in_szLatitude)
   {
	   
	   boolean retVal = false;
	   try
	   {
		   double latitude = Double.parseDouble(in_szLatitude);
		   // The bounds are exclusive, so exactly 180 or -180 is rejected.
		   if((latitude > -180.0) && (latitude < 180.0))
			   retVal = true;
	   }
	   catch(Exception ex)
	   {
		   RMLogger.getInstance().e(this, "Error parsing Longitude");
		   return false;
	   }
	   return retVal;
   }
   
   /**
    * Calculates the distance between the two geographical locations in Yards.
    * 
    * @param in_szStartLatitude - Geographical Latitude of the Location 1.
    * @param in_szStartLongitude - Geographical Longitude of the Location 1.
    * @param in_szEndLatitude - Geographical Latitude of the Location 2.
    * @param in_szEndLongitude - Geographical Longitude of the Location 2.
    * @return the distance in yards, or -1 if it could not be calculated
    */
   public double getDistanceInYards(String in_szStartLatitude, String in_szStartLongitude
		   , String in_szEndLatitude,String in_szEndLongitude)
   {
	   double distanceInYds = -1;
	   
	   try {
		   
		   // The calculator and the WGS84 ellipsoid are created on first use and reused
		   // afterwards.
		   if(m_GeoCalc == null)
		   {
			   m_GeoCalc = new org.gavaghan.geodesy.GeodeticCalculator();
		   }
		   if(m_EllipsoidReference == null)
		   {
			   m_EllipsoidReference = org.gavaghan.geodesy.Ellipsoid.WGS84;
		   }

		   GeodeticCurve geoCurve = m_GeoCalc.calculateGeodeticCurve(
				   m_EllipsoidReference
				   , new GlobalCoordinates(
						   Double.parseDouble(in_szStartLatitude)
						   , Double.parseDouble(in_szStartLongitude))
					, new GlobalCoordinates(
						   Double.parseDouble(in_szEndLatitude)
						   , Double.parseDouble(in_szEndLongitude)));
		   
			   RMLogger.getInstance().g(this, "Distance calculated" +
			   		" btw last location  "  + in_szStartLatitude 
			   		+ "/" + in_szStartLongitude
					+ " and current location: "+in_szEndLatitude 
					+ "/" +in_szEndLongitude +
			   		" is " +geoCurve.getEllipsoidalDistance() +" meters; " 
					+ (geoCurve.getEllipsoidalDistance() * 1.09361) + " yards");
	   		// The ellipsoidal distance is in meters. 1.09361 yards per meter turns 1000 m into
	   		// 1093.61 yards.
	   		distanceInYds = geoCurve.getEllipsoidalDistance()
	   			* (1.09361);
	   		
	   } 
	   catch (Exception e)
	   {
		   if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
		   {
			   RMLogger.getInstance().log( this, "calculating distance In yards resulted in exception: " + e.toString(), RMLogger.DEBUG_CAT_WARN );
		   }
		   e.printStackTrace();
	   }
	   return distanceInYds;
	   		
   }
   
   /**
    * This method converts distance into KiloMeters or Miles and adds it to the current odometer value.
    * 
    * @param in_nDistanceYds
    */
   public void setDeltaOdoDistanceYds(double in_nDistanceYds)
   {
	   // Distance is counted only when isWVAEnabled is false or isWVAdead is true. Otherwise this
	   // call drops the distance and neither the accumulator nor the odometer changes.
	   if(!MainAnchorPoint.getAnchor().getConfigData().isWVAEnabled() || MainAnchorPoint.getAnchor().getRMMobileActivity().isWVAdead())
	   {
		   if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			   RMLogger.getInstance().log( this,  ("setDeltaOdoDistanceYds - m_deltaOdoDistanceYds: " + m_deltaOdoDistanceYds + " deltaOdoDistanceYds: " + in_nDistanceYds + " current odometer value is: " + this.m_currentOdometer), RMLogger.DEBUG_CAT_FLOW );
		   // Yards pile up across calls and are moved into the odometer only once they reach
		   // UPDATE_ODOMETER_THRESHOLD in the display unit. In miles that is about 176 yards (0.10
		   // / 0.000568182). In kilometers it is about 109 yards (0.10 / 0.0009144). For example,
		   // 100 yards gives 0.057 miles and is kept; another 100 makes 200 yards, or 0.114 miles,
		   // which is added.
		   m_deltaOdoDistanceYds = m_deltaOdoDistanceYds + in_nDistanceYds;
		   double deltaOdoDistance = -1;
		   String sLog = "";
		   // Device property bit 0x1000 selects kilometers for the odometer
		   if((m_AnchorPt.getConfigData().getDeviceProperties() & 0x1000L) == 4096L)
		   {
			   // If the Odometer is interested in Kilo-Meters only, then the Data is converted to Kilo-Meters and is sent ahead.
			   deltaOdoDistance = (m_deltaOdoDistanceYds * YARDS_TO_KILOMETERS);
			   // The format takes, in order, the comparison sign, then " " or " NOT ", then the
			   // current odometer value.
			   sLog = " (kms) is %s 1 km; so%sadding it to current odometer value; making the current odometer: %f kms.";
		   }
		   else
		   {
			   // If the Odometer is interested in Miles only, then the Data is converted to Miles and is sent ahead.
			   deltaOdoDistance = (m_deltaOdoDistanceYds * YARDS_TO_MILES);
			   sLog = " (miles) is %s 1 mile; so%sadding it to current odometer value; making the current odometer: %f miles.";
		   }
		   if(deltaOdoDistance >= UPDATE_ODOMETER_THRESHOLD)
		   {
			   // The accumulator is cleared before the odometer is raised, so the same yards are
			   // never added twice. Any remainder above the threshold is added in full along with
			   // the rest.
			   m_deltaOdoDistanceYds = 0.00;
			   updateCurrentOdometer(this.m_currentOdometer + deltaOdoDistance);
			   if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			   {
				   RMLogger.getInstance().log(this, "deltaOdoDistance(yards): "
					+m_deltaOdoDistanceYds + " - "+deltaOdoDistance
					+String.format(sLog, ">", " ", this.m_currentOdometer)
					, RMLogger.DEBUG_CAT_FLOW);
			   }
		   }
		   else
		   {
			   if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			   {
				   RMLogger.getInstance().log(this, "deltaOdoDistance(yards): "
					+m_deltaOdoDistanceYds + " - "+deltaOdoDistance
					+String.format(sLog, "<", " NOT " , this.m_currentOdometer)
					, RMLogger.DEBUG_CAT_FLOW);
			   }
		   }
	   }
   }
   
   private GPSReportTimer m_GPSReportTimer;
   private Stack m_speedThresholdStack;
   private GPSInfo m_LastSentGPSInfo;
   private int m_idleCount;

   
    private GPSTargetAnalyzer m_endpointTargetAnalyzer;
   
    private GPSTargetAnalyzer m_runStartTargetAnalyzer;
    
    private GPSTargetAnalyzer m_runStopTargetAnalyzer;
   
    // Manager for Auto Arrive Depart.
    private AutoArriveDepartManager m_oGPSAutpArriveDepartManager;
    
	@Override
	public void onGPSEnabled() {
		UIController.getInstance().showOKDialog("GPS Status Change", "GPS is now enabled");
	}

	@Override
	public void onGPSDisabled() {
		// Disabling GPS prompts the user to turn it back on. Enabling only shows a confirmation.
		UIController.getInstance().showGPSEnableDialog();
	}
	
	/**
	 * Method to start the Auto Arrive Depart Analyzer Thread.
	 * @throws Exception
	 */
	public void startAutoArriveDepartAnalyzer()
	throws Exception
    {
    	// The manager is created again if it is missing, so starting never fails on a null
    	// reference.
    	if (m_oGPSAutpArriveDepartManager == null) 
        {
    		m_oGPSAutpArriveDepartManager = new AutoArriveDepartManager(m_AnchorPt);
        }
   
    	m_oGPSAutpArriveDepartManager.startAutoArriveDepartAnalyzerThread();
    }
	
	/**
	 * Method to stop the Auto Arrive Depart Analyzer Thread.
	 * @throws Exception
	 */
	public void stopAutoArriveDepartAnalyzer()
	throws Exception
	{
		// A missing manager is created even to stop, so the stop call always has a target.
		if (m_oGPSAutpArriveDepartManager == null)
		{
			m_oGPSAutpArriveDepartManager = new AutoArriveDepartManager(m_AnchorPt);
		}
		
		m_oGPSAutpArriveDepartManager.stopAutoArriveDepartAnalyzerThread();
	}
	
	/**
	 * This method is used to get AutoArriveDepartManager for sending GPS Messages for AutoArrive Depart Messages.
	 * @return
	 */
 	public  AutoArriveDepartManager getAutoArriveDepartManager()
 	{
 		// Lazy creation of the manager.
 		if (m_oGPSAutpArriveDepartManager == null) 
           {
 			m_oGPSAutpArriveDepartManager = new AutoArriveDepartManager(m_AnchorPt);
           }
 		return m_oGPSAutpArriveDepartManager;
 	}

}
