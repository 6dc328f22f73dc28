/*
 * Checked exception that FareInfo throws when the stored CRC32 does not match the value computed
 * over the capsule's first 75 bytes.
 */
package com.quatelin.mdcclient.lib.utils.portal.fare;

public class FareInfoChecksumMismatchException extends Exception {


	private static final long serialVersionUID = 4535683683385736459L;

	public FareInfoChecksumMismatchException() {
		super();
	}
	
	public FareInfoChecksumMismatchException(String message) {
		super(message);
	}
	
	public FareInfoChecksumMismatchException(Throwable cause) {
		super(cause);
	}
	
	public FareInfoChecksumMismatchException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * The two boolean flags are not passed on; only message and cause reach the superclass.
	 */
	public FareInfoChecksumMismatchException(String message,
			Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause);
	}
	
}
