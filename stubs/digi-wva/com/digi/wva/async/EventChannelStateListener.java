// Stand-in for the Digi WVA library: com.digi.wva.async.EventChannelStateListener. Called on the main
// thread; attempt counts the connection tries since the channel was last up.
package com.digi.wva.async;

import com.digi.wva.WVA;

import java.io.IOException;

public abstract class EventChannelStateListener
{
	public abstract void onConnected(WVA wva);

	public abstract void onFailedConnection(WVA wva, int attempt);

	public abstract void onRemoteClose(WVA wva, int attempt);

	public abstract void onError(WVA wva, IOException e);

	/** Connects the event channel again after delayMs. */
	public void reconnectAfter(WVA wva, long delayMs, int attempt)
	{
		wva.reconnectEventChannel(delayMs);
	}
}
