/*
 * Checked exception with an optional detail message, both constructors passing straight to
 * Exception.
 */
package com.quatelin.mdcclient.lib.objects;

public class WirelessClientException extends Exception
{
	public WirelessClientException()
	{
		super();
	}
	
	public WirelessClientException(String exception)
	{
		super(exception);
	}
}
