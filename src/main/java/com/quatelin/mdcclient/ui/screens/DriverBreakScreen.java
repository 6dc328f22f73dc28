package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.driver.tasks.DriverActionTask;
import com.quatelin.mdcclient.framework.listitem.BreakTypeListItem;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.renderers.listcell.ListItemRenderer;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextField;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Form;
import com.sun.lwuit.List;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Date;

/**
 * This class implements the UI screen for getting a driver break action
 *
 */
public class DriverBreakScreen extends Form implements ActionListener
{
	private Command m_SendCommand = null,
	                m_CancelCommand = null;
	
	private MainAnchorPoint m_AnchorPt;
	/**
	 * This screen is shown again on cancel, on escape, or after a break by request.
	 */
	private Form m_parentScr;
	private Command m_HelpCommand;
	private MediumFontTextField m_Odometer;
	private List m_BreakTypeList;
																	
	/**
	 * Default constructor.  This routine creates the UI elements and lays
	 * them out on the screen.
	 * 
	 * @param anchorPt the MainAnchorPoint belonging to this application
	 * @param parentScr the screen to return to
	 */
	public DriverBreakScreen(MainAnchorPoint anchorPt, final Form parentScr)
	{
		//set the title
		this.setTitle(TitlesText.dbreak());
		this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		// store off our arguments
		m_AnchorPt = anchorPt;
		m_parentScr = parentScr;
		
		//set up commands
		this.m_HelpCommand = new Command(CommandsText.help(), 3);
		this.addCommand(this.m_HelpCommand);
		m_SendCommand = new Command(CommandsText.select(), 1);
        this.addCommand(m_SendCommand);
        m_CancelCommand = new Command(CommandsText.cancel(), 2);
        this.addCommand(m_CancelCommand);
 
		//create the components
		// determine if the odometer should be truncated
		if ( m_AnchorPt.truncateOdometer()) {
			m_Odometer = new MediumFontTextField("Odometer", m_AnchorPt.getLastOdometerString(), 7, TextArea.NUMERIC);
		} else {
			m_Odometer = new MediumFontTextField("Odometer", m_AnchorPt.getLastOdometerString(), 7, 8);
		}
		
		//create the rest of the interface
		this.addComponent(UsefulTools.createPair(LabelsText.odometer(), m_Odometer));
		MediumFontButton sendBtn = new MediumFontButton(ButtonText.send());
		sendBtn.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent ae) {
				sendPressed();
			}
		});
		MediumFontButton cancelBtn = new MediumFontButton(ButtonText.cancel());
		cancelBtn.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent ae) {
				cancelPressed();
			}
		});
		// breakList returns null unless more than one break type is configured, so with zero or
		// one type no list is shown. Each call builds a new container.
		if ( breakList() != null ) { this.addComponent(breakList());}
		final Container btnContainer = new Container(new BorderLayout());
		btnContainer.addComponent(BorderLayout.WEST, cancelBtn);
		btnContainer.addComponent(BorderLayout.EAST, sendBtn);
		this.addComponent(btnContainer);
		this.addCommandListener(this);
		
		// Constructing this screen also displays it.
		this.show();

	}
	// builds the break type list, only when more than one break type is configured
	private Container breakList() {
		Container breakPnl = null;
		if (m_AnchorPt.getConfigData().getBreakTypeList() != null && m_AnchorPt.getConfigData().getBreakTypeList().length > 1) {
			breakPnl = new Container(new BorderLayout());
		    List breakTypeList = new List(m_AnchorPt.getConfigData().getBreakTypeList());
		    breakTypeList.setListCellRenderer(new ListItemRenderer());
		    //get rid of the selection color
		    breakTypeList.getStyle().setBgTransparency(0);
		    //change the orientation to vertical
		    breakTypeList.setOrientation(List.VERTICAL);
		    breakPnl.addComponent(BorderLayout.CENTER, breakTypeList);
		    m_BreakTypeList = breakTypeList;
            breakPnl.setScrollable(false);
		    
		}
		return breakPnl;
	}
	/**
	 * This method is called when a selection from the command menu is made
	 */
	public void actionPerformed(final ActionEvent ae)
	{
		// Use the source of the command to determine what the user wants done
		if (ae.getCommand().equals(m_CancelCommand)) 
		{
			// The three checks are independent; at most one command matches.
			cancelPressed();
		}
		if (ae.getCommand().equals(m_SendCommand)) 
		{
			sendPressed();
		}
		if (ae.getCommand().equals(m_HelpCommand)) 
        {
			// The help screen returns to this screen.
			UIController.getInstance().setCurrentScreen
                    (new HelpScreen(m_AnchorPt, this, HelpScreen.DRIVER_BREAK_SCREEN));
        }

	}
	/**
	 * This routine creates and sends an Event message for the break.
	 */
	private void sendPressed()
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)	
		{
			RMLogger.logOutput(getClass().getSimpleName(), "Processing send command.", RMLogger.DEBUG_CAT_UI);
		}
		// The odometer text goes into the event time as typed. Empty or non-numeric text makes
		// Double.parseDouble throw NumberFormatException; the stored odometer is then left as it
		// was and the break handling goes on.
		EventTimeInfo eventTimeInfo = new EventTimeInfo(new Date(), m_Odometer.getText());
	    try {
	        m_AnchorPt.setOdometer(Double.parseDouble(m_Odometer.getText()));
	    } catch (NumberFormatException e) {
	        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
	            RMLogger.logOutput(getClass().getSimpleName(), "Odometer reading is not a number; odometer not updated", RMLogger.DEBUG_CAT_WARN);
	        }
	    }
	    // the context is the key of the break type chosen in the list (shown for more than one type)
	    DriverActionInfo driverActionInfo = new DriverActionInfo(DriverActionInfo.ACTION_TYPE_ON_BREAK,
		                                                         m_BreakTypeList != null ? ((BreakTypeListItem) m_BreakTypeList.getSelectedItem()).getKey() : 0,
		                                                         eventTimeInfo.getEventTimeSecondsHexString());
		ConfigData oConfig = m_AnchorPt.getConfigData();
		// with a single break type configured, use it as the action context
		if( oConfig.getBreakTypeList() != null && oConfig.getBreakTypeList().length == 1 ) {
			// No list is shown for a single break type, so the context is set here without any
			// selection.
			driverActionInfo.setActionContext(0);
		}
	    // the break is either a request or a command; a command goes
	    // immediately to the login screen
		if ( oConfig.getLogonResponse().isBreakRequest()) {
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)	{
				RMLogger.logOutput(getClass().getSimpleName(), "Break is configured to be by request - not yet implemented.", RMLogger.DEBUG_CAT_FLOW);
			}
			// For a request nothing is sent; the driver is only returned to the parent screen.
			m_parentScr.show();
		} else {
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)	{
				RMLogger.logOutput(getClass().getSimpleName(), "DriverBreakScreen: Break is a command, not a request.", RMLogger.DEBUG_CAT_FLOW);
			}
			// The break is sent and the driver marked logged out before the login screen opens.
			// The login screen receives the break's DriverActionInfo, so the next login ends
			// this break.
			try {
				new DriverActionTask(m_AnchorPt, eventTimeInfo, driverActionInfo).perform();
			} catch (Exception e) {
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
					RMLogger.logOutput(getClass().getSimpleName(), "Break command failed to execute", RMLogger.DEBUG_CAT_WARN);
				}
			}
			m_AnchorPt.setDriverAsLoggedIn(false);
			//call login screen again
            UIController.getInstance().displayLoginScreen(driverActionInfo);
            
		}

		
	}
	
	
	/**
	 * This routine cancels the enter message routine and reverts back to the 
	 * invoking screen.
	 */
	private void cancelPressed()
	{
		// Cancel neither sends anything nor changes the stored odometer.
		m_parentScr.show();
	}
	/**
	 * This method is called when a key is pressed on the device's keyboard;
	 * key code 27 (escape) cancels the screen.
	 */
	public void keyPressed(final int iKeyCode)
	{
		// Default key handling runs first; key code 27 then also cancels.
		super.keyPressed(iKeyCode);
		switch (iKeyCode)
		{
			case 27:
				cancelPressed();
				break;
		}
	}
}
