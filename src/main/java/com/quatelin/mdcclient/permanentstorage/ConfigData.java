package com.quatelin.mdcclient.permanentstorage;

import com.quatelin.mdcclient.BuildConfig;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.AbstractListItem;
import com.quatelin.mdcclient.framework.listitem.BreakTypeListItem;
import com.quatelin.mdcclient.framework.listitem.CannedMessageListItem;
import com.quatelin.mdcclient.framework.listitem.NoShowReasonListItem;
import com.quatelin.mdcclient.framework.listitem.OutOfOrderReasonListItem;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.CRC32;
import com.quatelin.mdcclient.lib.utils.MyBase64;
import com.quatelin.mdcclient.lib.utils.RSAEncryptionUtil;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.device.ConfigStoreHelper;
import com.quatelin.mdcclient.permanentstorage.device.ListMessageHelper;
import com.quatelin.mdcclient.protocol.messages.ListItemsMessage;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The device configuration: the stored settings (ConfigStoreHelper slots), version data, the
 * server's logon/config response and the values copied from it, the server lists (kept by
 * ListItemsMessage through ListMessageHelper), the run totals, the enabled tabs and the device's
 * RSA key pair. One instance, owned by the anchor.
 */
public class ConfigData
{
	// device-property bits (see DeviceSettingsPane)
	private static final long PROP_METRIC = 0x1000L;
	private static final long PROP_TESTING = 0x10000L;
	private static final long PROP_DEBUG_TO_FILE = 0x80000L;
	private static final long PROP_WAZE = 0x800000L;
	private static final long PROP_SYGIC = 0x1000000L;
	private static final long PROP_AUTO_PAY_DEMO = 0x20000000L;
	private static final long PROP_EXT_ACS_READER = 0x80000000L;
	private static final long PROP_NO_CONNECT_BEEP = 0x4000000000L; // mirrors the logon setup flag
	private static final long PROP_LOCK_SCREEN = 0x8000000000L;
	private static final long PROP_RMPAY_DEMAND = 0x10000000000L;
	private static final long PROP_RMPAY_FIXED = 0x20000000000L;
	private static final long PROP_WVA = 0x40000000000L;
	private static final long PROP_EDIT_FARE = 0x80000000000L;
	private static final long PROP_HHV = 0x100000000000L;
	private static final long PROP_EDIT_FARE_TYPE = 0x400000000000L;

	// list types of ListItemsMessage (index) and their ListMessageHelper entry types
	private static final int[] LIST_STORE_TYPES = {16, 32, 64, 128, 256, 131072};

	private static final String KEY_FILE = "device_rsa.key";

	private final MainAnchorPoint m_AnchorPt;

	// stored settings
	private String m_DeviceID, m_ServerIP, m_ServerPort, m_NmeaIP, m_NmeaPort, m_WVAIP, m_ESChatActivation;
	private int m_TTL, m_RetryLimit;
	private long m_DeviceProperties, m_DebugBits, m_DbgEchoBits, m_DbgWrite2FileBits;

	// from the logon response
	private LogonResponseInfo m_LogonResponse;
	private boolean m_MDCMode = true;
	private int m_GPSInterval, m_MinTime, m_DistanceInterval, m_GPSConfidenceInterval, m_ScreenLockSpeed;
	private int m_GroupArriveRadius = -1, m_GroupArriveTimeWindow = -1;
	private int m_MinimumNoShowWaitTime, m_OdometerValidationThreshold, m_RMPcompatibleFlags;
	private Vector<String> m_SpeedThresholds;
	private String m_PreInspection = "", m_PostInspection = "";
	private EnabledTabs m_EnabledTabs = new EnabledTabs(EnabledTabs.ALL, EnabledTabs.DEFAULT_ORDER, true);

	// server lists
	private CannedMessageListItem[] m_CannedMessageList;
	private NoShowReasonListItem[] m_NoShowReasonList;
	private PaymentTypeListItem[] m_PaymentTypeList;
	private BreakTypeListItem[] m_BreakTypeList;
	private PromptsListItem[] m_PromptsList;
	private OutOfOrderReasonListItem[] m_OutOfOrderReasonList;
	private final HashMap<Integer, PromptsListItem> m_PromptsMap = new HashMap<Integer, PromptsListItem>();

	// run totals, in cents, by payment type key
	private final HashMap<Integer, Integer> m_ActualFares = new HashMap<Integer, Integer>();
	private final HashMap<Integer, Integer> m_ExpectedFares = new HashMap<Integer, Integer>();
	private int m_TotalClients, m_TotalGuests, m_TotalAttendants;

	private KeyPair m_Keys;

	public ConfigData(MainAnchorPoint anchorPt)
	{
		m_AnchorPt = anchorPt;
	}

	/* ---- version data ---- */

	public static String getAppVersionNum() { return BuildConfig.APPLVER_MAJOR + "." + BuildConfig.APPLVER_MINOR; }
	public static String getCodeVersion() { return BuildConfig.APPLICATION_CODEVERSION; }
	public static String getRevisionNum() { return BuildConfig.APPLICATION_REVISION_NUMBER; }
	public static String getPlatformName() { return "Android"; }
	/** The RMP protocol version this client speaks (the newest the logon response parser knows). */
	public static String getProtocolVersion() { return "1.4"; }

	/* ---- stored settings ---- */

	/** Reads the stored configuration into the fields. */
	public void setAppConfigurationData()
	{
		loadProperties(retrieveAppConfigurationData());
	}

	/** The stored slots (see ConfigStoreHelper), or null when nothing readable is stored. */
	public String[] retrieveAppConfigurationData()
	{
		return new ConfigStoreHelper(m_AnchorPt).read();
	}

	/**
	 * Sets the fields from stored slots; slots missing from an older (7-slot) file, and empty or
	 * "null" slots, are unset (null or 0). A null array changes nothing.
	 */
	public void loadProperties(String[] p)
	{
		if (p == null)
			return;
		m_DeviceID = slot(p, 0);
		m_ServerIP = slot(p, 1);
		m_ServerPort = slot(p, 2);
		setTTL(slot(p, 3));
		setRetryLimit(slot(p, 4));
		m_DeviceProperties = hex(slot(p, 5));
		m_DebugBits = hex(slot(p, 6));
		// device property "debug to file" logs the debug bits to file before any logon response
		m_DbgWrite2FileBits = prop(PROP_DEBUG_TO_FILE) ? m_DebugBits : 0;
		m_ESChatActivation = slot(p, 8);
		m_WVAIP = slot(p, 9);
		m_NmeaIP = slot(p, 10);
		m_NmeaPort = slot(p, 11);
		RMLogger.getInstance().f(this, "loaded configuration, device " + m_DeviceID + ", server " + getDatagramConnectString());
	}

	private static String slot(String[] p, int i)
	{
		String s = i < p.length && p[i] != null ? p[i].trim() : "";
		return s.length() == 0 || s.equals("null") ? null : s;
	}

	private static long hex(String s)
	{
		try {
			return s == null ? 0 : Long.parseLong(s, 16);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int number(String s)
	{
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Device ID, server IP and port, TTL and retry limit are all set. */
	public boolean isConfigurationComplete()
	{
		return filled(m_DeviceID) && filled(m_ServerIP) && filled(m_ServerPort) && m_TTL > 0 && m_RetryLimit > 0;
	}

	private static boolean filled(String s) { return s != null && s.trim().length() > 0; }

	public String getDeviceID() { return m_DeviceID; }
	public void setDeviceID(String id) { m_DeviceID = id; }
	public String getServerIP() { return m_ServerIP; }
	public void setServerIP(String ip) { m_ServerIP = ip; }
	public String getServerPort() { return m_ServerPort; }
	public void setServerPort(String port) { m_ServerPort = port; }

	// the older screens' names for the stored settings
	public static final String APPLICATION_CODEVERSION = BuildConfig.APPLICATION_CODEVERSION;
	public String getIPAddr() { return getServerIP(); }
	public void setIPAddr(String ip) { setServerIP(ip); }
	public String getPort() { return getServerPort(); }
	public void setPort(String port) { setServerPort(port); }
	public String[] propertiesLoaded() { return retrieveAppConfigurationData(); }
	public boolean storeAppConfigurationData()
	{
		String[] stored = retrieveAppConfigurationData();
		String slot7 = stored != null && stored.length > 7 && stored[7] != null ? stored[7] : "";
		return new ConfigStoreHelper(m_AnchorPt).write(m_DeviceID, m_ServerIP, m_ServerPort, getTTLString(), getRetryLimitString(),
				Long.toHexString(m_DeviceProperties), Long.toHexString(m_DebugBits), slot7, m_ESChatActivation, m_WVAIP, m_NmeaIP, m_NmeaPort);
	}
	public NoShowReasonListItem[] getNoshowReasonList() { return getNoShowReasonList(); }
	public boolean isBTswipeCardReaderDemoModeOn() { return prop(0x8000000L); }
	public boolean displayAddressCommonName() { return true; }

	public String getDatagramConnectString() { return "datagram://" + m_ServerIP + ":" + m_ServerPort; }

	/** ACK time-to-live in seconds; 0 when unset. */
	public int getTTL() { return m_TTL; }
	public void setTTL(int ttl) { m_TTL = ttl; }
	public void setTTL(String ttl) { m_TTL = number(ttl); }
	public String getTTLString() { return Integer.toString(m_TTL); }

	public int getRetryLimit() { return m_RetryLimit; }
	public void setRetryLimit(int limit) { m_RetryLimit = limit; }
	public void setRetryLimit(String limit) { m_RetryLimit = number(limit); }
	public String getRetryLimitString() { return Integer.toString(m_RetryLimit); }

	public String getNmeaIP() { return m_NmeaIP; }
	public void setNmeaIP(String ip) { m_NmeaIP = ip; }
	public String getNmeaPort() { return m_NmeaPort; }
	public void setNmeaPort(String port) { m_NmeaPort = port; }
	public String getWVAIP() { return m_WVAIP; }
	public void setWVAIP(String ip) { m_WVAIP = ip; }
	public String getESChatActivation() { return m_ESChatActivation; }
	public void setESChatActivation(String code) { m_ESChatActivation = code; }

	public String getDeviceTimeZone() { return TimeZone.getDefault().getID(); }

	/* ---- bits ---- */

	public long getDeviceProperties() { return m_DeviceProperties; }
	public void setDeviceProperties(long props) { m_DeviceProperties = props; }

	/**
	 * Sets or clears the connectivity-beep bit as the logon response asks and updates the stored
	 * device properties, so the setting holds before the next login.
	 */
	public void setDevicePropertiesWithBeepSuppress(boolean suppress)
	{
		m_DeviceProperties = suppress ? m_DeviceProperties | PROP_NO_CONNECT_BEEP : m_DeviceProperties & ~PROP_NO_CONNECT_BEEP;
		String[] stored = retrieveAppConfigurationData();
		if (stored != null && stored.length > 5) {
			stored[5] = Long.toHexString(m_DeviceProperties);
			new ConfigStoreHelper(m_AnchorPt).write(stored);
		}
	}

	public long getDebugBits() { return m_DebugBits; }
	/** Logon field 8 and HoneyDo 2/3 set the write-to-file bits first, then these: both then take effect on the log file. */
	public void setDebugBits(long bits) { m_DebugBits = bits; m_AnchorPt.setFileDebugBits(m_DbgWrite2FileBits); }
	/** Debug categories LoggingManager echoes to the server. */
	public long getDbgEchoBits() { return m_DbgEchoBits; }
	public void setDbgEchoBits(long bits) { m_DbgEchoBits = bits; }

	/** Debug categories LoggingManager writes to the log file. */
	public long getDbgWrite2FileBits() { return m_DbgWrite2FileBits; }
	public void setDdbgWrite2FileBits(long bits) { m_DbgWrite2FileBits = bits; }

	private boolean prop(long bit) { return (m_DeviceProperties & bit) != 0; }

	public boolean isTestingMode() { return prop(PROP_TESTING); }
	public boolean isMetric() { return prop(PROP_METRIC); }
	public boolean isWVAEnabled() { return prop(PROP_WVA); }
	public boolean isHHVEnabled() { return prop(PROP_HHV); }
	public boolean isNotifyRMDPDemandEnabled() { return prop(PROP_RMPAY_DEMAND); }
	public boolean isNotifyRMDPFixedEnabled() { return prop(PROP_RMPAY_FIXED); }
	public boolean isWazeEnabled() { return prop(PROP_WAZE); }
	public boolean isSygicEnabled() { return prop(PROP_SYGIC); }
	public boolean isLocalLockScreenEnabled() { return prop(PROP_LOCK_SCREEN); }
	public boolean isConnectivityBeepSuppressed() { return prop(PROP_NO_CONNECT_BEEP); }
	public boolean isAutomaticPaymentDemoModeOn() { return prop(PROP_AUTO_PAY_DEMO); }
	public boolean isExternalACSReaderConnected() { return prop(PROP_EXT_ACS_READER); }
	/** Fare editing on MultiFare v3: "Amount" or "Amount + Fare Type". */
	public boolean isEditExpectedFareEnabled() { return prop(PROP_EDIT_FARE | PROP_EDIT_FARE_TYPE); }
	/** "Amount + Fare Type": the default pay type may be changed too. */
	public boolean isEditDefaultPaytypeEnabled() { return prop(PROP_EDIT_FARE_TYPE); }
	/** Handheld-validator mode needs a payment before the stop is done. */
	public boolean isPaymentReqEnabled() { return isHHVEnabled(); }

	/** A vehicle-assigned device is shared, so logging off returns to the login pane instead of exiting. */
	public boolean isLogoffOnly() { return m_AnchorPt.isDeviceAssignedToVehicle(); }
	public boolean isWhatsNextTabOn() { return m_EnabledTabs.isWhatsNextTabEnabled(); }
	public boolean isScrnLockRequired() { return m_ScreenLockSpeed > 0; }
	public boolean isMDCMode() { return m_MDCMode; }
	public boolean isGroupingEnabled() { return m_GroupArriveRadius > 0 && m_GroupArriveTimeWindow > 0; }
	public boolean isPurgeOutboundMessageEnabled() { return m_LogonResponse != null && m_LogonResponse.isPergeNonPertMesgEnabled(); }

	public int getRMPcompatibleFlags() { return m_RMPcompatibleFlags; }
	public void setRMPcompatibleFlags(int flags) { m_RMPcompatibleFlags = flags; }

	/* ---- logon / config response ---- */

	public LogonResponseInfo getLogonResponse() { return m_LogonResponse; }
	public void setLogonResponse(LogonResponseInfo info) { m_LogonResponse = info; }
	/** A config response has the logon response layout; it stands in until the next login. */
	public void setConfigResponse(LogonResponseInfo info) { m_LogonResponse = info; }

	/**
	 * Takes the logon response as the current one and copies the GPS, MDC-mode and screen-lock
	 * values from it into configData; loggedIn marks the driver as logged in.
	 */
	public void setupConfigFromLogonResponse(ConfigData configData, LogonResponseInfo info, boolean loggedIn)
	{
		configData.m_LogonResponse = info;
		configData.m_GPSInterval = info.GetGPSInterval();
		configData.m_MDCMode = info.isFullMDCMode();
		configData.m_MinTime = info.GetMimimumTime();
		configData.m_DistanceInterval = info.GetDeltaDistance();
		configData.m_GPSConfidenceInterval = info.getGPSConfidenceInterval();
		configData.m_ScreenLockSpeed = info.getScreenLockSpeed();
		configData.m_SpeedThresholds = info.getSpeedThresholds();
		if (loggedIn)
			m_AnchorPt.setDriverAsLoggedIn(true);
		RMLogger.getInstance().i(this, "Login config: GPS interval " + info.GetGPSInterval() + ", MDC mode " + info.isFullMDCMode()
				+ ", min time " + info.GetMimimumTime() + ", distance " + info.GetDeltaDistance() + ", lock speed " + info.getScreenLockSpeed());
	}

	public int getGPSInterval() { return m_GPSInterval; }
	public void setGPSInterval(int seconds) { m_GPSInterval = seconds; }
	// the older login task sets the logon-response values one by one
	public void setMDCMode(boolean mdcMode) { m_MDCMode = mdcMode; }
	public void setMinTime(int minTime) { m_MinTime = minTime; }
	public void setDistanceInterval(int distance) { m_DistanceInterval = distance; }
	public void setGPSConfidenceInterval(int interval) { m_GPSConfidenceInterval = interval; }
	public void setScreenLockSPeed(int speed) { m_ScreenLockSpeed = speed; }
	public void setSpeedThresholds(Vector<String> thresholds) { m_SpeedThresholds = thresholds; }
	public int getMinTime() { return m_MinTime; }
	public int getDistanceInterval() { return m_DistanceInterval; }
	public int getGPSConfidenceInterval() { return m_GPSConfidenceInterval; }
	public int getScreenLockSpeed() { return m_ScreenLockSpeed; }
	public Vector<String> getSpeedThresholds() { return m_SpeedThresholds; }
	/** -1 disables group arrive. */
	public int getGroupArriveRadius() { return m_GroupArriveRadius; }
	public void setGroupArriveRadius(int radius) { m_GroupArriveRadius = radius; }
	public int getGroupArriveTimeWindow() { return m_GroupArriveTimeWindow; }
	public void setGroupArriveTimeWindow(int seconds) { m_GroupArriveTimeWindow = seconds; }
	public int getMinimumNoShowWaitTime() { return m_MinimumNoShowWaitTime; }
	public void setMinimumNoShowWaitTime(int seconds) { m_MinimumNoShowWaitTime = seconds; }
	public int getOdometerValidationThreshold() { return m_OdometerValidationThreshold; }
	public void setOdometerValidationThreshold(int threshold) { m_OdometerValidationThreshold = threshold; }
	/** Prompt ids of the pre-inspection, "" or "(none)" when there is none. */
	public String getPreInspectionList() { return m_PreInspection; }
	public void setPreInspection(String prompts) { m_PreInspection = prompts; }
	public String getPostInspectionList() { return m_PostInspection; }
	public void setPostInspection(String prompts) { m_PostInspection = prompts; }

	/* ---- enabled tabs ---- */

	public EnabledTabs getEnabledTabs() { return m_EnabledTabs; }
	public int getAllTabsEnabled() { return EnabledTabs.ALL; }

	/** New tab bits; the default order, or the current order kept when defaultOrder is false. */
	public void setEnabledTabs(int bits, boolean defaultOrder)
	{
		m_EnabledTabs = new EnabledTabs(bits, defaultOrder ? EnabledTabs.DEFAULT_ORDER : m_EnabledTabs.getTabOrder(), defaultOrder);
	}

	public void setEnabledTabs(String order, int bits)
	{
		m_EnabledTabs = new EnabledTabs(bits, order.replaceAll("\\s", ""), false);
	}

	/* ---- server lists ---- */

	/**
	 * Parses a received list into its list; the message has already stored itself through
	 * ListMessageHelper.
	 */
	public void updateConfigListMessages(ListItemsMessage msg) throws WirelessClientException
	{
		if (msg.sRawMsgArray == null)
			throw new WirelessClientException("List message could not be parsed");
		String[] items = msg.getListAsStringArray();
		if (items == null)
			items = new String[0];
		int n = items.length;
		switch (msg.iListType) {
			case 0:
				CannedMessageListItem[] canned = new CannedMessageListItem[n];
				for (int i = 0; i < n; i++)
					canned[i] = new CannedMessageListItem(m_AnchorPt, items[i]);
				m_CannedMessageList = canned;
				break;
			case 1:
				NoShowReasonListItem[] noShows = new NoShowReasonListItem[n];
				for (int i = 0; i < n; i++)
					noShows[i] = new NoShowReasonListItem(m_AnchorPt, items[i]);
				m_NoShowReasonList = noShows;
				break;
			case 2:
				PaymentTypeListItem[] payTypes = new PaymentTypeListItem[n];
				for (int i = 0; i < n; i++)
					payTypes[i] = new PaymentTypeListItem(m_AnchorPt, items[i]);
				m_PaymentTypeList = payTypes;
				break;
			case 3:
				BreakTypeListItem[] breaks = new BreakTypeListItem[n];
				for (int i = 0; i < n; i++)
					breaks[i] = new BreakTypeListItem(m_AnchorPt, items[i]);
				m_BreakTypeList = breaks;
				break;
			case 4:
				PromptsListItem[] prompts = new PromptsListItem[n];
				synchronized (m_PromptsMap) {
					m_PromptsMap.clear();
					for (int i = 0; i < n; i++) {
						prompts[i] = new PromptsListItem(m_AnchorPt, items[i]);
						m_PromptsMap.put(prompts[i].getKey(), prompts[i]);
					}
				}
				m_PromptsList = prompts;
				break;
			case 5:
				OutOfOrderReasonListItem[] reasons = new OutOfOrderReasonListItem[n];
				for (int i = 0; i < n; i++)
					reasons[i] = new OutOfOrderReasonListItem(items[i]);
				m_OutOfOrderReasonList = reasons;
				break;
			default:
				throw new WirelessClientException("Unknown list type " + msg.iListType);
		}
		RMLogger.getInstance().f(this, "list type " + msg.iListType + " updated with " + n + " items");
	}

	/** Loads every list last received from the server, as ListItemsMessage stored it. */
	public void updateConfigListMessagesFromFile()
	{
		for (int type : LIST_STORE_TYPES) {
			try {
				String stored = new ListMessageHelper(m_AnchorPt, type).getListMessage();
				if (stored != null)
					updateConfigListMessages(new ListItemsMessage(stored, m_AnchorPt, false));
			} catch (Exception e) {
				RMLogger.getInstance().w(this, "stored list type " + type + " not loaded\n" + UsefulTools.getExceptionStackTrace(e));
			}
		}
	}

	private static <T extends AbstractListItem> T byKey(T[] list, int key)
	{
		if (list != null)
			for (T item : list)
				if (item != null && item.getKey() == key)
					return item;
		return null;
	}

	public CannedMessageListItem[] getCannedMessageList() { return m_CannedMessageList; }

	/** The canned message at a list index (as the list pane shows them); null when there is none. */
	public CannedMessageListItem getCannedMessageListItems(int index)
	{
		CannedMessageListItem[] list = m_CannedMessageList;
		return list == null || index < 0 || index >= list.length ? null : list[index];
	}

	public NoShowReasonListItem[] getNoShowReasonList() { return m_NoShowReasonList; }
	public NoShowReasonListItem getNoShowReasonListItems(int key) { return byKey(m_NoShowReasonList, key); }
	public OutOfOrderReasonListItem[] getOutOfOrderReasonList() { return m_OutOfOrderReasonList; }
	public OutOfOrderReasonListItem getOutOfOrderReasonListItems(int key) { return byKey(m_OutOfOrderReasonList, key); }
	public BreakTypeListItem[] getBreakTypeList() { return m_BreakTypeList; }
	public PaymentTypeListItem[] getPaymentTypeList() { return m_PaymentTypeList; }
	public PaymentTypeListItem getPaymentTypeListItems(int key) { return byKey(m_PaymentTypeList, key); }

	/** By key when the text is a number, otherwise by type name. */
	public PaymentTypeListItem getPaymentTypeListItems(String type)
	{
		try {
			return getPaymentTypeListItems(Integer.parseInt(type.trim()));
		} catch (NumberFormatException e) {
			return paymentTypeNamed(type);
		}
	}

	/** The first payment type whose name contains the text, ignoring case. */
	private PaymentTypeListItem paymentTypeNamed(String name)
	{
		if (m_PaymentTypeList != null)
			for (PaymentTypeListItem item : m_PaymentTypeList)
				if (item.getTypeString() != null && item.getTypeString().toLowerCase().contains(name.toLowerCase()))
					return item;
		return null;
	}

	/** The key of the payment type named like the text; 0 when there is none. */
	public int getPaymentTypeIndexFromString(String name)
	{
		PaymentTypeListItem item = paymentTypeNamed(name);
		return item == null ? 0 : item.getKey();
	}

	/** The key of the RMPay payment type, or 99 when the server configured none. */
	public int[] getRMPayID()
	{
		PaymentTypeListItem item = paymentTypeNamed("rmpay");
		return new int[] {item == null ? 99 : item.getKey()};
	}

	public PromptsListItem[] getPromptsList() { return m_PromptsList; }
	public PromptsListItem getConfigPrompt(int key) { return byKey(m_PromptsList, key); }

	public PromptsListItem getConfigPromptFromMap(int key)
	{
		synchronized (m_PromptsMap) {
			return m_PromptsMap.get(key);
		}
	}

	/** Clears the values entered into the configured prompts. */
	public void clearPromptsMapValues()
	{
		synchronized (m_PromptsMap) {
			for (PromptsListItem item : m_PromptsMap.values())
				item.clearPromptEnteredValue();
		}
	}

	/**
	 * App version, protocol version and device style, then the CRC32 of the payment type,
	 * no-show reason and canned message lists (empty while a list is missing), joined by 0x06.
	 */
	public String formatProtocolSection()
	{
		return getAppVersionNum() + (char)6 + getProtocolVersion() + (char)6 + 2 + (char)6
				+ listCRC(m_PaymentTypeList) + (char)6 + listCRC(m_NoShowReasonList) + (char)6 + listCRC(m_CannedMessageList);
	}

	private static String listCRC(AbstractListItem[] list)
	{
		if (list == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (AbstractListItem item : list) {
			if (sb.length() > 0)
				sb.append((char)6);
			sb.append(item.toProtocolString());
		}
		try {
			return Long.toString(CRC32.calculateCRC32(sb.toString().getBytes("UTF8")));
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/* ---- run totals (cents) ---- */

	private static int total(HashMap<Integer, Integer> fares, PaymentTypeListItem item)
	{
		synchronized (fares) {
			Integer v = fares.get(item.getKey());
			return v == null ? 0 : v;
		}
	}

	private static void add(HashMap<Integer, Integer> fares, PaymentTypeListItem item, int cents)
	{
		synchronized (fares) {
			fares.put(item.getKey(), total(fares, item) + cents);
		}
	}

	private static int sum(HashMap<Integer, Integer> fares)
	{
		int sum = 0;
		synchronized (fares) {
			for (int v : fares.values())
				sum += v;
		}
		return sum;
	}

	/** Clears the run's fare totals and client counts (the items are the configured payment types). */
	public synchronized void clearFareAndClientData(PaymentTypeListItem[] items)
	{
		synchronized (m_ActualFares) {
			m_ActualFares.clear();
		}
		synchronized (m_ExpectedFares) {
			m_ExpectedFares.clear();
		}
		m_TotalClients = m_TotalGuests = m_TotalAttendants = 0;
	}
	public int getActualFareForPItem(PaymentTypeListItem item) { return total(m_ActualFares, item); }
	public Integer getExpectedFareForPItem(PaymentTypeListItem item) { return total(m_ExpectedFares, item); }
	public void incrementActualFareForPaymentTypeListItem(PaymentTypeListItem item, int cents) { add(m_ActualFares, item, cents); }
	public void incrementExpectedFareForPaymentTypeListItem(PaymentTypeListItem item, int cents) { add(m_ExpectedFares, item, cents); }
	public int getTotalActualFare() { return sum(m_ActualFares); }
	public int getTotalExpectedFare() { return sum(m_ExpectedFares); }
	public synchronized int getTotalClientCount() { return m_TotalClients; }
	public synchronized void incrementTotalClientCount(int n) { m_TotalClients += n; }
	public synchronized int getTotalGuestCount() { return m_TotalGuests; }
	public synchronized void addToTotalGuestCount(int n) { m_TotalGuests += n; }
	public synchronized int getTotalAttendantCount() { return m_TotalAttendants; }
	public synchronized void addToTotalAttendantCount(int n) { m_TotalAttendants += n; }

	/* ---- RSA key pair ---- */

	public PublicKey getPublicKey() { return keys().getPublic(); }
	public PrivateKey getPrivateKey() { return keys().getPrivate(); }

	/**
	 * The device's own RSA-1024 pair: made on first use and kept in the app's private files, so
	 * files encrypted in one run can be read in the next.
	 */
	private synchronized KeyPair keys()
	{
		if (m_Keys != null)
			return m_Keys;
		File file = new File(m_AnchorPt.getContext().getFilesDir(), KEY_FILE);
		if (file.isFile()) {
			try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				m_Keys = new KeyPair(RSAEncryptionUtil.getPublicKeyFromString(in.readUTF()),
						RSAEncryptionUtil.getPrivateKeyFromString(in.readUTF()));
				return m_Keys;
			} catch (Exception e) {
				RMLogger.getInstance().e(this, "stored key pair unreadable, making a new one\n" + UsefulTools.getExceptionStackTrace(e));
			}
		}
		try {
			KeyPair keys = RSAEncryptionUtil.generateKey();
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
				out.writeUTF(MyBase64.encode(keys.getPublic().getEncoded()));
				out.writeUTF(MyBase64.encode(keys.getPrivate().getEncoded()));
			}
			m_Keys = keys;
		} catch (Exception e) {
			throw new IllegalStateException("no RSA key pair", e);
		}
		return m_Keys;
	}
}
