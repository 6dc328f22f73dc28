package com.quatelin.mdcclient.framework.listener;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.debug.EchoDebugIgnore;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.RSAEncryptionUtil;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.permanentstorage.device.StoreForwardHelper;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.DriverResponseMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.PTTMessage;
import com.quatelin.mdcclient.protocol.messages.RMPBinarySignatureMessage;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptItem;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.AbstractAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The outbound queue to the dispatch server, with store-and-forward. OutboundMessageSender, started
 * with the first change, sends it in order as UDP datagrams to ConfigData's server IP and port;
 * a message asking for an ACK stays at the head until the server ACKs its tag.
 */
public class OutboundMessageManager implements EchoDebugIgnore
{
	final LinkedBlockingDeque<AbstractMessage> m_Queue = new LinkedBlockingDeque<AbstractMessage>();
	final LinkedBlockingQueue<DatagramPacket> m_Datagrams = new LinkedBlockingQueue<DatagramPacket>();
	/** Counts changes, so the sender waits only when nothing changed while it was sending. */
	volatile int m_Changes = 0;
	private OutboundMessageSender m_Sender = null;
	private final ArrayList<AbstractMessage> m_Signatures = new ArrayList<AbstractMessage>();

	/** The older screens' way to the anchor's outbound queue. */
	public static OutboundMessageManager getInstance()
	{
		return MainAnchorPoint.getAnchor().getOutboundMsgMgr();
	}

	public boolean enqueueOutboundMsg(AbstractMessage msg)
	{
		return msg != null && queue(msg, false);
	}

	/**
	 * With sendNow the message goes ahead of the queue. Returns false when it was not queued.
	 */
	public boolean enqueueOutboundMsg(AbstractMessage msg, boolean sendNow) throws WirelessClientException
	{
		if (msg == null)
			throw new WirelessClientException("No message to queue.");
		return queue(msg, sendNow);
	}

	private boolean queue(AbstractMessage msg, boolean sendNow)
	{
		MainAnchorPoint.getAnchor().m_MsgCntxt.messageQueued(msg);
		boolean queued = sendNow ? m_Queue.offerFirst(msg) : m_Queue.offerLast(msg);
		changed();
		return queued;
	}

	/** Wakes the sender, starting it first if it is not running. */
	synchronized void changed()
	{
		if (m_Sender == null)
		{
			m_Sender = new OutboundMessageSender(this);
			m_Sender.start();
		}
		m_Changes++;
		notifyAll();
	}

	/** The frame of msg as a datagram to the server, RSA-encrypted when device property 0x100 is set. */
	DatagramPacket toDatagram(AbstractMessage msg) throws Exception
	{
		ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
		byte[] data = msg.formatMessage().getBytes(MainAnchorPoint.getCharset());
		if ((config.getDeviceProperties() & 0x100L) == 0x100L)
			data = RSAEncryptionUtil.getInstance().encryptBlocksWithPadding(data, config.getPublicKey());
		return new DatagramPacket(data, data.length, InetAddress.getByName(config.getServerIP()), Integer.parseInt(config.getServerPort()));
	}

	/** Sent ahead of every queued message (the listener's ACKs). */
	public void addDatagramToSend(DatagramPacket datagram)
	{
		m_Datagrams.offer(datagram);
		changed();
	}

	public boolean isOutboundMsgQueueEmpty()
	{
		return m_Queue.isEmpty();
	}

	public int getOutboundQueueSize()
	{
		return m_Queue.size();
	}

	public AbstractMessage retrieveHeadOfQueue()
	{
		return m_Queue.peekFirst();
	}

	public void clearOutboundMsgQueue()
	{
		m_Queue.clear();
		changed();
	}

	/** Before a new login: drops everything of the previous session except logoffs. */
	public void purgeNonPertinentOutboundMessageQueue()
	{
		m_Queue.removeIf(m -> m.getMessageCode() != MessageFormatter.LOGOFFMSG);
		changed();
	}

	public void purgeGpsNTimeSyncOutboundMessageQueue()
	{
		m_Queue.removeIf(m -> m.getMessageCode() == MessageFormatter.INBOUNDSTATUSMSG
				|| m.getMessageCode() == MessageFormatter.CMD_TIMESYNC_REQUEST_MSGCODE);
		changed();
	}

	/**
	 * Frees the message context for the task that asks (callers check it is held by the sender or
	 * by themselves). The sender takes the context only when it first sends a message, so it does
	 * not take it back for the message it still resends.
	 */
	public void makeOBSenderReleaseOwnership()
	{
		MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
	}

	/** Keeps the unsent messages for the next start; on exit the queue is emptied and the sender stopped. */
	public void storeUnsentMessages(boolean isFinishing)
	{
		for (AbstractMessage m : m_Queue)
			m.formatMessage();
		new StoreForwardHelper(MainAnchorPoint.getAnchor()).store(m_Queue);
		if (isFinishing)
		{
			m_Queue.clear();
			synchronized (this)
			{
				if (m_Sender != null)
					m_Sender.interrupt();
				m_Sender = null;
			}
		}
	}

	/** Queues the messages stored at the last exit (StoreForwardHelper enqueues them here) and starts the sender. */
	public void loadUnsentMessages()
	{
		new StoreForwardHelper(MainAnchorPoint.getAnchor()).retrieve();
		changed();
	}

	/** The driver's answer (DriverResponseMessage OK/YES/NO) to a mailbox message. */
	public void enqueueDriverResponseMessage(int answer, DispatchMessageDO message)
	{
		queue(new DriverResponseMessage(new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
				MessageFormatter.DRIVERRESPONSEMSG, MessageFormatter.getNextMessageTag(), true),
				new EventTimeInfo(new Date()), message.getMessageInstanceID(), answer, GPSManager.getLatestGPS()), false);
	}

	/** One frame of a push-to-talk stream, sent at once. */
	public void sendPTTMessage(byte[] content, int streamState, int streamID, int sequenceNumber, int streamKind, int streamFlags,
			int sampleRate, int sampleSizeInBits, int numberOfChannels, String signDesignator, String endianDesignator)
	{
		try
		{
			addDatagramToSend(toDatagram(new PTTMessage(new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
					MessageFormatter.CMD_STREAM_MSGCODE, MessageFormatter.getNextMessageTag(), false), content, streamState, streamID,
					sequenceNumber, streamKind, streamFlags, sampleRate, sampleSizeInBits, numberOfChannels, signDesignator, endianDesignator)));
		}
		catch (Exception e)
		{
			RMLogger.getInstance().ptt(this, "Unable to send PTT message: " + e);
		}
	}

	/**
	 * Builds a binary signature message for each signature captured in the prompts. Those of a
	 * stop (muw given) wait for sendSignatureMessage after its departure; the others go at once.
	 */
	public void queueSignatureMessage(ArrayList<PromptContainer> prompts, int level, ManifestUnitOfWorkDO muw)
	{
		synchronized (m_Signatures)
		{
			for (PromptContainer prompt : prompts)
				for (AbstractAnswer answer : prompt.getAnswers())
					if (answer instanceof SignatureAnswer && ((SignatureAnswer) answer).getFile() != null)
					{
						((SignatureAnswer) answer).setMetadata(level, prompt.getPromptItem().getID(), muw);
						m_Signatures.add(new RMPBinarySignatureMessage(new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
								MessageFormatter.CMD_SINGPRESB_MSGCODE, MessageFormatter.getNextMessageTag(), true), (SignatureAnswer) answer));
					}
		}
		if (muw == null)
			sendSignatureMessage();
	}

	/** The older screens' form: the signatures among the prompt items' answers, sent at once. */
	public void sendSignatureMessage(FareItemArrayList prompts, int level, ManifestUnitOfWorkDO muw)
	{
		synchronized (m_Signatures)
		{
			for (PromptItem prompt : prompts)
				if (prompt.getAnswer() instanceof SignatureAnswer && ((SignatureAnswer) prompt.getAnswer()).getFile() != null)
				{
					((SignatureAnswer) prompt.getAnswer()).setMetadata(level, prompt.getPrompt().getKey(), muw);
					m_Signatures.add(new RMPBinarySignatureMessage(new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
							MessageFormatter.CMD_SINGPRESB_MSGCODE, MessageFormatter.getNextMessageTag(), true), (SignatureAnswer) prompt.getAnswer()));
				}
		}
		sendSignatureMessage();
	}

	public void sendSignatureMessage()
	{
		synchronized (m_Signatures)
		{
			for (AbstractMessage m : m_Signatures)
				queue(m, false);
			m_Signatures.clear();
		}
	}
}
