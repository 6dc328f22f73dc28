/*
 * Bit flags that tag the kinds of serialized records. Each constant holds a different single bit,
 * from 0x1 up to 0x80000, so several types can be combined with | and tested with &.
 */
package com.quatelin.mdcclient.lib.enumerations;

/*
 * Bit flags identifying the types of serialized records.
 */

public class RMSerializeEnum
{
	public static final int TYPE_HEADER = 0x00000001;
	public static final int TYPE_CONFIG = 0x00000002;
	public static final int TYPE_STATE = 0x00000004;
	public static final int TYPE_SETTINGS = 0x00000008;
	public static final int TYPE_CANNED = 0x00000010;
	public static final int TYPE_NO_SHOW = 0x00000020;
	public static final int TYPE_PAYMENT = 0x00000040;
	public static final int TYPE_BREAK = 0x00000080;
	public static final int TYPE_PROMPT = 0x00000100;
	public static final int TYPE_ACTIVE = 0x00000200;
	public static final int TYPE_DEVICEID = 0x00000400;
	public static final int TYPE_STORE = 0x00000800;
	public static final int TYPE_FARES = 0x00001000;
	public static final int TYPE_TABS = 0x00002000;
	public static final int TYPE_LOGON = 0x00004000;
	public static final int TYPE_GPS_RECORD  = 0x00008000;
	public static final int TYPE_GPS_RECORD_CSV = 0x00010000;
	public static final int TYPE_OUT_OF_ORDER = 0x00020000;
	/**
	 * This constant is declared before TYPE_ODO_RECORD but holds the higher bit. Only the values
	 * matter, so a new flag needs a bit that no constant here uses yet, not the next one in line
	 * order.
	 */
	public static final int TYPE_CONFIG_RESP   = 0x00080000;	
	public static final int TYPE_ODO_RECORD = 0x00040000;
}
