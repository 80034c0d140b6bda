/*
 * Shows an editable list of workorders that can be narrowed by property, by the my and due
 * buttons, and by a search box, and starts new workorders or a property chooser. onCreate wires
 * the buttons and the text watcher and issues the first getAllWorkorders request using the
 * intent's propertyid and limitAssigned, with the activity as receiver. Each result reaches
 * onReceivedArrayList, which swaps allWorkorders, prompts when a property has no workorders, and
 * builds a fresh WorkorderListWithEditAdapter that the search box filters. chooseProperty opens a
 * picker under request code 1000, and onActivityResult reloads for the picked property.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.WorkorderListWithEditAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.WorkorderHandler;
import com.Dalvanex.app.library.database.models.Workorder;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;
import java.util.Locale;

public class WorkorderListWithEditActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    /**
     * Empty string loads without a property; it is defaulted in onCreate so the equals call in
     * onReceivedArrayList never sees a null from the intent.
     */
    String propertyid;
    /**
     * Read once from the intent; only the first load in onCreate passes it, while every later load
     * uses fixed flags.
     */
    Boolean limitAssigned;
    ArrayList<Workorder> allWorkorders = new ArrayList<Workorder>();
    ListView listView;
    WorkorderListWithEditAdapter adapter;
    EditText editsearch;
    Button newWorkorderButton, doneButton, allButton, myButton, dueButton, choose_property_for_workorder;
    LinearLayout new_workorder_container, choose_property_for_workorder_container;

    WorkorderHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_edit_list);

        editsearch = (EditText) findViewById(R.id.workorder_search_filter);

        newWorkorderButton = (Button) findViewById(R.id.new_workorder);
        newWorkorderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNewWorkorder();
            }
        });

        // The surrounding container gets the same action as the button, so a tap anywhere in it
        // starts a new workorder.
        new_workorder_container = (LinearLayout) findViewById(R.id.new_workorder_container);
        new_workorder_container.setOnClickListener(new View.OnClickListener() {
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

        // Both the button and its container open the property picker.
        choose_property_for_workorder = (Button) findViewById(R.id.choose_property_for_workorder);
        choose_property_for_workorder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { chooseProperty(); }
        });
        choose_property_for_workorder_container = (LinearLayout) findViewById(R.id.choose_property_for_workorder_container);
        choose_property_for_workorder_container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooseProperty();
            }
        });


        // The three load buttons differ only in the two flags: all passes false,false, my passes
        // true,false and due passes true,true, each with an empty property id that leaves the
        // propertyid field unchanged.
        allButton = (Button) findViewById(R.id.all_workorders);
        allButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the box fires afterTextChanged on the old adapter first, and the
                // replacement adapter then starts unfiltered, which matches the now empty box.
                editsearch.setText("");
                CallExternalDataUrls.getAllWorkorders(WorkorderListWithEditActivity.this, WorkorderListWithEditActivity.this, "", false, false);
            }
        });
        myButton = (Button) findViewById(R.id.my_workorders);
        myButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editsearch.setText("");
                CallExternalDataUrls.getAllWorkorders(WorkorderListWithEditActivity.this, WorkorderListWithEditActivity.this, "", true, false);
            }
        });
        dueButton = (Button) findViewById(R.id.due_workorders);
        dueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editsearch.setText("");
                CallExternalDataUrls.getAllWorkorders(WorkorderListWithEditActivity.this, WorkorderListWithEditActivity.this, "", true, true);
            }
        });

        listView = (ListView) findViewById(R.id.workorder_list);
        db =  new WorkorderHandler(this);

        Intent intent = getIntent();
        propertyid = intent.getStringExtra("propertyid");

        // getBooleanExtra returns true when the extra is absent, so a caller must pass false
        // explicitly to send false as the fourth argument of the first load.
        limitAssigned = intent.getBooleanExtra("limitAssigned", true);
        if(propertyid == null){ propertyid = ""; }

        // The fifth argument is true only here and in the due button; the other buttons, the
        // property picker reload and the dialog pass false.
        CallExternalDataUrls.getAllWorkorders(this,this, propertyid, limitAssigned, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);

            }

        });

        // Capture Text in EditText
        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Lowercased with the default locale before it is handed to the adapter for
                // matching.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // Empty text shows the whole loaded list again.
                if (adapter != null) {
                    // The adapter stays null until the first list arrives, so text typed before
                    // then is ignored.
                    adapter.filter(text);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {}

        });

    }

    /**
     * The pick comes back in onActivityResult under request code 1000.
     */
    public void chooseProperty() {
        Intent i = new Intent(this, WorkorderPropertyChoiceActivity.class);
        startActivityForResult(i, 1000);
    }

    /**
     * Copies each Workorder field into an extra of the same name and opens WorkorderViewActivity
     * with request code 100. onActivityResult here handles only 1000, so returning from the detail
     * view does not reload the list.
     */
    public void viewWorkorder(Workorder workorder){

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

        // Only a successful pick changes propertyid; a cancelled picker leaves the current list
        // and filter as they are.
        if (requestCode == 1000) {
            if(resultCode == RESULT_OK){
                propertyid = data.getStringExtra("selectedPropertyId");
                // Loads with both flags false, whatever limitAssigned was at start.
                CallExternalDataUrls.getAllWorkorders(this, this, propertyid, false, false);
            }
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

        // The raw list from the receiver is assumed to hold Workorder items.
        allWorkorders = list;

        hideKeyboard();

        // Example: started with propertyid "42" and zero results, the id is cleared to "" before
        // the dialog, so if the Yes reload also returns zero the dialog is not shown a second
        // time.
        if(allWorkorders.size() == 0 && !propertyid.equals("")){
            propertyid = "";
            //no workorders for this property
            new AlertDialog.Builder(this)
                    .setTitle("No Workorders for this property.")
                    .setMessage("Do you want to view all workorders?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            CallExternalDataUrls.getAllWorkorders(WorkorderListWithEditActivity.this, WorkorderListWithEditActivity.this, "", false, false);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining closes this screen entirely.
                            finish();
                        }
                    }).show();
        }

        // A new adapter starts from the full received list, and existing search text is applied
        // again only when it next changes.
        adapter = new WorkorderListWithEditAdapter(this, getLayoutInflater(), allWorkorders, "WorkorderListWithEditActivity");
        listView.setAdapter(adapter);

    }

}
