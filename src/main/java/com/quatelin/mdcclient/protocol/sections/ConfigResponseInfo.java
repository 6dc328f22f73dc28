/*
 * Reads a configuration response as 0x06-separated fields and adds flag bit masks and index
 * constants for the two setup flag fields.
 */
package com.quatelin.mdcclient.protocol.sections;

public class ConfigResponseInfo extends PropertyInfo
{
	protected static final int CONFIG_SETUP_AUTO_RUN_SWAP = 0x20;

    protected static final int CONFIG_SETUP_SUPPRESS_CONNECTIVITY_BEEP = 0x400;
    
	public static final int FIELD_SETUP_FLAGS1 = 0;
	public static final int FIELD_SETUP_FLAGS2 = 1;
	
    public ConfigResponseInfo(String msg)
    {
        super();
        // The message must be stored before getFields runs, because the split reads m_msg.
        m_msg = msg;
        getFields();
    }

}
