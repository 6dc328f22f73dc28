// Stand-in for the Digi WVA library: com.digi.wva.async.WvaCallback (answer of an asynchronous WVA call).
package com.digi.wva.async;

public interface WvaCallback<T>
{
	/** Called on the main thread; error is null on success. */
	void onResponse(Throwable error, T response);
}
