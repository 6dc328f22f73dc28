package com.quatelin.mdcclient.protocol.sections;

public class AlertInfo extends BaseInfo
{
	//Section fields   
	private String m_alertKind;
	private String m_threshold;
	private String m_status;
	private String m_speedValue;
	
	 
	public AlertInfo (String alertKind, String threshold, String status, String speedValue)
	{
		m_alertKind = alertKind;
		m_threshold = threshold;
		m_status = status;
		m_speedValue=speedValue;
		
	}
	
	@Override
	public String formatProtocolSection ()
	{
		return new StringBuffer ().append (m_alertKind)				
				.append ('\u0006')
				.append (m_threshold)
				.append ('\u0006')
				.append (m_status)
				.append ('\u0006')
				.append (m_speedValue)
				.toString();			
	}


	public void setAlertKind(String alertKind) {
		m_alertKind = alertKind;
	}
	
	public String getAlertKind() {
		return m_alertKind;
	}
	
	public void setThreshold(String threshold) {
		m_threshold = threshold;
	}
	
	public String getThreshold() {
		return m_threshold;
	}

	public void setStatus(String status) {
		m_status = status;
	}
	
	public String getStatus() {
		return m_status;
	}
	
	public void setSpeedValue(String speedValue) {
		this.m_speedValue = speedValue;
	}

	public String getSpeedValue() {
		return m_speedValue;
	}

}
