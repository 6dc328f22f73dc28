package com.quatelin.mdcclient.ui.screens.prompts;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listener.OutboundMessageManager;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.PrePostInspectionMessage;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.PrePostInspectionInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.DefaultLeftContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.AutoSizedCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptItem;
import com.quatelin.mdcclient.ui.screens.DriverTouchScreenInterface;
import com.quatelin.mdcclient.ui.screens.HelpScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.GridLayout;

import java.util.Date;

/**
 * This is an implementation of the prompt inspection screen.
 *
 */
public class InspectionScreen extends AbstractPromptsBaseScreen implements ActionListener
{	
	private Command m_exitCmd;
	private Command m_helpCmd;
	private boolean m_IsPreInspection;
	private LeftContainer m_LeftContainer;
	private MainAnchorPoint m_AnchorPt;
	
	/**
	 * This is the constructor for the inspection screen which takes in a MainAnchorPoint, 
	 * FareItemArrayList, boolean, and int at setup, and then 
	 * initializes the screen. 
	 * @param anchor 
	 * @param prompts 
	 * @param isPreInspection boolean
	 * @param screen int
	 */
	public InspectionScreen(MainAnchorPoint anchor, FareItemArrayList prompts, boolean isPreInspection, int screen)
	{		
		// Field initializers, including m_ActionListener, have already run before this body, so
		// initScreen can hand the listener to the left panel.
		m_AnchorPt = anchor;
		m_Items = prompts;	
		m_IsPreInspection = isPreInspection;
		initScreen();
	}
	
	/**
	 * This is the second constructor used to instantiate the class, but does not 
	 * take an int for the screen.
	 * @param anchor
	 * @param prompts
	 * @param isPreInspection
	 */
	public InspectionScreen(MainAnchorPoint anchor, FareItemArrayList prompts, boolean isPreInspection)
	{
		this(anchor, prompts, isPreInspection, 0);
	}
	
	/**
	 * Empty constructor.
	 */
	public InspectionScreen()
	{
	}
	
	/**
	 * This method is used to set the commands for the screen. 
	 */
	private void setCommands()
	{
		// Only a pre-inspection gets an exit command; the listener is registered either way.
		if(m_IsPreInspection)
		{
			m_exitCmd = new Command(CommandsText.exit(), 2);
			addCommand(m_exitCmd);
		}

		addCommandListener(this);
	}

	/**
	 * This is the initializer method for this screen.
	 */
	public void initScreen()
	{
		setCommands();
		
		if(m_IsPreInspection)
			setTitle(TitlesText.pre());
		else
			setTitle(TitlesText.post());
		
	    setupLeftPanel(); 

		createCentralPanel(); 
			
		// Runs last because it attaches the left and central containers built by the two calls
		// before it.
		updateScreen();
	}
	
	/**
	 * This method is used to create the LeftContainer which controls the 
	 * left panel.
	 * @return LeftContainer
	 */
	private LeftContainer generateLeftPanel()
	{
		// A container that has been detached from its parent is replaced by a new one rather than
		// reused.
		if(m_LeftContainer == null || m_LeftContainer.getParent() == null)
			m_LeftContainer = new DefaultLeftContainer(new GridLayout(LeftContainer.ALERT_LEFT_PANEL_NUM_ITEMS, LeftContainer.LEFT_PANEL_NUM_COLUMN));			
			
		return m_LeftContainer;
	}

	/**
	 * Sets up left panel for a basic screen with just actions of next or submit,
	 * and skip.
	 */	
	public void setupLeftPanel()
	{
		generateLeftPanel();

		// Screens are zero-based, so the last one is getLastScreen() - 1: with 3 screens, screen 2
		// shows Submit and screens 0 and 1 show Next.
		if(getLastScreen() - 1 == m_CurrentScreen)
			m_LeftContainer.setActionButtonText(ButtonText.submit());
		else
			m_LeftContainer.setActionButtonText(ButtonText.next());
		
		m_LeftContainer.getActionBtn().setDefaultAttributes();
		m_LeftContainer.getExtraBtn().setGreyedOutBtnAttributes();	
    	m_LeftContainer.getUpBtn().setGreyedOutBtnAttributes();
    	m_LeftContainer.getDownBtn().setGreyedOutBtnAttributes();

    	m_LeftContainer.getScrNavBtn().setGreyedOutBtnAttributes();		

		m_LeftContainer.setLastButtonText(ButtonText.skip());
		m_LeftContainer.getLastBtn().setDefaultAttributes();
		
		// The left panel buttons go to m_ActionListener, not to this screen's command handler.
		m_LeftContainer.setActionListener(m_ActionListener);
		m_LeftContainer.revalidate();
		m_LeftContainer.getActionBtn().setFocus(true);
	}
	
	/**
	 * This method is not used in this screen.
	 */
	public void setupTopPanel() {	}

	/**
	 * This method creates the central panel.
	 */
	public void createCentralPanel() 
	{
		// Item sizes are conformed first; the screen count is then read from the list and sizes
		// the array before super.createCentralPanel runs.
		m_Items.conformSizes();
		
        setLastScreen(m_Items.getNumScreens());

		m_CentralContainers = new AutoSizedCentralContainer[getLastScreen()];
		
		super.createCentralPanel();
	}
	
	/**
	 * This method is used to lay out the left and central panels of the screen.
	 */
	public void updateScreen()
	{
		setLayout(new BorderLayout());
		setScrollableY(true);
		
		// Both containers are removed before being re-added, so repeated updates never attach them
		// twice.
		removeComponent(m_LeftContainer);		
		removeComponent(m_CentralContainer);
		
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "updating fare prompts screen",
					RMLogger.DEBUG_CAT_INFO);
		
		super.updateScreen();
		
		addComponent(BorderLayout.WEST, m_LeftContainer);	
        addComponent(BorderLayout.CENTER, m_CentralContainer);
	}
		
	/**
	 * This is the action listener for the left panel buttons 
	 * of the inspection screen.
	 */
	private ActionListener m_ActionListener = new ActionListener()
	{	
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource().equals(m_LeftContainer.getActionBtn()))
			{
				// On the last screen the answers are submitted, and displayNextScreen still runs
				// afterwards; any exception from it is printed and otherwise ignored.
				if(getLastScreen() -1 == m_CurrentScreen)
					submitPressed();
				else
				{
					setContents(m_Items); //store the answers that have been answered
				}
					
				try
				{
					displayNextScreen();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else if(e.getSource().equals(m_LeftContainer.getLastBtn()))
			{
				skipPressed();
			}
		}		
	};
	
	/**
	 * Handles the exit and help commands of the screen.
	 */
	public void actionPerformed(ActionEvent evt)
	{
	   if (evt.getCommand().equals(m_exitCmd)) {
		   // The exit reason names the inspection kind, e.g. "PreInspectionScreen Exit Command".
		   m_AnchorPt.exitApplication((m_IsPreInspection ? "Pre" : "Post") + this.getClass().getSimpleName() + " Exit Command");
      } else if (evt.getCommand().equals(m_helpCmd)) {
    	  UIController.getInstance().setCurrentScreen(new HelpScreen(m_AnchorPt, this, HelpScreen.LOGIN_SCREEN));  
	  }
	}
	
	/**
	 * When the submit button is pressed, the data is sent to the server
	 * by queuing the message. 
	 */
	private void submitPressed()
	{		
		UIController.getInstance().resetLeftContainer();
		HeaderInfo header;
		int order = 0;
		
		// A pre-inspection switches to the manifest screen before the message is built; order 1
		// marks pre, 2 marks post.
		if(m_IsPreInspection)
		{
			UIController.getInstance().setCurrentScreen(DriverTouchScreenInterface.getInstance());
			order = 1;  // pre-inspection order
			UIController.getInstance().setPreInspection(false);
			UIController.getInstance().displayManifestScreen();
		}
		else
		{
			order = 2;	// post-inspection order
			UIController.getInstance().setPostInspection(false);
		}
				
		// Message code CMD_SAPRES_MSGCODE, tagged with the next tag from MessageFormatter.
		header = new HeaderInfo(m_AnchorPt.getConfigData().getDeviceID(),
				 				MessageFormatter.CMD_SAPRES_MSGCODE,
				 				MessageFormatter.getNextMessageTag(),
				 				false, m_AnchorPt);
		PrePostInspectionMessage ppi = new PrePostInspectionMessage(header, 
				new EventTimeInfo(new Date(), m_AnchorPt.getLastOdometerString()),
				new PrePostInspectionInfo(order, getAnswers()),
				GPSManager.getLatestGPS(m_AnchorPt));
		
		// This string is only used by the debug log below.
		String answers = "";
		for(int i = 0; i < this.getPromptAnswers().length; i++)
			answers += this.getPromptAnswers()[i] + "\n";
		
		// Logged only when debug bit 0x800 (2048) is set.
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_MSG_OUTGOING) == 2048L)
			RMLogger.logOutput(this.getClass().getSimpleName(), 
							   String.format("Queuing message to send: \n" +
						   			   	     "deviceId: %s\n" +
						   					 "code: %s\n" +
						   					 "tag: %s\n" +
						   					 "%s",
						   					 header.getID(),
						   					 header.getMsgCode(),
						   					 header.getMsgTag(), answers),
							   				 RMLogger.DEBUG_CAT_MSG_OUTGOING);
		try
		{
			// A failed enqueue is logged at level 8 and not retried; the signature is still sent
			// and a post-inspection still exits.
			m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(ppi, false);
		}
		catch (WirelessClientException e)
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), "Unable to send message. \n" +
																UsefulTools.getExceptionStackTrace(e),
																RMLogger.DEBUG_CAT_ERROR);	
			e.printStackTrace(); 
		}
		
		// Uses the same values as order: 1 for pre, 2 for post.
		int inspectionAction;
		if(m_IsPreInspection == true)
			inspectionAction = 1;
		else
			inspectionAction = 2;
		//send signature to server
		OutboundMessageManager.getInstance().sendSignatureMessage(m_Items, inspectionAction, null);
		
		// Only a post-inspection ends the application here.
		if(order == 2)	// time to quit?
			m_AnchorPt.exitApplication("Post" + this.getClass().getSimpleName() + " Exit Command");
	}
	
	/**
	 * If the skip button is pressed, the inspection is left: a pre-inspection
	 * goes on to the manifest screen, a post-inspection exits the application.
	 */
	private void skipPressed()
	{
		UIController.getInstance().resetLeftContainer();
		if(m_IsPreInspection)
		{
			UIController.getInstance().setPreInspection(false);
			UIController.getInstance().setCurrentScreen(DriverTouchScreenInterface.getInstance());
			UIController.getInstance().displayManifestScreen();
		}
		else
		{
			UIController.getInstance().setPostInspection(false);
			m_AnchorPt.exitApplication("Post" + this.getClass().getSimpleName() + " Exit Command");			
		}
	}
	
	/**
	 * This method is exclusively to handle getting and setting the user's answer.
	 * @return String[]
	 */
	 public String[] getAnswers()
	 {
		 // Replaces m_Items with the items of every central container in screen order, so
		 // afterwards it holds the flattened list.
		 m_Items = new FareItemArrayList();
		 
		 for ( int i=0; i < m_CentralContainers.length; i++ ) {
			FareItemArrayList container;
			container = (FareItemArrayList)m_CentralContainers[i].getContents();
				
			for(PromptItem pi : container)
				m_Items.addItem(pi);
		 }

		String[] answers = new String[m_Items.size()];
		// answeredItems must have at least m_Items.size() entries, because one answer is taken per
		// item by index.
		PromptsListItem[] answeredItems = m_Items.getAnsweredItems();
		for(int i = 0; i < m_Items.size(); i++)
			answers[i] = answeredItems[i].getPromptEnteredValue();
		
		return answers;
	 }	
	 
	 /**
	 * Cancel Controller
	 */
	 public void backPressed()
	 {
		 // cannot cancel inspection
	 }
	
	 /**
	 * Pre_dispose
	 */
	 public void preDispose()
	 {
		 return;
	 }
	
	 public boolean isPreInspection()
	 {
		 return m_IsPreInspection;
	 }
}
