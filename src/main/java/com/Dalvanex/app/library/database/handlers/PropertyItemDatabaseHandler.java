package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Dalvanex.app.library.database.models.PropertyItem;

/**
 * Stores PropertyItem rows in table "propertyitem" of "lusa", beside PropertyInfoDatabaseHandler's
 * "propertyinfo".
 */
public class PropertyItemDatabaseHandler extends SQLiteOpenHelper {
 
    // Database Version
    private static final int DATABASE_VERSION = 4;
 
    // Database Name
    private static final String DATABASE_NAME = "lusa";
 
    // Property info table name
    private static final String TABLE_NAME = "propertyitem";
 
    
    private static final String KEY_PROPERTY_NAME = "property_name";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_CSZ = "csz";
    private static final String KEY_CONTACT_NAME = "contact_name";
    private static final String KEY_CONTACT_PHONE = "phone";
    private static final String KEY_CONTACT_EMAIL = "email";
    private static final String KEY_MONTHLY_CONTRACT_AMOUNT = "monthly_contract_amount";
    private static final String KEY_CONTRACT_LENGTH = "contract_length";
    private static final String KEY_ID = "id";
    private static final String KEY_PROPERTY_ID = "property_id";
    

    Context context;
    
    public PropertyItemDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // contact email is the primary key. Inserting a second item with the same email makes
        // insert return -1 and leaves the first row. getProperty reads columns by position, so
        // their order here matters. onCreate runs only for the helper that makes the file, so
        // addProperty and getProperty call it too.
        String CREATE_PROPERTY_INFO_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + KEY_ID + " TEXT," 
                + KEY_PROPERTY_ID + " TEXT,"
        		+ KEY_PROPERTY_NAME + " TEXT,"
        		+ KEY_ADDRESS + " TEXT," 
        		+ KEY_CSZ + " TEXT," 
        		+ KEY_CONTACT_NAME + " TEXT," 
        		+ KEY_CONTACT_PHONE + " TEXT,"
        		+ KEY_CONTACT_EMAIL + " TEXT PRIMARY KEY,"
        		+ KEY_MONTHLY_CONTRACT_AMOUNT +" TEXT, "
        		+ KEY_CONTRACT_LENGTH + " TEXT"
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
 
    // Adding a property to propertyinfo
    public void addProperty(PropertyItem property) {

        // Appends without clearing. Callers wanting a replace call resetTable first.
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
 
        ContentValues values = new ContentValues();
        values.put(KEY_PROPERTY_ID, property.propertyId); 
        values.put(KEY_PROPERTY_NAME, property.propertyName);
        values.put(KEY_ADDRESS, property.address); 
        values.put(KEY_CSZ, property.csz);
        values.put(KEY_CONTACT_NAME, property.contactName);
        values.put(KEY_CONTACT_PHONE, property.contactPhone);
        values.put(KEY_CONTACT_EMAIL, property.contactEmail); 
        values.put(KEY_MONTHLY_CONTRACT_AMOUNT, property.monthly_contract_amount);
        values.put(KEY_CONTRACT_LENGTH, property.contract_length);
        
// Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }
    
    // Getting the first stored property, or null if there is none
    public PropertyItem getProperty() {
    	PropertyItem property = null;
    	String selectQuery = "SELECT  * FROM " + TABLE_NAME;
    	SQLiteDatabase db = this.getReadableDatabase();
    	onCreate(db);
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        // On an empty table no column is read and null is returned. Column 0 is the local id.
        cursor.moveToFirst();    
        if (cursor.getCount() > 0) {
        	property = new PropertyItem(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9));
        }
        
        // closing connection
        cursor.close();
        db.close();
        
        return property;
    }
}
