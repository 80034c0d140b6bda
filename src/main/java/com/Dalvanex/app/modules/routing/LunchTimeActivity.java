/*
 * Times the lunch break itself and then routes the crew to one of three next steps. onCreate reads
 * the start stamp, records this screen and stores the drove extra. It picks the continue button
 * image from that extra and starts a one-second Timer that redraws the elapsed time on the UI
 * thread. After a confirm, the continue button goes to LunchDriveReturningActivity when drove is
 * yes and to WorkCountdownActivity otherwise. The next-property button returns to
 * ChoosePropertyActivity. Each of the three exits queues and sends LUNCHTIME time cards, cancels
 * the inherited timer and finishes; backing out cancels without queueing.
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

public class LunchTimeActivity extends BaseRoutingActivity implements AsyncMapReceiver
{
	
	LoginCrewDatabaseHandler db;
	/**
	 * Start stamp from LastTimeStamp, used as epoch seconds by setDisplayTime.
	 */
	private long startClock;
    private final String LOG_TAG = LunchTimeActivity.class.getSimpleName();
	double latitude = 0;
	double longitude = 0;
	TextView propertyNameDisplay;
	boolean firstDisplay = true;
	PropertyInfoDatabaseHandler pdb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.v(LOG_TAG, "in onCreate LunchTimeActivity");
		super.onCreate(savedInstanceState);
        startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
        PreferenceHelper.SetString(this, "LastActivity", "LunchTimeActivity");
        db = new LoginCrewDatabaseHandler(this);
        db.injectStartTimes(startClock);
		
		// The crew state is set to driving here too, the same value the two drive screens write.
		PreferenceHelper.SetString(this, "crewState", "driving");
		launchedFrom = "timer";
		setContentView(R.layout.activity_lunch_time);
		
		pdb = new PropertyInfoDatabaseHandler(this);
        PropertyInRoute property = pdb.getProperty();
        
        HeldTimeAfterCrewRemoval hdb = new HeldTimeAfterCrewRemoval(this);
        hdb.clearTableForNewWorkTimeNonInit();
        // Set by the screen that starts lunch; stored, so that a resume from the login screen
        // passes the same value.
        final String drove = getIntent().getStringExtra("drove");
        PreferenceHelper.SetString(this, "LunchDrove", drove);
        
        setCrewTitle();
        
    	// Set to true here as on both drive screens.
    	PreferenceHelper.SetString(this, "LunchDriveActivityRunning", "true");
    	
    	propertyNameDisplay = (TextView) findViewById(R.id.property_name);
    	propertyNameDisplay.setText(property.propertyName);
    	
    	final ImageButton continueBtn = (ImageButton) findViewById(R.id.start_work_button);
		// A drove value of no shows the continue-work image; any other value, yes included, shows
		// the return-to-property image.
		if(drove.equals("no")){
    		continueBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.continue_work_after_lunch_h9_btn));
		}else{
    		continueBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.return_to_property_h9_btn));
		}
    	Log.v(LOG_TAG, String.valueOf(startClock));
    	continueBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(LunchTimeActivity.this).setTitle("Confirming Lunch Time Complete").setMessage("Are you sure you done with lunch?").setPositiveButton("Yes",new DialogInterface.OnClickListener(){
	                	public void onClick(DialogInterface dialog,int which){
	                		// Only an exact yes takes the return drive; any other value resumes
	                		// work on the property, so for example no goes to
	                		// WorkCountdownActivity.
	                		if(drove.equals("yes")){
	                			onReturnToProperty();
	                		}else{
		                		continueWorkOnProperty();
	                		}
	                	}
	                }).setNegativeButton("No", null).show();
			}
    	});
    	
    	// Lets the crew leave for another property straight from lunch, behind the same confirm
    	// dialog.
    	final ImageButton nextPropertyButton = (ImageButton) findViewById(R.id.drive_next_property_button);
    	nextPropertyButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(LunchTimeActivity.this).setTitle("Confirming Lunch Time Complete").setMessage("Are you sure you done with lunch?").setPositiveButton("Yes",new DialogInterface.OnClickListener(){
	                	public void onClick(DialogInterface dialog,int which){
	                		gotoNextProperty();
	                	}
	                }).setNegativeButton("No", null).show();
			}
    	});
    	

    	
    	// Fills the coordinates before they are copied once into lat_lng below.
    	setLatLng();

    	countdownTask = new TimerTask() {
	        @Override
	        public void run() {
                   LunchTimeActivity.this.runOnUiThread(new Runnable() {
                         public void run() {
                                 /* GUI updates must run on the ui thread, not on the timertask thread. */
                                 setDisplayTime();
                         }
                    });
	        }
		};
		
		countdown = new Timer();
		// A zero delay and a 1000 ms period give the first redraw at once and each later one a
		// second apart.
		countdown.schedule(countdownTask, 0, 1000);
		
		TextView latLng = (TextView)findViewById(R.id.lat_lng);
		latLng.setText(Double.toString(longitude)+" "+Double.toString(latitude)); 

    }

	public void onReturnToProperty(){
        // Time cards are queued and processed before the next screen opens; the LUNCHTIME tag
        // marks the break itself.
        CallExternalDataUrls.queueWorkTimeCards(LunchTimeActivity.this, "LUNCHTIME");
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        timeCardQueueHandler.processDataSendingQueue();
        Intent intent = new Intent(this, LunchDriveReturningActivity.class);
		startActivity(intent);
		// Stores the end of lunch in whole seconds under startClock; for example 1,234,567 ms
		// stores 1234.
		PreferenceHelper.SetLong(this, "startClock", System.currentTimeMillis() / 1000);
		countdown.cancel();
		finish();
	}
	public void continueWorkOnProperty(){
        CallExternalDataUrls.queueWorkTimeCards(LunchTimeActivity.this, "LUNCHTIME");
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        timeCardQueueHandler.processDataSendingQueue();
        Intent intent = new Intent(this, WorkCountdownActivity.class);
        // Records the resume time in seconds under startClock before the work countdown opens.
        PreferenceHelper.SetLong(this, "startClock", System.currentTimeMillis() / 1000);
		startActivity(intent);
		countdown.cancel();
		finish();
	}
	public void gotoNextProperty(){
        // Unlike the other two exits, this one writes no startClock preference.
        CallExternalDataUrls.queueWorkTimeCards(LunchTimeActivity.this, "LUNCHTIME");
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        timeCardQueueHandler.processDataSendingQueue();
        Intent intent = new Intent(this, ChoosePropertyActivity.class);
        // REORDER_TO_FRONT brings an existing ChoosePropertyActivity in this task to the front
        // instead of stacking a new copy; if none exists, a new one starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		countdown.cancel();
		finish();
	}

	/**
	 * Recomputed from startClock on each tick, so missed ticks do not drift the figure. For
	 * example, start 2000 and now 3800 give 1800, passed as the string 1800 to secondsToReadable.
	 */
	private void setDisplayTime(){
		long endClock = System.currentTimeMillis() / 1000;
		long dur = endClock - startClock;	
		String duration = Long.toString(dur);
		// The lunch layout reuses the travel_time view id for the lunch counter.
		TextView txtCounter = (TextView)findViewById(R.id.travel_time);
		String display = SecondsToTimeDisplay.secondsToReadable(duration);
		txtCounter.setText(display);
	    
	}
	
	public void setLatLng(){
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Any provider qualifies, whether enabled or not.
		String bestProvider = lm.getBestProvider(criteria, false);
		Location location = lm.getLastKnownLocation(bestProvider);
		    // With no last known fix the access throws, and the catch leaves 0,0.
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
    	// Yes ends lunch timing with nothing queued and no next screen started; No keeps the timer
    	// running.
    	new AlertDialog.Builder(this).setTitle("Closing Lunch Time").setMessage("Are you sure you want to cancel this Lunch Time? \nONLY DO THIS IF YOU PICKED THE WRONG PROPERTY").setPositiveButton("Yes",new DialogInterface.OnClickListener(){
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
