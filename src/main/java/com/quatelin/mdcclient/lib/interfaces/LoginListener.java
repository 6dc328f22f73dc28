package com.quatelin.mdcclient.lib.interfaces;

/**
 * Told by the login tasks how a login ended.
 */
public interface LoginListener {

	public void onLoggedIn();

	public void onError();
}
