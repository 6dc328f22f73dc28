// Stand-in for Google Play services: com.google.android.gms.nearby.messages.Message. A beacon sighting is
// a message of type MESSAGE_TYPE_EDDYSTONE_UID whose content is the 10 byte namespace and 6 byte instance.
package com.google.android.gms.nearby.messages;

import java.util.Arrays;

public class Message
{
	public static final String MESSAGE_TYPE_EDDYSTONE_UID = "__eddystone_uid";

	private final byte[] m_content;
	private final String m_type;

	public Message(byte[] content, String type)
	{
		m_content = content;
		m_type = type;
	}

	public byte[] getContent()
	{
		return m_content;
	}

	public String getType()
	{
		return m_type;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Message && m_type.equals(((Message) o).m_type) && Arrays.equals(m_content, ((Message) o).m_content);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(m_content);
	}
}
