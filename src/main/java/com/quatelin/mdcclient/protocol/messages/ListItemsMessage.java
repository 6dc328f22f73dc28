package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.permanentstorage.device.ListMessageHelper;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.ListMessageInfo;

public class ListItemsMessage extends AbstractMessage
{
	public int iListType = 0;
	public String sRawMsgArray = null;

	public ListItemsMessage(String sMsgData, MainAnchorPoint anchor, boolean fStoreLists)
	{
		try {
			String[] sMessageSections = StringHelpers.split(sMsgData, '\u0003', false);
			String sHeader = sMessageSections[0];
			m_HeaderInfo = new HeaderInfo(sHeader);
			sHeader = sMessageSections[1];
		
			iListType = Integer.parseInt(sHeader.substring(0, 1));
		
			// skip the list type digit and its separator
			sRawMsgArray = sHeader.substring(2, sHeader.length());
		} 
		catch (Exception e) 
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN)!=0) {
		    	RMLogger.getInstance().log(this,"Exception: " + e.toString(), RMLogger.DEBUG_CAT_WARN);
		    }
			return;
		}

		init();
		
		if (fStoreLists) {
			storeListItems(sMsgData);
		}

	}

	private void storeListItems(String sMsgData) {
		// The startup message we receive from RMGate is asking for lists, but now that they're received, we have to put them somewhere.
		// Decide where that is.
		switch( iListType ) {
			case ListMessageInfo.CANNED_MSG_LIST:
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW)!=0) {
			    	RMLogger.getInstance().log(this,"Storing canned messages", RMLogger.DEBUG_CAT_FLOW);
			    }
				new ListMessageHelper(MainAnchorPoint.getAnchor(), 16).write(sMsgData);
				break;
			case ListMessageInfo.NO_SHOW_TYPE_LIST:
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW)!=0) {
			    	RMLogger.getInstance().log(this,"Storing no show list", RMLogger.DEBUG_CAT_FLOW);
			    }
				new ListMessageHelper(MainAnchorPoint.getAnchor(), 32).write(sMsgData);
				break;
			case ListMessageInfo.PAYMENT_TYPE_LIST:
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW)!=0) {
			    	RMLogger.getInstance().log(this,"Storing payment types", RMLogger.DEBUG_CAT_FLOW);
			    }
				new ListMessageHelper(MainAnchorPoint.getAnchor(), 64).write(sMsgData);
				break;
			case ListMessageInfo.BREAK_TYPE_LIST:
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW)!=0) {
			    	RMLogger.getInstance().log(this,"Storing break types", RMLogger.DEBUG_CAT_FLOW);
			    }
				new ListMessageHelper(MainAnchorPoint.getAnchor(), 128).write(sMsgData);
				break;
			case ListMessageInfo.PROMPTS_LIST:
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW)!=0) {
			    	RMLogger.getInstance().log(this,"Storing prompts", RMLogger.DEBUG_CAT_FLOW);
			    }
				new ListMessageHelper(MainAnchorPoint.getAnchor(), 256).write(sMsgData);
				break;
			case 5:
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW)!=0) {
			    	RMLogger.getInstance().log(this,"Storing out of order list", RMLogger.DEBUG_CAT_FLOW);
			    }
				new ListMessageHelper(MainAnchorPoint.getAnchor(), 131072).write(sMsgData);
				break;
			default:
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN)!=0) {
			    	RMLogger.getInstance().log(this,"Unrecognized list type " + iListType, RMLogger.DEBUG_CAT_WARN);
			    }
			}
	}

	public String[] getListAsStringArray() {
		return StringHelpers.split(sRawMsgArray, (char)0x6, false);
	}

	protected void init() {
		bRequiresImmediateSend = false;
		bRequiresResponse = false;
		bRequiresACK = m_HeaderInfo.AckRequired();
		bHasGPS = false;
		m_ResponseMessageSize = 0;
	}

	public String formatMessage() {
		return "";
	}
}
