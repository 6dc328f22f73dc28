package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.prompts.PromptBook;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptHierarchy;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.ButtonAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.PickPayAnswer;
import com.quatelin.mdcclient.ui.screens.TabNotFoundException;
import com.sun.lwuit.Container;
import com.sun.lwuit.table.TableLayout;

/**
 * A slight variation on the prompt pane with a center container taking up 2 spots vertical and no left container.
 */
public class PromptPaneNoLeftContainer extends Pane implements PromptPaneInterface{
	/**
	 * The title of the prompt pane, overwritten by construct.
	 */
	private String								m_Title = "Prompt Pane, No Left Container";
	/**
	 * Layout used, table layout.
	 */
	private TableLayout							m_Layout;
	/**
	 * The constraint describing our central container.
	 */
	TableLayout.Constraint						m_CenterConstraint;
	/**
	 * The current page being viewed.
	 */
	private int									m_CurrentPageIndex = 0;
	/**
	 * The instance's type.
	 */
	private int									m_PromptPaneType = 0;
	/**
	 * The prompt hierarchy containing each page to display.
	 */
	private PromptHierarchy						m_Hierarchy;
	
	/**
	 * Builds the pane from a specific book of prompts.
	 * @param pb the book to initialize the hierarchy with.
	 * @param type_ the pane type it represents.
	 */
	public PromptPaneNoLeftContainer(PromptBook pb, int type_){
		//turn off left container
		super(true);
		// The pane type passed to the base class is fixed here and stays separate from type_,
		// which only getPromptPaneType() and reset() read.
		setPaneType(PANETYPE_PROMPT_PANE_NO_LEFT_CONTAINER);
		m_PromptPaneType = type_;
		//init the prompts
		m_Hierarchy = new PromptHierarchy(pb, UIController.ScreenSize.getDisplayWidth());
		// The hierarchy is built before setupButtonActions() runs, since that method walks its
		// prompts.
		m_Hierarchy.build();
		//init the button actions for all the buttonanswers
		setupButtonActions();
	}
	
	/**
	 * If one needs to pass a book as well as a specific title to display at the top, this is the constructor to call.
	 * @param pb the prompt book to start the hierarchy with.
	 * @param type_ the type of pane.
	 * @param isFullscreen whether this is full screen or not.
	 * @param title what to display at the top.
	 */
	public PromptPaneNoLeftContainer(PromptBook pb, int type_, boolean isFullscreen, String title){
		// The title is assigned after chaining, so it replaces the default in m_Title.
		this(pb, type_, isFullscreen);
		m_Title = title;
	}
	
	/**
	 * If one needs to pass a specific full screen declaration as well as a prompt book, this is the constructor to call.
	 * @param pb the prompt book to start our hierarchy with.
	 * @param type_ the type of pane.
	 * @param isFullscreen whether this is full screen or not.
	 */
	public PromptPaneNoLeftContainer(PromptBook pb, int type_, boolean isFullscreen){
		this(pb, type_);
		// This is set after the hierarchy is built, but no constructor calls build(), so the dummy
		// cell height still sees the flag.
		m_isFullScreen = isFullscreen;
	}
	
	/**
	 * Binds each ButtonAnswer and PickPayAnswer prompt in the hierarchy to this prompt pane.
	 */
	public void setupButtonActions(){
		// These are two separate checks rather than else-if, so each answer type is bound on its
		// own. Answers of any other type are left unbound.
		for(PromptContainer pc : m_Hierarchy.getAllPrompts()){
			if(pc.getAnswer() instanceof ButtonAnswer){
				ButtonAnswer ba = (ButtonAnswer)pc.getAnswer();
				ba.setPane(this);
			}
			//pick and pay answers too
			if(pc.getAnswer() instanceof PickPayAnswer){
				PickPayAnswer ppa = (PickPayAnswer)pc.getAnswer();
				ppa.setPane(this);
			}
		}
	}
	
	/**
	 * Increments the current page if there is indeed a next page to display, else does nothing.
	 */
	public void displayNextPage(){
		//increment the current page... is there currently another one?
		m_CurrentPageIndex++;
		// The index moves first and steps back when out of range. On the last page it stays put,
		// and with an empty hierarchy it goes 0 to 1 and back to 0.
		if(m_CurrentPageIndex >= m_Hierarchy.size()){
			//not really...
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "No next page to display. (page requested: " + m_CurrentPageIndex + 
				"1 / prompt pages: " + m_Hierarchy.size() + " - index out of bounds)", RMLogger.DEBUG_CAT_FLOW);
			//step the index back down
			m_CurrentPageIndex--;
		}
		
		// This runs even when the index did not change, so the current page is rebuilt.
		build();
	}
	
	/**
	 * Decrements the current page if there is indeed one to go back to, does nothing otherwise.
	 */
	public void displayPrevPage(){
		//decrement the current page... is there currently one behind us, though?
		m_CurrentPageIndex--;
		// At index 0 the index goes to -1 and straight back to 0, so the first page is shown
		// again.
		if(m_CurrentPageIndex < 0){
			//not really...
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "No prev page to display. (page requested: " + m_CurrentPageIndex + 
				"1 / prompt pages: " + m_Hierarchy.size() + " - index out of bounds)", RMLogger.DEBUG_CAT_FLOW);
			//reset the index
			m_CurrentPageIndex++;
		}
		
		build();
	}
	
	/**
	 * Returns the hierarchy of prompts.
	 * @return the hierarchy.
	 */
	public PromptHierarchy getPromptHierarchy(){
		return m_Hierarchy;
	}
	
	/**
	 * Clears out the current prompt pane and builds a new one based off the current prompt page index.
	 */
	public void build(){
		// Cells are cleared first so the previous page and its dummy cells do not pile up in the
		// new table.
		removeAll();
		//table layout of 2 x 2
		m_Layout = new TableLayout(2, 2);
		//center is 2 vertical spans
		m_CenterConstraint = m_Layout.createConstraint();
		// The table fills row by row. The dummy takes row 0 column 0, the prompt takes column 1 of
		// both rows, and the trailing dummy lands in row 1 column 0.
		m_CenterConstraint.setVerticalSpan(2);    
		//set the prompt pane to use our *special* layout
		setLayout(m_Layout);
		
		//empty cell ahead of the prompt page
		Container dummy = new Container();
		// The height comes from the left-container height for the current full-screen setting.
		dummy.setPreferredH(UIController.ScreenSize.getLeftContainerHeight(isFullScreen()));
		addComponent(dummy);
				
		//add the current prompt page, if there is one
		if((m_Hierarchy.size() > m_CurrentPageIndex)){
			//the promptcontainer at the current page index
			Container prompt = m_Hierarchy.getPage(m_CurrentPageIndex).getContainer();
			//place it with the center constraint
			addComponent(m_CenterConstraint, prompt);
			// The preferred height is the page's full scroll height, read after the page is added.
			prompt.setPreferredH(prompt.getScrollDimension().getHeight());
			//make sure the container is the whole screen
			prompt.setPreferredW(UIController.ScreenSize.getDisplayWidth());
			prompt.setScrollableY(true);
			// The second dummy is added only when a page exists. With no page, the table holds
			// just the first dummy.
			dummy = new Container();
			addComponent(dummy);
		}
	}
	
	/**
	 * Returns the Pane's title.
	 * @return the Pane's title.
	 */
	public String getTitle(){
		return  m_Title;
	}
	
	/**
	 * Returns the instance's type.
	 * @return the instance's type.
	 */
	public int getPromptPaneType(){
		return m_PromptPaneType;
	}

	/**
	 * Repaints the pane.
	 */
	public void refresh(){
		this.repaint();
	}
	
	/**
	 * Resets the prompts as well, reconstructs a prompthierarchy and shows the appropriate tab as well, if there is one.
	 */
	public void reset(){
		PromptBook pb = null;
		// Types 3, 4 and 5 map to custom tabs 1 to 3. Any other type leaves pb null, so only the
		// revalidate and repaint below run.
		switch(m_PromptPaneType){
		case 3:
			pb = new PromptBook(MainAnchorPoint.getAnchor().getTab1PromptsToAsk());
			break;
		case 4:
			pb = new PromptBook(MainAnchorPoint.getAnchor().getTab2PromptsToAsk());
			break;
		case 5:
			pb = new PromptBook(MainAnchorPoint.getAnchor().getTab3PromptsToAsk());
			break;
		}
		
		//if we weren't in one of these modes or the mode is set to fallback mode now we just rebuild
		if(pb != null && !MainAnchorPoint.getAnchor().isInFallbackMode()){
			//otherwise we reinit the hierarchy with the new prompts
			m_CurrentPageIndex = 0;
			// The index returns to 0 so it is in range for the new hierarchy. Answers are bound
			// again because setupButtonActions only covers the current hierarchy.
			m_Hierarchy = new PromptHierarchy(pb, UIController.ScreenSize.getDisplayWidth());
			m_Hierarchy.build();
			setupButtonActions();
			build();
			
			//then for the respective tab screen show this prompt pane, if there's a tab at that index
			switch(m_PromptPaneType){
			case 3:
				try {
					// If the tab is not found, the exception is swallowed and logged only when log
					// flag 8 is set. The pane stays rebuilt but is not shown.
					UIController.getInstance().show(this, TabScreen.getInstance().getCustomTab1Index());
				} catch (TabNotFoundException e) {
					if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
						RMLogger.getInstance().log(this, e.getClass().getSimpleName() + " there are tabs to show in custom tab1, but the tab is disabled.\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
				}
				break;
			case 4:
				try {
					UIController.getInstance().show(this, TabScreen.getInstance().getCustomTab2Index());
				} catch (TabNotFoundException e) {
					if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
						RMLogger.getInstance().log(this, e.getClass().getSimpleName() + " there are tabs to show in custom tab2, but the tab is disabled.\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
				}
				break;
			case 5:
				try {
					UIController.getInstance().show(this, TabScreen.getInstance().getCustomTab3Index());
				} catch (TabNotFoundException e) {
					if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
						RMLogger.getInstance().log(this, e.getClass().getSimpleName() + " there are tabs to show in custom tab3, but the tab is disabled.\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
				}
				break;
			}
		}
		
		//refreshing screen members
		revalidate();
		repaint();
	}

	/**
	 * @return null, this doesn't leave to other places.
	 */
	public DisplayContainer onDismiss() {
		// Null means dismissing this pane leads to no other screen.
		return null;
	}
}
