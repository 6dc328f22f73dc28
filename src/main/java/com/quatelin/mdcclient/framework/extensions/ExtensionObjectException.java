package com.quatelin.mdcclient.framework.extensions;

/**
 * This exception/Error is thrown by worker classes for ExtensionObjects 
 * 
 */
public class ExtensionObjectException extends Exception {

	/**
	 * Default constructor
	 */
	public ExtensionObjectException() {
	}
	
	/**
	 * Constructor which provides informational message
	 * @param msg
	 */
	public ExtensionObjectException(String msg) {
		// The message is kept by Exception and returned by getMessage().
		super(msg);		
	}

}
