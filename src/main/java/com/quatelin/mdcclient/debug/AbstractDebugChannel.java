/*
 * Base for log output channels. It holds a bitmask of accepted categories with the top bit forced
 * on and filters messages against it. It also formats time stamps as HH:mm:ss:SSS in the logger's
 * configured zone and turns a level into a three-letter tag. Subclasses supply log, flush and
 * close and manage isOpen. getLevelsAccepted reports 0 while a channel is closed, which subclasses
 * use to refuse all output.
 */
package com.quatelin.mdcclient.debug;

import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public abstract class AbstractDebugChannel
{
    /**
     * A long value that describes what the logger should log.
     */
    private long debugBits;
    protected boolean isOpen;
    private DateFormat m_dateFormatter = new SimpleDateFormat("HH:mm:ss:SSS");
    private String name;

    /**
     * Reads the time zone ID from RMLogger only at construction, so a later change to that ID does
     * not reach this formatter. Any exception while applying it is printed to standard output, and
     * the formatter keeps the JVM default zone.
     */
    protected AbstractDebugChannel(long levelsToAccept)
    {
        // use the logger's time zone for time stamps, if one is set.
        if (RMLogger.getInstance().getLogTimeStampZoneStringID() != null &&
        		RMLogger.getInstance().getLogTimeStampZoneStringID().length() >0){
            try {
                m_dateFormatter.setTimeZone(TimeZone.getTimeZone(RMLogger.getInstance().getLogTimeStampZoneStringID()));
            } catch (Exception e){
                System.out.println("Specified device time zone not found. " + UsefulTools.getExceptionStackTrace(e));
            }
        }

        // the top bit is always turned on.
        debugBits = 0x8000000000000000l | levelsToAccept;
    }

      /**
       * A message passes only when every bit it carries is set in the mask. With mask
       * 0x8000000000000005, level 0x4 passes, but 0x6 fails because 0x2 is missing. A level of 0
       * always passes, and the top bit of a level is always accepted. The caller argument is not
       * consulted.
       */
      protected boolean interestedInLogging(Object i_o, long i_debugMessages)
    {
        return (debugBits & i_debugMessages) == i_debugMessages;
    }

    @SuppressWarnings("unused")
	protected boolean interestedInLogging(Class c, long i_debugMessages)
    {
        return (debugBits & i_debugMessages) == i_debugMessages;
    }

    /**
     * Same test as the other overloads. This one is final, so subclasses cannot add conditions for
     * string tags.
     */
    protected final boolean interestedInLogging(java.lang.String tag, long i_debugMessages)
    {
        return (debugBits & i_debugMessages) == i_debugMessages;
    }

    /**
     * Returns 0 while closed so callers treat the channel as accepting nothing. The stored mask is
     * kept and is reported again once isOpen is set.
     */
    public long getLevelsAccepted()
    {
        if (isOpen)
            return debugBits;
        else
            return 0;
    }

    /**
     * The change is announced only when RMLogger's flags include FLOW. Any exception from that
     * logging is caught and logged when ERROR is on, so the new mask is stored even if logging
     * fails. The old value printed includes the forced top bit; the new one is printed as given.
     */
    public void setLevelsAccepted(long levels)
    {        
        try
        {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            {
                RMLogger.getInstance().log(this, "Debug levels changed from " + Long.toHexString(debugBits) + " to " + Long.toHexString(levels) + "", RMLogger.DEBUG_CAT_INFO);
            }
        }
        catch (Exception e)
        {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
            {
                RMLogger.getInstance().log(this, "Debug error: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
            }
        }

        // the top bit is always turned on.
        debugBits = 0x8000000000000000l | levels;
    }

    /**
     * Formats an epoch-millisecond stamp with the shared formatter, so 1000 becomes 00:00:01:000
     * when the zone is UTC.
     */
    protected String getFormattedTime(long timeStamp)
    {
        Date timeLog = new Date(timeStamp);
        return m_dateFormatter.format(timeLog);
    }

    protected void setName(String i_Name)
    {
        this.name = i_Name;
    }

    /**
     * Uses the name from setName when one was set, otherwise Object's default text.
     */
    @Override
    public String toString()
    {
        String ret;
        if (name != null)
            ret = name;
        else
            ret = super.toString();

        return ret;
    }

    protected boolean isOpen()
    {
        return isOpen;
    }

    protected abstract void close();

    protected abstract void flush();

    protected abstract void log(String tag, String what, long debugLevel, long time);

    protected abstract void log(Object who, String what, long debugLevel, long time);

    protected abstract void log(Class who, String what, long debugLevel, long time);

    protected String getFormattedDebugLevel(long debugLevel)
    {
        String returnable;
        // This first group compares the masked level for equality. A level combining two of these
        // categories therefore matches none of them, unless the combination equals one of the
        // constants, and falls through to the later tests.
        long debugLevelBitsOnly = debugLevel & RMLogger.DEBUG_CAT_MASK;
        if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_GPS){
            returnable = "GPS";


        }else if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_FLOW){
            returnable = "FLW";


        }else if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_MSG_INCOMING){
            returnable = "INC";


        }else if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_MSG_OUTGOING){
            returnable = "OUT";


        }else if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_WARN){
            returnable = "WRN";


        }else if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_INFO){
            returnable = "INF";


        }else if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_ERROR){
            returnable = "ERR";


        }else if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_UI){
            returnable = "UIP";


        }else if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_MUW_TREE){
            returnable = "TRE";


        }else if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_VIMA_LOG_FLUSH){
            returnable = "LGF";


        }else if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_DEV_ONLY){
            returnable = "DEV";


        }else if (debugLevelBitsOnly == RMLogger.DEBUG_CAT_ACK){
            returnable = "ACK";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) == RMLogger.DEBUG_CAT_TARGET_ANALYSIS){
            // From here on, the unmasked level is tested for containing all of a category's bits,
            // and the first match wins. A level carrying both the TARGET_ANALYSIS and GPS_ANALYSIS
            // bits therefore gets TAR.
            returnable = "TAR";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_GPS_ANALYSIS) == RMLogger.DEBUG_CAT_GPS_ANALYSIS){
            returnable = "GAP";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_APC) == RMLogger.DEBUG_CAT_APC){
            returnable = "APC";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_PERIPHERALS) == RMLogger.DEBUG_CAT_PERIPHERALS){
            returnable = "PER";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_LOCATION) == RMLogger.DEBUG_CAT_LOCATION){
            returnable = "LOC";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_NMEA_PARSER) == RMLogger.DEBUG_CAT_NMEA_PARSER){
            returnable = "NME";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_J17) == RMLogger.DEBUG_CAT_J17){
            returnable = "J17";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_J17_OUT) == RMLogger.DEBUG_CAT_J17_OUT){
            returnable = "JOT";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_J17_IN) == RMLogger.DEBUG_CAT_J17_IN){
            returnable = "JIN";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_J17_DETAIL) == RMLogger.DEBUG_CAT_J17_DETAIL){
            returnable = "JDT";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_THREAD_TIMING) == RMLogger.DEBUG_CAT_THREAD_TIMING){
            returnable = "THR";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_DG_INCOMING) == RMLogger.DEBUG_CAT_DG_INCOMING){
            returnable = "DGI";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_DG_OUTGOING) == RMLogger.DEBUG_CAT_DG_OUTGOING){
            returnable = "DGO";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_MW_DEVICE_INCOMING) == RMLogger.DEBUG_CAT_MW_DEVICE_INCOMING){
            returnable = "DIN";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_MW_DEVICE_OUTGOING) == RMLogger.DEBUG_CAT_MW_DEVICE_OUTGOING){
            returnable = "DOT";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_MW_SERVER_INCOMING) == RMLogger.DEBUG_CAT_MW_SERVER_INCOMING){
            returnable = "SIN";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_MW_SERVER_OUTGOING) == RMLogger.DEBUG_CAT_MW_SERVER_OUTGOING){
            returnable = "SOT";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_MEMORY) == RMLogger.DEBUG_CAT_MEMORY){
            returnable = "MEM";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_RFIDREADER) == RMLogger.DEBUG_CAT_RFIDREADER){
            returnable = "RFR";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_CUBIC) == RMLogger.DEBUG_CAT_CUBIC){
            returnable = "CBC";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_TARGET_DETAIL) == RMLogger.DEBUG_CAT_TARGET_DETAIL){
            // TARGET_DETAIL shares the TAR tag with TARGET_ANALYSIS, so the two cannot be told
            // apart in output.
            returnable = "TAR";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_PTT) == RMLogger.DEBUG_CAT_PTT){
            returnable = "PTT";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_BIN) == RMLogger.DEBUG_CAT_BIN){
            returnable = "BIN";


        }else if ((debugLevel & RMLogger.DEBUG_CAT_CALL_FLOW) == RMLogger.DEBUG_CAT_CALL_FLOW){
            returnable = "CFL";


        }else{
            returnable = "UKN"; // no valid debug level specified. Unknown.
        }

        return returnable;
    }

    /**
     * The base returns null, so callers must handle a channel without a log folder.
     */
    protected String getPathToLogFolder()
    {
        return null;
    }

    /**
     * Also null in the base rather than an empty list.
     */
    protected ArrayList<String> getPathsToLogFoldersFromOtherPgms()
    {
        return null;
    }
}
