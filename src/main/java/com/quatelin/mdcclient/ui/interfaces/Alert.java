/*
 * Contract for objects that display an alert through one no-argument call.
 */
package com.quatelin.mdcclient.ui.interfaces;

public interface Alert {

	public void displayAlert();
}
