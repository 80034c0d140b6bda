/*
 * Loads staff members through CallExternalDataUrls and, once they arrive, lists them with an
 * AddCrewListAdapter whose search box narrows the rows by name. A tap on a row comes back through
 * the adapter to itemSelected. itemSelected returns the member's id and name to the calling screen
 * and closes this one.
 */
package com.Dalvanex.app.modules.routing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.AddCrewListAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Staff picker for adding a member to a crew: lists the staff not already on the crew and returns
 * the tapped one with "add" set to "true".
 */
public class AddShopCrewActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    ListView listView;
    EditText editsearch;
    AddCrewListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_choose_staff);

        listView = (ListView) findViewById(R.id.all_members_list);
        editsearch = (EditText) findViewById(R.id.member_search_filter);
        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // adapter is null until the member list arrives, so text typed before then filters
                // nothing.
                if (adapter != null) {
                    adapter.filter(editsearch.getText().toString().toLowerCase(Locale.getDefault()));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
        CallExternalDataUrls.getAllMembers(this, this);
    }

    public void itemSelected(String id, String name) {
        Intent data = new Intent();
        // AdjustCrewActivity adds a member only when this extra is the string "true". The
        // RESULT_OK result carries it together with the id and name.
        data.putExtra("add", "true");
        data.putExtra("selectedStaffId", id);
        data.putExtra("selectedStaffName", name);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onReceivedArrayList(ArrayList list) {
        // The source string "AddShopCrewActivity" makes the adapter's taps call itemSelected here.
        adapter = new AddCrewListAdapter(this, getLayoutInflater(), list, "AddShopCrewActivity");
        listView.setAdapter(adapter);
    }
}
