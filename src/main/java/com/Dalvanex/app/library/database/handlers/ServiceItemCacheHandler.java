/*
 * Caches service items from a JSON array in table "serviceitem" of "lusa" and reads them back
 * sorted by their orderof value. As with the work order cache, the constructor stores its writable
 * connection in a static field and creates the table, and reads and table changes go through that
 * field. setupServiceItemList drops and recreates the table, then inserts one row per array
 * element via addServiceItem, so each call replaces the whole cache.
 */
package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.Dalvanex.app.library.database.models.ServiceItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceItemCacheHandler extends SQLiteOpenHelper{
	private static SQLiteDatabase db;

	 
    // Database Version
    private static final int DATABASE_VERSION = 4;
 
    // Database Name
    private static final String DATABASE_NAME = "lusa";
 
    // table name
    private static final String TABLE_NAME = "serviceitem";
 
    
    private static String KEY_SERVICE_ID = "id";
    private static String KEY_SERVICE_NAME = "name";
    private static String KEY_SERVICE_ORDEROF = "orderof";
    
    private static final String KEY_ID = "_id";
	 
    Context context;
    
    public ServiceItemCacheHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        db = this.getWritableDatabase();
        setupServiceItemTable();
    }
 
    // The table is created in setupServiceItemTable
    @Override
    public void onCreate(SQLiteDatabase db) {
       
    }
 
    /**
     * Version changes leave this table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    
     /**
      * Columns are looked up by name, so their order in the table does not matter. Rows come back
      * in ascending orderof: stored orders 3, 1, 2 are returned as 1, 2, 3. An empty table gives
      * an empty list.
      */
     public ArrayList<ServiceItem> serviceItemListFromTable(){
     	
     		String allQuery = "SELECT * FROM " + TABLE_NAME + " order by " + KEY_SERVICE_ORDEROF;			
     			Cursor cur = db.rawQuery(allQuery, null);
     			ArrayList<ServiceItem> serviceItemList = new ArrayList<ServiceItem>();
    	        int serviceIdIdx = cur.getColumnIndex(KEY_SERVICE_ID);
    	        int serviceNameIdx = cur.getColumnIndex(KEY_SERVICE_NAME);
    	        int orderOfIdx = cur.getColumnIndex(KEY_SERVICE_ORDEROF);
    	        while (cur.moveToNext()) {
    	            ServiceItem member = new ServiceItem(cur.getString(serviceIdIdx), cur.getString(serviceNameIdx),
    	            		cur.getInt(orderOfIdx));
    	            serviceItemList.add(member);
    	        }
    	        cur.close();
    	    return serviceItemList;
        
    }
     public void setupServiceItemTable(){
     	try{
     		    String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
     		    		KEY_SERVICE_ID + " TEXT, " + KEY_SERVICE_NAME + " TEXT, " + KEY_SERVICE_ORDEROF + " INTEGER )";
     	    	db.execSQL(CREATE_TABLE);
            }
            catch(SQLiteException e){}
     }
  
     public void setupServiceItemList(JSONArray data){
     	resetServiceItemTable();
     	setupServiceItemTable();
     	SQLiteDatabase db = this.getWritableDatabase();
     	// Constructing a second helper points the static db at that helper's connection and runs
     	// table setup again. Rows are still written through the local db obtained just above.
     	ServiceItemCacheHandler serviceItemCacheHandler = new ServiceItemCacheHandler(context);
     	try{
     		// addServiceItem catches its own errors, so only an element that is not a JSON object
     		// reaches the catch below. Rows added before that element stay.
     		for(int i = 0;i<data.length();i++){
     			JSONObject jsonObj = data.getJSONObject(i);
     			serviceItemCacheHandler.addServiceItem(jsonObj,db);
     		}
     	}
     	catch(Exception e){
     		db.close();
     		return;

     	}
     	finally{
     		db.close();
     	}
     }

     public void addServiceItem(JSONObject jsonObj,SQLiteDatabase db){
     	setupServiceItemTable();
     	ContentValues values = new ContentValues();
 		try {
 			values.put(KEY_SERVICE_ID, jsonObj.getString("id"));
 			values.put(KEY_SERVICE_NAME, jsonObj.getString("name"));
 			// getInt throws when orderof is missing or not a number, and that row is then skipped.
 			values.put(KEY_SERVICE_ORDEROF, jsonObj.getInt("orderof"));
 			// Inserting Row
 			db.insert(TABLE_NAME, null, values);
 	

 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
     }
     
     /**
      * A plain DROP TABLE fails when the table is missing. The error is ignored, so this can run
      * on a fresh database.
      */
     public void resetServiceItemTable(){
     	try{
     		String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
     		db.execSQL(DROP_TABLE);
     	}
     	catch(SQLiteException e){}
     }
 	
}
