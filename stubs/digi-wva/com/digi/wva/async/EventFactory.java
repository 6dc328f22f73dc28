// Stand-in for the Digi WVA library: com.digi.wva.async.EventFactory (here only its event types).
package com.digi.wva.async;

public class EventFactory
{
	public enum Type
	{
		SUBSCRIPTION, ALARM
	}
}
