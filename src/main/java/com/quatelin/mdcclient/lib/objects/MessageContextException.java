/*
 * Checked exception with an optional error message, adding nothing beyond what Exception itself
 * provides.
 */
package com.quatelin.mdcclient.lib.objects;

public class MessageContextException extends Exception {

	public MessageContextException(){
		
	}
	
	public MessageContextException( String errorMessage ) {
		super(errorMessage);
	}
	
}
