/*
 * Callback contract that receives the outcome of a dispatch request: a success flag, any
 * exception, the response message, its event time info and the request task it came from.
 */
package com.quatelin.mdcclient.lib.interfaces;

import com.quatelin.mdcclient.protocol.messages.DispatchResponseMessage;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.lib.tasks.requests.RequestTask;

public interface ResponseHandler {
	
	public void handleMessage(boolean success, Exception error,
			DispatchResponseMessage response, EventTimeInfo timeInfo, RequestTask task);
}
