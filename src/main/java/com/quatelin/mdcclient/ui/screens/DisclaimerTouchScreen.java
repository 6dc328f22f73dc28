package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.plaf.Border;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Start-up screen showing the disclaimer text. Its OK button leads to the login or configuration
 * settings screen, and its Exit command closes the application.
 */
public class DisclaimerTouchScreen extends BaseScreen implements ActionListener {
	private Container m_centralPanel;

	ActionListener m_theActionListener = null;
	private Command m_ExitCmd;

	public DisclaimerTouchScreen() {
		setTitle(TitlesText.rmmobile());

		// Add the Exit command onto the menu.
		m_ExitCmd = new Command(CommandsText.exit(), 3);
		addCommand(m_ExitCmd);

		// Register the command listener
		addCommandListener(this);

		// Built in the constructor after the Exit command and this listener are registered, so the
		// commands work once the screen exists.
		initScreen();
	}

	/**
	 * Called only when a command is selected from the menu. This routine uses
	 * the passed-in command itself to decide which process to perform.
	 * 
	 * @param evt
	 *            The command that was selected by the user.
	 */
	public void actionPerformed(ActionEvent evt) {
		UIController.getInstance().resetLeftContainer();
		// Use the source of the command to determine what the user wants done
		if (evt.getCommand().equals(m_ExitCmd)) {
			RMMobile.getAnchor().exitApplication(
					this.getClass().getSimpleName() + " Exit Command");
		}

	}

	/**
	 * Initialize the contents of this UI screen. This function creates the
	 * left and central panels and places them on the screen.
	 */
	public void initScreen() {
		// Logging is gated by bit 0x1000 of RMLogger.DEBUG_FLAG; with that bit clear nothing is
		// written.
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
			RMLogger.logOutput(getClass().getSimpleName(), "initScreen called",
					RMLogger.DEBUG_CAT_UI);
		}
		// An exception leaves the screen with whatever was added before it was thrown. It reaches
		// the log only when bit 0x1000 is set.
		try {
			// create elements of the screen
			setupLeftPanel();
			createCentralPanel();

			setLayout(new BorderLayout());
			// left
			this.addComponent(BorderLayout.WEST,
					(Container) m_leftPanel);
			// center
			this.addComponent(BorderLayout.CENTER, getCentralPanel());

		} catch (Exception err) {
			StringWriter sw = new StringWriter();
			err.printStackTrace(new PrintWriter(sw));
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
				RMLogger.logOutput(this.getClass().getSimpleName(),
						"error in initScreen:",
						RMLogger.DEBUG_CAT_UI);
				RMLogger.logOutput(this.getClass().getSimpleName(),
						sw.toString(), RMLogger.DEBUG_CAT_UI);

			}
		}

		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
			RMLogger.logOutput(getClass().getSimpleName(), "initScreen completed",
					RMLogger.DEBUG_CAT_UI);
		}
	}

	/**
	 * @return the m_centralPanel
	 */
	public Container getCentralPanel() {
		// Created on first use, so createCentralPanel and initScreen add to the same container.
		// After preDispose clears it, a new empty container is returned.
		if (null == m_centralPanel) {
			m_centralPanel = new Container();
		}
		return m_centralPanel;
	}

	/**
	 * This routine sets up the LeftPanel of the disclaimer screen, with an OK
	 * action button; all buttons are greyed out.
	 */
	public void setupLeftPanel() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
			RMLogger.logOutput(getClass().getSimpleName(), "setupLeftPanel called",
					RMLogger.DEBUG_CAT_UI);
		}
		try {

			// setup action button
			getLeftPanel().resetButtons();
			getLeftPanel().setActionButtonText(ButtonText.ok());
			// The OK button starts greyed out like the others; updateScreen restores its default
			// attributes.
			getLeftPanel().getActionBtn().setGreyedOutBtnAttributes();
			// go through all the navigation buttons and grey them out
			getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
			getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
			getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
			getLeftPanel().getScrNavBtn().setGreyedOutBtnAttributes();
			getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();

            // handle presses of the left panel's action button
            m_leftPanel.setActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent actionEvent) {  
                	UIController.getInstance().resetLeftContainer();
                	// Only the action button leads on. A press from any other left-panel button
                	// just resets the left container.
                	if (actionEvent.getSource().equals(m_leftPanel.getActionBtn())) {
                		OKPressed();
                    }
                }
            });
            
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
				RMLogger.logOutput(this.getClass().getSimpleName(),
						"error creating left panel:",
						RMLogger.DEBUG_CAT_UI);
				RMLogger.logOutput(this.getClass().getSimpleName(),
						sw.toString(), RMLogger.DEBUG_CAT_UI);
			}
		}
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
			RMLogger.logOutput(getClass().getSimpleName(), "setupLeftPanel completed",
					RMLogger.DEBUG_CAT_UI);
		}
	}

	public void setupTopPanel() {
	}

	public void createCentralPanel() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
			RMLogger.logOutput(getClass().getSimpleName(),
					"createCentralPanel called",
					RMLogger.DEBUG_CAT_UI);
		}
		try {
			TextArea ta = new TextArea(LabelsText.disclaimer());
			
			ta.setEditable(false);
			ta.getStyle().setAlignment(LEFT);
			ta.getStyle().setBgTransparency(0);
			ta.getSelectedStyle().setBgTransparency(0);
			Font customFont = Font.createSystemFontSize(Font.FACE_SYSTEM,
					Font.STYLE_BOLD, Font.SIZE_LARGE);
			// The same font and empty border go on the unselected, selected and current styles, so
			// the text looks the same with or without focus.
			ta.getUnselectedStyle().setFont(customFont);
			ta.getSelectedStyle().setFont(customFont);
			ta.getStyle().setFont(customFont);
			ta.getUnselectedStyle().setBorder(Border.createEmpty(), false);
			ta.getSelectedStyle().setBorder(Border.createEmpty(), false);
			ta.getStyle().setBorder(Border.createEmpty(), false);
			getCentralPanel().addComponent(ta);
			
			// The form itself does not scroll; only the central panel scrolls vertically. A long
			// disclaimer scrolls while the left panel stays in place.
			this.setScrollable(false);
			this.getCentralPanel().setScrollableY(true);

		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
				RMLogger.logOutput(this.getClass().getSimpleName(),
						"error creating central panel:",
						RMLogger.DEBUG_CAT_UI);
				RMLogger.logOutput(this.getClass().getSimpleName(),
						sw.toString(), RMLogger.DEBUG_CAT_UI);
			}
		}
	}

	/**
	 * This routine handles the acknowledgement of the disclaimer, and moves on
	 * to the login screen if the configuration is complete, or to the
	 * configuration settings screen otherwise.
	 */
	private void OKPressed() {
		UIController.getInstance().resetLeftContainer();
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
			RMLogger.logOutput(getClass().getSimpleName(),
					"Disclaimer Acknowledged!",
					RMLogger.DEBUG_CAT_UI);
		}
		

		// getConfigData and see if all the necessary properties are filled.  If so, display the LoginScreen
		// if not, display the ConfigurationScreen
		//get the necessary information from the ConfigData
		ConfigData oConfig = RMMobile.getAnchor().getConfigData();
		if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)	{
			RMLogger.logOutput(getClass().getSimpleName(), "Retrieving RMMobile's configuration data", 
					RMLogger.DEBUG_CAT_FLOW);
		}
		// Exactly seven entries counts as loaded. Null or any other length triggers a second
		// attempt through retrieveAppConfigurationData.
		String appSettings[] = oConfig.propertiesLoaded();
		if ( appSettings != null && appSettings.length == 7) {
			//everything is fine, go on
		} else {
			// something didn't work
			appSettings = oConfig.retrieveAppConfigurationData();
		}
		// if appSettings has non-null values throw up login screen, 
		// else throw up configurations screen
		if( appSettings != null && appSettings.length == 7) {
			// check to see if all the names have been filled in
			if (oConfig.isConfigurationComplete()) {
				//go right to the login screen
				UIController.getInstance().displayLoginScreen();
			} else {
				//have the user fill it in
				UIController.getInstance().displayConfigSettingsScreen();
				UIController.getInstance().showException(AlertsText.warning(), StringsText.unconfigured());
			}
			// clean up
			preDispose();
		}else {
			//something didn't work, throw up the configurations screen
			UIController.getInstance().displayConfigSettingsScreen();
			// On this path preDispose is not called, so this screen keeps its panels, commands and
			// listener.
			UIController.getInstance().showException(AlertsText.warning(), StringsText.unconfigured());
		}

	}

	public void updateScreen() {
		// enable action button
		getLeftPanel().getActionBtn().setDefaultAttributes();
		m_leftPanel.revalidate();
		this.revalidate();
	}

	/**
	 * Leaves the screen with no children, commands or command listener, and with both panel
	 * references null.
	 */
	public void preDispose() {
		m_leftPanel = null;
		m_centralPanel = null;
		this.setUnselectedStyle(null);
		this.removeCommandListener(this);
		this.removeAllCommands();
		this.removeAll();

	}

	/**
	 * Back does nothing here; the driver leaves only through OK or Exit.
	 */
	@Override
	public void backPressed() {
		
	}
}
