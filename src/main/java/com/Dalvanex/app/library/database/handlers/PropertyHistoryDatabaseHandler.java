/*
 * Keeps a local copy of property history records, one row per JSON object, in the propertyhistory
 * table of the "lusa" database. The constructor opens a writable connection into the static db
 * field and then creates the table if it is absent. The static addHistory writes through that
 * field, so an instance must be constructed before it is called. setupPropertyHistoryList feeds
 * each element of a JSON array to addHistory. onCreate does nothing, so the table comes into being
 * only through setupPropertyWeekTable.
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

public class PropertyHistoryDatabaseHandler extends SQLiteOpenHelper {

    // database version
    private static final int DATABASE_VERSION = 4;
 
    // Database Name
    private static final String DATABASE_NAME = "lusa";
 
    // Table Name
    private static final String TABLE_NAME = "propertyhistory";
    
    // Table Columns names
    private static String KEY_ID = "id";
    private static String KEY_PROPERTY_ID = "property_id";
    private static String KEY_PROPERTY_NAME = "property_name";
    private static String KEY_SERVICE_ID = "service_id";
    private static String KEY_BUDGET_HRS = "budget_hrs";
    private static String KEY_ACTUAL_HRS = "actual_hrs";
    private static String KEY_DIFF = "diff";
    
    // date components
    private static String KEY_YEAR = "year";
    private static String KEY_MONTH = "month";
    private static String KEY_DAY = "day";
 
    private final String LOG_TAG = PropertyHistoryDatabaseHandler.class.getSimpleName();
 
    Context context;

    // database reference for below methods
    static SQLiteDatabase db;
    
    /**
     * Constructor
     */
    public PropertyHistoryDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        this.context = context;
        
        // The field is static, so the connection from the most recently constructed handler is the
        // one that every instance and addHistory use.
        db = this.getWritableDatabase();
        
        setupPropertyWeekTable();
        
    }
     
    @Override
    public void onCreate(SQLiteDatabase db){
        
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    	Log.v(LOG_TAG, "upgrading");
    	
    	// Removes every row but leaves the table and its columns as they are; the next
    	// constructor's CREATE TABLE if not exists then does nothing.
    	db.delete(TABLE_NAME, null, null);
        
    }
    
    
    /**
     * Add a history record to the table
     * @param jsonObj
     */
    public static void addHistory(JSONObject jsonObj){
    	
        // insert values
        ContentValues values = new ContentValues();
               
        // A missing field throws before the insert, so that record is skipped and only its stack
        // trace is printed.
        try {
        	        	
	        // copy the JSON fields into the content values
        	values.put(KEY_SERVICE_ID, jsonObj.getString("service_id"));
	        // getString returns numeric JSON values as text, which matches the TEXT columns; for
	        // example, a budget of 4.5 is stored as "4.5".
	        values.put(KEY_PROPERTY_ID, jsonObj.getString("property_id"));
	        values.put(KEY_PROPERTY_NAME, jsonObj.getString("property_name"));
	        values.put(KEY_BUDGET_HRS, jsonObj.getString("budget_hrs"));
	        values.put(KEY_ACTUAL_HRS, jsonObj.getString("actual_hrs"));
	        values.put(KEY_DIFF, jsonObj.getString("diff"));
	        values.put(KEY_YEAR, jsonObj.getString("year"));
	        values.put(KEY_MONTH, jsonObj.getString("month"));
	        values.put(KEY_DAY, jsonObj.getString("day"));
	        		
	        // insert initial values to table
	        db.insert(TABLE_NAME, null, values);
        
	    } catch (JSONException e) {
			
			e.printStackTrace();
			
		}
        
        
    }
    
    
    /**
     * Fill the local property history table
     * */
    public void setupPropertyHistoryList(JSONArray data) {
    	
    	// first setup the property history table
    	setupPropertyWeekTable();
        
        // The helper's one connection stays open: addHistory writes through it.
    	SQLiteDatabase db = this.getWritableDatabase();
    	
        // A failure here, such as an element that is not a JSON object, ends the loop: records
        // already inserted stay, the remaining ones are dropped, and nothing is reported.
        try {            
        	
        	// grab the JSON object with the routes for this crew
            for (int i =0; i < data.length(); i++){
            	
            	// grab the json object
                JSONObject jsonObj = data.getJSONObject(i);
                // Field errors are caught inside addHistory, so one bad record does not stop the
                // records after it.
                addHistory(jsonObj);
                
            }
            
        } catch(Exception e){
        	
        }
                
        Log.v(LOG_TAG,  "Setup Workorder initialize");
        
    }
	
    
    /** 
     *  Command to build the property history table
     * */
    public void setupPropertyWeekTable(){
    	
        // "if not exists" turns repeated calls into no-ops; both the constructor and
        // setupPropertyHistoryList call this method.
        String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + "("             
	        + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
	         KEY_PROPERTY_ID + " TEXT, " +
	         KEY_PROPERTY_NAME + " TEXT, " +
	         KEY_SERVICE_ID + " TEXT, " +
	         KEY_BUDGET_HRS + " TEXT, " +
	         KEY_ACTUAL_HRS + " TEXT, " +
	         KEY_DIFF + " TEXT, " +
	         KEY_YEAR + " TEXT, " +
	         KEY_MONTH + " TEXT, " +
	         KEY_DAY + " TEXT " +
	         ")";
        
        Log.v(LOG_TAG, CREATE_TABLE);
        
        // An SQL failure is only logged; callers carry on, and later inserts may target a table
        // that does not exist.
        try {
        	
        	// create the table
        	db.execSQL(CREATE_TABLE);
        	
        	Log.e(LOG_TAG, "created workorder list");
        	
        } catch(SQLiteException e){
        	
        	Log.e(LOG_TAG, "error creating workorder list");
        	
        }
        
    }
    
}
