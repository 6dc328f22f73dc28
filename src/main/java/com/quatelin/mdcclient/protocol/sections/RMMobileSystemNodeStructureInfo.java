package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

/**
 * 
 * A RMMobileSystemNodeStructureInfo is an instance of an AbstractSystemNodeStructureInfo that
 * has been configured to provide infrastructure for RMwAgent representation.
 *
 */
public class RMMobileSystemNodeStructureInfo extends AbstractSystemNodeStructureInfo
{
    /** 
     * Type for AgentStateRequest structure info section. 
     */
    public static final int TYPE_STATE_REQUEST = 1;
    
    /**
     * Constructs a new RMMobileSystemNodeStructureInfo object, and assigns 
     * appropriate Structure class from a protocol string.
     * 
     * @param structureType the type of structure to create.
     * @param protocolString the protocol string.
     */
    public RMMobileSystemNodeStructureInfo(int structureType, String protocolString)
    {
        super();
        
        try
        {
            m_StructureType = structureType;
            switch (m_StructureType)
            {
            case TYPE_STATE_REQUEST:
                m_Structure = new AgentStateRequest(protocolString);
                break;
            default:
                if ( ( RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR ) != 0L )
                {
                    RMLogger.getInstance().log( this,
                                                "invalid structure type: " +
                                                structureType +
                                                " - using '0' for structure type...",
                                                RMLogger.DEBUG_CAT_ERROR );
                }
                
                // reset the structure type to '0'
                m_StructureType = 0;
                
                break;
            }
        }
        catch (Exception e)
        {
            if ( ( RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR ) != 0L )
            {
                RMLogger.getInstance().log( this,
                                            "caught exception while parsing RMwAgent " +
                                            "structure info section: \n" +
                                            UsefulTools.getExceptionStackTrace( e ),
                                            RMLogger.DEBUG_CAT_ERROR );
            }
        }
    }
    
    /**
     * AgentStateRequest represents a RMwAgent state request.
     *
     */
    public class AgentStateRequest extends AbstractSystemNodeStructureInfo.AbstractSystemNodeStructure
    {    
        /** Type of State. */
        protected int m_StateType = 0;
        
        /**
         * Constructs a new AgentStateRequest object, and assigns with stateType.
         * 
         * @param stateType the type of state.
         */    
        public AgentStateRequest(int stateType)
        {
            super();
            
            m_StateType = stateType;
        }
        
        /**
         * Constructs a new AgentStateRequest object, and assigns appropriate properties from a
         * protocol string.
         * 
         * @param protocolString the protocol string.
         */
        public AgentStateRequest(String protocolString)
        {
            super();
            
            String[] agentStateInfo = StringHelpers.split(protocolString, '\u0007', false);
            
            try
            {
                m_StateType = Integer.parseInt(agentStateInfo[0]);
            }
            catch (Exception e)
            {
                if ( ( RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR ) != 0L )
                {
                    RMLogger.getInstance().log( this,
                                                "caught exception while parsing state structure: " + 
                                                UsefulTools.getExceptionStackTrace( e ),
                                                RMLogger.DEBUG_CAT_ERROR );
                }
            }
        }
        
        /**
         * @see com.quatelin.mdcclient.protocol.sections.AbstractSystemNodeStructureInfo.AbstractSystemNodeStructure#getFields()
         */
        public String[] getFields()
        {
            String[] fields = {String.valueOf( m_StateType )};
            
            return fields;
        }
    }
}
