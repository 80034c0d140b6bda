package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.utilities.PreferenceHelper;

/**
 * Keeps the property in route in table "propertyinfo" of database "lusa". addProperty drops and
 * recreates the table first, so afterwards the table holds only that property.
 */
public class PropertyInfoDatabaseHandler extends SQLiteOpenHelper {
 
    // Database Version
    private static final int DATABASE_VERSION = 4;
 
    // Database Name
    private static final String DATABASE_NAME = "lusa";
 
    // Property info table name
    private static final String TABLE_NAME = "propertyinfo";
 
    
    private static final String KEY_PROPERTY_NAME = "propertyName";
    private static final String KEY_BUDGETHRS = "budgetHrs";
    private static final String KEY_SERVICE_NAME = "serviceName";
    private static final String KEY_SERVICE_ID = "serviceId";
    private static final String KEY_ID = "propertyId";
    private static final String KEY_ROUTE_ID = "routeId";
    private static final String KEY_DAY = "day";

    Context context;
    
    public PropertyInfoDatabaseHandler(Context context) {
        // Every handler shown opens "lusa" at version 4. When the stored version is lower,
        // SQLiteOpenHelper calls onUpgrade, which here drops this table along with its rows.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // propertyId is the primary key, and every column is TEXT. getProperty reads by position,
        // so this column order must match its indexes 0 to 6. onCreate runs only for the helper
        // that makes the file, so getProperty calls it too.
        String CREATE_PROPERTY_INFO_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + KEY_PROPERTY_NAME + " TEXT," 
        		+ KEY_BUDGETHRS + " TEXT,"
        		+ KEY_SERVICE_NAME + " TEXT," 
        		+ KEY_SERVICE_ID + " TEXT," 
        		+ KEY_ID + " TEXT PRIMARY KEY," 
        		+ KEY_ROUTE_ID + " TEXT, "
        		+ KEY_DAY + " TEXT"
        		+ ")";
        db.execSQL(CREATE_PROPERTY_INFO_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Create tables again
        onCreate(db);
    }
    
    /**
     * Discards all rows and closes the connection it opened.
     */
    public void resetTable(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    	onCreate(db);
    	db.close();
    }
 
    // Replacing the stored property with the given one
    public void addProperty(PropertyInRoute property) {
    	// Clearing first is what makes this a replace rather than an append.
    	resetTable();
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_PROPERTY_NAME, property.propertyName); 
        values.put(KEY_BUDGETHRS, property.budgetHrs);
        values.put(KEY_SERVICE_NAME, property.serviceName); 
        values.put(KEY_SERVICE_ID, property.serviceId);
        values.put(KEY_ID, property.propertyId);
        values.put(KEY_ROUTE_ID, property.routeId); 
        values.put(KEY_DAY, property.day);
// Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
        // The menu's property screens read the current property from these preferences.
        PreferenceHelper.SetString(context, "propertyId", property.propertyId);
        PreferenceHelper.SetString(context, "propertyName", property.propertyName);
    }
    
    // Getting the stored property, or null if there is none
    public PropertyInRoute getProperty() {
    	PropertyInRoute property = null;
    	String selectQuery = "SELECT  * FROM " + TABLE_NAME;
    	SQLiteDatabase db = this.getReadableDatabase();
    	onCreate(db);
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        // On an empty table moveToFirst returns false and getCount is 0, so no column is read and
        // null is returned.
        cursor.moveToFirst();    
        if (cursor.getCount() > 0) {
        	property = new PropertyInRoute(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
        }
        
        // closing connection
        cursor.close();
        db.close();
        
        return property;
    }
}
