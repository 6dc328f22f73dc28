/*
 * Logging contract for extensions: each message comes from a class or object and is tagged with
 * level bits.
 */
package com.quatelin.mdcclient.framework.extensions;

/**
 * The logger as extensions see it.
 */
public interface ExtensionLoggerInterface {

	public void log(Class theClass, String message, long levelsOfMessage);

	public void log(Object object, String message, long levelsOfMessage);

	public long getLogFlags();

	public void setLogFlags(long flags);
}
