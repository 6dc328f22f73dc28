/*
 * Holds one beacon id with the signal values recorded for it, kept in the order they were added.
 */
package com.quatelin.mdcclient.lib.objects;

import java.util.ArrayList;

public class Beacons {

	
	private String beaconId;
	private ArrayList<Integer> beaconSignals = new ArrayList<Integer>();
	
	
	public Beacons(String aBeaconId)
	{
		this.beaconId = aBeaconId;
	}
	
	public String getBeaconId() {
		return beaconId;
	}
	
	/**
	 * Returns the live list itself, so changes made by a caller alter this object.
	 */
	public ArrayList<Integer> getBeaconSignals() {
		return beaconSignals;
	}
	
	public void addToSignalList(Integer beaconSignal)
	{
		beaconSignals.add(beaconSignal);
	}
}
