// Stand-in for Google Play services: com.google.android.gms.nearby.messages.MessageFilter (which messages
// a subscription receives).
package com.google.android.gms.nearby.messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageFilter
{
	private final List<String> m_eddystonePrefixes;

	private MessageFilter(List<String> eddystonePrefixes)
	{
		m_eddystonePrefixes = eddystonePrefixes;
	}

	boolean matches(Message message)
	{
		if (Message.MESSAGE_TYPE_EDDYSTONE_UID.equals(message.getType()))
		{
			String hex = EddystoneUid.hex(message.getContent());
			for (String prefix : m_eddystonePrefixes)
			{
				if (hex.startsWith(prefix))
					return true;
			}
		}
		return false;
	}

	public static class Builder
	{
		private final List<String> m_eddystonePrefixes = new ArrayList<>();

		/** Eddystone-UID beacons of a namespace (hex) and, unless null, one instance (hex). */
		public Builder includeEddystoneUids(String hexNamespace, String hexInstance)
		{
			m_eddystonePrefixes.add((hexNamespace + (hexInstance == null ? "" : hexInstance)).toLowerCase(Locale.ROOT));
			return this;
		}

		public MessageFilter build()
		{
			return new MessageFilter(m_eddystonePrefixes);
		}
	}
}
