// Stand-in for the Digi WVA library: com.digi.wva.async.AlarmType (when a vehicle data alarm fires).
package com.digi.wva.async;

public enum AlarmType
{
	ABOVE
}
