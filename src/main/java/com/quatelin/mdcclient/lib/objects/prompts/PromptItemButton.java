/*
 * Button prompt that parses its config data once in the constructor into question text, button
 * label and action types. The question serves as the label string, and the button label is exposed
 * separately.
 */
package com.quatelin.mdcclient.lib.objects.prompts;

import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

public class PromptItemButton extends PromptItem
{
	protected String	m_Question;
	protected String	m_Label;
	protected int		m_ActionTypes;

	public PromptItemButton(PromptsListItem configPrompt)
	{
		super(configPrompt);
		extract();
	}

	// Prompt data: question, button label and hex action types, separated by tabs
	private void extract()
	{
		// Needs at least three tokens: fewer throws an index exception, and a non-hex third token
		// throws NumberFormatException, both out of the constructor. "Done?\tOK\t1F" gives action
		// types 31.
		String[] tokens = StringHelpers.split(m_PromptData, '\t', false);
		m_Question = tokens[0];
		m_Label = tokens[1];
		m_ActionTypes = Integer.parseInt(tokens[2], 16);
	}

	@Override
	public String getLabelString()
	{
		return m_Question;
	}

	public String getButtonLabelString()
	{
		return m_Label;
	}

	public int getActionTypes()
	{
		return m_ActionTypes;
	}

}
