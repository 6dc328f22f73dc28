/*
 * Checked exception with an optional message and no state of its own.
 */
package com.quatelin.mdcclient.lib.objects;

public class TTLException extends java.lang.Exception {

	public TTLException() {
	}

	public TTLException(String msg) {
		super(msg);
	}
}
