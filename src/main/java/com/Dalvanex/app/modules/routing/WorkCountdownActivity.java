/*
 * Runs the on-site work timer for the property currently stored on the device and hands the crew
 * off to the next step of the route. onCreate loads the property, crew and start timestamp, then
 * schedules setDisplayTime once a second to show crew-seconds spent against the property's budget.
 * Each exit button goes through a confirmation dialog, queues and sends the WORK time cards,
 * starts the next activity, cancels the timer and finishes. The lunch exits also write the
 * remaining budget back to the property database, and a workorder count from the server can offer
 * the workorder list while the clock runs.
 */
package com.Dalvanex.app.modules.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.Dalvanex.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.TimeCardQueueHandler;
import com.Dalvanex.app.library.database.models.CrewMember;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.interfaces.AsyncMapReceiver;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.library.utilities.SecondsToTimeDisplay;
import com.Dalvanex.app.modules.workorder.WorkorderListActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the workorder count through onReceivedMap after onCreate asks the server for it.
 */
public class WorkCountdownActivity extends BaseRoutingActivity implements AsyncMapReceiver {
    static final String KEY_START_MILLI = "startClock";
    LoginCrewDatabaseHandler db;
    PropertyInfoDatabaseHandler pdb;
    PropertyInRoute property;
    /**
     * Budget in seconds, derived once in onCreate; setDisplayTime treats 0 as no budget.
     */
    Integer budgetSecs;
    /**
     * Number of crew members loaded in onCreate; the ticking clock multiplies elapsed time by it
     * and divides the remaining time by it.
     */
    long crewSize;
    /**
     * Seconds held back after crew removals at this stop, read once in onCreate and added on top
     * of live elapsed time.
     */
    private long timeOnJob;
    /**
     * Timestamp in seconds, compared against System.currentTimeMillis() / 1000 in setDisplayTime.
     */
    private long startClock;
    ArrayList<CrewMember> currentCrew = new ArrayList<CrewMember>();
    private TextView propertyNameDisplay;
    /**
     * Stay 0.0 unless setLatLng finds a last known location.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    String company;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchedFrom = "timer";

        setContentView(R.layout.activity_property_countdown);

        setCrewTitle();

        // Marks the crew as working so other screens can tell which phase the crew is in.
        PreferenceHelper.SetString(this, "crewState", "working");

        company = PreferenceHelper.GetString(this, "companyId");

        // get property from device database
        pdb = new PropertyInfoDatabaseHandler(this);
        property = pdb.getProperty();

        // get current crew
        db = new LoginCrewDatabaseHandler(this);
        currentCrew = db.getCurrentCrew();
        // Read before the timer starts, so crew changes later in this activity's life do not
        // change the multiplier used by setDisplayTime.
        crewSize = currentCrew.size();

        //manipulate countdown clock
        startClock = PreferenceHelper.GetLastTimeStamp(this,"LastTimeStamp");

        // set an activity name here.
        PreferenceHelper.SetString(this, "LastActivity", "WorkCountdownActivity");

        // Every member starts at startClock, so the work clock counts from here, not from the
        // drive before. Only time held back after crew removals at this stop is counted on top.
        db.injectStartTimes(startClock);

        // Read after injectStartTimes so the display starts from held time plus time since
        // startClock.
        HeldTimeAfterCrewRemoval hdb = new HeldTimeAfterCrewRemoval(this);
        timeOnJob = hdb.getHeldTime();

        propertyNameDisplay = (TextView) findViewById(R.id.working_page_title);

        // get budget property time
        budgetSecs = SecondsToTimeDisplay.BudgetHrsToSecs(property.budgetHrs);
        String goalTime = SecondsToTimeDisplay.secondsToReadable(String.valueOf(budgetSecs));
        propertyNameDisplay.setText(property.propertyName);
        TextView goalTimeDisplay = (TextView) findViewById(R.id.goal_time_value);
        goalTimeDisplay.setText(goalTime);

        ImageButton finishWorkButton = (ImageButton) findViewById(R.id.drive_next_property);
        ImageButton return_to_shop_btn = (ImageButton) findViewById(R.id.return_to_shop);

        return_to_shop_btn.setVisibility(View.VISIBLE);
        return_to_shop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Test", "onClickListener ist start_work_button");
                returnToShop();
            }
        });

        finishWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Test", "onClickListener ist start_work_button");
                onFinishWork();
            }
        });

        ImageButton pauseWorkButton = (ImageButton) findViewById(R.id.pause_job_time);
        pauseWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Test", "onClickListener ist pause_job_time");
                saveCardsUpdatePropertyStartLunchDrive();
            }
        });

        // Fills latitude and longitude before the timer starts; failures leave both at 0.
        setLatLng();

        // Timer threads cannot touch views, so each tick posts setDisplayTime to the UI thread.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDisplayTime();
                    }
                });
            }
        };

        countdown = new Timer();
        // First tick runs immediately, then every 1000 ms until one of the exits cancels the
        // timer.
        countdown.schedule(countdownTask, 0, 1000);

        // The result comes back through onReceivedMap with this activity as the receiver.
        CallExternalDataUrls.testExistingWorkordersForProperty(this, this, company);


    }

    // code to create the action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.property_countdown_menu, menu);
        return true;
    }

    /**
     * Confirms lunch, then branches on the "DetailLunch" preference: "1" asks whether the crew
     * drives first (startLunchDrive) or eats on site (startLunchTime); any other value goes
     * straight to startLunchTime.
     */
    public void saveCardsUpdatePropertyStartLunchDrive(){
        new AlertDialog.Builder(this)
        .setTitle("Approve Start Lunch")
                .setMessage("Are you sure you want to stop for lunch?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (PreferenceHelper.GetString(WorkCountdownActivity.this, "DetailLunch").equals("1")) {
                            new AlertDialog.Builder(WorkCountdownActivity.this)
                                    .setTitle("Choose Lunch Option")
                                            .setMessage("Are you travelling to lunch before eating?")
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startLunchDrive();

                                                }})
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startLunchTime();

                                                }
                                            })
                                            .show();
                        }else {
                            startLunchTime();
                        }
                    }})
                .setNegativeButton("No", null)
                .show();
    }
    /**
     * Ends work for lunch with a drive: shrinks the stored budget by the crew-seconds worked,
     * sends the WORK cards and opens LunchDriveActivity with drove=yes.
     */
    public void startLunchDrive(){

        PropertyInfoDatabaseHandler pdb = new PropertyInfoDatabaseHandler(this);
        PropertyInRoute property = pdb.getProperty();

        // Seconds, to match the crew start times subtracted below.
        long endClock = System.currentTimeMillis() / 1000;
        long timeOnJob = 0;
        // Reloaded from the database rather than using the list read in onCreate.
        currentCrew = db.getCurrentCrew();

        // Sums each member's seconds since their own start time, giving crew-seconds; e.g. 3
        // members started 600 s ago give 1800.
        for (CrewMember crew : currentCrew) {
            long startTime = crew.getStartTime();
            timeOnJob = timeOnJob + (endClock - startTime);

        }

        // reduce the property budget by the time already worked, in hours rounded to two decimals
        property.budgetHrs = String.valueOf(Math.round(((float) (SecondsToTimeDisplay.BudgetHrsToSecs(property.budgetHrs)
                - timeOnJob) / 60 / 60)*100)/100F);
        // Saved before the cards are queued and the next screen opens, so the next stop at this
        // property reads the reduced budget.
        pdb.addProperty(property);
        CallExternalDataUrls.queueWorkTimeCards(this, "WORK");
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        timeCardQueueHandler.processDataSendingQueue();
        Intent intent = new Intent(this, LunchDriveActivity.class);
        intent.putExtra("drove", "yes");
        startActivity(intent);
        // Stops the ticks so setDisplayTime no longer runs after the activity finishes.
        countdown.cancel();
        finish();
    }

    /**
     * Same budget update and card sending as startLunchDrive, but opens LunchTimeActivity with
     * drove=no.
     */
    public void startLunchTime(){

        PropertyInfoDatabaseHandler pdb = new PropertyInfoDatabaseHandler(this);
        PropertyInRoute property = pdb.getProperty();

        long endClock = System.currentTimeMillis() / 1000;
        long timeOnJob = 0;
        currentCrew = db.getCurrentCrew();

        for (CrewMember crew : currentCrew) {
            long startTime = crew.getStartTime();
            timeOnJob = timeOnJob + (endClock - startTime);

        }

        // reduce the property budget by the time already worked, in hours rounded to two decimals
        property.budgetHrs = String.valueOf(Math.round(((float) (SecondsToTimeDisplay.BudgetHrsToSecs(property.budgetHrs)
                - timeOnJob) / 60 / 60)*100)/100F);
        pdb.addProperty(property);
        CallExternalDataUrls.queueWorkTimeCards(this, "WORK");
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        timeCardQueueHandler.processDataSendingQueue();
        Intent intent = new Intent(this, LunchTimeActivity.class);
        intent.putExtra("drove", "no");
        startActivity(intent);
        countdown.cancel();
        finish();
    }

    /**
     * Confirms that work here is complete before moving on to choose the next property.
     */
    public void onFinishWork(){
        new AlertDialog.Builder(this)
        .setTitle("Closing Work Time")
                .setMessage(R.string.action_work_complete)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onNextProperty();
                    }})
                .setNegativeButton("No", null)
                .show();
    }
    /**
     * Same confirmation as onFinishWork, but leads to the drive back to the shop.
     */
    public void returnToShop(){
        new AlertDialog.Builder(this)
                .setTitle("Closing Work Time")
                .setMessage(R.string.action_work_complete)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startDriveToShop();
                    }})
                .setNegativeButton("No", null)
                .show();
    }
    /**
     * Sends the WORK cards, then replaces the stored property with a "Shop Work" entry so later
     * screens read the shop as the current stop.
     */
    public void startDriveToShop(){
        CallExternalDataUrls.queueWorkTimeCards(this, "WORK");
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        timeCardQueueHandler.processDataSendingQueue();
        PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(this);
        PropertyInRoute propertyInRoute = new PropertyInRoute("Shop Work", "0", "Shop Work", "shop", "shop", "shop", "all");
        db.addProperty(propertyInRoute);
        Intent intent = new Intent(this, DriveToShopActivity.class);
        // Clears activities above DriveToShopActivity in the back stack if it is already running,
        // so back does not return to this timer.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Marks the current stop as done, matching onNextProperty; onBackPressed sets this false
        // instead.
        PreferenceHelper.SetBool(this,"indexedPropertyFinished",true);
        startActivity(intent);
        countdown.cancel();
        finish();

    }
    // drive from job time to next property
    public void onNextProperty() {

        // save the time cards
        CallExternalDataUrls.queueWorkTimeCards(this, "WORK");
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        timeCardQueueHandler.processDataSendingQueue();


        Intent intent = new Intent(this, ChoosePropertyActivity.class);

        // Returns to the existing ChoosePropertyActivity, dropping the screens stacked above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PreferenceHelper.SetBool(this,"indexedPropertyFinished",true);
        startActivity(intent);
        countdown.cancel();
        finish();

    }

    /**
     * Asks LocationManager for its best provider with enabledOnly false, then reads that
     * provider's last known fix without requesting a new one.
     */
    public void setLatLng() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String bestProvider = lm.getBestProvider(criteria, false);
        Location location = lm.getLastKnownLocation(bestProvider);
        // getLastKnownLocation can return null; the resulting exception falls into the catch and
        // sets both coordinates to 0.
        try {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } catch (Exception e) {
            longitude = 0;
            latitude = 0;
        }

    }

    /**
     * Cancels work time after confirmation without sending time cards.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Closing Work Time")
                .setMessage("Are you sure you want to cancel this Work Time? ONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaves without queueing time cards or changing the budget, unlike the
                        // other exits, and the wrongly picked stop is not marked done.
                        PreferenceHelper.SetBool(WorkCountdownActivity.this, "indexedPropertyFinished", false);
                        countdown.cancel();
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * Receives the workorder count for the property and offers to show them if there are any
     */
    @Override
    public void onReceivedMap(Map<String, String> map){
        PreferenceHelper.SetBool(this, "indexedPropertyFinished", true);
        if (!map.get("count").equals("0")) {
            // Uses the property loaded in onCreate, so the prompt refers to the stop being timed.
            showWorkordersForProperty(property.propertyId);
        }
    }

    /**
     * Opens the workorder list on top of this activity, so the timer keeps running and back
     * returns here.
     */
    public void openWorkorders(String property){
        // intent to workorder list activity
        Intent intent = new Intent(this, WorkorderListActivity.class);
        intent.putExtra("propertyid",property);
        startActivity(intent);
    }
    /**
     * The No button does nothing, so the dialog just closes and the clock keeps counting.
     */
    public void showWorkordersForProperty(final String property) {
        // dialog prompt to view workorders - YES, open the workorder list - NO, do nothing
        new AlertDialog.Builder(this)
                .setTitle("Workorders Available")
                .setMessage("Do you want to view them while time counts down?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openWorkorders(property);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){

                    }
                })
                .show();
    }

    /**
     * Runs once a second on the UI thread. Example: budget 7200 s, 3 crew, no held time, 1000 s
     * elapsed gives 3000 crew-seconds on the job, 4200 left, and 4200 / 3 = 1400 s left per crew
     * member.
     */
    private void setDisplayTime() {
        try {
            // The held time counted in onCreate, plus elapsed seconds since startClock times
            // crewSize. Example: 3 crew, 1000 s elapsed adds 3000 crew-seconds.
            long timeOnJob = this.timeOnJob + ((System.currentTimeMillis() / 1000) - startClock) * crewSize;
            // Absolute value, so once over budget the countdown shows how far over it is rather
            // than a negative number.
            long secondsLeft = Math.abs(budgetSecs - timeOnJob);
            Long realSecondsLeft = budgetSecs - timeOnJob;
            //Displays red color if over budget goal
            if (realSecondsLeft < 0 && budgetSecs != 0) {
                LinearLayout display = (LinearLayout) findViewById(R.id.countdown_display);
                display.setBackgroundColor(0xB4B24040);
            }
            TextView countdownTitle = (TextView) findViewById(R.id.countdown_title);
            // A budget of 0 switches the title to time on job, because there is nothing to count
            // down.
            if (budgetSecs.equals(0)) {
                countdownTitle.setText(R.string.label_time_on_job);
            } else {
                countdownTitle.setText(R.string.label_countdown);
            }
            // Divides by crew size; with no crew the division throws and the empty catch leaves
            // the views as they were for that tick.
            int secondsLeftPerCrew = (int) (secondsLeft / crewSize);
            // The elapsed counter shows total crew-seconds, while the countdown below shows
            // remaining time per member.
            String display = SecondsToTimeDisplay.secondsToReadable(String.valueOf(timeOnJob));
            TextView txtCounter = (TextView) findViewById(R.id.time_passed_value);
            txtCounter.setText(display);
            String countDisplay = SecondsToTimeDisplay.secondsToReadable(String.valueOf(secondsLeftPerCrew));
            TextView txtCountdown = (TextView) findViewById(R.id.countdown_value);
            txtCountdown.setText(countDisplay);
        }catch (Exception e) {

        }
    }

}
