package com.quatelin.mdcclient.arraylist;

import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptItem;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.MediumFontRadioAnswer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 *         This class is used to manage the Prompt and their answers for the
 *         Fare Entry Menu.
 * 
 */
public class FareItemArrayList extends ArrayList<PromptItem> 
{
	private static final long serialVersionUID = -2694897407276641445L;

	/**
	 * The constructor for the FareItemArrayList.
	 */
	public FareItemArrayList() 
	{
		super();
	}

	/**
	 * The constructor for the FareItemArrayList, which accepts the incoming
	 * prompt list.
	 * 
	 * @param promptsString
	 */
	public FareItemArrayList(String promptsString) 
	{
		super();
		
		if (promptsString == null || promptsString.length() < 1) 
		{
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L) 
			{
				RMLogger.logOutput(this.getClass().getSimpleName(), "Attempted to process a NULL prompt string!  Bailing out.", RMLogger.DEBUG_CAT_ERROR);
			}
			
			return;
		}
		
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L) 
		{
			RMLogger.logOutput(this.getClass().getSimpleName(),	"Processing prompt string: " + promptsString,	RMLogger.DEBUG_CAT_ERROR);
		}
		
		if ((promptsString.indexOf('+') == -1) && (promptsString.indexOf(':') == -1) && (promptsString.indexOf('\u0007') == -1)) 
		{
			String promptArray[];
			promptArray = StringHelpers.splitInteger(promptsString);

			if (promptArray.length > 0) 
			{
				for (String numPrompt : promptArray) 
				{
					PromptsListItem prompt = getConfigPrompt(Integer.parseInt(numPrompt));
					if (prompt == null) 
					{
						if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) 
						{
							RMLogger.logOutput(this.getClass().getSimpleName(), "Prompt was NULL.  Discarding...", RMLogger.DEBUG_CAT_FLOW);
						}
					} 
					else 
					{
						addPrompt(prompt,0,0);
					}
				}
			}

			setScreenCount(m_Screens + 1);
		}

		else 
		{
			String stringToAdd = "";
			PromptItem lastUsed = null;
			int currScreen = 0;
			boolean foundPromptID = true;

			for (int i = 0; i < promptsString.length(); i++) 
			{
				switch (promptsString.charAt(i)) 
				{
				case ':':
					lastUsed = setCurrentItem(null, stringToAdd, currScreen);
					stringToAdd = "";
					foundPromptID = false;
					break;
				case '\u0007':
					PromptItem currItem = null;
					if (foundPromptID == true) 
					{
						currItem = setCurrentItem(null, stringToAdd, currScreen);
					} 
					else if (lastUsed != null)
					{
						currItem = setCurrentItem(lastUsed, stringToAdd, currScreen);
					}

					if (currItem != null) 
					{
						addItem(currItem);
					}
					currScreen = (currScreen + 1);
					foundPromptID = true;
					stringToAdd = "";
					break;
				case '+':
					PromptItem currentItem = null;
					if (foundPromptID == true) 
					{
						currentItem = setCurrentItem(null, stringToAdd, currScreen);
					} 
					else if (lastUsed != null)
					{
						currentItem = setCurrentItem(lastUsed, stringToAdd, currScreen);
					}
							
					if (currentItem != null) 
					{
						addItem(currentItem);
					}

					foundPromptID = true;
					stringToAdd = "";
					break;
				default:
					stringToAdd += promptsString.charAt(i);
					break;
				}
			}

			PromptItem currentItem = null;
			if (foundPromptID == true) 
			{
				currentItem = setCurrentItem(null, stringToAdd, currScreen);
			} 
			else if (lastUsed != null)
			{
				currentItem = setCurrentItem(lastUsed, stringToAdd, currScreen);
			}
				
			if (currentItem != null) 
			{
				addItem(currentItem);
			}

			setScreenCount(currScreen+1);
		}
	}

	/**
	 * This is the helper method used to create PromptList Items.
	 * 
	 * @param aPromptItemKey
	 * @return the new PromptItem, or null if no config prompt has that key
	 */
	
	private PromptItem createItem(int aPromptItemKey) 
	{
		PromptItem oPromptItem = null;
		PromptsListItem oPromptListItem = getConfigPrompt(aPromptItemKey);
		
		if (oPromptListItem == null) 
		{
			oPromptItem = null;
			
			return oPromptItem;
		}
		
		oPromptItem = new PromptItem(oPromptListItem);
		
		return oPromptItem;
	}

	/**
	 * This method sets the latest PromptList Item.
	 * 
	 * @param aLastItem				
	 * @param aPromptForItem
	 * @param aNumberOfCurrentScreen
	 * @return
	 */
	private PromptItem setCurrentItem(PromptItem aLastItem,	String aPromptForItem, int aNumberOfCurrentScreen) 
	{
		PromptItem oPromptItem = null;
		
		while (oPromptItem == null) 
		{
			oPromptItem = aLastItem;
			
			if (aLastItem == null) 
			{
				if (aPromptForItem.length() == 0)
				{
					return null;
				}
				
				oPromptItem = createItem(Integer.parseInt(aPromptForItem));
				
				if (oPromptItem == null) 
				{
					return null;
				}
				
				continue;
			}

			if (aPromptForItem.compareTo("") == 0) 
			{
				oPromptItem.setOption(0);
			} 
			else 
			{
				oPromptItem.setOption(UsefulTools.parseHexStringAsInt(aPromptForItem));
			}
		}
		
		oPromptItem.setScreen(aNumberOfCurrentScreen);
		
		return oPromptItem;
	}

	/**
	 * This is the method to retrieve a config prompt.
	 *
	 * @return
	 */
	private PromptsListItem getConfigPrompt(int aPrompListItemKey) 
	{
		PromptsListItem oPrompsListItem = null;
		PromptsListItem oConfigPromptsList[] = RMMobile.getAnchor().getConfigData().getPromptsList();
		if (oConfigPromptsList != null) 
		{
			for (int iConfigPromptsQty = 0; iConfigPromptsQty < oConfigPromptsList.length; iConfigPromptsQty++) 
			{
				if (oConfigPromptsList[iConfigPromptsQty] != null && oConfigPromptsList[iConfigPromptsQty].getKey() == aPrompListItemKey) 
				{
					oPrompsListItem = oConfigPromptsList[iConfigPromptsQty];
					
					break;
				}
			}

		}
		return oPrompsListItem;
		
	}

	/**
	 *  m_maxQuestionWidth is the maximum question item width which has been defined 
	 *  in the list of PromptItem object stored in the FareItemArrayList.
	*/
	private int			m_maxQuestionWidth=0;
	/**
	 * m_maxAnswerWidth is the maximum answer item width which has been defined 
	 * in the list of PromptItem object stored in the FareItemArrayList.
	  */
	private	int			m_maxAnswerWidth=0;

	/**
	 * This method adds a prompt to the FareItemArrayList prompt list.
	 * 
	 * @param aPromptsListItem
	 * @param aPromptItemOption
	 * @param aNumberOfCurrentScreen
	 */
	public void addPrompt(PromptsListItem aPromptsListItem, int aPromptItemOption, int aNumberOfCurrentScreen) 
	{
		addPrompt(aPromptsListItem);
		
		PromptItem oPromptItem = new PromptItem(aPromptsListItem);
		oPromptItem.setOption(aPromptItemOption);
		oPromptItem.setScreen(aNumberOfCurrentScreen);
		oPromptItem.setKey(m_Prompts.length);
		
		setScreenCount(Math.max(getNumScreens(), aNumberOfCurrentScreen));
		
		add(oPromptItem);
		
		m_maxQuestionWidth = Math.max(oPromptItem.getQuestion().getPreferredW(), m_maxQuestionWidth);
		
		if (oPromptItem.getAnswer() != null) 
		{
			m_maxAnswerWidth = Math.max(oPromptItem.getAnswer().getPreferredW(), m_maxAnswerWidth);
		}
	}

	/**
	 * This method is used to add a prompt to m_Prompts array which is a local 
	 * one.
	 * 
	 * @param aPromptList
	 */
	private void addPrompt(PromptsListItem aPromptList) 
	{
		int iNumber = 1;
		
		if (getPrompts() != null && getPrompts().length >= 1) 
		{
			iNumber = getPrompts().length + 1;
		}

		PromptsListItem[] oPromptList = new PromptsListItem[iNumber];
		
		for (int i = 0; i < iNumber - 1; i++) 
		{
			oPromptList[i] = getPrompts()[i];
		}
		
		oPromptList[iNumber - 1] = aPromptList;
		
		setPrompts(oPromptList);

	}

	/**
	 * This method is to be used to conform the sizes of all the PromptItems 
	 * in the list.It iterates through the list of the PromptItems defined in 
	 * the ArrayList and adjust the height and width of the question and answer 
	 * components.
	 * 
	 */
	public void conformSizes() 
	{
		Iterator<PromptItem> i = this.iterator();
	
		int items = 0;
		int maxWidth = 0;
		
		PromptItem lookItem;
		
		while (i.hasNext()) 
		{
			lookItem = i.next();
			m_maxQuestionWidth = Math.max(lookItem.getQuestion().getPreferredW(), m_maxQuestionWidth);
			if (lookItem.getAnswer() != null)
				m_maxAnswerWidth = Math.max(lookItem.getAnswer().getPreferredW(), m_maxAnswerWidth);
			if (lookItem.getType()==6)
			{
				items = Math.max(((MediumFontRadioAnswer) lookItem.getAnswer()).getSpacing(),items);
				maxWidth = Math.max(((MediumFontRadioAnswer) lookItem.getAnswer()).getMaxWidth(),maxWidth);
			}
		}
		
		i = this.iterator();
		while (i.hasNext())
		{
			lookItem = i.next();
			lookItem.getQuestion().setPreferredW(m_maxQuestionWidth);
			if (lookItem.getAnswer() != null) 
			{
				lookItem.getAnswer().setPreferredW(m_maxAnswerWidth);
			}
			
			lookItem.setPreferredW(getMaxWidth());
			
			if (lookItem.getType() == 6) 
			{
				boolean sameLine = (lookItem.getOption() & 32) != 32;
			
				if (sameLine) 
				{
					if (lookItem.getAnswer() != null) 
					{
						lookItem.setPreferredH(((MediumFontRadioAnswer) lookItem.getAnswer()).resize(m_maxQuestionWidth, maxWidth, items, sameLine));
					}
				} 
				else 
				{
					if (lookItem.getAnswer() != null) 
					{
						lookItem.setPreferredH(((MediumFontRadioAnswer) lookItem.getAnswer()).resize(m_maxQuestionWidth, maxWidth, items, sameLine) + (lookItem.getQuestion().getPreferredH() * 2));
					}
				}
			}	
		}
	}

	/**
	 * This method adds an item to the FareItemArrayList prompt list.
	 * 
	 * @param: aPromptItem - The prompt to be added.
	 * @return true if the item was added to the list.
	 */
	public boolean addItem(PromptItem aPromptItem) 
	{
		boolean isNewItemAdded = add(aPromptItem);
		
		addPrompt(aPromptItem.getPrompt());
		
		return isNewItemAdded;
	}

	/**
	 * This method returns the maximum Width of a PromptItem.
	 * 
	 * @return m_maxQuestionWidth+m_maxAnswerWidth
	 */
	public int getMaxWidth() 
	{
		return m_maxQuestionWidth + m_maxAnswerWidth;
	}

	private PromptsListItem m_Prompts[];

	/**
	 * This method saves the answers entered by the driver for the prompt list.
	 * 
	 */
	public void saveAnswers() 
	{
		for (int i = 0; i < this.size(); i++) 
		{
			PromptsListItem temp = this.get(i).getPrompt();
			if (this.get(i).getAnswer() != null)
			{
				temp.setPromptEnteredValue(this.get(i).getAnswer().getValue());
			}
			m_Prompts[i] = temp;
		}
	}

	/**
	 * This method called to get the Answered Items from the FareItemArrayList.
	 * 
	 * @return getPrompts()
	 */
	public PromptsListItem[] getAnsweredItems() 
	{
		saveAnswers();
		return getPrompts();
	}

	/**
	 * This method called to get the prompts from the FareItemArrayList.
	 * 
	 * @return tempPrompt[]
	 */
	public PromptsListItem[] getPrompts() 
	{
		PromptsListItem tempPrompt[] = new PromptsListItem[this.size()];
		for (int i = 0; i < this.size(); i++) 
		{
			tempPrompt[i] = this.get(i).getPrompt();
		}
		
		setPrompts(tempPrompt);
		
		return tempPrompt;
	}
	
	/**
	 * This method is used to set the prompts in FareItemArrayList.
	 * 
	 * @param aPromptList[]
	 */
	public void setPrompts(PromptsListItem aPromptList[]) 
	{
		m_Prompts = aPromptList;
	}

	private int m_Screens = 0;

	/**
	 * This method returns the number of Screen defined in a page of FareItemArrayList.
	 *
	 * @return m_Screens
	 */
	public int getNumScreens()
	{
		return m_Screens;
	}

	/**
	 * This method sets no. of screens define as an attribute of a page in 
	 * FareItemArrayList.
	 * 
	 * @param aValue
	 */
	public void setScreenCount(int aValue)
	{
		m_Screens = aValue;
	}
	
	/**
	 * This method checks and returns if changes have been done in 
	 * FareItemArrayList.
	 * 
	 * @return true if any PromptItem in the list has changed
	 */
	public boolean hasChanged()
	{
		for(PromptItem aPromptItem : this)
		{
			if( aPromptItem.hasChanged() )
			{
				return true;
			}
		}
		return false;
	}
}
