package com.quatelin.mdcclient.lib.enumerations;

/**
 * Holds the debug bits shared by every caller.
 */
public class DebugEnum {

	public static long DEBUG_FLAG = 0L;
}
