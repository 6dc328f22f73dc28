package com.quatelin.mdcclient.ui.interfaces;

/**
 * This interface is meant for classes whose work can pass exceptions
 * to a higher level class; its method execute can throw an Exception.
 *
 */
public interface Executable {
	
	/**
	 * Throws instead of handling errors, so the caller decides how to report them.
	 */
	public void execute()throws Exception;
}
