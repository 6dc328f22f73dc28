package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.AbstractSystemNodeStructureInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.RMMobileSystemNodeStructureInfo;
import com.quatelin.mdcclient.protocol.sections.RMwAgentSystemNodeStructureInfo;
import com.quatelin.mdcclient.protocol.sections.SystemNodeInfo;

/*
 * This is a "system node" update message.
 * It has an [eventTime], a [nodeInfo], and a [structure].
 * 
 * Here is the basic structure (control characters given as hex):
 * 
 *			[MSG_BEGIN]			0x01
 * 			[header info]		0x03
 *			[event time]		0x04
 *			[node info]			0x04
 *			[structure]			0x05
 */
public class SystemNodeMessage extends AbstractMessage 
{
	// section defines used to split string data into indexable objects
	public static final int SECTION_EVENT_TIME_INFO		= 0;
	public static final int SECTION_NODE_INFO			= 1;
	public static final int SECTION_STRUCTURE_INFO		= 2;
	
	EventTimeInfo m_EventTime = null;
	SystemNodeInfo m_SysNodeInfo = null;
	AbstractSystemNodeStructureInfo m_NodeStructureInfo = null;

	private SystemNodeMessage (EventTimeInfo theEventTime, SystemNodeInfo theNodeInfo, AbstractSystemNodeStructureInfo theNodeStructureInfo)
	{
		init ();
		m_EventTime = theEventTime;
		m_SysNodeInfo = theNodeInfo;
		m_NodeStructureInfo = theNodeStructureInfo;
	}
	
	public SystemNodeMessage (String sSystemNodeMessageText)
	{
		try
		{
			String sThisProtocolSection = "";
			
			String[] rawMessageSections = StringHelpers.split(sSystemNodeMessageText, '\u0003', false);
	
			// parse the header info
			sThisProtocolSection = rawMessageSections [0];
			m_HeaderInfo = new HeaderInfo (sThisProtocolSection);
	
			// parse the main message.
			String [] theMainMessageSections = StringHelpers.split ( rawMessageSections [1], '\u0004', false);

			// parse the event time section
			m_EventTime = new EventTimeInfo (theMainMessageSections [SECTION_EVENT_TIME_INFO]);

			// initialize systen node info section
			m_SysNodeInfo = new SystemNodeInfo (theMainMessageSections [SECTION_NODE_INFO], m_HeaderInfo.getOrigination());

			// now that the sys node info has been initialzied, we know the payload type.  create the appropriate payload object.
			switch (m_SysNodeInfo.getNodeType())
			{
				case HeaderInfo.rmmobileFlagBit:
				{
					m_NodeStructureInfo = new 
							RMMobileSystemNodeStructureInfo ( m_SysNodeInfo.getStructureType(), theMainMessageSections [SECTION_STRUCTURE_INFO]);					
					break;
				}
				case HeaderInfo.rmwagentFlagBit:
				{
					m_NodeStructureInfo = new 
							RMwAgentSystemNodeStructureInfo ( m_SysNodeInfo.getStructureType(), theMainMessageSections [SECTION_STRUCTURE_INFO]);					
					break;
				}
				default:
				{
					if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L )
						RMLogger.getInstance().log(this, "found unknown payload type.  payload of this message will be null.  type: " + m_SysNodeInfo.getNodeType(), RMLogger.DEBUG_CAT_WARN);
					break;
				}
			}

		}
		catch (Exception e)
		{
			if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L)
				RMLogger.getInstance().log(this, "caught exception while parsing system node message: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		}
		

	}
	
	public SystemNodeMessage (int iNodeType, RMMobileSystemNodeStructureInfo theStructureInfo)
	{
		this(new EventTimeInfo(), new SystemNodeInfo(iNodeType), theStructureInfo);
	}
	
	@Override
	protected void init ()
	{
		// by definition, these messages have no response, do not represent position data,
		// and should not be sent immediately.
		m_HeaderInfo = new HeaderInfo (
				MainAnchorPoint.getAnchor().getConfigData().getDeviceID(), 
				MessageFormatter.SYSTEMNODEMSG, 
				MessageFormatter.getNextMessageTag(),
				false);  // by definition, system node messages do not have ACK
		bRequiresImmediateSend = false;
		bRequiresResponse = false;
		bRequiresACK = m_HeaderInfo.AckRequired();
		bHasGPS = false;
	}
	
	@Override
	public String formatMessage() 
	{
		if (m_OriginalFormattedMsg.length() <= 0)
		{
			StringBuffer sbOut = new StringBuffer();
			
			// begin with start char
			sbOut.append ( '\u0001' );
			
			// add header
			sbOut.append ( m_HeaderInfo.formatProtocolSection());
			
			// add separater.
			sbOut.append ( '\u0003');
			
			// add the event time
			sbOut.append ( m_EventTime.formatProtocolSection());
			
			// add separator
			sbOut.append ('\u0004');
			
			// add node information, separated from eventtime
			sbOut.append ( m_SysNodeInfo.formatProtocolSection());
			
			// add separator
			sbOut.append ('\u0004');
			
			// add the payload of node info
			sbOut.append ( m_NodeStructureInfo.formatProtocolSection());
	
			// add end char
			sbOut.append ( '\u0005' );
	
			// now insert the correct msg length into the msg
			m_OriginalFormattedMsg = this.setMsgLength(sbOut);
		}
		
		return m_OriginalFormattedMsg;
	}
	
	public SystemNodeInfo getSystemNodeInfo ()
	{
		return m_SysNodeInfo;
	}
	
	public AbstractSystemNodeStructureInfo getNodeStructureInfo ()
	{
		return m_NodeStructureInfo;
	}
}
