/*
 * Shows the workorders for one property, or for all properties when no "propertyid" extra is
 * given, and lets the user open one or start a new one. onCreate wires the buttons and asks
 * CallExternalDataUrls.getAllWorkorders for the list, passing the activity itself as the
 * AsyncArrayListReceiver, so each result arrives in onReceivedArrayList. That method replaces
 * allWorkorders and rebuilds the adapter. viewWorkorder opens the detail screen with request code
 * 100, and onActivityResult reloads with the current propertyid when that screen returns.
 * propertyid is shared state: it starts from the intent and is cleared to empty once a property
 * turns out to have no workorders.
 */
package com.Dalvanex.app.modules.workorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.WorkorderListAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.WorkorderHandler;
import com.Dalvanex.app.library.database.models.Workorder;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

public class WorkorderListActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    /**
     * Property filter for every reload, where an empty string loads without a property; it is
     * never null after onCreate, which matters because onReceivedArrayList calls equals on it.
     */
    String propertyid;
    /**
     * Replaced wholesale by each received list, and the adapter is built on that same list object.
     */
    ArrayList<Workorder> allWorkorders = new ArrayList<Workorder>();
    ListView listView;
    WorkorderListAdapter adapter;
    EditText editsearch;
    Button newWorkorderButton, doneButton, allButton;

    Workorder selectedWorkorder;

    WorkorderHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_list);

        editsearch = (EditText) findViewById(R.id.workorder_search_filter);

        newWorkorderButton = (Button) findViewById(R.id.new_workorder);
        newWorkorderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNewWorkorder();
            }
        });

        doneButton = (Button) findViewById(R.id.done_workorders);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        allButton = (Button) findViewById(R.id.all_workorders);
        allButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editsearch.setText("");
                // Loads with an empty property id but leaves the propertyid field unchanged, so a
                // later return from the detail screen reloads with the earlier filter.
                CallExternalDataUrls.getAllWorkorders(WorkorderListActivity.this, WorkorderListActivity.this, "", false, false);
            }
        });

        listView = (ListView) findViewById(R.id.workorder_list);
        db =  new WorkorderHandler(this);

        Intent intent = getIntent();
        propertyid = intent.getStringExtra("propertyid");
        // Defaults to empty so the equals check in onReceivedArrayList cannot hit null when the
        // extra is missing.
        if(propertyid == null){ propertyid = ""; }

        CallExternalDataUrls.getAllWorkorders(this,this, propertyid, false, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Tapping a row here only dismisses the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);

            }

        });

        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

    }

    /**
     * Copies each Workorder field into an extra under the same key name for WorkorderViewActivity,
     * and remembers the workorder in selectedWorkorder; request code 100 is what onActivityResult
     * matches to reload the list afterwards.
     */
    public void viewWorkorder(Workorder workorder){

        selectedWorkorder = workorder;

        Intent i = new Intent(this, WorkorderViewActivity.class);
        i.putExtra("id", workorder.id);
        i.putExtra("created", workorder.created);
        i.putExtra("created_by", workorder.created_by);
        i.putExtra("created_by_name", workorder.created_by_name);
        i.putExtra("property_id", workorder.property_id);
        i.putExtra("property_name", workorder.property_name);
        i.putExtra("name", workorder.name);
        i.putExtra("status", workorder.status);
        i.putExtra("comment", workorder.comment);
        i.putExtra("crewid", workorder.crewid);
        i.putExtra("assigned_to", workorder.assigned_to);
        i.putExtra("assigned_to_name", workorder.assigned_to_name);
        i.putExtra("uuid", workorder.uuid);
        i.putExtra("due_date", workorder.due_date);
        i.putExtra("esname",workorder.esname);
        i.putExtra("escomment",workorder.escomment);
        i.putExtra("address",workorder.address);
        i.putExtra("csz",workorder.csz);
        i.putExtra("billing_amount", workorder.billing_amount);
        i.putExtra("billing_notes", workorder.billing_notes);
        i.putExtra("date_approved", workorder.date_approved);
        i.putExtra("bill_immediate", workorder.bill_immediate);
        startActivityForResult(i, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the detail screen triggers a reload regardless of resultCode, so data
        // may be null here; if propertyid was cleared after an empty result, this reload covers
        // all workorders.
        if(requestCode == 100){

            CallExternalDataUrls.getAllWorkorders(this,this, propertyid, false, false);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    public void showNewWorkorder(){

        Intent i = new Intent(this, Workorder2Activity.class);
        startActivity(i);

    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
    }

    @Override
    public void onReceivedArrayList(ArrayList list) {

        // The receiver interface hands over a raw ArrayList, so this unchecked assignment relies
        // on the loader delivering Workorder items.
        allWorkorders = list;

        hideKeyboard();

        // Example: opened with propertyid "42" and zero results, the id is cleared to "" and the
        // dialog offers to load everything; if that load also returns zero, propertyid is already
        // empty and the dialog is not shown again.
        if(allWorkorders.size() == 0 && !propertyid.equals("")){
            // Cleared before the dialog is shown rather than in its Yes handler, so it is already
            // empty whichever button is pressed or if the dialog is dismissed.
            propertyid = "";
            //no workorders for this property
            new AlertDialog.Builder(this)
                    .setTitle("No Workorders for this property.")
                    .setMessage("Do you want to view all workorders?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            CallExternalDataUrls.getAllWorkorders(WorkorderListActivity.this, WorkorderListActivity.this, "", false, false);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining closes this screen entirely.
                            finish();
                        }
                    }).show();
        }

        // Built even for an empty list, so the empty list sits behind the dialog; the last
        // argument names this activity to the adapter.
        adapter = new WorkorderListAdapter(this, getLayoutInflater(), allWorkorders, "WorkorderListActivity");
        listView.setAdapter(adapter);

    }

}
