package com.quatelin.mdcclient.lib.objects.prompts;

import com.quatelin.mdcclient.framework.listitem.PromptsListItem;

/**
 * A prompt answered by typing (types 0, 1, 2, 3 and 5): the whole prompt data is the question.
 */
public class PromptItemBasic extends PromptItem {

	public PromptItemBasic(PromptsListItem promptListItem) {
		super(promptListItem);
	}

	@Override
	public String getLabelString() {
		return m_PromptData;
	}
}
