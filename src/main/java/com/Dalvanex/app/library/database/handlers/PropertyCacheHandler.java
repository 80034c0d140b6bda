package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.Dalvanex.app.library.database.models.PropertyInRoute;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares database "lusa" at version 4 with the other handlers. Whichever helper opens the file
 * first gets onCreate, so this class builds its tables in the constructor with IF NOT EXISTS
 * rather than relying on onCreate.
 */
public class PropertyCacheHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 4;
 
    // Database Name
    private static final String DATABASE_NAME = "lusa";
 
    // Property cache table name
    private static final String TABLE_NAME = "propertycache";
    
    private static final String ROUTE_CACHE_TABLE = "routecache";
    
    // Table Columns names
    private static final String KEY_ID = "_id";
    
    private final String LOG_TAG = HeldTimeAfterCrewRemoval.class.getSimpleName();
 
    Context context;

    // database reference for below methods
    private static SQLiteDatabase db;
    
    private static String KEY_PROPERTY_NAME = "propertyName";
    private static String KEY_BUDGET_HRS = "budgetHrs";
    private static String KEY_SERVICE_NAME = "serviceName";
    private static String KEY_SERVICE_ID = "serviceId";
    private static String KEY_PROPERTY_ID = "propertyId";
    private static String KEY_ROUTE_ID = "routeId";
    private static String KEY_DAY = "day";
    
    
    /**
     * Constructor
     */
    public PropertyCacheHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        this.context = context;
        
        // Must be assigned before the table setup calls below, which execute through this field.
        db = this.getWritableDatabase();
        
        setupPropertyTable();
        setupRouteCacheTable();
        
    }
     
    @Override
    public void onCreate(SQLiteDatabase db) {
        
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
        
    }
    
    
    /**
     * Return the properties from the SQLite table, ordered by name
     */
    public ArrayList<PropertyInRoute> propertyListFromTable(){
    	
    	String allQuery = "SELECT * FROM " + TABLE_NAME + " order by " + KEY_PROPERTY_NAME;
    	Cursor cur = db.rawQuery(allQuery, null);
    	ArrayList<PropertyInRoute> propertyList = new ArrayList<PropertyInRoute>();
    	
        // Column indices are looked up once because every row of the cursor has the same columns.
        int nameIdx = cur.getColumnIndex(KEY_PROPERTY_NAME);
        int budgetHrsIdx = cur.getColumnIndex(KEY_BUDGET_HRS);
        int serviceNameIdx = cur.getColumnIndex(KEY_SERVICE_NAME);
        int serviceIdIdx = cur.getColumnIndex(KEY_SERVICE_ID);
        int propertyIdIdx = cur.getColumnIndex(KEY_PROPERTY_ID);
        int routeIdIdx = cur.getColumnIndex(KEY_ROUTE_ID);
        int dayIdx = cur.getColumnIndex(KEY_DAY);

    	while(cur.moveToNext()){
    		
    		PropertyInRoute member = new PropertyInRoute(cur.getString(nameIdx), cur.getString(budgetHrsIdx),
    				cur.getString(serviceNameIdx), cur.getString(serviceIdIdx), cur.getString(propertyIdIdx),
    				cur.getString(routeIdIdx), cur.getString(dayIdx));
    		
    		propertyList.add(member);
    		
    	}
    	
    	return propertyList;
    	
    }
    
    
    /**
     * Setup a new property table.
     * 
     * Note that this is only possible if the table doesn't already exist.
     * Meaning it only happens the first time it's called.
     */
    public void setupPropertyTable(){
    	
    	try {
                              
	        // IF NOT EXISTS makes repeated calls harmless, which lets addProperty call this for
	        // every row. budgetHrs is declared NUMBER, which gives NUMERIC affinity. A numeric
	        // string is stored as a number and reads back in canonical form, e.g. "2.50" is stored
	        // as 2.5 and getString returns "2.5".
	        String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " (" + 
	        		KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
	        		KEY_PROPERTY_NAME + " TEXT," + 
	        		KEY_BUDGET_HRS + " NUMBER, " +
	        		KEY_SERVICE_ID + " TEXT, " +
	        		KEY_SERVICE_NAME + " TEXT, " +
	        		KEY_PROPERTY_ID + " TEXT, " +
	        		KEY_ROUTE_ID + " TEXT, " +
	        		KEY_DAY + " TEXT" + ")";
	        
	        db.execSQL(CREATE_TABLE);
        
    	} catch (SQLiteException e) {}
    	
    }
    
    
    
    /**
     * Fill the property table with all of the properties
     * */
    public void setupPropertyList(JSONArray data) {
    	
    	// first setup the property table
    	setupPropertyTable();
        
    	SQLiteDatabase db = this.getWritableDatabase();

    	new PropertyCacheHandler(this.context);
    	
        // Any exception ends the loop. Earlier inserts remain, since no transaction wraps them,
        // and the error is dropped.
        try {            
        	
        	// grab the JSON object with the routes for this crew
            for (int i =0; i < data.length(); i++){
            	
            	// grab the json object
                JSONObject jsonObj = data.getJSONObject(i);
                addProperty(jsonObj, db);
                
            }
            
        } catch(Exception e){
        	
        } finally {
        	
        	db.close(); // close the database connection
        	
        }
        
        
    }
	
    
    /**
     * Add an property to the table
     * */
	public void addProperty(JSONObject jsonObj, SQLiteDatabase db) {	
    	
		// first setup the table (it will only happen once)
		setupPropertyTable();
        
        // insert values
        ContentValues values = new ContentValues();
        // A missing field throws JSONException before the insert. Only that entry is skipped, and
        // the caller's loop goes on.
        try {
        	
	        values.put(KEY_PROPERTY_NAME, jsonObj.getString("name"));
	        values.put(KEY_BUDGET_HRS, jsonObj.getString("budget_hrs"));
	        values.put(KEY_SERVICE_NAME, jsonObj.getString("plan_name"));
	        values.put(KEY_SERVICE_ID, jsonObj.getString("plan_id"));
	        values.put(KEY_PROPERTY_ID, jsonObj.getString("propertyid"));
	        values.put(KEY_ROUTE_ID, jsonObj.getString("routeid"));
	        values.put(KEY_DAY, jsonObj.getString("day"));
        
	        db.insert(TABLE_NAME, null, values);
	        
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
        
    }
	
	
    /**
     * Get property details
     * */
    public PropertyInRoute getProperty(){
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
         
        PropertyInRoute property = null;
        // The helper's one connection, kept open for the handler's other methods.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        // move to first row
        cursor.moveToFirst();
        
        if(cursor.getCount() > 0){
        	// Only the first row is used, with columns read by position in CREATE TABLE order:
        	// _id first, then serviceId before serviceName. Returns null when the table is empty.
        	property = new PropertyInRoute(cursor.getString(1), cursor.getString(2),
					cursor.getString(4), cursor.getString(3), cursor.getString(5),
	        		cursor.getString(6), cursor.getString(7));
        }
         
        cursor.close();
         
        return property;
    }
    
    
    /**
     * Return the routes from the SQL table
     */
    public ArrayList<PropertyInRoute> allRoutesFromTable(){
    	
    	// Day values carry the "1-" to "7-" prefix from addRouteCache, so rows sort Monday through
    	// Sunday, then by property name within each day.
    	String allQuery = "SELECT * FROM " + ROUTE_CACHE_TABLE + " order by " + KEY_DAY + ", " + KEY_PROPERTY_NAME;
    	Cursor cur = db.rawQuery(allQuery, null);
    	ArrayList<PropertyInRoute> propertyList = new ArrayList<PropertyInRoute>();
    	
        int nameIdx = cur.getColumnIndex(KEY_PROPERTY_NAME);
        int budgetHrsIdx = cur.getColumnIndex(KEY_BUDGET_HRS);
        int serviceNameIdx = cur.getColumnIndex(KEY_SERVICE_NAME);
        int serviceIdIdx = cur.getColumnIndex(KEY_SERVICE_ID);
        int propertyIdIdx = cur.getColumnIndex(KEY_PROPERTY_ID);
        int routeIdIdx = cur.getColumnIndex(KEY_ROUTE_ID);
        int dayIdx = cur.getColumnIndex(KEY_DAY);

    	while(cur.moveToNext()){
    		
    		PropertyInRoute member = new PropertyInRoute(cur.getString(nameIdx), cur.getString(budgetHrsIdx),
    				cur.getString(serviceNameIdx), cur.getString(serviceIdIdx), cur.getString(propertyIdIdx),
    				cur.getString(routeIdIdx), cur.getString(dayIdx));
    		
    		propertyList.add(member);
    		
    	}
    	
    	return propertyList;
    	
    }

    
    
    /**
     * Setup the route cache table if it doesn't exist yet
     * */
    public void setupRouteCacheTable(){
    	
    	try {
    		              
	        String CREATE_TABLE = "CREATE TABLE if not exists " + ROUTE_CACHE_TABLE + " (" + 
	        		KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
	        		KEY_PROPERTY_NAME + " TEXT," + 
	        		KEY_BUDGET_HRS + " NUMBER, " +
	        		KEY_SERVICE_ID + " TEXT, " +
	        		KEY_SERVICE_NAME + " TEXT, " +
	        		KEY_PROPERTY_ID + " TEXT, " +
	        		KEY_ROUTE_ID + " TEXT, " +
	        		KEY_DAY + " TEXT" + ")";
	        
	        db.execSQL(CREATE_TABLE);
        
    	} catch (SQLiteException e) {}
    	
    }
    
    
    /**
     * Fill the route cache table with all of the routes
     * */
    public void setupRouteCache(JSONArray data) {
    	
    	// first setup the route cache table
    	setupRouteCacheTable();
        
    	SQLiteDatabase db = this.getWritableDatabase();

    	PropertyCacheHandler propertyCacheHandler = new PropertyCacheHandler(this.context);
    	
        try {            
        	
        	// grab the JSON object with the routes for this crew
            for (int i =0; i < data.length(); i++){
            	
            	// grab the json object
                JSONObject jsonObj = data.getJSONObject(i);
                propertyCacheHandler.addRouteCache(jsonObj, db);
                
            }
            
        } catch(Exception e){
        	
        } finally {
        	
        	db.close(); // close the database connection
        	
        }
        
        
    }
	
    
    /**
     * Add a route entry to the route cache table; entries without a known weekday are skipped
     * */
	public void addRouteCache(JSONObject jsonObj, SQLiteDatabase db) {	
        
        // insert values
        ContentValues values = new ContentValues();
        try {
        	
	        values.put(KEY_PROPERTY_NAME, jsonObj.getString("name"));
	        values.put(KEY_BUDGET_HRS, jsonObj.getString("budget_hrs"));
	        values.put(KEY_SERVICE_NAME, jsonObj.getString("plan_name"));
	        values.put(KEY_SERVICE_ID, jsonObj.getString("plan_id"));
	        values.put(KEY_PROPERTY_ID, jsonObj.getString("propertyid"));
	        values.put(KEY_ROUTE_ID, jsonObj.getString("routeid"));
	        
	        // day must be at least 3 characters. A shorter value makes substring throw
	        // StringIndexOutOfBoundsException, which this catch does not handle. It reaches
	        // setupRouteCache's catch, ending that whole loop.
	        String day = jsonObj.getString("day");
	        
	        // prefix with the weekday number so the days sort in order
	        String dayOf = "all";
	        
	        // Matching is case-sensitive on the first three letters, e.g. "monday" becomes
	        // "1-monday" and "tues" becomes "2-tues", while "Monday" stays "all".
	        if(day.substring(0, 3).equals("mon")){
	        	dayOf = "1-" + jsonObj.getString("day");
	        }
	        
	        if(day.substring(0, 3).equals("tue")){
	        	dayOf = "2-" + jsonObj.getString("day");
	        }
	        
	        if(day.substring(0, 3).equals("wed")){
	        	dayOf = "3-" + jsonObj.getString("day");
	        }
	        
	        if(day.substring(0, 3).equals("thu")){
	        	dayOf = "4-" + jsonObj.getString("day");
	        }
	        
	        if(day.substring(0, 3).equals("fri")){
	        	dayOf = "5-" + jsonObj.getString("day");
	        }
	        
	        if(day.substring(0, 3).equals("sat")){
	        	dayOf = "6-" + jsonObj.getString("day");
	        }
	        
	        if(day.substring(0, 3).equals("sun")){
	        	dayOf = "7-" + jsonObj.getString("day");
	        }
	        
	        values.put(KEY_DAY, dayOf);
        
	        // dayOf still refers to the "all" literal only when no prefix matched, since every
	        // match builds a new string. Those unmatched entries are not inserted.
	        if(dayOf != "all"){
	        	db.insert(ROUTE_CACHE_TABLE, null, values);
	        }
	        
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
        
        
    }
    
    
    /**
     * Reset the property table, delete it
     * */
    public void resetPropertyTable(){
    	
    	// Dropping a missing table throws and is ignored here. Queries on the table fail until
    	// setupPropertyTable recreates it.
    	try {
	    	String DROP_TABLE = "DROP TABLE " + TABLE_NAME;    	
	    	db.execSQL(DROP_TABLE);
    	} catch (SQLiteException e) {}
    	
    }
    
    
    /**
     * Reset the route cache table, delete it
     * */
    public void resetRouteCacheTable(){
    	
    	// Dropping a missing table throws and is ignored here. Queries fail until
    	// setupRouteCacheTable recreates it.
    	try {
	    	String DROP_TABLE = "DROP TABLE " + ROUTE_CACHE_TABLE;    	
	    	db.execSQL(DROP_TABLE);
    	} catch (SQLiteException e) {}
    	
    }

}
