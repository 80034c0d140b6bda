/*
 * Keeps the crew on a shop in table "shopcrew" of "lusa": each member has a text id, a name, a
 * leader flag and a start time in seconds. setupCrewList replaces the table with members from a
 * JSON array, all starting at 0. addCrewMember and removeCrewMember change one member, and
 * injectStartTimes gives every member the same start time. getCurrentCrew and getCrewLeader read
 * members back as CrewMember objects. Most methods open the helper's writable connection and close
 * it before they return.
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

public class ShopCrewDatabaseHandler extends SQLiteOpenHelper{
	 
    // Database Version
    private static final int DATABASE_VERSION = 4;
 
    // Database Name
    private static final String DATABASE_NAME = "lusa";
 
    // Shop crew table name
    private static final String CREW_LIST = "shopcrew";
 
    
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_LEADER = "leader";
    private static final String KEY_START_TIME = "starttime";
    
    Context context;
    String crewIds;
    
    public ShopCrewDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // onCreate runs only for the helper that makes the file, so the table is made here too.
        onCreate(this.getWritableDatabase());
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	   	// id is the primary key, so a second insert with the same id fails and the first row
    	   	// is kept.
    	   	String CREATE_SHOP_CREW_LIST_TABLE = "CREATE TABLE IF NOT EXISTS " + CREW_LIST + "("
                  + KEY_ID + " TEXT PRIMARY KEY," + KEY_NAME + " TEXT," 
                  + KEY_LEADER + " INTEGER, "
                  + KEY_START_TIME + " LONG"  
                  + ")";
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
     * Drops the table and recreates it empty. Each step's SQLiteException is ignored, so dropping
     * a missing table still goes on to create it. Unlike the other writers, this method leaves the
     * connection open.
     */
    public void resetCrewList(){
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	try{
        	String DROP_CREWLIST = "DROP TABLE " + CREW_LIST;
            db.execSQL(DROP_CREWLIST);
        	}
        catch(SQLiteException e)
        	{}
    	try{
        	String CREATE_SHOP_CREW_LIST_TABLE = "CREATE TABLE " + CREW_LIST + "("
    	              + KEY_ID + " TEXT PRIMARY KEY," + KEY_NAME + " TEXT," 
    	              + KEY_LEADER + " INTEGER, "
    	              + KEY_START_TIME + " LONG"  
    	              + ")";
    	          db.execSQL(CREATE_SHOP_CREW_LIST_TABLE);
        	}
        catch(SQLiteException e)
        	{}
    }
 
    // Adding a crew member, starting now
    public void addCrewMember(CrewMember member) {

        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_ID, member.getId()); 
        values.put(KEY_NAME, member.name);
        values.put(KEY_LEADER, member.leader); 
        // The start time is in seconds, not milliseconds: 1,700,000,123,456 ms divided by 1000 in
        // long arithmetic gives 1,700,000,123. If the id is already present, insert returns -1 and
        // the existing row keeps its old start time.
        values.put(KEY_START_TIME, System.currentTimeMillis()/1000);
  
        
// Inserting Row
        db.insert(CREW_LIST, null, values);
        db.close(); // Closing database connection
    }
    
    public void removeCrewMember(CrewMember member) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Matches by id, bound as a parameter. When no row matches, nothing is deleted.
        db.delete(CREW_LIST, "id= ?", new String[] { String.valueOf(member.getId()) });
        db.close();
    }
    
    /**
     * Clears the crew and inserts one row per object, each with start time 0 until
     * injectStartTimes sets it. A missing key or an element that is not an object throws
     * JSONException and ends the loop, and rows inserted so far stay. A repeated id is dropped
     * without notice.
     */
    public void setupCrewList(JSONArray data){
    	SQLiteDatabase db = this.getWritableDatabase();
    	try{
        	try{
        	String DROP_CREWLIST = "DROP TABLE " + CREW_LIST;
            db.execSQL(DROP_CREWLIST);
        	}
        	catch(SQLiteException e){}
        	
        	try{
        	String CREATE_CREW_LIST_TABLE = "CREATE TABLE " + CREW_LIST + "("
                  + KEY_ID + " TEXT PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_LEADER + " INTEGER, "
                  + KEY_START_TIME + " LONG"
                  + ")";
        	db.execSQL(CREATE_CREW_LIST_TABLE);
        	}
        	catch(SQLiteException e){}
 
        	for(int i=0;i < data.length();i++){
        		ContentValues values = new ContentValues();
        		JSONObject obj = data.getJSONObject(i);
        		values.put(KEY_ID, obj.getString("id"));
        		values.put(KEY_NAME, obj.getString("name"));
        		values.put(KEY_LEADER, obj.getInt("leader"));
        		values.put(KEY_START_TIME, 0);
        		db.insert(CREW_LIST, null, values);
        	}
    	}
    	catch(JSONException e){}
    	finally{
       	    db.close(); // Closing database connection
    	}
    }
    
    public ArrayList<CrewMember> getCurrentCrew(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	String crewQuery = "SELECT * FROM " + CREW_LIST;
		Cursor cur = db.rawQuery(crewQuery, null);
		ArrayList<CrewMember> arr = new ArrayList<CrewMember>();
		// The query has no ORDER BY, so members come back in whatever order SQLite returns them.
		// The leader column is read with getString, so the stored integer 1 reaches CrewMember as
		// "1".
		while (cur.moveToNext()) {
            int idIndex = cur.getColumnIndex(KEY_ID);
            int nameIndex = cur.getColumnIndex(KEY_NAME);
            int leaderIndex = cur.getColumnIndex(KEY_LEADER);
            int startTimeIndex = cur.getColumnIndex(KEY_START_TIME);
            
            CrewMember member = new CrewMember(cur.getString(idIndex),
            		cur.getString(nameIndex), cur.getString(leaderIndex),
            		cur.getLong(startTimeIndex));
			arr.add(member);
		}
		cur.close();
	    db.close();
		return arr;
    }
    
   public ArrayList<CrewMember> getCrewLeader(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	// Only members stored with leader 1 match, and an empty list means there are none.
    	String crewQuery = "SELECT * FROM " + CREW_LIST + " WHERE leader = 1";
		Cursor cur = db.rawQuery(crewQuery, null);
		ArrayList<CrewMember> arr = new ArrayList<CrewMember>();
		while (cur.moveToNext()) {
            int idIndex = cur.getColumnIndex(KEY_ID);
            int nameIndex = cur.getColumnIndex(KEY_NAME);
            int leaderIndex = cur.getColumnIndex(KEY_LEADER);
            int startTimeIndex = cur.getColumnIndex(KEY_START_TIME);
            
            CrewMember member = new CrewMember(cur.getString(idIndex),
            		cur.getString(nameIndex), cur.getString(leaderIndex),
            		cur.getLong(startTimeIndex));
			arr.add(member);
		}
		cur.close();
	    db.close();
		return arr;
    }
   
   /**
    * Runs one update per row, keyed by that row's id, while the cursor is still open. For example,
    * three members stored by setupCrewList with 0 all end up with the given startTime.
    */
   public String injectStartTimes(Long startTime){
	   	SQLiteDatabase db = this.getWritableDatabase();
    	String crewQuery = "SELECT * FROM " + CREW_LIST;
		Cursor cur = db.rawQuery(crewQuery, null);
		while (cur.moveToNext()) {
			 ContentValues cv = new ContentValues();
			 cv.put(KEY_START_TIME, startTime);
			 db.update(CREW_LIST,cv,"id = ?",new String[] { String.valueOf(cur.getString(cur.getColumnIndex(KEY_ID))) });

		}
		cur.close();
	    db.close();		
	    return crewIds;
   }
  
}
