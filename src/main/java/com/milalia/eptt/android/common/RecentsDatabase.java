/*
 * Stores a list of recent calls in a SQLite table through SQLiteOpenHelper. The helper creates the
 * table or upgrades it to schema version 3, which adds first and last name columns. Callers read
 * all calls newest first as RecentCall objects, add one call while trimming the oldest row past
 * RECENTS_MAX, or delete one call or all of them.
 */
package com.milalia.eptt.android.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milalia.eptt.jcommon.Debugger;

/**
 * Database operations for the "recents" database.
 *
 */
public class RecentsDatabase {
    private static final String TAG = "RDA";

    /**
     * addRecentCall deletes at most one row per insert, and only when the table already holds more
     * than this many rows.
     */
    public static final int RECENTS_MAX = 500;

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it is opened.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "recents.db";
    private static final String RECENTS_TABLE_NAME = "recents";

    private static class  RecentsHelper extends SQLiteOpenHelper {

        public RecentsHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order here is what getRecentCalls relies on when it reads columns by
            // index.
            db.execSQL("CREATE TABLE " + RECENTS_TABLE_NAME + " (" +
                       "_id INTEGER PRIMARY KEY," +
                       "callfrom TEXT," +
                       "type INTEGER," +
                       "duration INTEGER," +
                       "endReason INTEGER," +
                       "missed INTEGER," +
                       "mobileOriginated INTEGER," +
                       "timestamp INTEGER," +
                       "firstname TEXT," +
                       "lastname TEXT" +
                       ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Debugger.w(TAG, "Upgrading recents database from version " + oldVersion + " to " + newVersion);

            if (oldVersion < 2) {
                Debugger.w(TAG, "Upgrading recents database from version "
                                  + oldVersion + " to " + newVersion + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS recents");
                onCreate(db);
            } else if (oldVersion == 2) {
                Debugger.w(TAG, "Upgrading recents database from version "
                                  + oldVersion + " to " + newVersion + ", which will preserve all old data");
                db.execSQL("ALTER TABLE " + RECENTS_TABLE_NAME + " ADD COLUMN " + "firstname" + " TEXT;");
                db.execSQL("ALTER TABLE " + RECENTS_TABLE_NAME + " ADD COLUMN " + "lastname" + " TEXT;");
            }
        }
    }

    private RecentsHelper helper;

    public RecentsDatabase(Context context) {
        Debugger.w(TAG, "DB: recents version " + DATABASE_VERSION);
        helper = new RecentsHelper(context);
    }

    /**
     * Closes the database when this object is garbage-collected; getWritableDatabase opens it
     * first if it is not already open.
     */
    public void finalize() throws Throwable {
        SQLiteDatabase recentsDb = helper.getWritableDatabase();
        if(recentsDb != null) {
            recentsDb.close();
        }
        super.finalize();
    }

    /**
     * One row of the recents table; id is the row's _id, and the two booleans map to 0 or 1
     * integers.
     */
    public static class RecentCall {
        public int id;
        public String from;
        public int type;
        public int duration;
        public int endReason;
        public boolean missed;
        public boolean mobileOriginated;
        public long timestamp;
        public String firstName;
        public String lastName;
    }

    /*
     * Returns null if no call info is available
     */
    public RecentCall[] getRecentCalls() {
        // Returns every row, newest timestamp first, or null when the table is empty; the cursor
        // is closed on both paths.
        SQLiteDatabase recentsDb = helper.getReadableDatabase();

        Cursor result = recentsDb.query(RECENTS_TABLE_NAME, // The table to query
                                        null, // The columns to return, null means all
                                        null, // The columns for the where clause, null means all rows
                                        null, // The values for the where clause
                                        null, // don't group the rows
                                        null, // don't filter by row groups
                                        "timestamp DESC", // The sort order
                                        null // No Limit
                                       );
        if (result != null && result.getCount() > 0) {
            RecentCall[] s = new RecentCall[result.getCount()];
            int i = 0;

            while (i < s.length) {
                // Each pass moves one row forward; the count fixed the array length, so the loop
                // stops after the last row.
                result.moveToNext();

                s[i] = new RecentCall();
                // The indexes follow the table's column order because the query asked for all
                // columns.
                s[i].id = result.getInt(0);
                s[i].from = result.getString(1);
                s[i].type = result.getInt(2);
                s[i].duration = result.getInt(3);
                s[i].endReason = result.getInt(4);
                s[i].missed = (result.getInt(5) == 0 ? false : true);
                s[i].mobileOriginated = (result.getInt(6) == 0 ? false : true);
                s[i].timestamp = result.getLong(7);
                s[i].firstName = result.getString(8);
                s[i].lastName = result.getString(9);
                i++;
            }
            result.close();
            return s;

        }
        if (result != null) {
            result.close();
        }
        return null;
    }

    public void addRecentCall(RecentCall recent) {
        // Reads the ids in ascending order, so the first row has the smallest _id.
        SQLiteDatabase recentsDb = helper.getReadableDatabase();
        SQLiteDatabase writeableDb = helper.getWritableDatabase();

        // Delete the oldest row once the recents table holds more than RECENTS_MAX rows

        Cursor result = recentsDb.query(RECENTS_TABLE_NAME,
                                        new String[] { "_id" },
                                        null,
                                        null,
                                        null,
                                        null,
                                        "_id",
                                        null);
        if(result != null) {
            // With 500 rows nothing is deleted and the insert makes 501; on the next call 501 is
            // more than 500, so one row is deleted and the insert brings the count back to 501.
            if(result.getCount() > RECENTS_MAX) {
                result.moveToFirst();
                String where = "_id=" + result.getInt(0);
                writeableDb.delete(RECENTS_TABLE_NAME, where, null);
            }
            result.close();
        }
        ContentValues values = new ContentValues();
        values.put("callfrom", recent.from);
        values.put("type", recent.type);
        values.put("duration", recent.duration);
        values.put("endReason", recent.endReason);
        // The flags are stored as "1" or "0"; getRecentCalls reads them with getInt and treats any
        // non-zero value as true.
        values.put("missed", recent.missed ? "1" : "0");
        values.put("mobileOriginated", recent.mobileOriginated ? "1" : "0");
        values.put("timestamp", recent.timestamp);
        values.put("firstname", recent.firstName);
        values.put("lastname", recent.lastName);
        // _id is not supplied, so SQLite assigns the next row id.
        writeableDb.insert(RECENTS_TABLE_NAME, null, values);
    }

    public void deleteRecentCall(int id) {
        SQLiteDatabase writeableDb = helper.getWritableDatabase();

        StringBuilder where = new StringBuilder(32);
        where.append("_id=");
        where.append(id);
        // Deletes the row with this _id; an id that does not exist deletes nothing.
        writeableDb.delete(RECENTS_TABLE_NAME, where.toString(), null);
    }

    public void deleteAllRecentCalls() {
        SQLiteDatabase writeableDb = helper.getWritableDatabase();

        // A null where clause deletes every row but keeps the table.
        writeableDb.delete(RECENTS_TABLE_NAME, null, null);
    }
}
