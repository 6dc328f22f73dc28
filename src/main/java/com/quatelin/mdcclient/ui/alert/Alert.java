/*
 * Holds one alert: either a plain title and body, or a dispatch message under a fixed title, with
 * the unused part left null.
 */
package com.quatelin.mdcclient.ui.alert;

import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;

public class Alert {
	private final DispatchMessageDO m_MailMessage;
	private final String m_Title;
	private final String m_Body;

	public Alert(String title, String body) {
		m_Body = body;
		m_Title = title;
		m_MailMessage = null;
	}

	/**
	 * The body stays null here, so the dispatch message carries all the content.
	 */
	public Alert(DispatchMessageDO message) {
		m_MailMessage = message;
		m_Title = "Dispatch Alert";
		m_Body = null;
	}

	public DispatchMessageDO getMailMessage() {
		return m_MailMessage;
	}

	public String getTitle() {
		return m_Title;
	}

	public String getBody() {
		return m_Body;
	}

	/**
	 * Null parts print as "null", e.g. a dispatch alert gives "Title: Dispatch Alert Body: null
	 * Message: ...".
	 */
	public String toString() {
		StringBuffer info = new StringBuffer();

		info.append("Title: ").append(m_Title);
		info.append(" Body: ").append(m_Body);
		info.append(" Message: ").append(m_MailMessage);
		return info.toString();
	}
}
