/*
 * Shows a map with one marker for each property in the current route, and keeps a location client
 * connected while the screen is in the foreground. Each onResume first checks Play Services. Only
 * when they are available does it fetch the map, build a high-accuracy location request, connect a
 * new client and redraw the markers. onConnected starts location updates and sets isConnected,
 * which onDisconnected reads before removing them, and onPause disconnects the client. Markers are
 * placed by geocoding each property's name together with the saved City and State preferences.
 */
package com.Dalvanex.app.modules.routing;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends FragmentActivity implements
		LocationListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private GoogleMap mMap;
	LocationClient mLocationClient;
	LocationRequest mLocationRequest;
	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	/**
	 * UPDATE_INTERVAL is 1000 × 5 = 5000 ms between requested updates. FASTEST_INTERVAL is 1000 ×
	 * 1 = 1000 ms, the shortest gap accepted when updates arrive sooner.
	 */
	private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS, FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

	/**
	 * Set only after updates are requested in onConnected and cleared in onDisconnected, so it
	 * tells whether there are updates to remove.
	 */
	private boolean isConnected = false;

	/**
	 * Request code passed to the Play Services error dialog; onActivityResult matches on it to
	 * learn the outcome of the user's repair attempt.
	 */
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When Play Services are unavailable nothing below runs, so mLocationClient can stay null
		// and onPause must check for that.
		if(checkPlayServices()){
			setUpMapIfNeeded();
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(UPDATE_INTERVAL);
			mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
			// The activity serves as both connection callback and failure listener, so the
			// asynchronous connect is followed by onConnected or onConnectionFailed.
			mLocationClient = new LocationClient(this, this, this);
			mLocationClient.connect();
			addLocations();
		}
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. Every other code returns false, after either
	 * a repair dialog or, for errors the user cannot fix, a toast and finish.
	 */
	private boolean checkPlayServices() {
		boolean success = true;
		final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (errorCode != ConnectionResult.SUCCESS) {
            // Check if this is a recoverable error; if not, fail.
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)){
            	showErrorDialog(errorCode);
            }
            else {
                // No way we can support this device
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            success = false; // we are not yet ready! 
        }
        return success;
	}
	
	void showErrorDialog(int code) {
		// There is no dialog for an error the user can't resolve.
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, this,
				REQUEST_CODE_RECOVER_PLAY_SERVICES);
		if (dialog != null) {
			dialog.show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A cancelled repair closes the screen. Any other result just returns, and the next
		// onResume checks Play Services again. Request codes other than this one go to the
		// superclass.
		case REQUEST_CODE_RECOVER_PLAY_SERVICES:
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Google Play Services must be installed.",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			// If getMap returns null the field stays null, addLocations shows the error dialog,
			// and the next resume tries again.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
		}
	}
	public void addLocations(){
		if(mMap == null ){
			showErrorDialog(7);
		}else{
		// The map is kept across resumes, so the last resume's markers go first.
		mMap.clear();
		ArrayList<PropertyInRoute> propertyList = ChoosePropertyActivity.getPropertyList();

		// Markers are numbered by list position. For i = 0 the icon is "marker1" when actualHrs is
		// set and "marker_yellow1" when it is null.
		for (int i=0 ; i < propertyList.size() ; i++){
			PropertyInRoute property = propertyList.get(i);
			// Properties that cannot be geocoded come back as (0, 0) and still get a marker at
			// that point.
			LatLng pos = convertAddress(property.propertyName);
			Marker marker = mMap.addMarker(new MarkerOptions().position(pos).title("Marker"));
			int id = 0 ;
			if(property.actualHrs != null ){
				id = getResourceByName(R.drawable.class,"marker"+(i+1));	
			}else{
				id = getResourceByName(R.drawable.class,"marker_yellow"+(i+1));
			}

			marker.setIcon(BitmapDescriptorFactory
					.fromResource(id));
				
			marker.setPosition(pos);
		}
		}
	}

	// Looks up a resource id by its field name in the given R class; -1 if not found.
	private int getResourceByName(Class<?> Rclass, String name){
		int id = -1;
		if (Rclass != null) {
		    try {
		        Field f = Rclass.getField(name);
		        if (f != null) {
		        	id = f.getInt(null);
		        }
		    }catch(Exception e) {
		        Log.e("GET_RESOURCE_BY_NAME: ", e.toString());
		        e.printStackTrace();
		    }
		}
		return id;
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Disconnect any client, also one still connecting; onResume may have skipped creating one.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}

	}



	/**
	 * Builds the query by appending the saved City and State, so name "12 Oak St" with city
	 * "Springfield" and state "IL" becomes "12 Oak St Springfield,IL", and asks the Geocoder for
	 * one match. Returns (0, 0) for null or empty input, for no match, or on any exception.
	 */
	public LatLng convertAddress(String str) {
		Geocoder coder = new Geocoder(this);
		LatLng pos = new LatLng(0d, 0d);

		if (str == null || str.isEmpty())
			return pos;
		try {
			String city = PreferenceHelper.GetString(this, "City");
			String state = PreferenceHelper.GetString(this, "State");
			str = str + " " + city + "," + state;

			List<Address> address = coder.getFromLocationName(str, 1);
			if (address == null || address.size() <= 0)
				return pos;
			double latitude = address.get(0).getLatitude();
			double longitude = address.get(0).getLongitude();
			pos = new LatLng(latitude, longitude);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pos;
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		
		Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();
		// Updates go to this activity's onLocationChanged at the intervals set in onResume, and
		// are requested only once the client reports it is connected.
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	      isConnected = true;
	}

	@Override
	public void onDisconnected() {
		// Updates were requested only in onConnected, so they are removed only if that ran, and
		// only through a client that is still connected.
		if (isConnected && mLocationClient.isConnected()){
			mLocationClient.removeLocationUpdates(this);
		}
		isConnected = false;

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Shows the Play Services dialog for the failure code; showErrorDialog skips the dialog
		// when getErrorDialog returns null.
		showErrorDialog(connectionResult.getErrorCode());
		
	}

	
}
