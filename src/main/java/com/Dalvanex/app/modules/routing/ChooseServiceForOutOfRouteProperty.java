/*
 * Fetches all services through CallExternalDataUrls and lists them with a ChooseServiceItemAdapter
 * tagged with this class's name. startDriveTime opens DriveActivity and finishes this screen, so
 * Back from the drive does not return here.
 */
package com.Dalvanex.app.modules.routing;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.ChooseServiceItemAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;

import java.util.ArrayList;

/**
 * Lists the company's services for a property outside the route; the adapter stores the chosen
 * one on the current property and starts the drive.
 */
public class ChooseServiceForOutOfRouteProperty extends BaseRoutingActivity implements AsyncArrayListReceiver {

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_service);
        listView = (ListView) findViewById(R.id.service_list);
        CallExternalDataUrls.getAllServices(this, this);
    }

    @Override
    public void onReceivedArrayList(ArrayList list) {
        // The list arrives after onCreate returns, and until then the ListView stays empty.
        listView.setAdapter(new ChooseServiceItemAdapter(this, getLayoutInflater(), list, "ChooseServiceForOutOfRouteProperty"));
    }

    public void startDriveTime() {
        startActivity(new Intent(this, DriveActivity.class));
        finish();
    }
}
