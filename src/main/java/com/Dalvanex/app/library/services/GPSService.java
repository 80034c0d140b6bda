/*
 * Started service that keeps the device's latest position in shared preferences. onCreate builds a
 * high-accuracy location request and starts connecting the location client. Updates are only
 * requested in onConnected, once the client is connected. Each reported position overwrites the
 * stored "lat" and "lng" values, and onDestroy disconnects the client.
 */
package com.Dalvanex.app.library.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class GPSService extends Service implements
        LocationListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    private static final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * Public, so other code can read the update period; 5 × 1000 gives a requested interval of
     * 5000 ms.
     */
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    /**
     * 1 × 1000 = 1000 ms caps how often updates may arrive when other requests produce them
     * sooner.
     */
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    LocationClient mLocationClient;
    LocationRequest mLocationRequest;

    @Override
    public void onCreate() {
        super.onCreate();

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        mLocationClient = new LocationClient(this, this, this);
        // Connecting is asynchronous; requesting updates before onConnected would fail on an
        // unconnected client.
        mLocationClient.connect();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    @Override
    public void onLocationChanged(Location location) {
        // Latitude and longitude are written as separate preferences, so a reader between the two
        // writes can see a new latitude with the old longitude.
        PreferenceHelper.SetDouble(this, "lat", location.getLatitude());
        PreferenceHelper.SetDouble(this, "lng", location.getLongitude());
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLocationClient.requestLocationUpdates(
                mLocationRequest,
                this
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting ends location delivery to this service.
        mLocationClient.disconnect();
    }

    @Override
    public void onDisconnected() {
        // A lost connection has already ended the updates; removing them needs a connected client.
        if (mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
