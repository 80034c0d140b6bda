// Stand-in for Google Maps' Marker (not served by any registry): it keeps its position, title and icon.
package com.google.android.gms.maps.model;

public class Marker {
    public LatLng position;
    public final String title;
    public BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
