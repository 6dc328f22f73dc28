package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

/**
 * An answer that spans more than one cell of the prompt grid.
 */
public interface SpannableAnswer {

	/**
	 * @return the number of grid cells the answer spans across.
	 */
	public int getHSpan();
}
