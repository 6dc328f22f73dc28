package com.quatelin.mdcclient.framework.listener;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.EchoDebugIgnore;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.MessageContext;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * The sending thread of OutboundMessageManager. Sends the listener's datagrams first, then the
 * head of the queue. A message asking for an ACK stays at the head until its tag is ACKed (or its
 * response arrives), resent every TTL seconds. If the message context is free when such a message
 * is first sent, the sender holds it under this class's name until the ACK releases it, for at
 * most TTL x retry limit; after that the message is resent only every TTL x retry limit.
 */
public class OutboundMessageSender extends Thread implements EchoDebugIgnore
{
	private static final String NAME = OutboundMessageSender.class.getSimpleName();
	private final OutboundMessageManager m_Manager;
	private DatagramSocket m_Socket = null;
	private final RMLogger m_Logger = RMLogger.getInstance();

	public OutboundMessageSender(OutboundMessageManager manager)
	{
		super(NAME);
		m_Manager = manager;
		setDaemon(true);
	}

	@Override
	public void run()
	{
		try
		{
			while (!isInterrupted())
			{
				int seen = m_Manager.m_Changes;
				long wait;
				do
				{
					DatagramPacket datagram;
					while ((datagram = m_Manager.m_Datagrams.poll()) != null)
						send(datagram);
					wait = sendHead();
				} while (wait < 0);
				synchronized (m_Manager)
				{
					if (seen == m_Manager.m_Changes)
						m_Manager.wait(wait);
				}
			}
		}
		catch (InterruptedException e)
		{
			m_Logger.f(this, "Outbound message sender stopped.");
		}
		finally
		{
			if (m_Socket != null)
				m_Socket.close();
		}
	}

	/** Handles the head of the queue; returns the ms to wait (0 = until a change), or -1 to go on at once. */
	private long sendHead()
	{
		AbstractMessage msg = m_Manager.m_Queue.peekFirst();
		ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
		if (msg == null)
			return 0;
		if (config == null || config.getServerPort() == null)
			return 500;
		MessageContext context = MainAnchorPoint.getAnchor().m_MsgCntxt;
		long now = System.currentTimeMillis(), last = msg.getLastSentMiliseconds();
		long ttl = 1000L * (config.getTTL() > 0 ? config.getTTL() : 15), round = ttl * Math.max(1, config.getRetryLimit());
		boolean hold = msg.getHeaderInfo().AckRequired() && !msg.hasBeenPurged();
		if (last != 0 && (!hold || context.validACK(msg.getMessageTag())))
		{
			m_Manager.m_Queue.remove(msg);
			return -1;
		}
		if (last != 0)
		{
			boolean exhausted = now - msg.getFirstSentMiliseconds() >= round;
			if (exhausted && NAME.equals(context.getMsgContextOwner()))
				context.releaseOwnership();
			long due = last + (exhausted ? round : ttl) - now;
			if (due > 0)
				return Math.min(due, 100);
			m_Logger.mo(this, "Resending message with tag " + msg.getMessageTag() + ", no ACK yet.");
		}
		else if (hold && context.takeOwnership(NAME))
			context.messageQueued(msg);
		boolean sent = false;
		try
		{
			sent = send(m_Manager.toDatagram(msg));
		}
		catch (Exception e)
		{
			m_Logger.e(this, "Unable to send message with tag " + msg.getMessageTag() + ": " + e);
		}
		if (sent || hold)
			msg.setLastSentMiliseconds(now);
		return sent ? -1 : 1000;
	}

	private boolean send(DatagramPacket datagram)
	{
		try
		{
			if (m_Socket == null)
				m_Socket = new DatagramSocket();
			m_Socket.send(datagram);
			m_Logger.mo(this, "Sent " + datagram.getLength() + " bytes to " + datagram.getAddress() + ":" + datagram.getPort());
			return true;
		}
		catch (Exception e)
		{
			m_Logger.e(this, "Unable to send datagram: " + e);
			if (m_Socket != null)
				m_Socket.close();
			m_Socket = null;
			return false;
		}
	}
}
