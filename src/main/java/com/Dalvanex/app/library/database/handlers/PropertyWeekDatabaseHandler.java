/*
 * Caches a list of work orders, each given as a JSON object, as rows of table "propertyweek" in
 * the shared "lusa" database. The constructor opens a writable connection, stores it in a static
 * field and creates the table, so an instance must exist before the static addWeekItem can write
 * anything. setupPropertyWeekList makes sure the table exists and then inserts one row per array
 * element through addWeekItem, adding to whatever rows are already there. No method here reads the
 * rows back.
 */
package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyWeekDatabaseHandler extends SQLiteOpenHelper{
    /**
     * Shared by every instance and by the static addWeekItem; each constructor call replaces it
     * with that instance's writable connection.
     */
    static SQLiteDatabase db;

 
    // Database Version
    private static final int DATABASE_VERSION = 4;
 
    // Database Name
    private static final String DATABASE_NAME = "lusa";
 
    // Property week table name
    private static final String TABLE_NAME = "propertyweek";
    
    
    private static String KEY_WORKORDER_ID = "workorderid";
    private static String KEY_NAME = "name";
    private static String KEY_CREATED = "created";
    private static String KEY_CREATED_BY = "created_by";
    private static String KEY_CREATED_BY_NAME = "created_by_name";
    private static String KEY_STATUS = "status";
    private static String KEY_PROPERTY_ID = "property_id";
    private static String KEY_PROPERTY_NAME = "property_name";
    private static String KEY_COMMENT = "comment";
    private static String KEY_CREWID = "crewid";
    private static String KEY_ASSIGNED_TO = "assigned_to";
    private static String KEY_ASSIGNED_TO_NAME = "assigned_to_name";
    private static String KEY_UUID = "uuid";
    private static String KEY_DUE_DATE = "due_date";
    private static String KEY_SPANISH = "spanish";
    private static String KEY_ES_NAME = "esname";
    private static String KEY_ES_COMMENT = "escomment";
    private static String KEY_ADDRESS = "address";
    private static String KEY_CSZ = "csz";
    
    private final String LOG_TAG = PropertyWeekDatabaseHandler.class.getSimpleName();
	
    Context context;
    /**
     * Local auto-increment row key, kept apart from the work order's own id, which is stored in
     * workorderid.
     */
    String KEY_ID = "id";
    
    public PropertyWeekDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        db = this.getWritableDatabase();
        setupPropertyWeekTable();
    }
 
    // The table is created in setupPropertyWeekTable
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On a version change all cached work orders are deleted, but the table itself is kept, so
        // its columns are not rebuilt here.
        Log.v(LOG_TAG,"upgrading");
        db.delete(TABLE_NAME, null, null);
    }
    
	/**
	 * Copies nineteen fields from one work order object into a row. Each value is read with
	 * getString, so a missing key throws JSONException before the insert, no row is added, the
	 * stack trace is printed and the caller carries on. Numbers and other non-string values are
	 * stored in their string form.
	 */
	public static void addWeekItem(JSONObject jsonObj) {
		ContentValues values = new ContentValues();
		try {
			values.put(KEY_WORKORDER_ID, jsonObj.getString("id"));
			values.put(KEY_NAME, jsonObj.getString("name"));
			values.put(KEY_CREATED, jsonObj.getString("created"));
			values.put(KEY_CREATED_BY, jsonObj.getString("created_by"));
			values.put(KEY_CREATED_BY_NAME, jsonObj.getString("created_by_name"));
			values.put(KEY_STATUS, jsonObj.getString("status"));
			values.put(KEY_PROPERTY_ID, jsonObj.getString("property_id"));
			values.put(KEY_PROPERTY_NAME, jsonObj.getString("property_name"));
			values.put(KEY_COMMENT, jsonObj.getString("comment"));
			values.put(KEY_CREWID, jsonObj.getString("crewid"));
			values.put(KEY_ASSIGNED_TO, jsonObj.getString("assigned_to"));
			values.put(KEY_ASSIGNED_TO_NAME, jsonObj.getString("assigned_to_name"));
			values.put(KEY_UUID, jsonObj.getString("uuid"));
			values.put(KEY_DUE_DATE, jsonObj.getString("due_date"));
			values.put(KEY_SPANISH, jsonObj.getString("spanish"));
			values.put(KEY_ES_NAME, jsonObj.getString("esname"));
			values.put(KEY_ES_COMMENT, jsonObj.getString("escomment"));
			values.put(KEY_ADDRESS, jsonObj.getString("address"));
			values.put(KEY_CSZ, jsonObj.getString("csz"));
			// Inserting Row
			db.insert(TABLE_NAME, null, values);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    
    /**
     * Rows are appended and never cleared first. For an array of three objects where the second
     * lacks "status", rows are inserted for the first and third, because addWeekItem catches its
     * own error. The outer catch only ends the loop early when an element is not a JSON object,
     * and rows written before that point stay.
     */
    public void setupPropertyWeekList(JSONArray data){
    	setupPropertyWeekTable();
        // The helper's one connection stays open: addWeekItem writes through it.
    	SQLiteDatabase db = this.getWritableDatabase();
    	JSONObject jsonObj;
    	
    		try {
    			
				for (int i=0;i<data.length();i++){
						jsonObj = data.getJSONObject(i);
						addWeekItem(jsonObj);
					}
			} catch (Exception e) {
			}
    	Log.v(LOG_TAG, "Setup Workorder initialize");
    }
    
    /**
     * Because of "if not exists", the constructor and setupPropertyWeekList can both call this
     * without losing rows. Column order is the local id, then workorderid, then the other eighteen
     * fields. A failure is only logged.
     */
    public void setupPropertyWeekTable(){
    	String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_WORKORDER_ID + " TEXT, " 
			    		+ KEY_NAME + " TEXT, " + KEY_CREATED +" TEXT, " + KEY_CREATED_BY 
			    		+ " TEXT, " + KEY_CREATED_BY_NAME + " TEXT, " 
			    		+ KEY_STATUS + " TEXT, " + KEY_PROPERTY_ID +" TEXT, " 
			    		+ KEY_PROPERTY_NAME + " TEXT, " + KEY_COMMENT + " TEXT, " + KEY_CREWID
			    		+ " TEXT, " + KEY_ASSIGNED_TO + " TEXT, " + KEY_ASSIGNED_TO_NAME + " TEXT, " 
			    		+ KEY_UUID + " TEXT, " +KEY_DUE_DATE + " TEXT, " 
			    		+ KEY_SPANISH + " TEXT, " + KEY_ES_NAME + " TEXT, " + KEY_ES_COMMENT+ " TEXT, " + 
			    		KEY_ADDRESS + " TEXT, " + KEY_CSZ + " TEXT )";
    Log.v(LOG_TAG,CREATE_TABLE);
    	try{
    		db.execSQL(CREATE_TABLE);
    		Log.e(LOG_TAG,"created workorder list");

    	}
    	catch(SQLiteException e){
    		Log.e(LOG_TAG,"error creating workorder list");
    	}
    }
	
}
