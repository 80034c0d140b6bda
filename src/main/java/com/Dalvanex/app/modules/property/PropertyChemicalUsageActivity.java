/*
 * Shows the chemical usage for the property whose id and name arrive as intent extras. onCreate
 * only wires the views and buttons. The load runs from onResume through CallExternalDataUrls,
 * which calls back onReceivedArrayList, and that callback replaces the list's adapter with one
 * text row per entry.
 */
package com.Dalvanex.app.modules.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.models.ChemicalUsage;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

/**
 * The chemical usage recorded at one property (extras "propertyid" and "propertyname"), reloaded
 * each time the screen shows, so an entry added through AddChemicalActivity appears on return.
 */
public class PropertyChemicalUsageActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    String propertyid;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemical_usage);
        // propertyid is kept in a field because every onResume load needs it, while the name is
        // set on the header only once.
        propertyid = getIntent().getStringExtra("propertyid");
        ((TextView) findViewById(R.id.property_name)).setText(getIntent().getStringExtra("propertyname"));
        listView = (ListView) findViewById(R.id.chemical_usage_list);

        Button addButton = (Button) findViewById(R.id.add_item);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PropertyChemicalUsageActivity.this, AddChemicalActivity.class));
            }
        });
        Button doneButton = (Button) findViewById(R.id.done_list);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate and again after every return from another screen, so the rows
        // always come from a fresh request.
        CallExternalDataUrls.getPropertyChemicalUsage(this, this, propertyid);
    }

    @Override
    public void onReceivedArrayList(ArrayList list) {
        // Each entry becomes one string with three spaces between name, qty and date. The list
        // must hold only ChemicalUsage objects, since the unchecked cast fails on any other
        // element when the loop reaches it.
        ArrayList<String> rows = new ArrayList<String>();
        for (ChemicalUsage usage : (ArrayList<ChemicalUsage>) list) {
            rows.add(usage.name + "   " + usage.qty + "   " + usage.date);
        }
        // A new adapter is set on each load instead of updating the old one, so the rows always
        // match the latest reply.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
