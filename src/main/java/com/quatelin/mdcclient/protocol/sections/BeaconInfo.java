package com.quatelin.mdcclient.protocol.sections;

/**
 * Info for beacon location update: a beacon ID, an event end address ID
 * and a beacon message status.
 */
public class BeaconInfo extends BaseInfo
{
	private String 	mBeaconId;
	private String 	mEventEndAdressId;
	private String	mBeaconMsgStatus;
	
	public BeaconInfo (String beaconId, String eventEndAdressId, String beaconMsgStatus)
	{
		mBeaconId = beaconId;
		mEventEndAdressId = eventEndAdressId;
		mBeaconMsgStatus=beaconMsgStatus;
	}
	
	@Override
	public String formatProtocolSection()
	{
		return new StringBuffer()
				.append (mBeaconId)
				.append ('\u0006')
				.append (mEventEndAdressId)
				.append ('\u0006')
				.append (mBeaconMsgStatus)
				.toString();			
	}
}
