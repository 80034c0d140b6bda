/*
 * Reuses PropertyListActivity's list screen but builds its adapter with the source
 * "WorkorderPropertyChoiceActivity". It answers a tap by returning the property's id and name as
 * an Activity result.
 */
package com.Dalvanex.app.modules.workorder;

import android.content.Intent;

import com.Dalvanex.app.library.adapters.ChoosePropertyForManagerAdapter;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.modules.property.PropertyListActivity;

import java.util.ArrayList;

/**
 * Property picker for work orders: the property list, returning the tapped property as
 * "selectedPropertyId" and "selectedPropertyName" without making it the crew's current property.
 */
public class WorkorderPropertyChoiceActivity extends PropertyListActivity {

    @Override
    public void onReceivedArrayList(ArrayList result) {
        // The reply is stored in the inherited allProperties field, and the adapter built over it
        // replaces whatever adapter the list had.
        allProperties = result;
        adapter = new ChoosePropertyForManagerAdapter(this, getLayoutInflater(), allProperties, "WorkorderPropertyChoiceActivity");
        listView.setAdapter(adapter);
    }

    @Override
    public void itemSelected(PropertyInRoute propertyItem) {
        Intent data = new Intent();
        // The caller gets only these two extras, and finish() closes the picker at once.
        data.putExtra("selectedPropertyId", propertyItem.propertyId);
        data.putExtra("selectedPropertyName", propertyItem.propertyName);
        setResult(RESULT_OK, data);
        finish();
    }
}
