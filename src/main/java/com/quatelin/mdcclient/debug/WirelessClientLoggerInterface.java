package com.quatelin.mdcclient.debug;

/**
 * The logger as the client sees it: messages tagged with level bits.
 */
public interface WirelessClientLoggerInterface {

	public void log(Class theClass, String message, long levelsOfMessage);

	public void log(Object object, String message, long levelsOfMessage);

	public long getLogFlags();

	public void setLogFlags(long flags);
}
