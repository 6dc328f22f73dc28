package com.quatelin.mdcclient.ui.interfaces;

/**
 * A runnable executable that can tell whether it has failed and
 * what the failure was.
 *
 */
public interface Catchable extends RunnableExecutable {
	
	/**
	 * True once the work has failed; getFailureMessage then gives the reason.
	 */
	public boolean hasFailed();
	/**
	 * @return the failure message
	 */
	public String getFailureMessage();

}
