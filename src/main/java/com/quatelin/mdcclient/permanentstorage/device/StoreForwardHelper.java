/*
 * Saves a queue of outbound messages into one encrypted entry of type 2048 and rebuilds them
 * later. store joins each message's formatted text, each followed by a zero char, into one string,
 * with the logoff message moved to the end. Because the delimiter is that zero char and the
 * element count is 0, the base read splits the string back into one item per message with no count
 * check. retrieve parses each item's header, cuts out the payload and wraps known message codes in
 * PermanentlyStoredMessage. Unless removeMsgs is true, it then hands them to the outbound message
 * manager and deletes the stored entry.
 */
package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.RMPFormattedMsgLog;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.PermanentlyStoredMessage;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StoreForwardHelper extends SDCardHelper{

	/**
	 * Zero makes the base read split on the delimiter without checking how many pieces result.
	 */
	public final static int NUM_OF_ELEMENTS = 0;
	
	public StoreForwardHelper(MainAnchorPoint anchorPt){
		this(anchorPt, MainAnchorPoint.getExternalSerialSFQ(), MainAnchorPoint.getSerializedFileNameSFQ());
	}

	public StoreForwardHelper(MainAnchorPoint anchorPt, String filePath, String fileName) {
		// The zero char delimiter matches the separator store appends after each message.
		super(anchorPt, filePath, fileName, 2048, (char) 0 , NUM_OF_ELEMENTS);
	}
	
	/**
	 * Replaces any stored messages with the queue's current contents and returns the write result;
	 * the queue is only iterated, not drained.
	 */
	public boolean store(BlockingQueue<AbstractMessage> queue) {
		String nums = "";
		AbstractMessage logoff = null;
		RMLogger log = RMLogger.getInstance();

		log.f(this, "Delete old Store and Forward Config File");
		// Deleting first means the old messages are gone even if the write that follows fails.
		delete();

		log.f(this, "Storing: "+queue.size()+" undelivered messages permenantly to be sent later!");
		Iterator<AbstractMessage> iterator = queue.iterator();
		while(iterator.hasNext()) {
			AbstractMessage message = iterator.next();
			if((log.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0){
				log.f(this, "Storing the following message permenantly: "+message.getOriginalFormattedMessage());
				RMPFormattedMsgLog.logOutboundMsgFormatted(message.getOriginalFormattedMessage());
			}
			// the logoff message (code 3) is stored last
			if (message.getMessageCode() != MessageFormatter.LOGOFFMSG)
				nums+=message.getOriginalFormattedMessage()+(char)0;
			else logoff = message;
		}
		// Only the last logoff message seen is kept, so with two in the queue the earlier one is
		// not written.
		if (logoff != null)
			nums+=logoff.getOriginalFormattedMessage()+(char)0;
		// Example: messages A and B plus a logoff L yield A\0B\0L\0 in that order, wherever L sat
		// in the queue; write then encrypts this text.
		return write(nums);
	}

	/**
	 * Defaults to enqueuing the recovered messages and deleting the stored entry.
	 */
	public BlockingQueue<AbstractMessage> retrieve(){
		return retrieve(false);
	}
	
	/**
	 * Returns a new queue of rebuilt messages, which is empty when nothing is stored. With
	 * removeMsgs true, the messages are only returned: they are not enqueued for sending and not
	 * deleted from storage.
	 */
	public BlockingQueue<AbstractMessage> retrieve(boolean removeMsgs) {
		RMLogger log = RMLogger.getInstance();

		log.f(this, "Retrieving Store and Forward messages");
		String[] storedMsgs = read();
		BlockingQueue<AbstractMessage> msgDataFieldsQ = new LinkedBlockingQueue<AbstractMessage>();
		AbstractMessage message = null;
		if (storedMsgs != null && storedMsgs.length > 0) {
			for ( String m : storedMsgs ) {
				message = null;
				// Null and empty pieces are skipped.
				if (m != null && m.length() > 0) {
					String oMsg = m;
					String debug = "*** oMsg: "+oMsg+" oMsg.length: "+oMsg.length();
					System.out.println(debug);
					log.f(this, debug);
					// The header is parsed from the item without its last character.
					String msg = oMsg.substring(0, oMsg.length() - 1);
					HeaderInfo header = AbstractMessage.getMsgHeader(msg);
					String headerString = header.formatProtocolSection();
					debug = "*** header: "+headerString;
					System.out.println(debug);
					log.f(this, debug);
					// The payload starts after the formatted header length, plus 2, plus the
					// number of digits in the item's length. Example: a 57-char item with a
					// 20-char header gives 20 + 2 + 2, so the payload begins at index 24.
					String payload = oMsg.substring(
							headerString.length() + 2
									+ Integer.toString(oMsg.length()).length(),
							oMsg.length());
					debug = "***payLoad: "+payload;
					System.out.println(debug);
					log.f(this, debug);
					// Each recognized code builds a PermanentlyStoredMessage from the header and
					// payload; a construction failure is logged and leaves message null, so that
					// item is dropped.
					switch (header.getMsgCode()) {
					case MessageFormatter.INBOUNDSTATUSMSG:
						try {
							message = new PermanentlyStoredMessage(header, payload);
							log.f(this, "Loaded the following InboundStatusMessage to forward: "+message.formatMessage());
						} catch (Exception e) {
							log.e(this, "Unable to construct permanently stored InboundStatusMessage to be forwarded: " 
							+ oMsg + "\n"
							+ UsefulTools.getExceptionStackTrace(e));
						}
						break;
					case MessageFormatter.LOGOFFMSG:
						try {
							message = new PermanentlyStoredMessage(header, payload);
							log.f(this, "loaded the following LogoffMessage to forward: "+message.formatMessage());
						} catch (Exception e) {
							log.e(this, "Unable to construct permanently stored LogoffMessage to be forwarded: " 
												+ oMsg + "\n"
												+ UsefulTools.getExceptionStackTrace(e));
						}
						break;
					case MessageFormatter.MANIFESTACTIONMSG:
						// Logging sits in its own try so a formatting failure still lets the
						// message be constructed below.
						try {
							if((log.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0){
								log.f(this, "loaded the ManifestActionMessage to forward: "+ msg);
								RMPFormattedMsgLog.logOutboundMsgFormatted(oMsg);
							}
						} catch (Exception e) {
							log.e(this, "Unable to format RMP message out of stored msg: "  + oMsg + "\n" + UsefulTools.getExceptionStackTrace(e));
						}
						try {
							message = new PermanentlyStoredMessage(header, payload);
						} catch (Exception e) {
							log.e(this, "Unable to construct permanently stored MANIFESTACTIONMSG to be forwarded: "
												+ oMsg + "\n"
												+ UsefulTools.getExceptionStackTrace(e));
						}
						break;
					
					case MessageFormatter.MANIFESTRESPONSEMSG:
						try {
							message = new PermanentlyStoredMessage(header, payload);
							if((log.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
								log.log(this, "Loaded the following ManifestResponseMessage to forward: "+msg, RMLogger.DEBUG_CAT_FLOW);
						} catch (Exception e) {
							log.e(this, "Unable to construct permanently stored MANIFESTRESPONSEMSG to be forwarded: " + oMsg + "\n" + UsefulTools.getExceptionStackTrace(e));
						}
						break;
					case MessageFormatter.DRIVERACTIONMSG:
						try {
							message = new PermanentlyStoredMessage(header, payload);
							log.f(this, "Loaded the following DRIVERACTIONMSG to forward: "+msg);
						} catch (Exception e) {
							log.e(this, "Unable to construct permanently stored DRIVERACTIONMSG to be forwarded: "+oMsg+"\n"+UsefulTools.getExceptionStackTrace(e));
						}
						break;
					case MessageFormatter.DRIVERRESPONSEMSG:
						try {
							message = new PermanentlyStoredMessage(header, payload);
							log.f(this, "Loaded the following DRIVERRESPONSEMSG to forward: "+msg);
						} catch (Exception e) {
							log.e(this, "Unable to construct permanently stored DRIVERRESPONSEMSG to be forwarded: "+oMsg+"\n"+UsefulTools.getExceptionStackTrace(e));
						}
						break;
					case MessageFormatter.DEBUGECHO:
						try {
							message = new PermanentlyStoredMessage(header, payload);
							log.f(this, "Loaded the following DEBUGECHO to forward: "+msg);
						} catch (Exception e) {
							log.e(this, "Unable to construct permanently stored DEBUGECHO to be forwarded: "+oMsg+"\n"+UsefulTools.getExceptionStackTrace(e));
						}
						break;
					case MessageFormatter.CMD_SAPRES_MSGCODE:
						try {
							message = new PermanentlyStoredMessage(header, payload);
							log.f(this, "Loaded the following CMD_SAPRES_MSGCODE to forward: "+msg);
						} catch (Exception e) {
							log.e(this, "Unable to construct permanently stored CMD_SAPRES_MSGCODE to be forwarded: "+oMsg+"\n"+UsefulTools.getExceptionStackTrace(e));
						}
						break;
					
					default:
						log.e(this, "loaded the following message type that is unrecognized - header: "+header.getMsgCode()+"\nmsg: "+msg);
						// continue skips the enqueue step for unrecognized codes.
						continue;
					}

					if (message != null) {
						msgDataFieldsQ.add(message);
						// Each message goes to the outbound manager with false as the second
						// argument. A WirelessClientException is logged and the loop moves on, but
						// the message stays in the returned queue.
						if (!removeMsgs) {
							log.i(this, "Queued the message with tag#: "+message.getMessageTag()+" --- "+msg+"\n"+message.formatMessage());
							try {
								m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(message, false);
							} catch (WirelessClientException e) {
								log.e(this, "Unable to send message. \n"+UsefulTools.getExceptionStackTrace(e));
							}
						}
					}
				}
			}
			// The stored entry is deleted after all items are handled, including ones that failed
			// to rebuild or enqueue, so those are not retried from storage.
			if (!removeMsgs)
				delete();
			log.i(this, "Total number of undelivered messages recovered to be sent to rmgate are: "+ msgDataFieldsQ.size());
		} else {
			log.f(this, "No messages to retrieve");
		}
		return msgDataFieldsQ;
	}
}
