package com.quatelin.mdcclient.anchor;

/**
 * The application shell as the anchor sees it.
 */
public interface BaseClass {

	/**
	 * Tells the platform the application is done.
	 */
	public void exitMyApplication();
}
