/*
 * Holds one queued alert, which is either a dispatch message or a title and body with an optional
 * screen to show after it. m_DispatchMsg is non-null only for the dispatch kind, and that tells
 * the two kinds apart. The delegating accessors fall back to the body, false or null for plain
 * alerts.
 */
package com.quatelin.mdcclient.ui.screens.alert;

import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.protocol.messages.DispatchMessage;
import com.quatelin.mdcclient.ui.screens.BaseScreen;

public class EnqueuedTouchAlert {

	private BaseScreen m_theForm;
	private String m_title;
	private String m_body;
	private DispatchMessage m_DispatchMsg;

	/**
	 * Title and body are set to empty strings rather than null, so getTitle and getBody never
	 * return null for a dispatch entry.
	 */
	public EnqueuedTouchAlert(DispatchMessage dispatchMessage){
		this.m_theForm = null;
		this.m_title = "";
		this.m_body = "";
		this.m_DispatchMsg = dispatchMessage;
	}
	public EnqueuedTouchAlert(String title, String body)
	{
		this.m_theForm = null;
		this.m_title = title;
		this.m_body = body;
		this.m_DispatchMsg = null;
	}

	/**
	 * The only constructor that takes a screen. Passing null gives the same state as the
	 * two-argument form.
	 */
	public EnqueuedTouchAlert(String title, String body, BaseScreen displayAfterAlert)
	{
		this.m_title = title;
		this.m_body = body;
		this.m_theForm= displayAfterAlert;
		this.m_DispatchMsg = null;
	}
	public String getTitle()
	{
		return this.m_title;
	}

	public String getBody()
	{
		return this.m_body;
	}

	public BaseScreen getDisplayAfterAlert()
	{
		return this.m_theForm;
	}

	public DispatchMessage getDispatchMsg(){
		return this.m_DispatchMsg;
	}
	// If this is a dispatch message, then the following is required
	public boolean DriverRespRequired() {
		return (this.m_DispatchMsg == null) ? false : this.m_DispatchMsg.DriverRespRequired();
	}

	/**
	 * For a dispatch entry the text comes from the DispatchMessage, not from the empty body.
	 */
	public String Message() {
		return (this.m_DispatchMsg == null) ? this.m_body : this.m_DispatchMsg.Message();
	}
	
	public AbstractMailMessageDO getDispMsgDO(){
		return (this.m_DispatchMsg == null) ? null : this.m_DispatchMsg.getDispMsgDO();
	}
	public boolean isDispatchMessage(){
		return (this.m_DispatchMsg != null);
	}
}
