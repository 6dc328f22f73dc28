/*
 * Sends each accepted log statement to the host as a debug echo message placed on the outbound
 * queue. Every log overload reduces the source to a name and ends in writeLog, which builds a
 * header with the DEBUGECHO type, a fresh message tag and no acknowledgement, plus a DebugInfo
 * holding the level flag, timestamp and text. interestedInLogging adds a class filter on top of
 * the level check, so sources implementing EchoDebugIgnore are never echoed. Closing only clears
 * isOpen, after which writeLog drops messages.
 */
package com.quatelin.mdcclient.debug;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listener.OutboundMessageManager;
import com.quatelin.mdcclient.protocol.messages.DebugEchoMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.DebugInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

/**
 * This DebugChannel transmits the log statements back to the host.
 */
public class EchoDebugChannel extends AbstractDebugChannel{

	private OutboundMessageManager outbound;
	private String deviceID;
	private static final boolean ACK_REQUIRED = false;
	
	public EchoDebugChannel(long p_RequestedDebugLevel, String p_DeviceID, boolean demo, OutboundMessageManager p_OutBoundQueue) {
		super(p_RequestedDebugLevel);
		deviceID = p_DeviceID;
		outbound = p_OutBoundQueue;
		isOpen = true;
		MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties();
		// Its own diagnostics go through logForAllChannelsButMe with this channel passed as the
		// one to skip.
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
			RMLogger.getInstance().logForAllChannelsButMe(this,"Echo Debug Channel created with debug setting "+p_RequestedDebugLevel,RMLogger.DEBUG_CAT_CATASTROPHIC | RMLogger.DEBUG_CAT_FLOW);
	}

	@Override
	protected boolean interestedInLogging(Object source, long debugLevel){
		boolean rightDebugLevel = super.interestedInLogging(source, debugLevel);
		// Rejects any source whose class is EchoDebugIgnore or a subtype of it, even when the
		// level matches.
		boolean rightClassListen = isNotIgnoredClass(source.getClass());
		if(source.getClass().isAssignableFrom(EchoDebugIgnore.class))
			System.out.println((rightDebugLevel && rightClassListen)+" should be false");
		return rightDebugLevel && rightClassListen;
	}
	
	@Override
	protected boolean interestedInLogging(Class source, long debugLevel){
		boolean rightDebugLevel = super.interestedInLogging(source, debugLevel);
		boolean rightClassListen = isNotIgnoredClass(source);
		if(source.isAssignableFrom(EchoDebugIgnore.class))
			System.out.println((rightDebugLevel && rightClassListen)+" should be false");
		return rightDebugLevel && rightClassListen;
	}
	@Override
	protected void flush(){
	}
	
	@Override
	protected void close(){
		// flush is empty, so closing just marks the channel closed.
		this.flush();
		isOpen = false;
	}
	
	@Override
	protected void log(Object source, String message, long debugLevel, long timeStamp){
		log(source.getClass(), message, debugLevel, timeStamp);
	}
	
	@Override
	protected void log(Class source, String message, long debugLevel, long timeStamp){
		log(source.getSimpleName(), message, debugLevel, timeStamp);
	}

	private boolean isNotIgnoredClass(Class source) {
		boolean notIgnored = true;
		if(EchoDebugIgnore.class.isAssignableFrom(source))
			notIgnored = false;
		return notIgnored;
	}

	private void writeLog(long p_DebugLevelFlag, long p_Time, String p_Message){
		if(isOpen){
			// Each echo takes the next tag from MessageFormatter; ACK_REQUIRED is false, so the
			// host is not asked to acknowledge.
			HeaderInfo header = new HeaderInfo(deviceID, MessageFormatter.DEBUGECHO, MessageFormatter.getNextMessageTag(), ACK_REQUIRED);
			DebugInfo info = new DebugInfo(String.valueOf(p_DebugLevelFlag), String.valueOf(p_Time), p_Message);
			DebugEchoMessage message = new DebugEchoMessage(MainAnchorPoint.getAnchor(),header,info);
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l)
				RMLogger.getInstance().logForAllChannelsButMe(this,"Sending echo message "+message.toString(),RMLogger.DEBUG_CAT_FLOW);
			outbound.enqueueOutboundMsg(message);
		}
	}
	
	@Override
	protected void log(String source, String message, long debugLevel,long timeStamp){
		writeLog(debugLevel, timeStamp, message);
	}
}
