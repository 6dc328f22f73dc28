/*
 * Dispatches incoming system node messages and keeps the logon state of the RMwAgent node. process
 * accepts only node type 2048, casts its structure info to the agent form and passes it on; agent
 * state structures of the logon type update the single RMwAgentStateProcessor, which stores the
 * state and calls each registered listener. Other code reaches that processor through
 * getInstance().getAgentProcessor() to register listeners or query the state. Each log call is
 * made only when its category bit is set in the logger's flags.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.SystemNodeMessage;
import com.quatelin.mdcclient.protocol.sections.RMwAgentSystemNodeStructureInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemNodeProcessor
{
	/**
	 * There is one of these per SystemNodeProcessor, and since the class is a singleton this is
	 * the one processor whose state all callers see.
	 */
	RMwAgentStateProcessor m_AgentStateProcessor = new RMwAgentStateProcessor();
	
	private static SystemNodeProcessor m_Instance = null;

	private SystemNodeProcessor()
	{
	}
	
    public static SystemNodeProcessor getInstance()
    {
        if (m_Instance == null)
        {
        	m_Instance = new SystemNodeProcessor();
        } 
        return m_Instance;
    }
	
    public RMwAgentStateProcessor getAgentProcessor()
    {
    	return m_AgentStateProcessor;
    }
    
	/**
	 * Only the node type is checked before the cast, so a type 2048 message is assumed to carry
	 * RMwAgentSystemNodeStructureInfo; other node types are dropped after the first flow log.
	 */
	public void process(SystemNodeMessage msg)
	{
		if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
        {
        	RMLogger.getInstance().log(this, "processing system node message...", RMLogger.DEBUG_CAT_FLOW );
        }
		
		// node type 2048 is the RMwAgent node
		if (msg.getSystemNodeInfo().getNodeType() == 2048)
		{
			if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	        {
	        	RMLogger.getInstance().log(this, "processing RMwAgent system node message...", RMLogger.DEBUG_CAT_FLOW );
	        }
			processRMwAgentNodeMessage((RMwAgentSystemNodeStructureInfo)msg.getNodeStructureInfo());
		}
	}
	
	private void processRMwAgentNodeMessage(RMwAgentSystemNodeStructureInfo agentStruct)
	{
		// Null payloads and null state structures are logged at error level and dropped, leaving
		// the current logon state unchanged.
		if (agentStruct == null)
		{
			if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
	        {
	        	RMLogger.getInstance().log(this, "agent payload was null!  ignoring message...", RMLogger.DEBUG_CAT_ERROR );
	        }
			return;
		}
		// structure type 1 carries state information
		if (agentStruct.getStructureType() == RMwAgentSystemNodeStructureInfo.TYPE_STATE)
		{
			if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	        {
	        	RMLogger.getInstance().log(this, "RMwAgent system node " +
	        			"message contains state change information...", RMLogger.DEBUG_CAT_FLOW );
	        }
			
			RMwAgentSystemNodeStructureInfo.StateStructure stateStruct = (RMwAgentSystemNodeStructureInfo.StateStructure)agentStruct.getStructure();
			if (stateStruct == null)
			{
				if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
		        {
		        	RMLogger.getInstance().log(this, "agent state payload was null!  ignoring...", RMLogger.DEBUG_CAT_ERROR );
		        }
				return;
			}

			if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
	        {
	        	RMLogger.getInstance().log(this, "RMwAgent system node message is logon state change type...",
	        			RMLogger.DEBUG_CAT_FLOW );
	        }

			// Only logon-type state structures change the state; other state structures are
			// ignored.
			if(stateStruct.isLogonStateType()) 
			{
				// Any exception from setState, including one thrown by a listener, is logged with
				// its stack trace and not rethrown, so listeners after the failing one are not
				// called.
				try
				{
					//set the state!
					getInstance().m_AgentStateProcessor.setState(stateStruct.getState());
				}
				catch(Exception e)
				{
					if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			        {
			        	RMLogger.getInstance().log(this, e.getMessage() + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR );
			        }
				}
			}			
		}
		
	}
	
	public class RMwAgentStateProcessor
	{
		private List<RMwAgentStateListener> m_Listeners = new ArrayList<RMwAgentStateListener>();
		// 1 = logged out, 2 = logging in, 3 = logged in
		private int m_LogonState = RMwAgentSystemNodeStructureInfo.StateStructure.LOGON_STATE_LOGGED_OUT;
		
		/**
		 * The new state is stored before listeners run, so a listener calling the is-state methods
		 * sees it; listeners run on the caller's thread while this object's lock is held.
		 */
		synchronized public void setState(int state)
		{
			m_LogonState = state;
			for (RMwAgentStateListener listener : m_Listeners)
			{
				listener.onStateChanged();
			}
		}
		
		synchronized public boolean isLogonStateLoggedIn()
		{
			if (m_LogonState == RMwAgentSystemNodeStructureInfo.StateStructure.LOGON_STATE_LOGGED_IN)
			{
				return true;
			}
			return false;
		}
		
		synchronized public boolean isLogonStateLoggingIn()
		{
			if (m_LogonState == RMwAgentSystemNodeStructureInfo.StateStructure.LOGON_STATE_LOGGING_IN)
			{
				return true;
			}
			return false;
		}
		
		synchronized public boolean isLogonStateLoggedOut()
		{
			if (m_LogonState == RMwAgentSystemNodeStructureInfo.StateStructure.LOGON_STATE_LOGGED_OUT)
			{
				return true;
			}
			return false;
		}
		
		synchronized public void registerStateListener(RMwAgentStateListener listener)
		{
			m_Listeners.add(listener);
		}
		
		synchronized public void deregisterStateListener(RMwAgentStateListener listener)
		{
			m_Listeners.remove(listener);
		}
	}
	
	public interface RMwAgentStateListener
	{
		void onStateChanged();
	}
	
	
}
