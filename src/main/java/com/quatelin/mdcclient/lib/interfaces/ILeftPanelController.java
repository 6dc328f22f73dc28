package com.quatelin.mdcclient.lib.interfaces;

/**
 * Screen controllers are built in parts: a left panel, a central panel, and the whole screen
 * through initScreen.
 */
public interface ILeftPanelController {
	/**
	 * Main entry-point for initializing all forms
	 */
	public abstract void initScreen();
	
	/**
	 * Called to create only the left part of a screen
	 */
	public abstract void setupLeftPanel();
	
	/**
	 * Called to create only the middle part of a screen
	 */
	public abstract void createCentralPanel();
}
