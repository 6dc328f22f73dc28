package com.quatelin.mdcclient.ui.alert;

import com.quatelin.mdcclient.protocol.messages.DispatchMessage;
import com.sun.lwuit.Form;

/**
 * Holds one pending alert: either a dispatch message, or a title and body with an optional form to
 * show once the alert is dismissed. Fields a constructor does not set keep their defaults, which
 * are an empty title and body and a null form and message.
 */
public class EnqueuedAlert {

    private Form m_theForm = null;
    private String m_title = "";
    private String m_body = "";
    private DispatchMessage m_DispatchMsg = null;

    public EnqueuedAlert(DispatchMessage msg) {
        m_DispatchMsg = msg;
    }

    public EnqueuedAlert(String title, String body) {
        m_title = title;
        m_body = body;
    }

    public EnqueuedAlert(String title, String body, Form displayAfterAlert) {
        m_title = title;
        m_body = body;
        m_theForm = displayAfterAlert;
    }

    public String getTitle(){
        return m_title;
    }

    public String getBody(){
        return m_body;
    }

    public Form getDisplayAfterAlert(){
        return m_theForm;
    }

    public DispatchMessage getDispatchMsg() {
        return m_DispatchMsg;
    }
}
