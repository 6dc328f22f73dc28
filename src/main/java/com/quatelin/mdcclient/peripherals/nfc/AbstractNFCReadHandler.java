/*
 * Base for NFC readers; it holds the account callback through a WeakReference, so readers never
 * keep it alive.
 */
package com.quatelin.mdcclient.peripherals.nfc;

import java.lang.ref.WeakReference;

public abstract class AbstractNFCReadHandler {

	protected WeakReference<AccountCallback> mAccountCallback;

	public AbstractNFCReadHandler(AccountCallback handler) {
		mAccountCallback = new WeakReference<AccountCallback>(handler);
	}
}
