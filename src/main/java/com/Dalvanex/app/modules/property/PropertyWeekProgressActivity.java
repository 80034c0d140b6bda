/*
 * Shows weekly progress rows for one property under that property's name. onCreate reads the name
 * and id from the launching intent's extras, shows the name, sets up the done button and requests
 * the progress for that id with this activity as the receiver. onReceivedArrayList then stores the
 * returned rows and attaches an adapter built from them.
 */
package com.Dalvanex.app.modules.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.PropertyWeekProgressAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.models.PropertyWeeklyProgressItem;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

public class PropertyWeekProgressActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

	ArrayList<PropertyWeeklyProgressItem> allPropertyWeekProgressList = new ArrayList<PropertyWeeklyProgressItem>();
	ListView listView;
	PropertyWeekProgressAdapter adapter;

	Button backBtn;

	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		setContentView(R.layout.activity_property_detail);

		Intent i = getIntent();

		listView = (ListView) findViewById(R.id.list_item_property_history);

		String selectedPropertyName = i.getStringExtra("selectedPropertyName");
		// May be null if the launcher left the extra out; it is passed to the request unchanged.
		String selectedPropertyId = i.getStringExtra("selectedPropertyId");

		TextView propName = (TextView) findViewById(R.id.detail_property_name);
		propName.setText(selectedPropertyName);

		backBtn = (Button) findViewById(R.id.done_property_detail);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// Sent last, after listView has been found, because onReceivedArrayList attaches the
		// adapter to listView.
		CallExternalDataUrls.getPropertyWeeklyProgress(this, this, selectedPropertyId);
	}

	public void onReceivedArrayList(ArrayList result) {

		this.allPropertyWeekProgressList = result;

		// The adapter is built on the same list that was just stored, and it is tagged with this
		// screen's name.
		this.adapter = new PropertyWeekProgressAdapter(this, this.getLayoutInflater(), this.allPropertyWeekProgressList,
				"PropertyWeekProgressActivity");
		listView.setAdapter(adapter);

	}

}
