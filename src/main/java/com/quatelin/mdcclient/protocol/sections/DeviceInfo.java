package com.quatelin.mdcclient.protocol.sections;

public class DeviceInfo extends BaseInfo
{
	public String sDeviceModel = "";
	public String sDevicePhoneNum = "";
	public String sDeviceIPAddr = "";
	public String sDeviceIMEINum = "";
	public String sDeviceSerialNum = "";
	public String sDeviceSIMNum = "";
	
	public DeviceInfo ()
	{
		
	}
	
	public DeviceInfo (String sDeviceText)
	{
	}
	
	@Override
	public String formatProtocolSection()
	{
		StringBuffer sbText = new StringBuffer()
		.append ( sDeviceModel )
		.append ( '\u0006' )
		
		.append ( sDevicePhoneNum )
		.append ( '\u0006' )
		
		.append ( sDeviceIPAddr )
		.append ( '\u0006' )
		
		.append ( sDeviceIMEINum )
		.append ( '\u0006' )
		
		
		//add the serial and sim numbers....
		
		.append ( sDeviceSerialNum)
		.append ('\u0006')
		
		.append (sDeviceSIMNum);		

		
		return sbText.toString();		
	}
}
