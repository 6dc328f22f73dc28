/*
 * Collects an administrator password on a form and then either opens admin settings or returns to
 * the previous screen. The constructor builds the masked password field and the Login and Cancel
 * commands, registers the form as its own command listener and shows it at once, so creating an
 * instance is enough to display it. actionPerformed routes each command to cancelPressed or
 * loginPressed.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.AdminSettings;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextField;
import com.sun.lwuit.Command;
import com.sun.lwuit.Form;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

/**
 * This class is a form for the administration to input a password. 
 *
 */
public class AdminPasswordScreen extends Form implements ActionListener {
	
//constants
	public static String ADMIN_PASSWORD = "ADMIN_PASSWORD_PLACEHOLDER";
	
//Instance variables
	private Command m_loginCommand = null;
	private Command m_CancelCommand = null;
	/**
	 * Screen shown on cancel and also passed on to AdminSettings; when it is null, cancel falls
	 * back to the login screen.
	 */
	private Form m_ParentScr = null;
	private MainAnchorPoint m_AnchorPt = null;
	private MediumFontTextField m_passwordField = null;
	private UIController m_UIController;
//Constructor
	public AdminPasswordScreen(MainAnchorPoint anchor, Form parent)
	{	
		super();
		
		this.setTitle(TitlesText.admin());
		m_AnchorPt= anchor;
		m_ParentScr = parent;
		m_UIController = UIController.getInstance();
		this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		m_passwordField = new MediumFontTextField("Password", "", 10, 9);
		// The PASSWORD constraint masks the typed characters.
		m_passwordField.setConstraint(TextArea.PASSWORD);
		
		this.addComponent(UsefulTools.createPair(LabelsText.password(), m_passwordField));
		// The commands are kept in fields so that actionPerformed can tell them apart with equals.
		this.addCommand(m_loginCommand = new Command(CommandsText.login(), 1));
		this.addCommand(m_CancelCommand = new Command(CommandsText.cancel(), 2));
		this.addCommandListener(this);
		this.show();
		
		
	}
//instance methods
	/* (non-Javadoc)
	 * @see com.sun.lwuit.events.ActionListener#actionPerformed(com.sun.lwuit.events.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		// Both checks run independently, and a command that matches neither is ignored.
		if (event.getCommand().equals(m_CancelCommand))
				cancelPressed();
		if (event.getCommand().equals(m_loginCommand))
				loginPressed();
		
	}

	private void cancelPressed()
	{
		// The left container held by UIController is reset before navigating away.
		UIController.getInstance().resetLeftContainer();

		// Logging happens only when DEBUG_FLAG masked with DEBUG_CAT_UI equals 4096.
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI)
				== 4096L)
		{
			RMLogger.logOutput(
					this.getClass().getSimpleName(), "Cancel Pressed",				
					RMLogger.DEBUG_CAT_UI);
		}					
		// With no parent to return to, the login screen is displayed instead.
		if(m_ParentScr == null)
		{
			UIController.getInstance().displayLoginScreen();
		}
		else
		{	 
			m_ParentScr.show();
		}

		
		
	}

	private void loginPressed()
	{
		// The entered text must equal ADMIN_PASSWORD exactly. On a match, a new AdminSettings is
		// created with the same anchor and parent; otherwise an error is reported through
		// UIController.
		if (m_passwordField.getText().equals(AdminPasswordScreen.ADMIN_PASSWORD))
			new AdminSettings(m_AnchorPt, m_ParentScr);
		else
				m_UIController.showException(AlertsText.error(),
						StringsText.invalidPassword());

		
				
		
		
	}

}
