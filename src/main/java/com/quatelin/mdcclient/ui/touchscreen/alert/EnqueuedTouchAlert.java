/*
 * Holds one alert waiting to be shown: either a DispatchMessage, or a title and body with an
 * optional form to show afterwards. Accessors that depend on the message fall back when it is
 * null: no driver response is required, the body serves as the message text, and there is no mail
 * message object.
 */
package com.quatelin.mdcclient.ui.touchscreen.alert;

import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.protocol.messages.DispatchMessage;
import com.sun.lwuit.Form;

public class EnqueuedTouchAlert
{
	private Form m_theForm = null;
	/**
	 * The empty defaults keep the title and body non-null when the dispatch-message constructor is
	 * used.
	 */
	private String m_title = "";
	private String m_body = "";
	/**
	 * Stays null for both title-and-body constructors; every message-based accessor below tests
	 * it.
	 */
	private DispatchMessage m_DispatchMsg = null;
	
	public EnqueuedTouchAlert(DispatchMessage msg)
	{
		m_DispatchMsg = msg;
	}
	
	public EnqueuedTouchAlert(String title, String body)
	{
		m_title = title;
		m_body = body;
	}
	
	public EnqueuedTouchAlert(String title, String body, Form displayAfterAlert)
	{
		m_title = title;
		m_body = body;
		m_theForm = displayAfterAlert;
	}
	

	public String getTitle()
	{
		return m_title;
	}
	
	public String getBody()
	{
		return m_body;
	}
	
	public Form getDisplayAfterAlert()
	{
		return m_theForm;
	}
	
	public DispatchMessage getDispatchMsg()
	{
		return m_DispatchMsg;
	}

	public boolean DriverRespRequired()
	{
		return (m_DispatchMsg==null) ? false : m_DispatchMsg.DriverRespRequired();
	}

	public String Message()
	{
		return (m_DispatchMsg==null) ? m_body : m_DispatchMsg.Message();
	}

	public AbstractMailMessageDO getDispMsgDO()
	{
		return (m_DispatchMsg==null) ? null : m_DispatchMsg.getDispMsgDO();
	}
	
	public boolean isDispatchMessage()
	{
		return (m_DispatchMsg==null) ? false : true;
	}

}
