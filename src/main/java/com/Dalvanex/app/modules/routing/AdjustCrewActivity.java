/*
 * Lists the crew stored by LoginCrewDatabaseHandler and lets the user add or remove members.
 * Adding opens AddShopCrewActivity with request code 1001 and stores the returned staff member in
 * onActivityResult. Removing starts from an adapter tap and a confirmation dialog. After each
 * change, updateListView rebuilds the adapter from the database, so the list always shows the
 * stored crew.
 */
package com.Dalvanex.app.modules.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.AddCrewListAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.Dalvanex.app.library.database.models.CrewMember;
import com.Dalvanex.app.library.utilities.PreferenceHelper;

/**
 * The day's crew: a member added here starts now; a member removed while the crew is driving or
 * working gets a card of their own for the time so far.
 */
public class AdjustCrewActivity extends BaseRoutingActivity {
    LoginCrewDatabaseHandler db;
    ListView crewListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_crew);
        db = new LoginCrewDatabaseHandler(this);
        crewListView = (ListView) findViewById(R.id.crew_list);
        updateListView();

        Button closeButton = (Button) findViewById(R.id.done_add_crew);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button addCrewButton = (Button) findViewById(R.id.add_crew);
        addCrewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AdjustCrewActivity.this, AddShopCrewActivity.class), 1001);
            }
        });
    }

    void updateListView() {
        // The source "AdjustCrewActivity" makes taps call itemSelected(CrewMember) here with the
        // whole member, start time included.
        crewListView.setAdapter(new AddCrewListAdapter(this, getLayoutInflater(), db.getCurrentCrew(), "AdjustCrewActivity"));
    }

    /**
     * A tapped member is removed once the user confirms.
     */
    public void itemSelected(final CrewMember member) {
        new AlertDialog.Builder(this)
                .setTitle("Remove " + member.name + " from the crew?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // crewState decides the card type: "driving" queues a DRIVE card and
                        // "working" a WORK card for this member. Any other state, including ""
                        // when never set, queues no card and only removes the member.
                        String crewState = PreferenceHelper.GetString(AdjustCrewActivity.this, "crewState");
                        if (crewState.equals("driving")) {
                            CallExternalDataUrls.queueWorkTimeCard(member, AdjustCrewActivity.this, "DRIVE");
                        } else if (crewState.equals("working")) {
                            CallExternalDataUrls.queueWorkTimeCard(member, AdjustCrewActivity.this, "WORK");
                        }
                        // Removal follows in every state, and the list is rebuilt from the
                        // database so the member drops out of it.
                        db.removeCrewMember(member);
                        updateListView();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the picker closes without a result, for example by Back, and then
        // nothing is added.
        if (requestCode == 1001 && data != null && "true".equals(data.getStringExtra("add"))) {
            // The new member has an empty leader and starts at the current epoch second, so their
            // time on any later card counts from this moment.
            db.addCrewMember(new CrewMember(data.getStringExtra("selectedStaffId"), data.getStringExtra("selectedStaffName"), "", System.currentTimeMillis() / 1000));
            updateListView();
        }
    }
}
