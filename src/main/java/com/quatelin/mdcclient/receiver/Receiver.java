package com.quatelin.mdcclient.receiver;

import android.os.Bundle;

/**
 * Takes the results ResponseReceiver is sent.
 */
public interface Receiver {

	public void onReceiveResult(int resultCode, Bundle resultData);
}
