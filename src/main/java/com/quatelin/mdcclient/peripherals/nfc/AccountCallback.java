package com.quatelin.mdcclient.peripherals.nfc;

/**
 * Receives the result of reading a payment account from an NFC tag or card.
 */
public interface AccountCallback
{
	void onAccountReceived(String account);

	/**
	 * errorCode is one of the NfcUtil.ERROR_* values.
	 */
	void onReadError(int errorCode);
}
