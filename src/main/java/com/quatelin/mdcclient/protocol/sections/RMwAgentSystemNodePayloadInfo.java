package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

/**
 * An RMwAgentSystemNodePayloadInfo is an instance of AbstractSystemNodePayloadInfo that
 * has been configured to serve as a payload for a unit of work directed toward an RMwAgent 
 * system node.
 *
 */
public class RMwAgentSystemNodePayloadInfo extends AbstractSystemNodePayloadInfo
{
    /** 
     * State Payload - a State Payload contains information specific to a particular state.
     */
    public static final int TYPE_STATE = 1;
        
    /**
     * Constructs a new RMwAgentSystemNodePayloadInfo object, and assigns a appropriate  
     * AbstractSystemNodePayloadInfo object from a protocol string.
     * 
     * @param payloadType the type of payload to parse.
     * @param protocolString the protocol string.
     */
    public RMwAgentSystemNodePayloadInfo(int payloadType, String protocolString)
    {
        try
        {
            m_PayloadType = payloadType;
            switch (payloadType)
            {
            case TYPE_STATE:
                m_Payload = new StatePayload(protocolString);
                break;
            default:
                if ( ( RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR ) != 0L )
                {
                    RMLogger.getInstance().log( this,
                                                "invalid payload type: " +
                                                payloadType +
                                                " - using '0' for payload type...",
                                                RMLogger.DEBUG_CAT_ERROR );
                }
                
                break;
            }
        }
        catch (Exception e)
        {
            if ( ( RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR ) != 0L )
            {
                RMLogger.getInstance().log( this,
                                            "caught exception while parsing RMwAgent " +
                                            "payload info section: \n" +
                                            UsefulTools.getExceptionStackTrace( e ),
                                            RMLogger.DEBUG_CAT_ERROR );
            }
        }
    }
        
    /**
     * This class represents the payload of a unit work directed toward an RMwAgent
     * system node.  It contains different structure types depending on the needs of the
     * message.  The various structure types are defined as constants in this class.
     * 
     */
    public class StatePayload extends AbstractSystemNodePayloadInfo.AbstractNodePayload
    {   
        /** Logon state */
        public static final int STATE_TYPE_LOGON = 1;
        
        /** Logged out state */
        public static final int LOGON_STATE_LOGGED_OUT = 1;
        
        /** Logging In state */
        public static final int LOGON_STATE_LOGGING_IN = 2;
        
        /** Logged in state */
        public static final int LOGON_STATE_LOGGED_IN = 3;
        
        /** Type for state payload */
        protected int m_StateType = 0;
        
        /** Current state */
        protected int m_State = 0;
        
        /**
         * Constructs a new StatePayload object, and assigns with state type and the actual state.
         * 
         * @param stateType the type of state.
         * @param state the state.
         */
        public StatePayload(int stateType, int state)
        {
            super();
            
            m_StateType = stateType;
            m_State = state;
        }
    
        /**
         * Constructs a new StatePayload object, and assigns appropriate properties from protocol
         * string.
         * 
         * @param protocolString the protocol string.
         */
        public StatePayload(String protocolString)
        {
            super();
            
            String[] payloadInfo = StringHelpers.split(protocolString, '\u0007', false);
            try
            {
                m_StateType = Integer.parseInt(payloadInfo[0]);
                m_State = Integer.parseInt(payloadInfo[1]);
            }
            catch (Exception e)
            {
                if ( ( RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR ) != 0L )
                {
                    RMLogger.getInstance().log( this,
                                                "caught exception while parsing state change payload: " + 
                                                UsefulTools.getExceptionStackTrace( e ),
                                                RMLogger.DEBUG_CAT_ERROR );
                }
            }
        }
        
        /**
         * Returns whether or not this state payload is a login type.
         * 
         * @return true if it it is a login type, false if not.
         */
        public boolean isLogonStateType()
        {
            boolean isLogonState = false;
            
            if (m_StateType == STATE_TYPE_LOGON)
            {
                isLogonState = true;
            }
            
            return isLogonState;
        }
        
        /**
         * Returns the state of this payload.
         * 
         * @return the state of this payload.
         */
        public int getState()
        {
            return m_State;
        }
        
        /**
         * Returns whether or not the payload's current state is logged in.
         * 
         * @return true if it is logged in, false if not.
         * @throws IllegalAccessException if the state contained within this payload is not a logon state.
         */
        public boolean isLogonStateLoggedIn() throws IllegalAccessException
        {
            boolean isLoggedIn = true;
            
            if (!isLogonStateType())
            {
                throw new IllegalAccessException( "attempted to access logon state from " +
                                                  "payload which does not contain a logon state!" );
            }
            
            if (m_State != LOGON_STATE_LOGGED_IN)
            {
                isLoggedIn = false;
            }
            
            return isLoggedIn;
        }
        
        /**
         * Returns whether or not the payload's current state is logging in.
         * 
         * @return true if it is logging in, false if not.
         * @throws IllegalAccessException if the state contained within this payload is not a logon state.
         */
        public boolean isLogonStateLoggingIn() throws IllegalAccessException
        {
            boolean isLoggingIn = true;
            
            if (!isLogonStateType())
            {
                throw new IllegalAccessException( "attempted to access logon state from " +
                                                  "payload which does not contain a logon state!" );
            }
            
            if (m_State != LOGON_STATE_LOGGING_IN)
            {
                isLoggingIn = false;
            }
            
            return isLoggingIn;            
        }
        
        /**
         * Returns whether or not the payload's current state is logged out.
         * 
         * @return true if it is logged out, false if not.
         * @throws IllegalAccessException if the state contained within this payload is not a logon state.
         */
        public boolean isLogonStateLoggedOut() throws IllegalAccessException
        {
            boolean isLoggedOut = true;
            
            if (!isLogonStateType())
            {
                throw new IllegalAccessException( "attempted to access logon state from " +
                                                  "payload which does not contain a logon state!" );
            }
            
            if (m_State != LOGON_STATE_LOGGED_OUT)
            {
                isLoggedOut = false;
            }
            
            return isLoggedOut;
        }
        
        /**
         * @see com.quatelin.mdcclient.protocol.sections.AbstractSystemNodePayloadInfo.AbstractNodePayload#getFields()
         */
        public String[] getFields()
        {
            String[] fields = {String.valueOf( m_StateType ),
                               String.valueOf( m_State )};
               
            
            return fields;
        }
    }
}
