/*
 * Queues incoming touch alerts on one form, shows one at a time with Prev/Next paging and an "n of
 * m" title, and offers Yes/No, OK or Dismiss buttons depending on the alert shown. addMessage
 * builds the button panel and layout the first time the list is null; after that it only swaps the
 * response buttons. A response enqueues a DriverResponseMessage through the anchor's outbound
 * manager, records the answer on the dispatch message, then takes the dismiss path. Dismissing
 * moves to a neighbouring alert, or, for the last one, tears the form down and returns to the
 * login or manifest screen. All methods share the alert list and the current alert.
 */
package com.quatelin.mdcclient.ui.screens.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.notification.RMNotifications;
import com.quatelin.mdcclient.protocol.messages.DriverResponseMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.DefaultLeftContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextArea;
import com.quatelin.mdcclient.ui.interfaces.TouchAlert;
import com.quatelin.mdcclient.ui.screens.MailBoxTouchScreen;
import com.sun.lwuit.Form;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.GridLayout;
import com.sun.lwuit.plaf.Style;

import java.util.Date;
import java.util.Vector;

public class DispatchMsgNewTouchAlert extends Form implements TouchAlert
{
	/**
	 * Queued alerts in arrival order; null until the first addMessage and set back to null by
	 * preDispose, and that null state is what makes addMessage rebuild the panel and layout.
	 */
	private Vector<EnqueuedTouchAlert> m_DispatchMessages;
	/**
	 * The alert on screen; every position is found with indexOf on it, so if the same object were
	 * queued twice, navigation would resolve to its first occurrence.
	 */
	private EnqueuedTouchAlert m_currentAlert;
	
	private LeftContainerButton m_BtnYesOKDismiss, m_BtnNoDismissAll;
	private LeftContainerButton m_BtnNext, m_BtnPrev;
	
	/**
	 * Listeners are kept in fields so updateButtons can detach them from the old buttons before
	 * new ones are built.
	 */
	private ActionListener m_ALYesOKDismiss, m_ALNo;
	
	private MediumFontTextArea m_Alert;
	private MainAnchorPoint m_AnchorPt;

	private LeftContainer m_leftPanel;

	public DispatchMsgNewTouchAlert(MainAnchorPoint anchor)
	{
		super();
		
		m_AnchorPt = anchor;
	}
	
    public synchronized void addMessage(EnqueuedTouchAlert msg) 
    { 
			// Assigned before any setup because buttonSetup and updateButtons read it to choose
			// which response buttons to create.
			m_currentAlert = msg;
			
			// If the message list is null then that means we are adding a first message
			if (m_DispatchMessages == null)
			{
				// Order matters: buttonSetup creates m_leftPanel, which setupAlert then places on
				// the form.
				m_DispatchMessages = new Vector<EnqueuedTouchAlert>();
				buttonSetup();				
    			setupAlert();
			}
			else
			{
				// The updatePosition inside updateButtons runs before the new alert is in the
				// list, so indexOf gives -1 there; the call after the add corrects the title.
				updateButtons();
			}
						
			m_DispatchMessages.add(m_currentAlert);
			updatePosition();

            if(m_currentAlert.isDispatchMessage())
            {
                // Only dispatch messages are copied to the mailbox screen; other alerts exist only
                // in this queue.
                MailBoxTouchScreen.getInstance().addMessage(m_currentAlert.getDispMsgDO());
            }

			updateText(m_currentAlert.Message());

			// The form is shown only while the screen is on, but the sound below plays either way.
			if(!UIController.getInstance().isScreenOff())
			{
				displayAlert(false);
			}
			alert();
	}

	/**
	 * Removes the current response buttons and their listeners and adds fresh ones for
	 * m_currentAlert; Prev and Next stay in the panel, so the new buttons take the grid cells
	 * after them.
	 */
	public synchronized void updateButtons()
	{
		if (m_currentAlert != null)
		{
			// remove the components and set it again for right up
			if (m_BtnNoDismissAll != null)
			{
				m_leftPanel.removeComponent(m_BtnNoDismissAll);
				m_BtnNoDismissAll.removeActionListener(m_ALNo);
			}

			m_leftPanel.removeComponent(m_BtnYesOKDismiss);
			m_BtnYesOKDismiss.removeActionListener(m_ALYesOKDismiss);
			
			if (m_currentAlert.DriverRespRequired())
			{
				setupDriverResponse();
			}
			else
			{
				setupNoResponse();
			}	
			updatePosition();
			revalidate();			
		}			
	}
	
	/**
	 * Prev and Next are added before the response buttons so they fill the first grid cells.
	 */
	private void buttonSetup()
	{
	    m_leftPanel = new DefaultLeftContainer(new GridLayout(LeftContainer.ALERT_LEFT_PANEL_NUM_ITEMS, LeftContainer.LEFT_PANEL_NUM_COLUMN));
	    m_leftPanel.removeAll();
	    	    
   		m_BtnPrev = new LeftContainerButton(ButtonText.prev());
		m_BtnNext = new LeftContainerButton(ButtonText.next());
		
		m_BtnPrev.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
					RMLogger.logOutput(getClass().getSimpleName(), "PREV Command Pressed", RMLogger.DEBUG_CAT_UI);
				prevPressed();
			}
		});
		
		m_BtnNext.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
					RMLogger.logOutput(getClass().getSimpleName(), "NEXT Command Pressed", RMLogger.DEBUG_CAT_UI);
				nextPressed();
			}
		});

		m_leftPanel.addComponent(m_BtnPrev);
		m_leftPanel.addComponent(m_BtnNext);
		
		if (m_currentAlert.DriverRespRequired())
		{
			setupDriverResponse();
		}
		else
		{
			setupNoResponse();
		}
	}
	
	/**
	 * Yes/No dispatch messages get two buttons wired to yesPressed and noPressed; any other
	 * response-required alert gets a single OK button.
	 */
	private void setupDriverResponse()
	{
		if (m_currentAlert.getDispatchMsg().YesNoResponse())
		{
			m_BtnYesOKDismiss = new LeftContainerButton(ButtonText.yes());
			m_BtnNoDismissAll = new LeftContainerButton(ButtonText.no());
			
			m_ALYesOKDismiss = new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
						RMLogger.logOutput(getClass().getSimpleName(), "YES Command Pressed", RMLogger.DEBUG_CAT_UI);
					yesPressed();
				}
			};
			
			m_ALNo = new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
						RMLogger.logOutput(getClass().getSimpleName(), "NO Command Pressed", RMLogger.DEBUG_CAT_UI);
					noPressed();
				}
			};
	
			m_BtnYesOKDismiss.addActionListener(m_ALYesOKDismiss);
			m_BtnNoDismissAll.addActionListener(m_ALNo);
			
			m_leftPanel.addComponent(m_BtnYesOKDismiss);
			m_leftPanel.addComponent(m_BtnNoDismissAll);
		}
		else
		{
			m_BtnYesOKDismiss = new LeftContainerButton(ButtonText.ok());
	
			m_ALYesOKDismiss = new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
						RMLogger.logOutput(getClass().getSimpleName(), "OK Command Pressed", RMLogger.DEBUG_CAT_UI);
					okPressed();
				}
			};
			
			m_BtnYesOKDismiss.addActionListener(m_ALYesOKDismiss);
			
			m_leftPanel.addComponent(m_BtnYesOKDismiss);	
		}
	}
	
	/**
	 * Alerts without a required response only get Dismiss, which drops the alert without sending
	 * anything.
	 */
	private void setupNoResponse()
	{
		m_BtnYesOKDismiss = new LeftContainerButton(ButtonText.dismiss());
		
		m_ALYesOKDismiss = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
					RMLogger.logOutput(getClass().getSimpleName(), "Dismiss Command Pressed", RMLogger.DEBUG_CAT_UI);
				dismissPressed();
			}
		};

		m_BtnYesOKDismiss.addActionListener(m_ALYesOKDismiss);		
		m_leftPanel.addComponent(m_BtnYesOKDismiss);
	}
	// Screen content
	public void setupAlert()
	{

		setLayout(new BorderLayout());

		addComponent(BorderLayout.WEST, m_leftPanel);

		m_Alert = new MediumFontTextArea("");
		
		// The same style object is used for selected and unselected states so the text keeps one
		// look when it gains focus.
		Style style = m_Alert.getStyle();
		style.setFgColor(-65536, true);
		m_Alert.setStyle(style);
		m_Alert.setSelectedStyle(style);
		m_Alert.setUnselectedStyle(style);
		m_Alert.setScrollVisible(true);
		
		addComponent(BorderLayout.CENTER, m_Alert);
		
		// This title is replaced by the position title as soon as updatePosition runs.
		setTitle(TitlesText.dispatch());
	}

	/**
	 * With one alert or none, tears the form down; otherwise shows a neighbour first and removes
	 * the old alert afterwards. Example: [A,B,C] showing C (index 2, the last) goes back to B,
	 * removes C, title "2 of 2"; showing B goes forward to C, removes B, and C becomes index 1,
	 * title "2 of 2".
	 */
	private synchronized void dismissPressed()
	{			
		printINFO("Dequeue the alert, since it is processed; no need to save it");
		
		RMNotifications.DismissNotification();
		
		if (m_DispatchMessages.size() <= 1)
		{
			// then remove the entire container and window.
			if (m_currentAlert != null)
			{
				UIController.getInstance().resetLeftContainer();
				preDispose();			
			}
		}
		else
		{
			// Get the position
			int pos = m_DispatchMessages.indexOf(m_currentAlert);
			
			// Kept because prevPressed and nextPressed reassign m_currentAlert.
			EnqueuedTouchAlert currentAlert = m_currentAlert;
			
			if (pos == (m_DispatchMessages.size() - 1))
			{
				prevPressed();
			}
			else
			{
				nextPressed();
			}
			
			// The title set during navigation still counted the removed alert, so updatePosition
			// runs again after the removal.
			m_DispatchMessages.remove(currentAlert);

			updatePosition();			
		}
	}
	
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
	
	/**
	 * Does nothing when already on the last alert.
	 */
	private void nextPressed()
	{
		printINFO("Processing NEXT command.");

		int pos = m_DispatchMessages.indexOf(m_currentAlert);
				
		pos += 1;		
		if (pos < m_DispatchMessages.size() )
		{

			m_currentAlert = m_DispatchMessages.get(pos);
			
			updateText(m_currentAlert.Message());
			updatePosition();
			updateButtons();
		}
	}

	/**
	 * Does nothing when already on the first alert.
	 */
	private void prevPressed()
	{
		printINFO("Processing PREV command.");
		
		int pos = m_DispatchMessages.indexOf(m_currentAlert);
				
		pos -= 1;	
		
		if (pos >= 0 )
		{
			m_currentAlert = m_DispatchMessages.get(pos);	
			updateText(m_currentAlert.Message());
			updatePosition();
			updateButtons();
		}
	}

    /* 	This method is used to handle the process response as part of ok, yes and no for dispatch messages.
     * 	It first dismisses the notification, since we are processing on receipt of a button.
     * 	Then it sends the Driver response message.
     * 
     *  OK sends 0 / saves 0, YES sends 1 / saves 1, NO sends 2 / saves 2.
     * 	
     * 	The answer to save is stored in the dispatch message for the mailbox.
     * 	If the device id is missing or the response could not be queued, the alert stays open.
     * */
    private boolean processResponse(int responseToDispatch, int responseToSaveInMailbox)
    {	boolean result = false;
	
    	printINFO("Dequeue the alert, since it is processed; no need to save it");
    	
    	RMNotifications.DismissNotification();
    	
    	// The device id from the anchor's config goes into the message header; without it no
    	// response is built and the method returns false.
    	String deviceId = m_AnchorPt.getConfigData().getDeviceID();
    	
    	if (deviceId == null)
    	{
    		printERROR("Error while processing DispatchMessage - deviceId is null; configData has not been initialized.");
    	}
    	else
    	{
        	try
        	{
        		// Enqueue the Driver Response Message.
        		if (!m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(new DriverResponseMessage(new HeaderInfo(deviceId, MessageFormatter.DRIVERRESPONSEMSG, MessageFormatter.getNextMessageTag(), true, m_AnchorPt), new EventTimeInfo(new Date(), "0"), m_currentAlert.getDispatchMsg().InstanceID(), responseToDispatch, GPSManager.getLatestGPS(m_AnchorPt)), false))
        		{
            		printERROR("Error while processing DispatchMessage - unable to queue DriverResponseMessage.");        			
            		return false;
        		}
        	}
        	catch(WirelessClientException e)
              {
        	  // A WirelessClientException is logged; nothing is saved and the alert stays open.
        	  RMLogger.logOutput(this.getClass().getSimpleName(), "Unable to send message. \n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
        	  e.printStackTrace();
        	  return false;
              }
        	
        	// Save the answer type for the mailbox (ok, yes, no)
			m_currentAlert.getDispatchMsg().getDispMsgDO().setAnswer(responseToSaveInMailbox);
			
			// The answer is saved before this call because dismissing moves m_currentAlert to
			// another alert or to null.
			dismissPressed();
			result = true;
        } 	
    	
    	return result;
    }
    
	public void updateText(String msg) 
	{ 
			m_Alert.setText(msg);
	}
	
	/**
	 * Title position is the index plus one. Example with three alerts: index 0 gives "1 of 3",
	 * Prev greyed and Next visible; index 2 gives pos 3, which is not below size, so Prev is
	 * visible and Next greyed. A lone alert greys both.
	 */
	public void updatePosition()
	{
			int pos = m_DispatchMessages.indexOf(m_currentAlert);
		
			pos += 1;
	    	
	    	int size = (m_DispatchMessages.size()); 
	    	
	    	this.setTitle("dispatch : " + pos + " of " + size);
	    	
	    	if (size == 1)
	    	{
	    		m_BtnPrev.setGreyedOutBtnAttributes();
	    		m_BtnNext.setGreyedOutBtnAttributes();
	    	}
	    	else if (pos - 1 == 0)
	    	{
	    		m_BtnPrev.setGreyedOutBtnAttributes();
	    		m_BtnNext.setVisibleBtnAttributes();
	    	}
	    	else if (pos < size)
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
	
	private void printINFO(String msg)
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
		{
			RMLogger.logOutput(getClass().getSimpleName(), msg, RMLogger.DEBUG_CAT_INFO);
		}			
	}
	
	private void printERROR(String msg)
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
		{
			RMLogger.logOutput(getClass().getSimpleName(), msg, RMLogger.DEBUG_CAT_ERROR);
		}			
	}
	
	/**
	 * Shows the form whenever at least one alert is queued; the sound is played only when
	 * withSound is true.
	 */
	public synchronized void displayAlert(boolean withSound)
	{
		if (m_DispatchMessages.size() >= 1)
            show();

		if ((m_DispatchMessages.size() > 0))
		{
			if (withSound)
				alert();
		}
	}
	
	public void alert() { m_AnchorPt.alertSound(); }

	/**
	 * Each button is null-checked because this can run before the buttons are built or after
	 * preDispose has cleared them.
	 */
	public void disableButtons() 
	{ 
		if(m_BtnPrev != null)
		{
			m_BtnPrev.setGreyedOutBtnAttributes();
		}
		
		if(m_BtnNext != null)
		{
			m_BtnNext.setGreyedOutBtnAttributes();
		}
		
		if(m_BtnYesOKDismiss != null)
		{
			m_BtnYesOKDismiss.setGreyedOutBtnAttributes();
		}
		
		if(m_BtnNoDismissAll != null)
		{
			m_BtnNoDismissAll.setGreyedOutBtnAttributes();
		}
		
	}
	
	/**
	 * A null list, before the first message or after teardown, counts as empty.
	 */
	public boolean isEmpty()
	{
		return (m_DispatchMessages == null ? true: m_DispatchMessages.isEmpty());
	}
	
	/**
	 * Clears every reference so the next addMessage sees a null list and rebuilds the form from
	 * scratch. It then clears the controller's alerts and shows the login screen if one exists,
	 * otherwise the manifest screen.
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
		this.setUnselectedStyle(null);	
		this.removeAll();
		
		UIController.getInstance().clearAllAlerts();
		
		if(UIController.getInstance().loginScreenExists())
		{
			UIController.getInstance().displayLoginScreen();
		}
		else
		{
			UIController.getInstance().displayManifestScreen();
		}
	}
}
