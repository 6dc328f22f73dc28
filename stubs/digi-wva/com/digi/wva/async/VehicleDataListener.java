// Stand-in for the Digi WVA library: com.digi.wva.async.VehicleDataListener.
package com.digi.wva.async;

public interface VehicleDataListener
{
	/** Called on the main thread for each event channel event of the endpoint listened to. */
	void onEvent(VehicleDataEvent event);
}
