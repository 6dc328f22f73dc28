package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

/**
 * This class represents the structure of a system node message for an RMwAgent.
 */
public class RMwAgentSystemNodeStructureInfo extends AbstractSystemNodeStructureInfo {

	public static final int TYPE_STATE = 0x01;

	/**
	 * a class to encapsulate the state structure.
	 */
	public class StateStructure extends AbstractSystemNodeStructure {
		public static final int	STATE_TYPE_LOGON	= 0x01;

		public static final int	LOGON_STATE_LOGGED_OUT	= 0x01;
		public static final int	LOGON_STATE_LOGGING_IN	= 0x02;
		public static final int	LOGON_STATE_LOGGED_IN	= 0x03;

		protected int	m_StateType	= 0;
		protected int	m_State		= 0;

		public StateStructure(
			int theStateType,
			int theState
		)	{
			m_StateType	= theStateType;
			m_State			= theState;
		}	// end constructor (int, int)

		public StateStructure(
			String theData
		)	{
			String data[]	= StringHelpers.split(theData, '\u0007', false);

			try	{
				m_StateType	= Integer.parseInt(data[0]);
				m_State			= Integer.parseInt(data[1]);
			} catch (Exception e)	{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
					RMLogger.getInstance().log(this, "caught exception while parsing state structure: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
			}
		}	// end constructor (String)

		public boolean isLogonStateType(
		)	{
			return (m_StateType == STATE_TYPE_LOGON);
		}	// end isLogonStateType

		public int getState(
		)	{
			return m_State;
		}	// end getState

		public boolean isLogonStateLoggedIn(
		) throws IllegalAccessException	{

			if (isLogonStateType() == false)
				throw new IllegalAccessException("attempted to access logon state from structure which does not contain a logon state!");

			return (m_State == LOGON_STATE_LOGGED_IN);
		}	// end isLogonStateLoggedIn

		public boolean isLogonStateLoggingIn(
		) throws IllegalAccessException	{

			if (isLogonStateType() == false)
				throw new IllegalAccessException("attempted to access logon state from structure which does not contain a logon state!");

			return (m_State == LOGON_STATE_LOGGING_IN);
		}	// end isLogonStateLoggingIn

		public boolean isLogonStateLoggedOut(
		) throws IllegalAccessException	{

			if (isLogonStateType() == false)
				throw new IllegalAccessException("attempted to access logon state from structure which does not contain a logon state!");

			return (m_State == LOGON_STATE_LOGGED_OUT);
		}	// end isLogonStateLoggedOut

		@Override
		public String	[]getFields(
		)	{
			return new String[]
			{
				String.valueOf(m_StateType),
				String.valueOf(m_State)
			};
		}	// end getFields
  }  // end STATE STRUCTURE class

	/**
	 * Constructor for the RMwAgentSystemNodeStructureInfo object
	 * 
	 * @param theStructureType
	 *            an integer specifying the structure type.
	 * @param theStructureData
	 *            a string containing the unparsed structure data.
	 */
	public RMwAgentSystemNodeStructureInfo(
		int theStructureType,
		String theStructureData
	)	{
		try {
			m_StructureType	= theStructureType;

			if (m_StructureType == TYPE_STATE)
				m_Structure	= new StateStructure(theStructureData);
			else	{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
					RMLogger.getInstance().log(this, "invalid structure type: " + theStructureType + " - using '0' for structure type...",
							RMLogger.DEBUG_CAT_ERROR);
				}

				m_StructureType	= 0;
			}
		} catch (Exception e) {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
				RMLogger.getInstance().log(this, "caught exception while parsing RMwAgent structure info section: \n"
						+ UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
			}
		}
	} // end constructor (int, String)
}
