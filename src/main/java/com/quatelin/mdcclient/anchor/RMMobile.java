/*
 * Acts as the app's MIDlet entry point on Android. startApp runs one-time startup when the anchor
 * is not yet initialized, pauseApp records the paused state and logs running tasks, and exitApp
 * tears the app down. Startup first moves data from an old combined save file into separate
 * config, list message and store-and-forward files, reading each copy back and comparing it. It
 * then applies configuration and starts a splash loading thread. The Android Activity must be
 * supplied through setAndroidActivity before the screen, memory and task queries are used, because
 * they all go through it.
 */
package com.quatelin.mdcclient.anchor;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;
import android.os.PowerManager;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.device.GPS;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.tasks.SplashLoadTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.notification.RMNotifications;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.permanentstorage.device.ConfigStoreHelper;
import com.quatelin.mdcclient.permanentstorage.device.ListMessageHelper;
import com.quatelin.mdcclient.permanentstorage.device.StoreForwardHelper;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.Display;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RMMobile extends MIDlet implements BaseClass {

    public static final boolean APPLICATION_HAS_BEEN_SIGNED = false;
    
    /**
     * 1000 * 60 * 5 = 300000 ms, computed in int arithmetic, which fits easily before widening to
     * long.
     */
    public static final long FIVE_MINUTES_IN_MILLISECONDS = 1000 * 60 * 5;

    /**
     * Set by the first startApp call and never replaced, so getInstance returns null until the app
     * has started.
     */
    private static RMMobile myInstance = null;
    /**
     * True from pauseApp until the next startApp.
     */
    private boolean m_isAppPaused = false;
    /**
     * Filled in startApp; methods that use this field rather than RMLogger.getInstance() rely on
     * startApp having run first.
     */
    private RMLogger logger = null;
    /**
     * Compared with the rotation state in refreshDisplay; nothing in this class changes it from
     * false.
     */
    private boolean m_phoneHorizontal = false;

    /**
     * Set true by refreshDisplay and cleared only through setPhoneTilted.
     */
    private boolean m_phoneTilted = false;
    private boolean m_usbNFCreaderConnected = false;
    /**
     * Android Activity supplied by setAndroidActivity; it is null until then, and every Android
     * system query in this class dereferences it.
     */
    private Activity m_RMMobileActivity;

    /**
     * Keeps this instance from starting a second splash load thread.
     */
    private Thread m_spashThread = null;

    /**
     * Default Constructor
     */
    public RMMobile() {
    }
    
    /**
     * Actual startup for the RMClient application. Initialize takes care
     * of most of the work needed at startup of RMMobile.
     */
    @Override
    protected void startApp() throws MIDletStateChangeException {
        
        // Only the first object started becomes the shared instance; a later startApp on another
        // object leaves it unchanged.
        if (myInstance == null) {
        	myInstance = this;
        }
		
        // Display is initialized on every start, including a resume after pauseApp.
        Display.init(this);
        logger = RMLogger.getInstance();
        // Cleared on every start so isAppPaused reports the foreground state.
        m_isAppPaused = false;
        
        // On a resume the anchor is already initialized, so migration and the splash load are not
        // repeated and only a flow message is logged.
        if (MainAnchorPoint.isInitialized() == false) {

        	initialize();

        } else {

        	// Each log call is guarded by a bitmask test of the logger's category flags, so the
        	// message text is only built when that category is enabled.
        	if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) !=0) {
        		
        		logger.log(this, "RMMobile was paused - it is now in startApp" , RMLogger.DEBUG_CAT_FLOW);
        	}
        	
        }
        
        // Any exception from the GPS step is caught and logged with its stack trace, so startApp
        // still completes.
        try {
        	
        	GPS gps = GPSManager.getInstance().getGPS();
        	
        	// The system GPS setting is only changed when a GPS object exists and reports its
        	// thread as available.
        	if (gps != null && gps.isGPSThreadAvailable()==true)
        	{
        		GPSManager.getInstance().enableSystemGPSSetting();
        	}
        	
        } catch (Exception e) {
        	
        	if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) !=0) {
        		
        		RMLogger.getInstance().log(this, "GPS threw an exception " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
        		
        	}
        	
        }
        
    }
  
    /**
     * Marks the app paused. When finishing, it also closes the logger and stores unsent outbound
     * messages through the anchor, then logs the running tasks either way.
     */
    @Override
    protected void pauseApp(boolean isFinishing) {
    	
    	//Log what we can before the app goes into the not running in the  foreground
    	if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
            RMLogger.getInstance().log(this, "pause App - isFinishing() = " + (isFinishing ? "true" : "false"), RMLogger.DEBUG_CAT_FLOW);
        }

        // Set before any of the work below, so isAppPaused is already true while this method is
        // still running.
        m_isAppPaused = true;

        if (isFinishing == true) {
            RMLogger.getInstance().close(); //Done.
            MainAnchorPoint.getAnchor().getOutboundMsgMgr().storeUnsentMessages(isFinishing);
        }
        

        try {
        	
	        List RunningTasks = null;
	        Iterator tasksIterator = null;
	
	        // Integer.MAX_VALUE as the task limit asks for every task; the activity must already
	        // have been set for this lookup.
	        RunningTasks = ((ActivityManager) getAndroidActivity().getBaseContext().getSystemService("activity")).getRunningTasks(Integer.MAX_VALUE);
            
	        // Builds one newline-terminated line per task, holding its top activity's class name;
	        // for example, two tasks give two lines.
	        String activityNames = "";
	        tasksIterator = RunningTasks.iterator();
	        while (tasksIterator.hasNext())
            {
                ActivityManager.RunningTaskInfo ti = (ActivityManager.RunningTaskInfo) tasksIterator.next();
	            activityNames += ti.topActivity.getClassName()+"\n";
            }
	        
		    // Logged through the f method rather than the category-guarded log used elsewhere.
		    RMLogger.getInstance().f(this, "The following apps are running:\n"+activityNames);
	        
        } catch (SecurityException e) {
        	
        	// Platforms that refuse the task list raise SecurityException; it is logged as a
        	// warning and pausing carries on.
        	if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
                logger.log(this, "Security exception on getting running tasks in onPause: "+e.getMessage(), RMLogger.DEBUG_CAT_WARN);
        	}
        	
        }
        	

    }

    /**
     * Notifies that the application is destroyed.
     */
    @Override
    public void exitMyApplication() {

        // Uses the field logger, so startApp must have run before this is called.
        if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            logger.log(this, "exitMyApplication", RMLogger.DEBUG_CAT_FLOW);

        notifyDestroyed();
    }

    public static RMMobile getInstance() {
    	return myInstance;
    }

    /** The older screens' way to the anchor. */
    public static MainAnchorPoint getAnchor() {
    	return MainAnchorPoint.getAnchor();
    }
    
    /**
     * Runs the one-time startup: migrate old save data, apply configuration, log version and
     * device details, create the UI controller, then start the splash load on its own thread.
     */
    private void initialize() {

    	// Migration runs before any configuration is applied, so data moved out of the old file is
    	// already in its new locations by then.
    	checkConfigFileForOldVersion();
    	
        MainAnchorPoint.getAnchor().getConfigData().setAppConfigurationData();

        // Version details come from ConfigData after setAppConfigurationData has run on the line
        // above.
        if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
            logger.log(this, "New instance of RMMobile; " + ConfigData.getAppVersionNum() + " - Platform: " + ConfigData.getPlatformName() + " - Code Version: " + ConfigData.getCodeVersion() + " - RMPv: " + ConfigData.getProtocolVersion(), RMLogger.DEBUG_CAT_INFO);

		//-- SDK Build Info and Version
        if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
            logger.log(this, "Device Android version: " + Build.VERSION.RELEASE + " - Code Name: "+Build.VERSION.CODENAME+ " - Incremental: "+Build.VERSION.INCREMENTAL + " - SDK Version: "+Build.VERSION.SDK_INT, RMLogger.DEBUG_CAT_INFO);
        
        // Called so the UI controller exists before the splash thread starts and before the screen
        // size is read for logging.
        UIController.getInstance();
        
        //Start a thread to initialize things outside the main GUI thread
        if (m_spashThread == null) {
        	
    		// SplashLoadTask carries on the rest of the startup off the GUI thread; initialize
    		// does not wait for it.
    		m_spashThread = new Thread(new SplashLoadTask());
    		
    		if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                logger.log(this, "RMMobile: initialize() - m_spashThread.start()", RMLogger.DEBUG_CAT_FLOW);
            }
    		m_spashThread.start();
    		
        }

        // Screen size is only queried when UI logging is enabled.
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) !=0) {
            logger.log(this, "Screen Height: " + UIController.ScreenSize.getDisplayHeight(), RMLogger.DEBUG_CAT_UI);
            logger.log(this, "Screen Width: " + UIController.ScreenSize.getDisplayWidth(), RMLogger.DEBUG_CAT_UI);
    	}
        
    	if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) {
            logger.log(this, "About to get Configuration instance", RMLogger.DEBUG_CAT_INFO);
        }

    	MainAnchorPoint.getAnchor().getConfigData();
    	if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) {
            logger.log(this, "Retrieving RMMobile's configuration data", RMLogger.DEBUG_CAT_INFO);
        }
    }  
    
    /**
     * @return - the m_isAppPaused
     */
    public boolean isAppPaused() {
        return m_isAppPaused;
    }
    
    /**
     * @return - true if the screen is on, else false
     */
    public boolean isScreenOn()
    {
    	// Requires setAndroidActivity to have been called; the power service is looked up by its
    	// string name.
    	return ((PowerManager)(m_RMMobileActivity.getSystemService("power"))).isScreenOn();
    }

    /**
     * Close the application.
     */
    public void exitApp() {
    	
    	// Dismisses the notification first, then signals destruction through exitMyApplication and
    	// destroyApp(true), each of which calls notifyDestroyed.
    	RMNotifications.DismissNotification();
    	
        exitMyApplication();
        try {
        	
        	if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) {
                logger.log(this, "exitApp: RMMobile is going to background", RMLogger.DEBUG_CAT_INFO);
            }
    	
            // A MIDletStateChangeException from here is only logged as a warning.
            destroyApp(true);
        
        } catch (MIDletStateChangeException e) {
        	

            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) !=0) {
            	
            	logger.log(this, "MIDletStateChangeException in exit app: " + e.getMessage(), RMLogger.DEBUG_CAT_WARN);

            }

        }
    }

    /**
     * This method is called when the midlet is destroyed.
     */
    @Override
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

            notifyDestroyed();

    }

    /**
     * Method used for refreshing the display when device is tilted.
     */
    @Override
    protected void refreshDisplay (boolean isRotated) {

        // When the rotation disagrees with the stored orientation, the phone is marked tilted;
        // when they agree, the flag is left as it is. For example, m_phoneHorizontal false and
        // isRotated true sets it, while both false changes nothing.
        if(m_phoneHorizontal == false && isRotated == true) {
        	setPhoneTilted(true);
        }

        if(m_phoneHorizontal == true && isRotated == false) {
        	setPhoneTilted(true);
        }
    	
    }
    
    /**
     * Saves the Android activity.
     */
    @Override
    protected void setAndroidActivity(Activity activityRMMobile) {
    	
    	// Must be called before isScreenOn, pauseApp's task listing or the memory getters, which
    	// all go through this activity.
    	m_RMMobileActivity = activityRMMobile;
    	
    }
    
    /**
     * @return -- m_RMMobileActivity (AndroidActivity)
     */
    public Activity getAndroidActivity() {
    	return m_RMMobileActivity;
    }
    
    /**
     * @return the AndroidActivityManager
     */
    public ActivityManager getAndroidActivityManager() {
    	return (ActivityManager)m_RMMobileActivity.getSystemService("activity");
    }
    
    /**
     * @return the AndroidMemoryInfo
     */
    public ActivityManager.MemoryInfo getAndroidMemoryInfo() {

    	// A new MemoryInfo is filled on every call, so each getter below takes its own snapshot
    	// and two calls can disagree.
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	getAndroidActivityManager().getMemoryInfo(mi);
    	return mi;
    	
    }
    
    /**
     * @return the AndroidAvailMemory
     */
    public long getAndroidAvailMemory() {

    	return getAndroidMemoryInfo().availMem;
    	
    }
    
    /**
     * @return the AndroidLowMemory
     */
    public boolean getAndroidLowMemory() {

    	return getAndroidMemoryInfo().lowMemory;
    	
    }
    
    /**
     * @return the AndroidMemoryThreshold
     */
    public long getAndroidMemoryThreshold() {

    	return getAndroidMemoryInfo().threshold;
    	
    }

    /**
     * @return value of phone tilted flag
     */
    public boolean isPhoneTilted() {
    	
    	return m_phoneTilted;
    	
    }

    /**
     * @param value
     * Sets the value of the m_phoneTilted flag
     */
    public void setPhoneTilted(boolean value) {
    	
    	m_phoneTilted = value;
    	
    }

    /**
     * If an old-format save file exists, move the config and list messages
     * to the new locations and format, then delete the old file.
     */
    private void checkConfigFileForOldVersion() {
    	// The whole migration runs only when the old combined save file exists; otherwise nothing
    	// is read, written or deleted.
    	File oldConfigFile = new File(MainAnchorPoint.getExternalSerialOld());
		if (oldConfigFile.isFile()) {
		
			if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	            logger.log(this, "Found old config file: "+MainAnchorPoint.getExternalSerialOld(), RMLogger.DEBUG_CAT_FLOW);
			
			// success tracks the step being checked, and configSuccess keeps the config result
			// once the message step begins; both must be true for the old file to be deleted.
			boolean success = true;
			boolean configSuccess = true;
			
			//If we have old config, check if its already been moved to the new location
			File newConfigFile = new File(MainAnchorPoint.getExternalSerialConfig());
			
			// An existing new config file is left untouched and counts as success, so a repeated
			// run does not overwrite it.
			if (!newConfigFile.isFile()) {
				
				if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		            logger.log(this, "New config file not found: "+MainAnchorPoint.getExternalSerialConfig(), RMLogger.DEBUG_CAT_FLOW);
	
				//Move the old config to the new location
				String[] config = null;
				
				if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		            logger.log(this, "Reading config", RMLogger.DEBUG_CAT_FLOW);
				
				//Read the old config
				config = new ConfigStoreHelper(MainAnchorPoint.getAnchor(), MainAnchorPoint.getExternalSerialOld(), MainAnchorPoint.getSerializedFileNameOld()).read();
				
				// write takes entries 0 to 6, so the old read must return at least seven. A null
				// read is only logged and leaves success true, so it does not block deletion.
				if (config != null) {
					
					if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			            logger.log(this, "Found old config: "+config.length, RMLogger.DEBUG_CAT_FLOW);
					
					//Write the old config to the new location
					success = new ConfigStoreHelper(MainAnchorPoint.getAnchor()).write(config[0], config[1], config[2], config[3], config[4], config[5], config[6]);
					
					//If write succeeded, test the read of the new config
					if (!success) {
						
						if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				            logger.log(this, "Failed to write new config.", RMLogger.DEBUG_CAT_FLOW);
						
					} else {
						//Read the new config
						String[] newConfig = new ConfigStoreHelper(MainAnchorPoint.getAnchor()).read();
						
						// The read-back is compared with what was written; the comparison only
						// logs and does not change success.
						if (newConfig != null) {

							checkDataMatches(config, newConfig);
							
						} else {
							
							//If this happens the config is lost !!
							if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
					            logger.log(this, "Failed to read new config", RMLogger.DEBUG_CAT_FLOW);
							
						}
						
					}
					
				} else {
					
					if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			            logger.log(this, "Failed to read old config", RMLogger.DEBUG_CAT_FLOW);
					
				}

			}
			
			File oldJobFile = new File(MainAnchorPoint.getExternalSerialDLD());
			// List messages are migrated only when the old job file is absent; otherwise success
			// still holds the config result.
			if (!oldJobFile.isFile()) {

				if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		            logger.log(this, "Reading messages", RMLogger.DEBUG_CAT_FLOW);
				
				//Canned messages, no show reasons, payment types, break types, prompts, out of order reasons
				int[] messageTypes = {16, 32, 64, 128, 256, 131072};
				
				//Move old list messages to new location/format
				String[] messages = new ListMessageHelper(MainAnchorPoint.getAnchor(), MainAnchorPoint.getExternalSerialOld(), MainAnchorPoint.getSerializedFileNameOld(), 16).readTypes(messageTypes);
				
				// Index i of the result is written with a helper for messageTypes[i]; for example,
				// messages[2] goes to type 64.
				if (messages != null) {

					if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			            logger.log(this, "Found old messages: "+messages.length, RMLogger.DEBUG_CAT_FLOW);

					// The config outcome moves into configSuccess, and success is reset so it now
					// reports only the message writes. For example, if the config write failed and
					// every message write succeeds, configSuccess is false and success is true,
					// and the old file is kept.
					configSuccess = success;
					success = true;
					
					// A missing or null entry is only logged and does not count as a failed write.
					if (messages.length > 0 && messages[0] != null) {
						
						ListMessageHelper lmh = new ListMessageHelper(MainAnchorPoint.getAnchor(), 16);
						if (!lmh.write(messages[0])) {
							
							success = false;

							if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
					            logger.log(this, "Failed to write canned messages", RMLogger.DEBUG_CAT_FLOW);
							
						}
					} else {
						if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				            logger.log(this, "Canned messages loaded null or empty", RMLogger.DEBUG_CAT_FLOW);
						
					}
					
					if (messages.length > 1 && messages[1] != null) {
						
						if (!(new ListMessageHelper(MainAnchorPoint.getAnchor(), 32)).write(messages[1])) {
							
							success = false;
							if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
					            logger.log(this, "Failed to write No show reasons", RMLogger.DEBUG_CAT_FLOW);
							
						}
					} else {
						if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				            logger.log(this, "No show reasons loaded null or empty", RMLogger.DEBUG_CAT_FLOW);
						
					}
					
					if (messages.length > 2 && messages[2] != null) {
						
						if (!(new ListMessageHelper(MainAnchorPoint.getAnchor(), 64)).write(messages[2])) {
							
							success = false;
							if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
					            logger.log(this, "Failed to write Payment types", RMLogger.DEBUG_CAT_FLOW);
							
						}
					} else {
						if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				            logger.log(this, "Payment types loaded null or empty", RMLogger.DEBUG_CAT_FLOW);
						
					}
					
					if (messages.length > 3 && messages[3] != null) {
						
						if (!(new ListMessageHelper(MainAnchorPoint.getAnchor(), 128)).write(messages[3])) {
							
							success = false;
							if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
					            logger.log(this, "Failed to write Break types", RMLogger.DEBUG_CAT_FLOW);
							
						}
					} else {
						if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				            logger.log(this, "Break types loaded null or empty", RMLogger.DEBUG_CAT_FLOW);
						
					}
					
					if (messages.length > 4 && messages[4] != null) {
						
						if (!(new ListMessageHelper(MainAnchorPoint.getAnchor(), 256)).write(messages[4])) {
							
							success = false;
							if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
					            logger.log(this, "Failed to write Prompts", RMLogger.DEBUG_CAT_FLOW);
							
						}
					} else {
						if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				            logger.log(this, "Prompts loaded null or empty", RMLogger.DEBUG_CAT_FLOW);
						
					}
					
					if (messages.length > 5 && messages[5] != null) {
						
						if (!(new ListMessageHelper(MainAnchorPoint.getAnchor(), 131072)).write(messages[5])) {
							
							success = false;
							if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
					            logger.log(this, "Failed to write out of order reasons", RMLogger.DEBUG_CAT_FLOW);
							
						}
					} else {
						if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				            logger.log(this, "Out of order reasons loaded null or empty", RMLogger.DEBUG_CAT_FLOW);
						
					}
					
					// Read-back and comparison happen only when every message write succeeded.
					if (success) {
						
						String[] newMessages = new ListMessageHelper(MainAnchorPoint.getAnchor(), 16).readTypes(messageTypes);
						
						if (newMessages != null) {

							checkDataMatches(messages, newMessages);
							
						} else {
							
							if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
					            logger.log(this, "Failed to read new messages", RMLogger.DEBUG_CAT_FLOW);
							
						}
						
					}
				}

				else {
					
					if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			            logger.log(this, "Failed to read old messages", RMLogger.DEBUG_CAT_FLOW);
					
				}
				
			}
			
			// Store-and-forward migration runs whenever the old file exists, and its outcome does
			// not feed the delete decision below.
			checkStoreAndForwardFile();
			
			//Delete the old file only when the writes succeeded
			if (configSuccess && success && !oldConfigFile.delete()) {
				
				if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		            logger.log(this, "Failed to delete old file.", RMLogger.DEBUG_CAT_FLOW);
				
			}

		}
		
    }
    
    /**
     * Move the old store and forward queue to the new location and format,
     * if the new file does not exist yet.
     */
    private void checkStoreAndForwardFile() {

		File newSaveFile = new File(MainAnchorPoint.getExternalSerialSFQ());
		// Skipped when the new queue file already exists, so messages queued there are never
		// replaced by the old ones.
		if (!newSaveFile.isFile()) {
			
			BlockingQueue<AbstractMessage> outboundMessages = null;
			
			if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	            logger.log(this, "Reading outbound messages", RMLogger.DEBUG_CAT_FLOW);
			
			//Read the old queue
			outboundMessages = (new StoreForwardHelper(MainAnchorPoint.getAnchor(), MainAnchorPoint.getExternalSerialOld(), MainAnchorPoint.getSerializedFileNameOld())).retrieve(true);
			
			// A null queue from the old file is logged and nothing is written.
			if (outboundMessages != null) {
				
				if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		            logger.log(this, "Found old outbound messages: "+outboundMessages.size(), RMLogger.DEBUG_CAT_FLOW);
				
				//Write the old queue to the new location
				if (!(new StoreForwardHelper(MainAnchorPoint.getAnchor())).store(outboundMessages)) {
					
					// A failed store is only logged; no read-back follows.
					if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			            logger.log(this, "Failed to write new outbound messages.", RMLogger.DEBUG_CAT_FLOW);
					
				} else {
					
					//Read the new queue
					BlockingQueue<AbstractMessage> newoutboundMessages = (new StoreForwardHelper(MainAnchorPoint.getAnchor())).retrieve(true);
					
					// The comparison consumes this freshly read queue.
					if (newoutboundMessages != null) {

						checkMessageDataMatches(outboundMessages, newoutboundMessages);
						
					} else {
						
						if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				            logger.log(this, "Failed to read new outbound messages", RMLogger.DEBUG_CAT_FLOW);
						
					}
					
				}
				
			} else {
				
				if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		            logger.log(this, "Failed to read old outbound messages", RMLogger.DEBUG_CAT_FLOW);
				
			}
			
		}
		
    }
    
    /**
     * Compare the two sets of data to make sure we didn't corrupt anything.
     * @param data - old data
     * @param newData - new data
     */
    private void checkDataMatches(String[] data, String[] newData) {
		// Logs whether two string arrays agree element by element, treating two nulls as equal; it
		// returns nothing and changes no migration flags.
		if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            logger.log(this, "checkDataMatches", RMLogger.DEBUG_CAT_FLOW);
		int length = data.length;
		boolean lengthMatches = true;
		if (data.length != newData.length) {
			lengthMatches = false;
			if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	            logger.log(this, "old length="+data.length+"; new length="+newData.length, RMLogger.DEBUG_CAT_FLOW);
			// Only the shorter length is walked so neither array is indexed past its end. For
			// example, old 7 and new 6 compare indices 0 to 5, and the length difference alone
			// already makes the result a mismatch.
			length = newData.length < data.length ? newData.length : data.length;
		}
		boolean valuesMatch = lengthMatches;
		for(int i=0; i<length; ++i) {
			//Check each line for match (some could be null)
			if (data[i] == null) {
				if (newData[i] == null) { 
					//Fine
				} else {
					valuesMatch = false; 
					if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			            logger.log(this, "data["+i+"]=null; newData["+i+"]='"+newData[i]+"'", RMLogger.DEBUG_CAT_FLOW);
				}
			} else {
				if (newData[i] == null) { 
					valuesMatch = false; 
					if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			            logger.log(this, "data["+i+"]='"+data[i]+"'; newData["+i+"]=null", RMLogger.DEBUG_CAT_FLOW);
				} else if (!data[i].equals(newData[i])) { 
					valuesMatch = false; 
					if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			            logger.log(this, "data["+i+"]='"+data[i]+"'; newData["+i+"]='"+newData[i]+"'", RMLogger.DEBUG_CAT_FLOW);
				}
			}
		}
		if (valuesMatch == true) {
			if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	            logger.log(this, "New data matches old.", RMLogger.DEBUG_CAT_FLOW);
		} else {
			if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	            logger.log(this, "New data DOES NOT MATCH old.", RMLogger.DEBUG_CAT_FLOW);
		}
    }
    
    /**
     * Compare the two message queues to make sure we didn't corrupt anything.
     * @param outboundMessages - old messages
     * @param newoutboundMessages - new messages
     */
    private void checkMessageDataMatches(BlockingQueue<AbstractMessage> outboundMessages, BlockingQueue<AbstractMessage> newoutboundMessages) {
		// Compares two message queues by each message's original formatted text, logging each
		// difference found.
		if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            logger.log(this, "checkMessageDataMatches", RMLogger.DEBUG_CAT_FLOW);
		boolean lengthMatches = true;
		if (outboundMessages.size() != newoutboundMessages.size()) {
			lengthMatches = false;
			if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	            logger.log(this, "old length="+outboundMessages.size()+"; new length="+newoutboundMessages.size(), RMLogger.DEBUG_CAT_FLOW);
		}
		boolean valuesMatch = lengthMatches;
		int i=0;
		for(AbstractMessage message: outboundMessages) {
			
			// Stops once the count of compared messages exceeds the number of messages still left
			// in the new queue.
			if (i > newoutboundMessages.size()) {
				break;
			}
			++i;
			String messageFromFirstSaveFile = null;
			String messageFromSecondSaveFile = null;


            AbstractMessage newMessage = null;
            try {
                // take removes the head of the new queue, so that queue is emptied as it is
                // compared. Any exception leaves newMessage null, which counts as a mismatch
                // unless the old text is null too.
                newMessage = newoutboundMessages.take();
            } catch (Exception e) {
            }

			// A null message compares as null text.
			if (message != null) {
				messageFromFirstSaveFile = message.getOriginalFormattedMessage();
			}
			if (newMessage != null) {
				messageFromSecondSaveFile = newMessage.getOriginalFormattedMessage();
			}
			
			//Check each line for match (some could be null)
			if (messageFromFirstSaveFile == null) {
				if (messageFromSecondSaveFile == null) { 
					//Fine
				} else {
					valuesMatch = false; 
					if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			            logger.log(this, "outboundMessages.get("+i+")=null; newoutboundMessages.get("+i+")='"+messageFromSecondSaveFile+"'", RMLogger.DEBUG_CAT_FLOW);
				}
			} else {
				if (messageFromSecondSaveFile == null) { 
					valuesMatch = false; 
					if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			            logger.log(this, "outboundMessages.get("+i+")='"+messageFromFirstSaveFile+"'; newoutboundMessages.get("+i+")=null", RMLogger.DEBUG_CAT_FLOW);
				} else if (!messageFromFirstSaveFile.equals(messageFromSecondSaveFile)) { 
					valuesMatch = false; 
					if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			            logger.log(this, "outboundMessages.get("+i+")='"+messageFromFirstSaveFile+"'; newoutboundMessages.get("+i+")='"+messageFromSecondSaveFile+"'", RMLogger.DEBUG_CAT_FLOW);
				}
			}
		}
		if (valuesMatch == true) {
			if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	            logger.log(this, "New data matches old.", RMLogger.DEBUG_CAT_FLOW);
		} else {
			if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	            logger.log(this, "New data DOES NOT MATCH old.", RMLogger.DEBUG_CAT_FLOW);
		}
    }

    /**
	 * @return m_usbNFCreaderConnected
	 */
	public boolean isUsbNFCreaderConnected() {
		return m_usbNFCreaderConnected;
	}

	/**
	 * @param usbNFCreaderConnected to set to m_usbNFCreaderConnected
	 */
	public void setUsbNFCreaderConnected(boolean usbNFCreaderConnected) {
		m_usbNFCreaderConnected = usbNFCreaderConnected;
	}

}
