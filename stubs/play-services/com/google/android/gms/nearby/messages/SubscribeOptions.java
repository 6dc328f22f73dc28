// Stand-in for Google Play services: com.google.android.gms.nearby.messages.SubscribeOptions. Messages
// given to the stand-in have no medium, so every strategy takes them; the filter applies.
package com.google.android.gms.nearby.messages;

public class SubscribeOptions
{
	final MessageFilter m_filter;

	private SubscribeOptions(MessageFilter filter)
	{
		m_filter = filter;
	}

	public static class Builder
	{
		private MessageFilter m_filter;

		public Builder setStrategy(Strategy strategy)
		{
			return this;
		}

		public Builder setFilter(MessageFilter filter)
		{
			m_filter = filter;
			return this;
		}

		public SubscribeOptions build()
		{
			return new SubscribeOptions(m_filter);
		}
	}
}
