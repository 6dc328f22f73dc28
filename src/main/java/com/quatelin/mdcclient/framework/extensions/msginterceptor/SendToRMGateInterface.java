package com.quatelin.mdcclient.framework.extensions.msginterceptor;

import com.quatelin.mdcclient.framework.extensions.ExtensionObjectException;

/**
 * A fifo that data for the server is written to.
 */
public interface SendToRMGateInterface {

	/**
	 * @return status code
	 */
	public int send(byte[] data) throws ExtensionObjectException;
}
