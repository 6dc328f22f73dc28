/*
 * A modeless dialog that shows a title, a body text area and an OK button, with an OK command as a
 * second way to close it, plus an optional form to show once it is dismissed. Pressing the OK
 * button runs okPressed through the button's own listener, which tells UIController to dequeue the
 * alert, disposes the dialog and shows the follow-up form. The dialog also listens for commands in
 * actionPerformed. There, the OK command dequeues the alert and shows the form without calling
 * dispose. An event whose source is the OK button disposes the dialog and shows the form without
 * dequeuing. displayAlert plays the alert sound before showing the dialog.
 */
package com.quatelin.mdcclient.ui.touchscreen.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextArea;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Form;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

public class StandardTouchAlert extends Dialog implements ActionListener
{

	/**
	 * A one-element array holding okCommand, filled in setupAlert.
	 */
	private Command[] m_Commands;
    private Command okCommand;

	private Container m_ContainerBtn;

	private MediumFontButton m_OKButton;
	private Command m_SelectedCommand;

	private MainAnchorPoint m_AnchorPt;

	private UIController m_theUIController;
	
	private String m_title;
	private String m_body;
	private Form m_theForm;
	
	public StandardTouchAlert(MainAnchorPoint mainAnchor, String title, String body)
	{
	    // okCommand must exist before setupAlert runs, because setupAlert registers it with the
	    // dialog.
	    okCommand = new Command(CommandsText.ok());
	    m_AnchorPt = mainAnchor;
	    m_theUIController = UIController.getInstance();
	    m_title = title;
	    m_body = body;
		
		setupAlert();
	}
		
	public StandardTouchAlert(MainAnchorPoint mainAnchor, String title, String body, Form displayafterAlert)
	{
	    okCommand = new Command(CommandsText.ok());
	    m_AnchorPt = mainAnchor;
	    m_theUIController = UIController.getInstance();
	    m_title = title;
	    m_body = body;
	    m_theForm = displayafterAlert;
		
		setupAlert();
	}
	
	public void actionPerformed(ActionEvent event) 
	{
		m_AnchorPt.logInfo("StandardTouchAlert", "actionPerformed");
		if (event == null)
		{
			m_AnchorPt.logFlow("StandardTouchAlert", "actionPerformed - event==null");
			return;
		}
		else
		{
			m_AnchorPt.logFlow("StandardTouchAlert", "actionPerformed - event!=null");
			// The source is checked first, and the command is only looked at for events that do
			// not come from the OK button.
			if(event.getSource().equals(m_OKButton)) { 
				m_AnchorPt.logFlow("StandardTouchAlert", "event.getSource().equals(m_OKButton)");
				dispose();
				if(m_theForm != null){
					m_AnchorPt.logFlow("StandardTouchAlert", "m_theForm!=null");
					m_theForm.show();
				}
				else
				{
					m_AnchorPt.logFlow("StandardTouchAlert", "m_theForm==null");
				}
			}else if (event.getCommand().equals(okCommand)) {
				// This path dequeues the alert and shows the form but does not call dispose
				// itself.
				m_AnchorPt.logFlow("StandardTouchAlert", "event.getCommand().equals(okCommand))");
				m_theUIController.dequeueAlert();
				if(m_theForm != null)
					m_theForm.show();
			}
		}
	}

	public void displayAlert(){
		// The sound plays first; showModeless then returns without blocking.
		m_AnchorPt.alertSound();
		showModeless();
	}
	
	public String getTitle()
	{
		return m_title;
	}
	
	public String getBody()
	{
		return m_body;
	}
	
	public Form getNextDisplayableForm()
	{
		return m_theForm;
	}
	
	private void okPressed()
	{
		m_AnchorPt.logUI("StandardTouchAlert", "okPressed");
		// The order is: dequeue the alert, dispose the dialog, then show the follow-up form if
		// there is one.
		m_theUIController.dequeueAlert();
		
		dispose();
		
		if(m_theForm != null){
			m_AnchorPt.logFlow("StandardTouchAlert", "okPressed - m_theForm!=null");
			m_theForm.show();
		}
	}
	
	private void setupAlert()
	{
		m_AnchorPt.logInfo("StandardTouchAlert", "setupAlert");
		m_ContainerBtn = new Container();
		
		m_Commands = new Command[1];

		m_Commands[0] = okCommand;

		addCommand(m_Commands[0]);

		// Events from okCommand reach actionPerformed through this registration.
		addCommandListener(this);

		m_OKButton = new MediumFontButton(ButtonText.ok());
		
		// Button presses go to okPressed through this separate listener, not to actionPerformed.
		m_OKButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				okPressed();
			}
		});
        
		m_ContainerBtn.setLayout(new BorderLayout());
		m_ContainerBtn.addComponent(BorderLayout.CENTER, m_OKButton);

		// The vertical box stacks the components in the order they are added: the text area on top
		// and the button container below it.
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		setTitle(m_title);

		addComponent(new MediumFontTextArea(m_body));

		addComponent(m_ContainerBtn);

	}
	
}
