/*
 * Answer base that adds a selected-index query for choice lists.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

public abstract class AbstractComboAnswer extends AbstractAnswer
{
	public AbstractComboAnswer(int anstype)
	{
		super(anstype);
	}

	public abstract int getSelectedIndex();
}
