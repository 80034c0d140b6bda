/*
 * Stores work orders received as JSON in the workorder table of the lusa database, one TEXT column
 * per JSON field plus an autoincrement key. The constructor opens the writable connection into the
 * static db and creates the table; the static addWorkorder inserts through that field, so a
 * WorkorderHandler must have been constructed before it is called. setupWorkorderList makes sure
 * the table exists and appends each element of an array. No method here reads rows back; onUpgrade
 * is the only one that removes them, deleting every row when the stored version is older.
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

public class WorkorderHandler extends SQLiteOpenHelper {

    private final String LOG_TAG = WorkorderHandler.class.getSimpleName();

    Context context;

    private static final String DATABASE_NAME = "lusa";
    private static final String TABLE_NAME = "workorder";
    private static final int DATABASE_VERSION = 4;

    /**
     * Unlike the other handlers' tables, this key column is named id rather than _id.
     */
    String KEY_ID = "id";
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

    /**
     * Like every field below, filled from the JSON key of the same name.
     */
    private static String KEY_UUID = "uuid";
    private static String KEY_DUE_DATE = "due_date";

    private static String KEY_SPANISH = "spanish";
    private static String KEY_ES_NAME = "esname";
    private static String KEY_ES_COMMENT = "escomment";
    private static String KEY_ADDRESS = "address";
    private static String KEY_CSZ = "csz";

    private static String KEY_BILLING_AMOUNT = "billing_amount";
    private static String KEY_BILLING_NOTES = "billing_notes";
    private static String KEY_DATE_APPROVED = "date_approved";
    private static String KEY_BILL_IMMEDIATE = "bill_immediate";



    /**
     * Static so the static addWorkorder can reach it; each new handler overwrites it with its own
     * connection.
     */
    static SQLiteDatabase db;

    public WorkorderHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Opened before setupWorkorderTable, which runs its CREATE through db.
        db = this.getWritableDatabase();
        setupWorkorderTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "upgrading");
        // Runs inside getWritableDatabase when the file's stored version is below 4; it empties
        // the table but keeps its columns.
        db.delete(TABLE_NAME,null,null);
    }
    /**
     * All listed keys are required: getString throws for any absent key, and then the whole work
     * order is skipped with a printed trace rather than stored in part, since the insert comes
     * after every put.
     */
    public static void addWorkorder(JSONObject jsonObj){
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
            values.put(KEY_BILLING_AMOUNT, jsonObj.getString("billing_amount"));
            values.put(KEY_BILLING_NOTES, jsonObj.getString("billing_notes"));
            values.put(KEY_DATE_APPROVED, jsonObj.getString("date_approved"));
            values.put(KEY_BILL_IMMEDIATE, jsonObj.getString("bill_immediate"));

            // Goes through whichever connection the most recently constructed handler stored in
            // db.
            db.insert(TABLE_NAME, null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Appends without clearing, so loading the same array twice stores each work order twice; a
     * non-object element ends the loop and keeps the rows already inserted.
     */
    public void setupWorkorderList(JSONArray data){
        setupWorkorderTable();
        try{
            for (int i = 0; i < data.length(); i++){
                JSONObject jsonObj = data.getJSONObject(i);
                addWorkorder(jsonObj);

            }
        }catch(Exception e){

        }

        Log.v(LOG_TAG, "Setup Workorder initialize");
    }
    public void setupWorkorderTable(){
        // Every value, amounts and dates included, is stored as TEXT exactly as getString returned
        // it.
        String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME+"("+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_WORKORDER_ID+" TEXT, "
                + KEY_NAME+" TEXT, "
                + KEY_CREATED+" TEXT, "
                + KEY_CREATED_BY+" TEXT, "
                + KEY_CREATED_BY_NAME+" TEXT, "
                + KEY_STATUS+" TEXT, "
                + KEY_PROPERTY_ID+" TEXT, "
                + KEY_PROPERTY_NAME+" TEXT, "
                + KEY_COMMENT+" TEXT, "
                + KEY_CREWID+" TEXT, "
                + KEY_ASSIGNED_TO+" TEXT, "
                + KEY_ASSIGNED_TO_NAME+" TEXT, "
                + KEY_UUID+" TEXT, "
                + KEY_DUE_DATE+" TEXT, "
                + KEY_SPANISH+" TEXT, "
                + KEY_ES_NAME+" TEXT, "
                + KEY_ES_COMMENT+" TEXT, "
                + KEY_ADDRESS+" TEXT, "
                + KEY_CSZ+" TEXT, "
                + KEY_BILLING_AMOUNT+" TEXT, "
                + KEY_BILLING_NOTES+" TEXT, "
                + KEY_DATE_APPROVED+" TEXT, "
                + KEY_BILL_IMMEDIATE+" TEXT "
                +")";
        Log.v(LOG_TAG, CREATE_TABLE);
        try{
            // An existing table is left unchanged, so a column added to this statement does not
            // appear in a table that already exists.
            db.execSQL(CREATE_TABLE);
            Log.e(LOG_TAG, "created workorder list");
        }catch (SQLiteException e){
            Log.e(LOG_TAG,"error creating workorder list");
        }
    }

}
