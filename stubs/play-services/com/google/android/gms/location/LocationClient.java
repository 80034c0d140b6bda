// Stand-in for Google Play services' old LocationClient (not served by any registry): it hands
// location requests on to android.location.LocationManager, so the fixes the system reports reach the listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    private final LocationManager locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // The failure listener is ignored, so a connection failure is never reported.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        // Calls onConnected at once with a null hint, while Play services connects asynchronously.
        callbacks.onConnected(null);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        for (LocationListener listener : listeners.keySet().toArray(new LocationListener[0])) {
            removeLocationUpdates(listener);
        }
        connected = false;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener systemListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        // Uses the GPS or network provider by priority instead of the fused provider, and ignores
        // the fastest interval.
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            locationManager.requestLocationUpdates(provider, request.interval, 0f, systemListener, Looper.getMainLooper());
            listeners.put(listener, systemListener);
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission granted or no such provider on this device: no fixes arrive.
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener systemListener = listeners.remove(listener);
        if (systemListener != null) {
            locationManager.removeUpdates(systemListener);
        }
    }
}
