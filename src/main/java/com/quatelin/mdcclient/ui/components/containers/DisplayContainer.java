package com.quatelin.mdcclient.ui.components.containers;

/**
 * A screen UIController can show: it builds its content, names its title and, once dismissed,
 * names the screen that follows.
 */
public abstract class DisplayContainer extends BaseContainer {

	public abstract String getTitle();

	/**
	 * @return the screen to show next, or null for none.
	 */
	public abstract DisplayContainer onDismiss();

	public abstract void show();
}
