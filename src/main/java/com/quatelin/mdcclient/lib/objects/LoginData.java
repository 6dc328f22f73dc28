package com.quatelin.mdcclient.lib.objects;

/**
 * Used to store information about the login screen so that when we return to
 * it, we can fill in the fields as expected.
 */
public class LoginData {

	//driver id
	String m_id;
	
	//pin/password
	String m_pin;
	
	//odometer
	String m_odo;
	
	//vehichle number to log-on to
	String m_veh;
	
	//run number to log-one to
	String m_run;
	
	/**
	 * Constructor
	 * 
	 * @param id
	 * @param pin
	 * @param odo
	 * @param veh
	 * @param run
	 */
	public LoginData( String id , String pin , String odo , String veh , String run ) {
		// The values are stored as given with no checks, so null or empty entries come back
		// unchanged when the login fields are refilled. The odometer, vehicle and run stay as
		// text.
		m_id = id;
		m_pin = pin;
		m_odo = odo;
		m_veh = veh;
		m_run = run;
	}
	
	/**
	 * 
	 * @return - driver ID information that was entered by the user
	 */
	public String getId() {
		return m_id;
	}
	
	/**
	 * Sets the driver ID
	 * 
	 * @param id
	 */
	public void setId( String id ) {
		m_id = id;
	}
	
	/**
	 * Get the pin/password
	 * 
	 * @return the pin
	 */
	public String getPin() {
		return m_pin;
	}

	/**
	 * Set the pin/password
	 *  
	 * @param pin
	 */
	public void setPin( String pin ) {
		m_pin = pin;
	}

	/**
	 * Get the saved odometer info
	 * 
	 * @return the odometer info
	 */
	public String getOdo() {
		return m_odo;
	}

	/**
	 * Set the odometer 
	 * 
	 * @param odo
	 */
	public void setOdo(String odo) {
		m_odo = odo;
	}

	/**
	 * Get the vehichle number of this log-in data
	 * 
	 * @return vehichle number
	 */
	public String getVeh() {
		return m_veh;
	}

	/**
	 * Set the vehichle number
	 * 
	 * @param veh
	 */
	public void setVeh(String veh) {
		m_veh = veh;
	}

	/**
	 * Get the run number of this log in data
	 * 
	 * @return run number
	 */
	public String getRun() {
		return m_run;
	}

	/**
	 * Set the run number
	 *  
	 * @param run
	 */
	public void setRun(String run) {
		m_run = run;
	}
	
}
