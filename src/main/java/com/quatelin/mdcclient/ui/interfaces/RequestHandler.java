/*
 * Callback contract with the same handleMessage signature as ResponseHandler: a success flag, an
 * exception, the dispatch response, event time info and the request task.
 */
package com.quatelin.mdcclient.ui.interfaces;

import com.quatelin.mdcclient.protocol.messages.DispatchResponseMessage;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.lib.tasks.requests.RequestTask;

public interface RequestHandler {
	
	public void handleMessage(boolean success, Exception error,
			DispatchResponseMessage response, EventTimeInfo timeInfo, RequestTask task);
}
