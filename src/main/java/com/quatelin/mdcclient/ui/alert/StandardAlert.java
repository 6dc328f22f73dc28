/*
 * Shows a modal alert with a title, a text-area body and a single OK command through Dialog's
 * static show call, and shows nothing while the application is paused. It works with
 * UIController's alert queue, where an OK result dequeues the current alert. The four-argument
 * constructor first pushes its own entry to the top of the queue and, when given a form, shows it
 * after OK. actionPerformed applies the same dequeue and follow-up-form logic to commands
 * delivered to this instance.
 */
package com.quatelin.mdcclient.ui.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextArea;
import com.quatelin.mdcclient.ui.interfaces.Alert;
import com.sun.lwuit.Command;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Form;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

public class StandardAlert extends Dialog implements Alert, ActionListener {

    private Command okCommand = new Command(CommandsText.ok());
    private MainAnchorPoint m_AnchorPt;
    private UIController m_theUIController;
    private Command[] m_Commands;
    private String m_title;
    private String m_body;
    private Form m_theForm;
    private Command m_SelectedCommand;

    public StandardAlert(MainAnchorPoint mainAnchor, String title, String body) {
        m_AnchorPt = mainAnchor;
        m_theUIController = UIController.getInstance();
        m_Commands =  new Command[1];
        m_Commands[0] = okCommand;
        m_title = title;
        m_body = body;

        // displayAlert blocks in the static show call and records the chosen command; while paused
        // nothing is shown and m_SelectedCommand stays null, so the queue is left untouched.
        displayAlert();
        addCommand(m_Commands[0]);
        addCommandListener(this);

        if (m_SelectedCommand == okCommand){
            m_theUIController.dequeueAlert();
        }
    }

    public StandardAlert(MainAnchorPoint mainAnchor, String title, String body, Form displayafterAlert) {
        m_AnchorPt = mainAnchor;
        m_theUIController = UIController.getInstance();
        m_Commands =  new Command[1];
        m_Commands[0] = okCommand;
        m_title = title;
        m_body = body;
        m_theForm = displayafterAlert;

        if (!(RMMobile.getInstance().isAppPaused())) {
            m_theForm = displayafterAlert;
            // Pushing the entry before the blocking show and removing it after OK keeps it at the
            // head of the queue while the dialog is up; unlike displayAlert, this path plays no
            // alert sound.
            m_theUIController.enqueueAtTopAlert(new EnqueuedAlert(title, body));
            m_SelectedCommand = show(m_title, new MediumFontTextArea(m_body), m_Commands, 3, null, 0L, null);
        }
        addCommand(m_Commands[0]);
        addCommandListener(this);

        if (m_SelectedCommand == okCommand){
            m_theUIController.dequeueAlert();
            if (m_theForm != null) {
                m_theForm.show();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
            RMLogger.logOutput(getClass().getSimpleName(), "actionPerformed", RMLogger.DEBUG_CAT_INFO);
        }
        // Any command dequeues the alert; the follow-up form is shown only for OK.
        m_theUIController.dequeueAlert();

        if (event.getCommand().equals(okCommand) && m_theForm != null)
            m_theForm.show();
    }

    @Override
    public void displayAlert() {
        if (!(RMMobile.getInstance().isAppPaused())) {
            m_AnchorPt.alertSound();
            m_SelectedCommand = show(m_title, new MediumFontTextArea(m_body), m_Commands, 3, null, 0L, null);
        }
    }

    @Override
    public String getTitle(){
        return m_title;
    }

    public String getBody() {
        return m_body;
    }

    public Form getNextDisplayableForm() {
        return m_theForm;
    }
}
