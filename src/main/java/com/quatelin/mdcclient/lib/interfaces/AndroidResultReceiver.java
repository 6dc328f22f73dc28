/*
 * Callback contract receiving a request code, result code and Intent after an Android result.
 */
package com.quatelin.mdcclient.lib.interfaces;

import android.content.Intent;

public interface AndroidResultReceiver {

	public void receive(int requestCode, int resultCode, Intent data);
}
