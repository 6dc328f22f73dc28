package com.quatelin.mdcclient.permanentstorage.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;

/**********************************************************
 * Class Purpose: Implementation class for SQLite
 * The RMmobileDatabase class is based class and provides all the method
 * available for maintaining SQLITE database.
 **********************************************************/
public class RMMobileDatabase {

	public static final String KEY_ROWID = "_id";
	
	/**
	 * This table name and DATABASE_NAME differ from those in DataHelper, so the two classes keep
	 * separate database files.
	 */
	public static final String TABLE_CONFIGURATION = "configuration_table";
	private static final String KEY_CONFIG_DEVICE_ID = "config_deviceID";
	private static final String KEY_CONFIG_SERVER_IP = "config_serverIP";
	private static final String KEY_CONFIG_SERVER_PORT = "config_serverPort";
	private static final String KEY_CONFIG_TTL = "config_TTL";
	private static final String KEY_CONFIG_RETRY = "config_retry";
	private static final String KEY_CONFIG_DEVICE_PROPERTIES = "config_deviceProperties";

	public static final String DATABASE_NAME = "rmmobile_database";
	public static final int DATABASE_VERSION = 1;

	/**
	 * With AUTOINCREMENT, ids of deleted rows are never reused. After deletes the first row may
	 * have an _id above 1, which is why fetch and update resolve the lowest id.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONFIGURATION + " (" + KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_CONFIG_DEVICE_ID + " TEXT NOT NULL, "
			+ KEY_CONFIG_SERVER_IP + " TEXT NOT NULL, " + KEY_CONFIG_SERVER_PORT + " text NOT NULL, " + KEY_CONFIG_TTL
			+ " TEXT NOT NULL, " + KEY_CONFIG_RETRY + " TEXT NOT NULL, " + KEY_CONFIG_DEVICE_PROPERTIES
			+ " TEXT NOT NULL);";

	private SQLiteDatabase m_Database;
	private DatabaseHelper m_DbHelper;
	private Context m_Context;
	private MainAnchorPoint m_AnchorPt;

	/**
	 * Constructor
	 */
	public RMMobileDatabase(PermanentStorageManager permanentStorageManager) {
		m_AnchorPt = RMMobile.getAnchor();
		// The application context outlives the activity, so the helper holds no reference to the
		// activity.
		m_Context = RMMobile.getInstance().getAndroidActivity().getApplicationContext();
	}

	/***************************************************************
	 * DATABASE: OPEN/CLOSE DATABASE CONNECTION
	 ***************************************************************/
	/**
	 * Opens new database connection.
	 * 
	 * @return rMMobile_Database object
	 * @throws SQLException
	 */
	public RMMobileDatabase open() throws SQLException {
		m_AnchorPt.logInfo("RMMobileDatabase", "open - Opening Database Connection....");
		// Each call builds a new helper, and close() closes only the most recent one. Call open
		// and close in pairs.
		m_DbHelper = new DatabaseHelper(m_Context);
		m_Database = m_DbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes open database connection. Should be called whenever connection is
	 * not in use.
	 */
	public void close() {
		// open() must have run first; before that m_DbHelper is null.
		m_DbHelper.close();
	}

	/***************************************************************
	 * TABLE OPERATIONS: CONFIGURATION TABLE / "CREATE/READ/UPDATE/DELETE"
	 ***************************************************************/
	/**
	 * Inserts record into TABLE_CONFIGURATION.
	 * 
	 * @param deviceID
	 *            - current device name
	 * @param serverIP
	 *            - server address
	 * @param serverPort
	 *            - server input socket port
	 * @param ttl
	 *            - time to live
	 * @param retry
	 *            - time between retries
	 * @param deviceProperties
	 *            - device properties
	 * @return 'rowid'
	 */
	public long createConfiguration(String deviceID, String serverIP, String serverPort,
	String ttl, String retry, String deviceProperties) {
		m_AnchorPt.logInfo("RMMobileDatabase", "createConfiguration - Inserting record...");

		// construct values
		ContentValues initialValues = new ContentValues();
		// _id is left out so SQLite assigns the next id. insert returns -1 on failure, for example
		// when a value is null in a NOT NULL column.
		initialValues.put(KEY_CONFIG_DEVICE_ID, deviceID);
		initialValues.put(KEY_CONFIG_SERVER_IP, serverIP);
		initialValues.put(KEY_CONFIG_SERVER_PORT, serverPort);
		initialValues.put(KEY_CONFIG_TTL, ttl);
		initialValues.put(KEY_CONFIG_RETRY, retry);
		initialValues.put(KEY_CONFIG_DEVICE_PROPERTIES, deviceProperties);

		// insert row into CONFIGURATION table
		return m_Database.insert(TABLE_CONFIGURATION, null, initialValues);

	}
	
	/**
	 * Deletes row from TABLE_CONFIGURATION
	 * 
	 * @param rowId
	 *            - rowId of row to delete
	 * @return boolean - true if deleted
	 */
	public boolean deleteConfiguration(long rowId) {
		m_AnchorPt.logInfo("RMMobileDatabase", "deleteConfiguration - deleting record: " + rowId);

		// delete specified row from TABLE_CONFIGURATION
		return m_Database.delete(TABLE_CONFIGURATION, KEY_ROWID + "=" + rowId, null) > 0;
	}
		
	/**
	 * Return a Cursor over the configuration record with the lowest row ID
	 * in TABLE_CONFIGURATION, or null if the table is empty.
	 * 
	 * @return Cursor positioned on the configuration record
	 */
	public Cursor fetchConfiguration(long configId) throws SQLException {
		// configId only selects a row when it equals the lowest _id. Any other value is replaced,
		// so the caller always gets the first stored row.
		m_AnchorPt.logInfo("RMMobileDatabase", "fetchConfiguration - fetch configurationID: " + configId
				+ " KEY_ROWID: " + KEY_ROWID);
		
		Cursor oCursor = null;
		long numRows = 0L;
		
		// get row count
		String getNumRowsStatement = "SELECT COUNT(*) FROM " + TABLE_CONFIGURATION + ";";
		SQLiteStatement statement = m_Database.compileStatement(getNumRowsStatement);
		numRows = statement.simpleQueryForLong();
		
		// COUNT(*) is never negative; this branch is taken when the table is empty.
		if (numRows <= 0) {
			m_AnchorPt.logFlow("RMMobileDatabase", "fetchConfiguration - no Rows in TABLE_CONFIGURATION; return null");
			oCursor = null;
		}
		else {
			m_AnchorPt.logFlow("RMMobileDatabase", "fetchConfiguration - numRows = " + numRows);
			
			// get top record
			if (configId != lowestRowIDConfiguration()) {
				m_AnchorPt.logFlow("RMMobileDatabase", "requested configId != topRowId; selecting topRowID ");
				configId = lowestRowIDConfiguration();
				m_AnchorPt.logFlow("RMMobileDatabase", "configId: " + configId);
			}
			
			// execute query
			String[] TBL_CONFIGURATION_KEY_LIST = { KEY_ROWID, KEY_CONFIG_DEVICE_ID, KEY_CONFIG_SERVER_IP, KEY_CONFIG_SERVER_PORT,
					KEY_CONFIG_TTL, KEY_CONFIG_RETRY, KEY_CONFIG_DEVICE_PROPERTIES };
			
			oCursor = m_Database.query(true, TABLE_CONFIGURATION, TBL_CONFIGURATION_KEY_LIST, KEY_ROWID + "=" + configId,
					null, null, null, null, null);
			if (oCursor != null) {
				m_AnchorPt.logFlow("RMMobileDatabase", "fetchConfiguration - oCursor.getCount(): " + oCursor.getCount());
				// The cursor is moved to the first row so callers can read columns straight away.
				// Column 0 is _id.
				oCursor.moveToFirst();
			}
		}
		return oCursor;
	}
	
	/**
	 * Return a Cursor over the list of all configuration in the database
	 * 
	 * @return Cursor over all configurations
	 */
	public Cursor fetchAllConfigurations() {
		m_AnchorPt.logInfo("RMMobileDatabase", "fetchAllConfiguration - getting all configurations ");

		String[] TBL_CONFIGURATION_KEY_LIST = { KEY_ROWID, KEY_CONFIG_DEVICE_ID, KEY_CONFIG_SERVER_IP, KEY_CONFIG_SERVER_PORT,
				KEY_CONFIG_TTL, KEY_CONFIG_RETRY, KEY_CONFIG_DEVICE_PROPERTIES };
		return m_Database.query(TABLE_CONFIGURATION, TBL_CONFIGURATION_KEY_LIST, KEY_ROWID, null, null, null, null,
				null);
	}
		
	/**
	 * Return lowest row ID in TABLE_CONFIGURATION
	 * 
	 * @return long - rowID
	 */
	public long lowestRowIDConfiguration() {
		String getTopRowIdStatement = "SELECT MIN(_id) FROM " + TABLE_CONFIGURATION + ";";
		SQLiteStatement topRowIdStatement = m_Database.compileStatement(getTopRowIdStatement);
		long topRowId = topRowIdStatement.simpleQueryForLong();
		m_AnchorPt.logFlow("RMMobileDatabase", "topRecordConfiguration - lowest RowID = " + topRowId);
		return topRowId;
	}
	
	/**
	 * Updates record in TABLE_CONFIGURATION. The record with the lowest row ID
	 * is updated if configId does not match it.
	 * 
	 * @param configId
	 * @param deviceID
	 * @param serverIP
	 * @param serverPort
	 * @param ttl
	 * @param retry
	 * @param deviceProperties
	 * @return boolean - true if a row was updated
	 */
	public boolean updateConfiguration(long configId, String deviceID, String serverIP, String serverPort,
			String ttl, String retry, String deviceProperties) {
		m_AnchorPt.logInfo("RMMobileDatabase", "updateConfiguration - updating record#: " + configId);
		long rowId = 0;
		// Same redirect as fetchConfiguration. Example: rows 4 and 7 exist and configId is 1, so
		// row 4 is updated.
		if (configId != lowestRowIDConfiguration()) {
			rowId = lowestRowIDConfiguration();
		}
		else {
			rowId = configId;
		}
		
		// construct values
		ContentValues args = new ContentValues();
		args.put(KEY_CONFIG_DEVICE_ID, deviceID);
		args.put(KEY_CONFIG_SERVER_IP, serverIP);
		args.put(KEY_CONFIG_SERVER_PORT, serverPort);
		args.put(KEY_CONFIG_TTL, ttl);
		args.put(KEY_CONFIG_RETRY, retry);
		args.put(KEY_CONFIG_DEVICE_PROPERTIES, deviceProperties);
		// True only when at least one row matched rowId.
		return m_Database.update(TABLE_CONFIGURATION, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/***************************************************************
	 * TABLE OPERATIONS: MAILBOX TABLE / "CREATE/READ/UPDATE/DELETE"
	 ***************************************************************/	
	public void creatMailBoxTable(long configId) {
	}
	
	
	/**********************************************************
	 * Class Purpose: Implementation class for SQLiteHelper The
	 * SQLiteHelper class is base class and provides all the method
	 * available for maintaining rMMobile_DATABASE.
	 **********************************************************/
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			m_AnchorPt.logInfo("RMMobileDatabase.DatabaseHelper", "onCreate - Creating DataBase: " + DATABASE_CREATE);
			// Runs only when the database file is first created.
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			m_AnchorPt.logInfo("RMMobileDatabase.DatabaseHelper", "onUpgrade - Upgrading database from version " + oldVersion
					+ " to " + newVersion);
			// Any version change drops the table and all stored configuration. Raise
			// DATABASE_VERSION only when that loss is acceptable.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIGURATION);
			onCreate(db);
		}
	}
}
