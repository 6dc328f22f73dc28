/*
 * Reads and writes the six-field device configuration through RMMobileDatabase. Each public method
 * opens the connection at its start and closes it before returning. retrieveConfigurationData
 * copies cursor columns 1 to 6 into a six-element array. storeConfigurationData creates a record
 * when fetchConfiguration finds none and otherwise updates the existing one.
 */
package com.quatelin.mdcclient.permanentstorage.device;

import android.database.Cursor;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;

public class PermanentStorageManager {

	/**
	 * Field initializers run at construction. The RMMobileDatabase constructor takes the
	 * application context from the RMMobile instance's activity, so that instance must already be
	 * set up.
	 */
	private RMMobileDatabase m_oRMMobileDB = new RMMobileDatabase(this);
	private MainAnchorPoint m_AnchorPoint = RMMobile.getAnchor();

	
	/***************************************************************
	 * RMMOBILE: SQL "RMMOBILE" PUBLIC METHODS
	 ***************************************************************/
	public String[] retrieveConfigurationData() {
		
		// get all fields from the table based on rowID = 1
		m_oRMMobileDB.open();
		// Six slots, from deviceID to deviceProperties. The cursor has seven columns with _id at
		// index 0.
		String[] configStrings = new String[6];
		long rowId = 1L;
		Cursor c = m_oRMMobileDB
				.fetchConfiguration(rowId);
		m_AnchorPoint.logFlow("PermanentStorageManager", "retrieveConfigurationData - cursor.getColCount: " + c.getColumnCount());
		// column 0 is the row ID, so the fields start at column 1
		for (int k = 1; k < c.getColumnCount(); k++) {
			// For example, k = 1 (config_deviceID) fills configStrings[0], and k = 6 fills
			// configStrings[5].
			configStrings[k-1] = c.getString(k);
		}
				
		// get strings out of the array for logging
		String deviceID = configStrings[0];
		String serverIP = configStrings[1];
		String serverPort = configStrings[2];
		String ttl = configStrings[3];
		String retry = configStrings[4];
		
		m_AnchorPoint.logFlow("PermanentStorageManager", "config.length: " + configStrings.length);
		
		m_AnchorPoint.logInfo("PermanentStorageManager",
				"retrieveConfigurationData - deviceID: " + deviceID + " serverIP: " + serverIP + " server Port: "
						+ serverPort + " ttl: " + ttl + " retry: " + retry + configStrings[5]);
		c.close();		
		m_oRMMobileDB.close();
		return configStrings;
	}
	

	public void storeConfigurationData(String[] configuration) {

		// check if configuration is saved already
		m_oRMMobileDB.open();
		// fetchConfiguration returns null only when the table has no rows, which is the case that
		// selects the insert branch below.
		Cursor oCursor = m_oRMMobileDB.fetchConfiguration(1);
		
		if (oCursor == null)	{
			m_AnchorPoint.logFlow("PermanentStorageManager",
				"storeConfigurationData - createConfiguration");
			m_oRMMobileDB.createConfiguration(configuration[0], configuration[1], configuration[2], 
					configuration[3], configuration[4], configuration[5]);
		}
		else	{
			m_AnchorPoint.logFlow("PermanentStorageManager",
				"storeConfigurationData - updateConfiguration");
			// Row ID 1 is passed, but updateConfiguration writes to the lowest existing _id when
			// that differs from 1.
			m_oRMMobileDB.updateConfiguration(1, configuration[0], configuration[1], configuration[2], 
					configuration[3], configuration[4], configuration[5]);
			// Closed only in this branch, because the cursor is null in the other one.
			oCursor.close();
		}
		m_oRMMobileDB.close();
	}
}
