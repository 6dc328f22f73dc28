/*
 * Checked exception that FareInfo throws when RSA encryption or decryption of a capsule fails,
 * keeping the underlying exception as its cause.
 */
package com.quatelin.mdcclient.lib.utils.portal.fare;

public class FareInfoBridgeException extends Exception {


	private static final long serialVersionUID = 4535683683385736459L;

	public FareInfoBridgeException() {
		super();
	}
	
	public FareInfoBridgeException(String message) {
		super(message);
	}
	
	public FareInfoBridgeException(Throwable cause) {
		super(cause);
	}
	
	public FareInfoBridgeException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * enableSuppression and writableStackTrace are accepted but not passed on, so this acts like
	 * the message-and-cause constructor.
	 */
	public FareInfoBridgeException(String message,
			Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause);
	}
	
}
