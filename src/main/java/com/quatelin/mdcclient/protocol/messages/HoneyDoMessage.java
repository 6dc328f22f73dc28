package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.tasks.HoneyDOTask;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.HoneyDoSection;
import com.quatelin.mdcclient.rmpay.NotifyRMPayFixed;

public class HoneyDoMessage extends AbstractMessage 
{
	private static final int CMD_HONEYDO_SECTNUM_HONEYDO = 0;
	private static final int CMD_HONEYDO_MINNUMSECTS = 1;
	private HoneyDoSection m_HDSection;
	
	public HoneyDoMessage()
	{
	}
	
	public HoneyDoMessage( String sMsg )
	{
		String[] sMsgArray = StringHelpers.split(sMsg, '\u0003', false);
		m_HeaderInfo = new HeaderInfo(sMsgArray[0]);
		
		sMsgArray = StringHelpers.split(sMsgArray[1], '\u0004', false);
		
		if (sMsgArray.length != CMD_HONEYDO_MINNUMSECTS) {
            RMLogger rmLogger = RMLogger.getInstance();
            rmLogger.log(this, " **Error** HoneyDo message is supposed to have " + CMD_HONEYDO_MINNUMSECTS + " sections; received: " + 
                                 sMsgArray.length, RMLogger.DEBUG_CAT_ERROR);
            return;
        }
		
		// Extract the HoneyDo section from the received message
		m_HDSection = new HoneyDoSection(sMsgArray[CMD_HONEYDO_SECTNUM_HONEYDO]);
	}
	
	/*************************************************************
     * Builds a HoneyDoMessage from an already parsed header
     * and HoneyDo section
     ************************************************************/
	public HoneyDoMessage(HeaderInfo HdrInfo, HoneyDoSection HDSection)
	{
		m_HeaderInfo = HdrInfo;
		m_HDSection = HDSection ;
	}
	
	public HoneyDoSection getHDSection() { return m_HDSection; }

	protected void init() 
	{ // do nothing for now
	}
	
	/**************************************************************
     *  Method to format the output message
     *************************************************************/
	public String formatMessage() {
		
		if ( m_OriginalFormattedMsg.length() <=0)  
		{
			StringBuffer oMsgBuff = new StringBuffer();
	
			oMsgBuff.append('\u0001')
					 .append(m_HeaderInfo.formatProtocolSection())
					 .append('\u0003')
					 .append(m_HDSection.formatProtocolSection())
					 .append('\u0005');
			
			m_OriginalFormattedMsg = setMsgLength( oMsgBuff );
		}
		
		return m_OriginalFormattedMsg;
	}
	
	/**************************************************************
	 * 
	 * 		HERE BEGINS THE ACTUAL HONEYDO EXECUTION HANDLERS
	 * 
	 *************************************************************/
	
    /*************************************************************
     * This method gets the HoneyDoMsgRequest from the HoneyDoMessage
     * and processes it.
     * 
     * HoneyDo request flags handled:
	 * 		 1 HDR_SLEEP		 
	 * 		 2 HDR_DBGWRITE2FILE
	 * 		 3 HDR_DBGWRITE2RMGATE (echo)
	 * 		 5 HDR_SIGNOFF
	 * 		 6 HDR_SIGNIN
	 * 		 8 close the pay driver app
	 * 		 
	 * 		 assumes only 1 honey-do per message
	 * 
	 * Returns the time in milliseconds to wait until, or 0
	 ************************************************************/
	public static long takeAction( String sHoneyDoMsg )
	{
		long lWaitTime = 0 ;
		HoneyDoMessage rmHDMessage = new HoneyDoMessage();
		RMLogger rmLogger = RMLogger.getInstance();
		rmLogger.i(rmHDMessage, "Received a 'HoneyDoThis' message, but it's not implemented on client.");

		try {
			HoneyDoMessage hd = new HoneyDoMessage (sHoneyDoMsg);
			HoneyDoSection honeyDoSection = hd.getHDSection();
		
			int iNewHD = honeyDoSection.getHDRequest();
			String sNewHDData = honeyDoSection.getHDSpecifics();
			
			switch (iNewHD) {
			case HoneyDoSection.HDR_WAIT: // HDR_SLEEP
				rmLogger.i(rmHDMessage, "Received a HoneyDoRequest to wait for: " + sNewHDData + " milliseconds before processing other/next messages.");				
				long lMilliSeconds=  Long.parseLong(sNewHDData)  + System.currentTimeMillis();
				rmLogger.f(rmHDMessage,  "Waiting till current time in miliseconds is: " + lMilliSeconds);
				lWaitTime = lMilliSeconds;
				break;
			case HoneyDoSection.HDR_DEBUGTOFILE: // HDR_DBGWRITE2FILE
				rmLogger.i(rmHDMessage, "Received a Debug To File HoneyDo message, we'll turn on the DBG_WRITE2FILE bit");
				long lDbgBitsTOFILE =  Long.parseLong(sNewHDData, 16);
				MainAnchorPoint.getAnchor().getConfigData().setDdbgWrite2FileBits(lDbgBitsTOFILE);
				MainAnchorPoint.getAnchor().getConfigData().setDebugBits(lDbgBitsTOFILE);
				break;
			case HoneyDoSection.HDR_DEBUGECHO: // HDR_DBGWRITE2RMGATE
				rmLogger.i(rmHDMessage, "Received a Debug Echo HoneyDo message, we'll turn on the DBG_ECHO2RMGATE bit");
				long lDbgBitsECHO =  Long.parseLong(sNewHDData, 16);
				MainAnchorPoint.getAnchor().getConfigData().setDdbgWrite2FileBits(lDbgBitsECHO);
				MainAnchorPoint.getAnchor().getConfigData().setDebugBits(lDbgBitsECHO);
				break;
			case HoneyDoSection.HDR_SIGNOFF: // HDR_SIGNOFF
				rmLogger.i(rmHDMessage, "Received a Signoff HoneyDo message, we'll log out of RMGate");
				try {
					HoneyDOTask signoff = new HoneyDOTask(HoneyDoSection.HDR_SIGNOFF, null);							
					signoff.execute();
				} catch (Exception e) {
					rmLogger.e(rmHDMessage, "HDR_SIGNOFF didn't work: " + UsefulTools.getExceptionStackTrace(e));
				}
				break;
			case HoneyDoSection.HDR_SIGNIN: // HDR_SIGNIN
				rmLogger.i(rmHDMessage, "Received a Signin HoneyDo message, we'll log in");
				try {
					HoneyDOTask signin = new HoneyDOTask(HoneyDoSection.HDR_SIGNIN, sNewHDData);			
					signin.execute();
				} catch (Exception e) {
					rmLogger.e(rmHDMessage, "HDR_SIGNIN didn't work: " + UsefulTools.getExceptionStackTrace(e));
				}
				break;
			case HoneyDoSection.HDR_FIRE_TARGET: // close the pay driver app
				rmLogger.f(rmHDMessage, "target cleared, got a message to close pay driver app.");
				ManifestUnitOfWorkDO muw = HoneyDoMessage.findMuwFromTargetName( sNewHDData );
				NotifyRMPayFixed.closePayDriver(muw);
				break;
			default:
				rmLogger.w(rmHDMessage, "No match found for HoneyDoRequest flag: " + iNewHD);
				break;
			}
			
		} catch (Exception e) {
			rmLogger.w(rmHDMessage, "Error processing HoneyDoThisMsg: " + UsefulTools.getExceptionStackTrace(e));
		}

		
		return lWaitTime;
	}

	private static ManifestUnitOfWorkDO findMuwFromTargetName( String sTarget )
	{
		String[] sStringSections = sTarget.split("-");
		String sTargetName = sStringSections[0];
		
		ManifestUnitOfWorkDO oCurrent = null;
		oCurrent = MUW_RecordManager.getInstance().getMuwFromTargetName(sTargetName);
		
		String sMsg = sTarget + " used to find muw with target name: " + sTargetName + " Muw: " + (oCurrent == null ? "none" : oCurrent.getAddressTwoDO().getCommonName());
		RMLogger.getInstance().f( new HoneyDoMessage(), sMsg);
		
		return oCurrent;
		
	}
}
