/*
 * Shows an ID and PIN form for swapping drivers: the login button starts a LoginTask marked as a
 * swap, with the last odometer reading, the authorised vehicle and the latest GPS fix, and this
 * dialog listens for its result. A successful login closes the dialog and refreshes WhatsNextPane
 * and the info pane, while an error only rebuilds WhatsNextPane and leaves the dialog open.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.interfaces.LoginListener;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.tasks.LoginTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.containers.panes.WhatsNextPane;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.GridLayout;

/** This dialog handles the login of a purely ID and PIN combo. This is to be used for swapping drivers.
 * 
 */
public class DriverSwapDialog extends Dialog implements ActionListener,LoginListener{
	private MediumLabel m_ID;
	private MediumTextField m_IDField;
	private Container m_IDLayout;
	
	private MediumLabel m_PIN;
	private MediumTextField m_PINField;
	private Container m_PINLayout;
	
	private MediumButton m_Login;
	private MediumButton m_Cancel;
	private Container m_Buttons;
	

	
/**
 * Taken at the end of the constructor and used to log exceptions thrown while starting a login.
 */
private RMLogger m_RMLogger;

	public DriverSwapDialog()
	{
		super();
		
		this.setTitle(TitlesText.login());
		m_ID = new MediumLabel("ID");
		m_IDField = new MediumTextField(null,null,10,TextArea.NUMERIC);
		m_IDLayout = new Container(new BorderLayout());
		m_IDLayout.addComponent(BorderLayout.WEST, m_ID);
		m_IDLayout.addComponent(BorderLayout.EAST, m_IDField);
		
		m_PIN = new MediumLabel("PIN");
		m_PINField = new MediumTextField(null,null,10,TextArea.NUMERIC);
		m_PINLayout = new Container(new BorderLayout());
		m_PINLayout.addComponent(BorderLayout.WEST, m_PIN);
		m_PINLayout.addComponent(BorderLayout.EAST, m_PINField);
		
		m_Login = new MediumButton(ButtonText.login());
		m_Login.addActionListener(this);
		m_Cancel = new MediumButton(ButtonText.cancel());
		m_Cancel.addActionListener(this);
		
		
		m_Buttons = new Container(new BorderLayout());
		m_Buttons.addComponent(BorderLayout.WEST, m_Login);
		m_Buttons.addComponent(BorderLayout.EAST, m_Cancel);
		
		this.setLayout(new GridLayout(2,1));
		this.setScrollable(false);
		this.addComponent(m_IDLayout);
		this.addComponent(m_PINLayout);
		this.addComponent(m_Buttons);
		
		m_RMLogger = RMLogger.getInstance();
		
		
		
	}

	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource().equals(m_Login)){
			// Any exception thrown while building or starting the login task is logged rather than
			// passed on; the dialog stays open.
			try{
			loginPressed();
			}catch(Exception e){
				if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
		            m_RMLogger.log(this, "Driver swap login failed: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		        }
			}
		}
		else if(ae.getSource().equals(m_Cancel)){
			cancelPressed();
		}
	}

	private void loginPressed() {
	
		String id = m_IDField.getText();
		

		
		// The raw field text is passed as entered; the outcome arrives later through onLoggedIn or
		// onError on this dialog.
		LoginTask loginTask = new LoginTask().initialize(id,m_PINField.getText(),MainAnchorPoint.getAnchor().getLastOdometerString(),
				MainAnchorPoint.getAnchor().getAuthVehicle(), GPSManager.getLatestGPS(),false);
		loginTask.isSwap(true);
		loginTask.addLoginListener(this);
		loginTask.execute();
		//log driver swap login attempts
		RMLogger.getInstance().f(this.getClass(), "Driver swap attempted with id: "+ id);
	}
	
	/**
	 * Same request as loginPressed but with caller-supplied credentials instead of the text
	 * fields, and without the attempt log entry.
	 */
	private void autoLogin(String id, String pin) {
		
		LoginTask loginTask = new LoginTask().initialize(id,pin,MainAnchorPoint.getAnchor().getLastOdometerString(),
				MainAnchorPoint.getAnchor().getAuthVehicle(), GPSManager.getLatestGPS(),false);
		loginTask.isSwap(true);
		loginTask.addLoginListener(this);
		loginTask.execute();
		
	}


	private void cancelPressed() {
		this.dispose();
	}

	public void onLoggedIn() {
		// Closes the dialog first, then rebuilds the central container of WhatsNextPane and
		// refreshes the tab screen's info pane.
		this.dispose();
		
		WhatsNextPane.getInstance().getCentralContainer().build();
		TabScreen.getInstance().getInfoPane().refresh();
	}

	public void onError() {
		// On error the dialog is not disposed, so the user can correct the fields and try again.
		WhatsNextPane.getInstance().getCentralContainer().build();
	}
}
