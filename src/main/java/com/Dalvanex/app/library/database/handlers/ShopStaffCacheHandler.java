/*
 * Caches staff members as id and name rows in the shopstaffcache table of the shared lusa SQLite
 * database, fills it from two JSON arrays and reads it back as CrewMember objects sorted by name.
 * The constructor opens the writable connection, keeps it in db and creates the table, so the
 * instance methods work through that kept connection, while the static addStaff is handed one by
 * its caller. Rows are only appended; resetStaffTable drops the table, and setupStaffTable or
 * setupStaffList must run again before rows can be stored or read.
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

public class ShopStaffCacheHandler extends SQLiteOpenHelper{

    private final String LOG_TAG = StaffCacheHandler.class.getSimpleName();

    Context context;

    /**
     * The same file name and version as the other handlers, so all of them open one lusa database,
     * each with its own table.
     */
    private static final String DATABASE_NAME = "lusa";
    private static final String TABLE_NAME = "shopstaffcache";
    private static final int DATABASE_VERSION = 4;
    /**
     * _id is filled in by SQLite on insert; only staffid and name come from the data.
     */
    private static final String KEY_ID = "_id";
    private static String KEY_STAFF_ID = "staffid";
    private static String KEY_NAME = "name";
    SQLiteDatabase db;

    public ShopStaffCacheHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // The connection has to be open before setupStaffTable, which runs its CREATE through db
        // and would hit a null field otherwise.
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
     * Static so setupStaffList can pass its connection in; an entry missing its id or name key is
     * skipped with a printed trace, and the loop goes on with the next entry.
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
     * No uniqueness is checked, so adding the same member twice gives two rows.
     */
    public void addStaff(CrewMember member){
        ContentValues values = new ContentValues();
        values.put(KEY_STAFF_ID, member.getId());
        values.put(KEY_NAME, member.getName());
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Every row becomes a CrewMember with its last two fields null; an empty table gives an empty
     * list.
     */
    public ArrayList<CrewMember> memberListFromTable(){
        String allQuery = "SELECT * FROM "+TABLE_NAME+" order by name";
        Cursor cur = db.rawQuery(allQuery, null);
        ArrayList<CrewMember> memberList = new ArrayList<CrewMember>();

        // Column positions are looked up once, since SELECT * leaves their order to the table
        // definition.
        int staffIdIdx = cur.getColumnIndex(KEY_STAFF_ID);
        int nameIdx = cur.getColumnIndex(KEY_NAME);

        while (cur.moveToNext()){
            String staffid = cur.getString(staffIdIdx);
            String name = cur.getString(nameIdx);

            CrewMember member = new CrewMember(staffid,name,null,null);
            memberList.add(member);
        }
        return memberList;
    }
    /**
     * Appends to rows already present, so filling twice without resetStaffTable stores every
     * member twice.
     */
    public void setupStaffList(JSONArray data, JSONArray data2){
        setupStaffTable();
        // The helper's one connection, the kept one, so it stays open for the second list and
        // the handler's other methods.
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            for (int i = 0; i < data.length(); i++){
                JSONObject jsonObj = data.getJSONObject(i);
                addStaff(jsonObj,db);
            }
        }catch(Exception e){
        }
        // Each array has its own try, so a failure partway through data still lets data2 be read.
        try {
            // leaders from the second list are skipped
            for (int i = 0; i < data2.length(); i++) {
                JSONObject jsonObj = data2.getJSONObject(i);
                // getInt throws when leader is missing or not numeric, which ends the loop for the
                // rest of data2; an entry with leader 0 is stored, one with leader 1 is not.
                if(jsonObj.getInt("leader")!=1) {
                    addStaff(jsonObj, db);
                }
            }
        }catch(Exception e){
        }
        Log.v(LOG_TAG, "Setup Staff initialize");
    }
    /**
     * Without IF EXISTS a drop on a missing table throws; that is caught, so a second reset does
     * nothing.
     */
    public void resetStaffTable(){
        String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
        try{
            db.execSQL(DROP_TABLE);
        }catch (SQLiteException e){
        }
    }
    /**
     * IF NOT EXISTS lets this run before every fill without touching rows already stored.
     */
    public void setupStaffTable(){
        String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME+"("+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+ KEY_STAFF_ID+" TEXT, "+KEY_NAME+" TEXT"+")";
        try{
            db.execSQL(CREATE_TABLE);
        }catch (SQLiteException e){
        }
    }
}
