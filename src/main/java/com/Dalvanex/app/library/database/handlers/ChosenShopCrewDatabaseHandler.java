/*
 * Keeps the crew currently chosen for shop work: each member's id, name, leader flag and a start
 * time in seconds. Members come in one at a time through addCrewMember, which stamps the current
 * time, or as a whole JSON list through setupCrewList, which replaces the table and sets every
 * start time to 0. injectStartTimes later gives all rows one shared start time, and getCurrentCrew
 * and getCrewLeader read rows back as CrewMember objects. Most methods open the helper's
 * connection and close it when done, so the next call opens it again.
 */
package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.Dalvanex.app.library.database.models.CrewMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the chosen shop crew in "shopcrew" of the shared "lusa" file. Unlike the other handlers,
 * it builds the table in onCreate, which its constructor also runs, and drops and recreates it in
 * onUpgrade, so a version change loses the chosen crew.
 */
public class ChosenShopCrewDatabaseHandler extends SQLiteOpenHelper {

    Context context;
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;
    // Database Name
    private static final String DATABASE_NAME = "lusa";
    // Temporary Table Holding Chosen Crew
    private static final String CREW_LIST = "shopcrew";
    // Crew Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_LEADER = "leader";
    private static final String KEY_START_TIME = "starttime";
    String crewIds;

    public ChosenShopCrewDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // onCreate runs only for the helper that makes the file, so the table is made here too.
        onCreate(this.getWritableDatabase());
    }

    /**
     * IF NOT EXISTS lets the constructor run this every time. id is the primary key, so a second
     * insert with the same id is rejected and insert returns -1 instead of throwing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //create chosen_crew table
        String CREATE_SHOP_CREW_LIST_TABLE = "CREATE TABLE IF NOT EXISTS " + CREW_LIST + "(" +
                ""+ KEY_ID +" TEXT PRIMARY KEY," +
                "" + KEY_NAME + " TEXT," +
                "" + KEY_LEADER + " INTEGER," +
                "" + KEY_START_TIME + " LONG" + ")";

        db.execSQL(CREATE_SHOP_CREW_LIST_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + CREW_LIST);
        // Create tables again
        onCreate(db);
    }

    /**
     * Each statement has its own catch, so a missing table only skips the drop and the plain
     * CREATE still runs. The connection is left open.
     */
    public void resetCrewList() {
        SQLiteDatabase db = this.getWritableDatabase();
        //delete shopcrew table
        try {
            String DROP_CREWLIST = "DROP TABLE " + CREW_LIST;
            db.execSQL(DROP_CREWLIST);
        } catch (SQLiteException ex) {
        }
        //create shopcrew table
        try {
            String CREATE_SHOP_CREW_LIST_TABLE = "CREATE TABLE " + CREW_LIST + "(" +
                    "" + KEY_ID + " TEXT PRIMARY KEY," +
                    "" + KEY_NAME + " TEXT," +
                    "" + KEY_LEADER + " INTEGER," +
                    "" + KEY_START_TIME + " LONG" + ")";

            db.execSQL(CREATE_SHOP_CREW_LIST_TABLE);
        } catch (SQLiteException ex) {
        }
    }

    /**
     * The start time is the current time in whole seconds; for example, 12,345,678 ms divided by
     * 1000L gives 12,345. A member whose id is already stored adds no row.
     */
    public void addCrewMember(CrewMember member) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, member.getId());
        values.put(KEY_NAME, member.name);
        values.put(KEY_LEADER, member.leader);
        values.put(KEY_START_TIME, System.currentTimeMillis() / 1000L);

        // Inserting Row
        db.insert(CREW_LIST, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Deletes by id through a bound argument; an id that is not in the table deletes nothing.
     */
    public void removeCrewMember(CrewMember member) {
        SQLiteDatabase db = this.getWritableDatabase();

            db.delete(CREW_LIST, KEY_ID + "= ?", new String[]{String.valueOf(member.getId())});

        db.close();
    }

    /**
     * Replaces the whole table with the array's users. leader is read with getInt and the start
     * time is 0 until injectStartTimes sets it. A malformed element throws to the outer
     * JSONException catch, ending the loop but keeping earlier rows, and the finally block closes
     * the connection either way.
     */
    public void setupCrewList(JSONArray data) { // data is array of users

        SQLiteDatabase db = this.getWritableDatabase();
        //delete shopcrew table
        try {

            try {
                String DROP_CREWLIST = "DROP TABLE " + CREW_LIST;
                db.execSQL(DROP_CREWLIST);
            } catch (SQLiteException ex) {
            }
            //create shopcrew table
            try {
                String CREATE_CREW_LIST_TABLE = "CREATE TABLE " + CREW_LIST + "(" +
                        "" + KEY_ID + " TEXT PRIMARY KEY," +
                        "" + KEY_NAME + " TEXT," +
                        "" + KEY_LEADER + " INTEGER," +
                        "" + KEY_START_TIME + " LONG" + ")";

                db.execSQL(CREATE_CREW_LIST_TABLE);
            } catch (SQLiteException ex) {
            }
            for (int i = 0; i < data.length(); i++) {
                ContentValues values = new ContentValues();
                JSONObject obj = data.getJSONObject(i);

                values.put(KEY_ID, obj.getString("id"));
                values.put(KEY_NAME, obj.getString("name"));
                values.put(KEY_LEADER, obj.getInt("leader"));
                values.put(KEY_START_TIME, 0);

                // Inserting Row
                db.insert(CREW_LIST, null, values);
            }
        } catch (JSONException e) {
        } finally {
            db.close();
        }
    }

    /**
     * Returns every row in table order; an empty table gives an empty list. leader is read as a
     * string, so a stored 1 comes back as "1".
     */
    public ArrayList<CrewMember> getCurrentCrew() {
        SQLiteDatabase db = this.getWritableDatabase();

        String crewQuery = "SELECT * FROM "+CREW_LIST;
        Cursor cur = db.rawQuery(crewQuery, null);

        ArrayList<CrewMember> arr = new ArrayList<CrewMember>();

        // looping through all rows and adding to list
        while (cur.moveToNext()) {
            int idIndex = cur.getColumnIndex(KEY_ID);
            int nameIndex = cur.getColumnIndex(KEY_NAME);
            int leaderIndex = cur.getColumnIndex(KEY_LEADER);
            int startTimeIndex = cur.getColumnIndex(KEY_START_TIME);
            CrewMember member = new CrewMember(cur.getString(idIndex), cur.getString(nameIndex),
                    cur.getString(leaderIndex), cur.getLong(startTimeIndex));

            arr.add(member);
        }

        cur.close();
        db.close();
        return arr;
    }

    /**
     * Selects only rows whose leader equals 1; rows filled by setupCrewList hold getInt values, so
     * a JSON leader of 1 matches.
     */
    public ArrayList<CrewMember> getCrewLeader() {
        SQLiteDatabase db = this.getWritableDatabase();

        String crewQuery = "SELECT * FROM "+CREW_LIST+"" +
                " WHERE "+KEY_LEADER+" = 1";
        Cursor cur = db.rawQuery(crewQuery, null);

        ArrayList<CrewMember> arr = new ArrayList<CrewMember>();

        // looping through all rows and adding to list
        while (cur.moveToNext()) {
            int idIndex = cur.getColumnIndex(KEY_ID);
            int nameIndex = cur.getColumnIndex(KEY_NAME);
            int leaderIndex = cur.getColumnIndex(KEY_LEADER);
            int startTimeIndex = cur.getColumnIndex(KEY_START_TIME);
            CrewMember member = new CrewMember(cur.getString(idIndex), cur.getString(nameIndex),
                    cur.getString(leaderIndex), cur.getLong(startTimeIndex));

            arr.add(member);
        }

        cur.close();
        db.close();
        return arr;
    }

    /**
     * Writes startTime into every row, running one update for each id the cursor yields; an empty
     * table changes nothing.
     */
    public String injectStartTimes(Long startTime){
        SQLiteDatabase db = this.getWritableDatabase();

        String crewQuery = "SELECT * FROM "+CREW_LIST;
        Cursor cur = db.rawQuery(crewQuery, null);

        while (cur.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_START_TIME, startTime);
            db.update(CREW_LIST, cv, KEY_ID + " = ?", new String[]{String.valueOf(cur.getString(cur.getColumnIndex(KEY_ID)))});
        }

        cur.close();
        db.close();
        return crewIds;
    }
}
