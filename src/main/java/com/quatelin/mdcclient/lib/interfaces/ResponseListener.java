package com.quatelin.mdcclient.lib.interfaces;

/**
 * This interface is for classes that need to be notified when a response
 * is received.
 */
public interface ResponseListener {
	
	/**
	 * Carries no data, so the listener has to fetch the response itself.
	 */
	public void onResponseReceived();
}
