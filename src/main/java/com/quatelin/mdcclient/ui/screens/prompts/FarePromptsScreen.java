/*
 * FarePromptsScreen is a prompts central container for one manifest unit of work. It keeps the
 * unit, end-point address, context string and field count for callers to read back. The
 * constructor stores these values and then runs initScreen and updateScreen. initScreen builds the
 * central panel and then sets up the left panel of the parent tabbed screen, whose buttons depend
 * on whether the prompts are looped.
 */
package com.quatelin.mdcclient.ui.screens.prompts;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.AutoSizedCentralContainer;
import com.quatelin.mdcclient.ui.screens.DriverManifestTabbedScreen;

/**
 * The screen which contains pre-departure prompts.
 *
 */
public class FarePromptsScreen extends AbstractPromptsCentralContailer implements ILeftPanelController 
{
	private boolean cancel = false;
	private DriverManifestTabbedScreen m_Parent;
	private ManifestUnitOfWorkDO m_MUW;
	private AddressDO m_EndPoint;
	private String m_Context;
	private int m_Fields;

	public FarePromptsScreen (MainAnchorPoint anchor,
							  DriverManifestTabbedScreen parent,
							  ManifestUnitOfWorkDO muwDO,
							  FareItemArrayList items,
							  AddressDO endPoint,
							  String context,
							  int fieldsToGatherOnDepartureForm,
							  int screenCount)
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "Initializing fair prompts screen vars",
					RMLogger.DEBUG_CAT_INFO);
		
		// The container array and m_LastScreen both come from screenCount, so the number of
		// screens matches the array length.
		m_CentralContainers = new AutoSizedCentralContainer[screenCount];
		m_AnchorPt = anchor;
		// m_Parent must be assigned before initScreen runs, because setupLeftPanel reads it.
		m_Parent = parent;
		m_MUW = muwDO;
		m_Items = items;
		m_EndPoint = endPoint;
		m_Context = context;
		m_Fields = fieldsToGatherOnDepartureForm;
		m_LastScreen = screenCount;
		initScreen();
		updateScreen();
	}
	

	/**
	 * A method to initialize all the components on this screen.
	 */
	@Override
	public void initScreen()
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "Initializing Fare Prompts Screen elements",
					RMLogger.DEBUG_CAT_INFO);
		
		// screen identifier for the fare prompts screen
		m_ScreenValue = 32768;
		// The central panel is created before the left panel is configured, so the loop state read
		// in setupLeftPanel comes after it.
		createCentralPanel();
		
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "Initializing fair prompts screen central panel",
					RMLogger.DEBUG_CAT_INFO);
		
		setupLeftPanel();
	}
	
	/**
	 * Sets up left panel for this controller
	 */	
	public void setupLeftPanel()
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "setting up fare prompts left panel",
					RMLogger.DEBUG_CAT_INFO); 
		
		m_Parent.getLeftPanel().setActionButtonText(ButtonText.done());
		m_Parent.getLeftPanel().getActionBtn().repaint();
		
		if (isLooped())
		{			
			// Loop indices are zero-based and both are shown plus one. For example, current loop 0
			// of loop count 2 gives "(1/3)".
			m_Parent.getLeftPanel().setExtraButtonText(ButtonText.again() + " (" + (getCurrentLoop()+1) 
															+ "/" + (getLoopCount()+1) + ")");
			m_Parent.getLeftPanel().getExtraBtn().setDefaultAttributes();
			
			// Next stays active while later loops remain. When the current loop equals the loop
			// count, it is greyed out.
			if (getCurrentLoop() < getLoopCount()) 
			{
				m_Parent.getLeftPanel().setUpButtonText(ButtonText.next());
				m_Parent.getLeftPanel().getUpBtn().setDefaultAttributes();
			} 
			else
			{
				m_Parent.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
			}
			// Prev is active only after the first loop, so at loop 0 there is nothing to step back
			// to.
			if (getCurrentLoop() > 0) 
			{
				m_Parent.getLeftPanel().setDownButtonText(ButtonText.prev());
				m_Parent.getLeftPanel().getDownBtn().setDefaultAttributes();
			} 
			else 
			{
				m_Parent.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
			}
		
			m_Parent.getLeftPanel().setLastButtonText(ButtonText.reset());
			m_Parent.getLeftPanel().getLastBtn().setDefaultAttributes();
		}
		else
		{			
			// Without looping, Again, Next and Prev are greyed out, while Reset stays active as it
			// does in looped mode.
			m_Parent.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();	
			m_Parent.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
			m_Parent.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
			m_Parent.getLeftPanel().setLastButtonText(ButtonText.reset());
			m_Parent.getLeftPanel().getLastBtn().setDefaultAttributes();
		}
		
		m_Parent.getLeftPanel().setScrNavButtonText(ButtonText.back());
		m_Parent.getLeftPanel().getScrNavBtn().setDefaultAttributes();
		// The parent re-adds its panels and then revalidates the left panel and itself, so the
		// changed button texts and states are laid out again.
		m_Parent.addPanels();
		m_Parent.getLeftPanel().revalidate();
		m_Parent.revalidate();
	}
	
	/**
	 * 
	 * @return manifest unit of work
	 */
	public ManifestUnitOfWorkDO getMUW()
	{
		return m_MUW;
	}
	
	/**
	 * 
	 * @return departure address
	 */
	public AddressDO getEndPoint()
	{
		return m_EndPoint;
	}
	
	/**
	 * 
	 * @return fields
	 */
	public int getFields()
	{
		return m_Fields;
	}
	
	/**
	 * 
	 * @return context
	 */
	public String getContext()
	{
		return m_Context;
	}

	/**
	 * Checks the MUW kind and determines if the 
	 * item is a no-show.
	 * @return TRUE if no-show; FALSE otherwise
	 */
	public boolean isNoShow()
	{
		// A no-show needs both low bits of the event kind set. For example, kind 7 gives 7 & 3 =
		// 3, which is true, while kind 1 gives 1, which is false.
		if((m_MUW.getEventKind() & 3) == 3)
			return true;
		else
			return false;
	}
	
	/**
	 * Updates the screen 
	 */
	@Override
	public void updateScreen()
	{
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			RMLogger.logOutput(this.getClass().getSimpleName(), "updating fare prompts screen",
					RMLogger.DEBUG_CAT_INFO);
		
		super.updateScreen();
		// After the inherited update, the parent is revalidated so the changed central content is
		// laid out within the tabbed screen.
		m_Parent.revalidate();
	}

}
