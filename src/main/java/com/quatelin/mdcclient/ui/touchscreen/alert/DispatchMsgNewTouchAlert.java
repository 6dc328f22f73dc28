package com.quatelin.mdcclient.ui.touchscreen.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.FileNames;
import com.quatelin.mdcclient.notification.RMNotifications;
import com.quatelin.mdcclient.protocol.messages.DriverResponseMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextArea;
import com.quatelin.mdcclient.ui.screens.MailBoxTouchScreen;
import com.sun.lwuit.Form;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.GridLayout;
import com.sun.lwuit.plaf.Style;

import java.util.Date;
import java.util.Vector;

/**
 * Full-screen alert that queues dispatch messages and pages through them. The left panel holds
 * Prev and Next plus the reply buttons for the alert currently shown.
 */
public class DispatchMsgNewTouchAlert extends Form implements TouchAlert
{
	private LeftContainer m_leftPanel;
	private LeftContainerButton m_BtnYesOKDismiss;		//Yes/OK/Dismiss
	private LeftContainerButton m_BtnNoDismissAll;		//No/DismissAll
	private LeftContainerButton m_BtnNext;
	private LeftContainerButton m_BtnPrev;

	private ActionListener m_ALYesOKDismiss;
	private ActionListener m_ALNo;

	private MainAnchorPoint m_AnchorPt;
	private MediumFontTextArea m_Alert;

	private EnqueuedTouchAlert m_currentAlert;
	private Vector<EnqueuedTouchAlert> m_DispatchMessages;

	public DispatchMsgNewTouchAlert(MainAnchorPoint anchor)
	{
		m_AnchorPt = anchor;
	}

	/**
	 * The first message builds the vector, buttons and layout. Later messages only rebuild the
	 * reply buttons. The new message always becomes the current alert and is appended last.
	 */
	public synchronized void addMessage(EnqueuedTouchAlert msg)
	{		
		// Must be set before buttonSetup or updateButtons, because both pick the reply buttons
		// from the current alert.
		m_currentAlert = msg;
		if (m_DispatchMessages == null)
		{
			m_DispatchMessages = new Vector<EnqueuedTouchAlert>();
			buttonSetup();
			setupAlert();
		}
		else
			updateButtons();

		m_DispatchMessages.add(msg);
		// Runs again after the add, since the alert only has a position once it is in the vector.
		updatePosition();

		if (m_currentAlert.isDispatchMessage())
		{
			MailBoxTouchScreen.getInstance(m_AnchorPt).addMessage(m_currentAlert.getDispMsgDO());
		}

		updateText(m_currentAlert.Message());

		// Do not display the alert if the screen is off.
		// Instead, show it when the device is turned back on
		if (!UIController.getInstance().isScreenOff())
		{ 

			displayAlert(false);
		}
		alert();
	}

	/**
	 * Swaps the reply buttons for the ones the current alert needs. Prev and Next stay in place.
	 */
	public synchronized void updateButtons()
	{
        if (m_currentAlert != null)
        {
            if(m_BtnNoDismissAll != null)
            {
                    m_leftPanel.removeComponent(m_BtnNoDismissAll);
                    m_BtnNoDismissAll.removeActionListener(m_ALNo);
            }

           // Listeners are detached along with the buttons, so an old button still held elsewhere
           // no longer acts on this alert.
           m_leftPanel.removeComponent(m_BtnYesOKDismiss);
           m_BtnYesOKDismiss.removeActionListener(m_ALYesOKDismiss);

            if(m_currentAlert.DriverRespRequired())
                    setupDriverResponse();
            else
                    setupNoResponse();

            updatePosition();
            revalidate();
        }
	}

	/**
	 * Expects m_currentAlert to be set. Prev and Next are added first, so they take the first grid
	 * cells and the reply buttons follow them.
	 */
	private void buttonSetup()
	{
		if(m_leftPanel == null)
			m_leftPanel = new LeftContainer(new GridLayout(LeftContainer.ALERT_LEFT_PANEL_NUM_ITEMS, LeftContainer.LEFT_PANEL_NUM_COLUMN), m_AnchorPt);

		m_BtnPrev = new LeftContainerButton(ButtonText.prev());
		m_BtnNext = new LeftContainerButton(ButtonText.next());

		m_BtnPrev.addActionListener(new ActionListener() {
			public void actionPerformed(com.sun.lwuit.events.ActionEvent evt) {
				printUI("PREV Command Pressed");
				prevPressed();
			}
		});

		m_BtnNext.addActionListener(new ActionListener() {
			public void actionPerformed(com.sun.lwuit.events.ActionEvent evt) {
				printUI("NEXT Command Pressed");
				nextPressed();
			}
		});

		m_leftPanel.addComponent(m_BtnPrev);
		m_leftPanel.addComponent(m_BtnNext);

		if(m_currentAlert.DriverRespRequired())
			setupDriverResponse();
		else
			setupNoResponse();
	}

	/**
	 * Yes/No alerts get two buttons. Other reply-required alerts get a single OK.
	 */
	private void setupDriverResponse()
	{
		if(m_currentAlert.getDispatchMsg().YesNoResponse())
		{
			m_BtnYesOKDismiss = new LeftContainerButton(ButtonText.yes());
			m_BtnNoDismissAll = new LeftContainerButton(ButtonText.no());

			m_ALYesOKDismiss = new ActionListener(){
				public void actionPerformed(com.sun.lwuit.events.ActionEvent evt) {
					printUI("YES Command Pressed");
					yesPressed();
				}
			};
			m_ALNo = new ActionListener() {
				public void actionPerformed(com.sun.lwuit.events.ActionEvent evt) {
					printUI("NO Command Pressed");
					noPressed();}
			};

			m_BtnYesOKDismiss.addActionListener(m_ALYesOKDismiss);
			m_BtnNoDismissAll.addActionListener(m_ALNo);

			m_leftPanel.addComponent(m_BtnYesOKDismiss);
			m_leftPanel.addComponent(m_BtnNoDismissAll);
		}
		else
		{
			m_BtnYesOKDismiss = new LeftContainerButton(ButtonText.ok());
			m_ALYesOKDismiss = new ActionListener(){
				public void actionPerformed(com.sun.lwuit.events.ActionEvent evt) {
					printUI("OK Command Pressed");
					okPressed();
				} 
			}; 
			m_BtnYesOKDismiss.addActionListener(m_ALYesOKDismiss); 
			m_leftPanel.addComponent(m_BtnYesOKDismiss);
		}
	}

	private void setupNoResponse()
	{
		m_BtnYesOKDismiss = new LeftContainerButton(ButtonText.dismiss()); 
		m_ALYesOKDismiss = new ActionListener(){
			public void actionPerformed(com.sun.lwuit.events.ActionEvent evt) {
				printUI("Dismiss Command Pressed");
				dismissPressed();
			}
		}; 
		m_BtnYesOKDismiss.addActionListener(m_ALYesOKDismiss); 
		m_leftPanel.addComponent(m_BtnYesOKDismiss);

	}

	/**
	 * Expects buttonSetup to have built m_leftPanel.
	 */
	public void setupAlert()
	{
		setLayout(new BorderLayout());
		this.addComponent(BorderLayout.WEST, m_leftPanel);

		m_Alert = new MediumFontTextArea("");
		// To set the text color of TextArea Control - red
		Style style = m_Alert.getStyle();
		style.setFgColor(0xffff0000, true);
		m_Alert.setStyle(style);
		// The same style is used for selected and unselected states, so the text stays red when it
		// gains or loses focus.
		m_Alert.setSelectedStyle(style);
		m_Alert.setUnselectedStyle(style);
		m_Alert.setScrollVisible(true);
		addComponent(BorderLayout.CENTER, m_Alert);

		setTitle(FileNames.dispatch());
	}

	/**
	 * With one message or none left, the whole alert is torn down. Otherwise the view first moves
	 * to a neighbour and then the old alert is removed, because navigation finds its place by
	 * indexOf of the current alert.
	 */
	private synchronized void dismissPressed()
	{		
	    //remove from OPennotifications queue as you are moving on.
	    printINFO("Dequeue the alert, since it is processed; no need to save it");
	   	RMNotifications.DismissNotification();
		
		if (m_DispatchMessages.size() <= 1) 
		{ 
			if (m_currentAlert != null)
			{ 
				preDispose();
			} 
		} 
		else
		{
			int pos = m_DispatchMessages.indexOf(m_currentAlert);
			
			// Example with 3 messages: if the current alert is at index 2, Prev moves to index 1,
			// index 2 is removed and the title reads "2 of 2". If it is at index 0, Next moves to
			// index 1, index 0 is removed and the title reads "1 of 2".
			EnqueuedTouchAlert alert = m_currentAlert;

			//If it's last message, pressed Previous - else pressed Next.
			if ( pos == m_DispatchMessages.size()-1 )
				prevPressed();
			else
				nextPressed();
				
			m_DispatchMessages.remove(alert);

			updatePosition();
		}
	}

	/**
	 * Reply codes are OK 0, Yes 1, No 2. The same value goes to dispatch and to the mailbox.
	 */
	private void okPressed()
	{
		printINFO("Processing OK command");
		processResponse(DriverResponseMessage.OK, DriverResponseMessage.OK);
	}

	private void yesPressed()
	{
		printINFO("Processing YES command.");
		processResponse(DriverResponseMessage.YES, DriverResponseMessage.YES);
	}

	private void noPressed()
	{
		printINFO("Processing NO command.");
		processResponse(DriverResponseMessage.NO, DriverResponseMessage.NO);
	}

	private void nextPressed()
	{
		printINFO("Processing NEXT command.");

		//Get currentAlert position
		int pos = m_DispatchMessages.indexOf(m_currentAlert) + 1;

		if(pos < m_DispatchMessages.size())
		{
			m_currentAlert = m_DispatchMessages.get(pos);
			updateText(m_currentAlert.Message());
			updatePosition();
			updateButtons();
		}

		return;
	}

	private void prevPressed()
	{
		printINFO("Processing PREV command.");

		//Get currentAlert position
		int pos = m_DispatchMessages.indexOf(m_currentAlert) - 1;

		if(pos >= 0)
		{
			m_currentAlert = m_DispatchMessages.get(pos);
			updateText(m_currentAlert.Message());
			updatePosition();
			updateButtons();
		}
		return;
	}

	/**
	 * Returns false when there is no device id or the enqueue fails. In both cases the alert stays
	 * current and in the queue.
	 */
	private boolean processResponse(int responseToDispatch, int responseToSaveInMailbox)
	{
		//remove from OPennotifications queue as you are moving on.
		printINFO("Dequeue the alert, since it is processed; no need to save it");
		// The notification is cleared before the send is attempted, whatever the outcome.
		RMNotifications.DismissNotification();

		// Attempt to queue the response message in the
		// outbound message manager.
		String deviceId = m_AnchorPt.getConfigData().getDeviceID();
		boolean result = true;
		if (deviceId == null)
		{
			result = false;
			String errMsg = "Error while processing DispatchMessage - deviceId is null; configData has not been initialized.";
			printERROR(errMsg);
		}

		else if (!m_AnchorPt.getOutboundMsgMgr()
				.enqueueOutboundMsg(
						new DriverResponseMessage(new HeaderInfo(
								deviceId, MessageFormatter.DRIVERRESPONSEMSG,
								MessageFormatter.getNextMessageTag(), true, m_AnchorPt), new EventTimeInfo(
								new Date(), "0"), m_currentAlert.getDispatchMsg().InstanceID(), responseToDispatch, GPSManager
								.getLatestGPS(m_AnchorPt)), false))
		{
			String errMsg = "Error while processing DispatchMessage - unable to queue DriverResponseMessage.";
			printERROR(errMsg);
			result = false;
		}
		else
		{
			// Set the responseToSaveInMailbox so that it can be displayed in UI.
			m_currentAlert.getDispatchMsg().getDispMsgDO().setAnswer(responseToSaveInMailbox);
			// Moves on only on success.
			dismissPressed(); //done
		}
		return result;
	}

	public void updateText(String msg){
		m_Alert.setText(msg);
	}


	/**
	 * pos is 1-based. With size 3: pos 1 greys out Prev, pos 2 enables both, pos 3 greys out Next.
	 * A single message greys out both.
	 */
	public void updatePosition()
	{
		int pos = m_DispatchMessages.indexOf(m_currentAlert) + 1;
		int size = m_DispatchMessages.size();
		//Set Title with pos
		setTitle(FileNames.dispatch() + " : " + pos + " of " + size);

		//Handle next and previous buttons
		if(size == 1)
		{
			m_BtnPrev.setGreyedOutBtnAttributes();
			m_BtnNext.setGreyedOutBtnAttributes();
		}
		else if( (pos-1) == 0)
		{
			m_BtnPrev.setGreyedOutBtnAttributes();
			m_BtnNext.setVisibleBtnAttributes();
		}
		else if(pos < size)
		{
			m_BtnPrev.setVisibleBtnAttributes();
			m_BtnNext.setVisibleBtnAttributes();
		}
		else
		{
			m_BtnPrev.setVisibleBtnAttributes();
			m_BtnNext.setGreyedOutBtnAttributes();
		}
	}

	/** Common function for logging UI messages - use a shorthand for this class name
	 *
	 * @param msg 	Message for a STATE for UI.
	 */
	private void printUI(String msg)
	{
		m_AnchorPt.logUI("DispatchMsgNewTouchAlert", msg);
	}

	/** Common function for logging INFO messages - use a shorthand for this class name
	 *
	 * @param msg 	Message for a INFO for UI.
	 */
	private void printINFO(String msg)
	{
		m_AnchorPt.logInfo("DispatchMsgNewTouchAlert", msg);
	}

	/** Common function for logging ERROR messages - use a shorthand for this class name
	 *
	 * @param msg 	Message for a ERROR for UI.
	 */
	private void printERROR(String msg)
	{
		m_AnchorPt.logError("DispatchMsgNewTouchAlert", msg);
	}

	/***
	 * If Alert only processes the current message, should never call displayAlert when it has ended processing
	 **/
	public synchronized void displayAlert(boolean withSound)
	{
		// m_DispatchMessages must not be null here. After preDispose it is, so this must not be
		// called then.
		if( m_DispatchMessages.size() >= 1 )
			this.show();

		if( m_DispatchMessages.size() > 0 && withSound )
			alert();
	}


	public void alert()
	{
		//sound end
		m_AnchorPt.alertSound();
	}

	/*
	 * If there is an error during background processing, this method should be called
	 * so that the uer cannot do additional actions.
	 */
	public void disableButtons()
	{
		if(m_BtnPrev != null)
			m_BtnPrev.setGreyedOutBtnAttributes();

		if(m_BtnNext != null)
			m_BtnNext.setGreyedOutBtnAttributes();

		if(m_BtnYesOKDismiss != null)
			m_BtnYesOKDismiss.setGreyedOutBtnAttributes();

		if(m_BtnNoDismissAll != null)
			m_BtnNoDismissAll.setGreyedOutBtnAttributes();
	}



	/**
	 * A null vector, before the first message or after preDispose, counts as empty.
	 */
	public boolean isEmpty(){

		return m_DispatchMessages == null? true : m_DispatchMessages.isEmpty();

	}

	/**
	 * Drops every reference and component except the anchor, so that the next addMessage takes the first-message
	 * setup path. It then hands the screen back to login if that exists, otherwise to the
	 * manifest.
	 */
	private void preDispose()
	{
		m_DispatchMessages.remove(m_currentAlert);
		
		m_currentAlert = null;
		m_DispatchMessages = null;

		m_BtnYesOKDismiss = null;
		m_BtnNoDismissAll = null;
		m_BtnNext = null;
		m_BtnPrev = null;
		m_ALYesOKDismiss = null;
		m_ALNo = null;
		m_Alert = null;
		m_leftPanel = null;
		super.setUnselectedStyle(null);
		removeAll();

		// Since the user response is done, clear up the alert pane in the UI controller.
		UIController.getInstance().clearAlerts();

		if (UIController.getInstance().loginScreenExists()) { 

			UIController.getInstance().displayLoginScreen();

		} else { 

			UIController.getInstance().displayManifestScreen(); 

		} 
	} 
}
