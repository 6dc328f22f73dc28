package com.quatelin.mdcclient.framework.extensions.msginterceptor;

/**
 * A fifo that data from the server is read from, whose blocked reader can be woken.
 */
public interface ReceiveFromRMGateInterface2 {

	public byte[] receive();

	public int unblockReceive();
}
