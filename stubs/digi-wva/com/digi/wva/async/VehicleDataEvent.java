// Stand-in for the Digi WVA library: com.digi.wva.async.VehicleDataEvent (a subscription or alarm event
// from the event channel).
package com.digi.wva.async;

public class VehicleDataEvent
{
	private final EventFactory.Type m_type;
	private final VehicleDataResponse m_response;

	public VehicleDataEvent(EventFactory.Type type, VehicleDataResponse response)
	{
		m_type = type;
		m_response = response;
	}

	public EventFactory.Type getType()
	{
		return m_type;
	}

	public VehicleDataResponse getResponse()
	{
		return m_response;
	}
}
