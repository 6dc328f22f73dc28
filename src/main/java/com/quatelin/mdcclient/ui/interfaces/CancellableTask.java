package com.quatelin.mdcclient.ui.interfaces;

/**
 * This interface extends <code>java.lang.Runnable</code> with the ability
 * to cancel the task, report a failure and carry a name.
 * The name can be used to identify the task; it should be kept short and simple.
 *
 */

public interface CancellableTask extends Runnable {
	
	/**
	 * cancel reports through its boolean whether it succeeded; hasFailed and getFailureMessage
	 * describe a failed run.
	 */
	public boolean cancel();
	public boolean hasFailed();
	public String getFailureMessage();
	public String getName();
	public void setName(String name);
}
