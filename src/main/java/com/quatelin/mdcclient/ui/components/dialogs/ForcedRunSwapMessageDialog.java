/*
 * Shows a prompt that asks the driver to confirm logging out of another vehicle, with Cancel and
 * Continue buttons in a row below a centred, read-only message. Button presses come back to this
 * dialog as its own action listener and are told apart by event source. Continue starts the
 * caller's canned-message task and then closes. Cancel closes and replaces the screen with a new
 * login pane.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.tasks.CannedMessageTask;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.alert.AlertController;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.containers.panes.LoginPane;
import com.quatelin.mdcclient.ui.components.textareas.RMTextArea;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Font;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.plaf.Border;

public class ForcedRunSwapMessageDialog extends Dialog
	implements
		ActionListener {
	
	/**
	 * Supplied by the caller and run only when Continue is pressed, once for each press.
	 */
	private CannedMessageTask m_runSwapMessageTask;
	
	private MediumButton m_Continue;
	private MediumButton m_Cancel;
	private Container m_Buttons;
	
	public ForcedRunSwapMessageDialog(CannedMessageTask runSwapMessageTask) {
		m_runSwapMessageTask = runSwapMessageTask;
		
		setTitle( "Run Swap Request: Stale Driver Session(s) Detected. " );
		RMTextArea messageLbl = new RMTextArea(
				"Please press Continue to log out of the other vehicle");
		

		messageLbl.setEditable(false);
		// The message area cannot take focus, so focus moves only between the two buttons.
		messageLbl.setFocusable(false);
		messageLbl.getStyle().setBorder(Border.createEmpty());
		Font headerFont = Font.createSystemFontScaled(Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM, Font.FACE_SYSTEM);
		messageLbl.getStyle().setFont(headerFont, false);
		messageLbl.getStyle().setAlignment(RMTextArea.CENTER, false);

		m_Continue = new MediumButton(ButtonText.continueBtn());
		m_Continue.addActionListener(this);
		
		m_Cancel = new MediumButton(ButtonText.cancel());
		m_Cancel.addActionListener(this);
		
		m_Buttons = new Container(new BorderLayout());
		// BorderLayout pins Cancel to the left edge and Continue to the right edge of the bottom
		// row.
		m_Buttons.addComponent(BorderLayout.WEST, m_Cancel);
		m_Buttons.addComponent(BorderLayout.EAST, m_Continue);
		
		setLayout(new BorderLayout());
		setScrollable(false);
		addComponent(BorderLayout.CENTER, messageLbl);
		addComponent(BorderLayout.SOUTH, m_Buttons);

	}

	public void actionPerformed(ActionEvent event) {
		// Events from any other source are ignored.
		if (event.getSource().equals(m_Continue)) {
			continuePressed();
		} else if (event.getSource().equals(m_Cancel)) {
			cancelPressed();
		} 
	}
	
	private void continuePressed() {
		// The task is started before the dialog is disposed. The empty Void array is passed
		// because the task takes no arguments.
		m_runSwapMessageTask.execute(new Void[]{});		
		this.dispose();
	}
	
	private void cancelPressed() {
		// The dialog is disposed first, so the new LoginPane is shown without this dialog still
		// over it.
		this.dispose();
		UIController.getInstance().show(new LoginPane());
	}
	
	
	private void showQueuedAlerts() {
		// A failure while displaying alerts is logged as a warning with the exception text and is
		// not passed on to the caller.
		try {
			AlertController.getInstance().displayAlerts();
		} catch (Exception e) {
			RMLogger.getInstance().w(
					this,
					"Exception thrown attempting to display Alerts "
							+ e.toString());
		}
	}


}
