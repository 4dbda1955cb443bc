// Stand-in for Google Maps' BitmapDescriptor (the Maps SDK needs Google Play services on the device).
// It only keeps the hue of a default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
