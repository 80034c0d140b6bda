/*
 * Holds an outgoing queue of url and JSON payload pairs in the timecardqueue table of the lusa
 * database and sends them through CallExternalDataUrls. addQueueItem stores a pair,
 * processDataSendingQueue passes each stored row with its id to sendDataQueue with this handler as
 * receiver, and onReceivedMap deletes the row whose id comes back. A row stays queued until a
 * reply names its id, so rows not confirmed are sent again on the next processing run. Each method
 * other than onCreate opens the database for its own work and closes it again, and all but
 * onReceivedMap call setupTable first.
 */
package com.Dalvanex.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.interfaces.AsyncMapReceiver;

import java.util.Map;

public class TimeCardQueueHandler extends SQLiteOpenHelper implements AsyncMapReceiver{

    private final String LOG_TAG = TimeCardQueueHandler.class.getSimpleName();

    Context context;

    private static final String DATABASE_NAME = "lusa";
    private static final String TABLE_NAME = "timecardqueue";
    private static final int DATABASE_VERSION = 4;
    private static final String KEY_ID = "_id";
    private static final String KEY_URL = "url";
    private static final String KEY_JSON_DATA = "jsondata";
    /**
     * Shared by setupTable and onCreate; IF NOT EXISTS lets it run on a table that already exists.
     */
    private static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME+"("+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+ KEY_URL+" TEXT,"+KEY_JSON_DATA+" TEXT"+")";

    public TimeCardQueueHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
    /**
     * Run before each read or write because the lusa file may first have been created by another
     * handler, whose empty onCreate does not make this table.
     */
    public void setupTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL(CREATE_TABLE);
        }catch (SQLiteException e){
            Log.e(LOG_TAG,"error creating queue table list");
        }finally{
            // After this close the next getWritableDatabase call opens a new connection.
            db.close();
        }
    }
    public void addQueueItem(String url, String data){
          setupTable();
          SQLiteDatabase db = this.getWritableDatabase();
          ContentValues values = new ContentValues();

          values.put(KEY_URL, url);
          values.put(KEY_JSON_DATA, data);

          // A failed insert returns -1 instead of throwing and leaves the queue as it was.
          db.insert(TABLE_NAME, null, values);
          db.close();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // setupTable would open the database again from inside its creation; the table is made
        // through the connection given here.
        db.execSQL(CREATE_TABLE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    /**
     * Sends every queued row; passing the row id lets the reply say which row to delete.
     */
    public void processDataSendingQueue(){
        setupTable();
        SQLiteDatabase db = this.getWritableDatabase();

        String crewQuery = "SELECT * FROM "+TABLE_NAME;
        Cursor cur = db.rawQuery(crewQuery, null);

        int idIndex = cur.getColumnIndex(KEY_ID);
        int urlIndex = cur.getColumnIndex(KEY_URL);
        int paramsIndex = cur.getColumnIndex(KEY_JSON_DATA);

        while (cur.moveToNext()) {
            int _id = cur.getInt(idIndex);
            String url = cur.getString(urlIndex);
            String json = cur.getString(paramsIndex);

            Log.v(LOG_TAG, String.valueOf(_id));
            Log.v(LOG_TAG,url);
            Log.v(LOG_TAG,json);

            // The row is not removed here; deletion waits until onReceivedMap gets this id back.
            CallExternalDataUrls.sendDataQueue(_id,url,json, this);
        }
        db.close();
    }
    /**
     * Builds a readable dump of the whole queue; an empty queue gives an empty string.
     */
    public String getCurrentQueuedTimeRawData(){
        setupTable();
        String queuedTimeData = "";
        SQLiteDatabase db = this.getWritableDatabase();

        String dataQuery = "SELECT * FROM "+TABLE_NAME;
        Cursor cur = db.rawQuery(dataQuery, null);

        while (cur.moveToNext()) {
            int idIndex = cur.getColumnIndex(KEY_ID);
            int urlIndex = cur.getColumnIndex(KEY_URL);
            int jsonIndex = cur.getColumnIndex(KEY_JSON_DATA);

            // For a row with id 3, url u and json j this appends "3: ...URL...", then u followed
            // by the JSON banner, then j, then a closing star line.
            queuedTimeData+= String.valueOf(cur.getInt(idIndex))+": *************** URL *************\n"
                           + cur.getString(urlIndex)+": ************* JSON *********\n "
                           + cur.getString(jsonIndex)+"\n ************************************\n";
        }
        db.close();
        return queuedTimeData;
    }

    @Override
    public void onReceivedMap(Map<String, String> map) {
        // "success" holds the id of the sent queue row, or "false" when sending failed
        String success = map.get("success");
        // Only "false" is ignored; any other value must parse as an int or parseInt throws
        // NumberFormatException, and a missing key gives null, which throws before the check.
        if(success.equals("false")) {
        }else{
            SQLiteDatabase db = this.getWritableDatabase();
            // Deletes only the matching row, e.g. success "7" removes row 7 and leaves the rest
            // queued.
            db.delete(TABLE_NAME, KEY_ID+"="+Integer.parseInt(success), null);
            db.close();
        }
    }
}
