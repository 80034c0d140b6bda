/*
 * Keeps a cache of staff id and name rows in the staffcache table of the shared lusa database,
 * filled from one JSON array and read back as CrewMember objects sorted by name. The constructor
 * opens and keeps the writable connection in db and creates the table, so the instance methods
 * work through that connection while the static addStaff takes one as a parameter. Rows are only
 * appended; resetStaffTable drops the table and setupStaffTable or setupStaffList creates it
 * again.
 */
package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.Dalvanex.app.library.database.models.CrewMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffCacheHandler extends SQLiteOpenHelper {

    private final String LOG_TAG = StaffCacheHandler.class.getSimpleName();

    Context context;

    private static final String DATABASE_NAME = "lusa";
    private static final String TABLE_NAME = "staffcache";
    private static final int DATABASE_VERSION = 4;
    /**
     * Filled by SQLite on each insert; the cached data is only staffid and name.
     */
    private static final String KEY_ID = "_id";

    private static String KEY_STAFF_ID = "staffid";
    private static String KEY_NAME = "name";
    SQLiteDatabase db;

    public StaffCacheHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Opened before setupStaffTable, whose CREATE goes through db.
        db = this.getWritableDatabase();

        setupStaffTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    /**
     * A JSONException for a missing id or name key is caught here, so only that entry is skipped
     * and the caller's loop keeps going.
     */
    public static void addStaff(JSONObject jsonObj, SQLiteDatabase db){
        ContentValues values = new ContentValues();
        try {
            values.put(KEY_STAFF_ID, jsonObj.getString("id"));
            values.put(KEY_NAME, jsonObj.getString("name"));
            db.insert(TABLE_NAME, null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Nothing stops duplicates; the same member added twice is stored twice.
     */
    public void addStaff(CrewMember member){
        ContentValues values = new ContentValues();
        values.put(KEY_STAFF_ID, member.getId());
        values.put(KEY_NAME, member.getName());
        db.insert(TABLE_NAME, null, values);
    }
    /**
     * Rows come back ordered by name, each as a CrewMember with its last two fields null; an empty
     * table gives an empty list.
     */
    public ArrayList<CrewMember> memberListFromTable(){
        String allQuery = "SELECT * FROM "+TABLE_NAME+" order by name";
        Cursor cur = db.rawQuery(allQuery, null);
        ArrayList<CrewMember> memberList = new ArrayList<CrewMember>();

        int staffIdIdx = cur.getColumnIndex(KEY_STAFF_ID);
        int nameIdx = cur.getColumnIndex(KEY_NAME);

        while (cur.moveToNext()){

            String staffid = cur.getString(staffIdIdx);
            String name = cur.getString(nameIdx);

            CrewMember member = new CrewMember(staffid,name,null,null);
            memberList.add(member);
        }
        // The rows are already copied into the list, so the cursor can be released before
        // returning.
        cur.close();
        return memberList;
    }
    /**
     * A non-object element makes getJSONObject throw, which ends the loop; rows inserted before it
     * stay, and nothing is cleared first, so a repeated call doubles the entries.
     */
    public void setupStaffList(JSONArray data){
        setupStaffTable();
        // The helper's one connection, the kept one, so it stays open.
        SQLiteDatabase db = this.getWritableDatabase();
        try{
        for (int i = 0; i < data.length(); i++){
            JSONObject jsonObj = data.getJSONObject(i);
            addStaff(jsonObj,db);
        }}catch(Exception e){
        }

        Log.v(LOG_TAG, "Setup Staff initialize");
    }

    /**
     * The drop is caught when the table is already gone, so calling this twice is harmless.
     */
    public void resetStaffTable(){
        String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
        try{
            db.execSQL(DROP_TABLE);
        }catch (SQLiteException e){
        }
    }
    /**
     * IF NOT EXISTS leaves an existing table and its rows as they are.
     */
    public void setupStaffTable(){
        String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME+"("+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+ KEY_STAFF_ID+" TEXT, "+KEY_NAME+" TEXT"+")";
       try{
           db.execSQL(CREATE_TABLE);
       }catch (SQLiteException e){
       }
    }
}
