package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

/**
 * ConfigStoreHelper class:   A basic persistence helper class.  This
 *    class handles storing and reading of the device configuration as
 *    comma-separated slots under type 2: 0 device ID, 1 server IP, 2 server
 *    port, 3 TTL, 4 retry limit, 5 device properties (hex), 6 debug bits (hex),
 *    7 unused, 8 ESChat activation code, 9 WVA IP, 10 NMEA IP, 11 NMEA port.
 *    Older files hold only slots 0-6; SDCardHelper still returns them for type 2.
 */
public class ConfigStoreHelper extends SDCardHelper
{

	/**
	 * Constants
	 */
	public static final int NUM_OF_ELEMENTS = 12;

	public ConfigStoreHelper()
	{
		this(MainAnchorPoint.getAnchor());
	}

	public ConfigStoreHelper(MainAnchorPoint aMainPt)
	{
		this(aMainPt, MainAnchorPoint.getExternalSerialConfig(), MainAnchorPoint.getSerializedFileName());
	}

	/**
	 * @param aPath is the path (full) to the serialized file, e.g. the pre-migration file
	 * @param aFileName is the name of the serialized file
	 */
	public ConfigStoreHelper(MainAnchorPoint aMainPt, String aPath, String aFileName)
	{
		super(aMainPt, aPath, aFileName, 2, ',', NUM_OF_ELEMENTS);
	}

	/**
	 * Writes the slots in the order given (7 or 12 of them); a null slot is stored empty.
	 */
	public boolean write(String... slots)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < slots.length; i++) {
			if (i > 0)
				sb.append(m_Delimeter);
			if (slots[i] != null)
				sb.append(slots[i]);
		}
		return super.write(sb.toString());
	}
}
