package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchResponseMessageDO;
import com.quatelin.mdcclient.protocol.messages.ACKMessage;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.DispatchResponseMessage;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The single outstanding request/response exchange with the server. One owner at a time takes it,
 * sends its request, waits for the ACK of that request's tag and/or for a response within the TTL,
 * and releases it. Dispatch responses are kept apart, by request id, since they come after the
 * context has been released.
 */
public class MessageContext
{
	private String m_Owner = "";
	private Thread m_OwnerThread = null;
	private AbstractMessage m_Request = null; // the request the owner waits for
	private long m_Taken = 0;              // when ownership was taken, start of the TTL
	private boolean m_LoginMsg = false;
	private AbstractMessage m_Response = null;
	// echo tags of the latest ACKs received, oldest first; kept across owners so the sender can
	// still match the ACK of a message sent while a task owned the context
	private final LinkedList<Integer> m_ACKedTags = new LinkedList<Integer>();
	private final HashMap<String, DispatchResponseMessage> m_DispatchResponses = new HashMap<String, DispatchResponseMessage>();

	/**
	 * Returns false while someone, the caller included, holds the context. Taking it clears the
	 * previous response and starts the TTL.
	 */
	public synchronized boolean takeOwnership(String owner)
	{
		if (m_Owner.length() > 0)
			return false;
		m_Owner = owner;
		m_OwnerThread = Thread.currentThread();
		m_Request = null;
		m_Response = null;
		m_LoginMsg = false;
		m_Taken = System.currentTimeMillis();
		return true;
	}

	public synchronized void releaseOwnership()
	{
		m_Owner = "";
		m_OwnerThread = null;
		m_LoginMsg = false;
	}

	/** Never null: "" when nobody holds the context. */
	public synchronized String getMsgContextOwner()
	{
		return m_Owner;
	}

	/**
	 * Marks msg as the request the owner waits for, when it is the first ACK-required message
	 * queued by the owning thread since the context was taken.
	 */
	public synchronized void messageQueued(AbstractMessage msg)
	{
		if (m_Request == null && m_OwnerThread == Thread.currentThread() && msg.getHeaderInfo().AckRequired())
			m_Request = msg;
	}

	/** True once the TTL times the retry limit (ConfigData, seconds) has passed since the context was taken. */
	public synchronized boolean ttlExpired()
	{
		ConfigData config = MainAnchorPoint.getAnchor().getConfigData();
		long ttl = (config == null || config.getTTL() <= 0) ? 15 : config.getTTL();
		return System.currentTimeMillis() - m_Taken > ttl * 1000L * (config == null ? 1 : Math.max(1, config.getRetryLimit()));
	}

	public synchronized void setACK(ACKMessage ack)
	{
		m_ACKedTags.add(Integer.valueOf(ack.getMessageEchoTag()));
		if (m_ACKedTags.size() > 100)
			m_ACKedTags.removeFirst();
	}

	/** True when the ACK of the owner's request has arrived. */
	public synchronized boolean validACK()
	{
		return m_Request != null && validACK(m_Request.getMessageTag());
	}

	public synchronized boolean validACK(int messageTag)
	{
		return m_ACKedTags.contains(Integer.valueOf(messageTag));
	}

	/** True when the request was ACKed and its response is still awaited. */
	public synchronized boolean awaitingACK()
	{
		return validACK() && m_Response == null;
	}

	/** The response answers the request too, so the sender no longer waits for its ACK. */
	public synchronized void setResponseMessage(AbstractMessage response)
	{
		m_Response = response;
		if (m_Request != null)
			m_Request.setIgnoreACK(true);
	}

	public synchronized boolean responseReceived()
	{
		return m_Response != null;
	}

	public synchronized AbstractMessage getResponseMessage()
	{
		return m_Response;
	}

	public synchronized void setMessageAsLogInMsg(boolean isLogin)
	{
		m_LoginMsg = isLogin;
	}

	public synchronized boolean isMessageLogingMsg()
	{
		return m_LoginMsg;
	}

	/**
	 * Kept under the id RequestTask waits with: the MUW key for a no-show response, the request
	 * key for a break response.
	 */
	public synchronized void setDispatchResponseMessage(DispatchResponseMessage response)
	{
		DispatchResponseMessageDO r = response.getDispRespMsgDO();
		if (r != null)
			m_DispatchResponses.put(r.getResponseType() == DispatchResponseMessageDO.NO_SHOW_RESP_TYPE ? r.getMUWKeyString() : r.getRequestID(), response);
	}

	public synchronized boolean dispatchResponseReceived(String requestId)
	{
		return m_DispatchResponses.containsKey(requestId);
	}

	public synchronized DispatchResponseMessage getResponseMessage(String requestId)
	{
		return m_DispatchResponses.get(requestId);
	}

	public synchronized DispatchResponseMessage popResponseMessage(String requestId)
	{
		return m_DispatchResponses.remove(requestId);
	}
}
