/*
 * Shows today's stops from the crew's route, fetched again on every onResume, and on request
 * switches the same ListView to every property with a search filter. onReceivedArrayList keeps
 * only the stops whose day ends in today's short weekday name. If a stop was just finished, it
 * fills in that stop's worked hours from the crew's start times. The kept stops go into a static
 * list that getPropertyList hands to other code. Returning to this screen always shows today's
 * route again, since onResume drops the other-properties adapter and hides the search box.
 */
package com.Dalvanex.app.modules.routing;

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
import com.Dalvanex.app.library.adapters.TodaysWorkListAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.Dalvanex.app.library.database.models.CrewMember;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.library.utilities.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Today's stops of the crew's route; a tapped stop starts the drive there. "Other property" lists
 * every company property instead, for a drive outside the route.
 */
public class ChoosePropertyActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    /**
     * Replaced by a new list on each route load, so a reference taken earlier from getPropertyList
     * keeps the older stops.
     */
    static ArrayList<PropertyInRoute> propertyList = new ArrayList<PropertyInRoute>();
    ListView listView;
    EditText editsearch;
    ChoosePropertyForManagerAdapter otherAdapter;

    public static ArrayList<PropertyInRoute> getPropertyList() {
        return propertyList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_property);
        listView = (ListView) findViewById(R.id.todays_route_list);
        editsearch = (EditText) findViewById(R.id.property_search_filter);
        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                if (otherAdapter != null) {
                    otherAdapter.filter(editsearch.getText().toString().toLowerCase(Locale.getDefault()));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
        Button otherButton = (Button) findViewById(R.id.other_property);
        otherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The reply replaces the route adapter on the same ListView and only then shows
                // the search box, so filtering applies only to this property list.
                CallExternalDataUrls.getAllProperties(new AsyncArrayListReceiver() {
                    @Override
                    public void onReceivedArrayList(ArrayList list) {
                        otherAdapter = new ChoosePropertyForManagerAdapter(ChoosePropertyActivity.this, getLayoutInflater(), list, "ChoosePropertyActivity");
                        listView.setAdapter(otherAdapter);
                        editsearch.setVisibility(View.VISIBLE);
                    }
                }, ChoosePropertyActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No timer runs here, so a new start opens BeginDayActivity.
        PreferenceHelper.SetString(this, "LastActivity", "");
        // Clearing the adapter stops the watcher from filtering a list that is no longer shown.
        otherAdapter = null;
        editsearch.setVisibility(View.GONE);
        CallExternalDataUrls.getCrewRoute(this, this);
    }

    /**
     * Keeps today's stops; route days come as "mon" from the network and "1-mon" from the cache.
     * The stop the crew last finished is marked done with the hours worked there.
     */
    @Override
    public void onReceivedArrayList(ArrayList list) {
        // Locale.US keeps the day name in English whatever the device language. For example, "Mon"
        // is lowercased to "mon", which endsWith matches in both "mon" and "1-mon".
        String today = new SimpleDateFormat("EEE", Locale.US).format(new Date()).toLowerCase(Locale.US);
        // currentIndexToPropertyList is compared with each stop's routeId, and it counts only
        // while indexedPropertyFinished is true.
        String finishedRouteId = PreferenceHelper.GetBool(this, "indexedPropertyFinished")
                ? PreferenceHelper.GetString(this, "currentIndexToPropertyList") : "";
        // The flag is cleared right after reading, so hours are filled in once per finish. Later
        // reloads leave the stop as the network or cache returns it.
        PreferenceHelper.SetBool(this, "indexedPropertyFinished", false);
        propertyList = new ArrayList<PropertyInRoute>();
        for (PropertyInRoute property : (ArrayList<PropertyInRoute>) list) {
            if (property.day.endsWith(today)) {
                // A stop whose actualHrs is already set keeps it.
                if (finishedRouteId.equals(property.routeId) && property.actualHrs == null) {
                    // Crew hours of the finished work: each member's time from their start to the
                    // end of the last card, as the work countdown counts them.
                    long end = PreferenceHelper.GetLong(this, "LastTimeStamp");
                    long crewSeconds = 0;
                    for (CrewMember member : new LoginCrewDatabaseHandler(this).getCurrentCrew()) {
                        crewSeconds += end - member.getStartTime();
                    }
                    // Seconds become hours rounded to two decimals. Two members at 5400 s each
                    // give 10800 s, /36 = 300, rounded 300, /100 = 3.0. A total of 4000 s gives
                    // 111.1, rounded 111, so 1.11.
                    property.actualHrs = String.valueOf(Math.round(crewSeconds / 36f) / 100f);
                }
                propertyList.add(property);
            }
        }
        listView.setAdapter(new TodaysWorkListAdapter(this, getLayoutInflater(), propertyList));
    }

    /**
     * A property outside the route is now the current one; its service is chosen next.
     */
    public void itemSelected(PropertyInRoute propertyItem) {
        startActivity(new Intent(this, ChooseServiceForOutOfRouteProperty.class));
    }
}
