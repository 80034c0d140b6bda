/*
 * Lets the crew choose who is on shop time. It loads the current shop crew from the login-crew
 * database into a list, lets more members be added through AddShopCrewActivity, and on the start
 * button packs the marked members into one string. That string is saved in preferences and is
 * passed, with a start time in seconds, to ShopCountdownActivity, after which this screen closes.
 * The in-memory currentCrew list is shared by the adapter, the add-result handler and the start
 * button, so members added or marked here are what the countdown receives.
 */
package com.Dalvanex.app.modules.routing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.CurrentShopCrewListAdapter;
import com.Dalvanex.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.Dalvanex.app.library.database.models.CrewMember;
import com.Dalvanex.app.library.database.models.ShopCrew;
import com.Dalvanex.app.library.interfaces.AsyncMapReceiver;
import com.Dalvanex.app.library.utilities.PreferenceHelper;

import java.util.ArrayList;
import java.util.Map;

public class AdjustShopCrewActivity extends BaseRoutingActivity implements AsyncMapReceiver {
    LoginCrewDatabaseHandler db;
    ImageButton driveNextProperty;
    CurrentShopCrewListAdapter crewArrayAdapter;
    ArrayList<ShopCrew> currentCrew;
    CrewMember member;
    ListView crewListView;
    double latitude = 0.0;
    double longitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_shop_crew);
        // This flag is read by the adjust-crew menu handler in BaseRoutingActivity to decide
        // whether to reorder an existing screen to the front.
        PreferenceHelper.SetString(this, "AdjustCrewActivityRunning", "true");
        db = new LoginCrewDatabaseHandler(this);
        currentCrew = db.getCurrentShopCrew();
        crewListView = (ListView) findViewById(R.id.crew_list);
        // The adapter is built over the same currentCrew list, so later additions need only
        // notifyDataSetChanged rather than a new adapter.
        crewArrayAdapter = new CurrentShopCrewListAdapter(this, getLayoutInflater(), currentCrew);
        crewListView.setAdapter(crewArrayAdapter);
        // The driving and working states both look up the same button; any other crewState leaves
        // driveNextProperty null.
        if(PreferenceHelper.GetString(this, "crewState").equals("driving")){
            driveNextProperty = (ImageButton) findViewById(R.id.drive_next_property);
        }
        if(PreferenceHelper.GetString(this, "crewState").equals("working")) {
            driveNextProperty = (ImageButton) findViewById(R.id.drive_next_property);
        }

        Button closeAddCrewButton = (Button) findViewById(R.id.done_add_crew);
        closeAddCrewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button addCrewButton = (Button) findViewById(R.id.add_crew);
        addCrewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCrewButtonClick(v);
            }
        });
        ImageButton startShopTimeButton = (ImageButton) findViewById(R.id.start_shop_time);
        startShopTimeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Build "id^name|id^name" from the marked crew members
                String strOfCrew = "";
                for (ShopCrew item : currentCrew) {
                    // The literal comes first in the comparison, so a member whose marked value is
                    // null is simply skipped.
                    if("true".equals(item.marked)) {
                        strOfCrew += item.id + "^" + item.name + "|";
                    }
                }
                // This drops the trailing pipe: two marked members with ids 7 and 9 and names
                // North and South give 7^North|9^South| and then 7^North|9^South. The length check
                // stops substring from getting an end of -1 when nobody is marked, which leaves an
                // empty string.
                if (strOfCrew.length() > 0) {
                    strOfCrew = strOfCrew.substring(0, strOfCrew.length() - 1);
                }
                PreferenceHelper.SetString(AdjustShopCrewActivity.this, "ShopCrewList", strOfCrew);
                Intent intent = new Intent(AdjustShopCrewActivity.this, ShopCountdownActivity.class);
                intent.putExtra("currentCrew", strOfCrew);
                // The start time is in whole seconds since the epoch, and the same kind of value
                // is also saved as startClock in preferences.
                intent.putExtra("startTime", System.currentTimeMillis()/1000);
                PreferenceHelper.SetLong(getApplicationContext(), "startClock", System.currentTimeMillis()/1000);
                startActivity(intent);
                // Finishing removes this screen, so going back from the countdown does not return
                // here.
                finish();
            }
        });
    }

    public void onAddCrewButtonClick(View v) {
        Intent crewIntent = new Intent(this, AddShopCrewActivity.class);
        // onActivityResult checks for request code 1001 before it accepts the picked staff member.
        startActivityForResult(crewIntent, 1001);
    }


    @Override
    public void onReceivedMap(Map<String, String> map) {

        // Any async map result just closes the screen, and the map's contents are not read.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(PreferenceHelper.GetString(this, "crewState").equals("driving")){
            driveNextProperty = (ImageButton) findViewById(R.id.drive_next_property);
        }
        if(PreferenceHelper.GetString(this, "crewState").equals("working")) {
            driveNextProperty = (ImageButton) findViewById(R.id.drive_next_property);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001)
        {
            // A result is taken only when its add extra is exactly true; null data or a missing
            // flag changes nothing.
            if(data != null && "true".equals(data.getStringExtra("add"))) {
                String id = data.getStringExtra("selectedStaffId");
                String name = data.getStringExtra("selectedStaffName");
                String marked = "true";
                // New members are pre-marked, so they are included in the next shop-time string.
                // They go only into the in-memory list, not through the database handler.
                ShopCrew member = new ShopCrew(id, name, marked);
                currentCrew.add(member);
                updateListView();
            }
        }
    }
    public void updateListView() {
        crewArrayAdapter.notifyDataSetChanged();
        // invalidateViews makes the visible rows redraw as well as sending the adapter's change
        // notification.
        crewListView.invalidateViews();
    }

}
