package com.quatelin.mdcclient.framework;

/**
 * Receives events from a Bluetooth serial-port card reader (MagTekCardSwipeReader).
 */
public interface BluetoothSPPListener
{
	void onConnectionStatusChanged(boolean isConnected);

	/**
	 * A card was swiped; the argument is the account number parsed from the track data.
	 */
	void onSwipeReceived(String account);

	/**
	 * A progress note from the reader, e.g. "Card Swiped".
	 */
	void readerAction(String message);
}
