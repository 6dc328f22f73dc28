package com.quatelin.mdcclient.avm;

/**
 * Told when the WVA reports a new odometer value.
 */
public interface WVAListener {

	public void onOdometerChange();
}
