/*
 * Keeps one device configuration record, stored as row _id 1 of an SQLite table, and reads it back
 * as an array of six strings in the order deviceID, serverIP, serverPort, TTL, retry,
 * deviceProperties. The constructor opens a writable database through DatabaseOpenHelper, which is
 * given the create statement below, so the table exists before any other call. getConfiguration
 * and saveConfigurationRecord both use getConfigurationRowCount to decide what to do. On an empty
 * table, getConfiguration returns null and saveConfigurationRecord inserts; otherwise they query
 * or update row 1.
 */
package com.quatelin.mdcclient.permanentstorage.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

public class DataHelper {

	/**
	 * Used here only for logFlow calls.
	 */
	public MainAnchorPoint m_AnchorPt;
	private SQLiteDatabase db;
	private static final String DATABASE_NAME = "rmmobile_db.db";
	
	// version number to upgrade database version
	// each time if you Add, Edit table, you need to change the
	// version number.
	private static final int DATABASE_VERSION = 1;
	
	private static final String KEY_CONFIG_ROW_ID = "_id";
	private static final String KEY_CONFIG_DEVICE_ID = "config_deviceID";
	private static final String KEY_CONFIG_SERVER_IP = "config_serverIP";
	private static final String KEY_CONFIG_SERVER_PORT = "config_serverPort";
	private static final String KEY_CONFIG_TTL = "config_TTL";
	private static final String KEY_CONFIG_RETRY = "config_retry";
	private static final String KEY_CONFIG_DEVICE_PROPERTIES = "config_deviceProperties";
	/**
	 * Must equal the length of the key list in getConfiguration, because the sanity check there
	 * compares the cursor's column count with an array of this size.
	 */
	private static final int TBL_CONFIGURATION_NUM_COLUMNS = 6;
	private static final String TABLE_NAME_CONFIGURATION = "tbl_DeviceConfiguration";	
	
	/**
	 * Defines _id plus six NOT NULL columns, so inserting a null configuration element fails the
	 * constraint. IF NOT EXISTS keeps a repeated run from failing on an existing table.
	 */
	private static final String DB_CREATE_STRING = "CREATE TABLE IF NOT EXISTS tbl_DeviceConfiguration (" 
			+ "_id INTEGER PRIMARY KEY, "
			+ KEY_CONFIG_DEVICE_ID +" TEXT NOT NULL , " 
			+ KEY_CONFIG_SERVER_IP +" TEXT NOT NULL, " 
			+ KEY_CONFIG_SERVER_PORT +" text NOT NULL, " 
			+ KEY_CONFIG_TTL +" TEXT NOT NULL, " 
			+ KEY_CONFIG_RETRY +" TEXT NOT NULL, " 
			+ KEY_CONFIG_DEVICE_PROPERTIES +" TEXT NOT NULL);";
	
	// Application Context
	private Context context;
	
	
	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DataHelper(Context ctx, MainAnchorPoint anchorPt) {
		this.m_AnchorPt = anchorPt;
		this.context = ctx;
		DatabaseOpenHelper openHelper = new DatabaseOpenHelper(context, DATABASE_NAME, 1, DB_CREATE_STRING);
		// On first use, getWritableDatabase creates the file and runs onCreate. The handle stays
		// open for the life of this object and is shared by every method below.
		db = openHelper.getWritableDatabase();
	}

	
	/***************************************************************
	 * DATABASE: "DELETE ALL"
	 ***************************************************************/
	/**
	 * Deletes records from specified table.
	 * 
	 * @param tableName
	 *            - Name of the table
	 */
	public void deleteAll(String tableName) {
		// A null where clause removes every row of the named table.
		db.delete(tableName, null, null);
	}
	

	/***************************************************************
	 * TABLE OPERATIONS: CONFIGURATION TABLE / "GET/SAVE"
	 ***************************************************************/
	public String[] getConfiguration() {
		long numRows = 0;
		String[] configuration = null;
		// A count below 1 skips the query entirely, so an empty table gives null.
		numRows = getConfigurationRowCount();
		if (numRows < 1) { 
			m_AnchorPt.logFlow("DataHelper", "There are no rows in Configuration table");
		}
		else {
			configuration = new String[TBL_CONFIGURATION_NUM_COLUMNS];
			String[] TBL_CONFIGURATION_KEY_LIST = { 
					KEY_CONFIG_DEVICE_ID, 
					KEY_CONFIG_SERVER_IP, 
					KEY_CONFIG_SERVER_PORT,
					KEY_CONFIG_TTL,
					KEY_CONFIG_RETRY,
					KEY_CONFIG_DEVICE_PROPERTIES
			};
			// Selects only _id = 1, the fixed key that insertConfigurationRow writes. Columns come
			// back in key-list order, so cursor index i maps directly to configuration[i].
			Cursor cursor = db.query(true, 
					TABLE_NAME_CONFIGURATION, 
					TBL_CONFIGURATION_KEY_LIST, 
					KEY_CONFIG_ROW_ID + "= " + 1, 
					null, null, null, null, null);
			if(cursor != null) {
				// Positions the cursor on the matching row before any getString call.
				cursor.moveToFirst();
				// sanity check
				if(cursor.getColumnNames().length == configuration.length) {
					for(int i = 0; i < cursor.getColumnCount(); i++) {
						// For example, i = 2 reads config_serverPort into configuration[2].
						configuration[i] = cursor.getString(i);
						m_AnchorPt.logFlow("DataHelper",
							"getConfiguration - cursor.getString(" + i + "): " + cursor.getString(i));
					}
					// The cursor is released before the filled array is returned.
					cursor.close();
					return configuration;
				}
				else {
					m_AnchorPt.logFlow("DataHelper",
						"getConfiguration - columns in Configuration table are not equal to configuration[]");
				}
			}
			else {
				m_AnchorPt.logFlow("DataHelper",
						"cursor is null... no configuration to return");
			}
		}
		// Reached for an empty table, a null cursor or a column mismatch, so callers must handle
		// null.
		return null;
	}
	
	/**
	 * Inserts when the table is empty and otherwise overwrites row 1. The argument needs at least
	 * six elements, or indexing it throws ArrayIndexOutOfBoundsException.
	 */
	public void saveConfigurationRecord(String[] configuration) {
		long rowID;
		// A count of 0 leads to an insert; any count of 1 or more leads to an update of _id 1.
		if(getConfigurationRowCount() < 1) {
			m_AnchorPt.logFlow("DataHelper",
				"less configuration than 1 - should insert");
			rowID = this.insertConfigurationRow(configuration);
			m_AnchorPt.logFlow("DataHelper",
				"return - insertConfigurationRow - rowID " + rowID);
		}
		else {
			m_AnchorPt.logFlow("DataHelper",
				"more configuration than 1 - should update");
			long updatedRow = this.updateConfigurationRow(configuration);
			m_AnchorPt.logFlow("DataHelper",
				"return - updateConfigurationRow - updatedRow: " + updatedRow);
		}
	}
	
	/**
	 * Insert configuration fields into the database.
	 * 
	 * @param configuration
	 *            - deviceID, serverIP, serverPort, ttl, retry, deviceProperties
	 * @return row ID of the inserted row
	 */
	private long insertConfigurationRow(String[] configuration) {
		// constructing values
		ContentValues initialValues = new ContentValues();
		// A fixed _id of 1 lets getConfiguration and updateConfigurationRow find this row by that
		// key.
		initialValues.put(KEY_CONFIG_ROW_ID, 1);
		initialValues.put(KEY_CONFIG_DEVICE_ID, configuration[0]);
		initialValues.put(KEY_CONFIG_SERVER_IP, configuration[1]);
		initialValues.put(KEY_CONFIG_SERVER_PORT, configuration[2]);
		initialValues.put(KEY_CONFIG_TTL, configuration[3]);
		initialValues.put(KEY_CONFIG_RETRY, configuration[4]);
		initialValues.put(KEY_CONFIG_DEVICE_PROPERTIES, configuration[5]);
		// Returns the new row ID (1 here), or -1 if the insert fails, for example on a NOT NULL
		// violation.
		return db.insert(TABLE_NAME_CONFIGURATION, null, initialValues);
	}
	
	/**
	 * Returns the number of rows changed, which is 0 when no row has _id 1.
	 */
	private long updateConfigurationRow(String[] configuration) {
		// Updates the row with RowId existing Row
	    ContentValues updatedValues = new ContentValues();
	    // Rewrites the key with its current value, so the row keeps _id 1.
	    updatedValues.put(KEY_CONFIG_ROW_ID, 1);
	    updatedValues.put(KEY_CONFIG_DEVICE_ID, configuration[0]);
	    updatedValues.put(KEY_CONFIG_SERVER_IP, configuration[1]);
	    updatedValues.put(KEY_CONFIG_SERVER_PORT, configuration[2]);
	    updatedValues.put(KEY_CONFIG_TTL, configuration[3]);
	    updatedValues.put(KEY_CONFIG_RETRY, configuration[4]);
	    updatedValues.put(KEY_CONFIG_DEVICE_PROPERTIES, configuration[5]);
	    return db.update(TABLE_NAME_CONFIGURATION, updatedValues, KEY_CONFIG_ROW_ID + "=1", null);
	}



	/**
	 * Counts rows with a compiled single-value statement, then closes the statement once the value
	 * has been read.
	 */
	public long getConfigurationRowCount() {
		String getNumRowsStatement = "SELECT Count(*) FROM " + TABLE_NAME_CONFIGURATION;
		SQLiteStatement statement = db.compileStatement(getNumRowsStatement);
		long count = statement.simpleQueryForLong();
		m_AnchorPt.logFlow("DataHelper", "getConfigurationCount - count: " + count);
		statement.close();
		return count;
	}

}
