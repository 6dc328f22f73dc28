package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.ui.components.containers.prompts.PromptHierarchy;

/**
 * A pane showing pages of prompts; its prompt pane type (0-5) is its slot in UIController's
 * prompt history.
 */
public interface PromptPaneInterface {

	public int getPromptPaneType();

	public void displayNextPage();

	public void displayPrevPage();

	public PromptHierarchy getPromptHierarchy();

	public void refresh();

	/**
	 * Back to the first page; inspection panes reload their prompts.
	 */
	public void reset();
}
