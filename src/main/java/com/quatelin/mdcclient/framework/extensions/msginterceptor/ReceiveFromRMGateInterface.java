package com.quatelin.mdcclient.framework.extensions.msginterceptor;

import com.quatelin.mdcclient.framework.extensions.ExtensionObjectException;

/**
 * A fifo that data from the server is read from.
 */
public interface ReceiveFromRMGateInterface {

	/**
	 * @return the next data, or null if the fifo is empty
	 */
	public byte[] receive() throws ExtensionObjectException;
}
