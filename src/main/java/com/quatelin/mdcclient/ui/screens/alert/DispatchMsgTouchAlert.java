/*
 * Shows an incoming dispatch message as a dialog and turns the driver's choice into a reply. The
 * constructor files the message in the mailbox, builds the layout through setupAlert, and picks
 * Yes/No, OK or Dismiss according to whether and how a response is required. It shows the dialog
 * unless the app is paused, and displayAlert can show it later as a standard dialog with the same
 * commands. Button clicks arrive in actionPerformed and command choices in displayAlert; both lead
 * to the four pressed handlers. OK, Yes and No go through processResponse, which dequeues the
 * alert, queues a DriverResponseMessage and, only if that succeeds, stores the answer on the
 * mailbox record.
 */
package com.quatelin.mdcclient.ui.screens.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.DispatchMessage;
import com.quatelin.mdcclient.protocol.messages.DriverResponseMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextArea;
import com.quatelin.mdcclient.ui.interfaces.TouchAlert;
import com.quatelin.mdcclient.ui.screens.MailBoxTouchScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Style;

import java.util.Date;

public class DispatchMsgTouchAlert extends Dialog implements TouchAlert, ActionListener{
	
	private MainAnchorPoint m_AnchorPt;
	private DispatchMessage m_DispatchMsg;
	private UIController m_theUIController;

    /**
     * Commands for the chosen response mode, with one entry for OK or Dismiss and two for Yes/No;
     * displayAlert passes this array to Dialog's static show.
     */
    private Command m_Commands[]; 
    private Command m_YesCommand; 
    private Command m_NoCommand; 
    private Command m_OKCommand; 
    private Command m_DismissCommand;
    private String m_AlertBody;
    /**
     * Command returned by the dialog in displayAlert. It is compared by reference with the four
     * command fields, so only the command objects built in the constructor can match.
     */
    private Command m_SelectedCommand;
    private Container m_ContainerBtn;
    private MediumFontButton m_BtnOK;
    private MediumFontButton m_BtnDismiss;
    private MediumFontButton m_BtnYes;
    private MediumFontButton m_BtnNo;
    private MediumFontButton m_BtnSelected;

	// Adds the message to the mailbox and, unless it is hidden, builds and shows the dialog
	// with the buttons the message asks for.
	public DispatchMsgTouchAlert(MainAnchorPoint anchorPoint, DispatchMessage dispatchMsg){

		m_AnchorPt = anchorPoint;
		m_DispatchMsg = dispatchMsg;
		m_theUIController = UIController.getInstance();
    	m_AlertBody = m_DispatchMsg.Message();    	

    	// The mailbox entry is added before the hidden-message check, so a message that never gets
    	// a dialog still appears in the mailbox.
    	MailBoxTouchScreen.getInstance().addMessage(m_DispatchMsg.getDispMsgDO());
    	
    	// Messages beginning with "Your message" are not displayed to the user.
    	if(m_AlertBody.startsWith("Your message") == false){

	    	// Must run before the branches below, because it creates m_ContainerBtn and the
	    	// buttons they add to it.
	    	setupAlert();
	    	
	    	if (m_DispatchMsg.DriverRespRequired()) {
	    		// A message that needs a response is answered either with 'yes' and 'no', or with 'ok'.
	    		if(m_DispatchMsg.YesNoResponse()){ 
	        		m_YesCommand = new Command(CommandsText.yes(), 1);
	        		m_NoCommand = new Command(CommandsText.no(), 2);
	
	        		m_ContainerBtn.addComponent(BorderLayout.WEST, m_BtnYes);
	        		m_ContainerBtn.addComponent(BorderLayout.EAST, m_BtnNo);
	        		
	        		// The commands of the other modes are set to null, so the reference checks
	        		// against m_SelectedCommand can only match the yes/no pair. Each check first
	        		// requires a non-null selection, so a null field never matches.
	        		m_DismissCommand = null;
	        		m_OKCommand = null;
	        		m_BtnDismiss = null;
	        		m_BtnOK = null;
	        		
	        		m_Commands = new Command[2];
	                m_Commands[0] = m_YesCommand;
	                m_Commands[1] = m_NoCommand;
	                // While the app is paused the dialog is not shown here. The commands are still
	                // added below, so displayAlert can present the alert later.
	                if(RMMobile.getInstance().isAppPaused()==false){
	                	show();
	                }
	    		}
	    		else{

	        		m_OKCommand = new Command(ButtonText.ok(), 1);
	        		m_ContainerBtn.addComponent(BorderLayout.CENTER, m_BtnOK);
	        		
	        		m_DismissCommand = null;
	        		m_NoCommand = null;
	        		m_YesCommand = null;

	        		m_Commands = new Command[1];
	                m_Commands[0] = m_OKCommand;
	                if(RMMobile.getInstance().isAppPaused()==false){
	                	show();
	                }
	    		}
	    	}
	    	else{
	    		m_DismissCommand = new Command(CommandsText.dismiss(), 1);
        		
        		m_ContainerBtn.addComponent(BorderLayout.CENTER, m_BtnDismiss);

        		m_OKCommand = null;
        		m_NoCommand = null;
        		m_YesCommand = null;

        		m_Commands = new Command[1];
                m_Commands[0] = m_DismissCommand;
                if(RMMobile.getInstance().isAppPaused()==false){
                	show();
                }
	    	}

    		// adding all the commands created above to the dialog so that the dialog displays them
	        for (int ii = 0; ii<m_Commands.length; ii++) {
	        	addCommand(m_Commands[ii]);
	        }
	        // Adds this instance as a command listener, but actionPerformed only reacts when the
	        // event source equals one of the four buttons.
	        addCommandListener(this);

	        // Execute the selected command from the list of commands added to the dialog
	        if(m_SelectedCommand != null && m_SelectedCommand == m_DismissCommand){
	        	dismissPressed();
	        }
	        if(m_SelectedCommand != null && m_SelectedCommand == m_OKCommand){
	        	okPressed();
	        }
	        if(m_SelectedCommand != null && m_SelectedCommand == m_YesCommand){
	        	yesPressed();
	        }
	        if(m_SelectedCommand != null && m_SelectedCommand == m_NoCommand){
	        	noPressed();
	        }

    	}
	}
	
	// If driver presses dismiss button
    private void dismissPressed(){
		// Logging guard: the line is written only when DEBUG_FLAG, masked with the category,
		// equals the value compared here.
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L){
			RMLogger.logOutput(this.getClass().getSimpleName(), "Dequeue the alert, since it is processed; no need to save it", RMLogger.DEBUG_CAT_INFO);
		}
		// Dismiss only closes the dialog. Nothing is sent and no answer is stored in the mailbox.
		this.dispose();
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L){
			RMLogger.logOutput(this.getClass().getSimpleName(), "Dismiss Command Pressed", RMLogger.DEBUG_CAT_UI);
		}
    }

    // If driver presses OK button
    private void okPressed(){
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L){
			RMLogger.logOutput(this.getClass().getSimpleName(), "OK Command Pressed", RMLogger.DEBUG_CAT_UI);
		}

		// Send the OK response and record it in the mailbox
		this.processResponse(DriverResponseMessage.OK, DriverResponseMessage.OK);
    }

    // If driver presses YES button
    private void yesPressed(){
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L){
			RMLogger.logOutput(this.getClass().getSimpleName(), "Processing YES command.", RMLogger.DEBUG_CAT_UI);
		}
		// Send the YES response and record it in the mailbox
		this.processResponse(DriverResponseMessage.YES, DriverResponseMessage.YES);
    }

    // If driver presses NO button
    private void noPressed(){
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L){
			RMLogger.logOutput(this.getClass().getSimpleName(), "Processing NO command.", RMLogger.DEBUG_CAT_UI);
		}
		// Send the NO response and record it in the mailbox
		this.processResponse(DriverResponseMessage.NO, DriverResponseMessage.NO);
    }

    // Builds the dialog layout, the message text and all response buttons; the constructor
    // decides which of the buttons are shown.
    private void setupAlert(){
    	// A BorderLayout lets a single button sit in CENTER while Yes and No take WEST and EAST.
    	m_ContainerBtn = new Container(new BorderLayout());
    	
    	// A vertical box puts the message text above the button row.
    	setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    	
    	m_BtnYes = new MediumFontButton(ButtonText.yes());
    	m_BtnNo = new MediumFontButton(ButtonText.no());
    	m_BtnOK = new MediumFontButton(ButtonText.ok());
    	m_BtnDismiss = new MediumFontButton(ButtonText.dismiss());
    	
    	// Every button gets a listener, but only the buttons the constructor adds to
    	// m_ContainerBtn are visible and can be pressed.
    	m_BtnYes.addActionListener(this);
    	m_BtnNo.addActionListener(this);
    	m_BtnOK.addActionListener(this);
    	m_BtnDismiss.addActionListener(this);
    	
    	setTitle("dispatch");
    	MediumFontTextArea mfta = new MediumFontTextArea(m_AlertBody);
    	Style style = mfta.getStyle();
    	// red text
    	style.setFgColor( -65536, true );
    	mfta.setStyle(style);
    	addComponent(mfta);
    	addComponent(m_ContainerBtn);
    }
    
    
    /**
     * Matches the event source against each button with equals, closes the dialog, then runs the
     * matching handler. A null event is only logged.
     */
    public void actionPerformed(ActionEvent event) {
    	
    	if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L){
			RMLogger.logOutput(this.getClass().getSimpleName(), "actionPerformed", RMLogger.DEBUG_CAT_INFO);
		}
    	// Close the dialog and handle whichever button was pressed
    	if(event==null){
    		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
    			RMLogger.logOutput(this.getClass().getSimpleName(), "actionPerformed - event == null", RMLogger.DEBUG_CAT_FLOW);
    		}
    	}
    	else{
    		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
				RMLogger.logOutput(this.getClass().getSimpleName(), "actionPerformed - event !=null", RMLogger.DEBUG_CAT_FLOW);
			}
			// equals(null) is false, so a button field that the constructor set to null can never
			// match here.
			if(event.getSource().equals(m_BtnDismiss)){
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "event.getSource().equals(m_BtnDismiss)", RMLogger.DEBUG_CAT_FLOW);
				}
				this.dispose();
				dismissPressed();
			}else if(event.getSource().equals(m_BtnOK)){
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "event.getSource().equals(m_BtnOK)", RMLogger.DEBUG_CAT_FLOW);
				}
				this.dispose();
				okPressed();
			}else if(event.getSource().equals(m_BtnYes)){
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "event.getSource().equals(m_BtnYes)", RMLogger.DEBUG_CAT_FLOW);
				}
				this.dispose();
				yesPressed();
			}else if(event.getSource().equals(m_BtnNo)){
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "event.getSource().equals(m_BtnNo)", RMLogger.DEBUG_CAT_FLOW);
				}
				
				this.dispose();
				noPressed();
			}
    	}
    }
    
    /**
     * Returns true only when the reply was queued. It returns false if the device ID is null, if
     * the outbound manager refuses the message, or if building it throws WirelessClientException.
     * The two parameters allow the value sent to differ from the value stored, but every caller
     * passes the same constant for both.
     */
    private boolean processResponse(int responseToDispatch, int responseToSaveInMailbox){
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L){
			RMLogger.logOutput(this.getClass().getSimpleName(), "Dequeue the alert, since it is processed; no need to save it", RMLogger.DEBUG_CAT_INFO);
		}
    	// The alert leaves the UI controller's queue before anything is sent, so it is dequeued
    	// even when the steps below fail.
    	m_theUIController.dequeueAlert();

    	String deviceId = m_AnchorPt.getConfigData().getDeviceID();
    	if (deviceId == null) {
			String errMsg = "Error while processing DispatchMessage - deviceId is null; configData has not been initialized.";
			if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L){
				RMLogger.logOutput(this.getClass().getSimpleName(), errMsg, RMLogger.DEBUG_CAT_ERROR);
			}
			return false;
    	} 

    	try {
    		// The reply has a header with the next message tag, the current time, the dispatch's
    		// InstanceID, the chosen response and the latest GPS fix from GPSManager.
    		DriverResponseMessage driverResp = new DriverResponseMessage(
    				new HeaderInfo(deviceId, MessageFormatter.DRIVERRESPONSEMSG, MessageFormatter.getNextMessageTag(), true, m_AnchorPt), 
    				new EventTimeInfo(new Date(), "0"), 
    				m_DispatchMsg.InstanceID(),
    				responseToDispatch, 
    				GPSManager.getLatestGPS(m_AnchorPt));

			if (!m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(driverResp, false)) {
				String errMsg = "Error while processing DispatchMessage - unable to queue DriverResponseMessage.";
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L){
					RMLogger.logOutput(this.getClass().getSimpleName(), errMsg, RMLogger.DEBUG_CAT_ERROR);
				}
				return false;
			}
		} catch (WirelessClientException e) {
			String msg = "Unable to send message. \n" + UsefulTools.getExceptionStackTrace(e);
			// This error is logged without the category guard that the other log calls use.
			RMLogger.logOutput(this.getClass().getSimpleName(), msg, RMLogger.DEBUG_CAT_ERROR);
			e.printStackTrace();				
			return false;
		}

		// The answer is recorded only once the response has been queued.
		m_DispatchMsg.getDispMsgDO().setAnswer(responseToSaveInMailbox);

    	return true;    	
    }
    
    /**
     * Shows the message through Dialog's static show with the prepared command array and passes
     * the returned command to the same handlers, matched by reference. A null result causes no
     * action.
     */
    public void displayAlert(boolean soundAlert) {
    	
		// The sound plays only when the caller asks for it.
		if (soundAlert) {
			m_AnchorPt.alertSound();
		}

    	m_SelectedCommand = show(TitlesText.dispatch(), new MediumFontLabel(m_AlertBody), m_Commands, Dialog.TYPE_INFO, null, 0, null);
    	if(m_SelectedCommand != null){
    		if(m_SelectedCommand == m_DismissCommand){
    			dismissPressed();
    		}else if(m_SelectedCommand == m_OKCommand){
    			okPressed();
    		}else if(m_SelectedCommand == m_YesCommand){
    			yesPressed();
    		}else if(m_SelectedCommand == m_NoCommand){
    			noPressed();
    		}
    	}
	}

}
