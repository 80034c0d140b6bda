/*
 * Runs a live elapsed-time display for a crew doing shop work and, on confirmed completion, queues
 * and sends their time cards. onCreate reads the start timestamp from preferences, records itself
 * as the last activity, and parses the crew from the intent extra. It then starts a one-second
 * timer that updates the display on the UI thread. Completing the day queues WORK time cards for
 * the parsed crew, processes the sending queue, clears the last-activity preference, stops the
 * timer and finishes. Backing out with confirmation only stops the timer and finishes.
 */
package com.Dalvanex.app.modules.routing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.TimeCardQueueHandler;
import com.Dalvanex.app.library.database.models.CrewMember;
import com.Dalvanex.app.library.interfaces.AsyncMapReceiver;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.library.utilities.SecondsToTimeDisplay;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShopCountdownActivity extends BaseRoutingActivity implements AsyncMapReceiver {
	
	private final String LOG_TAG = ShopCountdownActivity.class.getSimpleName();
	
    private long startClock;
    private TextView propertyNameDisplay;
    LoginCrewDatabaseHandler db;
    ArrayList<CrewMember> currentCrew = new ArrayList<CrewMember>();
    Integer budgetSecs;
    boolean firstDisplay = true;
    long startTime = 0;
    double latitude = 0.0;
    double longitude = 0.0;
    static final String KEY_START_MILLI = "startClock";
    PropertyInfoDatabaseHandler pdb;
    
    @SuppressWarnings("deprecation")
	@Override
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
	    Intent intent = getIntent();

	   // The same value seeds the database start times and every crew member. setDisplayTime
	   // subtracts it from the current time in seconds, so it is expected in seconds.
	   startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
	   // onDayComplete resets this to empty; the back-button exit leaves it set.
	   PreferenceHelper.SetString(this, "LastActivity", "ShopCountdownActivity");

	    db = new LoginCrewDatabaseHandler(this);
	    db.injectStartTimes(startClock);
		    
	    // Crew members arrive as "id^name" entries separated by "|"
	    String allCrew = intent.getStringExtra("currentCrew"); 
	    // The intent must carry this extra, and each entry needs a name after the "^". For
	    // example, "3^A|5^B" yields members with ids "3" and "5" and names "A" and "B".
	    String[] separated = allCrew.split("\\|");
	    currentCrew.clear();

		    for (int x = 0; x < separated.length; x++) {
			   String[] crewItem = separated[x].split("\\^");
			   
			   String id = crewItem[0];
			   String name = crewItem[1];
		
  	       // Every member starts from the same shared start time, with an empty third field.
  	       CrewMember member = new CrewMember(id , name , "", startClock);
  	    	 currentCrew.add(member);	    
	    }
	    
		launchedFrom = "timer";
	    setContentView(R.layout.activity_shop_crew_timer);
		    
		setCrewTitle();
	    PreferenceHelper.SetString(this, "crewState",
				"working");
	        
	    ImageButton day_complete_btn = (ImageButton) findViewById(R.id.day_complete);
		day_complete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(ShopCountdownActivity.this)
			    .setTitle("Shop Work Complete")
			    .setMessage("Please Confirm Shop Work Complete.")
			    .setPositiveButton("Yes", 
			      new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						onDayComplete();
					}
			      })
			      
			    .setNegativeButton("No", null)
			    .show();
			
				
				
			}

		});
		setLatLng();
	    // The timer runs on its own thread, so each tick hands setDisplayTime, which updates a
	    // view, to the UI thread.
	    countdownTask = new TimerTask() {
			public void run() {
				ShopCountdownActivity.this.runOnUiThread(new Runnable() {

					public void run() {
							setDisplayTime();
					}
				});
			}
		};

		countdown = new Timer();
		// The first tick runs at once, then one runs every 1000 ms until one of the two exit paths
		// cancels the timer.
		countdown.schedule(countdownTask, 0, 1000);		
   }
    
	public void onDayComplete() {
		
				// The queue is filled before processing so the new WORK cards are part of this
				// send. The timer is cancelled before finish so no tick runs on a finished screen.
				CallExternalDataUrls.queueShopWorkTimeCards(this,"WORK",currentCrew);
			    TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
				timeCardQueueHandler.processDataSendingQueue();
				PreferenceHelper.SetString(this, "LastActivity", "");
				countdown.cancel();
				this.finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.routing_menu, menu);
		return true;
	}

	@Override
	public void onReceivedMap(Map<String, String> result) {
	}

	public void setLatLng() {
	    // getBestProvider with false may pick a disabled provider. A null last-known location
	    // makes the accessors throw, and the catch leaves both coordinates at 0.0.
	    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
	    Criteria criteria = new Criteria();
	    String bestProvider = lm.getBestProvider(criteria, false);
	    Location location = lm.getLastKnownLocation(bestProvider);
	    try{
	      longitude = location.getLongitude();
	      latitude = location.getLatitude();
	    }catch (Exception e){
	    	longitude = 0.0;
	    	latitude = 0.0;        
	    }
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour so leaving needs confirmation; "No" dismisses the
		// dialog and keeps the timer running.
		new AlertDialog.Builder(this)
	    .setTitle("Closing Shop Time")
	    .setMessage("Are you sure you want to cancel this Shop Time? ONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
	    .setPositiveButton("Yes", 
	      new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				countdown.cancel();
			    finish();	//only ever meant to do this if the wrong property is selected		
			}
	      })
	    .setNegativeButton("No", null)
	    .show();
	};
	public void onResume(){
 		super.onResume();
	}
	
	public void onPause(){
    	super.onPause();
	}

  private void setDisplayTime() {
		
	  // For example, startClock 1000 and a current time of 1065 seconds pass "65" to the
	  // formatter. The value is recomputed from the wall clock on each tick rather than counted,
	  // so a delayed tick does not make it drift.
	  long currentClock = System.currentTimeMillis()/1000;
      long timeOnJob = currentClock - startClock;
      String FinalDisplay = SecondsToTimeDisplay.secondsToReadable(String.valueOf(timeOnJob));
      TextView txtCounter = (TextView) findViewById(R.id.time_passed_value);
      txtCounter.setText(FinalDisplay);
  

	}
}
