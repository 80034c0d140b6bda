/*
 * Times the crew's drive to lunch. onCreate reads the last stored timestamp, marks the crew state
 * as driving, shows the current property and starts a Timer that redraws the elapsed time each
 * second on the UI thread. Confirming arrival queues and sends LUNCHDRIVE time cards, stores the
 * arrival second under startClock and opens LunchTimeActivity with drove set to yes. Backing out
 * with a confirm closes the screen without queueing anything. The timer and its task are inherited
 * fields, and each exit path shown cancels the timer before finish.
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

public class LunchDriveActivity extends BaseRoutingActivity implements AsyncMapReceiver
{
	LoginCrewDatabaseHandler db;
	/**
	 * Epoch stamp read from the LastTimeStamp preference; setDisplayTime subtracts it from the
	 * current time in whole seconds, so it is read as seconds.
	 */
	private long startClock;
    private final String LOG_TAG = LunchDriveActivity.class.getSimpleName();
	/**
	 * Last known fix, or 0,0 when none could be read; set once by setLatLng during onCreate.
	 */
	double latitude = 0;
	double longitude = 0;
	TextView propertyNameDisplay;
	PropertyInfoDatabaseHandler pdb; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.v(LOG_TAG, "in onCreate LunchDrive");
		// Read before super.onCreate; the same stamp is given to injectStartTimes and is
		// subtracted from by the on-screen counter.
		startClock = PreferenceHelper.GetLastTimeStamp(this, "LastTimeStamp");
        PreferenceHelper.SetString(this, "LastActivity", "LunchDriveActivity");
		db = new LoginCrewDatabaseHandler(this);
        db.injectStartTimes(startClock);
        Log.v(LOG_TAG, String.valueOf(startClock/1000));
		super.onCreate(savedInstanceState);
		
		PreferenceHelper.SetString(this, "crewState", "driving");
		launchedFrom = "timer";
		setContentView(R.layout.activity_drive_lunch);
		pdb = new PropertyInfoDatabaseHandler(this);
        PropertyInRoute property = pdb.getProperty();
        HeldTimeAfterCrewRemoval hdb = new HeldTimeAfterCrewRemoval(this);
        hdb.clearTableForNewWorkTimeNonInit();
        
        setCrewTitle();
        
    	PreferenceHelper.SetString(this, "LunchDriveActivityRunning", "true");
    	propertyNameDisplay = (TextView) findViewById(R.id.property_name);
    	propertyNameDisplay.setText(property.propertyName);

    	ImageButton start_lunch_btn = (ImageButton) findViewById(R.id.start_lunch_button);
    	
    	start_lunch_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Arrival needs a Yes in this dialog; No only dismisses it and the counter keeps
				// running.
				new AlertDialog.Builder(LunchDriveActivity.this).setTitle("Closing Lunch Travel Time").setMessage("Please Confirm Arrival.").setPositiveButton("Yes",new DialogInterface.OnClickListener(){
	                	public void onClick(DialogInterface dialog,int which){
	                		onStartLunch();
	                	}
	                }).setNegativeButton("No", null).show();
			}
    	});
    	// Must run before the lat_lng text is filled below, since that text copies the fields once
    	// and is never refreshed.
    	setLatLng();

    	countdownTask = new TimerTask() {
	        @Override
	        public void run() {
                   LunchDriveActivity.this.runOnUiThread(new Runnable() {
                         public void run() {
                                 /* GUI updates must run on the ui thread, not on the timertask thread. */
                                 setDisplayTime();
                         }
                    });
	        }
		};
		countdown = new Timer();
		// A delay of 0 makes the first tick run at once, then every 1000 ms on the Timer's own
		// thread; each tick posts the redraw to the UI thread.
		countdown.schedule(countdownTask, 0, 1000);
		
		TextView latLng = (TextView)findViewById(R.id.lat_lng);
		latLng.setText(Double.toString(longitude)+" "+Double.toString(latitude)); 

    }

	public void onStartLunch(){
        // Time cards tagged LUNCHDRIVE are queued and the send queue is processed before the next
        // screen starts.
        CallExternalDataUrls.queueWorkTimeCards(LunchDriveActivity.this, "LUNCHDRIVE");
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(this);
        timeCardQueueHandler.processDataSendingQueue();
        Intent intent = new Intent(this, LunchTimeActivity.class);
		// Arrival time in whole seconds, because integer division drops the rest; for example
		// 1,234,567 ms stores 1234. The same kind of value is passed as removeTime.
		PreferenceHelper.SetLong(this, "startClock", System.currentTimeMillis() / 1000);
        Log.v(LOG_TAG, String.valueOf(System.currentTimeMillis() / 1000));
		// LunchTimeActivity reads drove, and yes selects the return-to-property path after lunch.
		intent.putExtra("drove", "yes");
		intent.putExtra("removeTime", System.currentTimeMillis()/1000); 
		startActivity(intent);
		// Cancelled after startActivity but before finish, so no further ticks are scheduled for
		// the closing screen.
		countdown.cancel();
		finish();
	}

	/**
	 * Recomputes from startClock on each tick rather than counting ticks, so a late tick does not
	 * drift the display. For example, startClock 1000 and now 1065 give dur 65, passed as the
	 * string 65 to secondsToReadable.
	 */
	private void setDisplayTime(){
		long endClock = System.currentTimeMillis() / 1000;
		long dur = endClock - startClock;	
		String duration = Long.toString(dur);
		final TextView txtCounter = (TextView)findViewById(R.id.travel_time);
		String display = SecondsToTimeDisplay.secondsToReadable(duration);
		txtCounter.setText(display);
	    
	}
	
	public void setLatLng(){
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Empty Criteria accepts any provider, and false lets a disabled provider be chosen too,
		// so the last known fix may be old.
		String bestProvider = lm.getBestProvider(criteria, false);
		Location location = lm.getLastKnownLocation(bestProvider);
		    // A null last known location throws on access and is caught, leaving 0,0.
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
    	// Yes cancels the timer and closes the screen with no time cards queued; No keeps the
    	// drive timing.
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
	@Override
	public void onReceivedMap(final Map<String, String> data) {
	}
}
