/*
 * Sends debug output to the Android log and adds a second gate to the base filter. The
 * DEBUG_CAT_SYSTEM bit must be set in the accepted levels, which read 0 while the channel is
 * closed. Turning that bit on or off through setLevelsAccepted opens or closes the channel. Each
 * Class or Object log call builds a line of time, tag and class name and passes it through the
 * buffer, whose flush discards it. It then writes the message to Log at error, warning or info
 * level.
 */
package com.quatelin.mdcclient.debug;

import android.util.Log;

/**
 * <p>
 * This controls debug messages that are sent to the Android log.
 * </p>
 */
public class ConsoleDebugChannel extends AbstractDebugChannel
{
    private final static String NEW_LINE = System.getProperty("line.separator");
    private StringBuffer bufferedOutput = new StringBuffer(1024);

    /**
     * Instantiates a channel to output information. The ADB bit is always removed.
     * 
     * @param levelsToAccept a bitwise long specifying what should be accepted or refuted.
     */
    public ConsoleDebugChannel(long levelsToAccept)
    {
        super(levelsToAccept & ~RMLogger.DEBUG_CAT_ADB);
        isOpen = true;
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
        {
            RMLogger.getInstance().log(this, "Starting up console logging", RMLogger.DEBUG_CAT_FLOW);
        }
        
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0){
            RMLogger.getInstance().log(this, "The console was set to capture ADB with bit 0x0000000100000000, but the console must not capture ADB.", RMLogger.DEBUG_CAT_WARN);
        }

        // Replaces the 1024-character buffer from the field initializer with a 4500-character one.
        bufferedOutput = new StringBuffer(4500);
    }

    public ConsoleDebugChannel(long levelsToAccept, int intialBufferSize, int incrementSize)
    {
        // Unlike the other constructor, this one keeps the ADB bit and logs nothing.
        super(levelsToAccept);
        isOpen = true;
        bufferedOutput = new StringBuffer(intialBufferSize);
    }

    @Override
    protected boolean interestedInLogging(Object i_o, long i_debugMessages)
    {
        boolean returnable = super.interestedInLogging(i_o, i_debugMessages);
        // Only this overload checks the SYSTEM bit; the Class overload uses the base test, and the
        // String one is final in the base.
        returnable = (getLevelsAccepted() & RMLogger.DEBUG_CAT_SYSTEM) == RMLogger.DEBUG_CAT_SYSTEM && returnable;
        return returnable;
    }

    @Override
    public void setLevelsAccepted(long levels)
    {
        // The before-state comes from getLevelsAccepted, which is 0 while closed, so a closed
        // channel always counts as off here. Opening stores the mask before setting isOpen and
        // logging. Closing logs and flushes before clearing isOpen. Both orders ensure the start
        // and stop messages are written while the channel is open.
        if ((getLevelsAccepted() & RMLogger.DEBUG_CAT_SYSTEM) == 0
                && (levels & RMLogger.DEBUG_CAT_SYSTEM) == RMLogger.DEBUG_CAT_SYSTEM)
        {
            // this channel was not on, but it will be when this call returns.
            super.setLevelsAccepted(levels);
            isOpen = true;
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            {
                RMLogger.getInstance().log(this, "Starting up console logging", RMLogger.DEBUG_CAT_FLOW);
            }
        }
        else if ((getLevelsAccepted() & RMLogger.DEBUG_CAT_SYSTEM) == RMLogger.DEBUG_CAT_SYSTEM
                && (levels & RMLogger.DEBUG_CAT_SYSTEM) == 0)
        {
            // this channel was on, but it won't be when this call returns
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            {
                RMLogger.getInstance().log(this, "Shutting down console logging", RMLogger.DEBUG_CAT_FLOW);
            }
                
            flush();
            isOpen = false;
            super.setLevelsAccepted(levels);
        }
        else
        {
            super.setLevelsAccepted(levels);
        }
    }

    @Override
    protected void log(Object who, String what, long debugLevel, long time)
    {
        log(who.getClass(), what, debugLevel, time);
    }

    @Override
    protected void log(Class who, String what, long debugLevel, long time)
    {
        writeLog(getFormattedTime(time) + " " + getFormattedDebugLevel(debugLevel) + "[" + who.getSimpleName() + "]" + what);
        
        // These are equality tests, so a level combining ERROR with another bit goes to Log.i. The
        // Log calls run whether or not the channel is open; only writeLog checks isOpen.
        if (debugLevel == RMLogger.DEBUG_CAT_ERROR) {
        	Log.e(getFormattedDebugLevel(debugLevel), "["+who.getSimpleName() + "]" + what);    	
        }
        else if (debugLevel == RMLogger.DEBUG_CAT_WARN) {
        	Log.w(getFormattedDebugLevel(debugLevel), "["+who.getSimpleName() + "]" + what);
        }
        else {
            Log.i(getFormattedDebugLevel(debugLevel), "["+who.getSimpleName() + "]" + what);
        }
        
    }

    private void writeLog(String toWrite)
    {
        if (isOpen())
        {
            bufferedOutput.append(toWrite + NEW_LINE);
            flush();
        }
    }

    @Override
    @Deprecated
    protected void log(String who, String what, long debugLevel, long time)
    {
        // Formats like the Class overload but puts the tag string in brackets and makes no Log
        // call.
        writeLog(getFormattedTime(time) + " " + getFormattedDebugLevel(debugLevel) + "[" + who + "]" + what);
    }

    @Override
    protected void flush()
    {
    	// Swaps in a new empty buffer, so after each writeLog the buffer holds nothing.
    	bufferedOutput = new StringBuffer();
    }

    @Override
    protected void close()
    {
        flush();
        isOpen = false;
    }

}
