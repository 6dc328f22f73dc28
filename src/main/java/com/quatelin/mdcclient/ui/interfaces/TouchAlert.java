/*
 * Alert contract whose display call takes a boolean displayNow flag.
 */
package com.quatelin.mdcclient.ui.interfaces;

public interface TouchAlert {

	public void displayAlert(boolean displayNow);
}
