/*
 * Routes log messages through a set of named output channels, each of which filters by a 64-bit
 * mask of category bits. Every log call takes one timestamp, then hands the message to each
 * registered channel that says it wants those bits. A master mask holds the OR of all channel
 * masks, and the shorthand methods check it so they can skip the channel loop when nobody listens.
 * The one shared instance also formats timestamped file names, can run `top` into a memory-log
 * file, and can show a short on-screen toast for debugging. Register channels before logging;
 * deregistering a channel flushes it, closes it and recomputes the master mask.
 */
package com.quatelin.mdcclient.debug;

import android.widget.Toast;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.framework.extensions.ExtensionLoggerInterface;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class RMLogger implements WirelessClientLoggerInterface, ExtensionLoggerInterface {

    /**
     * Shared by all callers and changed in place: getFormattedDateTime sets its time zone on each
     * call before formatting.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The constructor fixes this to exactly two integer digits, so 9 formats as "09"; a larger
     * value keeps only its low two digits.
     */
    private static NumberFormat nf = NumberFormat.getInstance();

    // If you add a level, update checkFlags() too.
    public static final long DEBUG_CAT_CALL_FLOW    = 1L;
    /**
     * Each category is a distinct single bit. The bits used are 0–39 and 63, assigned out of order
     * (for example, bit 20 appears before bit 19), so check the whole list before picking a new
     * bit.
     */
    public static final long DEBUG_CAT_INFO         = 1L << 1;
    public static final long DEBUG_CAT_WARN         = 1L << 2;
    public static final long DEBUG_CAT_ERROR        = 1L << 3;
    public static final long DEBUG_CAT_DG_INCOMING  = 1L << 4;
    public static final long DEBUG_CAT_DG_OUTGOING  = 1L << 5;

    public static final long DEBUG_CAT_MW_DEVICE_INCOMING = 1L << 6;
    public static final long DEBUG_CAT_MW_SERVER_INCOMING = 1L << 7;

    public static final long DEBUG_CAT_FLOW     = 1L << 8;
    public static final long DEBUG_CAT_GPS       = 1L << 9;
    public static final long DEBUG_CAT_MSG_INCOMING  = 1L << 10;
    public static final long DEBUG_CAT_MSG_OUTGOING  = 1L << 11;
    public static final long DEBUG_CAT_UI =          1L << 12;
    public static final long DEBUG_CAT_MUW_TREE =    1L << 13;

    public static final long DEBUG_CAT_VIMA_LOG_FLUSH = 1L << 14;
    public static final long DEBUG_CAT_DEV_ONLY =1L << 15;
    public static final long DEBUG_CAT_ACK = 1L << 16;
    public static final long DEBUG_CAT_MW_DEVICE_OUTGOING = 1L << 20;

    public static final long DEBUG_CAT_APC = 1L << 19;

    public static final long DEBUG_CAT_PERIPHERALS = 1L << 21;
    public static final long DEBUG_CAT_LOCATION =    1L << 22; // 0x400000L
    public static final long DEBUG_CAT_NMEA_PARSER = 1L << 23;

    public static final long DEBUG_CAT_J17 = 1L << 24;
    public static final long DEBUG_CAT_J17_OUT =    1L << 25;
    public static final long DEBUG_CAT_J17_IN =     1L << 26;
    public static final long DEBUG_CAT_J17_DETAIL = 1L << 29;

    public static final long DEBUG_CAT_THREAD_TIMING = 1L << 27;

    public static final long DEBUG_CAT_MW_SERVER_OUTGOING = 1L << 30;

    public static final long DEBUG_CAT_TOAST_GPS = 1L << 31;

    public static final long DEBUG_CAT_CUBIC = 1L << 37;

    public static final long DEBUG_CAT_SYSTEM = 1L << 33;
    public static final long DEBUG_CAT_MEMORY = 1L << 35;
    public static final long DEBUG_CAT_NO_BUFFERED_LOG = 1L << 34;
    public static final long DEBUG_CAT_GPS_ANALYSIS = 1L << 18;
    public static final long DEBUG_CAT_TARGET_ANALYSIS =  1L << 17;
    public static final long DEBUG_CAT_TARGET_DETAIL=  1L << 28;
    public static final long DEBUG_CAT_ADB = 1L << 32;

    public static final long DEBUG_CAT_PTT = 1L << 38;
    public static final long DEBUG_CAT_RFIDREADER = 1L << 36;

    public static final long DEBUG_CAT_BIN = 1L << 39;

    /**
     * This is the sign bit. EVERYTHING_ON (Long.MAX_VALUE) leaves it clear, so turning everything
     * on still does not enable c().
     */
    public static final long DEBUG_CAT_CATASTROPHIC = 1L << 63;

    /**
     * These are built with int shifts and then widened to long. They equal DEBUG_CAT values
     * numerically (1 << 1 equals DEBUG_CAT_INFO), so a single mask cannot tell the two sets apart.
     */
    public static final long DBG_GPS_EMULATE_MODE = 1 << 1;
    public static final long DBG_ECHO2RMGATE = 1 << 2;
    public static final long DBG_WRITE2FILE = 1 << 3;
    public static final long DBG_ADB_LOGCAT2FILE = 1 << 4;
    public static final long DBG_ADB_ERR2FILE = 1 << 6;

    public static final long DBG_CONTROL = 0xFF;

    public static final long EVERYTHING_ON = Long.MAX_VALUE;
    public static final long EVERYTHING_OFF = 0L;

    /**
     * -1L has every bit set, including bit 63.
     */
    public static final long NEVER_USE = -1L;

    /**
     * Long.MAX_VALUE shifted right by 7 leaves bits 0–55 set, which covers every category here
     * except CATASTROPHIC.
     */
    public static final long DEBUG_CAT_MASK = EVERYTHING_ON >>> 7;

    /**
     * Map keys for registerChannel; deleteLogFile looks up the file channel only under "file".
     */
    public static final String KEY_LOG_CHANNEL_CONSOLE = "console";
    public static final String KEY_LOG_CHANNEL_FILE = "file";

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile RMLogger m_TheLoggerInstance = null;

    private boolean m_isAppTimeSynchronized = false;
    /**
     * A time-zone ID. TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
     */
    private String m_TimeZone = "US/Eastern"; // default
    /**
     * Master mask: normally the OR of every channel's accepted levels, but setLogFlags can
     * overwrite it directly until the next rebuild.
     */
    private long m_debugFlag = EVERYTHING_OFF;

    /**
     * Keyed by channel name. HashMap iteration order is unspecified, so channels receive a message
     * in no fixed order.
     */
    private Map<String,AbstractDebugChannel> m_Channels = new HashMap<String, AbstractDebugChannel>();


    /**
     * Lazily creates the single logger. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static RMLogger getInstance() {

        if (m_TheLoggerInstance == null) {
            synchronized(RMLogger.class) {
                if (m_TheLoggerInstance == null) {
                    m_TheLoggerInstance = new RMLogger();
                }
            }
        }
        return m_TheLoggerInstance;
    }

    private RMLogger() {

        nf.setMinimumIntegerDigits(2);
        nf.setMaximumIntegerDigits(2);
    }


    /**
     * Cached per-category switches, recomputed by checkFlags from the master mask.
     */
    private Boolean m_isFlow = false;
    private Boolean m_isInfo = false;
    private Boolean m_isUi = false;
    private Boolean m_isError = false;
    private Boolean m_isWarn = false;
    private Boolean m_isGPS = false;
    private Boolean m_isGPSAnalysis = false;
    private Boolean m_isMsgOutgoing = false;
    private Boolean m_isMsgIncoming = false;
    private Boolean m_isCallFlow = false;
    private Boolean m_isPtt = false;
    private Boolean m_isTA = false;
    private Boolean m_isTD = false;
    private Boolean m_isTT = false;

    @Override
    public synchronized void log(Class theClass, String message, long levelsOfMessage) {

        // The time is read once, before the loop, so every channel stamps the same message with
        // the same time.
        long time = getTime();
        // Send message to each channel that is interested in these levels.

        for ( AbstractDebugChannel channel : m_Channels.values()) {
            // The channel decides for itself, from the source and the level bits, whether it wants
            // this message.
            if (channel.interestedInLogging(theClass, levelsOfMessage)) {
                channel.log(theClass, message, levelsOfMessage, time);
            }
        }
    }

    @Override
    public synchronized void log(Object object, String message, long levelsOfMessage) {

        long time = getTime();

        for ( AbstractDebugChannel channel : m_Channels.values()) {
            if (channel.interestedInLogging(object, levelsOfMessage)) {
                channel.log(object, message, levelsOfMessage, time);
            }
        }
    }

    /**
     * Lets a channel report its own trouble through the other channels: a channel equal to the
     * passed object is skipped, so it does not log into itself.
     */
    protected synchronized void logForAllChannelsButMe(Object object, String message, long levelsOfMessage) {

        long time = getTime();

        for ( AbstractDebugChannel channel : m_Channels.values()) {

            if (channel.interestedInLogging(object, levelsOfMessage) && !channel.equals(object)) {
                channel.log(object, message, levelsOfMessage, time);
            }

        }
    }

    /**
     * A second channel with the same name replaces the first in the map. The new channel's levels
     * are ORed into the master mask so the shorthand methods start passing its categories.
     */
    public void registerChannel(String channelName, AbstractDebugChannel channel) {

        m_Channels.put(channelName, channel);
        channel.setName(channelName);
        m_debugFlag = m_debugFlag | channel.getLevelsAccepted();

    }

    public synchronized AbstractDebugChannel deregisterChannel(AbstractDebugChannel channel) {

        AbstractDebugChannel removedChannel = null;
        if (channel != null) {
            // Removing through values() drops the first map entry that holds this channel,
            // whatever its name; false means the channel was not registered, and null is returned.
            removedChannel = m_Channels.values().remove(channel) ? channel : null;
            if (removedChannel != null) {
                // Flushing comes before closing so buffered lines reach the output before it
                // shuts.
                removedChannel.flush();
                removedChannel.close();
                // Recomputes the master mask so that levels only this channel wanted stop passing
                // the shorthand checks.
                rebuildDebugFlags();
            }
        }
        return removedChannel;
    }

    public synchronized AbstractDebugChannel deregisterChannel(String channelName) {

        AbstractDebugChannel channel = m_Channels.remove(channelName);
        channel.flush();
        channel.close();
        rebuildDebugFlags();
        return channel;
    }

    public void flush() {

        for ( AbstractDebugChannel channel : m_Channels.values()) {
            channel.flush();
        }
    }


    /**
     * Flushes and closes every channel but leaves them registered, so later log calls still reach
     * them.
     */
    public void close() {

        for ( AbstractDebugChannel channel : m_Channels.values()) {
            channel.flush();
            channel.close();
        }
    }

    /**
     * Clears the master mask and ORs in each remaining channel's levels. With no channels left the
     * mask is 0 and every shorthand call returns early. Any value set through setLogFlags is
     * discarded here.
     */
    private void rebuildDebugFlags() {

        m_debugFlag = EVERYTHING_OFF;

        for ( AbstractDebugChannel channel : m_Channels.values()) {
            m_debugFlag = m_debugFlag | channel.getLevelsAccepted();
        }
    }

    public void dumpLogBufferToFile() {
        for ( AbstractDebugChannel channel : m_Channels.values()) {
            // Sent to every channel without the interest check, so even channels that filter out
            // INFO record the farewell before close.
            channel.log(this, "Good Bye!", DEBUG_CAT_INFO, getTime());
        }

        close();

    }

    protected void warnOfLoggingIssues(AbstractDebugChannel channel) {
    }

    /**
     * Once the app is marked synchronized with the server, AppClock's milliseconds are used; until
     * then the device clock is used.
     */
    public long getTime() {
        if(m_isAppTimeSynchronized  ) {
            return AppClock.getCurrentMiliseconds();
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * Produces yyyy-MM-dd_HH-mm-ss in m_TimeZone, with each time field zero-padded by nf; a time
     * of 9:05:07 gives "_09-05-07". Each field reads the clock through its own Calendar, so the
     * fields come from slightly different moments.
     */
    public String getFormattedDateTime() {
        df.setTimeZone(TimeZone.getTimeZone(m_TimeZone));
        return  df.format(new Date()) + "_" + nf.format(Calendar.getInstance(TimeZone.getTimeZone(m_TimeZone)).get(Calendar.HOUR_OF_DAY)) + "-" +
                nf.format(Calendar.getInstance(TimeZone.getTimeZone(m_TimeZone)).get(Calendar.MINUTE)) +
                "-" + nf.format(Calendar.getInstance(TimeZone.getTimeZone(m_TimeZone)).get(Calendar.SECOND));
    }

    /**
     * Collects each channel's non-null log folder; two channels sharing a folder give it twice.
     */
    protected ArrayList<String> getLogFilePaths() {
        ArrayList<String> logFilePaths = new ArrayList<String>();
        for ( AbstractDebugChannel channel : m_Channels.values()) {
            if (channel.getPathToLogFolder() != null) {
                logFilePaths.add(channel.getPathToLogFolder());
            }
        }
        return logFilePaths;
    }

    /**
     * Flattens every channel's list of other programs' log folders, skipping null lists and null
     * or empty entries.
     */
    protected ArrayList<String> getLogFilePathsOfOtherProgms() {
        ArrayList<String> logFilePaths = new ArrayList<String>();
        for ( AbstractDebugChannel channel : m_Channels.values()) {
            if(channel.getPathsToLogFoldersFromOtherPgms() != null ) {
                ArrayList<String> pathsToLogs = channel.getPathsToLogFoldersFromOtherPgms();
                for (String  path : pathsToLogs) {
                    if( path != null && path.length() > 0 ) {
                        logFilePaths.add(path);
                    }
                }
            }
        }
        return logFilePaths;
    }

    /**
     * Returns true when at least one FileDebugChannel was found and updated, then rebuilds the
     * master mask to match the new channel levels.
     */
    public boolean setFileDebugBits(long bits) {

        // the passed bits are ignored; a fixed set of levels is applied
        bits = 283990179647L;

        boolean foundAndSet = false;
        for ( AbstractDebugChannel channel : m_Channels.values()) {
            if (channel instanceof FileDebugChannel) {
                foundAndSet = true;
                channel.setLevelsAccepted(bits);
            }
        }
        rebuildDebugFlags();
        return foundAndSet;
    }

    /**
     * Same as setFileDebugBits, but for ConsoleDebugChannel instances.
     */
    public boolean setConsoleDebugBits(long bits) {

        // the passed bits are ignored; a fixed set of levels is applied
        bits = 283990179647L;

        boolean foundAndSet = false;
        for ( AbstractDebugChannel channel : m_Channels.values()) {
            if (channel instanceof ConsoleDebugChannel) {
                foundAndSet = true;
                channel.setLevelsAccepted(bits);
            }
        }
        rebuildDebugFlags();
        return foundAndSet;
    }

    public boolean setEchoDebugBits(long bits) {

        boolean foundAndSet = false;

        return foundAndSet;
    }

    /**
     * Switches getTime between AppClock and the device clock.
     */
    public void setAppTimeSynchronizedWithServer(boolean isAppTimeSynced) {
        m_isAppTimeSynchronized = isAppTimeSynced;

    }

    public void setLogTimeStampZone(String timeZone) {
        m_TimeZone = timeZone;
    }

    public String getLogTimeStampZoneStringID() {
        return m_TimeZone;
    }

    /**
     * Builds a name of the form date_HH-m-s_[n]_topOutput-log.txt in the device's configured time
     * zone; only the hour is padded, so 09:05:07 gives "09-5-7". The next number for the mem
     * folder comes from DebugManager. A shell then runs three batch iterations of top into that
     * file. On any exception the error is logged and "" is returned.
     */
    public static String captureTOPoutput()
    {
        try {
            TimeZone timeZone = TimeZone.getTimeZone(MainAnchorPoint.getAnchor().getConfigData().getDeviceTimeZone());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(timeZone);

            String topFileName = sdf.format(new Date()) + "_" +
                    nf.format(Calendar.getInstance(timeZone).get(Calendar.HOUR_OF_DAY)) + "-" +
                    Calendar.getInstance(timeZone).get(Calendar.MINUTE) + "-" + Calendar.getInstance(timeZone).get(Calendar.SECOND) +
                    "_[" + DebugManager.getNextLongInPath("/rmwagent/logs/mem/") + "]" + "_topOutput-log.txt";

            String topOutputPathFileNameToReturn = "/rmwagent/logs/mem/" + topFileName;

            String command = "top -n 3 -b > " + topOutputPathFileNameToReturn;
            getInstance().log(RMLogger.class, "Executing: " + command, DEBUG_CAT_MEMORY);
            Runtime rt = Runtime.getRuntime();
            // exec only starts the shell and does not wait for it, so the returned file may still
            // be incomplete when the caller reads it.
            Runtime.getRuntime().exec(new String[]{"/bin/sh", "-c", command});
            return (topOutputPathFileNameToReturn);
        } catch (Exception e) {
            getInstance().log(RMLogger.class,
                    "*** Error executing TOP command *** \n" + UsefulTools.getExceptionStackTrace(e), DEBUG_CAT_ERROR);

        }
        return("");
    }

    @Override
    public long getLogFlags() {
        return m_debugFlag;
    }

    /**
     * Overwrites the master mask directly and refreshes the cached booleans. The next channel
     * deregistration or setFileDebugBits or setConsoleDebugBits call replaces this value with the
     * OR of the channel masks.
     */
    @Override
    public void setLogFlags(long flags) {
        m_debugFlag = flags;
        checkFlags();
    }

    public void checkFlags() {
        m_isFlow = (getLogFlags() & DEBUG_CAT_FLOW) != 0;
        m_isInfo = (getLogFlags() & DEBUG_CAT_INFO) != 0;
        m_isUi = (getLogFlags() & DEBUG_CAT_UI) != 0;
        m_isError = (getLogFlags() & DEBUG_CAT_ERROR) != 0;
        m_isWarn = (getLogFlags() & DEBUG_CAT_WARN) != 0;
        m_isGPS = (getLogFlags() & DEBUG_CAT_GPS) != 0;
        m_isGPSAnalysis = (getLogFlags() & DEBUG_CAT_GPS_ANALYSIS) != 0;
        m_isMsgOutgoing = (getLogFlags() & DEBUG_CAT_MSG_OUTGOING) != 0;
        m_isMsgIncoming = (getLogFlags() & DEBUG_CAT_MSG_INCOMING) != 0;
        m_isCallFlow = (getLogFlags() & DEBUG_CAT_CALL_FLOW) != 0;
        m_isPtt = (getLogFlags() & DEBUG_CAT_PTT) != 0;
        m_isTA = (getLogFlags() & DEBUG_CAT_GPS_ANALYSIS) != 0;
        m_isTD = (getLogFlags() & DEBUG_CAT_TARGET_DETAIL) != 0;
        m_isTT = (getLogFlags() & DEBUG_CAT_THREAD_TIMING) != 0;
    }

    /**
     * The shorthand methods test the master mask first, so a category no channel wants costs only
     * one AND. They log under o.getClass(), so passing a Class logs it as java.lang.Class; logAt
     * handles that case.
     */
    public void c(Object o, String theMessage) {
        if( (getLogFlags() & DEBUG_CAT_CATASTROPHIC) != 0 )
            log(o.getClass(), theMessage, DEBUG_CAT_CATASTROPHIC);
    }

    public void f(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_FLOW) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_FLOW);
    }

    public void i(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_INFO) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_INFO);
    }

    public void u(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_UI) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_UI);
    }

    public void e(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_ERROR) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_ERROR);
    }

    public void w(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_WARN) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_WARN);
    }

    public void g(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_GPS) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_GPS);
    }

    public void ga(Object o, String theMessage) {

        if ((getLogFlags() & DEBUG_CAT_GPS_ANALYSIS) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_GPS_ANALYSIS);
    }

    public void mo(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_MSG_OUTGOING) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_MSG_OUTGOING);
    }

    public void mi(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_MSG_INCOMING) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_MSG_INCOMING);
    }

    public void cf(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_CALL_FLOW) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_CALL_FLOW);
    }


    public void ptt(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_PTT) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_PTT);
    }

    public void ta(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_TARGET_ANALYSIS) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_TARGET_ANALYSIS);
    }

    public void td(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_TARGET_DETAIL) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_TARGET_DETAIL);
    }

    public void tt(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_THREAD_TIMING) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_THREAD_TIMING);
    }

    /**
     * Same test and category as u.
     */
    public void ui(Object o, String theMessage) {
        if ((getLogFlags() & DEBUG_CAT_UI) != 0)
            log(o.getClass(), theMessage, DEBUG_CAT_UI);
    }


    /**
     * Like f/i/w/e/u, for callers that pass either an object or a class: a class is logged as
     * itself, an object under its class.
     */
    private void logAt(Object o, String theMessage, long level) {
        // A Class argument is logged as itself; any other object is logged under its runtime
        // class.
        if ((getLogFlags() & level) != 0)
            log(o instanceof Class ? (Class) o : o.getClass(), theMessage, level);
    }

    public void logFlow(Object o, String theMessage) {
        logAt(o, theMessage, DEBUG_CAT_FLOW);
    }

    public void logInfo(Object o, String theMessage) {
        logAt(o, theMessage, DEBUG_CAT_INFO);
    }

    public void logWarn(Object o, String theMessage) {
        logAt(o, theMessage, DEBUG_CAT_WARN);
    }

    public void logError(Object o, String theMessage) {
        logAt(o, theMessage, DEBUG_CAT_ERROR);
    }

    public void logUi(Object o, String theMessage) {
        logAt(o, theMessage, DEBUG_CAT_UI);
    }

    /** Developer-only detail. */
    public void logDebug(Object o, String theMessage) {
        logAt(o, theMessage, DEBUG_CAT_DEV_ONLY);
    }

    /**
     * The older logger's static form. DEBUG_FLAG holds the configured debug bits (set with
     * DebugEnum.DEBUG_FLAG); logOutput logs under the tag through each channel that takes the
     * levels.
     */
    public static long DEBUG_FLAG = EVERYTHING_OFF;

    /**
     * Static entry point that uses the tag string as the source. It locks the instance, so it
     * takes turns with the synchronized log methods, and it sends without the master-mask check.
     */
    public static void logOutput(String tag, String message, long levelsOfMessage) {
        RMLogger logger = getInstance();
        synchronized (logger) {
            long time = logger.getTime();
            for (AbstractDebugChannel channel : logger.m_Channels.values())
                if (channel.interestedInLogging(tag, levelsOfMessage))
                    channel.log(tag, message, levelsOfMessage, time);
        }
    }

    /**
     * Formatting is delegated to the anchor's getFormattedTime.
     */
    public static String getFormattedTime(long time) {
        return MainAnchorPoint.getAnchor().getFormattedTime(time);
    }

    /** Deletes the file of the file channel, if one is registered. */
    public static void deleteLogFile() {
        // Only a FileDebugChannel registered under the "file" key is deleted; one registered under
        // another name is left alone.
        AbstractDebugChannel channel = getInstance().m_Channels.get(KEY_LOG_CHANNEL_FILE);
        if (channel instanceof FileDebugChannel)
            ((FileDebugChannel) channel).getFile().delete();
    }

    public void logDebugToast(
            Object o, final String  theMessage, final long DEBUG_CAT) {
        // The toast is gated by the debug bits in the anchor's config, not by this logger's master
        // mask.
        boolean cat_toast_gps_enabled = (MainAnchorPoint.getAnchor().getConfigData().getDebugBits()
                & DEBUG_CAT_TOAST_GPS) == DEBUG_CAT_TOAST_GPS;
        if (cat_toast_gps_enabled) {
            final RMMobileActivity rmc_activity = MainAnchorPoint.getAnchor().getRMMobileActivity();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            final String time_to_display = sdf.format(new Date());
            // Toasts must be shown on the UI thread, so the message and the HH:mm:ss time captured
            // here go through runOnUiThread.
            rmc_activity.runOnUiThread(
                    () -> Toast.makeText(rmc_activity, time_to_display + "  " + theMessage, Toast.LENGTH_SHORT).show()
            );
        }

        RMLogger rmLogger = RMLogger.getInstance();
        // Matching uses equality, so only a single exact category is routed; a combined mask, or
        // any category not listed here, is logged nowhere, though the toast may still show.
        if (DEBUG_CAT == DEBUG_CAT_FLOW) {
            rmLogger.f(o, theMessage);
        } else if (DEBUG_CAT == DEBUG_CAT_INFO) {
            rmLogger.i(o, theMessage);
        } else if (DEBUG_CAT == DEBUG_CAT_WARN) {
            rmLogger.w(o, theMessage);
        } else if (DEBUG_CAT == DEBUG_CAT_ERROR) {
            rmLogger.e(o, theMessage);
        } else if (DEBUG_CAT == DEBUG_CAT_GPS) {
            rmLogger.g(o, theMessage);
        } else if (DEBUG_CAT == DEBUG_CAT_NMEA_PARSER) {
            // if nmea bit is off don't bother
            boolean cat_nmea_gps_enabled = (MainAnchorPoint.getAnchor().getConfigData().getDebugBits()
                    & DEBUG_CAT_NMEA_PARSER) == DEBUG_CAT_NMEA_PARSER;
            // NMEA messages go out at INFO level, and only when the config's NMEA bit is also set.
            if (cat_nmea_gps_enabled)
                rmLogger.i(o, theMessage);
        }
    }
}
