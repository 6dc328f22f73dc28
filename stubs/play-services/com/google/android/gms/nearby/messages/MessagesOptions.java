// Stand-in for Google Play services: com.google.android.gms.nearby.messages.MessagesOptions. The stand-in
// asks for no permissions, so the options carry nothing.
package com.google.android.gms.nearby.messages;

public class MessagesOptions
{
	public static class Builder
	{
		public Builder setPermissions(int permissions)
		{
			return this;
		}

		public MessagesOptions build()
		{
			return new MessagesOptions();
		}
	}
}
