package com.Dalvanex.app.modules.routing;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.TimeCardQueueHandler;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.interfaces.AsyncMapReceiver;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.library.utilities.SecondsToTimeDisplay;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drive screen used only for returning to the shop. It always shows the arrival button and, on
 * arrival, records the drive and returns to BeginDayActivity.
 */
public class DriveToShopActivity extends BaseRoutingActivity implements AsyncMapReceiver {
	// Variables
	private final String LOG_TAG = DriveToShopActivity.class.getSimpleName();
	LoginCrewDatabaseHandler db;
	PropertyInfoDatabaseHandler pdb;
	static final String KEY_START_MILLI = "startClock";
  	// Property Name
	TextView propertyNameDisplay;
	boolean firstDisplay = true;
    double latitude=0;
    double longitude=0;
    private long startClock;
	
    /********************************************
	 * 
	 * SWITCH, TABS, TOAST OVERRIDES and SETTINGS
	 * 
	 ********************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// For the switch operations
		launchedFrom = "timer";
		
        //Parent
        super.onCreate(savedInstanceState);
        
        // Set preferences for last activity
  		PreferenceHelper.SetString(this,"LastActivity", "DriveToShopActivity");
  		
        // Start time of the drive
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");

        // For the Crew Time Adjustment Table
        db = new LoginCrewDatabaseHandler(this);
        // Seeds the crew time table with the same start value the on-screen counter measures from.
        db.injectStartTimes(startClock);
        
        Log.v(LOG_TAG, " ENTERING SHOP DRIVE AT: " + startClock);
        // Set preferences for current crew state in DB for Crew Loading
        PreferenceHelper.SetString(this,"crewState", "driving");
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_drive_shop);
		
		// Pre-Initialize handlers
		pdb = new PropertyInfoDatabaseHandler(this);
		// The current property must already be stored, because its name is shown straight away.
		PropertyInRoute property = pdb.getProperty();
						
		setCrewTitle();
		
		// Mark the drive activity as running
		PreferenceHelper.SetString(this,"DriveActivityRunning","true");
		
		// Property Name
		propertyNameDisplay = (TextView) findViewById(R.id.property_name);
		propertyNameDisplay.setText(property.propertyName);
		
		// Arrived at shop
		ImageButton arrivedAtShopButton = (ImageButton)findViewById(R.id.arrived_at_shop);
		
		// Travel Time Title
		TextView locationTitle = (TextView) findViewById(R.id.adjust_page_title);
		
		// ONLY FOR ENTERING SHOP
		locationTitle.setText("In Route To Shop");
		// The button is always visible here, unlike DriveActivity, which shows it only for the
		// "shop" id.
		arrivedAtShopButton.setVisibility(View.VISIBLE);
		arrivedAtShopButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new AlertDialog.Builder(DriveToShopActivity.this)
                .setTitle("Closing Travel Time")
                .setMessage("Please Confirm Arrival.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            		 
                    public void onClick(DialogInterface dialog, int which) {
                        arrivedAtShop();
                    }
            
                })
            .setNegativeButton("No", null)
            .show();
            }
        });
		
		// Set Latitude and Longitude for Display:
		setLatLng();
		
		// Countdown Timer Repeating
		countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run off the UI thread, so the view update is posted back to it.
                runOnUiThread(new Runnable() {
                    public void run() { 
                        setDisplayTime();
                    }
                });
            }
        };
        
		// Set the schedule function and rate: run every 1 second
		countdown = new Timer();
        // First tick runs immediately, then once per second until cancel.
        countdown.schedule(countdownTask, 0, 1000);
        
        // Set Latitude and Longitude
        TextView latLng = (TextView) findViewById(R.id.lat_lng);
        latLng.setText(Double.toString(longitude)+" "+Double.toString(latitude));
	}
	
	// Options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.routing_menu, menu);
	    
		return true;
	}
	
	/********************************************
	 * 
	 * MAIN LOGIC
	 * 
	 ********************************************/
	public void arrivedAtShop() {		
		// Send Drive to DB
		// Queue work time cards for Active Crew
		CallExternalDataUrls.queueWorkTimeCards(this, "DRIVE");
		// Drive cards are queued under "DRIVE" before the send pass so they go out in it.
		TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
		timeCardQueueHandler.processDataSendingQueue();
				
		// Remove this activity and return to Initial Begin Day
        PreferenceHelper.SetString(this,"LastActivity", "");
        // The stored last-activity name set in onCreate is cleared before going back to
        // BeginDayActivity.
        Intent returnHome = new Intent(this, BeginDayActivity.class);
        startActivity(returnHome);
		// The timer is stopped before finishing so no tick updates a closed screen.
		countdown.cancel();
		finish();
	}
	
	/**
	 * startClock is in epoch seconds. Example: 500 and now 620 gives 120 seconds.
	 */
	private void setDisplayTime(){
		// Get current time (in seconds)
		long endClock = System.currentTimeMillis() / 1000L;
		// Getting the duration
		long dur = endClock - startClock;
		// String conversion for display
		String duration = Long.toString(dur);
		// Set duration on UI
		TextView txtCounter = (TextView) findViewById(R.id.travel_time);
		String display = SecondsToTimeDisplay.secondsToReadable(duration);
		txtCounter.setText(display);
	}
	
	public void setLatLng(){
		//LINKING TO THE GPS
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String bestProvider = lm.getBestProvider(criteria, false);
        // A null last location makes the reads below throw, and the catch leaves 0 for both.
        Location location = lm.getLastKnownLocation(bestProvider);
        try {
        // Initialize the location fields
        longitude = location.getLongitude();
        latitude = location.getLatitude();

        }
        catch (Exception e) { // No known location: fall back to zero
 
        longitude=0f;
        latitude=0f;
        
        }
	}
	
	// Ask before cancelling the travel time
	@Override
	public void onBackPressed() {
		// Confirming only stops the timer and closes the screen. No drive time card is queued.
		new AlertDialog.Builder(this)
        .setTitle("Closing Travel Time")
        .setMessage("Are you sure you want to cancel this Travel Time? \nONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		 
            public void onClick(DialogInterface dialog, int which) {
                countdown.cancel();
                finish();
            }
    
        })
    .setNegativeButton("No", null)
    .show();
	}
		
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}
	
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReceivedMap(Map<String, String> queryReturn) {
		
	}
}
