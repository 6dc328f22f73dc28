/*
 * Sends a canned message as a cancellable UI task. The constructor registers the task as its own
 * executable and names it after its class. execute builds the engine-side CannedMessageTask from
 * the anchor and message and calls perform. Any failure is stored with setThrowable, and a failure
 * dialog appears whenever getFailureMessage returns non-null.
 */
package com.quatelin.mdcclient.threadtasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.CannedMessage;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.driver.tasks.SimpleCancellableTask;
import com.quatelin.mdcclient.ui.interfaces.Executable;

public class CannedMessageTask extends SimpleCancellableTask implements Executable {

	private MainAnchorPoint m_AnchorPt;
	private CannedMessage m_Message;
	private com.quatelin.mdcclient.driver.tasks.CannedMessageTask m_engineCannedMsgTask;
	
	public CannedMessageTask(CannedMessage msg) {
		super(msg.getAnchor());

		setExecutable(this);

		m_AnchorPt = msg.getAnchor();
		m_Message = msg;
		
		this.setName(this.getClass().getSimpleName());
	}

	@Override
	public void execute() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
			RMLogger.logOutput(getClass().getSimpleName(), "Inside UI CannedMessageTask execute method.",
					RMLogger.DEBUG_CAT_INFO);
		}
		
		// A new engine task is built on each execute call, so the field only holds the latest one.
		m_engineCannedMsgTask = new com.quatelin.mdcclient.driver.tasks.CannedMessageTask(m_AnchorPt, m_Message);
		
		try{
			m_engineCannedMsgTask.perform();
		}
		catch (WirelessClientException e) {
			e.printStackTrace();
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
				RMLogger.logOutput(this.getClass().getSimpleName(), "WirelessClientException: " + e.getMessage(), RMLogger.DEBUG_CAT_WARN);
			}
			setThrowable(e);
		}
		catch (Exception e) {
			e.printStackTrace();
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
				RMLogger.logOutput(this.getClass().getSimpleName(), "Exception: " + e.getMessage(), RMLogger.DEBUG_CAT_WARN);
			}
			setThrowable(e);
		}
		finally {
			// The finally block runs after normal completion or either catch, so it shows the
			// dialog whenever a failure message is present.
			if(getFailureMessage() != null){
				UIController.getInstance().showException("Failure","Sending"
						+ " message failed:\n"
						+ getFailureMessage());
			}
		}
		

	}
}
