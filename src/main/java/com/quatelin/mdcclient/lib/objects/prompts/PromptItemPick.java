/*
 * Parses a pick-list prompt's tab-separated data into a question and its choices once, at
 * construction. setSkippable can later put a "Not Specified" entry at the head of the choices.
 */
package com.quatelin.mdcclient.lib.objects.prompts;

import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

public class PromptItemPick extends PromptItem {

	protected String m_Question;
	protected String[] m_Choices;

	public String[] getChoices(){
		return m_Choices;
	}

	public PromptItemPick(PromptsListItem promptListItem) {
		super(promptListItem);
		extract();
	}

	/**
	 * The first tab field is the question and every later field is one choice, in order; "Q\tA\tB"
	 * gives question "Q" and choices {"A","B"}.
	 */
	private void extract(){
		String[] strSplits = StringHelpers.split(m_PromptData, (char) 0x09, false);

		m_Choices = new String[strSplits.length - 1];
		for(int i = 1; i < strSplits.length; i++){
			m_Choices[i - 1] = strSplits[i];
		}

		m_Question = strSplits[0];
	}

	public void setSkippable(boolean allowSkip){
		if(m_Choices == null){
			throw new IllegalStateException(
					"choices cannot be null before marking PromptPickItem as 'skippable'.");
		}
		String[] finalChoices = new String[m_Choices.length + 1];
		finalChoices[0] = "Not Specified";

		for(int i = 0; i < m_Choices.length; i++){
			finalChoices[i + 1] = m_Choices[i];
		}

		// Only a true argument replaces the choices, and each such call prepends another entry.
		if(allowSkip){
			m_Choices = finalChoices;
		}
	}

	@Override
	public String getLabelString() {
		return m_Question;
	}
}
