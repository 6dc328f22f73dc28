package com.quatelin.mdcclient.framework.extensions.msginterceptor;

import com.quatelin.mdcclient.framework.extensions.ExtensionMangerInterface;
import com.quatelin.mdcclient.framework.extensions.ExtensionObjectException;
import com.quatelin.mdcclient.framework.extensions.ExtensionObjectInterface;

/**
 * Base class for message interceptors
 *
 */
public abstract class AbstractMessageInterceptor implements SendToRMGateInterface, ReceiveFromRMGateInterface, ExtensionObjectInterface {


	/**
	 * Default constructor that throws error if used
	 */
	public AbstractMessageInterceptor() throws Error {
		
		// Every use of the no-argument constructor fails at construction. That includes a subclass
		// constructor with no explicit super(...). Subclasses must call the four-argument
		// constructor. That constructor keeps none of its arguments, so each subclass must store
		// what it needs itself.
		throw new Error("Default constructor not allowed for MessageInterceptor.");
	}
	
	
	/**
	 * Constructor used to construct message interceptors
	 * @param receiveFrom				- The interface to receive from
	 * @param fiforobjectToBeCalled		- The interface to send to
	 * @param downloadManager			- The download manager
	 * @param binaryobjectname			- The name of the binary object
	 */
	public AbstractMessageInterceptor(ReceiveFromRMGateInterface receiveFrom, SendToRMGateInterface fiforobjectToBeCalled,	
		ExtensionMangerInterface downloadManager, String binaryobjectname) {
		
	
	}

    /** receive data from fifo
     * @return returns data from fifo or null if fifo is empty
     * @throws ExtensionObjectException
     */
	@Override
	public abstract byte[] receive() throws ExtensionObjectException;
	
	/**
	 *  Send data to cascaded fifo
	 * @param aByteArrayTosend
	 * @return status code
	 * @throws ExtensionObjectException
	 */
	@Override
	public abstract int send(byte[] aByteArrayTosend) throws ExtensionObjectException;

}
