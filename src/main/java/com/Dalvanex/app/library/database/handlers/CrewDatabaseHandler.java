/*
 * Caches the list of crews, each a crew id, crew name and leader name kept as text, in the "crews"
 * table of the shared "lusa" file, and returns them sorted by crew name. The constructor keeps one
 * writable connection in the db field and creates the table if it is missing; the instance methods
 * use that kept connection. Crews can be added from a CrewData object or, through the static
 * addCrew, from one JSON record into any connection passed in, and setupCrewList feeds a JSON
 * array through the static form.
 */
package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.Dalvanex.app.library.database.models.CrewData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrewDatabaseHandler extends SQLiteOpenHelper{

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "lusa";

    // Crews table name
    private static final String TABLE_NAME = "crews";

    // Crews Table Columns names
    private static final String KEY_ID = "_id";
    private static String KEY_CREW_ID = "crewid";
    private static String KEY_CREW_NAME = "name";
    private static String KEY_LEADER_NAME = "leadername";

    Context context;
    /**
     * Opened in the constructor and never closed in this class, so the methods below can run in
     * any order after construction.
     */
    SQLiteDatabase db;
    private final String LOG_TAG = CrewDatabaseHandler.class.getSimpleName();

    public CrewDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        db = this.getWritableDatabase();
        setupCrewTable();

    }

        // jsonObj is individual record, db is database
        public static void addCrew(JSONObject jsonObj, SQLiteDatabase db) {

            // Static, so it writes into whichever connection is given. A record missing "id",
            // "name" or "leadername" throws before the insert, the error is printed, and no row is
            // added.
            ContentValues values = new ContentValues();

            try {
                values.put(KEY_CREW_ID, jsonObj.getString("id"));
                values.put(KEY_CREW_NAME, jsonObj.getString("name"));
                values.put(KEY_LEADER_NAME, jsonObj.getString("leadername"));

                // Inserting Row
                db.insert(TABLE_NAME, null, values);

            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Inserts through the kept connection; because _id autoincrements, adding the same crew twice
     * gives two rows.
     */
    public void addCrew(CrewData crew) {

        ContentValues values = new ContentValues();
        values.put(KEY_CREW_ID, crew.getId());
        values.put(KEY_CREW_NAME, crew.getName());
        values.put(KEY_LEADER_NAME, crew.getLeaderName());

        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Sorted by the name column. The cursor is closed before returning, and an empty table gives
     * an empty list.
     */
    public ArrayList<CrewData> crewListFromTable() {

        String allQuery = "SELECT * FROM crews order by name";

        Cursor cur = db.rawQuery(allQuery, null);
        CrewData member;
        ArrayList<CrewData> crewList = new ArrayList<CrewData>();

        int crewIdIdx = cur.getColumnIndex(KEY_CREW_ID);
        int nameIdx = cur.getColumnIndex(KEY_CREW_NAME);
        int leaderNameIdx = cur.getColumnIndex(KEY_LEADER_NAME);


        while (cur.moveToNext()) {
            member = new CrewData(cur.getString(crewIdIdx), cur.getString(nameIdx),
                    cur.getString(leaderNameIdx));

            crewList.add(member);
        }
        cur.close();
        return crewList;
    }

    /**
     * Appends without clearing, so calling it twice with the same three-crew array leaves six
     * rows; resetCrewTable empties the table first. Any exception from the array ends the loop and
     * keeps the rows inserted so far.
     */
    public void setupCrewList(JSONArray data) { // data is array of users
        setupCrewTable();
        // The helper's one connection, the kept one, so it stays open.
        SQLiteDatabase db = this.getWritableDatabase(); // Write Data
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObj = data.getJSONObject(i);
                addCrew(jsonObj, db);
            }
        } catch (Exception e) {
        }
        Log.v(LOG_TAG, "Setup Staff initialize");
    }

    /**
     * Drop and create share one try, so the create runs only when the drop succeeds; a missing
     * table throws on the drop and nothing is recreated here.
     */
    public void resetCrewTable() {
        try {
            String DROP_TABLE = "DROP TABLE crews";
            db.execSQL(DROP_TABLE);
            setupCrewTable();
        } catch (SQLiteException ex) {
        }
    }

    public void setupCrewTable() {
        //create table
        try {
            // IF NOT EXISTS makes this a no-op when the table is already there, so the
            // constructor, setupCrewList and resetCrewTable can all call it.
            String CREATE_TABLE = "CREATE TABLE if not exists crews"
                    + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_CREW_ID + " TEXT, "
                    + KEY_CREW_NAME + " TEXT, "
                    + KEY_LEADER_NAME + " TEXT)";
            db.execSQL(CREATE_TABLE);
        } catch (SQLiteException ex) {

        }
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
