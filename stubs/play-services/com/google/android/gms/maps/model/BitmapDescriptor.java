// Stand-in for Google Maps' BitmapDescriptor (not served by any registry): it names the drawable resource of an icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
