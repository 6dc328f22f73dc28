/*
 * Contract for an alert that can display itself, given a boolean deQueue flag.
 */
package com.quatelin.mdcclient.ui.touchscreen.alert;

public interface TouchAlert {
	
	void displayAlert(boolean deQueue);
	
}
