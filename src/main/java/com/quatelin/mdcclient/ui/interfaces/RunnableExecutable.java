/*
 * Runnable that also offers an execute method allowed to throw any Exception.
 */
package com.quatelin.mdcclient.ui.interfaces;

public interface RunnableExecutable extends Runnable {
	
	public void execute()throws Exception;
}
