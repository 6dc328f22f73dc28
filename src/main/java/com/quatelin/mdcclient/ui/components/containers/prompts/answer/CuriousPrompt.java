package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

/**
 * An answer that wants to know when its prompt page is turned.
 */
public interface CuriousPrompt {

	public void onPageTurned();
}
