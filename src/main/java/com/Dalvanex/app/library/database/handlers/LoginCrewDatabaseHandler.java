package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.Dalvanex.app.library.database.models.CrewMember;
import com.Dalvanex.app.library.database.models.ShopCrew;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler opens the same database file "lusa" at version 4. onCreate here builds only the
 * login table; the crew list table is built on demand by setupCrewList.
 */
public class LoginCrewDatabaseHandler extends SQLiteOpenHelper{
	 
	// Login table name
	private static final String TABLE_LOGIN = "login";
    
    // Login Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_UID = "uid";
    private static final String KEY_CREATED_AT = "created_at";
    
    /**
     * Crew list columns. leader is stored as an integer, and getCrewLeader matches rows where it
     * equals 1.
     */
    private static final String CREW_LIST = "crewlist";
    private static final String KEY_LEADER = "leader";
    private static final String KEY_START_TIME = "starttime";
    
    String crewIds;
    
    Context context;
    
    private static final int DATABASE_VERSION = 4;
 
    // Database Name
    private static final String DATABASE_NAME = "lusa";
 
    public LoginCrewDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        this.context = context;
        
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // email is UNIQUE, so inserting a second row with the same email fails (insert returns -1)
        // instead of adding a duplicate.
        String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_LOGIN + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_EMAIL + " TEXT UNIQUE," + KEY_UID + " TEXT,"
                + KEY_CREATED_AT + " TEXT" + ")";
        db.execSQL(CREATE_LOGIN_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
         
        // Create tables again
        onCreate(db);
    }
    
    
    /**
     * Initialize the crew in-app
     * */
    public void setupCrewList(JSONArray data) {
        
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	// remove the crew list table, so we can create a new one
    	try {
	    	// Dropping throws if the table does not exist yet, such as on first use. The exception
	    	// is swallowed so that creation still runs. Every existing crew row is lost here,
	    	// including start times.
	    	String DROP_CREWLIST = "DROP TABLE " + CREW_LIST;    	
	    	db.execSQL(DROP_CREWLIST);
    	} catch (SQLiteException e) {}
    	
    	// create the crew list table
    	try {
	    	// id is a TEXT primary key. If data repeats an id, the later insert returns -1 and
	    	// only the first row is kept.
	    	String CREATE_CREW_LIST_TABLE = "CREATE TABLE " + CREW_LIST + "("
	                + KEY_ID + " TEXT PRIMARY KEY," + KEY_NAME + " TEXT,"
	                + KEY_LEADER + " INTEGER, "
	                + KEY_START_TIME + " LONG" + ")";	
	        db.execSQL(CREATE_CREW_LIST_TABLE);
    	} catch (SQLiteException e) {}
    	
    	// A missing field or a non-object entry throws JSONException and ends the loop. Rows
    	// inserted before that stay, because no transaction wraps the loop. The finally block
    	// closes the connection on both paths.
    	try {
    		
    		// add crew to the crew list SQLite table
	        for (int i = 0; i < data.length(); i++) {
	        	
	        	// add values to the database
	        	ContentValues values = new ContentValues();
	        	JSONObject obj = data.getJSONObject(i);
	        	values.put(KEY_ID, obj.getString("id"));
	        	values.put(KEY_NAME, obj.getString("name"));
	        	values.put(KEY_LEADER, obj.getInt("leader"));
	        	// Start time begins at 0 until injectStartTimes writes a real value.
	        	values.put(KEY_START_TIME, 0);
	        	db.insert(CREW_LIST, null, values);
	        	
	        }
	        
    	} catch(JSONException e){
    	    return;
    	} finally {
    		db.close(); // done with the db connection
    	}        
        
    }
    
    
    /**
     * add a crew member to the crew list
     * */
    public void addCrewMember(CrewMember member) {
        
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	// add values to the database
    	ContentValues values = new ContentValues();
    	values.put(KEY_ID, member.getId());
    	values.put(KEY_NAME, member.name);
    	values.put(KEY_LEADER, member.leader);
    	// Start time is in epoch seconds, e.g. 1700000000123 ms / 1000 = 1700000000.
    	values.put(KEY_START_TIME, System.currentTimeMillis()/1000);
    	db.insert(CREW_LIST, null, values);
    	
		db.close(); // done with the db connection
        
    }
    
    
    /**
     * remove a crew member from the crew list
     * */
    public void removeCrewMember(CrewMember member) {
        
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	// delete the crew member's record
    	db.delete(CREW_LIST,  "id= ?", new String[]{String.valueOf(member.getId())});
    	db.close(); // done with the db connection
        
    }
    
    
    /**
     * Get the current crew list
     * */
    public ArrayList<CrewMember> getCurrentCrew() {
        
    	SQLiteDatabase db = this.getWritableDatabase();
    	
        String crewQuery = "SELECT * FROM " +  CREW_LIST;
        Cursor cur = db.rawQuery(crewQuery, null);
        ArrayList<CrewMember> arr = new ArrayList<CrewMember>();
        
        while(cur.moveToNext()){
        	
        	int idIndex = cur.getColumnIndex(KEY_ID);
        	int nameIndex = cur.getColumnIndex(KEY_NAME);
        	int leaderIndex = cur.getColumnIndex(KEY_LEADER);
        	int startTimeIndex = cur.getColumnIndex(KEY_START_TIME);
        	
        	// leader is read as a string, so the stored integer 1 arrives as "1".
        	CrewMember member = new CrewMember(cur.getString(idIndex), cur.getString(nameIndex), cur.getString(leaderIndex), cur.getLong(startTimeIndex));
        	
            arr.add(member);
        }
        
        db.close(); // done with the db connection
        
        return arr;
        
    }
    
    
    /**
     * Get the current crew list
     * */
    public ArrayList<ShopCrew> getCurrentShopCrew() {
        
    	SQLiteDatabase db = this.getWritableDatabase();
    	
        String crewQuery = "SELECT * FROM " +  CREW_LIST;
        Cursor cur = db.rawQuery(crewQuery, null);
        ArrayList<ShopCrew> arr = new ArrayList<ShopCrew>();
        
        int i = 0;
        
        while(cur.moveToNext()){
        	
        	int idIndex = cur.getColumnIndex(KEY_ID);
        	int nameIndex = cur.getColumnIndex(KEY_NAME);
        	
        	String marked = "false";
        	
        	// Only the first row the query returns is marked "true"; all others get "false". With
        	// no ORDER BY, which row comes first is left to SQLite.
        	if(i == 0){
        		marked = "true";
        	}
        	
        	ShopCrew member = new ShopCrew(cur.getString(idIndex), cur.getString(nameIndex), marked);
            arr.add(member);
            
            i = i + 1;
            
        }
        
        db.close(); // done with the db connection
        
        return arr;
        
    }
    
    
    /**
     * Get the crew leader
     * */
    public ArrayList<CrewMember> getCrewLeader() {
        
    	SQLiteDatabase db = this.getWritableDatabase();
    	
        // Returns a list: empty when no row has leader = 1, and holding every match if several do.
        String crewQuery = "SELECT * FROM " +  CREW_LIST + " WHERE leader = 1";
        Cursor cur = db.rawQuery(crewQuery, null);
        ArrayList<CrewMember> arr = new ArrayList<CrewMember>();
        
        while(cur.moveToNext()){
        	
        	int idIndex = cur.getColumnIndex(KEY_ID);
        	int nameIndex = cur.getColumnIndex(KEY_NAME);
        	int leaderIndex = cur.getColumnIndex(KEY_LEADER);
        	int startTimeIndex = cur.getColumnIndex(KEY_START_TIME);
        	
        	CrewMember member = new CrewMember(cur.getString(idIndex), cur.getString(nameIndex), cur.getString(leaderIndex), cur.getLong(startTimeIndex));
        	
            arr.add(member);
        }
        
        cur.close();
        db.close(); // done with the db connection
        
        return arr;
        
    }
    
    
    /**
     * Get the current crew list
     * */
    public String getCurrentCrewRawData() {
    	
    	String activeCrewData = "";
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	
        String crewQuery = "SELECT * FROM " +  CREW_LIST;
        Cursor cur = db.rawQuery(crewQuery, null);
        
        while(cur.moveToNext()){
        	
        	int idIndex = cur.getColumnIndex(KEY_ID);
        	int nameIndex = cur.getColumnIndex(KEY_NAME);
        	int startTimeIndex = cur.getColumnIndex(KEY_START_TIME);
        	
        	// One line per row as "id: name: starttime", e.g. "12: Crew A: 0\n". Returns the empty
        	// string when the table has no rows.
        	activeCrewData += cur.getString(idIndex) + ": " + cur.getString(nameIndex) + ": " + cur.getLong(startTimeIndex) + "\n";
        	
        }
        
        cur.close();
        db.close(); // done with the db connection
        
        return activeCrewData;
        
    }
    
    
    /**
     * inject start times
     * iterate through each crew Id and set the given start time
     * */
    public String injectStartTimes(Long startTime) {
        
    	//initialize the database and query
    	SQLiteDatabase db = this.getWritableDatabase();    	
        String crewQuery = "SELECT * FROM " +  CREW_LIST;
        Cursor cur = db.rawQuery(crewQuery, null);
        
        
        // loop through each crew record, this is essentially just adding a start time for each one
        while(cur.moveToNext()){
        	
        	// update the properties for this record
        	ContentValues cv = new ContentValues();
        	// The same value is written to every row, one update per id.
        	cv.put(KEY_START_TIME, startTime);
        	
        	// find the crew record
        	int idIndex = cur.getColumnIndex(KEY_ID);
        	     
        	// update with new values
        	db.update(CREW_LIST, cv, "id" + " = ?", new String[]{String.valueOf(cur.getString(idIndex))});
        	
        }
        
        cur.close(); // close the db cursor
        db.close(); // done with the db connection
        
        return crewIds;
        
    }
    
    
}
