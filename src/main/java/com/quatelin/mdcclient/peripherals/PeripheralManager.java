/*
 * Stands in for a peripheral command router with methods that accept commands and messages but act
 * on none of them. Each method only writes a "not implemented" log line, and only when the
 * logger's flag mask has the tested category bit set. No state is kept, so methods can be called
 * in any order. groupCommandsTogether returns null in every case.
 */
package com.quatelin.mdcclient.peripherals;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.CommandDO;
import com.quatelin.mdcclient.protocol.messages.TargetMessage;

/**
 * This class is needed as a faux port, but it isn't functional because we don't
 * have peripherals that connect wirelessly via mobile platform yet.
 */
public class PeripheralManager
{
    /**
     * The anchor point is neither stored nor used; construction only emits the warning.
     */
    public PeripheralManager( MainAnchorPoint anchorPoint )
    {
        if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0 )
        {
            RMLogger.getInstance().log( this, "PeripheralManager is not implemented in RMMobile.", RMLogger.DEBUG_CAT_WARN );
        }
    }
    
    public void forwardJ17Cmd( CommandDO command )
    {
        if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
        {
            RMLogger.getInstance().log( this, "PeripheralManager is not implemented in RMMobile.", RMLogger.DEBUG_CAT_WARN );
        }
    }

    public CommandDO[] groupCommandsTogether( Object registry, Object execComp, Object[] commandArray, int size )
    {
        if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0 )
        {
            RMLogger.getInstance().log( this, "PeripheralManager is not implemented in RMMobile.", RMLogger.DEBUG_CAT_WARN );
        }
        // Callers receive null rather than an empty array, so they must check before iterating.
        return null;
    }

    public void executeCmdAssociatedWithTarget( Object msg )
    {
        if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
        {
            RMLogger.getInstance().log( 
                this,
                "PeripheralMgr is not implemented in RMMobile, neither should any 'peripherals' be connected to rmmobile right now.",
                RMLogger.DEBUG_CAT_FLOW );
        }
    }

    /**
     * The message is dropped here, not queued, so nothing runs later for it.
     */
    public void executeNowCommand( TargetMessage msg )
    {
        if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
        {
            RMLogger.getInstance().log( 
                this,
                "PeripheralMgr is not implemented in RMMobile, neither should any 'peripherals' be connected to rmmobile right now.",
                RMLogger.DEBUG_CAT_FLOW );
        }
    }
}
