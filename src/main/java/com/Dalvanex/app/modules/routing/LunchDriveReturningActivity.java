/*
 * Times the crew's drive back from lunch to the property. onCreate marks the crew as driving and
 * records this screen as the last activity. It hands the LastTimeStamp start to the crew database,
 * shows the property name and starts a one-second Timer that redraws the elapsed time on the UI
 * thread. Confirming arrival queues and sends time cards tagged LUNCHDRIVE and moves on to
 * WorkCountdownActivity. Confirming back closes the screen without queueing anything. Both exits
 * cancel the inherited timer before finish.
 */
package com.Dalvanex.app.modules.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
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

public class LunchDriveReturningActivity extends BaseRoutingActivity implements AsyncMapReceiver
{
	LoginCrewDatabaseHandler db;
	/**
	 * Start stamp from LastTimeStamp, treated as epoch seconds when setDisplayTime subtracts it.
	 */
	private long startClock;
    private final String LOG_TAG = LunchDriveReturningActivity.class.getSimpleName();
	double latitude = 0;
	double longitude = 0;
	TextView propertyNameDisplay;
	PropertyInfoDatabaseHandler pdb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceHelper.SetString(this, "crewState", "driving");
        PreferenceHelper.SetString(this, "LastActivity", "LunchDriveReturningActivity");
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
        db = new LoginCrewDatabaseHandler(this);
        // The stamp given to the crew database is the same one the counter subtracts from.
        db.injectStartTimes(startClock);

		launchedFrom = "timer";
		setContentView(R.layout.activity_drive_lunch_returning);
		
		pdb = new PropertyInfoDatabaseHandler(this);
        PropertyInRoute property = pdb.getProperty();
        
        HeldTimeAfterCrewRemoval hdb = new HeldTimeAfterCrewRemoval(this);
        hdb.clearTableForNewWorkTimeNonInit();

        setCrewTitle();
        
    	// Shares the LunchDriveActivityRunning key with the outbound drive and lunch screens, each
    	// of which sets it to true.
    	PreferenceHelper.SetString(this, "LunchDriveActivityRunning", "true");
    	
    	propertyNameDisplay = (TextView) findViewById(R.id.property_name);
    	propertyNameDisplay.setText(property.propertyName);
    	
    	// Reuses the start_lunch_button id from this layout; here the button confirms arrival back
    	// at the property.
    	ImageButton returnToPropertyButton = (ImageButton) findViewById(R.id.start_lunch_button);
    	
    	
    	returnToPropertyButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(LunchDriveReturningActivity.this).setTitle("Closing Lunch Travel Time").setMessage("Please Confirm Arrival.").setPositiveButton("Yes",new DialogInterface.OnClickListener(){
	                	public void onClick(DialogInterface dialog,int which){
	                		onStartWork();
	                	}
	                }).setNegativeButton("No", null).show();
			}
    	});
    	

    	
    	// Runs before the lat_lng text below, which copies the fields only once.
    	setLatLng();


    	countdownTask = new TimerTask() {
	        @Override
	        public void run() {
                   LunchDriveReturningActivity.this.runOnUiThread(new Runnable() {
                         public void run() {
                                 /* GUI updates must run on the ui thread, not on the timertask thread. */
                                 setDisplayTime();
                         }
                    });
	        }
		};
		countdown = new Timer();
		// The first tick runs at once, then one runs every second on the Timer thread;
		// runOnUiThread moves each redraw onto the UI thread.
		countdown.schedule(countdownTask, 0, 1000);
		
		TextView latLng = (TextView)findViewById(R.id.lat_lng);
		latLng.setText(Double.toString(longitude)+" "+Double.toString(latitude));

	}

	public void onStartWork(){
        // Uses the same LUNCHDRIVE tag as the outbound drive, and the queue is processed before
        // the screen is left.
        CallExternalDataUrls.queueWorkTimeCards(LunchDriveReturningActivity.this, "LUNCHDRIVE");
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        timeCardQueueHandler.processDataSendingQueue();
        // Unlike the outbound drive, no startClock preference or extras are set before the next
        // screen starts.
        Intent intent = new Intent(this, WorkCountdownActivity.class);
		startActivity(intent);
		// Cancelled before finish so that ticks stop along with the screen.
		countdown.cancel();
		finish();
	}

	/**
	 * Elapsed seconds are recomputed from startClock on each tick. For example, start 500 and now
	 * 620 give 120, passed as the string 120 to secondsToReadable.
	 */
	private void setDisplayTime(){
		long endClock = System.currentTimeMillis() / 1000;
		long dur = endClock - startClock;	
		String duration = Long.toString(dur);
		TextView txtCounter = (TextView)findViewById(R.id.travel_time);
		String display = SecondsToTimeDisplay.secondsToReadable(duration);
		txtCounter.setText(display);
	    
	}
	
	public void setLatLng(){
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Empty Criteria and false allow any provider, whether enabled or not.
		String bestProvider = lm.getBestProvider(criteria, false);
		Location location = lm.getLastKnownLocation(bestProvider);
		    // A null location throws on access and is caught, giving 0,0.
		    try {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
		    }
		    catch (Exception e) {
		       longitude = 0;
		       latitude = 0;
		    }

		
	}
	

	
	public void onBackPressed(){
    	// Yes stops the timer and closes the screen with nothing queued; No keeps timing.
    	new AlertDialog.Builder(this).setTitle("Closing Travel Time").setMessage("Are you sure you want to cancel this Travel Time? \nONLY DO THIS IF YOU PICKED THE WRONG PROPERTY").setPositiveButton("Yes",new DialogInterface.OnClickListener(){
            	public void onClick(DialogInterface dialog,int which){
            		countdown.cancel();
            		finish();
            	}
            }).setNegativeButton("No", null).show();
    }


	@Override
	public void onResume() {
	    super.onResume();
	}

	@Override
	public void onPause(){
	    super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onReceivedMap(final Map<String, String> data) {
	}
	
}
