package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.MUWStatusUpdateInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestPerformanceInfo;

public class MUWStatusUpdateMessage extends AbstractMessage 
{
	private static final int CMD_MUWUPST_SECTNUM_MUWUPST = 0;
	private static final int CMD_MUWUPST_MINNUMSECTS = 1;
	private static final int CMD_MUWUPST_SECTNUM_MPERFDATA = 1;
	
	private MUWStatusUpdateInfo m_muwStatusUpdateInfo;
	private ManifestPerformanceInfo m_ManifestPerformanceInfo;
	
	public MUWStatusUpdateMessage( String sMsg , MainAnchorPoint anchor)
	{
		String[] sMsgArray = StringHelpers.split(sMsg, '\u0003', false);
		m_HeaderInfo = new HeaderInfo(sMsgArray[0]);
		
		sMsgArray = StringHelpers.split(sMsgArray[1], '\u0004', false);
		
		if ( sMsgArray.length < CMD_MUWUPST_MINNUMSECTS ) 
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR)!=0) {
				RMLogger.getInstance().log(this, " **Error** Manifest update section is supposed to have atleast" + 
										CMD_MUWUPST_MINNUMSECTS + " sections; received: " + 
													 sMsgArray.length, RMLogger.DEBUG_CAT_ERROR);
	        }
			return;
		}
		
		// Extract the muw Status Update Info from the received MUWStatusUpdateMessage
		m_muwStatusUpdateInfo = new MUWStatusUpdateInfo(sMsgArray[CMD_MUWUPST_SECTNUM_MUWUPST]);
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO)!=0) {
			RMLogger.getInstance().log(this, "StatusUpdateInfo extracted from the muwStatusUpdateMsg: " + m_muwStatusUpdateInfo.toString(), RMLogger.DEBUG_CAT_INFO);
        }
		
		//If the message contains the Manifest Performance Info section, then get it
		if (sMsgArray.length > CMD_MUWUPST_SECTNUM_MPERFDATA) {
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO)!=0) {
				RMLogger.getInstance().log(this, "MUWStatusUpdateMessage has Manifest Performance section as well.  ", RMLogger.DEBUG_CAT_INFO);
	        }
			if (sMsgArray[CMD_MUWUPST_SECTNUM_MPERFDATA] != null && sMsgArray[CMD_MUWUPST_SECTNUM_MPERFDATA].length() > 0) {
				m_ManifestPerformanceInfo = new ManifestPerformanceInfo(sMsgArray[CMD_MUWUPST_SECTNUM_MPERFDATA], anchor);
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO)!=0) {
					RMLogger.getInstance().log(this, "ManifestPerformance section includes: " + m_ManifestPerformanceInfo.toString(), RMLogger.DEBUG_CAT_INFO);
		        }
			}
			 
		} else {
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO)!=0) {
				RMLogger.getInstance().log(this, "MUWStatusUpdateMessage does NOT have Manifest Performance section.  ", RMLogger.DEBUG_CAT_INFO);
	        }
		}
		
		
	}
	
	public MUWStatusUpdateInfo getMUWStatusUpdateInfo() 
	{
		return m_muwStatusUpdateInfo;
	}
	
	/**
	 * @return the m_ManifestPerformanceInfo
	 */
	public ManifestPerformanceInfo getManifestPerformanceInfo() {
		if (m_ManifestPerformanceInfo != null) {
			return m_ManifestPerformanceInfo;
		} else {
			return null;
		}
	}

	public String formatMessage() {
		return null;
	}

	protected void init() {
	}

}
