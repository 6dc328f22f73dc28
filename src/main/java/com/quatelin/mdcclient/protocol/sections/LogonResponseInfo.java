/*
 * Parses a logon reply from the server into typed settings, two setup-flag words and a set of
 * changes to shared application state. The reply is one string whose fields are separated by the
 * 0x06 character. The constructor reads them by fixed index, mostly in small groups that each sit
 * in their own try block, so a missing or malformed field is logged and affects only its own group
 * while later groups still run. Besides filling its own fields, it writes values into the anchor's
 * configuration data and into the manifest and history tables. The accessors then answer feature
 * questions by masking the stored flag words or reading the stored numbers, and three string
 * builders dump all of this for debugging.
 */
package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.ui.ManifestHistoryTable;
import com.quatelin.mdcclient.ui.ManifestTable;

import java.util.Vector;

/** Parses a DATA-LOGON-RESPONSE message, and provide accessors for the fields.
 * */

public class LogonResponseInfo extends BaseInfo {
	
    /**
     * Raw reply text, kept exactly as received; getFields splits it on demand and getMsg hands it
     * back unchanged, so it must be set before any field is read.
     */
    private String m_msg = null;
    
    // The max string size to which this message can grow, for use as a statically sized string buffer.
    public static final int INBOUND_MESSAGE_SIZE = 255;
    
	/**
	 * Decimal status code from field 0. Like every other int and long field in this class, it
	 * keeps Java's default of 0 when the constructor cannot parse it, unless an explicit fallback
	 * assigns something else.
	 */
	protected int m_iStatus;
	protected int m_iGPSInterval;
	protected int m_iDeltaDistance;
	protected int m_iMinimumTime;
	
	/**
	 * First setup-flag word, parsed from field 4 as hexadecimal; isEnabled and most feature
	 * accessors mask it. Example: field text "A00" gives 0xA00, which sets the 0x800 and 0x200
	 * bits and nothing else.
	 */
	protected int m_iSetupFlags;
	/**
	 * Second setup-flag word, parsed from field 30 as hexadecimal and tested by isEnabled2.
	 * Several masks below share a numeric value with a first-word mask, so the word a mask is
	 * applied to decides its meaning.
	 */
	protected int m_iSetupFlags2;
	
	/**
	 * Run start radius, run start timer and GPS-lost timer come from fields 31, 32 and 33 as
	 * decimal integers, assigned in that order inside one try block.
	 */
	protected int m_iRunStartRadius;
	protected int m_iRunStartTimer;
	protected int m_iTimerGpsLost;
	
	/**
	 * Run stop radius comes from field 35 and run stop time from field 34; getRunStopRadius widens
	 * the radius to double without converting it.
	 */
	protected int m_iRunStopRadius; 
    protected int m_iRunStopTime;
    /**
     * Visible manifest limits from fields 27 and 29. A positive value counts as a limit only when
     * the restrict-visibility bit 0x4000 of the first flag word is also set.
     */
    protected int m_iNumManifestItemsVisible;
    protected int m_iTimeWindowVisibleManifestItems;
    /**
     * Fields 5 and 6, parsed as decimal; convertUnitsToDeviceSettings later rescales the screen
     * lock speed in place.
     */
    protected int m_iGPSConfInterval;
    protected int m_iScreenLockSpeed;
    /**
     * Debug bit sets from fields 7 and 8, parsed as hexadecimal longs and copied into the
     * configuration data during parsing.
     */
    protected long m_lEchoDbgBits;
    protected long m_lLogDbgBits;
    
    /**
     * Speed thresholds, filled from a fixed list in the constructor rather than from any field of
     * the reply.
     */
    protected Vector<String> m_vSpeedThresholds;
    
    /**
     * What's-next screen control bits from field 23 as hexadecimal; 0xF, the four low bits, when
     * the field is absent.
     */
    protected int m_WhatsNextScrCtrlBits;
    
    /**
     * Status bar bits from field 24 as hexadecimal; the fallback 0x3F equals the OR of the six
     * STBAR_DISP_ masks, 0x01 through 0x20.
     */
    protected int m_StatusBarBits;
    
    /**
     * Sign-off delta time from field 25; 15 when the reply has 25 or fewer fields.
     */
    protected int m_gpsDeltaTimeSignOff;
    
    /**
     * Stop size radius from field 26, 0 when absent; isAutoDepartEnabled is true only when it is
     * above zero.
     */
    protected int m_stopSizeRadius;
    
    /**
     * Renderer layouts from fields 12 and 13 after their 0x07 and 0x09 characters are replaced;
     * each stays empty if its field is missing.
     */
    String m_manifestLayout = "";
    String m_historyLayout = "";
        
    /**
     * Zero-based indices into the array from getFields. They are declared out of index order, and
     * index 27 is also the value of the public SPACER_FIELD, so any new index must be checked
     * against this whole list.
     */
    private static final int FIELD_DELTA_DIST = 2;
    private static final int FIELD_GPS_INTERVAL = 1;
    private static final int FIELD_ECHO_DEBUG = 7;
    private static final int FIELD_LOG_DEBUG = 8;
    private static final int FIELD_STATUS = 0;
    private static final int FIELD_MIN_TIME = 3;
    private static final int FIELD_PRE_INSPECTION = 9;
    private static final int FIELD_POST_INSPECTION = 10;
    private static final int FIELD_GROUP_ARRIVE = 11;
    private static final int FIELD_MANIFEST_LAYOUT = 12;
    private static final int FIELD_HISTORY_LAYOUT = 13;
    private static final int FIELD_MIN_NO_SHOW_WAIT_TIME = 14;
    private static final int FIELD_ENABLED_TABS = 21;
    private static final int FIELD_WHATS_NEXT_SCRN_CONTROL = 23;
    private static final int FIELD_STATUS_BAR_CONTROL = 24;
    private static final int FIELD_ODOMETER_THRESHOLD = 22;
    private static final int MSGSECT_LOGONRSP_FIELDNUM_TAB1_EXTRA_CONFIG = 16;
    private static final int MSGSECT_LOGONRSP_FIELDNUM_TAB2_EXTRA_CONFIG = 18;
    private static final int MSGSECT_LOGONRSP_FIELDNUM_TAB3_EXTRA_CONFIG = 20;
    
    
    private static final int MSGSECT_LOGONRSP_FIELDNUM_TAB1_PROMPTS_TO_ASK = 15;
    private static final int MSGSECT_LOGONRSP_FIELDNUM_TAB2_PROMPTS_TO_ASK = 17;
    private static final int MSGSECT_LOGONRSP_FIELDNUM_TAB3_PROMPTS_TO_ASK = 19;
    
    private static final int FIELD_GPS_CONF_INTERVAL= 5;	
    private static final int FIELD_LOCK_SPEED = 6;
	private static final int FIELD_SETUP_FLAGS = 4;
	private static final int MSGSECT_LOGONRSP_FIELDNUM_GPSDELTATIME_SIGNOFF = 25;
	private static final int MSGSECT_LOGONRSP_FIELDNUM_STOP_SIZE_RADIUS = 26;
	public static final int SPACER_FIELD = 27;

    /**
     * Codes compared with m_iStatus by GetStatusString. No code 9 is defined, so a status of 9
     * gets the generic unknown-error text with the number in it.
     */
    public static final int LOGON_STATUS_SUCCESS = 0;
    public static final int LOGON_STATUS_FAILURE_BADUSERNAME = 1;
    public static final int LOGON_STATUS_FAILURE_BADPASSWORD = 2;
    public static final int LOGON_STATUS_FAILURE_ALREADYON = 3;
    public static final int LOGON_STATUS_FAILURE_BADPROTVER = 4;
    public static final int LOGON_STATUS_FAILURE_SYSERR = 5;
    public static final int LOGON_STATUS_FAILURE_BADDRIVERTYPE = 6;
    public static final int LOGON_STATUS_FAILURE_INVALID_DEVICE = 7;
    public static final int LOGON_STATUS_FAILURE_IMPROPER_MSG = 8;
    public static final int LOGON_STATUS_FAILURE_BAD_VEHICLE_NAME = 10;
    public static final int LOGON_STATUS_FAILURE_VEHNAME_NOT_SUPPORTED = 11;
    public static final int LOGON_STATUS_FAILURE_VLU_UNAVAILABLE = 12;
    public static final int LOGON_STATUS_FAILURE_NOTABS = 13;
    
 	/**
 	 * Indices 27 to 35 continue the field list; the parsing groups below read them in a different
 	 * order from this declaration.
 	 */
 	private static final int MSGSECT_LOGONRSP_FIELD_SETUP_FLAGS_2 = 30;
 	private static final int MSGSECT_LOGONRSP_FIELD_RUN_START_RADIUS = 31;
    private static final int MSGSECT_LOGONRSP_FIELD_TIMER_RUN_START = 32;
    private static final int MSGSECT_LOGONRSP_FIELD_TIMER_GPS_LOST = 33;
    
    private static final int MSGSECT_LOGONRSP_FIELD_TIME_RUN_STOP = 34;
    private static final int MSGSECT_LOGONRSP_FIELD_RUN_STOP_RADIUS = 35;
    private static final int MSGSECT_LOGONRSP_NUM_VISIBLE_MANIFEST_ITEMS = 27;
    private static final int MSGSECT_LOGONRSP_TABS_ORDER = 28;
    private static final int MSGSECT_LOGONRSP_TIMEWINDOW_VISIBLE_MANIFEST_ITEMS = 29;
	
	/*
	 *  Mask values for various 32-bit flag field retrievals.
	 */
	protected static final int LOGON_SETUP_AUTO_ARRIVE = 0x00000001; // 1 
	/**
	 * The masks in this block apply to whichever flag word their accessor passes them to, which is
	 * not always the word suggested by their position in the list.
	 */
	protected static final int LOGON_SETUP_TARGET_CHECK = 0x00000002; // 2
	protected static final int LOGON_SETUP_ALLOW_FAREDEFER = 0x00000004; // 4
	protected static final int LOGON_SETUP_FAREDEFER_IS_AUTO = 0x00000008; // 8
	protected static final int LOGON_SETUP_SEND_INTERNAL_CUSTOMER_ID = 0x00000010; // 16
	private static final int LOGON_SETUP_BREAK_IS_REQ  = 0x00000020; // 32
	protected static final int LOGON_SETUP_HIDE_ETA  = 0x00000040; // 64
	protected static final int LOGON_SETUP_DO_MANIFEST_INORDER  = 0x00000080; // 128
	protected static final int LOGON_SETUP_MAINTAIN_HISTORY  = 0x00000100; // 256
	protected static final int LOGON_SETUP_WHATS_NEXT  = 0x00000200; // 512
	protected static final int LOGON_THREE_BEEPS_ONLY  = 0x00000800; // 2048
	protected static final int LOGON_BREAKTIME_ON_INFOPANE  = 0x00000400; // 1024
	
	/**
	 * RTT and next-stop-only beeping both use 0x10000; useRTT tests it against the first word and
	 * isBeepNextOnly against the second, so the two never collide.
	 */
	protected static final int LOGON_SETUP_INCLUDE_BUTTON_RTT  = 0x00010000; // 65536
	protected static final int LOGON_SETUP_BEEP_NEXT_STOP_ONLY  = 0x00010000; // 65536
	/**
	 * Same pairing as above for 0x20000: the PRTT button through isEnabled, forced stall through
	 * isEnabled2.
	 */
	protected static final int LOGON_SETUP_INCLUDE_BUTTON_PRTT  = 0x00020000; // 131072
	protected static final int LOGON_SETUP_IS_FORCED_STALL  = 0x00020000; // 131072
	
	/**
	 * Tested against the second word by isDisplayManifestWith12HourClock, so it does not clash
	 * with the in-order manifest bit, which has the same value 0x80 in the first word.
	 */
	protected static final int LOGON_USE_12_HOUR_CLOCK  = 0x00000080; // 128
	
	/**
	 * The three auto-run masks are read from the second word by isAutoRunStartEnabled,
	 * isAutoRunStopEnabled and isAutoRunSwapEnabled.
	 */
	protected static final int LOGON_SETUP_AUTO_RUN_START  = 0x00000040; // 64
	protected static final int LOGON_SETUP_AUTO_RUN_STOP  = 0x00002000; 
	protected static final int LOGON_SETUP_AUTO_RUN_SWAP  = 0x00000020; 
	/**
	 * A set bit turns prepopulation off: isAutoRunSwapPrePopulateEnabled is true only when the
	 * swap bit 0x20 is set and this bit is clear.
	 */
	protected static final int LOGON_AUTO_RUN_SWAP_PREPOPULATE  = 0x00000100; 
	protected static final int LOGON_ENABLE_HEARTBEAT   = 0x00000200;
	protected static final int LOGON_SETUP_HEARTBEAT_BUTTON_ON_LOGIIN   = 0x00004000; 
	protected static final int LOGON_SETUP_NO_MANIFEST_APPLIES   = 0x00000800; 
	/**
	 * Pickup and dropoff no-earlier masks are second-word bits; the same values 0x4 and 0x8 are
	 * the fare deferral bits in the first word.
	 */
	protected static final int LOGON_SETUP_DROPOFF_ARRIVE_NO_EARLER = 0x00000008;
	protected static final int LOGON_SETUP_PICKUP_ARRIVE_NO_EARLER = 0x00000004;
	protected static final int LOGON_SKIP_ACCEPT_TRIP_MODS = 0x00001000; // 4096
	protected static final int LOGON_SETUP_NO_BEEPS = 0x00008000; // 32768
	/**
	 * These two reuse 0x4000 and 0x8000, which are heartbeat-button and no-beeps bits in the
	 * second word, but isEnabled tests them against the first.
	 */
	protected static final int LOGON_SETUP_RESTRICT_MANIFEST_VISIBILITY = 0x00004000;
	protected static final int LOGON_SETUP_RESTRICT_FARE_ALTERATIONS = 0x00008000;
	protected static final int LOGON_SETUP_FORCE_DETAILS_VIEW = 0x00800000;
	protected static final int LOGON_SETUP_VIMA_SHOW_ADDRESS  = 0x00080000;
	protected static final int LOGON_SETUP_VIMA_SHOW_SA_INFO  = 0x00100000;
	protected static final int LOGON_SETUP_VIMA_SHOW_CLOCK  = 0x00200000;
	protected static final int LOGON_SETUP_NO_SHOW_NO_EARLIER  = 0x01000000;
	/**
	 * First-word bit; the constructor compares it with the device setting right after the flag
	 * words are parsed.
	 */
	protected static final int LOGON_SETUP_SUPPRESS_CONNECTIVITY_BEEP  = 0x00000400;
	protected static final int LOGON_SETUP_SUPPRESS_TRIP_WINDOW = 0x02000000;
	protected static final int LOGON_SETUP_SUPPRESS_MANIFEST_ACTION_PANE = 0x04000000; 
	protected static final int LOGON_SETUP_NOSHOW_IS_REQ = 0x00000010; // 16
	protected static final int LOGON_SETUP_SWAP_DRIVER = 0x00400000; // 4194304
	/**
	 * Public, together with the prelogin GPS mask below, so code outside this class can pass it to
	 * isEnabled directly.
	 */
	public static final int LOGON_SETUP_FALLBACK_ENABLED = 0x08000000; //134217728
	protected static final int LOGON_SETUP_PERGE_NON_PERT_MSG = 0x10000000; // 268435456
	
	//send gps before login
	public static final int LOGON_SETUP_ALLOW_PRELOGIN_GPS_REPORTING = 0x00001000; // 4096
	
	/**
	 * Navigation masks for the second word, where 0x1 and 0x2 do not carry the auto-arrive and
	 * target-check meanings they have in the first word.
	 */
	protected static final int LOGON_SETUP_NAV_TO_ADDRESS = 0x0001; // 1
	protected static final int LOGON_SETUP_NAV_TO_LOCATION = 0x0002; // 2
	protected static final int LOGON_SETUP_CANCEL_REMAINING_STOPS = 0x20000000; // 536870912
	
	/**
	 * Highest mask in use, bit 30. Integer.parseInt with radix 16 accepts values up to 7FFFFFFF,
	 * so a flag field with bit 31 set, such as "80000000", throws NumberFormatException and leaves
	 * that word at 0.
	 */
	protected static final int LOGON_SETUP_ENABLE_NEW_VIMA = 0x40000000;	
    
    /*
     * Defines or bitfields for the status bar.
     */    
    private static final int STBAR_DISP_NUM_MUW     = 0x01; 
    /**
     * One bit per status bar item in m_StatusBarBits; all six together make the 0x3F fallback.
     */
    private static final int STBAR_DISP_RM_CONN     = 0x02; 
    private static final int STBAR_DISP_VLU_CONN    = 0x04;
    private static final int STBAR_DISP_MAIL        = 0x08; 
    private static final int STBAR_DISP_SA_VAL      = 0x10; 
    private static final int STBAR_DISP_ODOMETER    = 0x20;
    
    /**
     * Leaves every field at its Java default; nothing is parsed and no shared configuration is
     * touched.
     */
    public LogonResponseInfo() {}
    
    /**
     * True when any bit of the mask is set in the first flag word. Example: flags 0xA00 with mask
     * 0x200 gives 0x200, so true; with a mask of 0x201 one matching bit is enough.
     */
    public boolean isEnabled(int flagToCheck) {
    	return ((flagToCheck & m_iSetupFlags) != 0); 
    }
    
    // Checks a flag of the second set of setup flags.
    public boolean isEnabled2(int flagToCheck) {
    	// Same any-bit test against the second flag word; pick masks meant for this word, since
    	// values repeat across the two.
    	return ((flagToCheck & m_iSetupFlags2) != 0); 
    }
    
    // Parses the logon response message, whose fields are separated by 0x06.
    public LogonResponseInfo (String msg) {
    	// Stored before getFields runs, because getFields splits this field; everything after
    	// reads the resulting array by index.
    	m_msg = msg;
        
    	// get the fields in the message
    	String[] fields = getFields();
    	// set our tracking variables
        try {
        	// This group assigns in order and stops at the first failure. If the reply has only
        	// three fields, status, interval and distance are kept while minimum time and the
        	// first flag word stay 0.
        	m_iStatus = Integer.parseInt(fields[FIELD_STATUS]);
        	m_iGPSInterval = Integer.parseInt(fields[FIELD_GPS_INTERVAL]);
        	m_iDeltaDistance = Integer.parseInt(fields[FIELD_DELTA_DIST]);
        	m_iMinimumTime = Integer.parseInt(fields[FIELD_MIN_TIME]);
        	// Radix 16: "1C0" yields 0x1C0, which sets the hide-ETA, in-order and maintain-history
        	// bits 0x40, 0x80 and 0x100.
        	m_iSetupFlags = Integer.parseInt(fields[FIELD_SETUP_FLAGS], 16); //field-4
        	RMLogger.getInstance().f(getClass(), "Config for Setup is " + Integer.toHexString(m_iSetupFlags));
        } catch (IndexOutOfBoundsException exception) {
        	 RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; in the fields " +
             		"that are priorto RMPv0.3; 0-Status, 1-GPSInterval, 2-DeltaDistance, 3-MinimumTime" +
             		"4-SetupFlags \n" + 
             		UsefulTools.getExceptionStackTrace(exception));
        } catch (Exception exception) {
        	RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
            				"processing fields: Status, GPSInterval, DeltaDistance, MinimumTime, " +
            				"SetupFlags\n" + UsefulTools.getExceptionStackTrace(exception));
        }
        // second set of setup flags
        try {
        	// Parsed in its own block, so a reply that lacks field 30 still keeps the first-word
        	// flags parsed above.
        	m_iSetupFlags2 = Integer.parseInt(fields[MSGSECT_LOGONRSP_FIELD_SETUP_FLAGS_2], 16);
        } catch (IndexOutOfBoundsException exception) {
        	 RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; 5-" +
        	 		"SetupFlags \n" + UsefulTools.getExceptionStackTrace(exception));
        } catch (Exception exception) {
        	RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
            		"processing fields: SetupFlags2\n" + 
            		UsefulTools.getExceptionStackTrace(exception));
        }
        
        // Must run after the first flag word is parsed, since isConnectivityBeepSuppressed masks
        // it. The device setting is rewritten only when the reply and the stored setting disagree,
        // which is the exclusive OR of the two booleans; when they already agree nothing is
        // written.
        boolean connectivityBeepSuppressed = isConnectivityBeepSuppressed();
        boolean connectivityBeepSuppressed2 = MainAnchorPoint.getAnchor().getConfigData().isConnectivityBeepSuppressed();
        if ((connectivityBeepSuppressed && !connectivityBeepSuppressed2) || 
        	(!connectivityBeepSuppressed && connectivityBeepSuppressed2)) {
        	MainAnchorPoint.getAnchor().getConfigData().setDevicePropertiesWithBeepSuppress(connectivityBeepSuppressed);
        }
        try {
        	// fields 31 to 33: run start radius, run start timer and GPS lost timer
            String test = fields[MSGSECT_LOGONRSP_FIELD_RUN_START_RADIUS];          
            // Each index is read before it is parsed, and the first missing index ends the group.
            // A reply with 32 fields (indices 0 to 31) sets the run start radius and leaves both
            // timers at 0.
            m_iRunStartRadius = Integer.parseInt(fields[MSGSECT_LOGONRSP_FIELD_RUN_START_RADIUS]); //field-31            
            test = fields[MSGSECT_LOGONRSP_FIELD_TIMER_RUN_START];
            m_iRunStartTimer = Integer.parseInt(fields[MSGSECT_LOGONRSP_FIELD_TIMER_RUN_START]); //field-32
            
            test = fields[MSGSECT_LOGONRSP_FIELD_TIMER_GPS_LOST];
            m_iTimerGpsLost = Integer.parseInt(fields[MSGSECT_LOGONRSP_FIELD_TIMER_GPS_LOST]); //field-33            
        } catch (IndexOutOfBoundsException exception) {
       	 RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; in the fields:" +
       	 		"  RunStartRadius, RunStartRadiusUnits, RunStartTimer or TimerGpsLost. \n" + 
       	 				UsefulTools.getExceptionStackTrace(exception));
       } catch (Exception exception) {
       	RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
       			"processing fields:  RunStartRadius, RunStartRadiusUnits, RunStartTimer and TimerGpsLost\n" + 
                		UsefulTools.getExceptionStackTrace(exception));
      }   
        try {
        	 // field 35 is the run stop radius
            String test =  fields[MSGSECT_LOGONRSP_FIELD_RUN_STOP_RADIUS];
            // Field 35 is read before field 34, so a reply with 35 fields (indices 0 to 34) sets
            // neither run stop value.
            m_iRunStopRadius = Integer.parseInt( fields[ MSGSECT_LOGONRSP_FIELD_RUN_STOP_RADIUS ] );
         // field 34 is the run stop time
            test = fields[MSGSECT_LOGONRSP_FIELD_TIME_RUN_STOP];
            m_iRunStopTime = Integer.parseInt(fields[MSGSECT_LOGONRSP_FIELD_TIME_RUN_STOP]);
            
        } catch (IndexOutOfBoundsException exception) {
          	 RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; in the fields:" +
          	 		"  RunStopRadius, RunStopTime. \n" + 
          	 				UsefulTools.getExceptionStackTrace(exception));
        } catch (Exception exception) {
          	RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
          			"processing fields:  RunStopRadius, RunStopTime\n" + 
                   		UsefulTools.getExceptionStackTrace(exception));
        }
        
        try {
	       	 // field 27 is the max number of manifest items to be displayed.
        	String test = fields[MSGSECT_LOGONRSP_NUM_VISIBLE_MANIFEST_ITEMS];
        	// Field 27 is stored before field 29 is touched, so a reply with 28 or 29 fields keeps
        	// the item count and leaves the time window at 0.
        	m_iNumManifestItemsVisible = Integer.parseInt(fields[MSGSECT_LOGONRSP_NUM_VISIBLE_MANIFEST_ITEMS]); 
	       	 // field 29 is the time window of manifest items to be displayed.
        	test = fields[MSGSECT_LOGONRSP_TIMEWINDOW_VISIBLE_MANIFEST_ITEMS];
        	m_iTimeWindowVisibleManifestItems = Integer.parseInt(fields[MSGSECT_LOGONRSP_TIMEWINDOW_VISIBLE_MANIFEST_ITEMS]); 
	       } catch (IndexOutOfBoundsException exception) {
	      	 RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; in " +
	      	 		"the fields:  5-NumVisibleManifestItems, 6-TimeWindowVisibleManifestItesm. \n" + 
	      	 				UsefulTools.getExceptionStackTrace(exception));
	       } catch (Exception exception) {
	      	RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
	      				"processing fields:  Num Visible Manifest Items, Time Window Visible Manifest Items\n" + 
	               		UsefulTools.getExceptionStackTrace(exception));
	     }  
        
        
        // GPS confidence interval and screen lock threshold starts in RMPv0.3.
        try {	        
        	// The second read, FIELD_GPS_CONF_INTERVAL + 1, is index 6, the same index as
        	// FIELD_LOCK_SPEED.
        	m_iGPSConfInterval = Integer.parseInt(fields[FIELD_GPS_CONF_INTERVAL]);
        	m_iScreenLockSpeed = Integer.parseInt(fields[FIELD_GPS_CONF_INTERVAL + 1]);
        } catch (IndexOutOfBoundsException exception) {
        	RMLogger.getInstance().w(this, "RMPv0.3 is supported on the device, a login response was " +
        			"received that doesn't comply  to this version and doesn't include " +
        			"GPSConfidenceInterval and ScreenLock speed threshold in the login response." +
        			" The login response is handled properly by setting the device to " +
        			"follow legacy behavior by locking the screen when speed >5mph" +
        			"and to always consider GPS data to be valid; but should verify " +
        			"if the RMGate version is correct. \n" + UsefulTools.getExceptionStackTrace(exception));
        	// A missing or non-numeric field 5 or 6 sets the configuration's compatibility flags
        	// to 1; any other failure in this block is only logged.
        	MainAnchorPoint.getAnchor().getConfigData().setRMPcompatibleFlags(1);
        } catch (NumberFormatException exception) {
        	RMLogger.getInstance().w(this, "RMPv0.3 is supported on the device, a login response was " +
        			"received that doesn't comply  to this version and doesn't include " +
        			"GPSConfidenceInterval and ScreenLock speed threshold in the login response." +
        			" The login response is handled properly by setting the device to " +
        			"follow legacy behavior by locking the screen when speed >5mph" +
        			"and to always consider GPS data to be valid; but should verify " +
        			"if the RMGate version is correct.\n" + UsefulTools.getExceptionStackTrace(exception));
			// same compatibility flag as above
                	MainAnchorPoint.getAnchor().getConfigData().setRMPcompatibleFlags(1);
        } catch (Exception exception) {
			RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
					"processing fields: GPSConfInterval, ScreenLockSpeed\n" + 
	        		UsefulTools.getExceptionStackTrace(exception));
        }
        // We now echo debug bits to RMGate, in RMPv0.4.
        try {	        
        	// Hexadecimal long parse, so "1F" gives 31. The value goes to the configuration as
        	// both echo bits and debug bits before the log bits below are handled.
        	m_lEchoDbgBits = Long.parseLong(fields[FIELD_ECHO_DEBUG], 16);
        	// Automatically turn echo debugs on if we receive them from RMGate through Logon response.
        	MainAnchorPoint.getAnchor().getConfigData().setDbgEchoBits(m_lEchoDbgBits);
        	MainAnchorPoint.getAnchor().getConfigData().setDebugBits(m_lEchoDbgBits);   	
        } catch (IndexOutOfBoundsException exception) {
        	RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; in the" +
        			" field7 - EchoDbgFields- RMMobile supports RMPv0.4 and expecting echo debugs bits (to be " +
        			"turned on or off) " +
        			" but didn't receive anything. \n" + UsefulTools.getExceptionStackTrace(exception));
        } catch (NumberFormatException exception) {
        	RMLogger.getInstance().w(this, "NumberFormatException in the logon response in field7- write log file, " +
        			"expecting long but received: " + fields[FIELD_ECHO_DEBUG] + "\n" + 
        			UsefulTools.getExceptionStackTrace(exception));
        } catch (Exception exception) {
			RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
					"processing fields: EchoDbgBits\n");
        }
         // We now receive debug bits to write to log from RMGate, in RMPv0.4.
        try {	        
        	// setDebugBits is called a second time here with the log bits, after the echo call
        	// above, so both calls reach the configuration in that fixed order.
        	m_lLogDbgBits = Long.parseLong(fields[FIELD_LOG_DEBUG], 16);
        	// Automatically turn dbg write to log on if we receive them from RMGate through Logon response.
        	MainAnchorPoint.getAnchor().getConfigData().setDdbgWrite2FileBits(m_lLogDbgBits);  
        	MainAnchorPoint.getAnchor().getConfigData().setDebugBits(m_lLogDbgBits);
        } catch (IndexOutOfBoundsException exception) {
        	RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; in the field8" +
        			" - LogDbgFields- RMMobile supports RMPv0.4 and expecting debug bits (to be " +
        			"turned on to write to log) from RMGate but didn't receive anything." +
        			"\n" + UsefulTools.getExceptionStackTrace(exception));
        } catch (NumberFormatException exception) {
        	RMLogger.getInstance().w(this, "NumberFormatException in the logon response in field8- write log file, " +
        			"expecting long but received: " + fields[FIELD_LOG_DEBUG] + "\n"+ 
        			UsefulTools.getExceptionStackTrace(exception));
        } catch (Exception exception) {
        	RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
					"processing fields: LogDbgBits\n"  + 
        			UsefulTools.getExceptionStackTrace(exception));
        }
        
        
        try {	        
        	// preinspection check option (RMPv1.3).
        	MainAnchorPoint.getAnchor().getConfigData().setPreInspection(fields[FIELD_PRE_INSPECTION]);
        } catch (IndexOutOfBoundsException exception) {
        	RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; in the field 9" +
        			" - PreInspection- RMMobile supports RMPv1.3 and expection pre-inspection prompts from " +
        			"RMGate but didn't receive anything. \n" + UsefulTools.getExceptionStackTrace(exception));
        } catch (Exception exception) {
        	RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
					"processing fields: PreInspection\n" + 
        			UsefulTools.getExceptionStackTrace(exception));
        }
        try {	        
        	// postinspection check option (RMPv1.3).
        	MainAnchorPoint.getAnchor().getConfigData().setPostInspection(fields[FIELD_POST_INSPECTION]);
        } catch (IndexOutOfBoundsException exception) {
        	RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; in the field 10"
        			+ " - PostInspection- RMMobile supports RMPv1.3 and expection post-inspection prompts from " +
        			"RMGate but didn't receive anything." +
        			UsefulTools.getExceptionStackTrace(exception));
        } catch (Exception exception) {
        	RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
					"processing fields: PostInspection\n" + 
        			UsefulTools.getExceptionStackTrace(exception));
        }
        
        // Group arrive: radius and time window separated by 0x07; "(none)" or invalid values disable group arrive.
        try {	   
        	// The field must split on 0x07 into exactly two parts, radius then time window.
        	// "(none)" in either part, or any part count other than two, sets both values to -1; a
        	// null split result sets nothing.
        	String strGroupArrive = fields[FIELD_GROUP_ARRIVE];
        	String temp[] = StringHelpers.split(strGroupArrive, (char)0x07, true);
            if (temp != null){
            	if((temp.length == 2)) {
            		if (temp[0].compareTo("(none)") == 0 || temp[1].compareTo("(none)") == 0) {
            			RMLogger.getInstance().w(this, "Group arrive is disabled in rmmobile because invalid " +
            					"group arrive radius  or time window were sent down from rmgate: ");
   	        			MainAnchorPoint.getAnchor().getConfigData().setGroupArriveRadius(-1);
   	        			MainAnchorPoint.getAnchor().getConfigData().setGroupArriveTimeWindow(-1);
            		} else {
	            		try {
	            			// The radius is parsed and stored first; if it fails, both values are
	            			// set to -1 and the time window step below still runs.
	            			MainAnchorPoint.getAnchor().getConfigData().setGroupArriveRadius(Integer.parseInt(temp[0]));
	            		} catch (NumberFormatException exception) {
	            			RMLogger.getInstance().w(this, "Group arrive is disabled in rmmobile because invalid " +
	            					"group arrive radius sent down from rmgate: \n" + UsefulTools.getExceptionStackTrace(exception));
	    					// disable group arrive
	    	        		MainAnchorPoint.getAnchor().getConfigData().setGroupArriveRadius(-1);
	    	        		MainAnchorPoint.getAnchor().getConfigData().setGroupArriveTimeWindow(-1);
	    	        	} 
	            		
	            		try {
	            			// Example: parts "50" and "x" store radius 50, then this parse fails
	            			// and both values become -1.
	            			MainAnchorPoint.getAnchor().getConfigData().setGroupArriveTimeWindow(Integer.parseInt(temp[1]));
	            		} catch (NumberFormatException exception){
	            			RMLogger.getInstance().w(this, "Group arrive is disabled in rmmobile because invalid " +
	            					"group arrive time window sent down from rmgate: \n" + UsefulTools.getExceptionStackTrace(exception));
	    					// disable group arrive
	    	        		MainAnchorPoint.getAnchor().getConfigData().setGroupArriveRadius(-1);
	    	        		MainAnchorPoint.getAnchor().getConfigData().setGroupArriveTimeWindow(-1);
	            		} 
            		}
            	} else {
            		RMLogger.getInstance().w(this, "Group arrive is disabled in rmmobile because invalid " +
            				"group arrive radius  or time window were sent down from rmgate: ");
					// disable group arrive
	        		MainAnchorPoint.getAnchor().getConfigData().setGroupArriveRadius(-1);
	        		MainAnchorPoint.getAnchor().getConfigData().setGroupArriveTimeWindow(-1);
            	}
            }
        } catch (IndexOutOfBoundsException exception) {
        	RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; in the field 11"
        			+ " - GroupArrive - RMMobile supports RMPv1.4 and group arrive data from " +
        			"RMGate but didn't receive anything.\n" + UsefulTools.getExceptionStackTrace(exception));
        	exception.printStackTrace();
        } catch (Exception exception) {
        	RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
					"processing fields: GroupArrive\n" + 
        			UsefulTools.getExceptionStackTrace(exception));
        }
        
        // Manifest renderer.
        try {	
        	// The separators are mapped before the layout reaches the table. Example: A, 0x07, B,
        	// 0x09, C becomes "A^B;C".
        	m_manifestLayout = fields[FIELD_MANIFEST_LAYOUT];
        	m_manifestLayout = m_manifestLayout.replace((char)0x07, '^');
        	m_manifestLayout = m_manifestLayout.replace((char)0x09, ';');
        	ManifestTable.getInstance().setRendererLayout(m_manifestLayout);  	
        } catch (IndexOutOfBoundsException exception) {
        	RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; in the field 12"
        			+ " - ManifestLayout - RMMobile supports RMPv1.4 and group arrive data from " +
        			"RMGate but didn't receive anything.\n" + UsefulTools.getExceptionStackTrace(exception));
        } catch (Exception exception) {
        	RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
					"processing fields: ManifestRenderer\n" + 
        			UsefulTools.getExceptionStackTrace(exception));
        }
        
        // History renderer.
        try {	   
        	// Same mapping for the history table; a missing field 13 leaves m_historyLayout empty
        	// and the history table untouched.
        	m_historyLayout = fields[FIELD_HISTORY_LAYOUT];
        	m_historyLayout = m_historyLayout.replace((char)0x07, '^');
        	m_historyLayout = m_historyLayout.replace((char)0x09, ';');
        	ManifestHistoryTable.getInstance().setRendererLayout(m_historyLayout);
        } catch (IndexOutOfBoundsException exception) {
        	RMLogger.getInstance().w(this, "IndexOutOfBoundsException in the logon response; in the field 12"
        			+ " - ManifestLayout - RMMobile supports RMPv1.4 and group arrive data from " +
        			"RMGate but didn't receive anything.\n" + UsefulTools.getExceptionStackTrace(exception));
        	exception.printStackTrace();
        } catch (Exception exception) {
        	RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
					"processing fields: HistoryRenderer\n" + 
        			UsefulTools.getExceptionStackTrace(exception));
        }

        try {
            // Decimal field 14. A missing field ends up in the general catch below, and the
            // configuration keeps whatever value it already held.
            int minimumNoShowWaitTime = Integer.parseInt(fields[FIELD_MIN_NO_SHOW_WAIT_TIME]);
        	MainAnchorPoint.getAnchor().getConfigData().setMinimumNoShowWaitTime(minimumNoShowWaitTime);
        }
        catch (NumberFormatException exception)
        {
        	RMLogger.getInstance().e(this, exception.getClass().getSimpleName() +
        			" in processing minimum no show wait time field. Expected something parsable as an integer, received " + fields[FIELD_MIN_NO_SHOW_WAIT_TIME]);
        }
        
        catch (Exception e)
        {
        	RMLogger.getInstance().e(this, e.getClass().getSimpleName() + 
        			" in processing the minimum no show wait time field.\n" + 
                    UsefulTools.getExceptionStackTrace(e));
        }
        RMLogger.getInstance().i(this, ConfigData.getPlatformName() + "  ver: " + ConfigData.getAppVersionNum() + 
                                      "  RMPv: " + ConfigData.getProtocolVersion());
        
        /* Create string vector to hold speed thresholds
        */
        
        m_vSpeedThresholds = StringHelpers.stringToVector("30, 55, 70");
        
        // fields.length-1 >= index is the same as length > index. Example: 16 fields reach index
        // 15, so tab 1 prompts are set but tab 1 extra config at index 16 is not. Unlike the try
        // blocks, these checks skip a short reply without logging.
        if(fields.length-1 >= MSGSECT_LOGONRSP_FIELDNUM_TAB1_PROMPTS_TO_ASK)
        {
        	String fldTab1PromptsToAsk = fields[MSGSECT_LOGONRSP_FIELDNUM_TAB1_PROMPTS_TO_ASK];
        	RMLogger.getInstance().log(this, "the field for custom tab 1 is: " + fldTab1PromptsToAsk, RMLogger.DEBUG_CAT_FLOW);
        	MainAnchorPoint.getAnchor().setTab1PromptsToAsk(fldTab1PromptsToAsk);
        }
        
        if(fields.length-1 >= MSGSECT_LOGONRSP_FIELDNUM_TAB1_EXTRA_CONFIG)
        {
        	String fldTab1ExtraConfig = fields[MSGSECT_LOGONRSP_FIELDNUM_TAB1_EXTRA_CONFIG];
        	// Extra config is split on 0x09 into an array before it goes to the anchor, while
        	// prompts are passed on as one string.
        	MainAnchorPoint.getAnchor().setTab1ExtraInfo(StringHelpers.split(fldTab1ExtraConfig, (char)0x09, false));
        }
        
        if(fields.length-1 >= MSGSECT_LOGONRSP_FIELDNUM_TAB2_PROMPTS_TO_ASK)
        {
    	String fldTab2PromptsToAsk = fields[MSGSECT_LOGONRSP_FIELDNUM_TAB2_PROMPTS_TO_ASK];
        MainAnchorPoint.getAnchor().setTab2PromptsToAsk(fldTab2PromptsToAsk);
        }
        
        if(fields.length-1 >= MSGSECT_LOGONRSP_FIELDNUM_TAB2_EXTRA_CONFIG)
        {
        	String fldTab2ExtraConfig = fields[MSGSECT_LOGONRSP_FIELDNUM_TAB2_EXTRA_CONFIG];
        	MainAnchorPoint.getAnchor().setTab2ExtraInfo(StringHelpers.split(fldTab2ExtraConfig, (char)0x09, false));
        }
    	
        if(fields.length-1 >= MSGSECT_LOGONRSP_FIELDNUM_TAB3_PROMPTS_TO_ASK)
        {
        	String fldTab3PromptsToAsk = fields[MSGSECT_LOGONRSP_FIELDNUM_TAB3_PROMPTS_TO_ASK];
        	MainAnchorPoint.getAnchor().setTab3PromptsToAsk(fldTab3PromptsToAsk);
        }
        
        if(fields.length-1 >= MSGSECT_LOGONRSP_FIELDNUM_TAB3_EXTRA_CONFIG)
        {
        	String fldTab3ExtraConfig = fields[MSGSECT_LOGONRSP_FIELDNUM_TAB3_EXTRA_CONFIG];
        	MainAnchorPoint.getAnchor().setTab3ExtraInfo(StringHelpers.split(fldTab3ExtraConfig, (char)0x09, false));
        }
        
        /*
         * Set tabs order if the information was received
         */
        String tabsOrderDescription;
        try
        {
            // Field 28 holds the tab order; when it is missing it becomes the empty string, which
            // the three-way choice below reads as no order.
            tabsOrderDescription = fields[MSGSECT_LOGONRSP_TABS_ORDER];
        }
        catch (Exception ex)
        {
            tabsOrderDescription = "";
            RMLogger.getInstance().e(this, ex.getClass().getSimpleName() + " Error reading tabs order. Check RMGate properties file.");
        }
        
        int enabledTabs;
        try
        {
            // Field 21 is a decimal bit set of enabled tabs. If it is missing or not a number, the
            // fallback is every tab when there is no order text, or bits derived from the order
            // text otherwise.
            enabledTabs = Integer.parseInt(fields[FIELD_ENABLED_TABS]);
        }
        catch (Exception ex)
        {
            // The value sent by RMGate was faulty or was not sent
            if (tabsOrderDescription.equals(""))
            {
                RMLogger.getInstance().e(this, ex.getClass().getSimpleName() + " Error reading tabs to show. Must have either tabs.to.show or tabs.order. Check RMGate properties file.");
                enabledTabs = MainAnchorPoint.getAnchor().getConfigData().getAllTabsEnabled();
            }
            else
            {
                enabledTabs = MainAnchorPoint.getAnchor().getConfigData().getEnabledTabs().getBitsFromOrder(tabsOrderDescription);
            }
        }
        // Three cases: no order text passes the bits with false, the literal "(default)" passes
        // them with true, and any other text is applied as an explicit order together with the
        // bits.
        if (tabsOrderDescription.isEmpty())
        {
                MainAnchorPoint.getAnchor().getConfigData().setEnabledTabs(enabledTabs, false);                
        }
        else if (tabsOrderDescription.equals("(default)"))
        {
             MainAnchorPoint.getAnchor().getConfigData().setEnabledTabs(enabledTabs, true);
        }
        else
        {
            MainAnchorPoint.getAnchor().getConfigData().setEnabledTabs(tabsOrderDescription, enabledTabs);
            }
        //odometer threshold validation: 
        try {
                int odoValidTh = 0;//to check for null condition and varified the value with exception handling.                               
                // Acts only when field 22 exists, so a shorter reply leaves odometer saving as it
                // was. An empty field turns saving off; otherwise saving is turned on before the
                // parse, and a parse failure turns it off again in the catch.
                if(fields.length-1 >= FIELD_ODOMETER_THRESHOLD) {
                    if((fields[FIELD_ODOMETER_THRESHOLD] == null) || (fields[FIELD_ODOMETER_THRESHOLD].length() <= 0)) {                        
                        MainAnchorPoint.getAnchor().turnOdoSaveOn(false);
                        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                            RMLogger.getInstance().log(this, "Odometer validation threshold is not provided." , RMLogger.DEBUG_CAT_FLOW);
                    }
                    else{                       
                        MainAnchorPoint.getAnchor().turnOdoSaveOn(true);
                        odoValidTh = Integer.parseInt(fields[FIELD_ODOMETER_THRESHOLD]);                    
                        MainAnchorPoint.getAnchor().getConfigData().setOdometerValidationThreshold(odoValidTh);
                        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                            RMLogger.getInstance().log(this, "Odometer validation threshold is sent: " + fields[FIELD_ODOMETER_THRESHOLD] , RMLogger.DEBUG_CAT_FLOW);
                    }
                }
            }catch (NumberFormatException exception){                
                MainAnchorPoint.getAnchor().turnOdoSaveOn(false);
                if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                    RMLogger.getInstance().log(this, "In processing the odometer threshold field. Expected something parsable as an integer, received \n" + fields[FIELD_ODOMETER_THRESHOLD] 
                    + UsefulTools.getExceptionStackTrace(exception) , RMLogger.DEBUG_CAT_ERROR);
            }catch (ArrayIndexOutOfBoundsException arrayexception){                
                MainAnchorPoint.getAnchor().turnOdoSaveOn(false);
                if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                    RMLogger.getInstance().log(this, "odometer threshold field does not exist. \n" 
                    + UsefulTools.getExceptionStackTrace(arrayexception) , RMLogger.DEBUG_CAT_ERROR);
            }catch (Exception exception){                
                MainAnchorPoint.getAnchor().turnOdoSaveOn(false);
                if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                    RMLogger.getInstance().log(this, " in processing the odometer threshold field.\n" 
                    + UsefulTools.getExceptionStackTrace(exception) , RMLogger.DEBUG_CAT_ERROR);
            }                             
        /*
        * What's next screen control: controls the what's next screen display conditions.
        */
        try {

            // Field 23 is read as hexadecimal only when present; "1" gives 0x1, and a shorter
            // reply gets 0xF.
            if(fields.length-1 >= FIELD_WHATS_NEXT_SCRN_CONTROL) {                                                     
                m_WhatsNextScrCtrlBits = Integer.parseInt(fields[FIELD_WHATS_NEXT_SCRN_CONTROL],16);
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "Whats Next Screen Control field is sent: " + fields[FIELD_WHATS_NEXT_SCRN_CONTROL] , RMLogger.DEBUG_CAT_FLOW);              
            }
            else{                              
                m_WhatsNextScrCtrlBits = 0x0000000F;
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "Whats Next Screen Control field is not provided." , RMLogger.DEBUG_CAT_FLOW);                
            }
        }
        catch (NumberFormatException exception) {                                
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                RMLogger.getInstance().log(this, " in processing what's next screen control field. Expected something parsable as an integer, received " + fields[FIELD_WHATS_NEXT_SCRN_CONTROL] , RMLogger.DEBUG_CAT_ERROR);
        }
        catch (ArrayIndexOutOfBoundsException arrayexception){                            
        	m_WhatsNextScrCtrlBits = 0x0000000F;
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                RMLogger.getInstance().log(this, "what's next screen control field does not exist." 
                + UsefulTools.getExceptionStackTrace(arrayexception) , RMLogger.DEBUG_CAT_ERROR);

        }
        catch (Exception exception){                            
        	m_WhatsNextScrCtrlBits = 0x0000000F;
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                RMLogger.getInstance().log(this, " in processing the what's next screen control field.\n" 
                + UsefulTools.getExceptionStackTrace(exception) , RMLogger.DEBUG_CAT_ERROR);
        }
        
        /*
        * Status bar control: selects which status bar items are visible to drivers.
        */
        try {
        	// No length check is needed here: a missing field 24 arrives as
        	// ArrayIndexOutOfBoundsException and, like a non-hexadecimal value, gets the 0x3F
        	// fallback.
        	m_StatusBarBits = Integer.parseInt(fields[FIELD_STATUS_BAR_CONTROL],16);                                   
        } catch (NumberFormatException exception) {
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                RMLogger.getInstance().log(this, exception.getClass().getSimpleName() + " in processing status bar labels field. Expected something parsable as an integer, received " + fields[FIELD_STATUS_BAR_CONTROL] , RMLogger.DEBUG_CAT_ERROR);
            m_StatusBarBits = 0x0000003F;
        } catch (ArrayIndexOutOfBoundsException arrayexception) {
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                RMLogger.getInstance().log(this, arrayexception.getClass().getSimpleName() + "status bar labels field does not exist." , RMLogger.DEBUG_CAT_ERROR);
            m_StatusBarBits = 0x0000003F;
        }
        catch (Exception exception){                            
            m_StatusBarBits = 0x0000003F;
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                RMLogger.getInstance().log(this, exception.getClass().getSimpleName() + " in processing the status bar labels field.\n" 
                + UsefulTools.getExceptionStackTrace(exception) , RMLogger.DEBUG_CAT_ERROR);
        }
        
        try {
            // length > 25 means index 25 exists. With 25 or fewer fields the default 15 is used,
            // and the warning is written only if the logger's warn category is on.
            if (fields.length > MSGSECT_LOGONRSP_FIELDNUM_GPSDELTATIME_SIGNOFF ) {
                m_gpsDeltaTimeSignOff = Integer.parseInt(fields[MSGSECT_LOGONRSP_FIELDNUM_GPSDELTATIME_SIGNOFF]);
            } else {
                m_gpsDeltaTimeSignOff = 15; // default for RMGate not sending this value in the login response
                if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
                    RMLogger.getInstance().log(this, "Using default value for GPS delta time sign off; Verify if the RMGate version is correct." , RMLogger.DEBUG_CAT_WARN);
                }
            }
        } catch (IndexOutOfBoundsException exception) {
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
                RMLogger.getInstance().log(this, "IndexOutOfBoundsException: Verify if the RMGate version is correct. \n" 
                + UsefulTools.getExceptionStackTrace(exception) , RMLogger.DEBUG_CAT_WARN);
            }
        } catch (NumberFormatException exception) {
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
                RMLogger.getInstance().log(this, "NumberFormatException: Verify if the RMGate version is correct. \n" 
                + UsefulTools.getExceptionStackTrace(exception) , RMLogger.DEBUG_CAT_WARN);
            }
        } catch (Exception e) {
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                RMLogger.getInstance().log(this, Exception.class.getSimpleName() + " in the logon response; " +
                        "processing fields: GPS delta time Sign Off\n" + 
                         UsefulTools.getExceptionStackTrace(e) , RMLogger.DEBUG_CAT_ERROR);
            }
        }
        
        try {
            // Same length rule for index 26; the default 0 keeps isAutoDepartEnabled false.
            if (fields.length > MSGSECT_LOGONRSP_FIELDNUM_STOP_SIZE_RADIUS ) {
                m_stopSizeRadius = Integer.parseInt(fields[MSGSECT_LOGONRSP_FIELDNUM_STOP_SIZE_RADIUS]);
            } else {
                m_stopSizeRadius = 0; // default for RMGate not sending this value in the login response
                RMLogger.getInstance().w(this, "Using default value for stop size radius; Verify if the RMGate version is correct.");
            }
        } catch (IndexOutOfBoundsException exception) {
            RMLogger.getInstance().w(this, "IndexOutOfBoundsException: Verify if the RMGate version is correct. \n" 
                + UsefulTools.getExceptionStackTrace(exception));
        } catch (NumberFormatException exception) {
            RMLogger.getInstance().w(this, "NumberFormatException: Verify if the RMGate version is correct. \n" 
                + UsefulTools.getExceptionStackTrace(exception));
        } catch (Exception e) {
            RMLogger.getInstance().e(this, Exception.class.getSimpleName() + " in the logon response; " +
                    "processing fields: Stop Size Radius\n" + 
                     UsefulTools.getExceptionStackTrace(e));
        }
    }
    
    protected String[] getFields() { 
    	// Splits the whole message on 0x06 each time it is called, with the status at index 0. It
    	// is protected, so a subclass can change how fields are found, and the constructor calls
    	// it before any parsing.
    	return StringHelpers.split(m_msg, (char)0x06, false);
    }        

    public int GetStatus() { return m_iStatus; }
    
    public void SetStatusNoTabs() {
    	    	// Bitwise OR rather than assignment: from a status of 0 it yields 13,
    	    	// LOGON_STATUS_FAILURE_NOTABS.
    	    	m_iStatus |= LOGON_STATUS_FAILURE_NOTABS;    	
    }
    
    public String GetStatusString() {
    	String s;
    	// Maps the status to a user-facing message. Codes not listed, such as 9 or anything above
    	// 13, fall to the default text, which includes the number.
    	switch(m_iStatus) {
    		
    	case LogonResponseInfo.LOGON_STATUS_SUCCESS:
    		s = "Success.";
    		break;
    		
    	case LogonResponseInfo.LOGON_STATUS_FAILURE_BADUSERNAME:
    		s = "User ID not found. Please try again.";
    		break;
    		
    	case LogonResponseInfo.LOGON_STATUS_FAILURE_BADPASSWORD:
    		s = "User PIN not found. Please try again.";
    		break;
    		
    	case LogonResponseInfo.LOGON_STATUS_FAILURE_ALREADYON :
    		s = "Device already logged in. Please contact dispatch.";
    		break;
    		
    	case LogonResponseInfo.LOGON_STATUS_FAILURE_BADPROTVER: 
    		s = "Unsupported protocol version. Device needs to be reconfigured.";
    		break;
    		
    	case LogonResponseInfo.LOGON_STATUS_FAILURE_SYSERR : 
    		s = "Unknown system error. Please try again.";
    		break;
    		
    	case LogonResponseInfo.LOGON_STATUS_FAILURE_BADDRIVERTYPE :
    		s = "Invalid driver type. Please try again.";
    		break;
    		
    	case LogonResponseInfo.LOGON_STATUS_FAILURE_INVALID_DEVICE : 
    		s = "The device is not defined properly to RouteMatch. Please contact dispatch.";
    		break;
    		
    	case LogonResponseInfo.LOGON_STATUS_FAILURE_IMPROPER_MSG:
    		s = "Data in the login message created an error condition. Device needs to be reconfigured.";
    		break;
            
        case LogonResponseInfo.LOGON_STATUS_FAILURE_BAD_VEHICLE_NAME:
            s = "Vehicle not found. Please try again.";
            break;
            
        case LogonResponseInfo.LOGON_STATUS_FAILURE_VEHNAME_NOT_SUPPORTED:
            s = "Vehicle assignment not supported. Please change device assignment to driver in the Settings screen.";
            break;
            
        case LogonResponseInfo.LOGON_STATUS_FAILURE_VLU_UNAVAILABLE:
            s = "Vehicle is paired with a VLU, but VLU has not yet logged in.  Please try again.";
            break;
            
        case LogonResponseInfo.LOGON_STATUS_FAILURE_NOTABS:
            s = "There are no tabs to show. Please enable tabs and ensure custom tabs are configured correctly.";
            break;
            
        default:
    		s = "Unknown error (" + Integer.toString(m_iStatus) + "). Please try again.";
    	}
    	return s;
    }
    
    public int GetGPSInterval() { return m_iGPSInterval; }   
    public int GetDeltaDistance() { return m_iDeltaDistance; }
    /**
     * Second name for GetDeltaDistance, returning the same value.
     */
    public int GetDelaDistance() { return GetDeltaDistance(); }
    public int GetMimimumTime() { return m_iMinimumTime; }
    public int GetStatusBarBits() { return m_StatusBarBits; }
    /**
     * Replaces the status bar bits parsed from field 24 after construction.
     */
    public void setStatusBarBits(int statusBarBits) { m_StatusBarBits = statusBarBits; }
    public int GetSetupFlags() { return m_iSetupFlags; }
    public int GetSetupFlags2() { return m_iSetupFlags2; }
    public int GetTimewindowVisbileManifestItems(){ return m_iTimeWindowVisibleManifestItems;}

    
    public long GetEchoBits() { return m_lEchoDbgBits; }
    public long GetDebugBits() { return m_lLogDbgBits; }
    
    public boolean isButtonLockEnabled()
    {
    	// Always false; no flag or field is consulted.
    	return false;
    }
    
    @Override
    public String toString()
    {
    	// Builds a multi-line dump with one "\n - " prefixed line per value. Several lines read
    	// live configuration through the anchor, so the text shows current shared state and not
    	// only what this reply held, and isNewVIMAEnabled writes a log entry each time it runs
    	// here.
    	StringBuffer s = new StringBuffer();
    	s.append( "Logon Response: ").append( GetStatusString());
        String C = "\n - ";
    	s.append(C).append("GPS reporting interval: ").append(m_iGPSInterval);
    	s.append(C).append("GPS delta distance: ").append(m_iDeltaDistance);
    	s.append(C).append("GPS min time: ").append(m_iMinimumTime);
    	
    	s.append(C).append("setup flags: ").append(Integer.toHexString(m_iSetupFlags));
    	s.append(C).append("setup flags2: ").append(Integer.toHexString(m_iSetupFlags2));
    	s.append(C).append("Timer Run Start: ").append(Integer.toString(m_iRunStartTimer)); 
    	s.append(C).append("Timer GPS Lost:  ").append(Integer.toString(m_iTimerGpsLost));
    	s.append(C).append("Run Stop Time:   ").append(Integer.toString(this.m_iRunStopTime));
    	s.append(C).append("Run Stop Radius: ").append(Integer.toString(this.m_iRunStopRadius));
    	
    	s.append(C).append("Number of Manifest Items displayed: ").append(m_iNumManifestItemsVisible);
    	s.append(C).append("Time Window of Manifest Items displayed: ").append(m_iTimeWindowVisibleManifestItems);
        s.append(C).append("Display new VIMA: ").append(isNewVIMAEnabled());
        s.append(C).append("Display VIMA address: ").append(displayNextStopVIMA());
        s.append(C).append("Display VIMA SA: ").append(displayScheduleAdherenceVIMA());
        s.append(C).append("Display VIMA Clock: ").append(displaySystemClockVIMA());
        
        s.append(C).append("isNoShowRequest mode: ").append(isNoshowRequest());
        s.append(C).append("isBreakRequest mode: ").append(isBreakRequest());
        s.append(C).append("isFullMDCMode mode: ").append(isFullMDCMode());
        
    	s.append(C).append("GPS confidence interval: ").append(m_iGPSConfInterval);
    	s.append(C).append("Scrn lock speed threshold: ").append(m_iScreenLockSpeed);
    	s.append(C).append("Echo to rmgate dbg bits: ").append(Long.toHexString(m_lEchoDbgBits));
    	s.append(C).append("Write to log dbg bits: ").append(Long.toHexString(m_lLogDbgBits));
    	s.append(C).append("Pre inspection: ").append(MainAnchorPoint.getAnchor().getConfigData().getPreInspectionList());
    	s.append(C).append("Post inspection: ").append(MainAnchorPoint.getAnchor().getConfigData().getPostInspectionList());
    	s.append(C).append("Minimum NoShow Wait Time: ").append(MainAnchorPoint.getAnchor().getConfigData().getMinimumNoShowWaitTime());
    	s.append(C).append("Fallback allowed: ").append(isFallBackModeAllowed());
    	s.append(C).append("Odometer threshold: ").append(MainAnchorPoint.getAnchor().getConfigData().getOdometerValidationThreshold());
        s.append(C).append("What's Next: ").append(Long.toHexString(m_WhatsNextScrCtrlBits));
        s.append(C).append("Status Bar: ").append(Long.toHexString(m_StatusBarBits));
        s.append(C).append("GPS delta time for Sign-Off: ").append(m_gpsDeltaTimeSignOff);
        s.append(C).append("isPergeNonPertMesgEnabled: ").append(isPergeNonPertMesgEnabled());
        s.append(C).append("Stop Size Radius: ").append(m_stopSizeRadius);
        s.append(C).append("Tabs Order").append(Long.toHexString(MainAnchorPoint.getAnchor().getConfigData().getEnabledTabs().getBits()));
        s.append(C).append("Tabs To Show").append(MainAnchorPoint.getAnchor().getConfigData().getEnabledTabs().getTabOrder());
        s.append(C).append("Manifest Layoutr").append(m_manifestLayout);
        s.append(C).append("History Layout").append(m_historyLayout);
    	return s.toString();
    }
    
    // Lists this configuration next to another one, for debugging the setups.
    public String showDiffs(LogonResponseInfo loginResponsePre) {
    	
    	// Each line prints this instance's value first and the argument's value second, separated
    	// by " // ", matching the left and right columns of the heading. The argument's getters
    	// are called directly, so it must not be null.
    	StringBuffer s = new StringBuffer();
       
    	s.append( "             Original Config // Current Config" );
        String C = "\n - ";
        
    	s.append( C + "Logon Response:   " ).append( GetStatusString()).append(" // ").append(loginResponsePre.GetStatusString());
    	
    	s.append( C + "GPS reporting interval: ").append(GetGPSInterval()).append(" // ").append(loginResponsePre.GetGPSInterval());
    	s.append( C + "GPS delta distance:     ").append(GetDeltaDistance()).append(" // ").append(loginResponsePre.GetDeltaDistance());
    	s.append( C + "GPS min time:           ").append(GetMimimumTime()).append(" // ").append(loginResponsePre.GetMimimumTime());
    	
    	s.append( C + "Number of Manifest Items displayed:      ").append(getMaxNumVisibleManifestItems()).append(" // ").append(loginResponsePre.getMaxNumVisibleManifestItems());
    	s.append( C + "Time Window of Manifest Items displayed: ").append(getTimeWindowVisibleManifestItems()).append(" // ").append(loginResponsePre.getTimeWindowVisibleManifestItems());
    	
   	    s.append(C).append("GPS confidence interval:   ").append(getGPSConfidenceInterval())
   	    .append(" // ").append(loginResponsePre.getGPSConfidenceInterval());
   	    
   	    s.append(C).append("Scrn lock speed threshold: ").append(getScreenLockSpeed())
	    .append(" // ").append(loginResponsePre.getScreenLockSpeed());
	    
	    s.append(C).append("Echo to rmgate dbg bits:   ").append(Long.toHexString(GetEchoBits()))
	    .append(" // ").append(Long.toHexString(loginResponsePre.GetEchoBits()));
	    
	    s.append(C).append("Write to log dbg bits:     ").append(Long.toHexString(GetDebugBits()))
	    .append(" // ").append(Long.toHexString(loginResponsePre.GetDebugBits()));
	    
	    s.append(C).append("What's Next:                ").append(Long.toHexString(getWhatsNextControlBits()))
	    .append(" // ").append(Long.toHexString(loginResponsePre.getWhatsNextControlBits()));
	    
        s.append(C).append("Status Bar:                 ").append(Long.toHexString(GetStatusBarBits()))
        .append(" // ").append(Long.toHexString(loginResponsePre.GetStatusBarBits()));
        
        s.append(C).append("GPS delta time for Sign-Off:").append(getGPSDeltaTimeSignOff())
        .append(" // ").append(loginResponsePre.getGPSDeltaTimeSignOff());
        
        s.append(C).append("Stop Size Radius:           ").append(getStopSizeRadius())
        .append(" // ").append(loginResponsePre.getStopSizeRadius());
       
    	s.append( C + "setup flags:     ").append(Integer.toHexString(GetSetupFlags()))
    	 .append(" // ").append(Integer.toHexString(loginResponsePre.GetSetupFlags()));
    	s.append( C).append("setup flags2:     ").append(Integer.toHexString(GetSetupFlags2()))
    	 .append(" // ").append(Integer.toHexString(loginResponsePre.GetSetupFlags2()));

    	// Flag lines go through the same accessors the features use, so their derived rules apply;
    	// for example Fare Defer Auto shows false whenever deferral itself is off.
    	s.append( "\nIndividual Setup Control Flags:" );
    	s.append( "\n -- AutoArrive enabled:   ").append(isAutoArriveEnabled()).append(" // ").append(loginResponsePre.isAutoArriveEnabled());
        s.append( "\n -- Target Chk enabled:   ").append(isTargetCheckEnabled()).append(" // ").append(loginResponsePre.isTargetCheckEnabled());
        s.append( "\n -- Fare Defer enabled:   ").append(isFareDeferralAllowed()).append(" // ").append(loginResponsePre.isFareDeferralAllowed());
        s.append( "\n -- Fare Defer Auto:      ").append(isFareAlwaysDeferredToDropOffDeparture()).append(" // ").append(loginResponsePre.isFareAlwaysDeferredToDropOffDeparture());
                        
    	s.append( "\n -- NoShow is Request:    ").append(isNoshowRequest()).append(" // ").append(loginResponsePre.isNoshowRequest());//LOGON_SETUP_NOSHOW_IS_REQ
    	s.append( "\n -- Break is Request:     ").append(isBreakRequest()).append(" // ").append(loginResponsePre.isBreakRequest());//LOGON_SETUP_BREAK_IS_REQ
    	s.append( "\n -- ETA label is hidden:  ").append(isVimaEtaHidden()).append(" // ").append(loginResponsePre.isVimaEtaHidden());
    	s.append( "\n -- Perform in Order:     ").append(isManifestPerformedInOrder()).append(" // ").append(loginResponsePre.isManifestPerformedInOrder());
    	s.append( "\n -- Maintain History:     ").append(isMaintainHistoryEnabled()).append(" // ").append(loginResponsePre.isMaintainHistoryEnabled());
    	s.append( "\n -- Next Stop (WhatsNext):").append(isNextStopEnabled()).append(" // ").append(loginResponsePre.isNextStopEnabled());
        s.append( "\n -- Suppress Connect Beep:").append(isConnectivityBeepSuppressed()).append(" // ").append(loginResponsePre.isConnectivityBeepSuppressed());
        s.append( "\n -- No Manifest enabled:  ").append(isFullMDCMode()).append(" // ").append(loginResponsePre.isFullMDCMode());//LOGON_SETUP_NO_MANIFEST_APPLIES
        s.append( "\n -- Pre Login GPS enabled:").append(isGPSReportingAllowedBeforeLogin()).append(" // ").append(loginResponsePre.isGPSReportingAllowedBeforeLogin());
        s.append( "\n -- Restrict Manifest Vis:").append(isManifestVisibilityRestrictedOnThisDevice()).append(" // ").append(loginResponsePre.isManifestVisibilityRestrictedOnThisDevice());
        s.append( "\n -- Restrict Fare Alter:  ").append(isFareAlterationRestricted()).append(" // ").append(loginResponsePre.isFareAlterationRestricted());
        s.append( "\n -- RTT Button enabled:   ").append(useRTT()).append(" // ").append(loginResponsePre.useRTT());//LOGON_SETUP_INCLUDE_BUTTON_RTT
        s.append( "\n -- PRTT Button enabled:  ").append(usePRTT()).append(" // ").append(loginResponsePre.usePRTT());//LOGON_SETUP_INCLUDE_BUTTON_PRTT
        s.append( "\n -- Display new VIMA:     ").append(isNewVIMAEnabled()).append(" // ").append(loginResponsePre.isNewVIMAEnabled());
        s.append( "\n -- Display VIMA address: ").append(displayNextStopVIMA()).append(" // ").append(loginResponsePre.displayNextStopVIMA());
        s.append( "\n -- Display VIMA SA:      ").append(displayScheduleAdherenceVIMA()).append(" // ").append(loginResponsePre.displayScheduleAdherenceVIMA());
        s.append( "\n -- Display VIMA Clock:   ").append(displaySystemClockVIMA()).append(" // ").append(loginResponsePre.displaySystemClockVIMA());
        s.append( "\n -- Driver Swap enabled:  ").append(isDriverSwapEnabled()).append(" // ").append(loginResponsePre.isDriverSwapEnabled());
        s.append( "\n -- Force Details View:   ").append(isForceManifestDetailsView()).append(" // ").append(loginResponsePre.isForceManifestDetailsView());
        s.append( "\n -- NoEarlier in NoShow:  ").append(isNoShowNoEarlier()).append(" // ").append(loginResponsePre.isNoShowNoEarlier());
        s.append( "\n -- Suppress Trip Window: ").append(isTripWindowSuppressed()).append(" // ").append(loginResponsePre.isTripWindowSuppressed());//LOGON_SETUP_SUPPRESS_TRIP_WINDOW
        s.append( "\n -- Suppress MActionPane  ").append(isManifestActionSuppressed()).append(" // ").append(loginResponsePre.isManifestActionSuppressed());//LOGON_SETUP_SUPPRESS_MANIFEST_ACTION_PANE
        s.append( "\n -- Fallback enabled:     ").append(isFallBackModeAllowed()).append(" // ").append(loginResponsePre.isFallBackModeAllowed());//LOGON_SETUP_FALLBACK_ENABLED
        s.append( "\n -- PergeNonPertMsgEnabled:").append(isPergeNonPertMesgEnabled()).append(" // ").append(loginResponsePre.isPergeNonPertMesgEnabled());//LOGON_SETUP_PERGE_NON_PERT_MSG
        s.append( "\n -- Cancel Remain Stops:  ").append(isCancelStopsEnabled()).append(" // ").append(loginResponsePre.isCancelStopsEnabled());//LOGON_SETUP_CANCEL_REMAINING_STOPS
        
        s.append( "\n -- Nav to Address Enabled: ").append(isNavToAddressEnabled()).append(" // ").append(loginResponsePre.isNavToAddressEnabled());
        s.append( "\n -- Nav to Location Enabled:").append(isNavToLocationEnabled()).append(" // ").append(loginResponsePre.isNavToLocationEnabled());
        
        s.append( "\n -- PU Arrive NoEarlier Enabled:").append(isPickupArriveNoEarlerEnabled()).append(" // ").append(loginResponsePre.isPickupArriveNoEarlerEnabled());
        s.append( "\n -- DO Arrive NoEarlier Enabled:").append(isDropoffArriveNoEarlerEnabled()).append(" // ").append(loginResponsePre.isDropoffArriveNoEarlerEnabled());
      
    	return s.toString();
    }

    public String showSetupFlags() {
    	// Single-instance counterpart of the flag section of showDiffs; every line here reads the
    	// first flag word, which is the only word printed in hex.
    	StringBuffer s = new StringBuffer();
    
        String C = "\n - ";
           	
    	s.append( C + "setup flags:     ").append(Integer.toHexString(GetSetupFlags()));
    	
    	s.append( "\nIndividual Setup Control Flags:" );
    	s.append( C + "AutoArrive enabled:   ").append(isAutoArriveEnabled());
        s.append( C + "Target Chk enabled:   ").append(isTargetCheckEnabled());
        s.append( C + "Fare Defer enabled:   ").append(isFareDeferralAllowed());
        s.append( C + "Fare Defer Auto:      ").append(isFareAlwaysDeferredToDropOffDeparture());
                        
    	s.append( C + "NoShow is Request:    ").append(isNoshowRequest());//LOGON_SETUP_NOSHOW_IS_REQ
    	s.append( C + "Break is Request:     ").append(isBreakRequest());//LOGON_SETUP_BREAK_IS_REQ
    	s.append( C + "ETA label is hidden:  ").append(isVimaEtaHidden());
    	s.append( C + "Perform in Order:     ").append(isManifestPerformedInOrder());
    	s.append( C + "Maintain History:     ").append(isMaintainHistoryEnabled());
    	s.append( C + "Next Stop (WhatsNext):").append(isNextStopEnabled());
        s.append( C + "Suppress Connect Beep:").append(isConnectivityBeepSuppressed());
        s.append( C + "No Manifest enabled:  ").append(isFullMDCMode());//LOGON_SETUP_NO_MANIFEST_APPLIES
        s.append( C + "Pre Login GPS enabled:").append(isGPSReportingAllowedBeforeLogin());
        s.append( C + "Restrict Manifest Vis:").append(isManifestVisibilityRestrictedOnThisDevice());
        s.append( C + "Restrict Fare Alter:  ").append(isFareAlterationRestricted());
        s.append( C + "RTT Button enabled:   ").append(useRTT());//LOGON_SETUP_INCLUDE_BUTTON_RTT
        s.append( C + "PRTT Button enabled:  ").append(usePRTT());//LOGON_SETUP_INCLUDE_BUTTON_PRTT
        s.append( C + "Display new VIMA:     ").append(isNewVIMAEnabled());
        s.append( C + "Display VIMA address: ").append(displayNextStopVIMA());
        s.append( C + "Display VIMA SA:      ").append(displayScheduleAdherenceVIMA());
        s.append( C + "Display VIMA Clock:   ").append(displaySystemClockVIMA());
        s.append( C + "Driver Swap enabled:  ").append(isDriverSwapEnabled());
        s.append( C + "Force Details View:   ").append(isForceManifestDetailsView());
        s.append( C + "NoEarlier in NoShow:  ").append(isNoShowNoEarlier());
        s.append( C + "Suppress Trip Window: ").append(isTripWindowSuppressed());//LOGON_SETUP_SUPPRESS_TRIP_WINDOW
        s.append( C + "Suppress MActionPane  ").append(isManifestActionSuppressed());//LOGON_SETUP_SUPPRESS_MANIFEST_ACTION_PANE
        s.append( C + "Fallback enabled:     ").append(isFallBackModeAllowed());//LOGON_SETUP_FALLBACK_ENABLED
        s.append( C + "PergeNonPertMsgEnabled:").append(isPergeNonPertMesgEnabled());//LOGON_SETUP_PERGE_NON_PERT_MSG
        s.append( C + "Cancel Remain Stops:  ").append(isCancelStopsEnabled());//LOGON_SETUP_CANCEL_REMAINING_STOPS
      
    	return s.toString();
    }

    /**
     * Returns the logger's current flags, not m_lLogDbgBits from field 8.
     */
    public long getDebugFlags() { return RMLogger.getInstance().getLogFlags();}
    
    public boolean isNoshowRequest() {
            return isEnabled(LOGON_SETUP_NOSHOW_IS_REQ);
    }
    
    public boolean isTargetCheckEnabled() {
            return isEnabled(LOGON_SETUP_TARGET_CHECK);
    }
    
    public boolean isAutoArriveEnabled() {
            return isEnabled(LOGON_SETUP_AUTO_ARRIVE);
    }
    
    public boolean isAutoDepartEnabled() {
            // Derived from the stop size radius, not from a flag bit: a radius of 0, the default
            // when field 26 is missing, gives false.
            return getStopSizeRadius() > 0;
    }
    
    public boolean isPergeNonPertMesgEnabled() {
            return isEnabled(LOGON_SETUP_PERGE_NON_PERT_MSG);
    }
    
    public boolean isBreakRequest() {
            return isEnabled(LOGON_SETUP_BREAK_IS_REQ);
    }
    
    /**
     * Inverted test: the device counts as full MDC when bit 0x800 is clear. Example: flags 0xA00
     * have it set, so this returns false.
     */
    public boolean isFullMDCMode() {
            // The no-manifest flag determines whether the device is in MDC or Mobile App mode.
            return ((m_iSetupFlags & LOGON_SETUP_NO_MANIFEST_APPLIES) == 0);
    }

    // Semi-automatic run start is enabled when a run start timer is set.
    public boolean isSemiAutoRunStartEnabled() {
        // Any positive run start timer from field 32 enables it; 0, the value when the field is
        // missing, does not.
        return (m_iRunStartTimer>0);
    }
    
    public boolean isAutoRunStartEnabled() {
        return isEnabled2(LOGON_SETUP_AUTO_RUN_START);
    }
    
    public boolean isAutoRunStopEnabled() {
        return isEnabled2(LOGON_SETUP_AUTO_RUN_STOP);
    }
    
    public boolean isAutoRunSwapEnabled() {
        return isEnabled2(LOGON_SETUP_AUTO_RUN_SWAP);
    }
        
    public boolean isAutoRunSwapPrePopulateEnabled() {
        // The prepopulate bit works as a disable: second-word flags 0x20 give true, 0x120 give
        // false, and without 0x20 the result is always false.
        return isAutoRunSwapEnabled() && !isEnabled2(LOGON_AUTO_RUN_SWAP_PREPOPULATE);
    }
    
    public boolean isHeartbeatEnabled() {
        // Either source turns the heartbeat on: bit 47 (0x800000000000) of the stored device
        // properties, or bit 0x200 of the second flag word.
        return ((MainAnchorPoint.getAnchor().getConfigData()
			.getDeviceProperties() & 0x800000000000L) == 0x800000000000L)
                || isEnabled2(LOGON_ENABLE_HEARTBEAT);
    }
    
    public boolean isHeartbeatButtonEnabled() {
        return isEnabled2(LOGON_SETUP_HEARTBEAT_BUTTON_ON_LOGIIN);
    }

    public boolean isBreakTimeOnInfoPane() {
            return isEnabled2(LOGON_BREAKTIME_ON_INFOPANE);
    }
    
    /* Prevents drivers from choosing to accept or not accept trip modifications at logon time.
     * */    
    public boolean isDriverSkipNotifyOfMuwMods() {
          //True if unaccepted trip modifications should not be displayed to driver. 
          // Tells logon dialog to just be accepted with no prompt to driver.
          return isEnabled2(LOGON_SKIP_ACCEPT_TRIP_MODS);
   }
   
    public boolean isThreeBeepsOnly() {
            return isEnabled2(LOGON_THREE_BEEPS_ONLY);
    }
    
    public boolean isNoBeeps() {
            return isEnabled2(LOGON_SETUP_NO_BEEPS);
    }
    
    /**
     * Uses 0x10000 against the second word; the same value in the first word is the RTT button.
     */
    public boolean isBeepNextOnly() {
            return isEnabled2(LOGON_SETUP_BEEP_NEXT_STOP_ONLY);
    }
    
    /**
     * Uses 0x20000 against the second word; the same value in the first word is the PRTT button.
     */
    public boolean isForceStall() {
            return isEnabled2(LOGON_SETUP_IS_FORCED_STALL);
    }

    /* False - Display 24 hour time clock.
     * True - Display 12 hour time clock.
     */
    public boolean isDisplayManifestWith12HourClock() {
            return isEnabled2(LOGON_USE_12_HOUR_CLOCK);
    }
    
    /**
     * Returns the int radius widened to double; no unit conversion happens here.
     */
    public double getRunStartRadius() {
        return m_iRunStartRadius;
    }
    
    public int getRunStartTimer() {
        return m_iRunStartTimer;
    }
    
    public int getTimerGpsLost() {
        return m_iTimerGpsLost;
    }
    public double getRunStopRadius() {
        return m_iRunStopRadius;
    }
    
    public int getRunStoptime() {
        return m_iRunStopTime;
    }
    
    public boolean isManifestVisibilityRestrictedOnThisDevice() {
        // Tests the restriction bit alone; isVisibleManifestRestricted and the two methods after
        // it combine it with the item count and the time window.
        return isEnabled(LOGON_SETUP_RESTRICT_MANIFEST_VISIBILITY);
    }
    
    /**
     * Is fare alteration restricted - if yes user can't manually change the fare
     * in the fare alteration dialog displayed before the stop is performed.
     * @return true if fare is alteration is restricted
     */
    public boolean isFareAlterationRestricted(){
	return isEnabled(LOGON_SETUP_RESTRICT_FARE_ALTERATIONS);
   }
    
    public boolean isForceManifestDetailsView() {
        return isEnabled(LOGON_SETUP_FORCE_DETAILS_VIEW);
    }
    
    /*
     * 
     * @return true if ETA label is hidden on the mobile app manifest
     */
    public boolean isVimaEtaHidden() {
    	return isEnabled(LOGON_SETUP_HIDE_ETA);
    }
    
    public boolean isNoShowNoEarlier() {
        return isEnabled(LOGON_SETUP_NO_SHOW_NO_EARLIER);
    }
    
    public boolean isConnectivityBeepSuppressed() {
        return isEnabled(LOGON_SETUP_SUPPRESS_CONNECTIVITY_BEEP);
    }
    
    public boolean isTripWindowSuppressed() {
        return isEnabled(LOGON_SETUP_SUPPRESS_TRIP_WINDOW);
    }
    
    public boolean isManifestActionSuppressed() {
        return isEnabled(LOGON_SETUP_SUPPRESS_MANIFEST_ACTION_PANE);
    }
    
    public boolean useRTT() {
        return isEnabled(LOGON_SETUP_INCLUDE_BUTTON_RTT);
    }
                
    public boolean usePRTT() {
        return isEnabled(LOGON_SETUP_INCLUDE_BUTTON_PRTT);
    }
    
    public boolean isFareDeferralAllowed() { 
    	return isEnabled(LOGON_SETUP_ALLOW_FAREDEFER);
    }
        
    public boolean isManifestPerformedInOrder() {
    	return isEnabled(LOGON_SETUP_DO_MANIFEST_INORDER);
    }
    
    public boolean isFareAlwaysDeferredToDropOffDeparture() {
	    // Automatic deferral needs both bits: 0x4 allows deferral and 0x8 makes it automatic.
	    // Flags 0x8 alone give false; 0xC gives true.
	    if (isFareDeferralAllowed()) //can we even defer
	    {
	    	return isEnabled(LOGON_SETUP_FAREDEFER_IS_AUTO);
	    }
	    return false; //no we can't automatically do it either 	  
    }
    
    public boolean isMaintainHistoryEnabled() {
    	return isEnabled(LOGON_SETUP_MAINTAIN_HISTORY);
    }
    
    public boolean isNextStopEnabled() {
    	return isEnabled(LOGON_SETUP_WHATS_NEXT);
    }
    /**
     * 
     * @return true - address of stop will be displayed on VIMA Pane in full MDC mode
     */
    public boolean displayNextStopVIMA() {
    	return isEnabled(LOGON_SETUP_VIMA_SHOW_ADDRESS);
    }
    
    /**
     * 
     * @return true - Schedule adherence info of stop will be displayed on VIMA Pane in full MDC mode
     */
    public boolean displayScheduleAdherenceVIMA() {
    	return isEnabled(LOGON_SETUP_VIMA_SHOW_SA_INFO);
    }
    
    /**
     * 
     * @return true - system clock will be displayed on VIMA Pane in full MDC mode
     */
    public boolean displaySystemClockVIMA() {
    	return isEnabled(LOGON_SETUP_VIMA_SHOW_CLOCK);
    }
    
    public boolean isFallBackModeAllowed() {
    	return isEnabled(LOGON_SETUP_FALLBACK_ENABLED);
    }
    
    public boolean isDriverSwapEnabled() {
    	return isEnabled(LOGON_SETUP_SWAP_DRIVER);
    }
    
    /**
     * @return true - if GPS reporting is allowed before login
     */
    public boolean isGPSReportingAllowedBeforeLogin() {
    	return isEnabled(LOGON_SETUP_ALLOW_PRELOGIN_GPS_REPORTING);
    }
    
    public boolean isCancelStopsEnabled() {
    	return isEnabled(LOGON_SETUP_CANCEL_REMAINING_STOPS);
    }
    
    public boolean isNewVIMAEnabled() {
    	// Logs the first flag word in hex through RMLogger.f on every call, then tests bit
    	// 0x40000000.
    	RMLogger.getInstance().f(this, "SetupFlags on VimaEnabled: " + Long.toHexString(m_iSetupFlags));
        return isEnabled(LOGON_SETUP_ENABLE_NEW_VIMA);
    }

    public boolean isNavToAddressEnabled() {
    	return isEnabled2(LOGON_SETUP_NAV_TO_ADDRESS);
    }
    
    public boolean isNavToLocationEnabled() {
    	return isEnabled2(LOGON_SETUP_NAV_TO_LOCATION);
    }
    
    public boolean isPickupArriveNoEarlerEnabled() {
    	return isEnabled2(LOGON_SETUP_PICKUP_ARRIVE_NO_EARLER);
    }
    
    public boolean isDropoffArriveNoEarlerEnabled() {
    	return isEnabled2(LOGON_SETUP_DROPOFF_ARRIVE_NO_EARLER);
    }
    
    public boolean isInternalCustomerIdDisplayed() {
    	// Tests 0x10 against the second word, even though the mask is declared among the
    	// first-word constants.
    	return isEnabled2(LOGON_SETUP_SEND_INTERNAL_CUSTOMER_ID);
    }
    
    public int getGPSConfidenceInterval() {
        return m_iGPSConfInterval;
    }
    
    public int getScreenLockSpeed() {
        return m_iScreenLockSpeed;
    }
    
    public int getMaxNumVisibleManifestItems(){
    	return m_iNumManifestItemsVisible;
    }
    
    public int getTimeWindowVisibleManifestItems(){
    	return m_iTimeWindowVisibleManifestItems;
    }
    
    /*
     * Returns true if any  ManifestPane fields have an upper limit. 
     */
    public boolean isVisibleManifestRestricted(){
    	// True only if the restriction bit is set and at least one limit is positive. Example:
    	// count 20 and window 0 with the bit set give true; the same limits with the bit clear
    	// give false.
    	return ((m_iNumManifestItemsVisible > 0 || m_iTimeWindowVisibleManifestItems > 0) && 
    			isManifestVisibilityRestrictedOnThisDevice());
    }
    
    /*
     * Returns true if Upper limit on size of manifest on mobile app. 
     * false if recommended full manifest is to be downloaded.
     */
    public boolean isNumVisibleRestricted(){
    	// Count-only form of the check above; a positive time window alone does not make this
    	// true.
    	return (m_iNumManifestItemsVisible > 0 && 
    			isManifestVisibilityRestrictedOnThisDevice());
    }
    
    /*
     * Returns true if upper limit on lookaheadtime of manifest on mobile app. 
     * false if recommended full manifest is to be downloaded.
     */
    public boolean isTimeWindowVisibleRestricted(){
    	return (m_iTimeWindowVisibleManifestItems > 0 && 
    			isManifestVisibilityRestrictedOnThisDevice());
    }
    
    
    public void convertUnitsToDeviceSettings()
    {
    	// Rescales two parsed values in place, choosing factors by device property bit 0x1000.
    	// With the bit set, delta 100 becomes 91 and lock speed 5 becomes 8 (8.05 truncated); with
    	// it clear, they become 109 and 3 (3.1 truncated). Each call multiplies again, so two
    	// calls compound the change.
    	if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x1000L) == 0x1000L)
    	{
    		m_iDeltaDistance = (int)(m_iDeltaDistance*0.91);	
    		m_iScreenLockSpeed = (int)(m_iScreenLockSpeed*1.61);
    	}
    	else
    	{
    		m_iDeltaDistance = (int)(m_iDeltaDistance*1.09);	
    		m_iScreenLockSpeed = (int)(m_iScreenLockSpeed*0.62);
    	}
    }
    
    /** Returns the speed thresholds.*/
    public Vector<String> getSpeedThresholds(){
		// Returns the stored vector itself, so a caller that modifies it changes this object's
		// thresholds.
		return this.m_vSpeedThresholds;
	}
    
    /**
     * Returns the bitmask for what's next screen control; 15 when the field is not provided.
     */
    public int getWhatsNextControlBits(){
    	return this.m_WhatsNextScrCtrlBits;
    }
    
    /**
     * Returns delta time between last message received time and
     * login time when sign-off should occur automatically.
     */
    public int getGPSDeltaTimeSignOff() {
        return this.m_gpsDeltaTimeSignOff;
    }

    public int getStopSizeRadius() {
        return m_stopSizeRadius;
    }
    
    /**
     * Returns the whole message originally received. For logging purposes
     */
    public String getMsg(){
    	return this.m_msg;
    }
    
    /**
     * Returns empty text; this section is only read from a reply, and nothing is built from it for
     * sending.
     */
    @Override
    public String formatProtocolSection() {
    	// Not needed since this section is parsed from the server's message.
        return "";
    }
}
