/*
 * Drives the info tab of the driver touch screen. It shows app and version labels and tracks which
 * sub-screen is up (info, break or emergency) in m_scrCurrentVal, which the left-panel button
 * handlers read to choose an action. The handlers send on-break and start-emergency driver-action
 * messages. The display methods swap the central panel between the info panel and other screens.
 * displayNextScreen records the info panel the first time it runs, and displayInfoScreen can only
 * restore that panel after this has happened.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.NoShowBreakResponseHandler;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftPaneledContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.quatelin.mdcclient.ui.driver.tasks.DriverActionTaskNew;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Date;

public class InfoTouchScreen extends LeftPaneledContainer
{
	/**
	 * Each screen value uses its own bit in the second byte (0x100, 0x200, 0x400), so the masked
	 * value matches at most one case. All three fit in an int, which the switch statements below
	 * need.
	 */
	public static final long SCR_INFO = 0x000000000100L;
	public static final long SCR_BREAK = 0x000000000200L;
	public static final long SCR_EMERGENCY = 0x000000000400L;
	/**
	 * Clears the low byte and the top byte and keeps bits 8 to 55. For example, 0x0000000000000201
	 * masked gives 0x200, which the switches treat as SCR_BREAK.
	 */
	public static final long SCR_VAL_MASK = 0x00FFFFFFFFFFFF00L;

	/**
	 * Created lazily by getInstance.
	 */
	private static InfoTouchScreen myInstance;

	/**
	 * Decides what the action and screen-nav buttons do and whether setupLeftPanel enables the
	 * exit button. Button handlers and displayInfoScreen change it.
	 */
	private long m_scrCurrentVal = SCR_INFO; 

	/**
	 * Only displayNextScreen updates m_CurrentScr and m_PreviousScr; displayPreviousScreen reads
	 * m_PreviousScr.
	 */
	private CentralContainer m_CurrentScr;
	private CentralContainer m_PreviousScr;
	/**
	 * Captured on the first displayNextScreen call. Until then displayInfoScreen cannot rebuild
	 * the layout.
	 */
	private CentralContainer m_InfoScr;
	/**
	 * Kept so breakScrActionPressed can read the odometer field after the break screen is shown.
	 * While this is null, the break action does nothing.
	 */
	private BreakTouchScreen m_ScrBreak;
	private EmergencyStatusScreen m_ScrEmergency;

	private DriverActionTaskNew m_DriverActionTask;

	private NoShowBreakResponseHandler m_BreakRequestHandler = new NoShowBreakResponseHandler();

	/**
	 * Builds the info labels immediately. The height is reduced by 40 so the bottom buttons stay
	 * clear.
	 */
	public InfoTouchScreen() {

		super(DriverTouchScreenInterface.TAB_INFO_COUNT);

		setupCentralPanel();

		setScrollable(false);
		// Make sure the container doesn't overlap the button space at the bottom.
		setPreferredSize(
				new Dimension(BaseScreen.getCentralPanelWidth(), 
						BaseScreen.getCentralPanelHeight() - 40));
	} 

	/**
	 * There is no locking, so the first call must come from a single thread or two instances could
	 * be created.
	 */
	public static InfoTouchScreen getInstance()
	{
		if(myInstance == null)
		{
			myInstance = new InfoTouchScreen();
		}

		return myInstance;
	}

	public void setCurrentScreenValue(long ntScreenVal)
	{
		m_scrCurrentVal = ntScreenVal;
	}

	/**
	 * Calls removeAll first, so calling this again rebuilds the four labels instead of duplicating
	 * them.
	 */
	public CentralContainer setupCentralPanel()
	{
		getCentralPanel().removeAll();
		getCentralPanel().setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		getCentralPanel().setScrollable(true);

		getCentralPanel().addComponent(new MediumFontLabel("RMMobile", 1));
		getCentralPanel().addComponent(new MediumFontLabel(String.format(LabelsText.platform(),"Android"), 1));    	
		getCentralPanel().addComponent(new MediumFontLabel(String.format(LabelsText.appVer(),ConfigData.getAppVersionNum()),1));
		getCentralPanel().addComponent(new MediumFontLabel(String.format(LabelsText.codeVer(),ConfigData.APPLICATION_CODEVERSION),1));

		return getCentralPanel();
	}

	/**
	 * While a break request is active, the action button becomes Cancel, and infoScrActionPressed
	 * then cancels the request instead of opening the break screen. Extra, down and last stay
	 * greyed out, and up is always Emergency.
	 */
	public LeftContainer setupLeftPanel()
	{
		if (MainAnchorPoint.getAnchor().isBreakRequestActive())
		{
			getLeftPanel().setActionButtonText(ButtonText.cancel());  
			getLeftPanel().getActionBtn().setDefaultAttributes();
		}
		else
		{
			getLeftPanel().setActionButtonText(ButtonText.onBreak());
			getLeftPanel().getActionBtn().setDefaultAttributes();
		}

		getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
		
		getLeftPanel().setUpButtonText(ButtonText.emergency());
		getLeftPanel().getUpBtn().setDefaultAttributes();
		
		getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
		
		// Exit is offered only in the info state. From break or emergency the driver returns
		// through scrNavBtnPressed, which goes back to the info screen.
		if (m_scrCurrentVal != SCR_INFO)
		{
			getLeftPanel().getScrNavBtn().setGreyedOutBtnAttributes();
		}
		else
		{
			getLeftPanel().setScrNavButtonText(CommandsText.exit());
			getLeftPanel().getScrNavBtn().setDefaultAttributes();
		}
		
		getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();

		// Called after the buttons are restyled, so presses reach the handlers in this class.
		setDefaultActionListener();

		return getLeftPanel();
	}

	protected void actionPressed()
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Processing action button/command.", RMLogger.DEBUG_CAT_UI);
		}

		// Masking before the cast means stray bits outside the mask do not change which case runs.
		switch ((int)(m_scrCurrentVal & SCR_VAL_MASK))
		{
			case (int)SCR_INFO:
				infoScrActionPressed();
				break;	      
	      
			case (int)SCR_BREAK:
				breakScrActionPressed();
				break;
	      
			case (int)SCR_EMERGENCY:
				enterEmergencyMode();
				break;
	      
			// Values that match no case are ignored.
			default:
		}
	}
	
	protected void extraBtnPressed()
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Processing extraBtn command.", RMLogger.DEBUG_CAT_UI);
		}
	}
	
	protected void upBtnPressed()
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Processing upBtn command.", RMLogger.DEBUG_CAT_UI);
		}

		//Only active in info mode!
		if (m_scrCurrentVal == SCR_INFO)
		{
		     // The new instance is not kept. The state is then set to emergency, so the next
		     // action press calls enterEmergencyMode and the next screen-nav press returns to
		     // info.
		     new EmergencyStatusScreen(
		    	MainAnchorPoint.getAnchor(),
		    	DriverTouchScreenInterface.getInstance
		    	(
		    		MainAnchorPoint.getAnchor()
		    	).getDriverInterface()
			 );
			// Unlike the switches, the test above compares the whole value, not the masked one.
			m_scrCurrentVal = SCR_EMERGENCY;
		}
	}

	protected void downBtnPressed()
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Processing downBtn command.", RMLogger.DEBUG_CAT_UI);
		}

	}
	
	protected void scrNavBtnPressed()
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Processing ScrNav command.", RMLogger.DEBUG_CAT_UI);
		}

		// In the info state this exits the app. In the other two states it goes back to the info
		// screen.
		switch ((int)(m_scrCurrentVal & SCR_VAL_MASK))
		{
			case (int)SCR_INFO:
				infoScrCancelPressed();
				break;	      
	      
			case (int)SCR_BREAK:
				breakScrCancelPressed();
				break;
	      
			case (int)SCR_EMERGENCY:
				emergencyScrCancelPressed();
				break;
	      
			default:
		}
	}
	
	protected void lastBtnPressed()
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Processing lastBtn command.", RMLogger.DEBUG_CAT_UI);
		}

	}
	
	protected void backPressed()
	{
	}
	
	/**
	 * Matches the Exit text that setupLeftPanel gives the screen-nav button in the info state.
	 */
	private void infoScrCancelPressed()
	{
		MainAnchorPoint.getAnchor().exitApplication(this.getClass().getSimpleName() + " Exit Command");
	}

	/**
	 * Resets the shared left container before displayInfoScreen restyles its buttons for the info
	 * state.
	 */
	private void breakScrCancelPressed()
	{
		UIController.getInstance().resetLeftContainer();
		displayInfoScreen();

	}

	private void emergencyScrCancelPressed()
	{
		UIController.getInstance().resetLeftContainer();
		displayInfoScreen();
	}
	
	/**
	 * On the first call it only records the current central panel as both current and info screen;
	 * nextScr is not stored. From the second call on, the old current becomes previous. In both
	 * cases nextScr replaces the central panel.
	 */
	public void displayNextScreen(CentralContainer nextScr)
	{
		if (m_CurrentScr == null)
		{
			m_CurrentScr = this.getCentralPanel();
		    m_InfoScr = m_CurrentScr;   
		}
		else
		{
			m_PreviousScr = m_CurrentScr;
			m_CurrentScr = nextScr; 
		}

		// The old panel must be removed before the new one is added at CENTER.
		removeComponent(this.getCentralPanel());
		this.setCentralPanel(nextScr);
		revalidate();
		addComponent(BorderLayout.CENTER, this.getCentralPanel());
		repaint();
		revalidate(); 
		
		this.getLeftPanel().repaint();
		this.getLeftPanel().revalidate(); 
	}

	/**
	 * Always resets the state to info, even when no info panel has been captured yet. In that case
	 * the layout is left unchanged.
	 */
	public void displayInfoScreen()
	{
		//Update the top of the screen as well
		DriverTouchScreenInterface.getInstance().update();
		
		m_scrCurrentVal = SCR_INFO;

		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 0x2L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "displayInfoScreen", RMLogger.DEBUG_CAT_INFO);
		}

		if (m_InfoScr != null)
		{
			// Clears the whole container, both panels included, and re-adds the left panel at WEST
			// and the info panel at CENTER.
			removeAll();

			setCentralPanel(m_InfoScr);
			this.getCentralPanel().setScrollable(true);
			setupLeftPanel();
			addComponent(BorderLayout.WEST, this.getLeftPanel());

			addComponent(BorderLayout.CENTER, this.getCentralPanel());

			revalidate();
		}
	}

	public void displayPreviousScreen()
	{
		// With no previous screen, the current central panel is simply re-added at CENTER.
		if (m_PreviousScr != null)
		{
			removeComponent(this.getCentralPanel());
			this.setCentralPanel(null);
			this.setCentralPanel(m_PreviousScr);
		}

		revalidate();
		addComponent(BorderLayout.CENTER, this.getCentralPanel());
		repaint();
		revalidate(); 
	}

	public long getCurrentScrValue()
	{
		return m_scrCurrentVal;
	}
	
	/**
	 * The action button in the info state toggles between two things. With a break request pending
	 * it cancels all requests and relabels the button; otherwise it opens the break screen.
	 */
	private void infoScrActionPressed()
	{
		//Show break screen.
		
		if (MainAnchorPoint.getAnchor().isBreakRequestActive())
		{
			MainAnchorPoint.getAnchor().cancelAllBreakRequests();
			setupLeftPanel();
		}
		else
		{
			m_ScrBreak = new BreakTouchScreen(MainAnchorPoint.getAnchor(), this);
			displayNextScreen(m_ScrBreak.getCentralContainer()); 
			// Set after the panel swap so that the later setupLeftPanel greys out the screen-nav
			// button.
			m_scrCurrentVal = SCR_BREAK;
			setupLeftPanel();
		}   
	}

	/**
	 * Send break request.
	 */
	private void breakScrActionPressed()
	{
		// Resets the left container before the info screen is shown again later in this method.
		UIController.getInstance().resetLeftContainer();
		
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Break Send Pressed", RMLogger.DEBUG_CAT_UI);
		}
		
		// The event time keeps the raw odometer text whether or not it parses.
		if (m_ScrBreak != null)
		{
			// Get Odometer reading.
			EventTimeInfo eventTimeInfo = new EventTimeInfo(new Date(), m_ScrBreak.getOdometerTxtField().getText());
			// Empty or non-numeric odometer text makes parseDouble throw NumberFormatException.
			// When that happens, the stored odometer is left as it was and the break is still sent.
			// The EventTimeInfo above holds the raw text.
			try
			{
				MainAnchorPoint.getAnchor().setOdometer(Double.parseDouble(m_ScrBreak.getOdometerTxtField().getText()));
			}
			catch (NumberFormatException e)
			{
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 0x4L)
				{
					RMLogger.logOutput(this.getClass().getSimpleName(), "Odometer reading is not a number; odometer not updated", RMLogger.DEBUG_CAT_WARN);
				}
			}
			// Context 0 and a fresh message tag. If exactly one break type is configured, the
			// context is set again to 0.
			DriverActionInfo driverActionInfo = new DriverActionInfo(DriverActionInfo.ACTION_TYPE_ON_BREAK, 0, String.valueOf(MessageFormatter.getNextMessageTag()));
		    ConfigData oConfig = MainAnchorPoint.getAnchor().getConfigData();
			if (oConfig.getBreakTypeList() != null && oConfig.getBreakTypeList().length == 1)
			{
				driverActionInfo.setActionContext(0);
			}
			// Returns to the info screen before the message is sent or the login screen is shown.
			displayInfoScreen();
			m_DriverActionTask =
				new DriverActionTaskNew(MainAnchorPoint.getAnchor(), eventTimeInfo, driverActionInfo);			
			// When the logon response marks breaks as by request, the message is sent with the
			// response handler from DriverManifestTabbedScreen. Otherwise the break is treated as
			// a command: the driver is logged out and the task runs on a new thread.
			if (oConfig.getLogonResponse().isBreakRequest())
			{   
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
				{
					RMLogger.logOutput(this.getClass().getSimpleName(), "Break is configured to be by request - not yet implemented.", RMLogger.DEBUG_CAT_FLOW);
				}
				DriverActionMessage oDriverActionMsg = 
					new DriverActionMessage(
							new HeaderInfo(
							MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
							MessageFormatter.DRIVERACTIONMSG,
							MessageFormatter.getNextMessageTag(),
							true, MainAnchorPoint.getAnchor()), 
							eventTimeInfo, 
							driverActionInfo,
							GPSManager.getLatestGPS(MainAnchorPoint.getAnchor())
							);  
				 // The header takes its own getNextMessageTag call, separate from the one used for
				 // the action info.
				 MainAnchorPoint.getAnchor().sendRequest(oDriverActionMsg, DriverManifestTabbedScreen.getInstance().getNoshowBreakRequestHandler(), eventTimeInfo);       
				 displayInfoScreen();
			}		
			else
			{
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
				{
					RMLogger.logOutput(this.getClass().getSimpleName(), "InfoTouchScreen: Break is a command, not a request.", RMLogger.DEBUG_CAT_FLOW);
				}
				// Log driver out.
				MainAnchorPoint.getAnchor().setDriverAsLoggedIn(false); 			
			    // Passed to the login screen as an off-break action with context 0 and an empty
			    // third argument.
			    DriverActionInfo da = new DriverActionInfo(
							 DriverActionInfo.ACTION_TYPE_OFF_BREAK,
							 0,
							 "");
				try
				{
					// The thread starts before the login screen is shown. Any Exception from
					// either step is logged and printed, and the driver stays logged out.
					new Thread(m_DriverActionTask).start();
					UIController.getInstance().displayLoginScreen(da); 
				}
				catch(Exception e)
				{
					if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 0x4L)
					{
						RMLogger.logOutput(this.getClass().getSimpleName(), "Break command failed to execute", RMLogger.DEBUG_CAT_WARN);
					}
					e.printStackTrace();
				}
			}	
		}
	}
	
	/**
	 * Reached from the action button in the emergency state. It builds a start-emergency message
	 * and queues it for outbound sending.
	 */
	private void enterEmergencyMode()
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Processing confirm command.", RMLogger.DEBUG_CAT_UI);
		}
		
		new EmergencyStatusScreen(
		    	 MainAnchorPoint.getAnchor(),
		     	 DriverTouchScreenInterface.getInstance
		     	 (
		     		MainAnchorPoint.getAnchor()
		     	 ).getDriverInterface()
		);
		    
		try 
		{
			// Create message elements.
			EventTimeInfo oEventTimeInfo = new EventTimeInfo(new Date(), "0");
			ConfigData oConfig = MainAnchorPoint.getAnchor().getConfigData();
			HeaderInfo oHeaderInfo = new HeaderInfo(oConfig.getDeviceID(),
					MessageFormatter.DRIVERACTIONMSG,
					MessageFormatter.getNextMessageTag(),
					true, 
					MainAnchorPoint.getAnchor());		
			// Get latest GPS info.
			GPSInfo oGPS = GPSManager.getLatestGPS(MainAnchorPoint.getAnchor());

			// A null GPS fix is only logged here and is still passed into the message.
			if (oGPS != null)
			{
				// Display GPS to the logger, if requested.
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 0x200L)
				{
					RMLogger.logOutput(this.getClass().getSimpleName(), "confirmPressed - gpsInfo: " + oGPS.toString(), RMLogger.DEBUG_CAT_GPS);
				}
			}
			else
			{
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 0x200L)
				{
					RMLogger.logOutput(this.getClass().getSimpleName(), "confirmPressed - gpsInfo is null", RMLogger.DEBUG_CAT_GPS);
				}
			}

			// Start-emergency action with context 0 and "911" as the third argument.
			DriverActionInfo driverActionInfo = new DriverActionInfo(DriverActionInfo.ACTION_TYPE_START_EMERGENCY, 0, "911");

			// Send message to the server.
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 0x2L)
			{
				RMLogger.logOutput(this.getClass().getSimpleName(), "Creating DriverActionMessage.", RMLogger.DEBUG_CAT_INFO);   			
			}
			DriverActionMessage driverActionMsg = new DriverActionMessage(oHeaderInfo, oEventTimeInfo, driverActionInfo, oGPS);
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_MSG_OUTGOING) == 0x800L)
			{
				RMLogger.logOutput(this.getClass().getSimpleName(), "Queuing message to send.", RMLogger.DEBUG_CAT_MSG_OUTGOING);
			}
			// A queueing failure is thrown so it lands in the catch below. That skips the GPS
			// timer reset; it is logged and shown to the driver.
			if (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(driverActionMsg, false))
			{
				throw new WirelessClientException("Unable to queue outbound message.");
			}
			// Runs only after the message is queued.
			GPSManager.getInstance(MainAnchorPoint.getAnchor()).resetGPSTimerTask(2L);    
		}
		catch (WirelessClientException e) 
		{
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 0x4L)
			{
				RMLogger.logOutput(this.getClass().getSimpleName(), "Caught WirelessClientException processing Send command.", RMLogger.DEBUG_CAT_WARN);
			}
			// Shows the exception message to the driver under the emergency title.
			UIController.getInstance().showException(TitlesText.emergency(), e.getMessage());
		}
	} 

}
