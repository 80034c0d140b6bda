/*
 * Stores chemicals, each an id and a name kept as text, in the "chemical" table of the "lusa"
 * SQLite file, and reads them back as Chemical objects sorted by name. The constructor opens a
 * writable connection into the static db field and then creates the table if it is missing, so a
 * read right after construction finds the table. addChemicalItem adds rows one JSON object at a
 * time, writing through whatever connection the caller passes in.
 */
package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.Dalvanex.app.library.database.models.Chemical;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChemicalHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;
    // Database Name
    private static final String DATABASE_NAME = "lusa";
    // Chemical table name
    private static final String TABLE_NAME = "chemical";
    // Chemical Table Columns names
    private static final String KEY_UID = "_id";
    private static String KEY_ID = "id";
    private static String KEY_NAME = "name";

    /**
     * Static, so each new ChemicalHandler replaces the connection that the queries and drops of
     * every instance use.
     */
    private static SQLiteDatabase db;
    Context context;

    public ChemicalHandler(Context context) {
        // onCreate and onUpgrade do nothing, so the table comes from setupChemicalItemTable and
        // not from the helper's version callbacks.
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
     * Runs on the shared connection and looks up the column indexes once before the loop; an empty
     * table gives an empty list.
     */
    public ArrayList<Chemical> ChemicalsFromTable() {

        String allQuery = "SELECT * FROM chemical order by name";
        Cursor cur = db.rawQuery(allQuery, null);
        Chemical member;
        ArrayList<Chemical> chemicalItemList = new ArrayList<Chemical>();

        int IdIdx = cur.getColumnIndex(KEY_ID);
        int NameIdx = cur.getColumnIndex(KEY_NAME);

        while (cur.moveToNext()) {
            member = new Chemical(cur.getString(IdIdx), cur.getString(NameIdx));
            chemicalItemList.add(member);
        }
        return chemicalItemList;
    }

    public void setupChemicalItemTable() {
        //create table
        try {
            // IF NOT EXISTS lets this run on every construction and every insert. _id is an
            // autoincrement key, so inserting the same chemical id twice makes two rows.
            String CREATE_TABLE = "CREATE TABLE if not exists chemical ("
                    + KEY_UID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_ID + " TEXT, "
                    + KEY_NAME + " TEXT )";

            db.execSQL(CREATE_TABLE);

        } catch (SQLiteException ex) {

        }
    }

    public void setupChemicalItemList(JSONArray data) {
    }

    /**
     * A JSON object without an "id" or "name" string makes getString throw before the insert, so
     * that object adds no row.
     */
    public void addChemicalItem(JSONObject jsonObj, SQLiteDatabase db) {

        setupChemicalItemTable();
        ContentValues values = new ContentValues();

        try {
            values.put(KEY_ID, jsonObj.getString("id"));
            values.put(KEY_NAME, jsonObj.getString("name"));
            db.insert("chemical", null, values);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the table without recreating it, so setupChemicalItemTable or a new handler must run
     * before the next read. If the table is missing, the DROP fails and the SQLiteException is
     * ignored.
     */
    public void resetChemicalItemTable() {
        try {
            String DROP_TABLE = "DROP TABLE chemical";
            db.execSQL(DROP_TABLE);
        } catch (SQLiteException ex) {
        }
    }
}
