/*
 * Builds typed prompt items from configuration prompt records. The string factory reads a decimal
 * prompt ID before ':' and looks it up through the anchor's config data. It then builds the
 * subclass via the record factory and parses the hex behaviour bits after ':' into m_Behavior,
 * which the final is... methods read. The type is the low byte of the record's flags, and the
 * record factory maps it to a subclass.
 */
package com.quatelin.mdcclient.lib.objects.prompts;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;

public abstract class PromptItem
{
	protected int			m_Type;
	protected final int 	m_ID;
	protected String		m_PromptData;

	/**
	 * Only the string factory sets this; items built straight from a record keep 0, so every flag
	 * method returns false for them.
	 */
	protected int			m_Behavior;

	public static PromptItem createPromptItem(String promptString)
	{
		// First get the prompt id up to the : character
		int progress = 0;
		String idStr = "";
		while (progress < promptString.length() && promptString.charAt(progress) != ':')
			idStr += promptString.charAt(progress++);

		// An ID that fails to parse stays -1 and is still looked up.
		int id = -1;
		try
		{
			id = Integer.parseInt(idStr);
		}
		catch (NumberFormatException e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L) RMLogger.getInstance().log(PromptItem.class, "Expected prompt ID did not properly parse.", RMLogger.DEBUG_CAT_ERROR);
		}

		PromptsListItem configPrompt = null;
		try
		{
			configPrompt = MainAnchorPoint.getAnchor().getConfigData().getConfigPrompt(id);
			// If the lookup yields null, the exception is caught and logged, and configPrompt
			// stays null.
			configPrompt.getFlags(); // Generates an exception if it's null
			
		}
		catch (Exception e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L) RMLogger.getInstance().log(PromptItem.class, "Prompt ID does not exist!", RMLogger.DEBUG_CAT_ERROR);
		}

		PromptItem promptItem = createPromptItem(configPrompt);

		// Next get the prompt behavior bit flags starting after the : character
		if (progress < promptString.length() && promptString.charAt(progress) == ':') progress++;
		String behaviorStr = "";
		while (progress < promptString.length())
			behaviorStr += promptString.charAt(progress++);

		if (!behaviorStr.equals(""))
		{
			try
			{
				// "12:28" gives ID 12 and behaviour 0x28, which sets across OK (0x08) and answer
				// below question (0x20). A string without ':' is read wholly as the ID and leaves
				// the behaviour at 0.
				promptItem.m_Behavior = Integer.parseInt(behaviorStr, 16);
			}
			catch (NumberFormatException e)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L) RMLogger.getInstance().log(PromptItem.class, "Expected prompt behavior bits did not properly parse.", RMLogger.DEBUG_CAT_WARN);
			}
		}

		return promptItem;
	}

	public static PromptItem createPromptItem(PromptsListItem configPrompt)
	{
		PromptItem promptItem = null;

		// Switches on the low byte of the flags, as the constructor keeps. Values
		// outside 0-10 return null.
		switch (configPrompt.getFlags() & 0xFF)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 5:
				promptItem = new PromptItemBasic(configPrompt);
				break;
			case 4:
			case 6:
			case 7:
				promptItem = new PromptItemPick(configPrompt);
				break;
			case 8:
				promptItem= new PromptItemButton(configPrompt);
				break;
			case 9:
				promptItem = new PromptItemHtml(configPrompt);
				promptItem.setType(9);
				break;
			case 10:
				promptItem = new PromptItemPickPay(configPrompt);
				promptItem.setType(10);
				break;
		}

		return promptItem;
	}

	public PromptItem(PromptsListItem configPrompt)
	{
		m_Type = configPrompt.getFlags() & 0xFF; // Keep only the low byte (the prompt type)
		m_ID = configPrompt.getKey();
		m_PromptData = configPrompt.getValue();
	}

	public int getID()
	{
		return m_ID;
	}
	
	public abstract String getLabelString();
	
	public int getType()
	{
		return m_Type;
	}
	
	public void setType(int type)
	{
		m_Type =type;
	}

	
	
	public final boolean isLooped()
	{
		return (m_Behavior & 1) == 1; // 0x01
	}

	public final boolean isOptional()
	{
		return (m_Behavior & 2) == 2; // 0x02
	}

	/**
	 * Keep-value counts only on a looped prompt: 0x04 alone gives false, while 0x05 gives true.
	 */
	public final boolean isKeepValue()
	{
		return isLooped() && (m_Behavior & 4) == 4; // 0x04
	}

	public final boolean isAcrossOK()
	{
		return (m_Behavior & 8) == 8; // 0x08
	}

	public final boolean isQuestionRightJustified()
	{   
		return (m_Behavior & 16) == 16; // 0x10
	}

	public final boolean isAnswerBelowQuestion()
	{   
		return (m_Behavior & 32) == 32; // 0x20
	}
	
	public final boolean isNonEmptyDisallowed()
	{   
		return (m_Behavior & 64) == 64; // 0x40
	}

}
