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
import com.Dalvanex.app.library.database.handlers.HeldTimeAfterCrewRemoval;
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
 * Counts up travel time from the stored start timestamp until the crew confirms arrival. When the
 * current property id is "shop", arriving only closes this screen. Otherwise it opens the matching
 * countdown screen.
 */
public class DriveActivity extends BaseRoutingActivity implements AsyncMapReceiver {
	// Variables
	private final String LOG_TAG = DriveActivity.class.getSimpleName();
	TextView propertyNameDisplay;
	LoginCrewDatabaseHandler db;
  	PropertyInfoDatabaseHandler pdb;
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
		
		// Set preferences for last activity
		PreferenceHelper.SetString(this,"LastActivity", "DriveActivity");
		
        //Parent
        super.onCreate(savedInstanceState);
        
        // Get crew information
        db = new LoginCrewDatabaseHandler(this);
        
        // For the Crew Time Adjustment Table
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
        // Seeds the crew time table with the same start value the on-screen counter uses, so both
        // measure from one point.
        db.injectStartTimes(startClock);
        
        Log.v(LOG_TAG, " STARTING DRIVE WITH " + String.valueOf(startClock));
        // Set preferences for current crew state in DB for Crew Loading
        PreferenceHelper.SetString(this,"crewState", "driving");
		setContentView(R.layout.activity_drive_counter);
		
		// Pre-Initialize handlers
		pdb = new PropertyInfoDatabaseHandler(this);
		// The current property must be stored before this screen opens, because its name and id
		// are read straight away.
		PropertyInRoute property = pdb.getProperty();
		
		// Clear held times before the new work time
		HeldTimeAfterCrewRemoval hdb = new HeldTimeAfterCrewRemoval(this);
		// Held times are cleared before the new drive timer starts.
		hdb.clearTableForNewWorkTimeNonInit();
		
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
		
		// Only an exact "shop" id shows the arrival button. Any other id hides it and uses the
		// property title.
		if(property.propertyId.equals("shop")){
			locationTitle.setText("In Route To Shop");
			arrivedAtShopButton.setVisibility(View.VISIBLE);
			arrivedAtShopButton.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	new AlertDialog.Builder(DriveActivity.this)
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
		}else{
			arrivedAtShopButton.setVisibility(View.GONE);
			locationTitle.setText(R.string.label_in_route_to_property);
		}
		
		
		// setDisplayTime treats startClock as epoch seconds, not milliseconds.
		Log.v(LOG_TAG, String.valueOf(startClock));
		
		// On Start Work
		ImageButton startWorkButton = (ImageButton)findViewById(R.id.start_work_button);
		startWorkButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	new AlertDialog.Builder(DriveActivity.this)
                .setTitle("Closing Travel Time")
                .setMessage("Please Confirm Arrival.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            		 
                    public void onClick(DialogInterface dialog, int which) {
                        onStartWork();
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
                // TimerTask runs on the Timer's own thread, so the TextView update has to be
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() { 
                        setDisplayTime();
                    }
                });
            }
        };
        
		// Set the schedule function and rate: run every 1 second
		countdown = new Timer();
        // Delay 0 draws the counter at once, then every 1000 ms.
        countdown.schedule(countdownTask, 0, 1000);
        
        // Set Latitude and Longitude
        TextView latLng = (TextView) findViewById(R.id.lat_lng);
        // Shown longitude first. It reads "0.0 0.0" when no location is known.
        latLng.setText(Double.toString(longitude)+" "+Double.toString(latitude));
	}
	
	// Options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.property_countdown_menu, menu);
	    
		return true;
	}
	
	/********************************************
	 * 
	 * MAIN LOGIC
	 * 
	 ********************************************/
	public void onStartWork() {
		
		// Send Drive to DB
		// Queue work time cards for Active Crew
		CallExternalDataUrls.queueWorkTimeCards(this, "DRIVE");
		// Cards are queued with the "DRIVE" tag first, so the send pass that follows includes
		// them.
		TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
		timeCardQueueHandler.processDataSendingQueue();
		
		// Current property
		pdb = new PropertyInfoDatabaseHandler(this);
		PropertyInRoute property = pdb.getProperty();
				
		// Go to the matching countdown activity
        Intent goToCountdown;
        
        // The same id check as in onCreate picks ShopCountdownActivity or WorkCountdownActivity.
        if(property.propertyId.equals("shop")){
        	goToCountdown = new Intent(this, ShopCountdownActivity.class);
        }else{
            goToCountdown = new Intent(this, WorkCountdownActivity.class);
        }
 
		startActivity(goToCountdown);
		// The timer is cancelled before finishing so no tick runs against a closed screen.
		countdown.cancel();
		finish();
	}
	
	/**
	 * Records the drive the same way as onStartWork but starts no new screen. It only closes this
	 * one.
	 */
	public void arrivedAtShop() {		
		// Send Drive to DB
		// Queue work time cards for Active Crew
		CallExternalDataUrls.queueWorkTimeCards(this, "DRIVE");
		TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
		timeCardQueueHandler.processDataSendingQueue();
				
		countdown.cancel();
		finish();
		
	}
	
	/**
	 * Example: startClock 1000 and now 1090 gives dur 90, passed on as the string "90".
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
		Log.v(LOG_TAG, duration);
		txtCounter.setText(display);
	}
	
	public void setLatLng(){
		//LINKING TO THE GPS
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String bestProvider = lm.getBestProvider(criteria, false);
        // getLastKnownLocation may return null when nothing is cached. The call below then throws,
        // and the catch leaves both fields at 0.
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
			// Cancelling queues no time cards. It stops the timer and sends the crew back to pick
			// a property.
			new AlertDialog.Builder(this)
            .setTitle("Closing Travel Time")
            .setMessage("Are you sure you want to cancel this Travel Time? \nONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        		 
                public void onClick(DialogInterface dialog, int which) {
                    countdown.cancel();
                    // Change Active Activity
    		      	startActivity(new Intent(DriveActivity.this, ChoosePropertyActivity.class));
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
