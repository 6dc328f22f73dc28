/*
 * Extends AFCPayment with a mutable device identifier string; the amount to charge starts at zero
 * because the three-argument parent constructor is used.
 */
package com.quatelin.mdcclient.lib.objects.payment;

public class AFCPayment_NFC extends AFCPayment
{
	private String							m_DeviceID;

	public AFCPayment_NFC(String ID, TYPES Type, int PayType, String DeviceID)
	{
		super(ID, Type, PayType);
		m_DeviceID = DeviceID;
	}

	public String getDeviceID()
	{
		return m_DeviceID;
	}

	public void setDeviceID(String deviceID)
	{
		m_DeviceID = deviceID;
	}
}
