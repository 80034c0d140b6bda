/*
 * Caches chemical usage records that arrive as JSON and reads them back as ChemicalUsage objects
 * ordered by name, with every value stored as text. setupChemicalUsageItemList replaces the whole
 * table: it drops it, creates it again, then inserts one row per array element. The static db
 * field, set by each constructor, is used for reads, drops and table creation. Inserts go through
 * the connection passed to addChemicalUsageItem.
 */
package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.Dalvanex.app.library.database.models.ChemicalUsage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the same file as ChemicalHandler, with a table of its own, "chemicalusage", of six data
 * columns.
 */
public class ChemicalUsageHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;
    // Database Name
    private static final String DATABASE_NAME = "lusa";
    // Chemical usage table name
    private static final String TABLE_NAME = "chemicalusage";
    // Chemical usage Table Columns names
    private static final String KEY_UID = "_id";
    private static String KEY_ID = "id";
    private static String KEY_NAME = "name";
    private static String KEY_PROPERTY = "property";
    private static String KEY_PROPERTY_NAME = "propertyname";
    private static String KEY_QTY = "qty";
    private static String KEY_DATE = "date";

    /**
     * Static and replaced by every constructor, so the last handler built decides which connection
     * reads and drops use.
     */
    private static SQLiteDatabase db;
    Context context;

    public ChemicalUsageHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        db = this.getWritableDatabase();
        setupChemicalItemTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Looks up each column index once on the shared connection, then builds one ChemicalUsage per
     * row; an empty table gives an empty list.
     */
    public ArrayList<ChemicalUsage> ChemicalUsageFromTable() {

        String allQuery = "SELECT * FROM " + TABLE_NAME + " order by name";
        Cursor cur = db.rawQuery(allQuery, null);
        ChemicalUsage member;
        ArrayList<ChemicalUsage> chemicalUsageItemList = new ArrayList<ChemicalUsage>();

        int IdIdx = cur.getColumnIndex(KEY_ID);
        int NameIdx = cur.getColumnIndex(KEY_NAME);
        int PropertyIdx = cur.getColumnIndex(KEY_PROPERTY);
        int PropertyNameIdx = cur.getColumnIndex(KEY_PROPERTY_NAME);
        int QtyIdx = cur.getColumnIndex(KEY_QTY);
        int DateIdx = cur.getColumnIndex(KEY_DATE);

        while (cur.moveToNext()) {
            member = new ChemicalUsage(cur.getString(IdIdx), cur.getString(NameIdx),
                    cur.getString(PropertyIdx), cur.getString(PropertyNameIdx), cur.getString(QtyIdx), cur.getString(DateIdx));
            chemicalUsageItemList.add(member);
        }
        return chemicalUsageItemList;
    }

    public void setupChemicalItemTable() {
        //create table
        try {
            // IF NOT EXISTS makes this harmless on every construction; the autoincrement _id lets
            // rows with the same id sit side by side.
            String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " ("
                    + KEY_UID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_ID + " TEXT, "
                    + KEY_NAME + " TEXT, "
                    + KEY_PROPERTY + " TEXT, "
                    + KEY_PROPERTY_NAME + " TEXT, "
                    + KEY_QTY + " TEXT, "
                    + KEY_DATE + " TEXT )";

            db.execSQL(CREATE_TABLE);

        } catch (SQLiteException ex) {

        }
    }

    /**
     * The order matters: the drop removes the old rows and the create leaves an empty table, so
     * every insert that follows has a table to write into.
     */
    public void setupChemicalUsageItemList(JSONArray data) {

        resetChemicalItemTable();
        setupChemicalItemTable();
        SQLiteDatabase db = this.getWritableDatabase(); // Write Data
        // Its constructor also points the static db at its own connection and runs the
        // create-if-missing step before any row is added.
        ChemicalUsageHandler chemicalUsageItemCacheHandler = new ChemicalUsageHandler(context);
        try {
            // A missing field inside one object is caught in addChemicalUsageItem and skips only
            // that object. A non-object element makes getJSONObject throw to the outer catch,
            // which ends the loop and keeps the rows already inserted.
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObj = data.getJSONObject(i);
                chemicalUsageItemCacheHandler.addChemicalUsageItem(jsonObj, db);
            }
        } catch (Exception ex) {

        } finally {
            // Closes this helper's own connection. The second handler's constructor has already
            // pointed the static db at its own connection, so later reads use that one.
            db.close();
        }
    }

        /**
         * All six keys must be present. A missing key makes getString throw, the JSONException is
         * printed, and that object adds no row while the caller's loop carries on.
         */
        public void addChemicalUsageItem(JSONObject jsonObj, SQLiteDatabase db) {

        ContentValues values = new ContentValues();

        try {
            values.put(KEY_ID, jsonObj.getString("id"));
            values.put(KEY_NAME, jsonObj.getString("name"));
            values.put(KEY_PROPERTY, jsonObj.getString("property"));
            values.put(KEY_PROPERTY_NAME, jsonObj.getString("propertyname"));
            values.put(KEY_QTY, jsonObj.getString("qty"));
            values.put(KEY_DATE, jsonObj.getString("date"));

            db.insert(TABLE_NAME, null, values);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops without recreating; if the table does not exist, the SQLiteException is swallowed.
     */
    public void resetChemicalItemTable() {
        try {
            String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
            db.execSQL(DROP_TABLE);
        } catch (SQLiteException ex) {
        }
    }
}
