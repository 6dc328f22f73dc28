package com.quatelin.mdcclient.ui.screens.prompts;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.AutoSizedCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptItem;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

/**
 * Holds a collection of central containers so that the base screen is not made of the
 * same central container too much, therefore allowing the layout to change.
 *
 */
public abstract class AbstractPromptsCentralContailer extends AutoSizedCentralContainer
{    
    protected int                           m_LastScreen;
    protected int                           m_CurrentScreen;
    protected FareItemArrayList                   m_Items;
    protected MainAnchorPoint                     m_AnchorPt;

    /**
     * One container per screen, indexed by screen number. Subclasses must allocate at least max(1,
     * getLastScreen()) slots.
     */
    protected AutoSizedCentralContainer[]   m_CentralContainers;
    
    public AbstractPromptsCentralContailer()
    {
    	m_LastScreen = 0;
    	m_CurrentScreen = 0;
    }
    
    
    public PromptsListItem[] getPromptAnswers()
    {
      // p counts items across all screens so the prompt array matches. Every slot in
      // m_CentralContainers must be built.
      int  p = 0;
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
    
    public boolean isLastScreen()
    {
      return m_CurrentScreen == getLastScreen();
    }
    
    public boolean displayNextScreen()
    {
      // Invalid entries keep the current screen but still return true. False means only that there
      // is no next screen.
      if( validEntries() )
      {
        // E.g. with last screen 3: from screen 2 the index hits 3 and is restored.
        m_CurrentScreen++;
        if(m_CurrentScreen >= getLastScreen())
        {
          m_CurrentScreen--;
          return false;
        }
  
        // Saves after the index has already moved to the new screen.
        saveLoop();
        updateScreen();
      }
      
      return true;
    }
    
    public boolean displayPreviousScreen()
    {
      // The index moves before validation. False only when already on screen 0.
      m_CurrentScreen--;
      if(m_CurrentScreen < 0)
      {
        m_CurrentScreen++;
        return false;
      }
      else if( validEntries() )
      {
        saveLoop();
        updateScreen();
      }
      else
      {
        m_CurrentScreen++;
      }
      
      return true;
    }
    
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
    if (getCurrentLoop() != getLoopCount())
    {
      getNextLoop();
      updateScreen();
    }
  }
  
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
    if( hasChanged() )
    {
      resetLoop();
      updateScreen();
    }
    else
    {
      // Deletion is offered only for an unchanged looped screen with at least one extra loop.
      if( isLooped() && getLoopCount() >= 1 )
      {
        final Dialog dialog = new Dialog(TitlesText.delete());
        MediumFontButton d = new MediumFontButton(ButtonText.delete());
        d.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent evt)
          {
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

  public  void          setLastScreen(int last) { m_LastScreen = last; }
  public int            getLastScreen()         { return m_LastScreen; } 

  public abstract void setupLeftPanel();
  
  public void createCentralPanel()
  {
    FareItemArrayList itemsPerScreen;
    
    //go through each of the screens this questionaire has and create a new auto sized panel of the items
    //on that screen.  The first screen is always built, even if the last screen is zero
    int i = 0;
    do
    {
      // Get all the items on the screen
      itemsPerScreen = new FareItemArrayList();
      for (PromptItem p : m_Items)
      {
        // Every question is made focusable on each pass, whatever screen it belongs to.
        p.getQuestion().setFocusable(true);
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
          // Stops at the first mismatch. Looping stays off for this screen.
          break;
        }    
      }
      
      // create the central panel for the item on the screen
      m_CentralContainers[i] = new AutoSizedCentralContainer(itemsPerScreen, itemsPerScreen.getMaxWidth(), bLooping);
      i++;
    }
    while( i < getLastScreen() );
  
    clone(m_CentralContainers[m_CurrentScreen]);
    // Contents are arranged after the current container is chosen, and again on every update.
    arrangeContents();
  }
  
  public void updateScreen()
  {
    clone(m_CentralContainers[m_CurrentScreen]);
    
    arrangeContents();
    setupLeftPanel();
    revalidate();
  }
}
