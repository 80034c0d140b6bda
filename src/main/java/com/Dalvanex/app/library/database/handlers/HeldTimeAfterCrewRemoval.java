/*
 * Records the time held for crew members taken off work, one row per user id, and reports the sum
 * of those times. The "heldcrew" table is built only by clearTableForNewWorkTime, which both
 * onCreate and the two clear wrappers call, so clearing for a new work period and first creation
 * go the same way. The constructor opens no connection. addHeldTime and getHeldTime each open one
 * and close it when done.
 */
package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class HeldTimeAfterCrewRemoval extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;
    // Database Name
    private static final String DATABASE_NAME = "lusa";
    // Table holding time of removed crew members
    private static final String TABLE_NAME = "heldcrew";
    // Held time Table Columns names
    private static final String KEY_ID = "userid";
    private static final String KEY_TIME_SPENT = "starttime";

    Context context;

    public HeldTimeAfterCrewRemoval(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The drop and the create sit in separate try blocks, so a missing table only skips the drop.
     * userid is an INTEGER primary key, which allows one row per user.
     */
    public void clearTableForNewWorkTime(SQLiteDatabase db) {
        //delete heldcrew table
        try {
            String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
            db.execSQL(DROP_TABLE);
        } catch (SQLiteException ex) {
        }

        //create heldcrew table
        try {
            String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                    "" + KEY_ID + " INTEGER PRIMARY KEY," +
                    "" + KEY_TIME_SPENT + " LONG" + ")";
            db.execSQL(CREATE_TABLE);
        } catch (SQLiteException ex) {
        }
    }

    /**
     * Opens the helper's own connection and leaves it open after clearing.
     */
    public void clearTableForNewWorkTimeNonInit() {
        SQLiteDatabase db = this.getWritableDatabase();
        clearTableForNewWorkTime(db);
    }

    public void clearTableForNewWorkTimeInit(SQLiteDatabase db) {
        clearTableForNewWorkTime(db);
    }

    /**
     * A second entry for a user who is already stored is rejected by the primary key, and insert
     * returns -1 rather than throwing.
     */
    public void addHeldTime(String userid, Long timeSpent) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, userid);
        values.put(KEY_TIME_SPENT, timeSpent);

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Adds up starttime over every row; for example, rows of 120 and 45 give 165, and an empty
     * table gives 0.
     */
    public Long getHeldTime() {
        Long time = 0l;
        SQLiteDatabase db = this.getWritableDatabase();

        String crewQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor cur = db.rawQuery(crewQuery, null);

        // summing the held time of all rows
        while (cur.moveToNext()) {
            int timeSpentIndex = cur.getColumnIndex(KEY_TIME_SPENT);
            time = time + cur.getLong(timeSpentIndex);
        }
        cur.close();

        db.close();
        return time;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        clearTableForNewWorkTimeInit(db);
    }
}
