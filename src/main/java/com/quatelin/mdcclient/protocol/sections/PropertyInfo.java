package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.lib.utils.StringHelpers;

/**
 * Base class for protocol sections that are filled from a message whose
 * properties are broken out as fields split by the special character 0x06.
 */
public class PropertyInfo extends BaseInfo {

	protected String m_msg = null;
	
    protected String[] getFields() {
        return StringHelpers.split(m_msg,'\u0006', false);
    }
	
	@Override
	public String formatProtocolSection() {
		return "";
	}
}
