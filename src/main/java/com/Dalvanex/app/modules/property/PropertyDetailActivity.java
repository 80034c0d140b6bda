/*
 * Shows a property's name, its contact details and a list of its history items. The name and id
 * come from the launching intent's extras. The id is used to request details from the external
 * source, with this activity passed as the context and as the receiver. A map holding a "details"
 * JSON object has its contact name, phone and email appended under the shown name. A received
 * array list becomes the history list through a PropertyHistoryAdapter.
 */
package com.Dalvanex.app.modules.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.PropertyHistoryAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.models.PropertyHistoryItem;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.library.interfaces.AsyncJsonReceiver;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDetailActivity extends BaseRoutingActivity implements AsyncJsonReceiver, AsyncArrayListReceiver {

    Button backBtn;
	ListView listView;
    PropertyHistoryAdapter adapter;
    ArrayList<PropertyHistoryItem> allHistory = new ArrayList<PropertyHistoryItem>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_detail);

		Intent intent = getIntent();

        listView = (ListView) findViewById(R.id.list_item_property_history);

		String propertyName = intent.getStringExtra("selectedPropertyName");
		String propertyId = intent.getStringExtra("selectedPropertyId");


		TextView propertyNameView = (TextView) findViewById(R.id.detail_property_name);
		propertyNameView.setText(propertyName);

        backBtn = (Button) findViewById(R.id.done_property_detail);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Get Info
        CallExternalDataUrls.getPropertyDetails(this, this, propertyId, this);
	}

    @Override
    public void onReceivedMap(Map<String, JSONObject> mapObject) {
        try {
            // Only the "details" entry is read; any other keys in the map are ignored.
            JSONObject jsonData = mapObject.get("details");

            TextView propertyNameView = (TextView) findViewById(R.id.detail_property_name);
            String buildPropertyName = propertyNameView.getText().toString();

            // All three getString calls run before setText, so a missing key throws first and
            // leaves the label unchanged. Each call appends to the label's current text, so
            // repeated callbacks add the lines again.
            propertyNameView.setText(buildPropertyName +
                            "\n" + jsonData.getString("contactname") +
                            "\n" + jsonData.getString("contactphone") +
                            "\n" + jsonData.getString("contactemail"));
        } catch (JSONException ex) {
        }
    }

    @Override
    public void onReceivedArrayList(ArrayList arrList) {
        // The received list replaces the current history, and a new adapter is set each time.
        allHistory = arrList;
        adapter = new PropertyHistoryAdapter(this, getLayoutInflater(), allHistory, "PropertyDetailActivity");
        listView.setAdapter(adapter);
    }
}
