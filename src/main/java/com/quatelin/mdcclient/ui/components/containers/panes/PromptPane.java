/*
 * Runs a question-and-answer screen that walks a PromptHierarchy one page at a time, with the
 * left-button container driving Next, Back, Cancel, Again and Skip. m_CurrentPageIndex is shared
 * state: the handlers change it first, and only then rebuild the left and central inner
 * containers, which both read it to choose the page and its buttons. When the last page is passed
 * and every prompt has an answer, completePromptEntry runs. It either picks a follow-up screen for
 * a manifest unit of work or enqueues an inspection result message, and then always queues a
 * signature message. dismiss() then leads to onDismiss, which hands back the screen stored in
 * m_NextScreen.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.objects.prompts.PromptBook;
import com.quatelin.mdcclient.lib.objects.prompts.PromptTools;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.tasks.LogOffTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.SAPRESMessage;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.PromptAnswerDataInfo;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptHierarchy;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.AbstractAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.ButtonAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.CuriousPrompt;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.PickPayAnswer;
import com.sun.lwuit.events.ActionEvent;

import java.util.Date;
import java.util.List;

/**
 * This class is for all screens that display a question and an answer on the MDC device.
 * 
 */
public class PromptPane extends LeftButtonPane implements PromptPaneInterface {

	/**
	 * Pane type 0; the code also treats 1 as pre-inspection, 2 as post-inspection, and 3 to 5 as
	 * types whose buttons are left untouched.
	 */
	public static final int MUW_PROMPTS = 0;
	
	private int m_CurrentPageIndex = 0; // Navigates thru the prompts, 1st, 2nd, 3rd, etc. 0-based.
	/**
	 * Selects the completion path in completePromptEntry, the list reload in reset, the title, and
	 * the button layout.
	 */
	private int m_PromptPaneType = MUW_PROMPTS;
	/**
	 * Set only by the private constructor; pane type 0 dereferences it in completePromptEntry, so
	 * that type needs this constructor.
	 */
	private ManifestUnitOfWorkDO m_MUW;
	private AddressDO m_EndPoint;
	/**
	 * Replaced by reset(); anything holding the old hierarchy, such as answers wired to this pane,
	 * must be set up again.
	 */
	private PromptHierarchy m_Hierarchy;
	private DisplayContainer m_NextScreen; // The screen to show after dismissing; returned and cleared by onDismiss.
	
	
	/**
	 * The hierarchy is created and answers wired to this pane before the inner containers are
	 * made, because their init and build read m_Hierarchy.
	 */
	private PromptPane(ManifestUnitOfWorkDO muw, PromptBook promptBook, AddressDO endPoint)
	{
		super(false);
		
		this.setPaneType(PANETYPE_PROMPT_PANE);
		
		
		m_MUW = muw;
		m_EndPoint = endPoint;

		
		
		m_Hierarchy = new PromptHierarchy(promptBook, UIController.ScreenSize.getCentralContainerWidth());
		setupButtonActions();

        this.setLeftContainer(new PromptPaneLeftContainer());
        this.setCentralContainer(new PromptPaneCentralContainer());
	}
		
	/**
	 * Leaves m_MUW and m_EndPoint null, so it suits the inspection and custom types, not pane type
	 * 0.
	 */
	public PromptPane(PromptBook promptBook, int promptPaneType)
	{
		super(true);
		
		
		m_Hierarchy = new PromptHierarchy(promptBook, UIController.ScreenSize.getCentralContainerWidth());
		
		m_PromptPaneType = promptPaneType;
		
		setupButtonActions();

        this.setLeftContainer(new PromptPaneLeftContainer());
        this.setCentralContainer(new PromptPaneCentralContainer());
	}
	
	
	/**
	 * Parses the XML prompt text into a PromptBook and delegates to the private constructor.
	 */
	public PromptPane(ManifestUnitOfWorkDO muw, String xmlPromptText, AddressDO endPoint)
	{
		this(muw, new PromptBook(xmlPromptText), endPoint);
	}
	
	
	
	// Lets button and pick-pay answers call back into this pane.
	public void setupButtonActions()
	{
		// Must run again whenever m_Hierarchy is replaced, as reset() does, or Again adds answers,
		// or the new answers cannot call back into this pane.
		for (PromptContainer currentPrompt : m_Hierarchy.getAllPrompts())
		{
			// Two separate ifs rather than else-if, so an answer that is both kinds is wired once
			// for each.
			if (currentPrompt.getAnswer() instanceof ButtonAnswer)
			{
				((ButtonAnswer) currentPrompt.getAnswer()).setPane(this);
			}
			if (currentPrompt.getAnswer() instanceof PickPayAnswer)
			{
				((PickPayAnswer) currentPrompt.getAnswer()).setPane(this);
			}
		}
	}
	
	
	@Override
	public int getPromptPaneType()
	{
		return m_PromptPaneType;
	}
	
	

	/**
	 * Does not clear the field; onDismiss does that after reading it.
	 */
	private DisplayContainer determineNextScreen()
	{
		return m_NextScreen;		
	}
	
	/**
	 * Goes back to the What's Next pane if that tab is current, otherwise to the manifest pane.
	 */
	public Pane determineNextScreenV2()
	{
		if(TabScreen.getInstance().isCurrentTabWhatsNext())
			return WhatsNextPane.getInstance();
		
		return ManifestPane.getInstance();
	}
	
	
	@Override
	public void displayNextPage()
	{
		// Index is moved first; on overflow it is stepped back, so the page stays the same and
		// nothing is rebuilt.
		m_CurrentPageIndex++;
		if (m_CurrentPageIndex >= m_Hierarchy.size())
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "No next page to display. (page requested: " + m_CurrentPageIndex + "1 / prompt pages: " + m_Hierarchy.size() + " - index out of bounds)", RMLogger.DEBUG_CAT_FLOW);
			m_CurrentPageIndex--;
		}
		else
		{
			// After the increment, index - 1 is the page just left, and its curious answers are
			// told it is turned.
			pageTurned(m_Hierarchy.getPage(m_CurrentPageIndex - 1).getAllPrompts());
			getCentralContainer().build();
			getCentralContainer().revalidate();
			getLeftContainer().build();
			getLeftContainer().revalidate();
		}
	}
	
	
	@Override
	public void displayPrevPage()
	{
		m_CurrentPageIndex--;
		if (m_CurrentPageIndex < 0)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "No prev page to display. (page requested: " + m_CurrentPageIndex + "1 / prompt pages: " + m_Hierarchy.size() + " - index out of bounds)", RMLogger.DEBUG_CAT_FLOW);
			m_CurrentPageIndex++;
		}
		else
		{
			// After the decrement, index + 1 is the page just left.
			pageTurned(m_Hierarchy.getPage(m_CurrentPageIndex + 1).getAllPrompts());
			getCentralContainer().build();
			getCentralContainer().revalidate();
			getLeftContainer().build();
			getLeftContainer().revalidate();
		}
	}
	
	
	@Override
	public PromptHierarchy getPromptHierarchy()
	{
		return m_Hierarchy;
	}


	
	@Override
	public void reset()
	{
		PromptBook promptBook = null;
		
		// Only inspection types reload their list from config; for any other type promptBook stays
		// null and the current hierarchy is kept.
		switch(m_PromptPaneType)
		{
			case 1: // pre-inspection
				promptBook = new PromptBook(MainAnchorPoint.getAnchor().getConfigData().getPreInspectionList());
				break;
			case 2: // post-inspection
				promptBook = new PromptBook(MainAnchorPoint.getAnchor().getConfigData().getPostInspectionList());
				break;
		}

		// Reset to the first page even when the hierarchy is kept; in that case the inner
		// containers are not rebuilt here, only revalidated and repainted.
		m_CurrentPageIndex = 0;
		
		// Build the new hierarchy, then rewire its answers, then rebuild the containers, since
		// each step reads what the one before produced.
		if (promptBook != null)
		{
			m_Hierarchy = new PromptHierarchy(promptBook, UIController.ScreenSize.getCentralContainerWidth());
			m_Hierarchy.build();
			setupButtonActions();
			
			getLeftContainer().build();
			getCentralContainer().build();
		}
		
		revalidate();
		repaint();
	}
	
	
	@Override
	public void refresh()
	{
		revalidate();
		repaint();
	}
	
	
	
	/**
	 * Returns the screen to show next; this is null for the inspection types and for any type
	 * outside 0 to 2.
	 */
	public DisplayContainer completePromptEntry(PromptsListItem[] promptListItems)
	{
		DisplayContainer nextScreen = null;
		int missingSignature = -1;
		ManifestUnitOfWorkDO muw = null;

		switch (m_PromptPaneType)
		{
			case MUW_PROMPTS:
				// The if/else chain below ends in else, so this starting value is always replaced.
				// For example, if address one has status 2 and address two has status 1, the level
				// is 0x6.
				int addrSignLevel = 0x2;

				if (m_MUW.getAddressOneDO().getStatus() == 1)
				{
					addrSignLevel = 0x3;
				}
				else if (m_MUW.getAddressOneDO().getStatus() == 3)
				{
					addrSignLevel = 0x4;
				}
				else if (m_MUW.getAddressTwoDO().getStatus() == 0)
				{
					addrSignLevel = 0x5;
				}
				else if (m_MUW.getAddressTwoDO().getStatus() == 1)
				{
					addrSignLevel = 0x6;
				}
				else
				{
					addrSignLevel = 0x7;
				}

				missingSignature = addrSignLevel;

				// The answers are stored on the unit of work before it is passed on to the next
				// screen and to the signature message.
				m_MUW.setCompletedPromptListItems(promptListItems);
				muw = m_MUW;

				
				// A config flag chooses between the fare pane and the departure pane; only
				// DeparturePane is given this pane.
				if(MainAnchorPoint.getAnchor().getConfigData().isEditExpectedFareEnabled())
				{
					nextScreen = new MultiFarePaneV3(m_EndPoint, m_MUW);
				}
				else
				{
					nextScreen = new DeparturePane(m_MUW, m_EndPoint, this);
				}
				
				break;
			case 1: // pre-inspection
				missingSignature = 0x1;

				HeaderInfo headerInfo = new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(), MessageFormatter.CMD_SAPRES_MSGCODE, MessageFormatter.getNextMessageTag(), true);
				// The answer data carries 1 here and 2 in the post-inspection case, matching the
				// pane type.
				SAPRESMessage msg = new SAPRESMessage(headerInfo, new EventTimeInfo(new Date(), MainAnchorPoint.getAnchor().getLastOdometerString()), new PromptAnswerDataInfo(1, promptListItems), GPSManager.getLatestGPS());

				try
				{
					// If enqueueing fails, the failure is only logged; the flow goes on and the
					// signature message is still queued.
					MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(msg, false);
				}
				catch (WirelessClientException e)
				{
					RMLogger.getInstance().log(this, "Unable to send message. \n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
					e.printStackTrace();
				}
				break;
			case 2: // post-inspection
				missingSignature = 0x2;

				headerInfo = new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(), MessageFormatter.CMD_SAPRES_MSGCODE, MessageFormatter.getNextMessageTag(), true);
				msg = new SAPRESMessage(headerInfo, new EventTimeInfo(new Date(), MainAnchorPoint.getAnchor().getLastOdometerString()), new PromptAnswerDataInfo(2, promptListItems), GPSManager.getLatestGPS());

				try
				{
					MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(msg, false);
				}
				catch (WirelessClientException e)
				{
					RMLogger.getInstance().log(this, "Unable to send message. \n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
					e.printStackTrace();
				}
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
					RMLogger.getInstance().log(this, "Sending post inspection result.", RMLogger.DEBUG_CAT_FLOW);
				// Log-off runs on its own thread and is not waited for; this method returns null
				// right after starting it.
				Thread t = new Thread(new LogOffTask());
				t.start();

				break;
		}

		// Runs for every type. muw is null except for type 0, and missingSignature stays -1 for
		// any type outside 0 to 2.
		MainAnchorPoint.getAnchor().getOutboundMsgMgr().queueSignatureMessage(m_Hierarchy.getAllPrompts(), missingSignature, muw);
		return nextScreen;
	}
	
	
	
	// The answers of the prompts left (a page turned to another, or the pane closed) hear that their page is turned.
	private void pageTurned(List<PromptContainer> prompts)
	{
		for (PromptContainer currentPrompt : prompts)
		{
			// Only answers that implement CuriousPrompt are told; other answers are skipped.
			if (currentPrompt.getAnswer() instanceof CuriousPrompt)
				((CuriousPrompt) currentPrompt.getAnswer()).onPageTurned();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Buttons are matched by identity against the left container's current buttons, so a
		// rebuilt container has to give back the same button objects.
		if (ae.getSource().equals(getLeftContainer().getButton0())) 
		{
			// Button 0 is Next/Done.
			RMLogger.getInstance().f(this, "Prompt button - Send Pressed.");
			m_CurrentPageIndex++;
			
			// Passing the last page means finishing, not turning a page.
			if (m_CurrentPageIndex >= m_Hierarchy.size())
			{
				// A null result keeps the pane open: the index is stepped back so the last page
				// stays shown.
				PromptsListItem[] promptListItems = PromptTools.getCompletedPromptsListItems(m_Hierarchy.getAllPrompts());
				
				if(promptListItems != null)
				{
					m_NextScreen = completePromptEntry(promptListItems);
					// The next screen is computed before the answers hear that their page is
					// turned and before dismiss() triggers onDismiss, which reads it.
					pageTurned(m_Hierarchy.getAllPrompts());
				
					dismiss();
				}
				else
				{
					RMLogger.getInstance().w(this, "Items in prompt pane are empty!");
					m_CurrentPageIndex--;
				}
			}
			else
			{
				RMLogger.getInstance().f(this, "Rebuilding Prompt Screen...");
				// index - 1 is the page that was just left.
				pageTurned(m_Hierarchy.getPage(m_CurrentPageIndex - 1).getAllPrompts());
				
				getLeftContainer().build();
				getLeftContainer().revalidate();
				getCentralContainer().build();
				getCentralContainer().revalidate();
			}
		}
		else if (ae.getSource().equals(getLeftContainer().getButton1())) 
		{
			// Button 1 is Cancel.
			if (m_CurrentPageIndex == 0 && m_PromptPaneType != 1 && m_PromptPaneType != 2)
			{
				// Hitting cancel on the first page of custom prompts
				pageTurned(m_Hierarchy.getAllPrompts());
				UIController.getInstance().show(determineNextScreenV2());
				return;				
			}
			else
			{
				// The decrement comes before the rebuild, because both containers read the index.
				m_CurrentPageIndex--;
				
				getLeftContainer().build();
				getLeftContainer().revalidate();
				getCentralContainer().build();
				getCentralContainer().revalidate();
			} 
		}
		else if (ae.getSource().equals(getLeftContainer().getButton2())) 
		{
			// Button 2 is Again.
			for (PromptContainer currentPrompt : m_Hierarchy.getPage(m_CurrentPageIndex).getAllPrompts())
			{
				// Each prompt on the page starts a new answer. The Again label counts these, for
				// example going from "Again (1)" to "Again (2)".
				currentPrompt.initNewAnswer();
			}
			// The new answers need wiring to this pane, and the page must be rebuilt so they
			// appear.
			setupButtonActions();
			m_Hierarchy.getPage(m_CurrentPageIndex).build();

			getLeftContainer().build();
			getLeftContainer().revalidate();
			getCentralContainer().build();
			getCentralContainer().revalidate();
		}
		else if (ae.getSource().equals(getLeftContainer().getButton3())) 
		{
			// Button 3 is Skip.
			for (PromptContainer currentPrompt : m_Hierarchy.getPage(m_CurrentPageIndex).getAllPrompts())
			{
				List<AbstractAnswer> answers = currentPrompt.getAnswers();
				
				// The newest answer, the one added by the latest Again, is the one that is
				// skipped.
				AbstractAnswer currentAnswer = answers.get(answers.size() - 1);
				// Stores the backspace control character as the answer value.
				currentAnswer.setValue("\b");
			}

			
			// Duplicate code
			m_CurrentPageIndex++;
			
			// From here the code matches the Next branch: finish past the last page, otherwise
			// turn the page.
			if (m_CurrentPageIndex >= m_Hierarchy.size())
			{
				PromptsListItem[] promptListItems = PromptTools.getCompletedPromptsListItems(m_Hierarchy.getAllPrompts());
				
				if(promptListItems != null)
				{
					m_NextScreen = completePromptEntry(promptListItems);
					pageTurned(m_Hierarchy.getAllPrompts());
				
					dismiss();
				}
				else	
				{
					RMLogger.getInstance().f(this, "Items in prompt pane are empty, not cool");
					m_CurrentPageIndex--;
				}
			}
			else
			{
				pageTurned(m_Hierarchy.getPage(m_CurrentPageIndex - 1).getAllPrompts());
				getLeftContainer().build();
				getLeftContainer().revalidate();
				getCentralContainer().build();
				getCentralContainer().revalidate();
			}
		}
		else if (ae.getSource().equals(getLeftContainer().getButton4())) 
		{
			// Button 4 is Cancel.
			m_NextScreen = null;
			// m_NextScreen is cleared first, so onDismiss takes the path that has no next screen.
			pageTurned(m_Hierarchy.getAllPrompts());
			dismiss();
		}
		else if (ae.getSource().equals(getLeftContainer().getButton5()))
		{
			// Button 5 is Back.
			if (m_CurrentPageIndex == 0 && m_PromptPaneType != 1 && m_PromptPaneType != 2)
			{
				// Hitting cancel on the first page of custom prompts
				UIController.getInstance().show(determineNextScreenV2());
				return;				
			}
			else
			{
				// The page being left is told before the index moves, unlike the Next branch,
				// which tells it after.
				pageTurned(m_Hierarchy.getPage(m_CurrentPageIndex).getAllPrompts());
				m_CurrentPageIndex--;
				
				getLeftContainer().build();
				getLeftContainer().revalidate();
				getCentralContainer().build();
				getCentralContainer().revalidate();
			} 
		}
	}
	
	public void save()
	{
		
	}
	
	@Override
	public DisplayContainer onDismiss()
	{
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			RMLogger.getInstance().log(this, "Dismissing prompt screen.", RMLogger.DEBUG_CAT_FLOW);

		// Gets the next screen for the PromptPane.
		DisplayContainer nextScreen = determineNextScreen();
		
		// Only when there is no next screen does the controller show its default screen.
		if(m_NextScreen == null) 
		{
			UIController.getInstance().show();
		}
		
		// Cleared so that a later dismiss cannot show a stale screen.
		m_NextScreen = null;
		return nextScreen;
	}
	
	
	@Override
	public String getTitle()
	{
		String paneTitle = null;
		switch (m_PromptPaneType)
		{
			case MUW_PROMPTS:
				paneTitle = "Prompts";
				break;
			case 1:
				paneTitle = "Pre-Inspection";
				break;
			case 2:
				paneTitle = "Post-Inspection";
				break;
			// Every type outside 0 to 2, including 3 to 5, gets this title.
			default:
				paneTitle = "Custom Prompts";
				break;
		}
		return paneTitle;
	}
	
	////////////////////////////////////////////////////////////////
	
	public class PromptPaneCentralContainer extends CentralContainer
	{
		
		public PromptPaneCentralContainer()
		{
			super();
		}
		
		@Override
		protected void init()
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0)
				RMLogger.getInstance().log(this, "Beginning initialize of PromptPaneCentralContainer...", RMLogger.DEBUG_CAT_UI);
			
			// Building the whole hierarchy here lets build() below pick any page by index.
			m_Hierarchy.build();
			
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0)
				RMLogger.getInstance().log(this, "Finished initialize of PromptPaneCentralContainer.", RMLogger.DEBUG_CAT_UI);
		}
		
		
		@Override
		public void build()
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0)
				RMLogger.getInstance().log(this, "Beginning building of PromptPaneCentralContainer...", RMLogger.DEBUG_CAT_UI);
			
			// Clears the previous page before adding the current one.
			removeAll();
			
			setPreferredW(UIController.ScreenSize.getCentralContainerWidth());
			setScrollableY(true);
			
			
			// Any exception while fetching or adding the page is logged only when flow logging is
			// on, and the container is left empty.
			try
			{
				addComponent(m_Hierarchy.getPage(m_CurrentPageIndex).getContainer());
			}
			catch (Exception ex)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
					RMLogger.getInstance().log(this, "could not print prompt page to screen: \n" + UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_FLOW);
			}

			
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0)
				RMLogger.getInstance().log(this, "Finished building of PromptPaneCentralContainer.", RMLogger.DEBUG_CAT_UI);
		}
		
	}
	
	
	
	private class PromptPaneLeftContainer extends LeftContainer
	{
		
		public PromptPaneLeftContainer()
		{
			super();
		}
		
		
		@Override
		public void build()
		{
			// For types 3 to 5 the buttons are not reset or relabelled, so the Next/Back logic
			// below does not run.
			if (m_PromptPaneType == 3
					|| m_PromptPaneType == 4
					|| m_PromptPaneType == 5)
			{
				// Leave alone.
			}
			else
			{
				//Clear the commands
				resetButtons();
				
				
				// Example with three pages: on pages 0 and 1 button 0 reads Next; on page 2 it
				// reads End for post-inspection, Send for pre-inspection, and Done otherwise.
				if (m_CurrentPageIndex < (m_Hierarchy.size() - 1))
				{
					// button0
					setButton0Text(ButtonText.next());
				}
				else if (m_PromptPaneType == 2 && m_CurrentPageIndex == (m_Hierarchy.size() - 1))
				{
					setButton0Text(ButtonText.end());
				}
				else if (m_PromptPaneType == 1 && m_CurrentPageIndex == (m_Hierarchy.size() - 1))
				{
					setButton0Text(ButtonText.send());
				}
				else
				{
					setButton0Text(ButtonText.done());
				}
				getButton0().setDefaultAttributes();
				

				//Do the back/cancel
				if (m_CurrentPageIndex > 0)
				{
					// Back sits on button 5 and is shown on every page after the first; a
					// first-page Cancel is offered only to non-inspection types.
					setButton5Text(ButtonText.back());
					getButton5().setDefaultAttributes();
				}
				else if (m_PromptPaneType != 1 && m_PromptPaneType != 2)
				{
					//As long as the pane type is not post/pre then set cancel to button1
					setButton1Text(ButtonText.cancel());
					getButton1().setDefaultAttributes();
				}
				
				// Again is shown only on pages that allow looping; the count comes from the first
				// prompt on the page, so that page must have at least one prompt.
				if (m_Hierarchy.getPage(m_CurrentPageIndex).isLoopingAllowed())
				{
					// button2
					int numberOfAnswers = m_Hierarchy.getPage(m_CurrentPageIndex).getAllPrompts().get(0).getAnswers().size();
					setButton2Text(ButtonText.again() + " (" + numberOfAnswers + ")");
					getButton2().setDefaultAttributes();
				}
				
				if (m_Hierarchy.getPage(m_CurrentPageIndex).isOptionalAllowed())
				{
					// button3
					setButton3Text(ButtonText.skip());
					getButton3().setDefaultAttributes();
				}

				// Only post-inspection gets a Cancel on button 4, and that Cancel dismisses with
				// no next screen.
				if (m_PromptPaneType == 2)
				{
					// button4
					setButton4Text(ButtonText.cancel());
					getButton4().setDefaultAttributes();
				}
			}
		}
	}

}
