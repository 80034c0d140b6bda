package com.Dalvanex.app.modules.workorder;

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
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Property picker for work orders: returns the tapped property as "selectedPropertyId" and
 * "selectedPropertyName" without making it the crew's current property.
 */
public class WorkorderPropertyChoiceActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    ListView listView;
    EditText editsearch;
    ChoosePropertyForManagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_list);

        listView = (ListView) findViewById(R.id.my_property_list);
        editsearch = (EditText) findViewById(R.id.property_search_filter);
        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                if (adapter != null) {
                    adapter.filter(editsearch.getText().toString().toLowerCase(Locale.getDefault()));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
        Button backBtn = (Button) findViewById(R.id.done_property_list);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        CallExternalDataUrls.getAllProperties(this, this);
    }

    @Override
    public void onReceivedArrayList(ArrayList result) {
        adapter = new ChoosePropertyForManagerAdapter(this, getLayoutInflater(), result, "WorkorderPropertyChoiceActivity");
        listView.setAdapter(adapter);
    }

    public void itemSelected(PropertyInRoute propertyItem) {
        Intent data = new Intent();
        data.putExtra("selectedPropertyId", propertyItem.propertyId);
        data.putExtra("selectedPropertyName", propertyItem.propertyName);
        setResult(RESULT_OK, data);
        finish();
    }
}
