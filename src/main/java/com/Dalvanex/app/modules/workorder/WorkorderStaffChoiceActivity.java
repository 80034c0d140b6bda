/*
 * Lets the user pick one staff member for a workorder and returns the choice to the caller.
 * onCreate requests the staff list with the activity as receiver. onReceivedArrayList wraps that
 * list in an AddCrewListAdapter, and the search box filters the adapter by lowercased text.
 * itemSelected packs the chosen id and name into the result intent and closes the screen.
 */
package com.Dalvanex.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.AddCrewListAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.models.CrewMember;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;
import java.util.Locale;

public class WorkorderStaffChoiceActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    ArrayList<CrewMember> allMembers = new ArrayList<CrewMember>();
    ListView listView;
    EditText editsearch;
    AddCrewListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_choose_staff);

        listView = (ListView) findViewById(R.id.all_members_list);
        CallExternalDataUrls.getStaffForWorkorder(this, this);

        //Capture Text in EditText Boxis
        editsearch = (EditText) findViewById(R.id.member_search_filter);
        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Lowercased with the default locale before it is handed to the adapter's filter.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) { }

        });

    }

    /**
     * The caller reads the choice from the extras selectedStaffId and selectedStaffName under
     * RESULT_OK, and finish hands that result back to the starting activity.
     */
    public void itemSelected(String id, String name){

        Intent data = new Intent();
        data.putExtra("selectedStaffId", id);
        data.putExtra("selectedStaffName", name);
        // Activity finished ok, return the data
        setResult(RESULT_OK, data);
        finish();

    }

    @Override
    public void onReceivedArrayList(ArrayList list) {

        // Replaces the list and builds a new adapter each time a list arrives; the tag argument
        // names this activity to the adapter.
        allMembers = list;

        adapter = new AddCrewListAdapter(this, getLayoutInflater(), allMembers, "WorkorderStaffChoiceActivity");
        listView.setAdapter(adapter);

    }

}
