/*
 * Checked exception that FareInfo throws when a capsule has the wrong length, length byte or
 * version, or when a setter gets a null date or a serial number that is not 2 chars.
 */
package com.quatelin.mdcclient.lib.utils.portal.fare;

public class FareInfoInvalidFormatException extends Exception {


	private static final long serialVersionUID = 4535683683385736459L;

	public FareInfoInvalidFormatException() {
		super();
	}
	
	public FareInfoInvalidFormatException(String message) {
		super(message);
	}
	
	public FareInfoInvalidFormatException(Throwable cause) {
		super(cause);
	}
	
	public FareInfoInvalidFormatException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public FareInfoInvalidFormatException(String message,
			Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause);
	}
	
}
