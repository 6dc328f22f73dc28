/*
 * Pairs a run address with a garage address and picks which one serves as a radius endpoint.
 */
package com.quatelin.mdcclient.lib.objects;

public class RunAndGarage
{		
	private AddressDO m_Garage;
	private AddressDO m_Run;
	
	public RunAndGarage(AddressDO Run, AddressDO Garage)
	{
		m_Garage = Garage;
		m_Run = Run;
	}
	
	public AddressDO getRun() {
		return m_Run;
	}

	public void setRun(AddressDO run) {
		m_Run = run;
	}

	public AddressDO getGarage() {
		return m_Garage;
	}

	public void setGarage(AddressDO garage) {
		m_Garage = garage;
	}
	
	/**
	 * 
	 * @return radius endpoint AddressDO - returns null if can't find one
	 */
	public AddressDO getRadiusEndpoint()
	{
		AddressDO endPoint = this.getRun();
		
		if(endPoint == null) { return null; }
		
		// Only an empty-string run latitude falls back to the garage; a null run latitude skips
		// the fallback and ends in null below. For example, a run latitude of "" with garage
		// coordinates both set returns the garage.
		if("".equals(endPoint.getLatitude())) { endPoint = this.getGarage(); }
		if(
				    (endPoint == null) 
				 || (endPoint.getLatitude() == null)				
				 || endPoint.getLatitude().equals("") 
				 || (endPoint.getLongitude() == null)
				 || endPoint.getLongitude().equals("") 
		  )
		{			
			return null; 
		}
		
		return endPoint;
	}		
}
