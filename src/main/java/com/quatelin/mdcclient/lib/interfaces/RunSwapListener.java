/*
 * Callback through which a DispatchMessageDO is handed to a listener.
 */
package com.quatelin.mdcclient.lib.interfaces;

import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;

public interface RunSwapListener
{
	public void onRunSwapReceived(DispatchMessageDO message);
}
