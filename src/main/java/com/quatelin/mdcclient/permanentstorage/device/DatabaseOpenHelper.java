/*
 * SQLiteOpenHelper whose schema comes from a create statement supplied by the caller. onCreate
 * executes that statement on a new database, and onUpgrade runs a DROP TABLE IF EXISTS and then
 * onCreate.
 */
package com.quatelin.mdcclient.permanentstorage.device;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	
	private String m_dbName;
	private String m_createString;

	/**
	 * A null cursor factory selects the default cursor. dbVersion decides when onUpgrade runs.
	 */
	DatabaseOpenHelper(Context context, String dbName, int dbVersion, String createString) {
		super(context, dbName, null, dbVersion);
		m_dbName = dbName;
		m_createString = createString;
		System.out.println("DatabaseOpenHelper - created construcror of OpenHelper");
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(m_createString);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + m_dbName);

        // Create tables again
        onCreate(db);
	}

}
