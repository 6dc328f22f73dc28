/*
 * Runs an Executable on whatever thread calls run, names that thread, and records any Throwable it
 * raises instead of letting it escape. hasFailed and getFailureMessage report that recorded
 * Throwable. setExecutable lets one instance be reused by clearing the Throwable before the next
 * run.
 */
package com.quatelin.mdcclient.ui.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.ui.interfaces.CancellableTask;
import com.quatelin.mdcclient.ui.interfaces.Executable;

public class SimpleCancellableTask implements CancellableTask{


	private MainAnchorPoint m_AnchorPt;
	private String m_ThreadName = this.getClass().getSimpleName();
	private Executable executable;
	private Throwable caughtThrowable;

	public SimpleCancellableTask(MainAnchorPoint mainAnchor){
		this.m_AnchorPt = mainAnchor;
	}
	public SimpleCancellableTask(MainAnchorPoint mainAnchor, Executable executable){
		this.m_AnchorPt = mainAnchor;
		this.executable = executable;
	}

	/**
	 * used for setting a new Executable object to run
	 * this is a way to reuse a task instance instead of always
	 * instantiating a new task.
	 * @param executable
	 */
	public void setExecutable(Executable executable){
		this.caughtThrowable = null;
		this.executable = executable;
	}

	/**
	 * Always reports that nothing was cancelled; a running executable is not stopped.
	 */
	@Override
	public boolean cancel() {
		return false;
	}

	@Override
	public String getFailureMessage() {
		// Returns null when nothing failed; a Throwable with no message yields "Unknown Failure".
		return caughtThrowable != null ? caughtThrowable.getMessage() != null ? caughtThrowable.getMessage() : "Unknown Failure" : null;
	}

	@Override
	public boolean hasFailed() {
		return caughtThrowable != null ? true : false;
	}

	@Override
	public void run() {
		Thread.currentThread().setName(m_ThreadName);
		// Clearing first means a rerun that succeeds no longer reports the previous failure; with
		// no executable, run does nothing and counts as success.
		caughtThrowable = null;
		if(executable != null){
			try{
				executable.execute();
			}catch(Throwable throwable){
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "caught throwable in simplacancellable task", RMLogger.DEBUG_CAT_WARN);
				}
				caughtThrowable = throwable;
			}
		}
	}

	public void setThrowable(Throwable throwable){
		caughtThrowable  = throwable;
	}
	
	@Override
	public void setName(String name) {
		this.m_ThreadName = name;
	}

	@Override
	public String getName() {
		return this.m_ThreadName;
	}
}
