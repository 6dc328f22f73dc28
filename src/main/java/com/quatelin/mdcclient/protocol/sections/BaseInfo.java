package com.quatelin.mdcclient.protocol.sections;

/**
 * Base of the protocol sections: each formats itself as the text of its section on the wire.
 */
public abstract class BaseInfo
{
	public abstract String formatProtocolSection();
}
