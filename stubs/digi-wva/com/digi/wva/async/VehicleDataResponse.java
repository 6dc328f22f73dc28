// Stand-in for the Digi WVA library: com.digi.wva.async.VehicleDataResponse (one vehicle data value).
package com.digi.wva.async;

import org.joda.time.DateTime;

public class VehicleDataResponse
{
	private final Double m_value;
	private final DateTime m_time;

	public VehicleDataResponse(Double value, DateTime time)
	{
		m_value = value;
		m_time = time;
	}

	public Double getValue()
	{
		return m_value;
	}

	/** When the vehicle bus produced the value. */
	public DateTime getTime()
	{
		return m_time;
	}
}
