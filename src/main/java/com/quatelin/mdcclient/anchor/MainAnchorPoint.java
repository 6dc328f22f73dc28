package com.quatelin.mdcclient.anchor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.nfc.NfcAdapter;
import android.os.Debug;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import com.quatelin.mdcclient.debug.ConsoleDebugChannel;
import com.quatelin.mdcclient.debug.FileDebugChannel;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.extensions.MyExtensionManager;
import com.quatelin.mdcclient.framework.listener.InboundMessageListener;
import com.quatelin.mdcclient.framework.listener.InboundMessageManager;
import com.quatelin.mdcclient.framework.listener.OutboundMessageManager;
import com.quatelin.mdcclient.gps.analysis.AutoDepartItem;
import com.quatelin.mdcclient.gps.device.NmeaTcpClient;
import com.quatelin.mdcclient.gps.device.OnNmeaMessageTcpListener;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.enumerations.DebugEnum;
import com.quatelin.mdcclient.lib.interfaces.ResponseHandler;
import com.quatelin.mdcclient.lib.interfaces.ResponseListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.AndroidFileRefresher;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.MessageContext;
import com.quatelin.mdcclient.lib.objects.OdometerModel;
import com.quatelin.mdcclient.lib.objects.SystemNodeProcessor;
import com.quatelin.mdcclient.lib.objects.prompts.PromptBook;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.FileNames;
import com.quatelin.mdcclient.lib.resources.HelpText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.resources.SupportedLanguagesText;
import com.quatelin.mdcclient.lib.resources.TextAreasText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.tasks.FallbackConnectionCheckThread;
import com.quatelin.mdcclient.lib.tasks.LogOffTask;
import com.quatelin.mdcclient.lib.tasks.TimeSync;
import com.quatelin.mdcclient.lib.tasks.requests.RequestTask;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
import com.quatelin.mdcclient.lib.utils.RMConnectivityStatusUtils;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.media.MediaManager;
import com.quatelin.mdcclient.peripherals.PeripheralManager;
import com.quatelin.mdcclient.peripherals.bluetooth.MagTekCardSwipeReader;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.permanentstorage.device.OdometerStoreHelper;
import com.quatelin.mdcclient.permanentstorage.device.LogonResponseStoreHelper;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.ConfigRequestMessage;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.messages.LogonResponseMessage;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.rmpay.NotifyRMPay;
import com.quatelin.mdcclient.rmpay.NotifyRMPayDemand;
import com.quatelin.mdcclient.rmpay.NotifyRMPayFixed;
import com.quatelin.mdcclient.targets.TargetsManager;
import com.quatelin.mdcclient.threadtasks.ClockTask;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPane;
import com.quatelin.mdcclient.ui.components.labels.RMFontLabel;
import com.sun.lwuit.Display;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.io.File;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Process-wide hub: owns the configuration, the message context, the inbound and outbound message
 * managers, the GPS and NMEA threads, the driver and odometer state and the server requests, and
 * hands them to the rest of the client. Built on the first getAnchor().
 */
public class MainAnchorPoint
{
	private static MainAnchorPoint m_Anchor = null;

	/** Directory of the GPS recording logs. */
	public static String EXTERNAL_LOG_GPS = dir("gps");
	/** Directory of the settings files. */
	public static String EXTERNAL_CONFIG = dir("config");

	/** The single outstanding request/response exchange with the server. */
	public MessageContext m_MsgCntxt = new MessageContext();

	private ConfigData m_ConfigData = null;
	private OutboundMessageManager m_OutboundMsgMgr = null;
	private InboundMessageManager m_InboundMsgMgr = null;
	private TargetsManager m_TargetMgr = null;
	private PeripheralManager m_PeripheralMgr = null;
	private MagTekCardSwipeReader m_MagTekReader = null;
	private MyExtensionManager m_ExtensionMgr = null;
	private FallbackConnectionCheckThread m_FallbackThread = null;
	private HandlerThread m_GPSListenerThread = null;
	private HandlerThread m_GPSInspectorThread = null;
	private volatile Thread m_NmeaThread = null;
	private FileDebugChannel m_FileChannel = null;
	private volatile boolean m_NmeaRunning = false;

	private final List<RequestTask> m_Requests = new Vector<RequestTask>();
	private final List<AutoDepartItem> m_AutoDepartList = new Vector<AutoDepartItem>();
	private DriverActionInfo m_DriverActionInfo = null;

	private String m_AuthUID, m_AuthPIN, m_AuthPINType, m_AuthVehicle, m_MACAddress;
	private String m_Tab1Prompts = "", m_Tab2Prompts = "", m_Tab3Prompts = "";
	private String[] m_Tab1ExtraInfo, m_Tab2ExtraInfo, m_Tab3ExtraInfo;

	private volatile boolean m_ExitPressed = false, m_ListenersStarted = false, m_MsgListenerOpened = false;
	private volatile boolean m_RMConnected = false, m_TimeSynchronized = false, m_FallbackMode = false;
	private volatile boolean m_DriverLoggedIn = false, m_RemoteLogout = false, m_FirstLoadingIn = true;
	private volatile boolean m_BackgroundProcess = false, m_WVANew = true, m_OdoSaveOn = false, m_OdoLoaded = false;
	private volatile int m_ConnectivityTestResult = 0;
	private volatile long m_LastHeartbeatTime = 0;
	private volatile double m_Odometer = 0;

	private MainAnchorPoint()
	{
		updateBundles(Locale.getDefault());
	}

	//------------------------------------------------------------------ life cycle

	public static synchronized MainAnchorPoint getAnchor()
	{
		if (m_Anchor == null)
		{
			m_Anchor = new MainAnchorPoint();
		}
		return m_Anchor;
	}

	private static boolean s_Initialized = false;

	/**
	 * False on the first call only, so the first start initializes and a resumed start does not
	 * (the activity's onResume builds the anchor before the start thread asks).
	 */
	public static synchronized boolean isInitialized()
	{
		boolean was = s_Initialized;
		s_Initialized = true;
		return was;
	}

	/**
	 * Stops the inbound threads and the fallback check of the current anchor and replaces it with a
	 * fresh one (no login, no fallback mode, not synchronized). The configuration and the outbound
	 * queue, with its unsent messages, carry over.
	 */
	public static synchronized void resetAnchor()
	{
		MainAnchorPoint old = m_Anchor;
		if (old == null)
			return;
		old.m_ExitPressed = true;
		old.stopFallbackConnectionTask();
		old.m_NmeaRunning = false;
		if (old.m_InboundMsgMgr != null)
		{
			old.m_InboundMsgMgr.stopInboundMessageListenerThread();
			old.m_InboundMsgMgr.stopInboundMessageHandlerThread();
		}
		m_Anchor = new MainAnchorPoint();
		m_Anchor.m_ConfigData = old.m_ConfigData;
		m_Anchor.m_OutboundMsgMgr = old.m_OutboundMsgMgr;
		m_Anchor.m_Odometer = old.m_Odometer;
		m_Anchor.m_OdoLoaded = old.m_OdoLoaded;
		RMLogger.getInstance().f(m_Anchor, "Anchor was reset");
	}

	/**
	 * Loads the nine text bundles of lib.resources for the locale.
	 */
	private static void updateBundles(Locale locale)
	{
		AlertsText.updateBundle(locale);
		ButtonText.updateBundle(locale);
		CommandsText.updateBundle(locale);
		FileNames.updateBundle(locale);
		HelpText.updateBundle(locale);
		LabelsText.updateBundle(locale);
		StringsText.updateBundle(locale);
		TextAreasText.updateBundle(locale);
		TitlesText.updateBundle(locale);
		SupportedLanguagesText.updateBundle(locale);
	}

	/**
	 * Registers the console channel with the configured debug bits and, with device property
	 * 0x80000 (debug to file), the file channel with the write-to-file bits (the same bits).
	 */
	public void initializeDebugChannels()
	{
		RMLogger logger = RMLogger.getInstance();
		ConfigData cd = getConfigData();
		long bits = cd.getDebugBits();
		DebugEnum.DEBUG_FLAG = bits;
		RMLogger.DEBUG_FLAG = bits;
		if (cd.getDeviceTimeZone() != null && cd.getDeviceTimeZone().length() > 0)
			logger.setLogTimeStampZone(cd.getDeviceTimeZone());
		logger.registerChannel(RMLogger.KEY_LOG_CHANNEL_CONSOLE, new ConsoleDebugChannel(bits));
		setFileDebugBits(cd.getDbgWrite2FileBits());
		logger.checkFlags();
	}

	/**
	 * The log file in the log directory logs these write-to-file bits (device property 0x80000 at
	 * the start, logon field 8 or HoneyDo 2/3 later), opened with the first bits given; no bits (0)
	 * leave it as it is.
	 */
	public void setFileDebugBits(long bits)
	{
		RMLogger logger = RMLogger.getInstance();
		synchronized (logger)
		{
			if (bits == 0)
				return;
			if (m_FileChannel == null)
				logger.registerChannel(RMLogger.KEY_LOG_CHANNEL_FILE,
						m_FileChannel = new FileDebugChannel(getExternalLogDir(), "rmmobile-log.txt", bits, true, new AndroidFileRefresher()));
			else
				m_FileChannel.setLevelsAccepted(bits);
			logger.setLogFlags(logger.getLogFlags() | bits);
		}
	}

	/**
	 * With a logged in driver, shows the post-inspection prompts if the logon response names any
	 * (their completion logs off) or logs off at once; otherwise exits the application.
	 */
	public void exitApplication()
	{
		if (isDriverLoggedIn())
		{
			String post = getConfigData().getPostInspectionList();
			if (post != null && !post.equals("") && !post.equals("(none)"))
				UIController.getInstance().show(new PromptPane(new PromptBook(post), 2));
			else
				new Thread(new LogOffTask()).start();
		}
		else
		{
			m_ExitPressed = true;
			RMMobile.getInstance().exitApp();
		}
	}

	//------------------------------------------------------------------ files

	/**
	 * A directory under the app's external files directory (internal files directory when there
	 * is no external storage), created if needed.
	 */
	private static String dir(String sub)
	{
		Context c = LWUITActivity.currentActivity;
		File base = c == null ? new File(System.getProperty("java.io.tmpdir")) : c.getExternalFilesDir(null);
		if (base == null)
			base = c.getFilesDir();
		File d = new File(base, sub);
		d.mkdirs();
		return d.getPath();
	}

	private static String file(String name)
	{
		return dir("config") + File.separator + name;
	}

	public static String getExternalSerial() { return file(getSerializedFileName()); }
	public static String getSerializedFileName() { return "rm.ser"; }
	public static String getExternalSerialOld() { return file(getSerializedFileNameOld()); }
	public static String getSerializedFileNameOld() { return "rmmobile.ser"; }
	public static String getExternalSerialConfig() { return file("rm.cfg"); }
	public static String getExternalSerialDLD() { return file(getSerializedFileNameDLD()); }
	public static String getSerializedFileNameDLD() { return "rm.dld"; }
	public static String getExternalSerialSFQ() { return file(getSerializedFileNameSFQ()); }
	public static String getSerializedFileNameSFQ() { return "rm.sfq"; }
	public static String getExternalSerialTAB() { return file(getSerializedFileNameTabs()); }
	public static String getSerializedFileNameTabs() { return "rm.tab"; }
	public static String getExternalSerialDeviceId() { return file(getSerializedFileNameDeviceId()); }
	public static String getSerializedFileNameDeviceId() { return "rm.did"; }
	public static String getExternalConfigResponse() { return file(getSerializedFileNameConfigResponse()); }
	public static String getSerializedFileNameConfigResponse() { return "rm.crs"; }
	public static String getExternalLogonResponse() { return file(getSerializedFileNameLogonResponse()); }
	public static String getSerializedFileNameLogonResponse() { return "rm.lrs"; }
	public static String getExternalSerialPSW() { return file("rm.psw"); }
	public static String getExternalLogDir() { return dir("logs"); }

	/**
	 * Byte encoding of every frame. ISO-8859-1 maps each byte to one char and back, so binary
	 * payloads survive.
	 */
	public static String getCharset()
	{
		return "ISO-8859-1";
	}

	//------------------------------------------------------------------ owned objects

	public synchronized ConfigData getConfigData()
	{
		if (m_ConfigData == null)
			m_ConfigData = new ConfigData(this);
		return m_ConfigData;
	}

	public synchronized OutboundMessageManager getOutboundMsgMgr()
	{
		if (m_OutboundMsgMgr == null)
			m_OutboundMsgMgr = new OutboundMessageManager();
		return m_OutboundMsgMgr;
	}

	public synchronized TargetsManager getTargetMgr()
	{
		if (m_TargetMgr == null)
			m_TargetMgr = new TargetsManager(this);
		return m_TargetMgr;
	}

	public synchronized PeripheralManager getPeripheralMgr()
	{
		if (m_PeripheralMgr == null)
			m_PeripheralMgr = new PeripheralManager(this);
		return m_PeripheralMgr;
	}

	public synchronized MagTekCardSwipeReader getMagTekReader()
	{
		if (m_MagTekReader == null)
			m_MagTekReader = new MagTekCardSwipeReader(this);
		return m_MagTekReader;
	}

	public synchronized MyExtensionManager getDownloadedSvcManager()
	{
		if (m_ExtensionMgr == null)
			m_ExtensionMgr = new MyExtensionManager(this, RMLogger.getInstance());
		return m_ExtensionMgr;
	}

	/** Null when the device has no NFC. */
	public NfcAdapter getNfcAdapter()
	{
		return NfcAdapter.getDefaultAdapter(getRMMobileActivity());
	}

	public RMMobileActivity getRMMobileActivity()
	{
		return (RMMobileActivity) LWUITActivity.currentActivity;
	}

	/** The application context (files, preferences, system services). */
	public Context getContext()
	{
		return LWUITActivity.currentActivity.getApplicationContext();
	}

	/** An event-time section for now, with the current odometer. */
	public EventTimeInfo getEventTimeInfo()
	{
		return new EventTimeInfo(new Date(getCurrentTime()));
	}

	public DriverActionInfo getDriverActionInfo() { return m_DriverActionInfo; }
	public void setDriverActionInfo(DriverActionInfo info) { m_DriverActionInfo = info; }
	public List<AutoDepartItem> getAutoDepartList() { return m_AutoDepartList; }

	//------------------------------------------------------------------ dispatch link

	/**
	 * Starts the inbound listener (UDP receive) and handler threads.
	 */
	public synchronized void startCommunicationListener()
	{
		try
		{
			if (m_InboundMsgMgr == null)
				m_InboundMsgMgr = new InboundMessageManager(this);
			m_InboundMsgMgr.startInboundMessageListenerThread();
			m_InboundMsgMgr.startInboundMessageHandlerThread();
			m_ListenersStarted = true;
		}
		catch (Exception e)
		{
			RMLogger.getInstance().e(this, "Could not start the communication listener: " + UsefulTools.getExceptionStackTrace(e));
		}
	}

	public boolean areCommunicationListenersStarted() { return m_ListenersStarted; }
	public boolean isExitPressed() { return m_ExitPressed; }
	public void setMsgListenerOpened(boolean opened) { m_MsgListenerOpened = opened; }
	public boolean isRMConnected() { return m_RMConnected; }
	public void setRMConnected(boolean connected) { m_RMConnected = connected; }

	/** The running listener, or null when none was started. */
	private InboundMessageListener listener()
	{
		try
		{
			return m_InboundMsgMgr == null ? null : m_InboundMsgMgr.getIBListener();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void terminateReceiveSocketThread()
	{
		InboundMessageListener l = listener();
		if (l != null)
			l.terminateThreadNow();
	}

	public boolean isInboundSocketThreadRunning()
	{
		InboundMessageListener l = listener();
		return l != null && l.isAlive() && !l.isExitThreadNow();
	}

	public void bounceReceiveSocket(boolean bounce)
	{
		InboundMessageListener l = listener();
		if (l != null)
			l.setInboundSocketToBounce(bounce);
	}

	public boolean isInboundSocketOpen()
	{
		InboundMessageListener l = listener();
		return m_MsgListenerOpened && l != null && l.isInboundSocketOpen();
	}

	public boolean isInboundSocketBounced()
	{
		InboundMessageListener l = listener();
		return l != null && l.getSocketBounced();
	}

	public void restartInboundMsgListener() throws Exception
	{
		if (m_InboundMsgMgr == null)
			startCommunicationListener();
		else
			m_InboundMsgMgr.restartInboundMessageListenerThread();
	}

	public boolean testSocketLock()
	{
		InboundMessageListener l = listener();
		return l != null && l.isSocketLocked();
	}

	public int getSocketCount()
	{
		InboundMessageListener l = listener();
		return l == null ? 0 : l.getSocketHoldCount();
	}

	public void clearInboundQueue()
	{
		if (m_InboundMsgMgr != null)
			m_InboundMsgMgr.clearInboundMessageQueue();
	}

	/** Queues a ConfigRequest (0xb00) when the configuration is complete. */
	public void requestConfig()
	{
		try
		{
			ConfigRequestMessage.createMessage().request();
		}
		catch (Exception e)
		{
			RMLogger.getInstance().e(this, "Config request failed: " + UsefulTools.getExceptionStackTrace(e));
		}
	}

	public void setConnectivityTestResult(int result) { m_ConnectivityTestResult = result; }
	public int getConnectivityTestResult() { return m_ConnectivityTestResult; }

	/** A VLU agent has reported a logon state other than logged out. */
	public boolean isVLUPresent()
	{
		return !SystemNodeProcessor.getInstance().getAgentProcessor().isLogonStateLoggedOut();
	}

	public boolean isInFallbackMode() { return m_FallbackMode; }
	public void setFallbackMode(boolean fallback) { m_FallbackMode = fallback; }

	/** Queues time sync requests every 10 s until the server answers (handled in InboundMessageHandler). */
	public synchronized void startFallbackConnectionCheckTask()
	{
		stopFallbackConnectionTask();
		m_FallbackThread = new FallbackConnectionCheckThread(getConfigData().getDeviceID());
		m_FallbackThread.start();
	}

	public synchronized void stopFallbackConnectionTask()
	{
		if (m_FallbackThread != null)
			m_FallbackThread.kill();
		m_FallbackThread = null;
	}

	public void startNetConnectionReceiver() { getRMMobileActivity().startNetConnectionReceiver(); }
	public void setupWVA() { getRMMobileActivity().setupWVA(); }
	public boolean isWVANew() { return m_WVANew; }
	public void setWVANew(boolean isNew) { m_WVANew = isNew; }

	//------------------------------------------------------------------ time

	public boolean isTimeSynchronizedWithServer() { return m_TimeSynchronized; }

	public void setTimeSynchronizedWithServer(boolean synced)
	{
		m_TimeSynchronized = synced;
		RMLogger.getInstance().setAppTimeSynchronizedWithServer(synced);
	}

	/**
	 * Runs the connectivity tests, then, when the device is online, a time sync in the background
	 * (its end runs the tests again).
	 */
	public void startTimeSyncAndConnectivityChecks()
	{
		RMConnectivityStatusUtils.runConnectivityTests();
		if (RMConnectivityStatusUtils.isDeviceOnline())
			new Thread(new TimeSync(false)).start();
	}

	/** Now in ms since the epoch, on the server's clock once synchronized. */
	public long getCurrentTime()
	{
		return AppClock.getCurrentMiliseconds();
	}

	public String getFormattedTime(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
	}

	public static long getSecondsSinceMidnight()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(AppClock.getCurrentMiliseconds());
		return c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
	}

	public int getMinutesSinceMidnight()
	{
		return (int) (getSecondsSinceMidnight() / 60);
	}

	/** Seconds since midnight of a "HHMM" (or "HH:MM") time. */
	private static long hhmmSeconds(String time)
	{
		int hhmm = Integer.parseInt(time.replace(":", "").trim());
		return (hhmm / 100) * 3600L + (hhmm % 100) * 60L;
	}

	/**
	 * Compares a "HHMM" time of today with now: negative once it has passed. An unreadable time
	 * counts as not passed.
	 */
	public int compareDate(String time)
	{
		try
		{
			return Long.compare(hhmmSeconds(time), getSecondsSinceMidnight());
		}
		catch (Exception e)
		{
			RMLogger.getInstance().w(this, "compareDate: unreadable time '" + time + "'");
			return 1;
		}
	}

	public void setLasSuccessfulHeartbeatTime(long time) { m_LastHeartbeatTime = time; }

	public String getLastSuccessfulHeartbeatString()
	{
		return m_LastHeartbeatTime == 0 ? "" : getFormattedTime(m_LastHeartbeatTime);
	}

	/** Device property 0x200000: clocks show 24-hour time. */
	public boolean is24HourDisplay() { return isDeviceProperty(0x200000L); }

	public boolean isBackgroundProcess() { return m_BackgroundProcess; }
	public void setBackgroundProcess(boolean background) { m_BackgroundProcess = background; }

	//------------------------------------------------------------------ server requests

	public void sendRequest(AbstractMessage msg, ResponseHandler handler, EventTimeInfo event)
	{
		startRequest(new RequestTask(msg, handler, event), null);
	}

	public void sendRequest(AbstractMessage msg, ResponseHandler handler, EventTimeInfo event, ResponseListener listener, boolean timeout)
	{
		startRequest(new RequestTask(msg, handler, event, timeout), listener);
	}

	private void startRequest(RequestTask task, ResponseListener listener)
	{
		if (listener != null)
			task.addResponseListener(listener);
		m_Requests.add(task);
		new Thread(task).start();
	}

	/** Stops waiting for the request's response and forgets it. */
	public void cancelRequest(RequestTask task)
	{
		task.kill();
		removeRequest(task);
	}

	public void cancelRequest(String requestId)
	{
		for (RequestTask t : new ArrayList<RequestTask>(m_Requests))
			if (t.getRequestID().equals(requestId))
				cancelRequest(t);
	}

	public void removeRequest(RequestTask task) { m_Requests.remove(task); }

	public boolean isRequestActive(int muwKey)
	{
		for (RequestTask t : new ArrayList<RequestTask>(m_Requests))
			if (t.getMUWKey() == muwKey)
				return true;
		return false;
	}

	public void cancelAllBreakRequests()
	{
		for (RequestTask t : new ArrayList<RequestTask>(m_Requests))
			if (t.getMessage() instanceof DriverActionMessage)
				cancelRequest(t);
	}

	public boolean isBreakRequestActive()
	{
		for (RequestTask t : new ArrayList<RequestTask>(m_Requests))
			if (t.getMessage() instanceof DriverActionMessage)
				return true;
		return false;
	}

	//------------------------------------------------------------------ login, driver, vehicle

	public String getAuthUID() { return m_AuthUID; }
	public void setAuthUID(String uid) { m_AuthUID = uid; }
	public String getAuthPIN() { return m_AuthPIN; }
	public void setAuthPIN(String pin) { m_AuthPIN = pin; }
	public String getAuthPINType() { return m_AuthPINType; }
	public void setAuthPINType(String pinType) { m_AuthPINType = pinType; }
	public String getAuthVehicle() { return m_AuthVehicle; }
	public void setAuthVehicle(String vehicle) { m_AuthVehicle = vehicle; }

	/** A vehicle number read from a route; used only when no vehicle was given at login. */
	public void setVehicleId(int id)
	{
		if (m_AuthVehicle == null || m_AuthVehicle.length() == 0)
			m_AuthVehicle = String.valueOf(id);
	}

	public boolean isDriverLoggedIn() { return m_DriverLoggedIn; }
	public void setDriverAsLoggedIn(boolean loggedIn) { m_DriverLoggedIn = loggedIn; }
	public boolean isRemoteLogout() { return m_RemoteLogout; }
	public void setRemoteLogout(boolean remote) { m_RemoteLogout = remote; }
	public boolean isFirstLoadingIn() { return m_FirstLoadingIn; }
	public void setFirstLoadingIn(boolean first) { m_FirstLoadingIn = first; }

	/** Device property 0x100000 on means the tablet is assigned to a driver, off to a vehicle. */
	public boolean isDeviceAssignedToVehicle() { return !isDeviceProperty(0x100000L); }

	private boolean isDeviceProperty(long bit)
	{
		return (getConfigData().getDeviceProperties() & bit) != 0;
	}

	private LogonResponseInfo logon()
	{
		return getConfigData().getLogonResponse();
	}

	public boolean isDriverSwapEnabled() { return logon() != null && logon().isDriverSwapEnabled(); }
	public boolean isCancelStopsEnabled() { return logon() != null && logon().isCancelStopsEnabled(); }

	/** 1 when this client talks to the server alone, 2 when a VLU agent is attached. */
	public int getAppID() { return isVLUPresent() ? 2 : 1; }

	/**
	 * A stable hardware id: the Wi-Fi MAC when the system gives it, otherwise one made from the
	 * Android id.
	 */
	public synchronized String getMACAddress()
	{
		if (m_MACAddress == null)
		{
			try
			{
				byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
				if (!sb.toString().equals("02:00:00:00:00:00"))
					m_MACAddress = sb.toString();
			}
			catch (Exception e)
			{
				RMLogger.getInstance().i(this, "No Wi-Fi MAC address, using the Android id.");
			}
			if (m_MACAddress == null)
			{
				String id = Settings.Secure.getString(getRMMobileActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				id = "000000000000" + (id == null ? "" : id.toUpperCase(Locale.US));
				m_MACAddress = id.substring(id.length() - 12).replaceAll("(..)(?!$)", "$1:");
			}
		}
		return m_MACAddress;
	}

	//------------------------------------------------------------------ GPS

	/** Reports positions at the configured interval; auto arrive/depart when the logon response asks; starts the GPS source. */
	public void startPositionListener()
	{
		try
		{
			GPSManager gps = GPSManager.getInstance(this);
			gps.startGPSReportThread(getConfigData().getGPSInterval());
			if (isFleetAutoArriveDepartEnabled() || (logon() != null && logon().isAutoArriveEnabled()))
				gps.startAutoArriveDepartAnalyzer();
			gps.startGPSThread();
		}
		catch (Exception e)
		{
			RMLogger.getInstance().e(this, "Could not start the position listener: " + UsefulTools.getExceptionStackTrace(e));
		}
	}

	/**
	 * Reports positions before login when the logon or config response allows it (setup flag
	 * 0x1000): the current one, else (at the start) the last one kept, which then stands in.
	 */
	public void startPreLoginGPSReportThread()
	{
		LogonResponseInfo info = logon() != null ? logon() : lastKeptLogon();
		if (info != null && info.isGPSReportingAllowedBeforeLogin())
		{
			getConfigData().setupConfigFromLogonResponse(getConfigData(), info, false);
			startPositionListener();
		}
	}

	/** The last logon or config response kept (LogonResponseStoreHelper's file), read now; null when none. */
	private LogonResponseInfo lastKeptLogon()
	{
		LogonResponseMessage kept = LogonResponseStoreHelper.readPreviousResponse();
		return kept == null ? null : kept.getLogonResponseInfo();
	}

	public synchronized Looper startGPSListenerThread()
	{
		if (m_GPSListenerThread == null || !m_GPSListenerThread.isAlive())
		{
			m_GPSListenerThread = new HandlerThread("GPSListener");
			m_GPSListenerThread.start();
		}
		return m_GPSListenerThread.getLooper();
	}

	public synchronized void quitGPSListenerThread()
	{
		if (m_GPSListenerThread != null)
			m_GPSListenerThread.quit();
		m_GPSListenerThread = null;
	}

	public synchronized Looper startGPSInspectorThread()
	{
		if (m_GPSInspectorThread == null || !m_GPSInspectorThread.isAlive())
		{
			m_GPSInspectorThread = new HandlerThread("GPSInspector");
			m_GPSInspectorThread.start();
		}
		return m_GPSInspectorThread.getLooper();
	}

	/** (Re)starts the NMEA TCP client on the configured NMEA address and port. */
	public synchronized void startNmeaListenerThread(OnNmeaMessageTcpListener listener)
	{
		m_NmeaRunning = false;
		if (m_NmeaThread != null)
			m_NmeaThread.interrupt();
		try
		{
			NmeaTcpClient client = new NmeaTcpClient(listener, getConfigData().getNmeaIP(), Integer.parseInt(getConfigData().getNmeaPort().trim()));
			m_NmeaRunning = true;
			m_NmeaThread = new Thread(client, "NmeaTcpClient");
			m_NmeaThread.start();
		}
		catch (Exception e)
		{
			RMLogger.getInstance().e(this, "Could not start the NMEA listener: " + UsefulTools.getExceptionStackTrace(e));
		}
	}

	/** True on the current NMEA client's thread only, so a client replaced by a restart ends after its next line. */
	public boolean isNmeaThreadRunning() { return m_NmeaRunning && Thread.currentThread() == m_NmeaThread; }
	public boolean isNmeaListenerThreadAlive() { return m_NmeaThread != null && m_NmeaThread.isAlive(); }

	/** Device property 0x800000000: record GPS hits to file. */
	public boolean isGPSRecordingEnabled() { return isDeviceProperty(0x800000000L); }

	/** Device property 0x2000: improve the odometer with manifest locations. */
	public boolean isOdometerEstimateWithManfest() { return isDeviceProperty(0x2000L); }

	/** Auto depart by stop radius (logon response field 26 above 0). */
	public boolean isFleetAutoArriveDepartEnabled() { return logon() != null && logon().isAutoDepartEnabled(); }

	/**
	 * A valid fix younger than the logon response's GPS-lost time (60 s when unset).
	 */
	public boolean isGpsActive()
	{
		GPSInfo g = GPSManager.getLatestGPS();
		int lost = logon() == null || logon().getTimerGpsLost() <= 0 ? 60 : logon().getTimerGpsLost();
		return g != null && g.StatusOK() && getCurrentTime() - g.getGPSPositionTime() <= lost * 1000L;
	}

	public boolean isGpsActiveForRunStop() { return isGpsActive(); }
	public boolean isGpsActiveForSemiAutomaticRunStart() { return isGpsActive(); }

	public boolean isTargetInRange(AddressDO target, GPSInfo gps, double radius)
	{
		return MathFunctions.isTargetInRange(Double.parseDouble(gps.getLatitude()), Double.parseDouble(gps.getLongitude()),
				Double.parseDouble(target.getLatitude()), Double.parseDouble(target.getLongitude()), radius, getConfigData().isMetric());
	}

	/** Seconds left before the stop may be arrived: until its no-earlier time, else its stop time. */
	public int getArriveTimerSeconds(AddressDO stop)
	{
		try
		{
			String t = stop.getNoEarlierTime();
			if (t == null || t.trim().length() == 0)
				t = stop.getStopTime();
			return (int) Math.max(0, hhmmSeconds(t) - getSecondsSinceMidnight());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** The configured minimum wait, in seconds, before a no-show is allowed. */
	public int getNoShowTimerSeconds(AddressDO stop)
	{
		return Math.max(0, getConfigData().getMinimumNoShowWaitTime());
	}

	/** The logon response's run start timer, in seconds. */
	public int getPerformTimerSeconds()
	{
		return logon() == null ? 0 : logon().getRunStartTimer();
	}

	//------------------------------------------------------------------ odometer

	/** The odometer last stored (loaded once from the odometer file). */
	private synchronized double odo()
	{
		if (!m_OdoLoaded)
		{
			m_OdoLoaded = true;
			try
			{
				String[] s = new OdometerStoreHelper(this).read();
				if (s != null)
					m_Odometer = Double.parseDouble(s[0]);
			}
			catch (Exception e)
			{
				RMLogger.getInstance().w(this, "No stored odometer.");
			}
		}
		return m_Odometer;
	}

	/**
	 * Stores the odometer, shows it in the status bar and saves it when odometer saving or
	 * suggestion is on. Does not call back into GPSManager, which calls this.
	 */
	public void setOdometer(double odometer)
	{
		boolean changed = odo() != odometer;
		m_Odometer = odometer;
		OdometerModel.getInstance().setOdometer(getLastOdometerString());
		if (changed && (isOdoSaveOn() || isSuggestOdometerEnabled()))
			new OdometerStoreHelper(this).write(String.valueOf(odometer));
	}

	public String getOdometer() { return String.valueOf(odo()); }
	public String getLastOdometerString() { return getOdometerString(odo()); }

	public String getOdometerString(double odometer)
	{
		return String.format(Locale.US, isTruncateOdometer() ? "%.0f" : "%.1f", truncateOdometer(odometer));
	}

	/** Device property 0x400000: the odometer is shown in whole units. */
	public boolean isTruncateOdometer() { return isDeviceProperty(0x400000L); }

	public double truncateOdometer(double odometer)
	{
		return isTruncateOdometer() ? Math.floor(odometer) : Math.floor(odometer * 10) / 10;
	}

	public boolean isOdoSaveOn() { return m_OdoSaveOn; }
	public void turnOdoSaveOn(boolean on) { m_OdoSaveOn = on; }

	/** Device property 0x40000000: the odometer field is never shown. */
	public boolean isOdometerNeverDisplayed() { return isDeviceProperty(0x40000000L); }

	/** Device property 0x4000000, only for a vehicle-assigned device: suggest the last odometer. */
	public boolean isSuggestOdometerEnabled() { return isDeviceProperty(0x4000000L) && isDeviceAssignedToVehicle(); }

	//------------------------------------------------------------------ tabs, UI

	public String getTab1PromptsToAsk() { return m_Tab1Prompts; }
	public String getTab2PromptsToAsk() { return m_Tab2Prompts; }
	public String getTab3PromptsToAsk() { return m_Tab3Prompts; }
	public void setTab1PromptsToAsk(String prompts) { m_Tab1Prompts = prompts; }
	public void setTab2PromptsToAsk(String prompts) { m_Tab2Prompts = prompts; }
	public void setTab3PromptsToAsk(String prompts) { m_Tab3Prompts = prompts; }
	public String[] getTab1ExtraInfo() { return m_Tab1ExtraInfo; }
	public String[] getTab2ExtraInfo() { return m_Tab2ExtraInfo; }
	public String[] getTab3ExtraInfo() { return m_Tab3ExtraInfo; }
	public void setTab1ExtraInfo(String[] info) { m_Tab1ExtraInfo = info; }
	public void setTab2ExtraInfo(String[] info) { m_Tab2ExtraInfo = info; }
	public void setTab3ExtraInfo(String[] info) { m_Tab3ExtraInfo = info; }

	/** Device property 0x200000000: push-to-talk. */
	public boolean isPTTEnabled() { return isDeviceProperty(0x200000000L); }

	/** Device property 0x2000000: no map tab. */
	public boolean isMapScreenDisabled() { return isDeviceProperty(0x2000000L); }

	/** No on-screen keyboard is open. */
	public boolean isT9FinishedEdit() { return !Display.getInstance().isVirtualKeyboardShowing(); }

	public boolean isWazeInstalled()
	{
		try
		{
			getRMMobileActivity().getPackageManager().getPackageInfo("com.waze", 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public void alertSound() { getRMMobileActivity().playBeep(); }

	//------------------------------------------------------------------ RMPay

	/**
	 * Tells RMPay (demand or fixed flavour) what the code's bits ask: 0x2 resend trips, 0x10 send
	 * trips, 0x20 customer transaction of the MUW, 0x40 login, 0x80 logoff, 0x100 group arrive of
	 * the nearby stops, 0x200 HHV connection.
	 */
	public void notify(int code, int muwKey)
	{
		ConfigData cd = getConfigData();
		if (!cd.isNotifyRMDPDemandEnabled() && !cd.isNotifyRMDPFixedEnabled())
			return;
		try
		{
			MUW_RecordManager mgr = MUW_RecordManager.getInstance();
			NotifyRMPay pay = cd.isNotifyRMDPFixedEnabled() ? new NotifyRMPayFixed(mgr) : new NotifyRMPayDemand(mgr);
			if ((code & 0x2) != 0) pay.resendTrips();
			if ((code & 0x10) != 0) pay.sendTrips();
			if ((code & 0x20) != 0) pay.sendCustomerTransaction(muwKey != 0 ? mgr.getMUW(muwKey) : ManifestTable.getInstance().getSelectedMUW());
			if ((code & 0xC0) != 0) pay.sendLoginStatus(code);
			if ((code & 0x100) != 0) pay.groupArrive(mgr.getNearbyEndpoints());
			if ((code & 0x200) != 0) pay.initializeHHVConnection();
		}
		catch (Exception e)
		{
			RMLogger.getInstance().e(this, "RMPay notification " + code + " failed: " + UsefulTools.getExceptionStackTrace(e));
		}
	}

	/** As notify, for the MUW selected in the manifest. */
	public void notifyDemandRmpay(int code)
	{
		notify(code, 0);
	}

	//------------------------------------------------------------------ PTT audio

	/** Received PTT audio goes through the play thread of PTTAudioThread; no setting chooses it, the program does. */
	public boolean usePTTPlayThread() { return true; }

	/** The track takes the stream's channels and sample size as Android's channel mask and PCM encoding. */
	public void setAudioTrack(int channels, int sampleSizeInBits, int sampleRate, byte[] content)
	{
		MediaManager.getInstance().initializePlayAudioThread(sampleRate, channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
				sampleSizeInBits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT, content.length);
	}

	//------------------------------------------------------------------ logging

	public void logFlow(String source, String text) { RMLogger.getInstance().logFlow(this, source + ": " + text); }
	public void logInfo(String source, String text) { RMLogger.getInstance().logInfo(this, source + ": " + text); }
	public void logWarn(String source, String text) { RMLogger.getInstance().logWarn(this, source + ": " + text); }
	public void logGPS(String source, String text) { RMLogger.getInstance().g(this, source + ": " + text); }

	public void logSynchOutput(String source, String text, long levels)
	{
		if ((RMLogger.getInstance().getLogFlags() & levels) != 0)
			RMLogger.getInstance().log(MainAnchorPoint.class, source + ": " + text, levels);
	}

	//------------------------------------------------------------------ the older screens' members

	public void logUI(String source, String text) { RMLogger.getInstance().logUi(this, source + ": " + text); }
	public MUW_RecordManager getMUWManager() { return MUW_RecordManager.getInstance(); }
	public OutboundMessageManager loadOutboundMsgMgr() { return getOutboundMsgMgr(); }
	public void exitApplication(String reason)
	{
		logFlow("exit", reason);
		exitApplication();
	}

	public void resetCommunicationConfig() { startTimeSyncAndConnectivityChecks(); }
	public int getScreenWidth() { return UIController.ScreenSize.getDisplayWidth(); }
	public int getScreenHeight() { return UIController.ScreenSize.getDisplayHeight(); }

	private String m_LogDir = getExternalLogDir();
	public String getLogDir() { return m_LogDir; }
	public void setLogDir(String dir) { m_LogDir = dir; }

	private static final Locale[] SUPPORTED_LOCALES = { Locale.ENGLISH, new Locale("es") };
	private Locale m_Locale = Locale.getDefault();
	public Locale[] getSupportedLocales() { return SUPPORTED_LOCALES; }
	public Locale getLocale() { return m_Locale; }
	public int getSelectedLocale()
	{
		for (int i = 0; i < SUPPORTED_LOCALES.length; i++)
			if (SUPPORTED_LOCALES[i].getLanguage().equals(m_Locale.getLanguage()))
				return i;
		return Arrays.asList(SUPPORTED_LOCALES).indexOf(m_Locale);
	}

	public void setLocale(Locale locale)
	{
		m_Locale = locale;
		updateBundles(locale);
	}

	/** The device-property bits the older settings screen sets (see DeviceSettingsPane). */
	private void setDeviceProperty(long bit, boolean on)
	{
		long props = getConfigData().getDeviceProperties();
		getConfigData().setDeviceProperties(on ? props | bit : props & ~bit);
	}
	public void setDeviceAssignment(boolean toVehicle) { setDeviceProperty(0x100000L, !toVehicle); }
	public void setTimeDisplay(boolean is24Hour) { setDeviceProperty(0x200000L, is24Hour); }
	public void setOdometerTruncating(boolean truncate) { setDeviceProperty(0x400000L, truncate); }
	public boolean truncateOdometer() { return isTruncateOdometer(); }
	public boolean getOdometerStatusBarVisible() { return !isOdometerNeverDisplayed(); }
	public void setOdometerStatusBarVisible(boolean visible) { setDeviceProperty(0x40000000L, !visible); }
	public boolean getMapScreenDisabled() { return isMapScreenDisabled(); }
	public void setMapScreenDisabled(boolean disabled) { setDeviceProperty(0x2000000L, disabled); }
	public boolean getSuggestOdometer() { return isSuggestOdometerEnabled(); }
	public double getLastOdometer() { return odo(); }

	/** The same test as OdometerPrompt: within the configured threshold of the stored odometer. */
	public boolean isValidOdometerEntry(double odometer, boolean askDriver)
	{
		return Math.abs(odo() - odometer) <= getConfigData().getOdometerValidationThreshold();
	}

	/** The clock labels of the older screens, set each minute by a ClockTask. */
	private ClockTask m_ClockTask;
	public synchronized void addClock(RMFontLabel clock)
	{
		if (m_ClockTask == null)
			m_ClockTask = new ClockTask();
		m_ClockTask.addClock(clock);
	}

	/** The older status bar's odometer label, kept up to date as the status bar's is. */
	public void setStatusOdometer(final Label label)
	{
		OdometerModel.getInstance().addDataChangedListener(new DataChangedListener()
		{
			public void dataChanged(int type, int index)
			{
				label.setText(OdometerModel.getInstance().getOdometer());
			}
		});
	}

	/** Logs the Java and native heap use, under the memory category. */
	public void logHeap(Class source)
	{
		Runtime rt = Runtime.getRuntime();
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_MEMORY) != 0)
			RMLogger.getInstance().log(source, "Heap: used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.maxMemory() / 1024
					+ " KB, native " + Debug.getNativeHeapAllocatedSize() / 1024 + " KB", RMLogger.DEBUG_CAT_MEMORY);
	}

	/** Reloads the server lists from file when they were lost. */
	public void verifyConfigNotCorrupted()
	{
		if (getConfigData().getPaymentTypeList() == null)
		{
			RMLogger.getInstance().w(this, "Config lists missing, reloading them from file.");
			getConfigData().updateConfigListMessagesFromFile();
		}
	}
}
