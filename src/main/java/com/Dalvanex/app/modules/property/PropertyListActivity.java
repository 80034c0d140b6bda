/*
 * Shows a searchable list of properties and opens a detail screen for the one the user picks.
 * onCreate starts an asynchronous fetch with this activity as the receiver, then wires the search
 * box and the done button. When the list arrives, onReceivedArrayList stores it and builds the
 * adapter, and from then on each edit of the search text is lowercased and handed to that
 * adapter's filter. itemSelected puts the chosen property's id and name into an intent for
 * PropertyDetailActivity.
 */
package com.Dalvanex.app.modules.property;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.ChoosePropertyForManagerAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;
import java.util.Locale;

public class PropertyListActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

	/**
	 * Starts empty and is replaced by the list received in onReceivedArrayList, which the adapter
	 * is then built on.
	 */
	protected ArrayList<PropertyInRoute> allProperties = new ArrayList<PropertyInRoute>();
	protected ListView listView;
	LoginCrewDatabaseHandler db;
	/**
	 * Stays null until the fetch result arrives, which is why the search listener checks it before
	 * filtering.
	 */
	protected ChoosePropertyForManagerAdapter adapter;
	Button backBtn;

	EditText editsearch;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_list);

		listView = (ListView) findViewById(R.id.my_property_list);
		db = new LoginCrewDatabaseHandler(this);

		// The result comes back through onReceivedArrayList, because this activity is passed as
		// the receiver.
		CallExternalDataUrls.getAllProperties(this, this);

		editsearch = (EditText) findViewById(R.id.property_search_filter);
        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Lowercased with the device's default locale, so the adapter is given lowercase
                // text whatever case the user typed.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // The list may still be on its way; it arrives unfiltered.
                if (adapter != null) {
                    adapter.filter(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }       	
        });
        
        backBtn = (Button) findViewById(R.id.done_property_list);
        backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void onReceivedArrayList(ArrayList result) {
		// The raw list is stored unchecked; its elements are expected to be PropertyInRoute, as
		// itemSelected and the adapter use them.
		this.allProperties = result;
		this.adapter = new ChoosePropertyForManagerAdapter(this, this.getLayoutInflater(), allProperties,
				"PropertyListActivity");
		listView.setAdapter(adapter);
	}

	public void itemSelected(PropertyInRoute propertyItem) {
		Intent i = new Intent(this, PropertyDetailActivity.class);
		// The extras are keyed "selectedPropertyId" and "selectedPropertyName", the same keys
		// PropertyWeekProgressActivity reads from its intent.
		i.putExtra("selectedPropertyId", propertyItem.propertyId);
		i.putExtra("selectedPropertyName", propertyItem.propertyName);
		startActivity(i);
	}

}
