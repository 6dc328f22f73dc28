package com.quatelin.mdcclient.framework.listener;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.EchoDebugIgnore;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.ReceivedMsgRecord;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.RSAEncryptionUtil;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.ACKMessage;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.HoneyDoMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.SplitUpMessage;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.UIController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;

/**
 * <p>
 * This class listens for incoming messages. And on receiving such messages
 * hands off the messages to the InboundMessageManager.
 * 
 */
public class InboundMessageListener extends Thread implements EchoDebugIgnore {

	private InboundMessageManager m_InboundMessageManager = null;
	private boolean m_BounceInboundSocket = false;
	private boolean m_SocketBounced = true;
	private volatile boolean exitThreadNow = false;
	private DatagramSocket m_DatagramSocket = null;
	private InetSocketAddress m_InetSocketAddress = null;

	private ReentrantLock m_DatagramSocketLock = null;
	private DatagramPacket m_ReceiveDatagramPacket = null;
	private byte[] m_RcvBuffer = null;
	private MainAnchorPoint m_AnchorPt = null;
	private UIController m_UIController;
	// tags of received messages, oldest first
	private Vector m_InboundMessageTags = new Vector();
	private static final int DEFAULT_DATAGRAM_SIZE = 1200;

	private static final String LISTENING_PORT = "1234";
	private static final int TIMEOUT_DURATION = 20000; // 20Seconds
	private HashMap<String, ReceivedMsgRecord> m_IBMsgTags;
	private int m_CountSleep = 0;
	private String m_binaryPayload;
	private String m_splitMsgID;
	private RMLogger logger;

	public InboundMessageListener(MainAnchorPoint anchorPoint, InboundMessageManager manager) {
		m_AnchorPt = anchorPoint;
		m_InboundMessageManager = manager;
		m_UIController = UIController.getInstance();

		java.lang.StringBuffer threadName = new java.lang.StringBuffer(this.getClass().getSimpleName());
		threadName.append(Math.random());

		this.setName(threadName.toString());

		m_IBMsgTags = new HashMap<String, ReceivedMsgRecord>();
		this.logger = RMLogger.getInstance();
	}

	/*
	 * Listening on socket, once socket is recreated, process the data stored in
	 * the datagramPacket
	 */
	@Override
	public void run() {
		Thread.currentThread().setName("InboundMessageListener");

		logger.f(this, "run() - about to open listener connector for incoming datagrams");
		initializeInboundSocket();

		boolean keepReceiving = openInboundSocket();

		// This is main loop receiving RM messages
		while (keepReceiving && !m_AnchorPt.isExitPressed() && !isExitThreadNow()) {
			keepReceiving = receiveDatagramMessages(keepReceiving);
			// receiving stopped: reopen the socket
			if (!keepReceiving) {
				keepReceiving = openInboundSocket();
			}

		}

		closeInboundSocket();
		if (m_AnchorPt.isExitPressed())
			logger.mi(this, "app is exiting, closing inbound listener...");
		if (isExitThreadNow())
			logger.mi(this, "kill switch enabled in inbound listener, killing thread...");
		if (m_ReceiveDatagramPacket == null) {
			logger.mi(this, "Coding error in InboundMessageListener. m_ReceiveDatagramPacket is null.");
		}
		if (!m_AnchorPt.isExitPressed() && !isExitThreadNow()) {
			try {
				logger.w(this, "Socket wouldn't open, will try restarting thread");
				m_InboundMessageManager.restartInboundMessageListenerThread();
			} catch (Exception e) {
				m_UIController.showException(AlertsText.fatalError(), StringsText.restartRMMobile());
				logger.e(this, "Fatal Error - InboundMessageListener has encountered critical failure. Unable to restart InboundListenerThread, please restart application.\n"
						+ UsefulTools.getExceptionStackTrace(e));
			}
		}
	}

	private boolean receiveDatagramMessages(boolean keepReceiving) {
		while (keepReceiving && !isExitThreadNow() && (m_DatagramSocket != null) && m_ReceiveDatagramPacket != null) {
			logger.mi(this, "Preparing to receive inbound messages");
			logger.f(this, "About to reset datagram Obj");
			m_ReceiveDatagramPacket.setLength(DEFAULT_DATAGRAM_SIZE);
			keepReceiving = receiveInboundMessage(keepReceiving);
			if (keepReceiving && processDatagramMessage()) {
				if (m_BounceInboundSocket) {
					keepReceiving = false;
					m_BounceInboundSocket = false;
				}
			}
		}
		return keepReceiving;
	}

	private boolean processDatagramMessage() {
		byte[] bytes = getBytesFromMessage();
		if (bytes == null) {
			return true;
		}
		int byteDataLength = bytes.length;
		String origMessage;

		try {
			origMessage = new String(bytes, MainAnchorPoint.getCharset());
		} catch (UnsupportedEncodingException e) {
			logger.mi(this, "UnsupportedEncodeingException: Something is wrong with the way RMMobile is coded. ");
			return false;
		}

		String receivedMsg = validateMsgLength(origMessage, byteDataLength);
		if (receivedMsg == null) {
			return false;
		}

		logger.mi(this, "Message Received: " + receivedMsg);
		HeaderInfo msgHeader = processMessageHeader(receivedMsg, byteDataLength);
		if (msgHeader == null) {
			return false;
		}
		logger.mi(this, "Message Received: " + receivedMsg + " Received msg's Tag# " + msgHeader.getMsgTag() + " Msg Code: "
				+ Integer.toHexString(msgHeader.getMsgCode()));
		logger.mi(this, "Message size/Accepted size = " + msgHeader.getMsgLength() + "/" + DEFAULT_DATAGRAM_SIZE);
		if (!processExpectedResponse(msgHeader, receivedMsg)) {
			return false;
		}
		String msgWithoutTagAndLength = processBinaryPayload(msgHeader, origMessage, receivedMsg);
		if (msgWithoutTagAndLength == null) {
			return false;
		}
		ReceivedMsgRecord msgRec = new ReceivedMsgRecord(msgHeader.getMsgTag(), msgHeader.getMsgLength(), origMessage);
		if (!isDuplicateMsg(Integer.toString(msgHeader.getMsgTag()), msgRec)) {
			// message is not a duplicate - add it to our received list, process
			// the message
			rememberMsgReceipt(msgHeader, msgRec);
			passToIBMsgHdlr(msgWithoutTagAndLength);
		}
		return true;
	}

	private void rememberMsgReceipt(HeaderInfo msgHeader, ReceivedMsgRecord msgRec) {
		try {
			addMessageToReceivedMessages(Integer.toString(msgHeader.getMsgTag()), msgRec);
		} catch (Exception e) {
			logger.w(this, "Exception adding/removing msgs to 'receivedList': " + e.toString());
		}
	}

	private void passToIBMsgHdlr(String msg) {
		logger.f(this, "About to notify IBHandler to process message.");
		m_InboundMessageManager.setTimeLastMsgListener(System.currentTimeMillis());
		m_AnchorPt.setRMConnected(true);
		m_InboundMessageManager.enqueueInboundMsg(msg);
	}

	private void ackPreviouslyReceivedMessage(HeaderInfo msgHeader) {

		logger.f(this, "ACK'ing inbound message with the tag#: " + msgHeader.getMsgTag() + " that was received earlier.");
		getSocketLock();
		try {
			ACKMessage ackMessage = new ACKMessage(msgHeader.getMsgTag(), m_AnchorPt);
			byte[] data = ackMessage.formatMessage().getBytes(MainAnchorPoint.getCharset());
			long deviceProperties = m_AnchorPt.getConfigData().getDeviceProperties();
			if ((deviceProperties & 0x100L) == 256L) {
				data = RSAEncryptionUtil.getInstance().encryptBlocksWithPadding(data, m_AnchorPt.getConfigData().getPublicKey());
			}
			InetAddress destinationAddress = null;
			Integer destPortNum = null;
			try {
				destPortNum = Integer.parseInt(m_AnchorPt.getConfigData().getServerPort());
				destinationAddress = InetAddress.getByName(m_AnchorPt.getConfigData().getServerIP());
			} catch (UnknownHostException ex) {
				logger.e(this, "UnknownHostException: " + ex.toString());
				UIController.getInstance().showException("Fatal Error", "Please check RMMobile configuration and restart. " + ex.toString());
			}
			DatagramPacket data1 = new DatagramPacket(data, data.length, destinationAddress, destPortNum.intValue());
			m_DatagramSocket.send(data1);

			logger.e(this, "ACK of msg#" + ackMessage.toString() + " sent to " + data1.getAddress());
		} catch (Exception e) {
			logger.e(this, "Caught exception attempting to send ACK - " + e.toString());
		} finally {
			freeSocketLock();
		}
	}

	private byte[] getBytesFromMessage() {
		byte[] bytes;
		int byteDataLength = m_ReceiveDatagramPacket.getLength();
		logger.mi(this, "Received a message with length: " + byteDataLength);
		bytes = new byte[byteDataLength];
		System.arraycopy(m_ReceiveDatagramPacket.getData(), 0, bytes, 0, byteDataLength);

		long deviceProperties = m_AnchorPt.getConfigData().getDeviceProperties();
		if ((deviceProperties & 0x100L) == 256L) {
			logger.mi(this, "Decrypting intbound message");
			try {
				bytes = RSAEncryptionUtil.getInstance().decryptDataWithPadding(bytes, m_AnchorPt.getConfigData().getPrivateKey());
			} catch (BadPaddingException e) {
				logger.e(this, "InboundMessageListener.getBytesFromMessage BadPaddingException " + UsefulTools.getExceptionStackTrace(e));
				return null;
			}
		} else {
			logger.mi(this, "Encryption is not on; digesting message as it is.");
		}
		return bytes;

	}

	private String validateMsgLength(String receivedMsg, int byteDataLength) {
		if (receivedMsg == null || receivedMsg.length() == 0) {
			logger.e(this, "Received byte data of length: " + byteDataLength
					+ "            string created out of it is either null or length is 0?? why?? ... resetting datagramPacket. ");
			m_ReceiveDatagramPacket.setLength(DEFAULT_DATAGRAM_SIZE);
		}

		try {
			receivedMsg = receivedMsg.substring(0, receivedMsg.indexOf(0x05) + 1);
		} catch (Exception e) {

			logger.e(this, "Exception in getting the string out of the data received: " + e.toString() + " . Discarding data and not processing it.");
			// Lets get the RMMobile back to normal - so that we do not
			// get such an exception again - lets discard this message.
			m_ReceiveDatagramPacket.setLength(DEFAULT_DATAGRAM_SIZE);
			return null;
		}
		String msgWithoutSOHEOHChars = "null";

		// Message should have SOH and EOH characters, strip them
		if (receivedMsg.length() > 0 && (receivedMsg.charAt(0) == '\u0001') && (receivedMsg.charAt(receivedMsg.length() - 1) == '\u0005')) {
			msgWithoutSOHEOHChars = receivedMsg.substring(1, receivedMsg.length() - 1);
		} else {
			logger.mi(this, "INVALID MESSAGE received: " + receivedMsg + " as it doesn't have start or end of msg.");
			return null;
		}
		return msgWithoutSOHEOHChars;
	}

	private HeaderInfo processMessageHeader(String msgWithoutSOHEOHChars, int byteDataLength) {
		HeaderInfo msgHeader = AbstractMessage.getMsgHeader(msgWithoutSOHEOHChars, 0);
		if (msgHeader == null) {
			logger.e(this, "Message from RMGate couldn't be parsed properly....!!!!");
			return null;
		}

		logger.i(this, "Header section properly parsed from RMGate message: " + msgHeader.toString());

		if (msgHeader.getMsgLength() == byteDataLength) {
			logger.i(this, "Data header length has same size of message: " + msgHeader.getMsgLength() + " as that of the data that was read...");
		} else {
			logger.i(this, "*** Message length included in header: " + msgHeader.getMsgLength() + " doesn't match data length that was read: " + byteDataLength);
		}

		if (msgHeader.getDeviceId().equalsIgnoreCase(m_AnchorPt.getConfigData().getDeviceID())) {
			logger.f(this, "Device ID in the received message matches device ID configured, which is: " + msgHeader.getDeviceId());
			logger.f(this, "Header section of the received msg: " + msgHeader.toString());

			// See if message needs to be ACK'ed.
			if (msgHeader.AckRequired()) {
				sendMessageAck(msgWithoutSOHEOHChars, msgHeader);
			}

			if (msgHeader.getMsgLength() <= DEFAULT_DATAGRAM_SIZE) {
				logger.f(this, "Message size of " + msgHeader.getMsgLength() + " is within the acceptable size constraints");
			} else {
				logger.f(this, "Message size of " + msgHeader.getMsgLength() + " is outside the acceptable size contstraints of "
						+ DEFAULT_DATAGRAM_SIZE + ".\nMessage is being ignored");
				return null;
			}
		} else {
			logger.e(this, "Device ID in the received message is: " + msgHeader.getDeviceId() + " which doesn't match device ID of rmmobile, which is: "
					+ m_AnchorPt.getConfigData().getDeviceID() + " so will not process the message with tag: " + msgHeader.getMsgTag());
			return null;

		}
		return msgHeader;
	}

	private void sendMessageAck(String origMessage, HeaderInfo msgHeader) {
		logger.i(this, "Inbound msg requires ACK; sending ACK of inbound message with tag: " + msgHeader.getMsgTag());
		try {
			ACKMessage ackMessage = new ACKMessage(msgHeader.getMsgTag(), m_AnchorPt);
			byte[] data = ackMessage.formatMessage().getBytes(MainAnchorPoint.getCharset());
			long deviceProperties = m_AnchorPt.getConfigData().getDeviceProperties();
			if ((int) (deviceProperties & 0x100L) == 256) {
				logger.f(this, "Have to encrypt ACKs -- Encrypting ACK");
				data = RSAEncryptionUtil.getInstance().encryptBlocksWithPadding(data, m_AnchorPt.getConfigData().getPublicKey());
				String orig = new String(data, MainAnchorPoint.getCharset());
			}

			InetAddress destinationAddress = null;
			Integer destPortNum = null;
			try {
				destPortNum = Integer.parseInt(m_AnchorPt.getConfigData().getServerPort());
				destinationAddress = InetAddress.getByName(m_AnchorPt.getConfigData().getServerIP());
			} catch (UnknownHostException ex) {
				logger.e(this, "UnknownHostException: " + ex.toString());
				UIController.getInstance().showException("Fatal Error", "Please check RMMobile configuration and restart. " + ex.toString());
			}

			if ((destinationAddress == null) || (destPortNum == null)) {
				return;
			}

			DatagramPacket ack = new DatagramPacket(data, data.length, destinationAddress, destPortNum.intValue());
			java.lang.StringBuffer sBuf = new java.lang.StringBuffer(" to address: " + destinationAddress.toString());
			sBuf.append(" port: " + destPortNum);
			sBuf.append(" Original Message: ");

			if (msgHeader.getMsgCode() == MessageFormatter.HONEYDOTHISMSG_AGENT) {
				// HoneyDo messages get their own ACK, sent unencrypted to
				// port 1236 of the sender
				ackMessage = new ACKMessage(msgHeader.getMsgTag(), m_AnchorPt);
				int msgPropertyFlag = HeaderInfo.rmmobileFlagBit;
				ackMessage.getHeaderInfo().setFlagbit(msgPropertyFlag);
				byte[] honeyDoMessageAckBytes = ackMessage.formatMessage().getBytes(MainAnchorPoint.getCharset());
				HoneyDoMessage honeyDoMessage = new HoneyDoMessage(origMessage);
				String hDStr = honeyDoMessage.getHDSection().formatProtocolSection();
				InetAddress addr = m_ReceiveDatagramPacket.getAddress();
				DatagramPacket honeyDoACKDatagramPacket = new DatagramPacket(honeyDoMessageAckBytes, honeyDoMessageAckBytes.length, addr, 1236);
				sBuf = new java.lang.StringBuffer("HoneyDo Ack to address: ");
				sBuf.append(addr.toString());
				sBuf.append(" port: ");
				sBuf.append(String.valueOf(1236));
				sBuf.append(" Original Message: ");
				ack = honeyDoACKDatagramPacket;
			}
			logger.mo(this, "sending ACK message: " + sBuf.toString() + ackMessage.getOriginalFormattedMessage());
			// send the ACK to the outbound message handler which is
			// responsible for sending datagram messages
			MainAnchorPoint.getAnchor().getOutboundMsgMgr().addDatagramToSend(ack);
		} catch (Exception e) {
			logger.mi(this, "Caught exception attempting to send ACK - " + e.toString());
		}
	}

	private boolean processExpectedResponse(HeaderInfo msgHeader, String msgWithoutSOHEOHChars) {

		if ((msgHeader.getMsgCode() == MessageFormatter.LOGINRESPONSEMSG) || (msgHeader.getMsgCode() == MessageFormatter.LOGINRESPONSEMSG)) { // is it a login response record?
			logger.f(this, "Login response found: " + msgHeader.toString());
		}

		// While the message context still waits for the login exchange, an
		// unexpected message is ignored until a logon response has been
		// received; after that the message context is released here.
		if (m_AnchorPt.m_MsgCntxt.isMessageLogingMsg()) {

			if (msgHeader.getMsgCode() == MessageFormatter.LOGINRESPONSEMSG) {
				logger.mi(this, "Waiting for Login Response and received it - Cool");

			} else if (msgHeader.getMsgCode() == MessageFormatter.ACK) {
				logger.i(this, "Waiting for loging response and reveived ACK.");
			} else if (msgHeader.getMsgCode() == MessageFormatter.CMD_FALLBACKRSP_MSGCODE) {
				logger.mi(this, "Waiting for Login Response and received a fallback response.");
			} else {
				logger.mi(this, "Waiting for Login Response and received something else");
				logger.mi(this, "Unwanted message: " + msgWithoutSOHEOHChars + " received.");
				if (m_AnchorPt.getConfigData().getLogonResponse() == null) {
					// no logon response received yet, so the unwanted message
					// is ignored
					logger.mi(this, "Ignoring message: " + msgWithoutSOHEOHChars);
					return false;
				} else {
					logger.mi(this,
							"Forcing to release ownership to NOT wait for login message because it thinks that"
							+ "message context wasn't released for login request but login" + "response info has been received to release message" + "context: ");
					m_AnchorPt.m_MsgCntxt.releaseOwnership();
				}
			}
		}
		return true;
	}

	private String processBinaryPayload(HeaderInfo msgHeader, String origMessage, String msgWithoutSOHEOHChars) {

		if (msgHeader.isPayLoadBinary()) {

			logger.i(this,
					"Msg with tag: " + msgHeader.getMsgTag() + " has binary payload. Message length is: " + msgHeader.getMsgLength() + " and header size/length is: "
							+ msgHeader.getHeaderLength());
			if (msgHeader.getMsgCode() == MessageFormatter.CMD_STREAM_MSGCODE) {
				logger.ptt(this, "Binary message is a PTT message with tag " + msgHeader.getMsgTag() + " will be notifying Handler to process the message.");
				return origMessage;
			} else {
				SplitUpMessage splitUpMessage = new SplitUpMessage(origMessage, m_AnchorPt);
				String bodyPart = splitUpMessage.getBodyPart();
				if (bodyPart.equals(SplitUpMessage.MSG_HEAD)) {
					logger.i(this, "Msg with tag: " + msgHeader.getMsgTag() + " is actually 'HEAD' of binary payload.");
					m_binaryPayload = splitUpMessage.getPayload();
					// Obtaining the split message ID
					m_splitMsgID = splitUpMessage.getSplitMsgID();
					return null;
				} else if (bodyPart.equals(SplitUpMessage.MSG_BODY)) {
					if (m_binaryPayload == null) {
						logger.e(this, "Msg with tag: " + msgHeader.getMsgTag() + " is 'BODY' of binary payload but no 'HEAD' was received earlier. Discarding it.");
						return null;
					}
					logger.i(this, "Msg with tag: " + msgHeader.getMsgTag() + " is actually 'BODY' of binary payload. And we have binaryPayload with length: "
							+ m_binaryPayload.length() + " to which this body will be appended to.");
					// Checking to see whether this split message ID
					// is same as what was received for the 'HEAD'
					// part of this message
					if (splitUpMessage.getSplitMsgID().equalsIgnoreCase(m_splitMsgID)) {
						m_binaryPayload += splitUpMessage.getPayload();
					} else {
						logger.e(this, "Split msg ID of the body : " + splitUpMessage.getSplitMsgID() + " doesn't match with that of header that was received earlier: "
								+ m_splitMsgID);
					}
					return null;

				} else {
					logger.i(this, "Split message ");
					if (bodyPart.equals(SplitUpMessage.MSG_TAIL)) {
						if (m_binaryPayload == null) {
							logger.e(this, "Msg with tag: " + msgHeader.getMsgTag() + " is 'TAIL' of binary payload but no 'HEAD' was received earlier. Discarding it.");
							return null;
						}
						logger.i(this, "Msg with tag: " + msgHeader.getMsgTag() + " is actually 'TAIL' of binary payload. And we have binaryPayload with length: "
								+ m_binaryPayload.length() + " to which this body will be appended to.");
						// Checking to see whether this split message ID
						// is same as what was received for the 'HEAD/BODY'
						// part of this message
						if (splitUpMessage.getSplitMsgID().equalsIgnoreCase(m_splitMsgID)) {
							String subString = splitUpMessage.getPayload().substring(0, splitUpMessage.getPayload().length() - 1);
							m_binaryPayload += subString;
							String binaryPayload = m_binaryPayload;
							m_binaryPayload = null;
							m_splitMsgID = "";
							return binaryPayload;
						} else {
							logger.e(this, "Split msg ID of the body : " + splitUpMessage.getSplitMsgID() + " doesn't match with that of header that was received earlier: "
									+ m_splitMsgID);
						}
						return null;
					}
				}

			}

		}
		return msgWithoutSOHEOHChars;
	}

	/**
	 * <p>
	 * Get the m_DatagramSocket mutex. Guard against multiple threads trying to
	 * open or close the socket at the same time
	 * 
	 */
	private void getSocketLock() {
		if (m_DatagramSocketLock == null) {
			m_DatagramSocketLock = new java.util.concurrent.locks.ReentrantLock();
		}

		m_DatagramSocketLock.lock();
	}

	/**
	 * <p>
	 * Release the m_DatagramSocket mutex.
	 * 
	 */
	private void freeSocketLock() {
		if (m_DatagramSocketLock == null) {
			return;
		}

		m_DatagramSocketLock.unlock();
	}

	private void initializeInboundSocket() {

		// wait for configData
		while ((m_AnchorPt.getConfigData() == null) || (m_AnchorPt.getConfigData().getServerPort() == null)) {
			logger.w(this, "configData not set, sleeping for 500ms.");

			try {
				sleep(500);
			} catch (InterruptedException e) {
				logger.w(this, "Excepting thrown trying to sleep. " + UsefulTools.getExceptionStackTrace(e));
			}
		}

		// Create the datagram packet used to receive messages
		m_RcvBuffer = new byte[DEFAULT_DATAGRAM_SIZE];
		m_ReceiveDatagramPacket = new DatagramPacket(m_RcvBuffer, m_RcvBuffer.length);
		m_AnchorPt.setMsgListenerOpened(true);

		m_InetSocketAddress = new InetSocketAddress(Integer.parseInt(LISTENING_PORT));

	}

	public int getSocketHoldCount() {

		if (m_DatagramSocketLock == null) {
			m_DatagramSocketLock = new java.util.concurrent.locks.ReentrantLock();
		}

		int m = m_DatagramSocketLock.getHoldCount();
		m_DatagramSocketLock.getQueueLength();
		boolean n = m_DatagramSocketLock.isLocked();

		return m;
	}

	public int getSocketQueueLength() {

		if (m_DatagramSocketLock == null) {
			m_DatagramSocketLock = new java.util.concurrent.locks.ReentrantLock();
		}

		int m = m_DatagramSocketLock.getHoldCount();
		m = m_DatagramSocketLock.getQueueLength();
		boolean n = m_DatagramSocketLock.isLocked();

		return m;
	}

	public boolean isSocketLocked() {
		if (m_DatagramSocketLock == null) {
			m_DatagramSocketLock = new java.util.concurrent.locks.ReentrantLock();
		}

		int m = m_DatagramSocketLock.getHoldCount();
		m = m_DatagramSocketLock.getQueueLength();
		boolean n = m_DatagramSocketLock.isLocked();

		return n;
	}

	public boolean isInboundSocketOpen() {
		return !isInboundSocketClosed();
	}

	public boolean isInboundSocketClosed() {
		if (m_DatagramSocket == null)
			return true;
		return m_DatagramSocket.isClosed();
	}

	public boolean isInboundSocketBound() {
		if (m_DatagramSocket == null)
			return false;
		return m_DatagramSocket.isBound();
	}

	public void setInboundSocketToBounce(boolean status) {
		if (status == true) {
			m_SocketBounced = false;
		}
		m_BounceInboundSocket = status;
	}

	public boolean getSocketBounced() {
		return m_SocketBounced;
	}

	public boolean openInboundSocket() {

		if (isExitThreadNow()) {
			return false;
		}

		boolean rc = true;

		getSocketLock();
		try {

			if (m_DatagramSocket != null) {

				// test if we are bound before unbinding
				if (isInboundSocketOpen() == true) {
					closeInboundSocket();
				}
			}

			m_DatagramSocket = new DatagramSocket((java.net.SocketAddress) null);
			m_DatagramSocket.bind(m_InetSocketAddress);
			m_DatagramSocket.setSoTimeout(TIMEOUT_DURATION);
			m_DatagramSocket.setReuseAddress(true);
			int recvBufferSize = m_DatagramSocket.getReceiveBufferSize();
			StringBuffer sBuf = new StringBuffer("Inbound Datagram Socket opened on port: ");
			sBuf.append(Integer.parseInt(LISTENING_PORT));
			sBuf.append(",\n at address ");
			sBuf.append(m_InetSocketAddress.getAddress());
			sBuf.append(",\n Received buffer size = ");
			sBuf.append(recvBufferSize);
			sBuf.append(",\n timeout = ");
			sBuf.append(m_DatagramSocket.getSoTimeout());
			sBuf.append(",\n isBound = ");
			sBuf.append(m_DatagramSocket.isBound());
			sBuf.append(",\n isClosed = ");
			sBuf.append(m_DatagramSocket.isClosed());
			sBuf.append(",\n isConnected = ");
			sBuf.append(m_DatagramSocket.isConnected());
			logger.i(this, sBuf.toString());
		} catch (BindException e) {
			// probably already bound; log message
			rc = false;
			logger.e(this, "***ERRROR*** SocketBindException: " + e.getMessage() + "\n" + UsefulTools.getExceptionStackTrace(e));
			UIController.getInstance().showException("Fatal SocketBind Error",
					"Bind error when opening Inbound socket. " + "\n Socket isBound = " + m_DatagramSocket.isBound() + ", isClosed = " + m_DatagramSocket.isClosed()
							+ ", isConnected = " + m_DatagramSocket.isConnected() + ":\n Please restart RMMobile. \n" + e.toString());
		} catch (SocketException e) {
			rc = false;
			logger.e(this, "***ERRROR*** SocketException: " + e.getMessage() + "/n" + UsefulTools.getExceptionStackTrace(e));
			UIController.getInstance().showException("Fatal Socket Error",
					"Socket error when opening Inbound socket. " + "\n Socket isBound = " + m_DatagramSocket.isBound() + ", isClosed = " + m_DatagramSocket.isClosed()
							+ ", isConnected = " + m_DatagramSocket.isConnected() + ":\n Please restart RMMobile. \n" + e.toString());
		} finally {
			freeSocketLock();
		}

		m_SocketBounced = true;
		return rc;
	}

	private boolean receiveInboundMessage(boolean keepReceiving) {

		if (keepReceiving == false) {
			return keepReceiving;
		}

		logger.mi(this, "Entering receiveInboundMessage");
		getSocketLock();
		try {
			m_DatagramSocket.receive(m_ReceiveDatagramPacket);
		} catch (SocketTimeoutException e) {
			logger.mi(this, "InboundMessageSocket timed out on receive.");
			keepReceiving = false;
		} catch (IOException e) {
			logger.mi(this, "InboundMessageSocket IO exception on packet receive.");
			keepReceiving = false;
		} finally {
			freeSocketLock();
		}
		logger.mi(this, "Leaving receiveInboundMessage");
		return keepReceiving;
	}

	/**
	 * <p>
	 * Close the datagram socket used to receive incoming messages.
	 * 
	 */
	public void closeInboundSocket() {
		boolean isClosed = false;
		boolean isBound = false;
		logger.mi(this, "Close incomingMsgListener - datagramConnection.close()");

		if (m_DatagramSocket == null) {
			return;
		}
		getSocketLock();
		try {
			logger.mi(this, "closing datagramConnection");
			m_DatagramSocket.disconnect();
			m_DatagramSocket.close();

			isClosed = m_DatagramSocket.isClosed();
			isBound = m_DatagramSocket.isBound();
			if (isClosed != true || isBound != false) {
				logger.mi(this, "socket remains bound or open: " + "isClosed = " + isClosed + " isBound = " + isBound);
			}
			m_DatagramSocket = null;
		} finally {
			freeSocketLock();
		}
	}

	/*
	 * Set kill switch and close the socket so that run() leaves its receive loop at once and
	 * frees the port for the next listener
	 */
	public void terminateThreadNow() {
		logger.mi(this, "Terminate incomingMsgListener - datagramConnection.close()");
		setExitThreadNow(true);

		if (m_DatagramSocket == null) {
			return;
		}

		logger.mi(this, "closing datagramConnection");
		m_DatagramSocket.close();
	}

	public void setExitThreadNow(boolean exitThreadNow) {
		this.exitThreadNow = exitThreadNow;
	}

	public boolean isExitThreadNow() {
		return exitThreadNow;
	}

	private void addMessageToReceivedMessages(String tag, ReceivedMsgRecord msgRcd) {
		if (m_InboundMessageTags.size() > 100) {
			String removeMsg = (String) m_InboundMessageTags.elementAt(0);
			logger.e(this,
					"Error - InboundMessageListener has more than 100 messages in Inbound buffer. " + "Removing message with tag " + removeMsg
							+ ". This message is lost and will not be processed.");
			m_InboundMessageTags.removeElementAt(0);
			m_IBMsgTags.remove(removeMsg);
		}

		m_InboundMessageTags.addElement(tag);
		m_IBMsgTags.put(tag, msgRcd);
	}

	private boolean isDuplicateMsg(String tag, ReceivedMsgRecord msgRec) {
		// message of this msg tag HAS been received earlier...
		if (m_IBMsgTags.containsKey(tag)) {
			// Checking the CRC of the previously received message record of the
			// same msg TAG with the CRC of the current one.
			// CRC is a signature of the msg!
			ReceivedMsgRecord earlierMsgRec = m_IBMsgTags.get(tag);

			logger.i(this, "MsgTag: " + tag + " has been received before; " + "checking to see if the content of the msg is " + "exactly same as received before as well."
					+ "Msg received earlier with the same tag has CRC: " + earlierMsgRec.getCRC() + " and "
					+ "CRC of current message received: " + msgRec.getCRC());
			if (earlierMsgRec.getCRC() == msgRec.getCRC()) { // msg is same
				msgRec.incrementNumTimesRecvd();
				logger.i(this, "MsgTag: " + tag + " msg: " + msgRec + " is a duplicate message; received: " + msgRec.getNumTimesReceived() + " so ignoring it. "
						+ "Although if it requires to be ACK'ed we have already done so.");
				// Nothing else to do!
				return true;
			}
		}
		return false;
	}


}
