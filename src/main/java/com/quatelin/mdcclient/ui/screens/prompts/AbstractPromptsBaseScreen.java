package com.quatelin.mdcclient.ui.screens.prompts;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.AutoSizedCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptItem;
import com.quatelin.mdcclient.ui.screens.BaseScreen;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

import java.util.ArrayList;

/**
 * Prompts grouped by PromptItem.getScreen(), one container per screen. On looping screens each
 * item's prompt answer keeps one tab-separated slot per loop, indexed by m_currentLoop.
 */
public abstract class AbstractPromptsBaseScreen extends BaseScreen
{
  /**
   * Valid range is 0 to m_LastScreen - 1.
   */
  protected int             m_CurrentScreen = 0;
  protected AutoSizedCentralContainer   m_CentralContainer;
  private ArrayList<?>                   m_Contents;
  
  protected FareItemArrayList     m_Items;
  protected MainAnchorPoint       m_Anchor;
  
  private boolean m_Loop;
  private int   m_loopCount = 0;
  private int   m_currentLoop = 0;
  
  protected int                           m_LastScreen = 0;
  protected AutoSizedCentralContainer[]   m_CentralContainers;
  
  
  public AbstractPromptsBaseScreen()
  {
    super();
  }

  @Override
  public void initScreen()
  {
  }

  @Override
  public void setupTopPanel()
  {
  }

  @Override
  public void createCentralPanel()
  {
    FareItemArrayList itemsPerScreen;
    
    //go through each of the screens this questionaire has and create a new auto sized panel of the items
    //on that screen.  The first screen is always built, even if the last screen is zero
    int i = 0;
    // Builds containers for screens 0 to getLastScreen() - 1. m_CentralContainers must already
    // hold at least that many slots, and at least one.
    do
    {
      // Get all the items on the screen
      itemsPerScreen = new FareItemArrayList();
      for (PromptItem p : m_Items)
      {
        if (p.getScreen() == i)
        {
          itemsPerScreen.addItem(p);
        }
      }

      // make all the items the same size
      itemsPerScreen.conformSizes();
      
      //determine if the screen is looping
      boolean bLooping = ((itemsPerScreen.get(0).getOption() & 1 )== 1); 
      //make sure all the items on this screen are looped
      for(PromptItem item : itemsPerScreen)
      {
        // Looping is taken from bit 1 of the first item's option, so every screen needs at least
        // one item. One item that disagrees turns looping off for the whole screen.
        boolean l = (item.getOption() & 1 )== 1;
        if( bLooping != l )
        {
          bLooping = false;
          if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
            RMLogger.logOutput(getClass().getSimpleName(), 
                               "Prompt " 
                                 + item.getPrompt().getKey() 
                                 + " was not set to loop properly with the other prompts on the same screen.", 
                               RMLogger.DEBUG_CAT_WARN);
          break;
        }    
      }
      
      // create the central panel for the item on the screen
      m_CentralContainers[i] = new AutoSizedCentralContainer(itemsPerScreen, itemsPerScreen.getMaxWidth(), bLooping);
      i++;
    }
    while( i < getLastScreen() );
  
    clone(m_CentralContainers[m_CurrentScreen]);
  }

  @Override
  public void updateScreen()
  {
    clone(m_CentralContainers[m_CurrentScreen]);
    setupLeftPanel();
    revalidate();
  }

  /**
   * set screen contents
   * @param contents the contents of the screen
   */
  public void setContents(ArrayList<?> contents )
  {
    m_Contents = contents;
  }
    
  
  public void setLastScreen(int last) { m_LastScreen = last; }
  /**
   * 
   * @return the last screen
   */
  public int getLastScreen()
  {
    return m_LastScreen;
  }

  /**
   * 
   * @return the prompt answers
   */
  public PromptsListItem[] getPromptAnswers()
  {
    // p counts items on every screen so the prompt array matches. Every container slot must be
    // filled.
    int p = 0;
    m_Items = new FareItemArrayList();
    
    //concatenate all the items on each of these screens to one big long list and
    //add them all to the final array
    for( AutoSizedCentralContainer container : m_CentralContainers )
    {
      for( PromptItem item : (FareItemArrayList)container.getContents())
      {
        m_Items.addItem(item);
        p++;
      }
    }
    
    //create the prompts and get the answers
    m_Items.setPrompts(new PromptsListItem[p]);
    return m_Items.getAnsweredItems();
  }
  

  /**
   * check if this is the last screen
   * @return the last screen
   */
  public boolean isLastScreen()
  {
	  boolean b = true;
		  // True when the index equals getLastScreen(), one past the last built container.
		  if(m_CurrentScreen == getLastScreen())
		  {
			  b = true;
		  }
		  else
		  {
			  b = false;
		  }
		  return b;
  }
  
  /**
   * Display the next screen
   * @return has it been displayed
   */
  public boolean displayNextScreen()
  {
		boolean b;
		saveLoop();
		// E.g. with last screen 3: from screen 2 the index goes to 3, hits the end, returns to 2
		// and reports false.
		m_CurrentScreen++;
		if(isLastScreen())
		{
			m_CurrentScreen--;
			b = false;
		}
		else
		{
			updateScreen();
			b = true;
		}
	return b;
  }
  
  /**
   * Display the previous screen
   * @return has it been displayed
   */
  public boolean displayPreviousScreen()
  {
  	boolean b;
    saveLoop();
    // Below 0 the index is restored and false is returned.
    m_CurrentScreen--;
    if(m_CurrentScreen < 0)
    {
    	m_CurrentScreen++;
    	b = false;
    }
    else
    {
    	updateScreen();
    	b = true;
    }
	return b;

  }
  
  /**
   * Perform a loop
   */
  public void performLoop()
  {
    if(saveLoop())
    {
      incrementLoopCount();
      
      updateScreen();
    }
  }
  
  /**
   * Performs the next loop
   */
  public void performNext()
  {
    if( getCurrentLoop() != getLoopCount() )
    {
      getNextLoop();
      updateScreen();
    }
  }
  
  /**
   * Go to the previous loop and update the screen
   */
  public void perfomrPrev()
  {
    if( getCurrentLoop() != 0 )
    {
      getPreviousLoop();
      updateScreen();
    }
  }
  
  public void performReset()
  {
    // Changed answers are simply cleared. An unchanged looped screen that has at least one extra
    // loop asks before deleting the current loop.
    if( hasChanged() )
    {
      resetLoop();
      updateScreen();
    }
    else
    {
      if( isLooped() && getLoopCount() >= 1 )
      {
        final Dialog dialog = new Dialog(TitlesText.delete());
        MediumFontButton d = new MediumFontButton(ButtonText.delete());
        d.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent evt)
          {
            // Delete first, then refresh, so the screen shows whichever loop remains current.
            deleteScreen();
            dialog.dispose();
            updateScreen();
          }
        });
  
        MediumFontButton c = new MediumFontButton(ButtonText.cancel());
        c.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent evt)
          {
            dialog.dispose();
            updateScreen();
          }
        });
        
        dialog.addComponent(d);
        dialog.addComponent(c);
        dialog.showModeless();
      }
    }
  }
  
  

  /**
   * Stores the reference and takes the screen's looping flag; nothing else is copied.
   */
  public void clone(AutoSizedCentralContainer toClone)
  {
    m_CentralContainer = toClone;
    m_Loop = toClone.isLooped();
  }
  /**
   * check to see if its looped
   * @return if it is looped
   */
  public boolean isLooped()
  {
    return m_Loop;
  }
  
  /**
   * get the current loop value
   * @return the current loop value
   */
  public int getLoopCount()
  {
    return m_loopCount;
  }
  
  @Override
  public abstract void setupLeftPanel();
  
  /**
   * Get the current loop
   * @return the current loop
   */
  public int getCurrentLoop()
  {
    return m_currentLoop;
  }

  /**
   * Set the current loop
   * @param loop the loop count
   */
  public void setCurrentLoop(int loop)
  {
    m_currentLoop = loop;
  }

  /**
   * Increment the loop count
   * 
   */
  public void incrementLoopCount()
  {
    // m_loopCount is the index of the newest loop, and the new loop becomes current. Items with
    // option bit 4 carry their answers into it; all others are reset. The contents must be a
    // FareItemArrayList.
    if(saveLoop())
    {
      //add one onto the loop count
      m_loopCount++;
      setCurrentLoop(m_loopCount);
      
      //Clear out all of the values on the screen
      for( PromptItem item : (FareItemArrayList)m_Contents )
      {
        if(( item.getOption() & 4 ) != 4 )
        {
          item.getAnswer().reset();
        }
      }
    }
  }
  
  private void saveAnswers()
  {
    // Non-looped save: the current value replaces the whole stored answer. Entries that are not
    // PromptItems are skipped.
    for( int i = 0; i < m_Contents.size(); i++ )
    {
      PromptItem item = UsefulTools.as(PromptItem.class, m_Contents.get(i));
      if( item != null )
      {
        item.setPromptAnswer(item.getAnswer().getValue());
      }
    } 
  }
  
  public boolean saveLoop()
  {
    boolean saved = true;
    // Invalid entries on the current screen stop the save and return false.
    if(!validEntries())
    {
      saved = false;
    }
    else if(!isLooped())
    {
      saveAnswers();
    }
    else
    {
      for( int i = 0; i < m_Contents.size(); i++ )
      {
        
        PromptItem item = UsefulTools.as(PromptItem.class, m_Contents.get(i));
        if( item != null )
        {
          String answer = "";
          String[] past = StringHelpers.split(item.getPromptAnswer(), '\t', true);
          // Overwrites the current loop's slot. E.g. slots a, b, c, loop 1, value x gives
          // "\ta\tx\tc".
          if( past != null && m_currentLoop < past.length )
          {
            past[m_currentLoop] = item.getAnswer().getValue();
            for( int h = 0; h < past.length; h++ )
            {
              answer += "\t" + past[h];
            }
          }
          else
          {
            // No stored history (null or empty), or a loop beyond the stored slots, appends the value as a new slot.
            answer = (past == null || past.length == 0 ? "" : "\t" + item.getPromptAnswer()) + "\t" + item.getAnswer().getValue();
          }
          
          // Drops the tab that sits before the first slot.
          answer = answer.substring(1);
          item.setPromptAnswer(answer);
        }
      }
    }
    return saved;
  }
  
  /**
   * Save current values and get next loop
   */
  public void getNextLoop()
  {
    if( m_currentLoop != m_loopCount )
    {
      //save values to the contents
      
      if(saveLoop())
      {
        //increment current screen
        ++m_currentLoop;
        
        updateContents();
      }
      
    }
  }
  
  /**
   * Save current values and get previous loop
   */
  public void getPreviousLoop()
  {
    if( m_currentLoop > 0 )
    {

      if(saveLoop())
      {
        //decrement current screen
        --m_currentLoop;
        
        updateContents();
      }
    }
  }
  
  private void updateContents()
  {
    for( int i = 0; i < m_Contents.size(); i++ )
    {
      PromptItem item = UsefulTools.as(PromptItem.class, m_Contents.get(i));
        if( item != null )
        {
          String[] prev = StringHelpers.split(item.getPromptAnswer(), '\t', true);
          // The stored answer must have at least m_currentLoop + 1 slots, or this index fails.
          item.getAnswer().setValue(prev[m_currentLoop]);
        }
    }
  }
  
  /**
   * resets the current loop
   */
  public void resetLoop()
  {
    for( int i = 0; i < m_Contents.size(); i++ )
    {
      PromptItem item = UsefulTools.as(PromptItem.class, m_Contents.get(i));
        if( item != null )
        {
          item.getAnswer().reset();
        }
    }
  }
  
  /**
   * Get the contents of the screen
   * @return the contents
   */
  public ArrayList<?> getContents()
  {
    return m_Contents;
  }
  
  /**
   * check to see if the number of entries are valid
   * @return are the number of entries valid
   */
  public boolean validEntries()
  {
    // Contents that are not a FareItemArrayList always pass. Only items on the current screen are
    // checked, and the first bad one shows an error and stops.
    FareItemArrayList list = UsefulTools.as(FareItemArrayList.class, m_Contents);
    if( list != null )
    {
      PromptItem item;
      for(int i = 0; i < list.size(); i++)
      {
        item = list.get(i);
        if(!item.isSkipped() && item.getAnswer().isEmptyOrZero() && !item.allowEmptyOrZero() && item.getScreen() == m_CurrentScreen)
        {
          UIController.getInstance().showException(AlertsText.error(), String.format(StringsText.invalidAnswer(), list.get(i).getQuestion().getText()));
          return false;   
        }
      }
    }
        return true;
  }
  
  /**
   * Check to see if the contents have changed
   * @return has it changed
   */
  public boolean hasChanged()
  {
    // Requires the contents to be a FareItemArrayList.
    return ((FareItemArrayList)m_Contents).hasChanged();
  }
  
  
  /**
   *  deletes the screen
   */
  public void deleteScreen()
  {
    //deletes the current loop
    if( m_loopCount <=  0 )
    {
      // With no extra loops there is nothing to remove, so the values are just cleared.
      resetLoop();
    }
    else
    {
      --m_loopCount;
      for( int i = 0; i < m_Contents.size(); i++ )
      {
        PromptItem item = UsefulTools.as(PromptItem.class, m_Contents.get(i));
          if( item != null )
          {
            // Rebuilds the answer without the current slot. E.g. slots a, x, c at loop 1 leave a
            // and c.
            String[] prev = StringHelpers.split(item.getPromptAnswer(), '\t', true);
            String answer = "";
            for( int j = 0; j < prev.length; j++ )
            {
              if( j != m_currentLoop )
              {
                answer += "\t" + prev[j];
              }
            }
            if( answer.length() > 0 )
            {
              answer = answer.substring(1);
            }
            item.setPromptAnswer(answer);
          }
      }
      
      // Moves back one loop so the index stays within the remaining slots. Loop 0 stays at 0.
      if( m_currentLoop > 0 )
      {
        --m_currentLoop;
      }
      
      updateContents();
    }
  }
  
}
