// Stand-in for Google Play services: com.google.android.gms.nearby.Nearby (entry to Nearby Messages).
package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.nearby.messages.Messages;
import com.google.android.gms.nearby.messages.MessagesOptions;

public final class Nearby
{
	public static final Api<MessagesOptions> MESSAGES_API = new Api<>();
	public static final Messages Messages = new Messages();
}
