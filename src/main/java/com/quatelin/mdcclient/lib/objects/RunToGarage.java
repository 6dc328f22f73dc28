/*
 * Pairs two address records, one for a run and one for a garage, with plain getters and setters.
 */
package com.quatelin.mdcclient.lib.objects;

public class RunToGarage {
	private AddressDO m_Garage;
	private AddressDO m_Run;

	/**
	 * The run is the first argument and the garage the second.
	 */
	public RunToGarage(AddressDO runNumber, AddressDO garageNumber) {
		m_Garage = garageNumber;
		m_Run = runNumber;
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
}
